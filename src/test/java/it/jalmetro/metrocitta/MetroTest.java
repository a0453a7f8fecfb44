/*
 * Tests the metro timetable, plain and game trips, pauses, pill counts, the end-of-game report and
 * the speed calculator. Robolectric's clock is advanced to stand for the time walked. Before each
 * test the saved pace is 6,0 km/h and the timetable start time is today at 10:00. MetroTimesheet's
 * static visitedStops is reset because it would otherwise carry over from earlier tests.
 */
package it.jalmetro.metrocitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.jalmetro.metrocitta.data.Card;
import it.jalmetro.metrocitta.data.GameEntry;
import it.jalmetro.metrocitta.data.MetroStop;
import it.jalmetro.metrocitta.helpers.Hell;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

// The screens read System.currentTimeMillis, which follows Robolectric's clock once instrumented
@Config(instrumentedPackages = {"it.jalmetro.metrocitta.MetroTimesheet", "it.jalmetro.metrocitta.CalcTimes"})
public class MetroTest extends AppTest {
    // The same preference store the screens read and write, so a test can set pace and start time
    // or read back the delay and trip state.
    private final SharedPreferences prefs = Hell.getSharedPreference(RuntimeEnvironment.getApplication());
    private final SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");

    // lastMetroTimeSet is the timetable's start time, today at exactly 10:00:00.000; the pace is
    // stored as text with a decimal comma, the form the screens use.
    @Before
    public void startAtTenAtSixKmH() {
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        ten.set(Calendar.SECOND, 0);
        ten.set(Calendar.MILLISECOND, 0);
        prefs.edit().putString("selected_pace_speed", "6,0 km/h").putLong("lastMetroTimeSet", ten.getTimeInMillis()).apply();
        // The visited stops are static and outlive earlier tests' screens: none, as on a fresh start
        ReflectionHelpers.setStaticField(MetroTimesheet.class, "visitedStops", new ArrayList<String>());
    }

    // ETA of the stop at the given list position, as HH:mm:ss.
    private String eta(ListView list, int position) {
        return hms.format(((MetroStop) list.getAdapter().getItem(position)).getStopEta());
    }

    @Test
    public void timetableListsALapBeforeAndTwoAfterAtThePace() {
        // Ten cards, one per station, are already in the database before any screen opens.
        assertEquals(10, Card.count(Card.class, null, null));
        MetroTimesheet screen = Robolectric.buildActivity(MetroTimesheet.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.timesheet_list);
        // Ten rows for the lap before the start, then 21 from the start: two laps of ten stops and
        // back at the first station.
        assertEquals(10 + 21, list.getAdapter().getCount());
        // Position 10 is the start at 10:00:00. Position 11 comes 288 s later, which at 6 km/h
        // (1.667 m/s) is 480 m. Positions 0 and 20 lie one lap (57:54) before and after the start.
        assertEquals("10:00:00", eta(list, 10));
        assertEquals("10:04:48", eta(list, 11));
        assertEquals("09:02:06", eta(list, 0));
        assertEquals("10:57:54", eta(list, 20));
        assertEquals("M1: Piazza Grande", ((TextView) screen.findViewById(R.id.row_timesheet_spinner_out_text)).getText().toString());

        // The switch stores show_time as false; true is only the default when it is read.
        screen.findViewById(R.id.timesheet_showtime_switch).performClick();
        assertFalse(prefs.getBoolean("show_time", true));

        screen.findViewById(R.id.select_speed_btn_wrapper).performClick();
        Intent custom = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectSpeed.class.getName(), custom.getComponent().getClassName());
        assertEquals("SPEED_CUSTOM_RUN", custom.getStringExtra("speed_option"));
        // The test writes 5,0 km/h as SelectSpeed would, then returns RESULT_OK, which makes the
        // screen recompute: 480 m at 1.389 m/s is 345.6 s, shown as 10:05:45.
        prefs.edit().putString("selected_pace_speed", "5,0 km/h").apply();
        shadowOf(screen).receiveResult(custom, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10:05:45", eta(screen.findViewById(R.id.timesheet_list), 11));
    }

