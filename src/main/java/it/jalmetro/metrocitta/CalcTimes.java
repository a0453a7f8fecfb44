/*
 * Measures the travel time between two consecutive metro stops with a stopwatch and turns it into
 * an average speed. The user picks a departure station from the spinner, and the arrival is always
 * the next station in the list. The stopwatch state is kept in shared preferences under
 * calcElapsedTime, calcLastUpdate and calcTimerActive rather than in fields, so it keeps counting
 * by wall clock while the screen is paused or recreated. Start, pause and reset each write those
 * keys first and then adjust the java.util.Timer, which only repaints the label; checkStartTimer
 * rebuilds the display from the keys.
 */
package it.jalmetro.metrocitta;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import it.jalmetro.metrocitta.adapters.TimesheetSpinnerAdapter;
import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.Card;
import it.jalmetro.metrocitta.helpers.Hell;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CalcTimes extends AAActivity {

    /**
     * Ticker that only repaints timerView; it is created by checkStartTimer and cancelled and
     * nulled by pauseTimer, resetTimer and onPause.
     */
    private Timer mTimer;
    private TopBar topBar;
    private CalcTimes mActivity = this;
    /**
     * Loaded once in onCreate; spinner positions index straight into this list, so its order
     * decides which station follows which.
     */
    private List<Card> mainStopsList;
    private Card selectedFirstStation;
    /**
     * Always the station after the spinner's selection; its distance is the one calcSpeed uses.
     */
    private Card selectedSecondStation;

    private Spinner firstStation;
    private TextView secondStation;
    private Button timerStart;
    private Button timerReset;
    private TextView timerView;
    private Button calcBtn;
    private TextView speedView;

    private TimesheetSpinnerAdapter adapter;
    /**
     * Milliseconds accumulated so far, refreshed from preferences by pauseTimer and
     * checkStartTimer; calcSpeed reads this copy, not the live running value.
     */
    private long elapsedTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_times);

        topBar = findViewById(R.id.calc_times_topbar);
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });
        topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, InfoActivity.class);
                i.putExtra("filename", "04-calcola.html");
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });

        // The list must be loaded before initView, which hands it to the spinner adapter.
        getMetroStops();
        initView();
    }

    private void getMetroStops() {
        // Keeps only cards whose metrostation column is not empty.
        mainStopsList = Card.findWithQuery(Card.class, "SELECT * FROM card WHERE metrostation != ''");
    }

    private void initView() {
        firstStation = findViewById(R.id.calc_times_first_station);
        secondStation = findViewById(R.id.calc_times_second_station);
        timerStart = findViewById(R.id.calc_times_timer_btn_start);
        timerReset = findViewById(R.id.calc_times_timer_btn_reset);
        timerView = findViewById(R.id.calc_times_timer_time_view);
        calcBtn = findViewById(R.id.calc_times_btn_calc);
        speedView = findViewById(R.id.calc_times_speed);

        adapter = new TimesheetSpinnerAdapter(mActivity, mainStopsList);
        firstStation.setAdapter(adapter);
        firstStation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Wraps around: with five stops, choosing index 4 makes index 0 the arrival
                // station.
                if (i == mainStopsList.size()-1) {
                    // Last sel, second station has to be 0
                    selectedSecondStation = mainStopsList.get(0);
                } else {
                    selectedSecondStation = mainStopsList.get(i + 1);
                }
                // Persisting the index lets the next visit restore the same pair of stations.
                Hell.getSharedPreference(mActivity).edit().putInt("calcLastStation", i).apply();
                secondStation.setText(String.format(Locale.getDefault(), "M%s: %s",
                                                    selectedSecondStation.getCard_id(),
                                                    selectedSecondStation.getMetro_station()));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        int calcLastStation = Hell.getSharedPreference(mActivity).getInt("calcLastStation", 0);
        // Index 0 is the spinner's default, so only later positions need an explicit selection.
        if (calcLastStation > 0) {
            firstStation.setSelection(calcLastStation);
        }

        timerStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag, not the button's state, decides whether this tap pauses or
                // starts.
                if (Hell.getSharedPreference(mActivity).getBoolean("calcTimerActive", false)) {
                    timerStart.setSelected(false);
                    timerStart.setText(getString(R.string.start));
                    firstStation.setEnabled(true);
                    pauseTimer();
                } else {
                    timerStart.setSelected(true);
                    timerStart.setText(getString(R.string.stop));
                    firstStation.setEnabled(false);

                    // Stamping calcLastUpdate with now makes the running value equal the earlier
                    // total plus the time since this tap; it must be written before
                    // checkStartTimer reads the flag.
                    Hell.getSharedPreference(mActivity)
                        .edit()
                        .putLong("calcLastUpdate", System.currentTimeMillis())
                        .putBoolean("calcTimerActive", true)
                        .apply();

                    checkStartTimer();
                }
            }
        });

        timerReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTimer();
            }
        });

        calcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calcSpeed();
            }
        });
    }

    /**
     * Folds the running interval into calcElapsedTime: a stored 5000, a last update at 10000 and
     * now at 13000 give 8000. That total is saved with a new timestamp and the inactive flag
     * before the ticker is stopped.
     */
    private void pauseTimer() {
        SharedPreferences preferences = Hell.getSharedPreference(mActivity);

        elapsedTime = preferences.getLong("calcElapsedTime", 0);
        long last = preferences.getLong("calcLastUpdate", 0);
        long now = System.currentTimeMillis();

        elapsedTime += now - last;

        preferences.edit()
                .putLong("calcElapsedTime", elapsedTime)
                .putLong("calcLastUpdate", now)
                .putBoolean("calcTimerActive", false)
                .apply();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Clears the count and the active flag even while the stopwatch runs, then lets
     * checkStartTimer show zero and return the button and spinner to their idle state.
     */
    private void resetTimer() {
        Hell.getSharedPreference(mActivity).edit()
                .putLong("calcLastUpdate", System.currentTimeMillis())
                .putLong("calcElapsedTime", 0)
                .putBoolean("calcTimerActive", false)
                .apply();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        speedView.setText(getString(R.string.calc_times_empty_speed));
        checkStartTimer();
    }

    /**
     * Rebuilds the screen from preferences. It shows the stored total, and when the flag is set it
     * locks the spinner and starts a ticker that repaints every 100 ms with no initial delay. It
     * creates a new Timer every time, so callers rely on mTimer having been cancelled first.
     */
    private void checkStartTimer() {
        SharedPreferences preferences = Hell.getSharedPreference(mActivity);
        elapsedTime = preferences.getLong("calcElapsedTime", 0);
        boolean timerActive = preferences.getBoolean("calcTimerActive", false);
        timerView.setText(Hell.timestampToFormatNoHours(elapsedTime));

        if (timerActive) {
            timerStart.setSelected(true);
            timerStart.setText(getString(R.string.stop));
            firstStation.setEnabled(false);

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SharedPreferences preferences = Hell.getSharedPreference(mActivity);
                    // Defaulting the timestamp to now makes a missing key add nothing to the
                    // stored total.
                    long last = preferences.getLong("calcLastUpdate", System.currentTimeMillis());
                    long elapsed = preferences.getLong("calcElapsedTime", 0);
                    long now = System.currentTimeMillis();

                    // Recomputed from preferences on every tick rather than incremented, so the
                    // display stays correct after the activity was paused.
                    long elapsedComputed = elapsed + (now - last);
                    final String strTime = Hell.timestampToFormatNoHours(elapsedComputed);
                    // The TimerTask runs on the Timer's own thread, so the view update is posted
                    // to the UI thread, where it is dropped once a pause or reset has stopped the
                    // ticker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTimer != null) {
                                timerView.setText(strTime);
                            }
                        }
                    });
                }
            }, 0, 100);
        } else {
            timerStart.setSelected(false);
            timerStart.setText(getString(R.string.start));
            firstStation.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the ticker stops here; the active flag and timestamp stay saved, so time keeps
        // accruing while the screen is away and onResume picks it up.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkStartTimer();
    }

    /**
     * Acts only when the stopwatch is stopped and at least one second is recorded. It divides the
     * next station's distance by 1000 and then by the time in hours. For example, distance 1500
     * and 90000 ms give 0.025 h, and 1.5 / 0.025 = 60.
     */
    private void calcSpeed() {
        if (! Hell.getSharedPreference(mActivity).getBoolean("calcTimerActive", false)) {
            if (elapsedTime >= 1000) {
                // The stored distance must parse as a float, otherwise Float.parseFloat throws
                // NumberFormatException.
                float distance = Float.parseFloat(selectedSecondStation.getStation_distance());
                float time = elapsedTime / 3600000f;
                float speed = (distance / 1000) / time;
                speedView.setText(String.format(Locale.getDefault(),
                        getString(R.string.speed_unit_calc_speed), speed));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getString(R.string.calc_times_start_timer));
                final AlertDialog errorD = builder.create();
                errorD.show();

                // Dismisses the reminder after 1200 ms if it is still showing.
                new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorD != null && errorD.isShowing()) {
                                        errorD.dismiss();
                                    }
                                }
                            });
                        }
                    },
                    1200
                );
            }
        }
    }

}
