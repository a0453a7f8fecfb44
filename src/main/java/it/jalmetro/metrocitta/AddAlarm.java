/*
 * Lets the user pick a time and stores it as a new custom alarm, after checking that fewer than
 * six alarms exist and that none already has the same hour and minute. On success the alarm is
 * built for the picked time, scheduled through its own setAlarm call, and the screen closes.
 * Otherwise a short-lived dialog shows the reason.
 */
package it.jalmetro.metrocitta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.Alarm;
import it.jalmetro.metrocitta.helpers.Hell;

import java.util.Calendar;

public class AddAlarm extends AAActivity{

    private TopBar topBar;
    private TimePicker timePicker;
    private Button addAlarm;

    private AlertDialog mErrorDialog;

    /**
     * Kept so the anonymous listeners can pass the activity as a context, where this would refer
     * to the listener.
     */
    private AddAlarm mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        initViews();
    }

    // METHODS ---------------------------------------------------------------------------------------------------------

    /**
     * initViews
     * Initializes the view components
     */
    private void initViews() {

        // TOP BAR

        topBar = findViewById(R.id.home_topbar);

        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        timePicker = findViewById(R.id.alarm_time_picker);

        addAlarm = findViewById(R.id.add_alarm_btn);

        addAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker reports the hour in 0 to 23 form whatever its display mode, which
                // matches the HOUR_OF_DAY field set below.
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();

                // Check if reached 6 limit

                if (Alarm.find(Alarm.class, null).size() < 6) {

                    // Check if this alarm is already saved

                    if (Alarm.find(Alarm.class, "hour = " + hour + " AND minute = " + minute).size() == 0) {

                        // Starts from the calendar returned by Hell.getCalNoTime and sets the
                        // picked hour and minute with seconds zeroed, so picking 7:15 yields
                        // 7:15:00.
                        Calendar now = Hell.getCalNoTime();

                        now.set(Calendar.HOUR_OF_DAY, hour);
                        now.set(Calendar.MINUTE, minute);
                        now.set(Calendar.SECOND, 0);

                        // The current time in milliseconds is the first constructor argument, next
                        // to the alarm message text and the picked time; hour and minute are also
                        // stored on their own, and those are the fields the duplicate query above
                        // matches.
                        Alarm mAlarm = new Alarm(System.currentTimeMillis(), getString(R.string.alarm_message), now.getTime());
                        mAlarm.setHour(hour);
                        mAlarm.setMinute(minute);
                        mAlarm.setAlarm(mActivity);
                        finish();
                        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
                    } else {
                        initErrorDialog(getString(R.string.alarm_error_message_duplicate));
                    }
                } else {
                    initErrorDialog(getString(R.string.alarm_error_message_too_many));
                }
            }
        });


    }

    /**
     * The message is shown as the text of a single neutral button that dismisses the dialog, and a
     * handler on the calling thread also dismisses it after 1500 ms.
     */
    private void initErrorDialog(String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mActivity);
        builder.setNeutralButton(message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mErrorDialog = builder.create();
        mErrorDialog.show();

        int delay = 1500;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mErrorDialog != null) {
                    mErrorDialog.dismiss();
                }
            }
        }, delay);
    }
}
