/*
 * Shows the saved game entries in a list whose items can be swiped away, and also works out a
 * week-by-week grouping of those entries. initViews reads every GAME_ENTRY row, newest first, and
 * passes that list straight to GameReportListAdapter. It also runs the same list through
 * initRecords, then loadFillerRecords, then initWeeks, each step taking the previous step's
 * output. initRecords sorts the entries by date into GameRecord buckets, loadFillerRecords appends
 * empty weekly records up to the present, and initWeeks folds the sorted records into consecutive
 * seven-day windows. Leaving by the top bar or the back button plays the same exit-to-right
 * animation.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.jalmetro.metrocitta.adapters.GameReportListAdapter;
import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.GameEntry;
import it.jalmetro.metrocitta.data.GameRecord;
import it.jalmetro.metrocitta.helpers.Hell;
import it.jalmetro.metrocitta.helpers.SwipeToDelete;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GameReport extends AAActivity {

    private Activity mActivity = this;
    private TopBar topBar;
    private LinearLayout listContainer;
    private Boolean endMetro = false;
    /**
     * Pattern for ISO-style day strings used to format the computed week bounds and today's date.
     */
    private SimpleDateFormat genericFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat localFormatter = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_reports);
        initViews();

    }

    private void initViews() {
        topBar = findViewById(R.id.brep_top_bar);

        // The left top-bar image closes the screen; the override right after finish replaces the
        // default closing transition with the slide-out to the right.
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameReport.this.finish();
                GameReport.this.overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });
        // INVISIBLE hides the right item but keeps its space in the top bar layout, unlike GONE.
        topBar.setRightVisibility(View.INVISIBLE);

        Calendar first = Hell.getCalNoTime();

        Calendar currentCal = Hell.getCalNoTime();
        Calendar last = Hell.getCalNoTime();

        int ds = currentCal.getFirstDayOfWeek();
        // Moves first back to the locale's first weekday within the current week; last is then six
        // days later, so first..last covers one full week inclusive.
        first.set(Calendar.DAY_OF_WEEK, ds);
        last.setTime(first.getTime());
        last.add(Calendar.DATE, 6);
        Hell.d("first = " + first.getTime());
        Hell.d("current = " + currentCal.getTime());
        Hell.d("last = " + last.getTime());

        Hell.d("firstDayOfWeek = " + ds);
        String firstDate = genericFormatter.format(first.getTime());
        String lastDate = genericFormatter.format(last.getTime());
        String today = genericFormatter.format(currentCal.getTime());

        // Newest-first order matters only for the adapter list; initRecords re-sorts the dates
        // ascending on its own.
        String q = "SELECT * FROM GAME_ENTRY ORDER BY date DESC";
        List<GameEntry> gameEntries = GameEntry.findWithQuery(GameEntry.class, q);
        ArrayList<GameRecord> records = initRecords(gameEntries);

        // Must run after initRecords because it treats the last element as the latest date, which
        // holds only for ascending order.
        records = loadFillerRecords(records);
        List<HashMap<String, Object>> weeks = initWeeks(records);
        // initWeeks builds weeks oldest first, so reversing puts the most recent week at index 0.
        Collections.reverse(weeks);

        RecyclerView rv = findViewById(R.id.reports);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the flat entry list from the query, not the weekly grouping.
        GameReportListAdapter adapter = new GameReportListAdapter(this, gameEntries);
        rv.setAdapter(adapter);
        // SwipeToDelete receives both the adapter and the RecyclerView and is attached through
        // ItemTouchHelper to handle swipe gestures on the list rows.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDelete(adapter, rv));
        itemTouchHelper.attachToRecyclerView(rv);

    }


    // Groups the records by week, adding empty weeks for gaps between records
    private List<HashMap<String, Object>> initWeeks(ArrayList<GameRecord> organizedRecords) {
        List<GameRecord> currentWeek = new ArrayList<>();
        List<HashMap<String, Object>> weeks = new ArrayList<>();
        // Records must be in ascending date order, because the window only ever moves forward;
        // with no records, weeks stays empty and an empty list is returned.
        if (organizedRecords.size() > 0) {
            GameRecord initialReport = organizedRecords.get(0);
            Date startDate = initialReport.getDate();
            Calendar firstOfTheWeek = Hell.getCalNoTime();
            firstOfTheWeek.setTime(startDate);
            // The first window starts on the locale's first weekday of the earliest record's week
            // and ends six days later; for example, with Monday first, a Wednesday record opens a
            // Monday..Sunday window.
            firstOfTheWeek.set(Calendar.DAY_OF_WEEK, firstOfTheWeek.getFirstDayOfWeek());

            Calendar lastOfTheWeek = Hell.getCalNoTime();
            lastOfTheWeek.setTimeInMillis(firstOfTheWeek.getTimeInMillis());
            lastOfTheWeek.add(Calendar.DATE, 6);

            for (int i = 0; i < organizedRecords.size(); i++) {
                GameRecord currentRecord = organizedRecords.get(i);
                long time = currentRecord.getDate().getTime();

                // Both window bounds are inclusive.
                if (time >= firstOfTheWeek.getTimeInMillis() && time <= lastOfTheWeek.getTimeInMillis()) {
                    currentWeek.add(currentRecord);
                } else {
                    // The record lies past the current window, so the window is closed with its
                    // records and its start and end millis under refCal and checkCal, then shifted
                    // one week ahead.
                    HashMap<String, Object> currentWeekMap = new HashMap<>();
                    currentWeekMap.put("currentWeek", currentWeek);
                    currentWeekMap.put("refCal", firstOfTheWeek.getTimeInMillis());
                    currentWeekMap.put("checkCal", lastOfTheWeek.getTimeInMillis());

                    weeks.add(currentWeekMap);
                    currentWeek = new ArrayList<>();

                    firstOfTheWeek.add(Calendar.DATE, 7);
                    lastOfTheWeek.add(Calendar.DATE, 7);

                    // Fills gaps: with records in weeks 1 and 4, week 1 is closed, and weeks 2 and
                    // 3 are each added with their own empty list; the loop stops at week 4, which
                    // then receives the record.
                    boolean missingWeek = time > lastOfTheWeek.getTimeInMillis();
                    while (missingWeek) {
                        HashMap<String, Object> missingWeekMap = new HashMap<>();
                        missingWeekMap.put("currentWeek", currentWeek);
                        missingWeekMap.put("refCal", firstOfTheWeek.getTimeInMillis());
                        missingWeekMap.put("checkCal", lastOfTheWeek.getTimeInMillis());
                        weeks.add(missingWeekMap);
                        firstOfTheWeek.add(Calendar.DATE, 7);
                        lastOfTheWeek.add(Calendar.DATE, 7);

                        currentWeek = new ArrayList<>();
                        missingWeek = time > lastOfTheWeek.getTimeInMillis();
                    }

                    currentWeek.add(currentRecord);


                }


            }

            // After the loop the still-open window holds the trailing records, so it is appended
            // here or the final week would be lost.
            HashMap<String, Object> entryMap = new HashMap<>();
            entryMap.put("currentWeek", currentWeek);
            entryMap.put("refCal", firstOfTheWeek.getTimeInMillis());
            entryMap.put("checkCal", lastOfTheWeek.getTimeInMillis());
            weeks.add(entryMap);
        }
        // Second pass flattens each week's records into one GameEntry list, keeping the same
        // refCal and checkCal millis.
        List<HashMap<String, Object>> entriesWeeks = new ArrayList<>();
        for (HashMap<String, Object> week : weeks) {
            List<GameRecord> currentRecords = (List<GameRecord>) week.get("currentWeek");
            List<GameEntry> gameEntriesWeek = new ArrayList<>();
            for (GameRecord record : currentRecords) {

                // A record whose entries are all already in the week list is skipped (GameEntry
                // equality decides this). initRecords makes one record per entry, so a date shared
                // by three entries gives three identical records; this check adds those entries
                // only once.
                if (!gameEntriesWeek.containsAll(record.getGameEntries())) {
                    List<GameEntry> gameEntries = record.getGameEntries();
                    gameEntriesWeek.addAll(gameEntries);
                }
            }
            HashMap<String, Object> currentWeekMap = new HashMap<>();
            currentWeekMap.put("gameEntriesWeek", gameEntriesWeek);
            currentWeekMap.put("refCal", week.get("refCal"));
            currentWeekMap.put("checkCal", week.get("checkCal"));

            entriesWeeks.add(currentWeekMap);
        }

        return entriesWeeks;


    }

    /**
     * Makes one record per entry, in ascending date order, each collecting every entry with
     * exactly the same timestamp; for dates A, A, B the result is [A with 2 entries, A with 2
     * entries, B with 1].
     */
    private ArrayList<GameRecord> initRecords(List<GameEntry> entries) {
        ArrayList<Date> dates = new ArrayList<>();
        for (GameEntry entry : entries) {
            dates.add(entry.getDate());
        }
        Collections.sort(dates);
        ArrayList<GameRecord> organizedRecords = new ArrayList<>();
        for (Date date : dates) {
            GameRecord record = new GameRecord();
            record.setDate(date);
            for (GameEntry entry : entries) {
                // Matching is by exact millisecond, so entries on the same day but at different
                // times go into different records.
                if (entry.getDate().getTime() == date.getTime()) {
                    record.getGameEntries().add(entry);
                }
            }
            organizedRecords.add(record);
        }

        return organizedRecords;
    }

    /**
     * Appends one empty record per week from the week after the latest record up to now, so
     * initWeeks produces a window for every week until the present.
     */
    private ArrayList<GameRecord> loadFillerRecords(ArrayList<GameRecord> organizedRecords) {
        if (organizedRecords.size() > 0) {
            GameRecord lastReport = organizedRecords.get(organizedRecords.size() - 1);
            // getInstance carries the current time of day, so a week start earlier today still
            // counts as before now.
            Calendar now = Calendar.getInstance();

            if (lastReport.getDate().before(now.getTime())) {
                Calendar fillerCal = Hell.getCalNoTime();
                fillerCal.setTimeInMillis(lastReport.getDate().getTime());
                // Jumps seven days past the latest record, then snaps to that week's first
                // weekday; a Thursday record, with Monday first, leads to the Monday of the
                // following week.
                fillerCal.add(Calendar.DATE, 7);
                int ds = fillerCal.getFirstDayOfWeek();
                fillerCal.set(Calendar.DAY_OF_WEEK, ds);

                // Strictly before now, so a week whose start is later than the current instant
                // gets no filler.
                while (fillerCal.getTime().before(now.getTime())) {
                    GameRecord fillerRecord = new GameRecord();
                    fillerRecord.setDate(fillerCal.getTime());
                    fillerRecord.addAllGameReports(new ArrayList<GameEntry>());
                    organizedRecords.add(fillerRecord);
                    fillerCal.add(Calendar.DATE, 7);
                }
            }

        }
        return organizedRecords;
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the top-bar close, so both ways out look alike.
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
    }


}
