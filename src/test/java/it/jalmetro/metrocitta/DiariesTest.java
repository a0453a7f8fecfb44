/*
 * Drives the diary screens under Robolectric against Sugar-saved pill records. Each test seeds
 * records through weeksAgo and saveStamina or direct saves, builds a blister activity and taps its
 * pill views. It then checks the records saved or removed, which pills are enabled, the video
 * started, the praise dialog, the rewards shown and the weekly report rows. The main looper is
 * idled after setup so that work posted during setup has run before any view is checked.
 */
package it.jalmetro.metrocitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.jalmetro.metrocitta.adapters.BlisterReportsAdapter;
import it.jalmetro.metrocitta.adapters.StaminaReportsAdapter;
import it.jalmetro.metrocitta.data.EquilibriumPill;
import it.jalmetro.metrocitta.data.GenericPill;
import it.jalmetro.metrocitta.data.StaminaPill;
import it.jalmetro.metrocitta.data.StrengthPill;
import it.jalmetro.metrocitta.helpers.Hell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

public class DiariesTest extends AppTest {

    /**
     * Moves the calendar that Hell.getCalNoTime gives back by seven days per week, so weeksAgo(2)
     * is fourteen days earlier and weeksAgo(0) is that calendar's own date.
     */
    private static Date weeksAgo(int weeks) {
        Calendar day = Hell.getCalNoTime();
        day.add(Calendar.DAY_OF_MONTH, -7 * weeks);
        return day.getTime();
    }

    /**
     * Saves a used stamina pill with the given date and position number, as if the user had tapped
     * it on that day.
     */
    private static void saveStamina(Date date, int number) {
        StaminaPill pill = new StaminaPill();
        pill.setDate(date);
        pill.setNumber(number);
        pill.setUsed(true);
        pill.save();
    }

