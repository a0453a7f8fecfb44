/*
 * Manages two kinds of reminders. Custom alarms are stored as Alarm records and shown in a list
 * that is reloaded on every resume, so ones created in AddAlarm appear on return. Twenty-two fixed
 * times, each half hour from 8:00 to 19:00 except 13:30, each have a toggle; turning one on
 * schedules a system alarm that starts NotificationService, and turning it off cancels it. The
 * codes of the active fixed alarms live in alarmsList, which is saved as JSON in shared
 * preferences on each change and read back in onCreate to restore the toggles.
 */
package it.jalmetro.metrocitta;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import it.jalmetro.metrocitta.adapters.AlarmsAdapter;
import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.Alarm;
import it.jalmetro.metrocitta.helpers.Hell;
import it.jalmetro.metrocitta.services.NotificationService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Alarms extends AAActivity {

    private TopBar topBar;
    private ListView alarmsListView;
    /**
     * The same list instance is handed to the adapter, so updateList refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<Alarm> mDataset;
    private AlarmsAdapter adapter;

    private ToggleButton toggleOne,
                         toggleTwo,
                         toggleThree,
                         toggleFour,
                         toggleFive,
                         toggleSix,
                         toggleSeven,
                         toggleEight,
                         toggleNine,
                         toggleTen,
                         toggleEleven,
                         toggleTwelve,
                         toggleThirteen,
                         toggleFourteen,
                         toggleFifteen,
                         toggleSixteen,
                         toggleSeventeen,
                         toggleEighteen,
                         toggleNineteen,
                         toggleTwenty,
                         toggleTwentyone,
                         toggleTwentytwo;


    /**
     * Kept so anonymous listeners can use the activity as a context, where this would refer to the
     * listener.
     */
    private Alarms mActivity = this;

    // ACTIVE ALARM CODES

    private ArrayList alarmsList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);

        mDataset = new ArrayList<>();

        // RETRIEVE SAVED ALARMS
        Gson gson = new Gson();
        // Reads the JSON array written by saveAlarmsList under the same key; when nothing was ever
        // saved the default comes back and the restore loop is skipped.
        String json = Hell.getSharedPreference(mActivity).getString("active-alarms", "");
        if (!json.equals("")) {
            ArrayList activeAlarms = new ArrayList();
            // Gson parses numbers inside an untyped list as Double, so each entry is cast to
            // Double and turned back into the int code, for example 830.0 becomes 830.
            activeAlarms = gson.fromJson(json, ArrayList.class);
            for (int i = 0; i < activeAlarms.size(); i++) {
                alarmsList.add(((Double)activeAlarms.get(i)).intValue());
            }
        }

        // initViews must run after the codes are loaded, because it reads alarmsList to set the
        // toggles.
        initViews();
    }

    // METHODS ---------------------------------------------------------------------------------------------------------

    /**
     * initViews
     * Initializes the view components
     */
    private void initViews() {

        // TOP BAR

        topBar = findViewById(R.id.top_bar);

        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right image opens the help screen and passes the name of the page to show as
                // an extra.
                Intent infoIntent = new Intent(mActivity, InfoActivity.class);
                infoIntent.putExtra("filename","11-isveglie.html");
                startActivity(infoIntent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });

        // CUSTOM ALARMS
        alarmsListView = findViewById(R.id.alarms_list_view);
        // The adapter starts on the empty list; onResume fills it through updateList.
        adapter = new AlarmsAdapter(mActivity, mDataset);
        alarmsListView.setAdapter(adapter);
        findViewById(R.id.alarms_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, AddAlarm.class));
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });

        // SETTINGS SWITCH

        toggleOne = findViewById(R.id.toggle_one);
        toggleTwo = findViewById(R.id.toggle_two);
        toggleThree = findViewById(R.id.toggle_three);
        toggleFour = findViewById(R.id.toggle_four);
        toggleFive = findViewById(R.id.toggle_five);
        toggleSix = findViewById(R.id.toggle_six);
        toggleSeven = findViewById(R.id.toggle_seven);
        toggleEight = findViewById(R.id.toggle_eight);
        toggleNine = findViewById(R.id.toggle_nine);
        toggleTen = findViewById(R.id.toggle_ten);
        toggleEleven = findViewById(R.id.toggle_eleven);
        toggleTwelve = findViewById(R.id.toggle_twelve);
        toggleThirteen = findViewById(R.id.toggle_thirteen);
        toggleFourteen = findViewById(R.id.toggle_fourteen);
        toggleFifteen = findViewById(R.id.toggle_fifteen);
        toggleSixteen = findViewById(R.id.toggle_sixteen);
        toggleSeventeen = findViewById(R.id.toggle_seventeen);
        toggleEighteen = findViewById(R.id.toggle_eighteen);
        toggleNineteen = findViewById(R.id.toggle_nineteen);
        toggleTwenty = findViewById(R.id.toggle_twenty);
        toggleTwentyone = findViewById(R.id.toggle_twentyone);
        toggleTwentytwo = findViewById(R.id.toggle_twentytwo);

        // Codes are hour and minute concatenated as text (8:00 -> 80, 8:30 -> 830)
        if (alarmsList.size() > 0) {
            for (int i = 0; i < alarmsList.size(); i++) {
                // Each saved code checks its toggle, and codes missing from this table are
                // ignored; this restores only what the toggles show and schedules nothing.
                switch ((int)alarmsList.get(i)) {
                    case 80:
                        toggleOne.setChecked(true);
                        break;
                    case 830:
                        toggleTwo.setChecked(true);
                        break;
                    case 90:
                        toggleThree.setChecked(true);
                        break;
                    case 930:
                        toggleFour.setChecked(true);
                        break;
                    case 100:
                        toggleFive.setChecked(true);
                        break;
                    case 1030:
                        toggleSix.setChecked(true);
                        break;
                    case 110:
                        toggleSeven.setChecked(true);
                        break;
                    case 1130:
                        toggleEight.setChecked(true);
                        break;
                    case 120:
                        toggleNine.setChecked(true);
                        break;
                    case 1230:
                        toggleTen.setChecked(true);
                        break;
                    case 130:
                        toggleEleven.setChecked(true);
                        break;
                    case 140:
                        toggleTwelve.setChecked(true);
                        break;
                    case 1430:
                        toggleThirteen.setChecked(true);
                        break;
                    case 150:
                        toggleFourteen.setChecked(true);
                        break;
                    case 1530:
                        toggleFifteen.setChecked(true);
                        break;
                    case 160:
                        toggleSixteen.setChecked(true);
                        break;
                    case 1630:
                        toggleSeventeen.setChecked(true);
                        break;
                    case 170:
                        toggleEighteen.setChecked(true);
                        break;
                    case 1730:
                        toggleNineteen.setChecked(true);
                        break;
                    case 180:
                        toggleTwenty.setChecked(true);
                        break;
                    case 1830:
                        toggleTwentyone.setChecked(true);
                        break;
                    case 190:
                        toggleTwentytwo.setChecked(true);
                        break;
                }
            }
        }

        // Each toggle is bound to its hour and minute, and each pair must produce the same code as
        // its case in the switch above, for example (14, 30) gives 1430 for toggleThirteen.
        setAlarmListener(toggleOne, 8, 0);
        setAlarmListener(toggleTwo, 8, 30);
        setAlarmListener(toggleThree, 9, 0);
        setAlarmListener(toggleFour, 9, 30);
        setAlarmListener(toggleFive, 10, 0);
        setAlarmListener(toggleSix, 10, 30);
        setAlarmListener(toggleSeven, 11, 0);
        setAlarmListener(toggleEight, 11, 30);
        setAlarmListener(toggleNine, 12, 0);
        setAlarmListener(toggleTen, 12, 30);
        setAlarmListener(toggleEleven, 13, 0);
        setAlarmListener(toggleTwelve, 14, 0);
        setAlarmListener(toggleThirteen, 14, 30);
        setAlarmListener(toggleFourteen, 15, 0);
        setAlarmListener(toggleFifteen, 15, 30);
        setAlarmListener(toggleSixteen, 16, 0);
        setAlarmListener(toggleSeventeen, 16, 30);
        setAlarmListener(toggleEighteen, 17, 0);
        setAlarmListener(toggleNineteen, 17, 30);
        setAlarmListener(toggleTwenty, 18, 0);
        setAlarmListener(toggleTwentyone, 18, 30);
        setAlarmListener(toggleTwentytwo, 19, 0);
    }

    public void setAlarmListener(final ToggleButton button, final int hour, final int minutes) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click listener is used, so the setChecked calls made while restoring do not
                // fire it and nothing is scheduled twice; isChecked already holds the new state
                // when the click arrives.
                if (button.isChecked()) {
                    setAlarmAt(hour, minutes);
                } else {
                    cancelAlarmAt(hour, minutes);
                }
            }
        });
    }

    /**
     * Records the code, saves the list, then schedules a single exact alarm at the next time the
     * clock reaches the given hour and minute.
     */
    public void setAlarmAt(int hourNotification, int minutesNotification) {

        // Get alarm code from hour and minute
        int alarmCode = Integer.valueOf(Integer.toString(hourNotification) + Integer.toString(minutesNotification));

        // add this item to the alarm list
        alarmsList.add(alarmCode);

        // Save

        saveAlarmsList();

        // create a time calendar at the set date and time
        Calendar calendarEvent = Calendar.getInstance();
        // get current date time with calendar
        Calendar calendarNow = Calendar.getInstance();
        // Starts from the current date and replaces the time of day, so the event is today at the
        // given time with seconds and milliseconds zeroed.
        calendarEvent.set(Calendar.HOUR_OF_DAY, hourNotification);
        calendarEvent.set(Calendar.MINUTE, minutesNotification);
        // set seconds equal to 0
        calendarEvent.set(Calendar.SECOND, 0);
        calendarEvent.set(Calendar.MILLISECOND,0);

        // Check if need to program for tomorrow
        if (calendarNow.get(Calendar.HOUR_OF_DAY) > calendarEvent.get(Calendar.HOUR_OF_DAY)) {
            // If the hour has already passed, the event moves to tomorrow: at 9:45 a 9:00 alarm
            // becomes 9:00 on the next day.
            calendarEvent.set(Calendar.DAY_OF_YEAR, calendarNow.get(Calendar.DAY_OF_YEAR) + 1); // Get tomorrow
        } else if (calendarNow.get(Calendar.HOUR_OF_DAY) == calendarEvent.get(Calendar.HOUR_OF_DAY)) {
            // Within the same hour the minute decides, and an equal minute also counts as passed:
            // at 9:30 a 9:30 alarm goes to tomorrow, while at 9:10 it stays today.
            if (calendarNow.get(Calendar.MINUTE) >= calendarEvent.get(Calendar.MINUTE)) {
                calendarEvent.set(Calendar.DAY_OF_YEAR, calendarNow.get(Calendar.DAY_OF_YEAR) + 1); // Get tomorrow
            }
        }

        // assign to a date the calendar time
        Date todayDate = calendarEvent.getTime();
        // set the new date as calendar time
        calendarEvent.setTime(todayDate);
        // declare the alarm manager
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // declare the intent requirements
        Intent intent = new Intent(this, NotificationService.class);
        // put extra data
        intent.putExtra("hour",hourNotification);
        // The extras carry the time to NotificationService; the code serves as request code, so
        // each fixed time gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras
        // if one already exists.
        intent.putExtra("minutes", minutesNotification);
        // declare the pending intent
        PendingIntent notificationIntent = PendingIntent.getService(this, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        System.out.println("ALARMS: Setting alarm at: "+todayDate+" with code: "+alarmCode);

        // From M onward setExactAndAllowWhileIdle lets the alarm fire even in Doze; from KitKat
        // plain set is inexact, so setExact is used; before KitKat set is already exact. Each
        // branch schedules a single firing, not a repeating alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, todayDate.getTime(), notificationIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, todayDate.getTime(), notificationIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, todayDate.getTime(), notificationIntent);
        }
    }

    /**
     * Drops the code from the list, saves the list, and cancels the matching system alarm.
     */
    public void cancelAlarmAt(int hour, int minute) {

        // Get alarm code from hour and minute
        int alarmCode = Integer.valueOf(Integer.toString(hour) + Integer.toString(minute));

        // indexOf boxes the int and remove then takes the position, since passing the int code to
        // remove would pick the remove-by-index overload; the code has to be in the list,
        // otherwise indexOf gives -1 and remove throws.
        alarmsList.remove(alarmsList.indexOf(alarmCode));

        // save

        saveAlarmsList();

        // declare the alarm manager
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // declare the intent requirements
        Intent intent = new Intent(this, NotificationService.class);
        // declare the pending intent
        PendingIntent notificationIntent = PendingIntent.getService(this, alarmCode, intent, 0);
        System.out.println("ALARMS: Canceling alarm with code: "+alarmCode);
        // The PendingIntent is rebuilt with the same service class and request code, and extras do
        // not take part in matching, so it matches the one created in setAlarmAt and cancel
        // removes that alarm.
        alarmManager.cancel(notificationIntent);
    }

    /**
     * Writes the whole code list as a JSON array under active-alarms; apply stores it in the
     * background, and onCreate reads the same key back.
     */
    public void saveAlarmsList() {
        Gson gson = new Gson();
        String json = gson.toJson(alarmsList);
        Hell.getSharedPreference(mActivity).edit().putString("active-alarms", json).apply();
    }

    /**
     * Reloads all stored Alarm records into the adapter's list and tells the adapter to redraw.
     */
    public void updateList() {
        mDataset.clear();
        mDataset.addAll(Alarm.listAll(Alarm.class));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so alarms added in AddAlarm show up without
        // restarting the activity.
        updateList();
    }
}