    @Test
    public void aCustomPaceOpensTheTimetableOnAFreshStart() throws Exception {
        // The two lists are static and outlive earlier screens: null, as a fresh start has them
        for (String field : new String[] {"sortedStops", "prequelStops"}) {
            java.lang.reflect.Field list = MetroTimesheet.class.getDeclaredField(field);
            list.setAccessible(true);
            list.set(null, null);
        }
        prefs.edit().putString("selected_pace_speed", "6,5 km/h").putBoolean("is_custom_speed", true).apply();
        MetroTimesheet screen = Robolectric.buildActivity(MetroTimesheet.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("M1: Piazza Grande", ((TextView) screen.findViewById(R.id.row_timesheet_spinner_out_text)).getText().toString());
        // At 6,5 km/h (1.806 m/s) the 480 m take 265.8 s, so the second stop shows 10:04:25.
        assertEquals("10:04:25", eta(screen.findViewById(R.id.timesheet_list), 11));
        TextView pause = startTrip(false).findViewById(R.id.timesheet_btn_pause);
        pause.performClick();
        assertEquals("Riprendi", pause.getText().toString());
    }

    // Builds the timetable, taps start and answers the game question: yes for a game, no for a
    // plain trip. Ends by checking that metro_trip_started was saved.
    private MetroTimesheet startTrip(boolean game) {
        MetroTimesheet screen = Robolectric.buildActivity(MetroTimesheet.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.timesheet_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vuoi fare una partita?", shadowOf(ask).getMessage());
        ask.getButton(game ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("metro_trip_started", false));
        return screen;
    }

    @Test
    public void aPauseCountsAsDelayOfAPlainTrip() throws Exception {
        TextView pause = startTrip(false).findViewById(R.id.timesheet_btn_pause);
        assertEquals(android.view.View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertEquals("Riprendi", pause.getText().toString());
        // The screen is made again, as on a rotation, and the pause goes on
        MetroTimesheet screen = Robolectric.buildActivity(MetroTimesheet.class).setup().get();
        pause = screen.findViewById(R.id.timesheet_btn_pause);
        assertEquals("Riprendi", pause.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(150));
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        pause.performClick();
        assertEquals("Pausa", pause.getText().toString());
        long delay = prefs.getLong("metro_total_delay", 0);
        // About the 150 s that the clock was advanced while paused, with a one-second margin on
        // each side.
        assertTrue("delay " + delay, delay >= 149000 && delay <= 151000);

        // A second tap on the trip button ends the trip: EndMetro gets the same total delay and
        // metro_trip_started is cleared.
        screen.findViewById(R.id.timesheet_btn).performClick();
        Intent end = shadowOf(screen).getNextStartedActivity();
        assertEquals(EndMetro.class.getName(), end.getComponent().getClassName());
        assertEquals(delay, end.getLongExtra("total_delay", 0));
        assertFalse(prefs.getBoolean("metro_trip_started", true));

        // A new trip from M2 counts only its own stops, and a distance with a decimal comma
        Card porto = Card.find(Card.class, "cardid = ?", "3").get(0);
        porto.setStation_distance("420,0");
        porto.save();
        screen = Robolectric.buildActivity(MetroTimesheet.class).setup().get();
        ((Spinner) screen.findViewById(R.id.row_timesheet_spinner_out_text_spinner)).setSelection(1);
        screen.findViewById(R.id.timesheet_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        ListView list = screen.findViewById(R.id.timesheet_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(420f, shadowOf(screen).getNextStartedActivity().getFloatExtra("total_distance", 0), 0.01);
    }

    @Test
    public void aGameStopReachedLateCountsPenaltyAndMoreThanFiveMinutesEliminates() {
        MetroTimesheet screen = startTrip(true);
        ListView list = screen.findViewById(R.id.timesheet_list);
        // Five minutes after a game trip starts, tapping row 0 counts as reaching that stop late:
        // MetroReached gets a penalty between 11 and 13 and is_early false.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent reached = shadowOf(screen).getNextStartedActivity();
        assertEquals(MetroReached.class.getName(), reached.getComponent().getClassName());
        int penalty = reached.getIntExtra("total_penalty", 0);
        assertTrue("penalty " + penalty, penalty >= 11 && penalty <= 13);
        assertFalse(reached.getBooleanExtra("is_early", true));

        // Ten more minutes (fifteen in all) put the stop more than five minutes late: MetroTooLate
        // and EndMetro start, and the time extra is below -300000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent tooLate = shadowOf(screen).getNextStartedActivity();
        assertEquals(MetroTooLate.class.getName(), tooLate.getComponent().getClassName());
        Intent end = shadowOf(screen).getNextStartedActivity();
        assertEquals(EndMetro.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getBooleanExtra("game_mode", false));
        assertTrue(tooLate.getLongExtra("time", 0) < -5 * 60 * 1000);
        assertFalse(prefs.getBoolean("metro_trip_started", true));

        MetroTooLate eliminated = Robolectric.buildActivity(MetroTooLate.class, tooLate).setup().get();
        assertEquals("Con un ritardo superiore ai 5 minuti",
                ((TextView) eliminated.findViewById(R.id.metro_too_late_desc_label)).getText().toString());
    }

    @Test
    public void aPlainWalkEarnsOnePillForEachTenMinutes() {
        // Five minutes of walking earns no pill; 10 min 30 s earns one, one pill per full ten
        // minutes.
        prefs.edit().putLong("metroStartTime", System.currentTimeMillis() - 5 * 60 * 1000).apply();
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), MetroReached.class).putExtra("game_mode", false);
        MetroReached reached = Robolectric.buildActivity(MetroReached.class, plain).setup().get();
        assertEquals("0", ((TextView) reached.findViewById(R.id.metro_pill_count_label)).getText().toString());

        prefs.edit().putLong("metroStartTime", System.currentTimeMillis() - 10 * 60 * 1000 - 30000).apply();
        reached = Robolectric.buildActivity(MetroReached.class, plain).setup().get();
        assertEquals("1", ((TextView) reached.findViewById(R.id.metro_pill_count_label)).getText().toString());
        // With no extras, the end screen still shows the one pill from the walk just reached.
        EndMetro end = Robolectric.buildActivity(EndMetro.class, new Intent(RuntimeEnvironment.getApplication(), EndMetro.class)).setup().get();
        assertEquals("1", ((TextView) end.findViewById(R.id.end_metro_pill_number_label)).getText().toString());
    }

    @Test
    public void endOfGameReportIsSavedAndListedNewestFirst() {
        // In game mode the end screen shows the total penalty, 30, in the pill label.
        Intent game = new Intent(RuntimeEnvironment.getApplication(), EndMetro.class)
                .putExtra("game_mode", true).putExtra("total_penalty", 30).putExtra("selected_speed", "6,0");
        EndMetro end = Robolectric.buildActivity(EndMetro.class, game).setup().get();
        assertEquals("30", ((TextView) end.findViewById(R.id.end_metro_pill_number_label)).getText().toString());
        // The report button saves one GameEntry and opens GameReport, which then lists that entry.
        end.findViewById(R.id.end_metro_report_button).performClick();
        assertEquals(GameReport.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GameEntry.count(GameEntry.class, null, null));

        GameReport report = Robolectric.buildActivity(GameReport.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rv = report.findViewById(R.id.reports);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void calcTimesGivesTheAverageSpeedToTheNextStation() {
        CalcTimes calc = Robolectric.buildActivity(CalcTimes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner first = calc.findViewById(R.id.calc_times_first_station);
        // Picking station 1 as the first station makes Porto Mediceo the second one.
        first.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) calc.findViewById(R.id.calc_times_second_station)).getText().toString().contains("Porto Mediceo"));
        calc.findViewById(R.id.calc_times_btn_calc).performClick();
        // Calculating before the timer has run only asks for the timer to be started.
        assertEquals(calc.getString(R.string.calc_times_start_timer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        calc.findViewById(R.id.calc_times_timer_btn_start).performClick();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        calc.findViewById(R.id.calc_times_timer_btn_start).performClick();
        calc.findViewById(R.id.calc_times_btn_calc).performClick();
        // Six minutes are 0.1 h, and 4.20 km/h x 0.1 h = 0.42 km, so the stretch to Porto Mediceo
        // measures 420 m.
        assertEquals("4.20 km/h", ((TextView) calc.findViewById(R.id.calc_times_speed)).getText().toString());
    }
}
