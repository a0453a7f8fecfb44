/*
 * Builds a week-by-week report of recorded pills. onCreate reads the blister_stamina flag, then
 * initViews loads every stamina, strength, equilibrium and generic pill and flattens them into
 * date-sorted BlisterRecord objects (initRecords). It pads the gap up to today with empty weekly
 * records (loadFillerRecords) and groups everything into consecutive seven-day windows
 * (initWeeks). The resulting week maps are reversed so the newest week comes first. They go to the
 * stamina adapter or the general report adapter, chosen by the same flag that hides the info icon.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.jalmetro.metrocitta.adapters.BlisterReportsAdapter;
import it.jalmetro.metrocitta.adapters.StaminaReportsAdapter;
import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.BlisterRecord;
import it.jalmetro.metrocitta.data.EquilibriumPill;
import it.jalmetro.metrocitta.data.GenericPill;
import it.jalmetro.metrocitta.data.StaminaPill;
import it.jalmetro.metrocitta.data.StrengthPill;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BlisterReports extends AAActivity {

    private TopBar topBar;
    private Activity mActivity = this;
    /**
     * Set from the launching intent; true switches to the stamina-only adapter and hides the
     * right-hand info icon.
     */
    private Boolean blisterStamina = false;
    private LinearLayout listContainer;
    /**
     * The yyyy-MM-dd pattern used when logging week bounds and dates.
     */
    private SimpleDateFormat generalFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blister_reports);

        // Defaults to false when the extra is absent, which gives the general report with its info
        // page.
        blisterStamina = getIntent().getBooleanExtra("blister_stamina", false);

        initViews();

    }

    private void initViews() {

        topBar = findViewById(R.id.brep_top_bar);
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Matches onBackPressed, so leaving by the icon or by the back key plays the same
                // slide-out animation.
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });
        if (blisterStamina) {
            topBar.setRightVisibility(View.INVISIBLE);
        } else {
            topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, InfoActivity.class);
                    intent.putExtra("filename", "14-ireport.html");
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
                }
            });
        }

        // first is moved to the locale's first day of the current week and last to six days after
        // it; e.g. with Monday first and today Thursday 11th, first is Monday 8th and last is
        // Sunday 14th.
        Calendar first = Hell.getCalNoTime();
        Calendar current = Hell.getCalNoTime();
        Calendar last = Hell.getCalNoTime();
        int fdw = current.getFirstDayOfWeek();
        first.set(Calendar.DAY_OF_WEEK, fdw);
        last.setTime(first.getTime());
        last.add(Calendar.DAY_OF_MONTH, 6);
        Hell.d("first = " + first.getTime());
        Hell.d("current = " + current.getTime());
        Hell.d("last = " + last.getTime());
        Hell.d("firstDayOfWeek = " + fdw);

        String minDate = generalFormat.format(first.getTime());
        String maxDate = generalFormat.format(last.getTime());
        String currentDate = generalFormat.format(current.getTime());

        // Each table is read whole; initRecords merges them by timestamp and re-sorts, so the
        // query order does not decide the final record order.
        List<StaminaPill> sPills = StaminaPill.findWithQuery(StaminaPill.class, "SELECT * FROM STAMINA_PILL ORDER BY date ASC");
        List<StrengthPill> spPills = StrengthPill.findWithQuery(StrengthPill.class, "SELECT * FROM STRENGTH_PILL ORDER BY date ASC");
        List<GenericPill> gPills = GenericPill.findWithQuery(GenericPill.class, "SELECT * FROM GENERIC_PILL ORDER BY date ASC");
        List<EquilibriumPill> eqPills = EquilibriumPill.findWithQuery(EquilibriumPill.class, "SELECT * FROM EQUILIBRIUM_PILL ORDER BY date ASC");

        // With no pills at all, show at least the current week
        if (gPills.isEmpty() && sPills.isEmpty() && spPills.isEmpty() && eqPills.isEmpty()) {

            // The placeholder is an unused stamina entry dated now, so initRecords yields one
            // record and initWeeks one week that holds it.
            StaminaPill sp = new StaminaPill();
            sp.setUsed(false);
            sp.setDate(Calendar.getInstance().getTime());
            sp.setNumber(1);

            sPills.add(sp);

        }

        // Order matters: loadFillerRecords takes the last record as the newest date, which holds
        // only after initRecords has sorted, and initWeeks needs the padded list in ascending
        // order to walk its windows forward.
        ArrayList<BlisterRecord> records = initRecords(sPills, spPills, eqPills, gPills);
        records = loadFillerRecords(records);
        List<HashMap<String, Object>> weeks = initWeeks(records);

        // Weeks are built oldest first; reversing puts the most recent week at the top of the
        // list.
        Collections.reverse(weeks);

        // Logs each week's start and the size of its four pill lists; the loop changes nothing.
        for (HashMap<String, Object> m : weeks) {

            Hell.d("\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260");

            Calendar dt = Hell.getCalNoTime();
            dt.setTimeInMillis((Long) m.get("refCal"));

            Hell.d(generalFormat.format(dt.getTime()));

            List<StaminaPill> stamina = (List<StaminaPill>) m.get("staminaWeek");

            Hell.d("stamina: " + stamina.size());

            List<StrengthPill> strength = (List<StrengthPill>) m.get("strengthWeek");

            Hell.d("strength: " + strength.size());

            List<EquilibriumPill> equilibrium = (List<EquilibriumPill>) m.get("equilibriumWeek");

            Hell.d("equilibrium: " + equilibrium.size());

            List<GenericPill> generic = (List<GenericPill>) m.get("genericWeek");

            Hell.d("generic: " + generic.size());

            Hell.d("\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260\u2260");

        }

        ListView reportsList = findViewById(R.id.blister_reports_list_view);
        // Both adapters receive the same week maps, keyed staminaWeek, strengthWeek,
        // equilibriumWeek, genericWeek, refCal and checkCal.
        if (blisterStamina) {
            StaminaReportsAdapter adapter = new StaminaReportsAdapter(mActivity, weeks);
            reportsList.setAdapter(adapter);
        } else {
            BlisterReportsAdapter adapter = new BlisterReportsAdapter(mActivity, weeks);
            reportsList.setAdapter(adapter);
        }

    }

    /**
     * Splits date-sorted records into consecutive seven-day windows, then turns each window into
     * per-type pill lists. Windows start on the locale's first day of the week holding the oldest
     * record and advance by exactly seven days, so weeks without records still appear as empty
     * entries. An empty input yields an empty list.
     */
    private List<HashMap<String, Object>> initWeeks(ArrayList<BlisterRecord> records) {

        List<HashMap<String, Object>> weeks = new ArrayList<>();

        List<BlisterRecord> w = new ArrayList<>();

        if (records.size() > 0) {

            BlisterRecord r0 = records.get(0);
            Date first = r0.getDate();

            Calendar refCal = Hell.getCalNoTime();
            refCal.setTime(first);
            int fdow = refCal.getFirstDayOfWeek();
            // e.g. a first record on Wednesday 10th with Monday as first day gives refCal Monday
            // 8th and checkCal the last millisecond of Sunday 14th.
            refCal.set(Calendar.DAY_OF_WEEK, fdow);

            Calendar checkCal = Hell.getCalNoTime();
            checkCal.setTimeInMillis(refCal.getTimeInMillis());
            checkCal.add(Calendar.DAY_OF_MONTH, 7);
            checkCal.add(Calendar.MILLISECOND, -1);

            for (int i = 0; i < records.size(); i++) {

                BlisterRecord r = records.get(i);
                long t = r.getDate().getTime();

                // Both bounds are inclusive; records arrive sorted, so a record outside the window
                // lies after it.
                if (t >= refCal.getTimeInMillis() && t <= checkCal.getTimeInMillis()) {

                    w.add(r);

                } else {

                    // The record falls past checkCal, so the current window is closed with
                    // whatever it has collected before moving on.
                    HashMap<String, Object> m = new HashMap<>();
                    m.put("currentWeek", w);
                    m.put("refCal", refCal.getTimeInMillis());
                    m.put("checkCal", checkCal.getTimeInMillis());

                    weeks.add(m);

                    w = new ArrayList<>();

                    refCal.add(Calendar.DAY_OF_MONTH, 7);
                    checkCal.add(Calendar.DAY_OF_MONTH, 7);

                    // Add empty weeks until the one holding this record
                    while (t > checkCal.getTimeInMillis()) {

                        // Trace: window 8–14 closes and the next is 15–21; a record on Tuesday
                        // 23rd is past 21, so 15–21 is emitted empty and the loop stops at 22–28,
                        // where the record is then added.
                        HashMap<String, Object> m2 = new HashMap<>();
                        m2.put("currentWeek", w);
                        m2.put("refCal", refCal.getTimeInMillis());
                        m2.put("checkCal", checkCal.getTimeInMillis());

                        weeks.add(m2);

                        refCal.add(Calendar.DAY_OF_MONTH, 7);
                        checkCal.add(Calendar.DAY_OF_MONTH, 7);

                        w = new ArrayList<>();

                    }

                    // Starts the new window with this record; no lower-bound check is needed
                    // because the record lies past the previous window.
                    w.add(r);

                }

            }

            // A window is closed only when a later record falls outside it, so the last open
            // window is added here.
            HashMap<String, Object> m = new HashMap<>();
            m.put("currentWeek", w);
            m.put("refCal", refCal.getTimeInMillis());
            m.put("checkCal", checkCal.getTimeInMillis());

            weeks.add(m);

        }

        List<HashMap<String, Object>> finalWeeks = new ArrayList<>();

        // Second pass: flattens each window's records into four lists and carries the window
        // bounds over as epoch milliseconds.
        for (HashMap<String, Object> m : weeks) {

            List<BlisterRecord> week = (List<BlisterRecord>) m.get("currentWeek");

            List<StaminaPill> stamina = new ArrayList<>();
            List<StrengthPill> strength = new ArrayList<>();
            List<EquilibriumPill> equilibrium = new ArrayList<>();
            List<GenericPill> generic = new ArrayList<>();

            for (BlisterRecord w1 : week) {

                // Several pills that share one timestamp yield identical records from initRecords;
                // containsAll skips a record whose pills are already listed, so they are not
                // counted twice. An empty pill list is always contained, so it adds nothing.
                if (!stamina.containsAll(w1.getStaminaPills())) {

                    stamina.addAll(w1.getStaminaPills());

                }

                if (!strength.containsAll(w1.getStrengthPills())) {

                    strength.addAll(w1.getStrengthPills());

                }

                if (!equilibrium.containsAll(w1.getEquilibriumPills())) {

                    equilibrium.addAll(w1.getEquilibriumPills());

                }

                if (!generic.containsAll(w1.getGenericPills())) {

                    generic.addAll(w1.getGenericPills());

                }

            }

            HashMap<String, Object> finalM = new HashMap<>();
            finalM.put("staminaWeek", stamina);
            finalM.put("strengthWeek", strength);
            finalM.put("equilibriumWeek", equilibrium);
            finalM.put("genericWeek", generic);
            finalM.put("refCal", m.get("refCal"));
            finalM.put("checkCal", m.get("checkCal"));

            finalWeeks.add(finalM);

        }

        return finalWeeks;

    }

    /**
     * Builds one BlisterRecord per collected date, in ascending order, and attaches every pill of
     * each type whose timestamp equals that date to the millisecond. A date shared by n pills
     * appears n times in dates and so gives n identical records, which initWeeks de-duplicates.
     */
    private ArrayList<BlisterRecord> initRecords(List<StaminaPill> sPills, List<StrengthPill> spPills, List<EquilibriumPill> eqPills, List<GenericPill> gPills) {

        ArrayList<Date> dates = new ArrayList<>();

        for (StaminaPill s : sPills) {

            dates.add(s.getDate());

        }

        for (StrengthPill p : spPills) {

            dates.add(p.getDate());

        }

        for (EquilibriumPill e : eqPills) {

            dates.add(e.getDate());

        }

        for (GenericPill g : gPills) {

            dates.add(g.getDate());

        }

        // Date orders by instant, so this is chronological order.
        Collections.sort(dates);

        ArrayList<BlisterRecord> records = new ArrayList<>();

        for (Date d : dates) {

            BlisterRecord r = new BlisterRecord();
            r.setDate(d);

            for (StaminaPill s : sPills) {

                if (s.getDate().getTime() == d.getTime()) {

                    r.getStaminaPills().add(s);

                }

            }

            for (StrengthPill s : spPills) {

                if (s.getDate().getTime() == d.getTime()) {

                    r.getStrengthPills().add(s);

                }

            }

            for (EquilibriumPill s : eqPills) {

                if (s.getDate().getTime() == d.getTime()) {

                    r.getEquilibriumPills().add(s);

                }

            }

            for (GenericPill s : gPills) {

                if (s.getDate().getTime() == d.getTime()) {

                    r.getGenericPills().add(s);

                }

            }

            records.add(r);

        }

        return records;

    }

    /**
     * Pads the sorted records with one empty record per week, from the week after the newest
     * record up to now, so that initWeeks emits rows for weeks with no pills. The same list is
     * changed in place and returned; an empty list, or a newest record that is not before now,
     * leaves it unchanged.
     */
    private ArrayList<BlisterRecord> loadFillerRecords(ArrayList<BlisterRecord> records) {

        if (records.size() > 0) {

            BlisterRecord last = records.get(records.size() - 1);

            Calendar currentCal = Calendar.getInstance();

            if (last.getDate().before(currentCal.getTime())) {

                Calendar current = Hell.getCalNoTime();
                current.setTimeInMillis(last.getDate().getTime());

                // Jumps seven days, then snaps to the first day of that week; e.g. a last record
                // on Wednesday 10th with Monday first gives Monday 15th.
                current.add(Calendar.DAY_OF_MONTH, 7);
                current.set(Calendar.DAY_OF_WEEK, current.getFirstDayOfWeek());

                // Add an empty record for each week up to today
                while (current.getTime().before(currentCal.getTime())) {

                    // Each filler carries only a date; its pill lists are empty, so it only marks
                    // the week as present.
                    BlisterRecord r = new BlisterRecord();
                    r.setDate(current.getTime());
                    r.addAllStaminaPills(new ArrayList<StaminaPill>());
                    r.addAllStrengthPills(new ArrayList<StrengthPill>());
                    r.addAllEquilibriumPills(new ArrayList<EquilibriumPill>());
                    r.addAllGenericPills(new ArrayList<GenericPill>());

                    records.add(r);

                    current.add(Calendar.DAY_OF_MONTH, 7);

                }

            }

        }

        return records;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
    }

}
