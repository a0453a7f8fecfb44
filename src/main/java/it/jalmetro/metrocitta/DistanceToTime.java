/*
 * Converts between distance and travel time at a speed picked from a spinner, in two independent
 * panels, and can work back from an "HH:mm" arrival hour to a departure hour. Panel one takes a
 * typed distance and prints the time as hours, minutes and seconds; panel two takes a time chosen
 * in a time picker and prints the distance to two decimals. Arrival hours and the panel-two time
 * are filled in by the nested picker fragment, which reaches the activity's views through static
 * fields set in onCreate, so onCreate must run before any picker is shown.
 */
package it.jalmetro.metrocitta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import it.jalmetro.metrocitta.adapters.DistanceToTimeSpeedAdapter;
import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class DistanceToTime extends AAActivity {



    private Spinner speedSpinner1;
    private EditText distanceView1;
    private TextView timeView1;
    /**
     * Static, like timeView2, hourOfArrival2, currentCal and mActivity, so the static nested
     * picker fragment can write the chosen time into it without holding a reference to the
     * activity instance.
     */
    private static TextView hourOfArrival1;
    private TextView hourOfDepartour1;
    private Button evaluateBtn1;

    private Spinner speedSpinner2;
    private static TextView timeView2;
    private TextView distanceView2;
    private static TextView hourOfArrival2;
    private TextView hourOfDepartour2;
    private Button evaluateBtn2;

    /**
     * The picker overwrites only its hour and minute on each selection; its date stays at the
     * moment onCreate ran, and its millis are stored under "lastMetroTimeSet".
     */
    private static Calendar currentCal;
    private TopBar topBar;
    private static DistanceToTime mActivity;
    private AlertDialog nopeDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_time);
        // Assigned before initViews because the spinner adapter, the error dialog and the picker
        // fragment all take their context from this static field.
        mActivity=this;
        currentCal = Calendar.getInstance();


        initViews();


    }

    private void initViews() {

        topBar=findViewById(R.id.home_topbar);

        // The top bar's left image closes the screen with a slide-out-to-the-right animation and
        // no animation for the screen underneath.
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        speedSpinner1 = findViewById(R.id.distance_time_speed1);
        distanceView1 = findViewById(R.id.distance_time_distance1);
        timeView1 = findViewById(R.id.distance_time_time1);
        hourOfArrival1 = findViewById(R.id.distance_time_hour_end1);
        hourOfDepartour1 = findViewById(R.id.distance_time_hour_start1);
        evaluateBtn1 = findViewById(R.id.distance_time_evaluate1);

        speedSpinner2 = findViewById(R.id.distance_time_speed2);
        timeView2 = findViewById(R.id.distance_time_time2);
        distanceView2 = findViewById(R.id.distance_time_distance2);
        hourOfArrival2 = findViewById(R.id.distance_time_hour_end2);
        hourOfDepartour2 = findViewById(R.id.distance_time_hour_start2);
        evaluateBtn2 = findViewById(R.id.distance_time_evaluate2);

        // One adapter instance backs both spinners, so both panels offer the same speed list.
        DistanceToTimeSpeedAdapter dttsa = new DistanceToTimeSpeedAdapter(mActivity);
        speedSpinner1.setAdapter(dttsa);
        speedSpinner2.setAdapter(dttsa);

        evaluateBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepts only unsigned decimals with digits on both sides of an optional dot: "5"
                // and "5.25" pass, while "", "5.", ".5", "5,2" and "-1" show the invalid-distance
                // message.
                if(distanceView1.getText() != null && distanceView1.getText().toString().matches("^[0-9]\\d*(\\.\\d+)?$")){

                    float distance = Float.parseFloat(distanceView1.getText().toString());
                    // Spinner items may use a decimal comma; it is swapped for a dot so parseFloat
                    // reads "4,5" as 4.5.
                    float chosenSpeed = Float.parseFloat(speedSpinner1.getSelectedItem().toString().replace(",","."));

                    // hours to milliseconds
                    float led = distance/chosenSpeed;
                    // Hours are distance over speed, so 5 at speed 4 gives 1.25 h, which is
                    // 4,500,000 ms; any fraction of a millisecond is dropped by the long cast
                    // below.
                    float timeMillis = (led * 3600000f);

                    Hell.d("distance = " + distance);
                    Hell.d("speed = " + chosenSpeed);
                    Hell.d("timeMillis = " + timeMillis);

                    Duration duration = new Duration((long) timeMillis);

                    // Hours print unpadded and minutes and seconds padded to two digits, each with
                    // its suffix, so 4,500,000 ms prints as 1h15'00" and a zero distance as
                    // 0h00'00"; Duration.toPeriod fills only hours and smaller fields, so trips
                    // over a day show 25h and more rather than days.
                    PeriodFormatter formatter = new PeriodFormatterBuilder()
                            .printZeroAlways()
                            .minimumPrintedDigits(1)
                            .appendHours()
                            .appendSuffix("h")
                            .printZeroAlways()
                            .minimumPrintedDigits(2)
                            .appendMinutes()
                            .appendSuffix("'")
                            .printZeroAlways()
                            .minimumPrintedDigits(2)
                            .appendSeconds()
                            .appendSuffix("\"")
                            .toFormatter();


                    String t = formatter.print(duration.toPeriod());
                    timeView1.setText(t);

                    // Departure is only computed once an arrival hour has been picked; otherwise
                    // the departure view keeps whatever text it had.
                    if(hourOfArrival1 != null && !hourOfArrival1.getText().toString().equals("")){
                        String endHour = hourOfArrival1.getText().toString();

                        DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm");
                        // Parsing only "HH:mm" gives a DateTime on 1 January 1970 in the default
                        // zone, so the subtraction may cross into the previous day, but only hour
                        // and minute are printed: arrival 00:30 minus 1h15 shows 23:15.
                        DateTime dateTime = dtf.parseDateTime(endHour);

                        Hell.d("endHour = " + endHour);
                        Hell.d("dateTime = " + dateTime);

                        dateTime = dateTime.minus(duration);

                        Hell.d("dateTime = " + dateTime);

                        hourOfDepartour1.setText(dtf.print(dateTime));
                    }


                }else{
                    showErrorMessage(getString(R.string.distance_time_invalid_distance));
                }

            }
        });

        // Index 0 makes the picker fragment write into hourOfArrival1; 1 targets hourOfArrival2
        // and any other value timeView2.
        hourOfArrival1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment.newInstance(0).show(getFragmentManager(), "");
            }
        });

        // Panel two's time is picked rather than typed, with the picker's hour and minute read as
        // a length of time (index 2).
        timeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment.newInstance(2).show(getFragmentManager(), "");
            }
        });

        evaluateBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(timeView2.getText() != null && !timeView2.getText().equals("")){

                    float chosenSpeed = Float.parseFloat(speedSpinner2.getSelectedItem().toString().replace(",","."));
                    String timeStr = timeView2.getText().toString();


                    // Must match what the picker fragment prints into timeView2, hours then
                    // two-digit minutes with "h" and "'" suffixes, or parsePeriod cannot read a
                    // value such as 1h30' back.
                    PeriodFormatter formatter = new PeriodFormatterBuilder()
                            .printZeroAlways()
                            .minimumPrintedDigits(1)
                            .appendHours()
                            .appendSuffix("h")
                            .printZeroAlways()
                            .minimumPrintedDigits(2)
                            .appendMinutes()
                            .appendSuffix("'")
                            .toFormatter();

                    Period p = formatter.parsePeriod(timeStr);


                    long timeMillis = 0;

                    // 1h30' gives 5,400,000 ms; at speed 4 the distance below is 5,400,000 × 4 /
                    // 3,600,000 = 6, printed with two decimals in the default locale's format,
                    // such as "6,00" or "6.00".
                    timeMillis += p.getHours() * 60 * 60 * 1000;
                    timeMillis += p.getMinutes() * 60 * 1000;

                    float distance = (float) (timeMillis*chosenSpeed)/(3600000);

                    Hell.d("speed = " + chosenSpeed);
                    Hell.d("timeMillis = " + timeMillis);
                    Hell.d("distance = " + distance);

                    distanceView2.setText(String.format("%.2f",distance));

                    if(hourOfArrival2 != null && !hourOfArrival2.getText().toString().equals("")){

                        // Same arrival-minus-duration step as panel one, using the picked
                        // duration: arrival 09:00 with 1h30' gives a departure of 07:30.
                        Duration duration = new Duration(timeMillis);

                        String endHour = hourOfArrival2.getText().toString();

                        DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm");
                        DateTime dateTime = dtf.parseDateTime(endHour);

                        Hell.d("endHour = " + endHour);
                        Hell.d("dateTime = " + dateTime);

                        dateTime = dateTime.minus(duration);

                        Hell.d("dateTime = " + dateTime);

                        hourOfDepartour2.setText(dtf.print(dateTime));
                    }

                }else{
                    showErrorMessage(getString(R.string.distance_time_invalid_time));
                }

            }
        });

        hourOfArrival2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment.newInstance(1).show(getFragmentManager(), "");
            }
        });


    }

    /**
     * Shows a dialog whose only content is a neutral button labelled with the message; tapping it
     * closes the dialog, and a handler also closes it after one second.
     */
    private void showErrorMessage(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(DistanceToTime.mActivity);

        builder.setNeutralButton(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface sDialog, int which) {
                sDialog.dismiss();
            }
        });

        nopeDialog = builder.create();
        nopeDialog.show();

        // The handler posts to the calling thread's looper, here the UI thread; the runnable reads
        // nopeDialog when it runs, so it dismisses whichever dialog was created most recently.
        Handler handler = new Handler();
        Runnable delayrunnable = new Runnable() {
            @Override
            public void run() {
                if (nopeDialog != null)
                    nopeDialog.dismiss();
            }
        };

        handler.postDelayed(delayrunnable, 1000);
    }







    /**
     * Time picker dialog, on a 24-hour clock, used for both arrival hours and for panel two's
     * duration.
     */
    public static class DatePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        private TextView tView;

        /**
         * Keeps the target index in the fragment arguments, which the framework retains when it
         * recreates the fragment; onCreateDialog reads it back to choose the view.
         */
        private static DatePickerFragment newInstance(int viewCode) {
            DatePickerFragment fragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putInt("viewIndex", viewCode);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            if (getArguments()!=null){
                int viewIndex = getArguments().getInt("viewIndex");

                if(viewIndex == 0){
                    tView = hourOfArrival1;
                }else if(viewIndex == 1){
                    tView = hourOfArrival2;
                }else{
                    tView = timeView2;
                }

            }

            // The dialog opens at the hour and minute of the calendar returned by
            // Hell.getCalNoTime, not at the previous selection.
            Calendar cal = Hell.getCalNoTime();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            currentCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentCal.set(Calendar.MINUTE, minute);

            Hell.getSharedPreference(mActivity).edit().putLong("lastMetroTimeSet",currentCal.getTimeInMillis()).apply();

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            // For the duration target the picked clock time is read as a length: 1:30 becomes
            // 5,400,000 ms and prints as 1h30', which evaluateBtn2 parses with the same pattern;
            // 0:00 prints 0h00'.
            if(tView == timeView2){
                PeriodFormatter formatter = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .minimumPrintedDigits(1)
                        .appendHours()
                        .appendSuffix("h")
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendMinutes()
                        .appendSuffix("'")
                        .toFormatter();



                Duration duration = new Duration((hourOfDay * 3600 + minute * 60) * 1000);

                String t = formatter.print(duration.toPeriod());
                tView.setText(t);
            }else{
                // Arrival targets get the time as "HH:mm", the same pattern the evaluate handlers
                // parse with Joda.
                tView.setText(sdf.format(currentCal.getTime()));
            }


        }
    }


}
