/*
 * Plans and runs a timed trip around a loop of metro stations stored as Card rows, giving each
 * stop an expected arrival time from a start stop, a start time and a pace. Before a trip the list
 * shows one lap before the start and two laps after it. During a trip a 500 ms Timer refreshes the
 * stops around the walker, counts pause time as delay and, in game mode, adds penalty seconds for
 * reaching checkpoints off their ETA. Trip state is mirrored to SharedPreferences, so a recreated
 * activity resumes. onCreate restores that state, initViews wires the widgets, and onResume calls
 * updateTripState, which starts the timer.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import it.jalmetro.metrocitta.adapters.MetroAdapter;
import it.jalmetro.metrocitta.adapters.SpeedSpinnerAdapter;
import it.jalmetro.metrocitta.adapters.TimesheetSpinnerAdapter;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.Card;
import it.jalmetro.metrocitta.data.MetroStop;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class MetroTimesheet extends Activity {

	private static ImageView timeArrow, speedArrow;
	private static TextView timeView, speedView;
	private TextView timerView, delayTimerView;
	/**
	 * showTime mirrors the "show_time" switch; gameMode, tripStarted and tripPaused are restored
	 * in onCreate and choose every branch in updateTripState and in the timer task.
	 */
	private boolean showTime = true, gameMode = false, tripStarted = false, tripPaused = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private static MetroAdapter stopsAdapter;
    private static boolean isCustomSpeed;
	private Button startTrip, pauseTrip, openMap;
	private static MetroTimesheet mActivity;
	private static Spinner startView, speedViewSpinner;
	private static ListView stopsView;
	/**
	 * mainStopsList keeps the database order and backs the start spinner, so spinner positions
	 * index into it; currentStopsList is a copy that sortStops rotates in place and keeps between
	 * calls.
	 */
	private static List<Card> currentStopsList, mainStopsList;
	/**
	 * sortedStops holds two laps forward from the start stop, and prequelStops holds one lap with
	 * ETAs before the start time. sortStops clears and refills both lists rather than replacing
	 * them, so they must already exist when it runs.
	 */
	private static ArrayList<MetroStop> sortedStops, prequelStops;
    /**
     * Start time that every ETA counts from. It is restored from "lastMetroTimeSet" and reset to
     * the current time when a trip starts.
     */
    private static Calendar currentCal;
	private TimesheetSpinnerAdapter adapter;
    /**
     * Both marks stay equal (0) until the first pause of a trip and differ afterwards, which lets
     * the pause button and updateTripState tell "never paused" from "paused before".
     */
    private long pauseStart, pauseUpdate = 0;
    /**
     * totalDelay is the pause time committed at the last resume; currentDelay is totalDelay plus
     * the running pause and is updated on every timer tick while paused. Both are in milliseconds.
     */
    private long totalDelay, currentDelay;
    private Button option1, option2, option3, option4, option5, option6, option7, option8;
    private TopBar topBar;
    private static String selectedSpeed;
	private Switch timeSwitch;
	private CompoundButton.OnCheckedChangeListener timeSwitchListener;
	private RelativeLayout speedSpinnerWrapper, speedBtnsWrapper;
    private boolean tripOver = false;
    /**
     * Ids of stops that have been highlighted green, in order, persisted as JSON under
     * "visited_stops"; the stop-click handler sums their distances to get the average speed.
     */
    private static List<String> visitedStops = new ArrayList<>();
    /**
     * Position in sortedStops of the next game-mode checkpoint; it starts at 1 because position 0
     * is the start stop itself, and each tap on a stop raises it by one.
     */
    private int currentCheckpoint;
    private int totalPenalty;
    /**
     * Last list of two or more stops built by updateTripState, reused when a new computation finds
     * fewer.
     */
    private static ArrayList<MetroStop> lastDataSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metro_timesheet);

        mActivity = this;
        // Every trip value is read back from preferences so a recreated activity continues the
        // running trip; the defaults describe a fresh, unstarted trip.
        isCustomSpeed = Hell.getSharedPreference(mActivity).getBoolean("is_custom_speed", false);
        System.out.println("defaulting showtime to" + Boolean.toString(showTime));
        selectedSpeed = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");
		tripStarted = Hell.getSharedPreference(mActivity).getBoolean("metro_trip_started", false);
		tripPaused = Hell.getSharedPreference(mActivity).getBoolean("metro_trip_paused", false);
		gameMode = Hell.getSharedPreference(mActivity).getBoolean("game_mode", false);
		totalPenalty = Hell.getSharedPreference(mActivity).getInt("total_penalty", 0);
		currentCheckpoint = Hell.getSharedPreference(mActivity).getInt("current_checkpoint", 1);
        Gson gson = new Gson();
        String visitedStopsString = Hell.getSharedPreference(mActivity).getString("visited_stops", "");
        // Gson fills a raw ArrayList, and JSON strings come back as String, which the contains and
        // equals checks on ids rely on. An empty saved value keeps the current list.
        if (!visitedStopsString.equals("")) {
            visitedStops = gson.fromJson(visitedStopsString, ArrayList.class);
        }
		pauseStart = Hell.getSharedPreference(mActivity).getLong("metro_delay_start", 0);
		pauseUpdate = Hell.getSharedPreference(mActivity).getLong("metro_delay_updated", 0);
		totalDelay = Hell.getSharedPreference(mActivity).getLong("metro_total_delay", 0);
		currentDelay = Hell.getSharedPreference(mActivity).getLong("metro_current_delay", 0);
		currentCal = Calendar.getInstance();
		// With no saved time the start time defaults to now.
		long timeInMilliseconds = Hell.getSharedPreference(mActivity).getLong("lastMetroTimeSet", System.currentTimeMillis());
		currentCal.setTimeInMillis(timeInMilliseconds);
		// initViews must run after the flags and currentCal are restored, since it formats the
		// start time and decides the map button's visibility from them.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer is cancelled in onPause, and updateTripState both refreshes the widgets and
		// schedules a new one.
		updateTripState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("OnPause called");
		// Cancelling stops the timer task from updating views while the activity is not in the
		// foreground.
		if (mTimer != null){
			mTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("OnDestroy called");
		if (mTimer != null){
			mTimer.cancel();
		}
	}

	private void getMetroStops() {
		// Only cards with a non-empty station name become stops, and the query order is the loop
		// order. The copy lets sortStops rotate currentStopsList without shifting the spinner
		// positions built on mainStopsList.
		mainStopsList = Card.findWithQuery(Card.class, "SELECT * FROM card WHERE metrostation != ''");
		System.out.println("mainstopslist DEBUG: " + mainStopsList);
		currentStopsList = new ArrayList<>(mainStopsList);
	}

	/**
	 * Rebuilds sortedStops and prequelStops from the stop chosen in startView, the current speed
	 * and currentCal. Callers join prequelStops and sortedStops into one adapter list, where
	 * position prequelStops.size() is the start stop at the start time.
	 */
	private void sortStops() {
		// Sorting order, correct list of stops
        int stopToStart = startView.getSelectedItemPosition();
        // A spinner with no selection reports -1, so the first stop is used instead.
        if (stopToStart < 0) stopToStart = 0;
		Card cardToStart = mainStopsList.get(stopToStart);

		// Rotates the loop so the start card comes first, then closes it by appending the start
		// card again. With [A,B,C,D] and start C, [A,B] moves to the end to give [C,D,A,B], and C
		// is added to give [C,D,A,B,C]. A second call with C finds it at index 0 and changes
		// nothing. With start D, removeAll drops both copies of C, giving [D,A,B,C,D].
		List<Card> subList = currentStopsList.subList(0, currentStopsList.indexOf(cardToStart));
		ArrayList<Card> tempList = new ArrayList<>(subList);
		currentStopsList.removeAll(tempList);
		currentStopsList.addAll(tempList);
		if (currentStopsList.get(currentStopsList.size()-1) != cardToStart) {
			currentStopsList.add(cardToStart);
		}

		// Find stop ETA from beginning to end
        sortedStops.removeAll(sortedStops);
		// Both lists are emptied in place because the static fields keep pointing at these same
		// list objects.
		prequelStops.removeAll(prequelStops);
		List<MetroStop> metroStops = new ArrayList<>();
		MetroStop theStopItself;
		Date eta;
		List<String> etaS = new ArrayList<>();
		List<Float> rev = new ArrayList<>();
		float dist = 0f, revDist = 0f;

		for (int i=0; i<currentStopsList.size(); ++i) {
			Card currentStation = currentStopsList.get(i);
			theStopItself = new MetroStop();
			theStopItself.setStopId(currentStation.getCard_id());
			theStopItself.setStopName(currentStation.getMetro_station());
			// A card's station distance is taken as the leg from the previous stop, so the start
			// stop at i = 0 adds nothing and its ETA equals currentCal. A decimal comma is turned
			// into a dot before parsing, and each leg is also kept in rev for the backward pass.
			if (i > 0) {
                rev.add(Float.parseFloat(currentStation.getStation_distance().replace(",", ".")));
				dist += Float.parseFloat(currentStation.getStation_distance().replace(",", "."));
			}
			theStopItself.setStopEta(calcEta(dist, 1)); // Add calculated ETA
			etaS.add(theStopItself.getStopEta().toString());
			eta = new Date();
			metroStops.add(theStopItself);
			sortedStops.add(theStopItself);
		}

        // The second lap continues the running distance from index 1, because index 0 is the start
        // card, which is already the last stop of the first lap. A closed list of n entries gives
        // sortedStops 2n - 1 stops.
        for (int i=1; i<currentStopsList.size(); ++i) {
            Card currentStation = currentStopsList.get(i);
            theStopItself = new MetroStop();
            theStopItself.setStopId(currentStation.getCard_id());
            theStopItself.setStopName(currentStation.getMetro_station());
            if (i > 0) {
                rev.add(Float.parseFloat(currentStation.getStation_distance().replace(",", ".")));
                dist += Float.parseFloat(currentStation.getStation_distance().replace(",", "."));
            }
            theStopItself.setStopEta(calcEta(dist, 1)); //Add calculated ETA
            eta = new Date();
            etaS.add(theStopItself.getStopEta().toString());
            metroStops.add(theStopItself);
            sortedStops.add(theStopItself);
        }

		// Find stop ETA from end to beginning
        List<Card> inverted = new ArrayList<>();
        inverted.addAll(currentStopsList);
        Collections.reverse(inverted);
        Collections.reverse(rev);
        for (int i=0; i<inverted.size(); ++i) {
            Card currentStation = inverted.get(i);
            theStopItself = new MetroStop();
            theStopItself.setStopId(currentStation.getCard_id());
            theStopItself.setStopName(currentStation.getMetro_station());
            if (i > 0) {
            	revDist += rev.get(i-1);
            }
            theStopItself.setStopEta(calcEta(revDist, -1));
            prequelStops.add(theStopItself);
        }
        // Restores forward order and drops the last entry, which is the start card at exactly the
        // start time and is already sortedStops[0].
        Collections.reverse(prequelStops);
        if (prequelStops.size() > 0) {
        	prequelStops.remove(prequelStops.size() - 1);
        }
	}

	//Pass float in and get data object out as calculated ETA
	static private Date calcEta(float distance, int polarity) {
		String speedString;
        float speed;
        Calendar tempCal = Calendar.getInstance();
        // calcEta works on a copy, so repeated calls all measure from the same start time.
        tempCal.setTimeInMillis(currentCal.getTimeInMillis());
        // Speed is the km/h figure divided by 3600, and with distances in metres, distance / speed
        // comes out in milliseconds. At "6,0 km/h", speed = 6 / 3600 ≈ 0.0016667, so 1000 m adds
        // about 600000 ms, which is ten minutes. The text must parse as a number once " km/h" is
        // removed and the comma is replaced.
        if (isCustomSpeed) {
            speedString = selectedSpeed.replace(" km/h", "").replace(",", ".");
            speed = (Float.parseFloat(speedString) / 3600);
        } else {
            // Each listed constant equals its label's number divided by 3600, the same value the
            // default branch computes for any other label.
            switch (selectedSpeed){
                case "4,5 km/h":
                    speed = 0.00125F;
                    break;
                case "5,0 km/h":
                    speed = 0.0013888889F;
                    break;
                case "5,5 km/h":
                    speed = 0.0015277778F;
                    break;
                case "6,0 km/h":
                    speed = 0.0016666667F;
                    break;
                case "6,5 km/h":
                    speed = 0.0018055555F;
                    break;
                case "7,0 km/h":
                    speed = 0.0019444445F;
                    break;
                case "7,5 km/h":
                    speed = 0.0020833334F;
                    break;
                case "8,0 km/h":
                    speed = 0.0022222223F;
                    break;
                case "8,5 km/h":
                    speed = 0.002361111F;
                    break;
                case "9,0 km/h":
                    speed = 0.0025F;
                    break;
                case "9,5 km/h":
                    speed = 0.0026388888F;
                    break;
                case "10 km/h":
                    speed = 0.0027777778F;
                    break;
                default:
                    speedString = selectedSpeed.replace(" km/h", "").replace(",", ".");
                    speed = (Float.parseFloat(speedString) / 3600);
                    break;
            }
        }
        // Math.round gives whole milliseconds, and the integer division and multiplication by 1000
        // drop the part below a second. For example, 1234567.4 becomes 1234000 ms, or 20 min 34 s,
        // and polarity -1 moves the time backwards instead of forwards.
        tempCal.add(Calendar.MILLISECOND, (Math.round(distance/speed) / 1000) * 1000 * polarity);
		return tempCal.getTime();
	}
    
    /**
     * Looks up the widgets, loads the stops, fills both spinners and installs every listener. It
     * runs again from onActivityResult, which replaces the adapters and listeners.
     */
    private void initViews() {

		timeView = findViewById(R.id.timesheet_start_value);
		timeSwitch = findViewById(R.id.timesheet_showtime_switch);
		startView = findViewById(R.id.row_timesheet_spinner_out_text_spinner);
		speedViewSpinner = findViewById(R.id.row_timesheet_spinner);
		stopsView = findViewById(R.id.timesheet_list);
		timeArrow = findViewById(R.id.timesheet_start_arrow);
		startTrip = findViewById(R.id.timesheet_btn);
		openMap = findViewById(R.id.timesheet_btn_map);
		timerView = findViewById(R.id.timesheet_total_time);
		pauseTrip = findViewById(R.id.timesheet_btn_pause);
		delayTimerView = findViewById(R.id.timesheet_total_delay);
		speedBtnsWrapper = findViewById(R.id.select_speed_btn_wrapper);
		speedSpinnerWrapper = findViewById(R.id.select_speed_spinner_wrapper);
        topBar = findViewById(R.id.timesheet_top_bar);

		// The map button is shown only while a game-mode trip is running.
		if (tripStarted && gameMode) {
			openMap.setVisibility(RelativeLayout.VISIBLE);
		} else {
			openMap.setVisibility(RelativeLayout.GONE);
		}

		timeSwitch.setChecked(Hell.getSharedPreference(mActivity).getBoolean("show_time", true));
		showTime = Hell.getSharedPreference(mActivity).getBoolean("show_time", true);

        topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, InfoActivity.class);
                i.putExtra("filename", "07-iorario.html");
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetroTimesheet.this.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

		getMetroStops();
        // These start as empty lists with an empty adapter; a selection callback then calls
        // sortStops, which clears and fills these lists, so they must exist first.
        sortedStops = new ArrayList<>();
		prequelStops = new ArrayList<>();

		List<String> speeds = new ArrayList<>();
		// Speeds run from 4.5 to 10.0 in steps of 0.1, formatted in the default locale, so the
		// separator may be a comma or a dot; the lookups below turn dots into commas before
		// comparing.
		for(int i = 45; i <= 100; i++) {
			speeds.add(String.format(Locale.getDefault(), "%.1f", (i/10.0)));
		}

        // Speed spinner
        SpeedSpinnerAdapter speedSpinnerAdapter = new SpeedSpinnerAdapter(mActivity, speeds);
        speedViewSpinner.setAdapter(speedSpinnerAdapter);
        // Preselects the saved pace. " km/h" is stripped and each option's dot becomes a comma, so
        // "5,5 km/h" matches the option printed as 5,5 or 5.5.
        String tempString = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");
        tempString = tempString.replace(" km/h", "");
        for (String s : speeds) {
            if (tempString.equals(s.replace(".", ","))) {
                speedViewSpinner.setSelection(speeds.indexOf(s));
                break;
            }
        }
        speedViewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row becomes selectedSpeed, which calcEta reads, so the stops are
                // recomputed right after it is saved.
                selectedSpeed = (String) parent.getItemAtPosition(position);
                Hell.getSharedPreference(mActivity).edit().putString("selected_pace_speed", selectedSpeed).apply();
                sortStops();
                ArrayList<MetroStop> newList = new ArrayList<>();
                newList.addAll(prequelStops);
                newList.addAll(sortedStops);
                stopsAdapter = new MetroAdapter(mActivity, newList);
                stopsView.setAdapter(stopsAdapter);
                // Position prequelStops.size() of the joined list is the start stop, which is
                // grayed while no trip runs.
                MetroStop grayStop = (MetroStop) stopsView.getItemAtPosition(prequelStops.size());
                if (!tripStarted) {
                    stopsAdapter.setGrayStop(grayStop);
                    stopsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Repeats the preselection only when the saved speed came from the custom-speed option.
        boolean customSpeed = Hell.getSharedPreference(mActivity).getBoolean("is_custom_speed", false);
        tempString = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");
        if (customSpeed) {
            tempString = tempString.replace(" km/h", "");
            for (String s : speeds) {
                if (tempString.equals(s.replace(".", ","))) {
                    speedViewSpinner.setSelection(speeds.indexOf(s));
                    break;
                }
            }
        }

		adapter = new TimesheetSpinnerAdapter(mActivity, mainStopsList);
		startView.setAdapter(adapter);

        ArrayList<MetroStop> newList = new ArrayList<>();
        newList.addAll(prequelStops);
        newList.addAll(sortedStops);
		stopsAdapter = new MetroAdapter(mActivity, newList);
		stopsView.setAdapter(stopsAdapter);
		stopsView.setSelection(prequelStops.size());

        View.OnClickListener clockListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current start time in 24-hour mode. Seconds and
                // milliseconds are zeroed so ETAs start on the whole minute, and the time is saved
                // under the key onCreate reads back.
                new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        currentCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        currentCal.set(Calendar.MINUTE, minute);
						currentCal.set(Calendar.SECOND, 0);
						currentCal.set(Calendar.MILLISECOND, 0);
						Hell.getSharedPreference(mActivity).edit().putLong("lastMetroTimeSet", currentCal.getTimeInMillis()).apply();
                        SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
                        timeView.setText(stf.format(currentCal.getTime()));
                        sortStops();
						ArrayList<MetroStop> newList = new ArrayList<>();
						newList.addAll(prequelStops);
						newList.addAll(sortedStops);
						stopsAdapter = new MetroAdapter(mActivity, newList);
						stopsView.setAdapter(stopsAdapter);
						stopsView.setSelection(prequelStops.size());
						MetroStop grayStop = (MetroStop) stopsView.getItemAtPosition(prequelStops.size());
						if (!tripStarted) {
							stopsAdapter.setGrayStop(grayStop);
							stopsAdapter.notifyDataSetChanged();
						}
                    }
                }, currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE), true).show();
            }
        };

		// Both the time text and its arrow open the picker, and updateTripState disables both
		// during a trip.
		timeView.setOnClickListener(clockListener);
		timeArrow.setOnClickListener(clockListener);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        View.OnClickListener customRunListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tripStarted) {
                    Intent setSpeed = new Intent(mActivity, SelectSpeed.class);
                    setSpeed.putExtra("speed_option", "SPEED_CUSTOM_RUN");
                    startActivityForResult(setSpeed, 10);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
                }
            }
        };
		speedBtnsWrapper.setOnClickListener(customRunListener);
		timeView.setText(sdf.format(currentCal.getTime()));

		startView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					sortStops();
					ArrayList<MetroStop> newList = new ArrayList<>();
					newList.addAll(prequelStops);
					newList.addAll(sortedStops);
					stopsAdapter = new MetroAdapter(mActivity, newList);
					stopsView.setAdapter(stopsAdapter);
					stopsView.setSelection(prequelStops.size());
					MetroStop grayStop = (MetroStop) stopsView.getItemAtPosition(prequelStops.size());
					if (!tripStarted) {
						stopsAdapter.setGrayStop(grayStop);
						stopsAdapter.notifyDataSetChanged();
					}
					Hell.getSharedPreference(mActivity).edit().putInt("lastMetroStartSet", position).apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

        // Restores the last start stop; the selection reaches the listener above, which builds the
        // list.
        int posInSpinner = Hell.getSharedPreference(mActivity).getInt("lastMetroStartSet", 0);
        startView.setSelection(posInSpinner);

		// Shows or hides the times in the list and saves the choice.
		timeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				showTime = b;
				stopsAdapter.setTime(showTime);
				stopsAdapter.notifyDataSetChanged();
				Hell.getSharedPreference(mActivity).edit().putBoolean("show_time", showTime).apply();
			}
		};

		timeSwitch.setOnCheckedChangeListener(timeSwitchListener);

		// The same button starts a trip when none is running and stops it otherwise.
		startTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!tripStarted) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(MetroTimesheet.mActivity);
					// "Sì" starts a game-mode trip and shows the map button; "No" starts a plain
					// trip.
					builder1.setMessage("Vuoi fare una partita?");
					builder1.setPositiveButton(
							"Sì",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startTrip(true);
									openMap.setVisibility(RelativeLayout.VISIBLE);
								}
							});

					builder1.setNegativeButton(
							"No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startTrip(false);
								}
							});

					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
				else {
                    openMap.setVisibility(RelativeLayout.GONE);
					if (gameMode) {
						// Calculate first stop penalty
						if (currentCheckpoint == 1) {
							// If no checkpoint was reached, the penalty is the gap between now and
							// the ETA of sortedStops[1], the first stop after the start, in whole
							// seconds. For example, 90500 ms adds 90.
							long ma = System.currentTimeMillis();
							long eta = sortedStops.get(1).getStopEta().getTime();
							long penalty = Math.abs(ma - eta);
							totalPenalty += (penalty / 1000);
							Hell.getSharedPreference(mActivity).edit().putInt("total_penalty", totalPenalty).apply();
						}
						Intent endMetro = new Intent(mActivity, EndMetro.class);
						endMetro.putExtra("game_mode", gameMode);
						endMetro.putExtra("total_penalty", totalPenalty);
						endMetro.putExtra("total_delay", totalDelay);
						endMetro.putExtra("selected_speed", selectedSpeed);

						startActivity(endMetro);
					}

					// Resets to an unstarted trip and saves that state before updateTripState
					// runs, because its not-started branch clears the delays and restarts the
					// timer.
					tripOver = false;
					tripStarted = false;
					currentCheckpoint = 1;
					totalPenalty = 0;
					Hell.getSharedPreference(mActivity).edit()
							.putBoolean("metro_trip_started", tripStarted)
                            .putInt("current_checkpoint", currentCheckpoint)
							.putInt("total_penalty", totalPenalty).apply();
                    if (visitedStops != null) {
                        visitedStops.clear();
                        Hell.getSharedPreference(mActivity).edit().putString("visited_stops", null).apply();
                    }

					// Shows the planning list again with the start stop grayed.
					ArrayList<MetroStop> newList = new ArrayList<>();
					newList.addAll(prequelStops);
					newList.addAll(sortedStops);
					stopsAdapter = new MetroAdapter(mActivity, newList);
					stopsView.setAdapter(stopsAdapter);
					stopsView.setSelection(prequelStops.size());
					MetroStop grayStop = (MetroStop) stopsView.getItemAtPosition(prequelStops.size());
					stopsAdapter.setGrayStop(grayStop);
					stopsAdapter.notifyDataSetChanged();
					// A plain trip reports only the total delay. A game trip already opened
					// EndMetro with its score above, and here game mode is switched off.
					if (!gameMode) {
						Intent endMetro = new Intent(mActivity, EndMetro.class);
						endMetro.putExtra("total_delay", totalDelay);
						startActivity(endMetro);
					} else {
						gameMode = false;
						Hell.getSharedPreference(mActivity).edit().putBoolean("game_mode", gameMode).apply();
					}
					// Clears the stop list that the timer task saves when "speed_changed" is set.
					Hell.getSharedPreference(mActivity).edit().putString("sorted_stops", null).apply();
					updateTripState();
					resetGreenStop();
				}
			}
		});

		openMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, MapsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});

		pauseTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tripStarted) {
					boolean deactivate = false;
					// First pause of a trip: both marks are still equal, so the pause start is
					// recorded. deactivate stays false, so tripPaused is flipped below.
					if (!tripPaused && pauseStart == pauseUpdate) {
						pauseStart = System.currentTimeMillis();
						pauseUpdate = pauseStart;
						Hell.getSharedPreference(mActivity).edit()
								.putBoolean("metro_trip_paused", !tripPaused)
								.putLong("metro_delay_start", pauseStart)
								.putLong("metro_delay_updated", pauseUpdate)
								.putLong("metro_total_delay", totalDelay).apply();
					} else if (!tripPaused) {
						// Later pause: only pauseUpdate moves to now, so the timer measures the
						// new pause from here while totalDelay keeps the earlier ones.
						pauseUpdate = System.currentTimeMillis();
						Hell.getSharedPreference(mActivity).edit()
								.putBoolean("metro_trip_paused", !tripPaused)
								.putLong("metro_delay_updated", pauseUpdate)
								.putLong("metro_total_delay", totalDelay).apply();
					} else {
						// Resume: the delay counted by the timer becomes the committed total.
						// After a 150 s pause, about 150000 ms is added, possibly one 500 ms tick
						// short. deactivate keeps tripPaused from being flipped a second time.
						totalDelay = currentDelay;
						tripPaused = !tripPaused;
						pauseUpdate = System.currentTimeMillis();

						Hell.getSharedPreference(mActivity).edit()
								.putBoolean("metro_trip_paused", tripPaused)
								.putLong("metro_delay_updated", pauseUpdate)
						        .putLong("metro_current_delay", currentDelay)
								.putLong("metro_total_delay", totalDelay).apply();
						updateTripState();
                        setMetroAlarms();
						deactivate = true;
					}
					if (!deactivate) {
						tripPaused = !tripPaused;
						updateTripState();
					}
				}
			}
		});

	}

    private void setMetroAlarms() {
    }

	/**
	 * Called from the start dialog. Setting timeSwitch fires its listener, so game trips hide
	 * times. tripStarted is toggled rather than set, so a trip must not already be running. Stops
	 * are recomputed from now before metroStartTime is saved, and the game-mode filters compare
	 * ETAs against it.
	 */
	private void startTrip(Boolean gameM) {
		tripOver = false;
		gameMode = gameM;
		timeSwitch.setChecked(!gameMode);
		tripStarted = !tripStarted;
		currentCal.setTimeInMillis(System.currentTimeMillis());
        sortStops();
		Hell.getSharedPreference(mActivity).edit()
				.putBoolean("metro_trip_started", tripStarted)
				.putBoolean("show_time", timeSwitch.isChecked())
				.putBoolean("game_mode", gameMode)
				.putLong("metroStartTime", System.currentTimeMillis())
				.putLong("lastMetroTimeSet", currentCal.getTimeInMillis())
				.apply();
        setMetroAlarms();
		updateTripState();
		resetGreenStop();
	}

	/**
	 * Brings buttons, inputs and the list in line with tripStarted and tripPaused, then replaces
	 * the timer. It runs on resume, on start and stop, and on each pause press.
	 */
	private void updateTripState() {

		// Inputs that change ETAs are locked while a trip runs.
		if (!tripStarted) {
			timeView.setEnabled(true);
			startView.setEnabled(true);
			speedViewSpinner.setEnabled(true);
			timeArrow.setEnabled(true);
		} else {
			timeView.setEnabled(false);
			startView.setEnabled(false);
			speedViewSpinner.setEnabled(false);
			timeArrow.setEnabled(false);
		}

		// No trip: pause and delay values are zeroed and saved, and the delay shows as zero.
		if (!tripStarted) {
			timeSwitch.setVisibility(View.GONE);
			tripPaused = false;
			pauseTrip.setText(getString(R.string.pause));
			if (Build.VERSION.SDK_INT >= 16) {
				pauseTrip.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_blue));
			} else {
				pauseTrip.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_blue));
			}
			totalDelay = 0;
			currentDelay = 0;
			pauseStart = 0;
			pauseUpdate = 0;
			Hell.getSharedPreference(mActivity).edit()
                    .putLong("metro_total_delay", totalDelay)
			        .putLong("metro_current_delay", currentDelay)
					.putLong("metro_delay_start", pauseStart)
					.putLong("metro_delay_updated", pauseUpdate)
					.putBoolean("metro_trip_paused", false).apply();
			startTrip.setText(getString(R.string.start));
			if (Build.VERSION.SDK_INT >= 16) {
				startTrip.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_blue));
			} else {
				startTrip.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_blue));
			}
			timerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			Period period = new Period(currentDelay);
			// Hours print only when non-zero, and separators only between printed fields, so
			// 150000 ms prints "02:30" and 3725000 ms prints "1:02:05".
			PeriodFormatter fmt = new PeriodFormatterBuilder()
                    .appendHours()
                    .appendSeparator(":")
					.minimumPrintedDigits(2)
					.printZeroAlways()
					.appendMinutes()
					.appendSeparator(":")
					.minimumPrintedDigits(2)
					.appendSeconds()
					.toFormatter();
			delayTimerView.setText(String.format(Locale.getDefault(), getString(R.string.formatted_delay), fmt.print(period)));

			resetGreenStop();
		} else {
			timeSwitch.setVisibility(View.VISIBLE);
			if (tripPaused) {
				pauseTrip.setText(getString(R.string.resume));
				if (Build.VERSION.SDK_INT >= 16) {
					pauseTrip.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_orange));
				} else {
					pauseTrip.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_orange));
				}

				SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				timerView.setText(stf.format(new Date(System.currentTimeMillis())));
				timerView.setBackgroundColor(getResources().getColor(R.color.general_bright_yellow));

			} else {
				pauseTrip.setText(getString(R.string.pause));
				if (Build.VERSION.SDK_INT >= 16) {
					pauseTrip.setBackground(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_blue));
				} else {
					pauseTrip.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_blue));
				}
				SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				timeView.setText(stf.format(currentCal.getTime()));
				// After any earlier pause the stops are recomputed before the list is built.
				if (pauseStart != pauseUpdate) {
					sortStops();
				}
				// A plain trip shows the stop just passed and the first stop whose ETA is still
				// ahead. A game trip shows every stop from position currentCheckpoint on, among
				// those whose ETA is later than the trip start.
				ArrayList<MetroStop> dataSet = new ArrayList<>();
				Iterator<MetroStop> stopIt;
				int currentPos = 0;
				if (!gameMode) {
					stopIt = sortedStops.iterator();
					while (stopIt.hasNext()) {
						MetroStop stop = stopIt.next();
						if (stop.getStopEta().after(new Date(System.currentTimeMillis()))) {
							dataSet.add(sortedStops.get(sortedStops.indexOf(stop) - 1));
							dataSet.add(stop);
							break;
						}
					}
				} else {
					stopIt = sortedStops.iterator();
					while (stopIt.hasNext()) {
						MetroStop stop = stopIt.next();
						if (stop.getStopEta().getTime() > Hell.getSharedPreference(mActivity).getLong("metroStartTime", 0)) {
							if (currentPos >= currentCheckpoint) {
								dataSet.add(stop);
							}
						}
						currentPos++;
					}
				}
                // When fewer than two stops are found, for example once every ETA lies in the
                // past, the previous list stays on screen.
                if (dataSet.size() > 1) {
                    lastDataSet = dataSet;
                } else {
                    if (lastDataSet != null) {
                        dataSet = lastDataSet;
                    }
                }
				stopsAdapter = new MetroAdapter(mActivity, dataSet, true, gameMode, stopsView.getHeight());
				stopsView.setAdapter(stopsAdapter);
				stopsView.setClickable(true);
				// Tapping a stop while not paused reports it as reached.
				stopsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        if (!tripPaused) {
                            System.out.println("LOGGING STUFF" + arg2);
							// The checkpoint advances before the lookups below, so they search
							// from the next checkpoint.
							currentCheckpoint++;
							Hell.getSharedPreference(mActivity).edit()
                                    .putInt("current_checkpoint", currentCheckpoint)
							        .apply();
                            float distSum = 0.0f;
                            boolean breaker = false;
							long currentTime = System.currentTimeMillis();
							// Trip time in milliseconds, without pauses
							float timeElapsed = (currentTime - Hell.getSharedPreference(mActivity).getLong("metroStartTime", 0) - totalDelay);
                            // Stations are reloaded so distances can be looked up by card id.
                            List<Card> stations = Card.findWithQuery(Card.class, "SELECT * FROM card WHERE metrostation != ''");
							Iterator<MetroStop> stopIt;
                            String stationId = "";
                            long stopTime = 0;
							Intent reached = new Intent(mActivity, MetroReached.class);
							Intent tooLate = null;

							// Row 1 is the second row, the stop ahead in a plain trip. Its time is
							// the first future ETA, or the last stop's ETA once the trip is over,
							// and it counts as early unless the trip is over.
							if (arg2 == 1) {
								// ETA of the next stop still ahead
								stopIt = sortedStops.iterator();
								while (stopIt.hasNext()) {
									MetroStop stop = stopIt.next();
									if (stop.getStopEta().after(new Date(System.currentTimeMillis()))) {
										stopTime = stop.getStopEta().getTime();
										break;
									}
								}

								if (tripOver) {
									stopTime = sortedStops.get(sortedStops.size() - 1).getStopEta().getTime();
								}

                                // Sums the distances of all visited stops, the current one
                                // included. A decimal comma is turned into a dot, as in sortStops.
                                for (String visitedId : visitedStops) {
                                    for (Card station : stations) {
                                        if (station.getCard_id().equals(visitedId)) {
                                            distSum += Float.valueOf(station.getStation_distance().replace(",", "."));
                                            break;
                                        }
                                    }
                                }

								if (!tripOver) {
									reached.putExtra("is_early", true);
								} else {
                                    reached.putExtra("is_early", false);
                                }
							}
							else {

								// Plain trip: stationId is the next stop, and stopTime is the ETA
								// of the stop before it.
								if (!gameMode) {
									stopIt = sortedStops.iterator();
									while (stopIt.hasNext()) {
										MetroStop stop = stopIt.next();
										if (stop.getStopEta().after(new Date(System.currentTimeMillis()))) {
											stationId = sortedStops.get(sortedStops.indexOf(stop)).getStopId();
											stopTime = sortedStops.get(sortedStops.indexOf(stop) - 1).getStopEta().getTime();
											break;
										}
									}
								} else {
									stopIt = sortedStops.iterator();
									int currentPosi = 0;
									while (stopIt.hasNext()) {
										MetroStop stop = stopIt.next();
										if (stop.getStopEta().getTime() > Hell.getSharedPreference(mActivity).getLong("metroStartTime", 0)) {
											// A game trip ends once the checkpoint reaches 15;
											// breaker makes the handler press the stop button
											// instead of reporting.
											if (currentCheckpoint >= 15) {
												breaker = true;
												break;
											}
											// Position currentCheckpoint gives the stop ahead, and
											// the one before it is the stop just reached. The gap
											// between now and its ETA adds whole seconds of
											// penalty: when the checkpoint goes from 1 to 2,
											// stopTime is the ETA of sortedStops[1], and arriving
											// 45 s late adds 45.
											if (currentPosi >= currentCheckpoint) {
												stationId = sortedStops.get(sortedStops.indexOf(stop)).getStopId();
												stopTime = sortedStops.get(sortedStops.indexOf(stop) - 1).getStopEta().getTime();
												long penalty = Math.abs(currentTime - stopTime);
												totalPenalty += (penalty / 1000);
												Hell.getSharedPreference(mActivity).edit()
                                                        .putInt("total_penalty", totalPenalty)
                                                        .apply();
												// More than five minutes early or late eliminates the player.
												if (penalty > 5 * 60 * 1000) {
													tooLate = new Intent(mActivity, MetroTooLate.class);
													tooLate.putExtra("time", stopTime - currentTime);
													breaker = true;
												}
												break;
											}
										}
										currentPosi++;
									}
								}
								if (tripOver) {
									stopTime = sortedStops.get(sortedStops.size() - 2).getStopEta().getTime();
								}
                                // Same sum, but the stop ahead is left out; checkGreenStop already
                                // added it to visitedStops although it has not been reached yet.
                                for (String visitedId : visitedStops) {
                                    for (Card station : stations) {
                                        if (station.getCard_id().equals(visitedId)) {
                                            if (!station.getCard_id().equals(stationId)) {
                                                distSum += Float.valueOf(station.getStation_distance().replace(",", "."));
                                            }
                                            break;
                                        }
                                    }
                                }
								// Only a game trip can count as early here, when the reached
								// stop's ETA is still in the future.
								if (gameMode && stopTime > currentTime) {
									reached.putExtra("is_early", true);
								} else {
									reached.putExtra("is_early", false);
								}

							}

							if (breaker) {
								startTrip.callOnClick();
								if (tooLate != null) startActivity(tooLate);
							} else {
								// Average speed in km/h is metres / 1000 over milliseconds /
								// 3600000, rounded to one decimal, with pauses excluded from the
								// time. 1500 m in 900000 ms is 1.5 km over 0.25 h, which is sent
								// as "6,0km/h". Plain trips report only above 1 km/h.
								double currentSpeed = distSum / 1000 / (timeElapsed / 3600000f);
								currentSpeed = Math.round(currentSpeed * 10);
								currentSpeed = currentSpeed / 10;
								reached.putExtra("total_distance", distSum); // Total distance passed
								reached.putExtra("game_mode", gameMode);
								reached.putExtra("speed", Double.toString(currentSpeed).replace(".", ",") + "km/h"); // Speed calculated at every stop (average speed for entire run)
								reached.putExtra("spoken_speed", Double.toString(currentSpeed).replace(".", ",") + "chilometri all\'ora"); // Same as previous, formatted to be read as speech
								reached.putExtra("time", currentTime); // Current time
								reached.putExtra("stop_time", stopTime);
								reached.putExtra("total_penalty", totalPenalty);
								reached.putExtra("total_delay", totalDelay);
								if (currentSpeed > 1 || gameMode) {
									startActivity(reached);
								}
							}
                        }
					}
				});
				stopsView.setSelection(prequelStops.size());

				startTrip.setText(getString(R.string.stop));
				if (Build.VERSION.SDK_INT >= 16) {
					startTrip.setBackground(mActivity.getResources().getDrawable(R.drawable.back_red));
				} else {
					startTrip.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_general_selector_red));
				}
				timerView.setBackgroundColor(getResources().getColor(R.color.general_green));

				Period period = new Period(currentDelay);
				PeriodFormatter fmt = new PeriodFormatterBuilder()
                        .appendHours()
                        .appendSeparator(":")
						.minimumPrintedDigits(2)
						.printZeroAlways()
						.appendMinutes()
						.appendSeparator(":")
						.minimumPrintedDigits(2)
						.appendSeconds()
						.toFormatter();

				delayTimerView.setText(String.format(Locale.getDefault(), getString(R.string.formatted_delay), fmt.print(period)));
			}

			checkGreenStop();
		}

		if (tripStarted) {
			sortStops();
		}

		// Runs every 500 ms on the Timer's own thread. View updates and the stop recomputation
		// for "speed_changed" are posted to the UI thread; only the flag check runs here.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("showtime currently" + Boolean.toString(showTime));
						if (tripPaused) {
							SimpleDateFormat stf = new SimpleDateFormat("m:ss", Locale.getDefault());
							// While paused, the delay is the committed total plus the time since
							// pauseUpdate; resuming copies it into totalDelay.
							currentDelay = totalDelay + (System.currentTimeMillis() - pauseUpdate);
							Period period = new Period(currentDelay);
							PeriodFormatter fmt = new PeriodFormatterBuilder()
                                    .appendHours()
                                    .appendSeparator(":")
									.minimumPrintedDigits(2)
									.printZeroAlways()
									.appendMinutes()
									.appendSeparator(":")
									.minimumPrintedDigits(2)
									.appendSeconds()
									.toFormatter();
							delayTimerView.setText(String.format(Locale.getDefault(), getString(R.string.formatted_delay), fmt.print(period)));
							stf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
							timerView.setText(stf.format(new Date(System.currentTimeMillis())));
						} else {
							SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
							timerView.setText(stf.format(new Date(System.currentTimeMillis())));
							// tripStarted is re-read from preferences on each tick, so the saved
							// flag replaces the field's value.
							tripStarted = Hell.getSharedPreference(mActivity).getBoolean("metro_trip_started", false);
							if (tripStarted) {
								ArrayList<MetroStop> dataSet = new ArrayList<MetroStop>();
								Iterator<MetroStop> stopIt;
								int currentPos = 0;
								if (!gameMode) {
									stopIt = sortedStops.iterator();
									while (stopIt.hasNext()) {
										MetroStop stop = stopIt.next();
										if (stop.getStopEta().after(new Date(System.currentTimeMillis()))) {
											dataSet.add(sortedStops.get(sortedStops.indexOf(stop) - 1));
											dataSet.add(stop);
											break;
										}
									}
								}
								else {
									// Unlike updateTripState, this shows only the next checkpoint
									// in game mode.
									stopIt = sortedStops.iterator();
									while (stopIt.hasNext()) {
										MetroStop stop = stopIt.next();
										if (stop.getStopEta().getTime() > Hell.getSharedPreference(mActivity).getLong("metroStartTime", 0)) {
											if (currentPos >= currentCheckpoint) {
												dataSet.add(stop);
												break;
											}
										}
										currentPos++;
									}
								}
								// With nothing left ahead, the trip is marked over and the last
								// two stops stay on screen; checkGreenStop then handles the
								// ending.
								if (dataSet.isEmpty() && tripStarted) {
									tripOver = true;
									dataSet.add(sortedStops.get(sortedStops.size() - 2));
									dataSet.add(sortedStops.get(sortedStops.size() - 1));
								}
								stopsView.getHeight();
								stopsAdapter = new MetroAdapter(mActivity, dataSet, true, gameMode, stopsView.getHeight());
								stopsView.setAdapter(stopsAdapter);
								stopsView.setSelection(prequelStops.size());
								checkGreenStop();
							} else {
								resetGreenStop();
							}
						}
					}
				});
				// When "speed_changed" is set, the stops are recomputed on the UI thread, which
				// reads the same lists, then saved as JSON under "sorted_stops", and the flag is
				// cleared.
				if (Hell.getSharedPreference(mActivity).getBoolean("speed_changed", false)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sortStops();
							Gson gS = new Gson();
							String tempSorted = gS.toJson(sortedStops);
							Hell.getSharedPreference(mActivity).edit().putString("sorted_stops", tempSorted).apply();
						}
					});
					Hell.getSharedPreference(mActivity).edit().putBoolean("speed_changed", false).apply();
				}
			}
		};
		// Any earlier timer is cancelled so only one task runs, and the new one fires immediately.
		if (mTimer != null){
				mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 500);

	}

	/**
	 * Highlights the stop being approached and records its id once in visitedStops, saving the
	 * list as JSON each time it grows. Plain trips pick the first stop with a future ETA; game
	 * trips pick the stop at currentCheckpoint among those after the trip start.
	 */
	private void checkGreenStop() {
		stopsAdapter.setTime(showTime);
		Iterator<MetroStop> stopIt;
		if (!tripOver) {
			if (!gameMode) {
				stopIt = sortedStops.iterator();
				while (stopIt.hasNext()) {
					MetroStop stop = stopIt.next();
					if (stop.getStopEta().after(new Date(System.currentTimeMillis()))) {
						String stationId = stop.getStopId();
                        if (!visitedStops.contains(stationId)) {
                            visitedStops.add(stationId);
                            Gson gS = new Gson();
                            String tempSorted = gS.toJson(visitedStops);
                            Hell.getSharedPreference(mActivity).edit().putString("visited_stops", tempSorted).apply();
                        }
                        System.out.println(visitedStops);
						stopsAdapter.setGreenStop(stop);
						stopsAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			else {
				int currentPos = 0;
				stopIt = sortedStops.iterator();
				while (stopIt.hasNext()) {
					MetroStop stop = stopIt.next();
					if (stop.getStopEta().getTime() > Hell.getSharedPreference(mActivity).getLong("metroStartTime", 0)) {
						if (currentPos >= currentCheckpoint) {
							String stationId = stop.getStopId();
                            if (!visitedStops.contains(stationId)) {
                                visitedStops.add(stationId);
                                Gson gS = new Gson();
                                String tempSorted = gS.toJson(visitedStops);
                                Hell.getSharedPreference(mActivity).edit().putString("visited_stops", tempSorted).apply();
                            }
                            System.out.println(visitedStops);
							stopsAdapter.setGreenStop(stop);
							stopsAdapter.notifyDataSetChanged();
							break;
						}
					}
					currentPos++;
				}

			}
		} else {
			// Once the trip is over, the last stop stays green, and pressing the stop button
			// programmatically ends the trip because tripStarted is still true.
			stopsAdapter.setGreenStop(sortedStops.get(sortedStops.size() - 1));
			long currentTime = System.currentTimeMillis();
			// Stop the trip 15 minutes after the last stop's ETA
			if ((currentTime - sortedStops.get(sortedStops.size() - 1).getStopEta().getTime()) > 15 * 60 * 1000) {
				startTrip.callOnClick();
			}
		}
	}

	/**
	 * Removes the highlight; used whenever no trip is running.
	 */
	private void resetGreenStop() {
		stopsAdapter.setGreenStop(null);
		stopsAdapter.notifyDataSetChanged();
	}

    /**
     * Whatever the result, the saved speed is read back and the views are rebuilt so the ETAs use
     * it.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        selectedSpeed = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");
		initViews();
	}
}
