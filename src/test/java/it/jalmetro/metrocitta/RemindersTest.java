/*
 * Exercises the reminders under Robolectric: the fixed daily toggles on the Alarms screen,
 * reminders the user adds through AddAlarm, the NotificationService that posts a reminder and arms
 * it again, and the NotificationReceiver. Each test drives the real activities, service or
 * receiver, then checks the shadowed AlarmManager and NotificationManager, the "active-alarms"
 * preference and the stored Alarm rows. The alarm and notification managers come from the same
 * Robolectric application the code under test runs in, so their shadows list what that code
 * scheduled and posted.
 */
package it.jalmetro.metrocitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import it.jalmetro.metrocitta.data.Alarm;
import it.jalmetro.metrocitta.data.C;
import it.jalmetro.metrocitta.helpers.Hell;
import it.jalmetro.metrocitta.services.NotificationReceiver;
import it.jalmetro.metrocitta.services.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

public class RemindersTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void togglesSetSaveAndCancelDailyAlarms() {
        // setup() runs the whole create, start and resume sequence, so the toggles are already
        // bound to their saved state before they are clicked.
        Alarms screen = Robolectric.buildActivity(Alarms.class).setup().get();
        ToggleButton nine = screen.findViewById(R.id.toggle_three);
        nine.performClick();
        // With one toggle on there is a single scheduled alarm, so the next one is the alarm this
        // click set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // Toggles fire NotificationService directly, while reminders added through AddAlarm fire
        // NotificationReceiver instead.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), fired.getComponent().getClassName());
        // The toggles that are on are saved as a bracketed list string: one entry after the first
        // click, "[]" after the second.
        assertEquals("[90]", Hell.getSharedPreference(app).getString("active-alarms", ""));

        // A second, fresh Alarms screen must read the saved list back and show the same toggle
        // checked.
        Alarms reopened = Robolectric.buildActivity(Alarms.class).setup().get();
        assertTrue(((ToggleButton) reopened.findViewById(R.id.toggle_three)).isChecked());

        // Clicking the first screen's toggle again must cancel the alarm, not only uncheck the
        // button.
        nine.performClick();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("[]", Hell.getSharedPreference(app).getString("active-alarms", ""));
    }

    @Test
    public void serviceNotifiesAndSetsTheSameAlarmForTomorrow() {
        // Setting up Home is expected to leave exactly one notification channel, and the service's
        // notification must be posted on it, with the id "Main".
        Robolectric.buildActivity(Home.class).setup();
        assertEquals(1, notifications.getNotificationChannels().size());
        Intent start = new Intent(app, NotificationService.class).putExtra("hour", 14).putExtra("minutes", 30);
        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

        // The test expects both the notification id and the new alarm's request code to be 1430
        // for the 14:30 extras.
        Notification posted = shadowOf(notifications).getNotification(1430);
        assertEquals(app.getString(R.string.alarm_message), shadowOf(posted).getContentText());
        assertEquals("Main", posted.getChannelId());
        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).getNextScheduledAlarm();
        Calendar tomorrow = Calendar.getInstance();
        // Comparing the day of year with now plus one day also holds at the year's end, because
        // from the last day of the year both sides wrap to day 1.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(again.triggerAtTime);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(1430, shadowOf(again.operation).getRequestCode());
    }

    @Test
    public void receiverPostsTheAlarmsMessage() {
        // The receiver needs no prior setup: the message text and the notification id both come
        // from the intent's extras.
        new NotificationReceiver().onReceive(app, new Intent()
                .putExtra("notification_message", "Cammina!").putExtra("notification_id", C.ALARM_NOTIFICATION));
        assertEquals("Cammina!", shadowOf(shadowOf(notifications).getNotification(C.ALARM_NOTIFICATION)).getContentText());
    }

    /**
     * Builds a new AddAlarm for each call, sets the picker and presses add, so each call is one
     * separate attempt that the refusal rules below can accept or reject.
     */
    private static void addAt(int hour, int minute) {
        AddAlarm add = Robolectric.buildActivity(AddAlarm.class).setup().get();
        TimePicker picker = add.findViewById(R.id.alarm_time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        add.findViewById(R.id.add_alarm_btn).performClick();
    }

    @Test
    public void customRemindersAreListedAndDeleted() {
        Alarms screen = Robolectric.buildActivity(Alarms.class).setup().get();
        // The click only records the started intent and Robolectric launches nothing, so addAt
        // builds AddAlarm itself.
        screen.findViewById(R.id.alarms_add_btn).performClick();
        assertEquals(AddAlarm.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        addAt(7, 15);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Added reminders are scheduled as repeating, with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());

        // A fresh screen is built so that its list loads the row just stored.
        screen = Robolectric.buildActivity(Alarms.class).setup().get();
        ListView list = screen.findViewById(R.id.alarms_list_view);
        // populateItems lays out the ListView's rows; without it getChildAt(0) would return null.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getChildAt(0);
        assertEquals("07:15", ((android.widget.TextView) row.findViewById(R.id.alarm_time)).getText().toString());
        row.findViewById(R.id.alarm_delete_front).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // A count with a null where clause and null arguments counts every row, so the delete must
        // also remove the stored Alarm.
        assertEquals(0, Alarm.count(Alarm.class, null, null));
    }

    @Test
    public void eachCustomReminderKeepsItsOwnAlarm() {
        // Two reminders at different times must give two scheduled alarms; if they shared one
        // pending intent, the second would replace the first.
        addAt(7, 15);
        addAt(21, 40);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // Cancelling the 7:15 row through the model must leave the 21:40 alarm in place.
        Alarm.find(Alarm.class, "hour = 7").get(0).cancelAlarm(app);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aSeventhOrDuplicateReminderIsRefused() {
        // Hours 7 to 12 add six reminders, 7:00 to 12:00, which the test expects to be the limit.
        for (int h = 7; h < 13; h++) addAt(h, 0);
        assertEquals(6, Alarm.count(Alarm.class, null, null));
        addAt(20, 0);
        assertEquals(6, Alarm.count(Alarm.class, null, null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alarm_error_message_too_many),
                ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // Deleting the 12:00 row frees one place, so the 7:00 attempt is refused only as a
        // duplicate and the count stays at 5.
        Alarm.deleteAll(Alarm.class, "hour = 12");
        addAt(7, 0);
        assertEquals(5, Alarm.count(Alarm.class, null, null));
        // After two seconds of main-looper time, the latest refusal dialog must have closed by
        // itself.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