    @Test
    public void staminaDiaryRecordsThisWeeksPills() {
        BlisterStamina diary = Robolectric.buildActivity(BlisterStamina.class).setup().get();
        // Runs the work posted during setup so the pill views have their final enabled state
        // before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        View first = diary.findViewById(R.id.blister_pill_1);
        View second = diary.findViewById(R.id.blister_pill_2);
        // Only the first pill is enabled, and the second becomes enabled only once the first is
        // taken, so pills must be taken in order.
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());
        first.performClick();
        assertEquals(1, StaminaPill.count(StaminaPill.class, null, null));
        assertTrue(second.isEnabled());
        assertFalse(diary.findViewById(R.id.blister_pill_3).isEnabled());
        // Tapping a taken pill again deletes its record, leaving the count at zero.
        first.performClick();
        assertEquals(0, StaminaPill.count(StaminaPill.class, null, null));
    }

    @Test
    public void theEighthStaminaPillPraisesEightyMinutes() {
        // Last week's pill numbered 1 does not occupy this week's first slot: all eight pills of
        // this week can still be taken.
        saveStamina(weeksAgo(1), 1);
        BlisterStamina diary = Robolectric.buildActivity(BlisterStamina.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int pill = 1; pill <= 7; pill++) {
            diary.findViewById(diary.getResources().getIdentifier("blister_pill_" + pill, "id", diary.getPackageName())).performClick();
        }
        // Seven taps bring no dialog; only the eighth pill raises the praise.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ImageView eighth = diary.findViewById(R.id.blister_pill_8);
        assertTrue(eighth.isEnabled());
        eighth.performClick();
        AlertDialog praise = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bravo! 80 minuti di cammino!", praise.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(R.drawable.pillola_schiacciata, shadowOf(eighth.getDrawable()).getCreatedFromResId());
        // One second of idle time is enough for the praise dialog to close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(praise.isShowing());
        // Nine records: last week's pill plus the eight taken this week.
        assertEquals(9, StaminaPill.count(StaminaPill.class, null, null));
    }

    @Test
    public void strengthPillOpensItsExerciseVideo() {
        BlisterStrength diary = Robolectric.buildActivity(BlisterStrength.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        diary.findViewById(R.id.blister_pill_1).performClick();
        Intent video = shadowOf(diary).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("iQqWcj1mc2k", video.getStringExtra("videoPath"));
        // The id has no /res/raw/ prefix, so the player opens it as a YouTube URL and finishes
        // instead of playing it.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertEquals("https://www.youtube.com/watch?v=iQqWcj1mc2k", shadowOf(player).getNextStartedActivity().getDataString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void equilibriumPillIsAddedWithItsVideoAndRemovedAgain() {
        BlisterEquilibrium diary = Robolectric.buildActivity(BlisterEquilibrium.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView third = diary.findViewById(R.id.blister_pill_3);
        third.performClick();
        assertEquals(1, EquilibriumPill.count(EquilibriumPill.class, null, null));
        // The image switches to the used drawable on a tap and back to the standard one on the
        // second tap.
        assertEquals(R.drawable.btn_blister_used, shadowOf(third.getDrawable()).getCreatedFromResId());
        assertEquals("9KuvePYKIxA", shadowOf(diary).getNextStartedActivity().getStringExtra("videoPath"));
        third.performClick();
        assertEquals(0, EquilibriumPill.count(EquilibriumPill.class, null, null));
        assertEquals(R.drawable.btn_blister_std, shadowOf(third.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void genericPillIsRecordedWithoutAVideo() {
        BlisterGeneric diary = Robolectric.buildActivity(BlisterGeneric.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        diary.findViewById(R.id.blister_pill_2).performClick();
        // The saved number is the tapped pill's position, 2 here, not a count of the pills taken.
        assertEquals(2, GenericPill.find(GenericPill.class, null, null).get(0).getNumber());
        // A generic pill starts no activity at all, unlike the strength and equilibrium pills.
        assertNull(shadowOf(diary).getNextStartedActivity());
        diary.findViewById(R.id.blister_pill_2).performClick();
        assertEquals(0, GenericPill.count(GenericPill.class, null, null));
    }

    @Test
    public void rewardsFollowOnlyThisWeeksScore() {
        Date today = weeksAgo(0);
        for (int n = 1; n <= 20; n++) {
            saveStamina(today, n);
        }
        for (int n = 1; n <= 10; n++) {
            StrengthPill strength = new StrengthPill();
            strength.setDate(today);
            strength.setNumber(n);
            strength.setUsed(true);
            strength.save();
            if (n <= 5) {
                EquilibriumPill equilibrium = new EquilibriumPill();
                equilibrium.setDate(today);
                equilibrium.setNumber(n);
                equilibrium.setUsed(true);
                equilibrium.save();
            }
        }
        // Last week's five stamina pills would add 5 x 50 = 250 and make 1700, enough for the
        // tenth reward at 1600, so its invisibility shows they are left out.
        for (int n = 21; n <= 25; n++) {
            saveStamina(weeksAgo(1), n);
        }
        BlisterRewards rewards = Robolectric.buildActivity(BlisterRewards.class).setup().get();
        // 20 x 50 + 10 x 30 + 5 x 30 = 1450: the ninth reward (1440) is earned, the tenth (1600) is not.
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.blister_reward_img_9).getVisibility());
        assertEquals(View.INVISIBLE, rewards.findViewById(R.id.blister_reward_img_10).getVisibility());
    }

    @Test
    public void reportListsEveryWeekNewestFirst() {
        saveStamina(weeksAgo(0), 1);
        StrengthPill old = new StrengthPill();
        old.setDate(weeksAgo(3));
        old.setNumber(2);
        old.setUsed(true);
        old.save();
        // A pill late on the last day of the week before last still counts in that week
        Calendar lastDay = Hell.getCalNoTime();
        lastDay.setTime(weeksAgo(2));
        // Going to the first day of the week and adding six lands on its last day; hour 18 puts
        // the pill late on that day.
        lastDay.set(Calendar.DAY_OF_WEEK, lastDay.getFirstDayOfWeek());
        lastDay.add(Calendar.DAY_OF_MONTH, 6);
        lastDay.set(Calendar.HOUR_OF_DAY, 18);
        EquilibriumPill late = new EquilibriumPill();
        late.setDate(lastDay.getTime());
        late.setNumber(1);
        late.setUsed(true);
        late.save();

        BlisterReports reports = Robolectric.buildActivity(BlisterReports.class).setup().get();
        ListView list = reports.findViewById(R.id.blister_reports_list_view);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter instanceof BlisterReportsAdapter);
        // Four rows cover the current week and the three before it, including last week, which
        // holds no pill.
        assertEquals(4, adapter.getCount());
        Calendar weekStart = Hell.getCalNoTime();
        // Start of the current week, whose "dd MMM" text begins the newest row's date.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        View newest = adapter.getView(0, null, list);
        assertTrue(((TextView) newest.findViewById(R.id.row_blister_date)).getText().toString()
                .startsWith(new SimpleDateFormat("dd MMM").format(weekStart.getTime())));
        // The current week holds only a stamina pill, so its strength cell is not selected.
        assertFalse(newest.findViewById(R.id.row_blister_used_1_strength).isSelected());
        assertFalse(adapter.getView(1, null, list).findViewById(R.id.row_blister_used_1_strength).isSelected());
        assertFalse(adapter.getView(1, null, list).findViewById(R.id.row_blister_used_1_equilibrium).isSelected());
        // Row 2 is the week before last, where the late equilibrium pill is counted; row 3, three
        // weeks back, holds the strength pill.
        assertTrue(adapter.getView(2, null, list).findViewById(R.id.row_blister_used_1_equilibrium).isSelected());
        assertTrue(adapter.getView(3, null, list).findViewById(R.id.row_blister_used_1_strength).isSelected());

        // The blister_stamina extra switches the report to StaminaReportsAdapter, which marks a
        // used stamina cell with a dark blue background.
        Intent staminaOnly = new Intent(reports, BlisterReports.class).putExtra("blister_stamina", true);
        BlisterReports stamina = Robolectric.buildActivity(BlisterReports.class, staminaOnly).setup().get();
        ListView staminaList = stamina.findViewById(R.id.blister_reports_list_view);
        assertTrue(staminaList.getAdapter() instanceof StaminaReportsAdapter);
        View row = staminaList.getAdapter().getView(0, null, staminaList);
        assertEquals(stamina.getResources().getColor(R.color.general_blue_dark_2),
                ((ColorDrawable) row.findViewById(R.id.row_blister_used_1_stamina).getBackground()).getColor());
    }

    @Test
    public void reportWithoutPillsShowsTheCurrentWeek() {
        BlisterReports reports = Robolectric.buildActivity(BlisterReports.class).setup().get();
        ListView list = reports.findViewById(R.id.blister_reports_list_view);
        // With no pill saved at all, the report still has one row for the current week, with
        // nothing selected.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.row_blister_used_1_strength).isSelected());
    }
}
