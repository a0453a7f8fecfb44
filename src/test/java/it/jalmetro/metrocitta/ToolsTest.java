/*
 * Exercises the pace and speed screens, the heart-rate formulas, the distance and time calculator
 * and the pace-test records. Each test builds the activity with Robolectric, clicks its views and
 * reads the outcome from view texts, shared preferences, private fields read by reflection,
 * dialogs, toasts or the stored records. For screens that start others for a result, the test
 * builds the started activity from the recorded intent and hands a result back with receiveResult.
 * Dialog callbacks and dialogs that close themselves are driven by idling the main looper.
 */
package it.jalmetro.metrocitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.jalmetro.metrocitta.data.PaceTestRecord;
import it.jalmetro.metrocitta.helpers.Hell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

// The stopwatch reads System.currentTimeMillis, which follows Robolectric's clock once instrumented
@Config(instrumentedPackages = {"it.jalmetro.metrocitta.SelectSpeed"})
public class ToolsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Reads a view's text as a String; the view must be a TextView, or the cast fails.
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // The error tests expect the message as the label of the neutral button on the latest alert
    // dialog.
    private static String neutralButtonOfLatestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString();
    }

    @Test
    public void paceSpeedOpensTheSpeedsAndShowsTheSavedOne() {
        PaceSpeed pace = Robolectric.buildActivity(PaceSpeed.class).setup().get();
        pace.findViewById(R.id.pace_speed_option2).performClick();
        // peek leaves the intent in the queue, while get, used in the next test, removes it.
        ShadowActivity.IntentForResult open = shadowOf(pace).peekNextStartedActivityForResult();
        // Option 2 and option 3 are both expected to open SelectSpeed with request code 10.
        assertEquals(10, open.requestCode);
        SelectSpeed run = Robolectric.buildActivity(SelectSpeed.class, open.intent).setup().get();
        run.findViewById(R.id.select_speed_btn3).performClick();
        // Speeds are saved with a comma as decimal mark, for example "8,0 km/h" for the third
        // button.
        assertEquals("8,0 km/h", Hell.getSharedPreference(app).getString("selected_pace_speed", ""));
        // The result is RESULT_CANCELED with no data, yet option 2 must end up selected and option
        // 1 not.
        shadowOf(pace).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertTrue(pace.findViewById(R.id.pace_speed_option2).isSelected());
        assertFalse(pace.findViewById(R.id.pace_speed_option1).isSelected());

        pace.findViewById(R.id.pace_speed_option4).performClick();
        assertEquals(CalcTimes.class.getName(), shadowOf(pace).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paceSpeedOption3OpensTheCustomSpeed() {
        PaceSpeed pace = Robolectric.buildActivity(PaceSpeed.class).setup().get();
        // The info button of option 3 also opens a screen for a result, with SPEED_CUSTOM_RUN; get
        // removes that intent, so the next call returns the one from the option 3 click.
        pace.findViewById(R.id.pace_speed_option_info3).performClick();
        assertEquals("SPEED_CUSTOM_RUN", shadowOf(pace).getNextStartedActivityForResult().intent.getStringExtra("speed_option"));
        pace.findViewById(R.id.pace_speed_option3).performClick();
        ShadowActivity.IntentForResult open = shadowOf(pace).getNextStartedActivityForResult();
        assertEquals(10, open.requestCode);
        SelectSpeed custom = Robolectric.buildActivity(SelectSpeed.class, open.intent).setup().get();
        custom.findViewById(R.id.select_speed_btn).performClick();
        // RESULT_OK with no data is enough for option 3 to be marked selected.
        shadowOf(pace).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(pace.findViewById(R.id.pace_speed_option3).isSelected());
    }

    @Test
    public void selectSpeedSavesAndClearsTheChosenPace() {
        Intent fast = new Intent(app, SelectSpeed.class).putExtra("speed_option", "SPEED_FAST_WALK");
        SelectSpeed select = Robolectric.buildActivity(SelectSpeed.class, fast).setup().get();
        // The first click saves the speed and starts a looping beat; a second click on the same
        // button clears the saved speed to an empty string and drops the player.
        select.findViewById(R.id.select_speed_btn1).performClick();
        assertEquals("4,5 km/h", Hell.getSharedPreference(app).getString("selected_pace_speed", ""));
        MediaPlayer beat = ReflectionHelpers.getField(select, "beep");
        assertTrue(beat.isLooping() && beat.isPlaying());
        select.findViewById(R.id.select_speed_btn1).performClick();
        assertEquals("", Hell.getSharedPreference(app).getString("selected_pace_speed", ""));
        assertNull(ReflectionHelpers.getField(select, "beep"));
    }

    @Test
    public void customRunSavesTheSpinnersSpeedAndConfirmsIt() {
        Intent custom = new Intent(app, SelectSpeed.class).putExtra("speed_option", "SPEED_CUSTOM_RUN");
        SelectSpeed select = Robolectric.buildActivity(SelectSpeed.class, custom).setup().get();
        ((Spinner) select.findViewById(R.id.select_speed_spinner)).setSelection(2);
        select.findViewById(R.id.select_speed_btn).performClick();
        SharedPreferences prefs = Hell.getSharedPreference(app);
        assertTrue(prefs.getBoolean("is_custom_speed", false));
        assertEquals("4,7 km/h", prefs.getString("selected_pace_speed", ""));
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(saved.isShowing());
        // The confirmation dialog closes itself within two seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(saved.isShowing());

        // A new screen built from the same intent must restore the spinner to position 2, and
        // PaceSpeed must mark option 3 as the custom choice.
        SelectSpeed again = Robolectric.buildActivity(SelectSpeed.class, custom).setup().get();
        assertEquals(2, ((Spinner) again.findViewById(R.id.select_speed_spinner)).getSelectedItemPosition());
        PaceSpeed pace = Robolectric.buildActivity(PaceSpeed.class).setup().get();
        assertTrue(pace.findViewById(R.id.pace_speed_option3).isSelected());
    }

    @Test
    public void stopwatchKeepsCountingWhileTheScreenIsAway() {
        Intent fast = new Intent(app, SelectSpeed.class).putExtra("speed_option", "SPEED_FAST_WALK");
        ActivityController<SelectSpeed> screen = Robolectric.buildActivity(SelectSpeed.class, fast).setup();
        Button start = screen.get().findViewById(R.id.select_speed_timer_btn_start);
        start.performClick();
        assertEquals(screen.get().getString(R.string.stop), start.getText().toString());
        // Pausing and stopping the screen must not stop the count; time passes only through the
        // looper, so the saved elapsed time is exactly 3000 ms for the three seconds.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.start().resume();
        start.performClick();
        assertEquals(3000, Hell.getSharedPreference(app).getLong("elapsedTime", 0));
        assertEquals(screen.get().getString(R.string.start), start.getText().toString());

        screen.get().findViewById(R.id.select_speed_timer_btn_reset).performClick();
        // The key is read with a default of -1, so a missing key fails the check instead of
        // passing as 0.
        assertEquals(0, Hell.getSharedPreference(app).getLong("elapsedTime", -1));
        // The time view must show the same text the formatter gives for 0.
        assertEquals(Hell.timestampToFormat(0), text(screen.get(), R.id.select_speed_timer_time_view));
    }

    @Test
    public void acousticPamPlaysOneBeatAtATime() {
        AcousticPam pam = Robolectric.buildActivity(AcousticPam.class).setup().get();
        View slowest = pam.findViewById(R.id.select_speed_btn1);
        View fastest = pam.findViewById(R.id.select_speed_btn13);
        // Only one beat plays at a time: choosing another speed deselects the first button, moves
        // its player to END and leaves a new player playing.
        slowest.performClick();
        MediaPlayer first = ReflectionHelpers.getField(pam, "beep");
        assertTrue(first.isLooping() && first.isPlaying());
        fastest.performClick();
        assertFalse(slowest.isSelected());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(pam, "beep")).isPlaying());
        // Clicking the playing speed again stops it and clears the field to null.
        fastest.performClick();
        assertNull(ReflectionHelpers.getField(pam, "beep"));
    }

    @Test
    public void heartRateFormulaKeepsItsAgeBounds() {
        MostUsedFormula formula = Robolectric.buildActivity(MostUsedFormula.class).setup().get();
        assertEquals("file:///android_asset/16-ifrequenza.html",
                shadowOf((WebView) formula.findViewById(R.id.most_used_formula_desc_view)).getLastLoadedUrl());
        ((EditText) formula.findViewById(R.id.most_used_formula_age)).setText("40");
        formula.findViewById(R.id.most_used_formula_calculate).performClick();
        assertEquals("126 bpm", text(formula, R.id.most_used_heart_rate));
        assertEquals("108/144 bpm", text(formula, R.id.most_used_interval));
        ((EditText) formula.findViewById(R.id.most_used_formula_age)).setText("81");
        formula.findViewById(R.id.most_used_formula_calculate).performClick();
        assertEquals(formula.getString(R.string.age_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void genderAndWeightGiveTheHeartRateAndAZeroWeightIsRefused() {
        GenderWeight formula = Robolectric.buildActivity(GenderWeight.class).setup().get();
        ((EditText) formula.findViewById(R.id.gender_weight_formula_age)).setText("40");
        ((EditText) formula.findViewById(R.id.gender_weight_formula_weight)).setText("70");
        formula.findViewById(R.id.gender_weight_formula_calculate).performClick();
        assertEquals("130 bpm", text(formula, R.id.gender_weight_heart_rate));
        assertEquals("111", text(formula, R.id.gender_weight_formula_min));
        assertEquals("149", text(formula, R.id.gender_weight_formula_max));
        formula.findViewById(R.id.gender_weight_formula_female).performClick();
        formula.findViewById(R.id.gender_weight_formula_calculate).performClick();
        assertEquals("127 bpm", text(formula, R.id.gender_weight_heart_rate));

        ((EditText) formula.findViewById(R.id.gender_weight_formula_weight)).setText("0");
        formula.findViewById(R.id.gender_weight_formula_calculate).performClick();
        assertEquals(formula.getString(R.string.weight_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void distanceAndSpeedGiveTheWalkingTime() {
        DistanceToTime tool = Robolectric.buildActivity(DistanceToTime.class).setup().get();
        ((Spinner) tool.findViewById(R.id.distance_time_speed1)).setSelection(6);
        ((EditText) tool.findViewById(R.id.distance_time_distance1)).setText("3");
        ((TextView) tool.findViewById(R.id.distance_time_hour_end1)).setText("10:00");
        tool.findViewById(R.id.distance_time_evaluate1).performClick();
        assertEquals("0h30'00\"", text(tool, R.id.distance_time_time1));
        assertEquals("09:30", text(tool, R.id.distance_time_hour_start1));
    }

    // Clicking the field opens a TimePickerDialog once the looper idles; updateTime followed by a
    // positive click acts as choosing OK, so the dialog's time-set listener fills the field.
    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void timeAndSpeedGiveTheDistanceAndTheDeparture() {
        DistanceToTime tool = Robolectric.buildActivity(DistanceToTime.class).setup().get();
        ((Spinner) tool.findViewById(R.id.distance_time_speed2)).setSelection(6);
        pickTime(tool.findViewById(R.id.distance_time_time2), 1, 30);
        pickTime(tool.findViewById(R.id.distance_time_hour_end2), 12, 0);
        // The picked duration is shown without seconds, unlike the result of the first form.
        assertEquals("1h30'", text(tool, R.id.distance_time_time2));
        assertEquals("12:00", text(tool, R.id.distance_time_hour_end2));
        tool.findViewById(R.id.distance_time_evaluate2).performClick();
        // The distance uses a point as decimal mark with two places, and the start is 12:00 less
        // 1h30, which gives 10:30.
        assertEquals("9.00", text(tool, R.id.distance_time_distance2));
        assertEquals("10:30", text(tool, R.id.distance_time_hour_start2));
    }

    @Test
    public void aDistanceThatIsNoNumberOrNoTimeShowsItsError() {
        DistanceToTime tool = Robolectric.buildActivity(DistanceToTime.class).setup().get();
        ((EditText) tool.findViewById(R.id.distance_time_distance1)).setText("tre");
        tool.findViewById(R.id.distance_time_evaluate1).performClick();
        assertEquals(tool.getString(R.string.distance_time_invalid_distance), neutralButtonOfLatestDialog());
        tool.findViewById(R.id.distance_time_evaluate2).performClick();
        assertEquals(tool.getString(R.string.distance_time_invalid_time), neutralButtonOfLatestDialog());
    }

    @Test
    public void paceTestRecordsAreListedNewestFirstAndDeleted() {
        PaceTestRegistration registration = Robolectric.buildActivity(PaceTestRegistration.class).setup().get();
        EditText speed = registration.findViewById(R.id.registration_field2);
        View save = registration.findViewById(R.id.registration_confirm_btn);
        // An empty speed and a lone point are both refused with a toast, and nothing is stored.
        save.performClick();
        assertEquals(registration.getString(R.string.registration_insufficient_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PaceTestRecord.count(PaceTestRecord.class, null, null));
        speed.setText(".");
        save.performClick();
        assertEquals(registration.getString(R.string.registration_insufficient_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PaceTestRecord.count(PaceTestRecord.class, null, null));

        // A speed of 5 is saved with the date the form starts with.
        speed.setText("5");
        save.performClick();
        registration.findViewById(R.id.registration_fake_field1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is January; the field then shows
        // day/month/year.
        picker.updateDate(2025, 0, 9);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("09/01/2025", text(registration, R.id.registration_fake_field1));
        // 6.5 is saved as a second record, with the picked date.
        speed.setText("6.5");
        save.performClick();

        ListView list = registration.findViewById(R.id.registration_record_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with no view to reuse builds a fresh row bound to the adapter, so its delete
        // button acts on the list's data.
        View older = list.getAdapter().getView(1, null, list);
        // Row 1 must be the second record saved, with its speed shown to two decimals and the km/h
        // unit.
        assertEquals("6.50 km/h", ((TextView) older.findViewById(R.id.row_registration_record_speed)).getText().toString());
        assertEquals("09/01/2025", ((TextView) older.findViewById(R.id.row_registration_record_date)).getText().toString());
        older.findViewById(R.id.delete_record).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The record left is the first one, with its speed stored as "5.00".
        assertEquals("5.00", ((PaceTestRecord) list.getAdapter().getItem(0)).getSpeed());

        // The long-click listener is called directly; confirming the dialog and idling the looper
        // must remove the row and its stored record.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, PaceTestRecord.count(PaceTestRecord.class, null, null));
    }
}
