/*
 * Lets the user pick a walking or running pace, saves it in shared preferences, and plays a
 * looping beep for the chosen preset pace, next to a stopwatch whose state also lives in
 * preferences. The intent extra read at creation sends setup down one of two paths. One is a
 * spinner of custom speeds. The other is a set of preset buttons whose labels and visible slots
 * depend on fast walk versus slow run. A preset click runs toggleSelected, selectSpeed and
 * checkBip in that order, and each step reads what the one before it wrote. The stopwatch survives
 * pauses and restarts because its display is rebuilt from saved elapsedTime, lastUpdate and
 * timerActive values, not from fields.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.jalmetro.metrocitta.adapters.SpeedSpinnerAdapter;
import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.C;
import it.jalmetro.metrocitta.helpers.Hell;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SelectSpeed extends AAActivity {

  private static final String TAG = SelectSpeed.class.getSimpleName();

  /**
   * Kept as a Context reference so the anonymous listeners below can pass the activity without
   * qualifying this.
   */
  private Activity mActivity = this;

  /**
   * Mode taken from the launching intent: "SPEED_CUSTOM_RUN" selects the spinner path,
   * "SPEED_FAST_WALK" the walking presets, and any other value the running presets.
   */
  private String speed_option;
  private TopBar topBar;
  private RelativeLayout speedBtnsWrapper;
  private RelativeLayout speedSpinnerWrapper;
  private Spinner speedSpinner;
  private Button option1;
  private Button option2;
  private Button option3;
  private Button option4;
  private Button option5;
  private Button option6;
  private Button option7;
  private Button option8;
  private Button timerStart;
  private Button timerReset;
  private Button selectSpeedBtn;
  private MediaPlayer beep;
  private TextView timerView;
  /**
   * Exists only while the stopwatch is active and the activity is resumed; each stop path cancels,
   * purges and nulls it.
   */
  private Timer mTimer;
  private TextView descriptionView;
  /**
   * Built once in initCustomSpeed and reused for every save on the custom path.
   */
  private AlertDialog feedbackDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_speed);

    // Must be present in the intent, because the mode checks below call equals on it.
    speed_option = getIntent().getStringExtra("speed_option");

    // Set header
    topBar = findViewById(R.id.select_speed_topbar);
    topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
      public void onClick(View v) {
        // Releases the looping beep before leaving so playback does not outlive the screen.
        if (beep != null) {
          beep.stop();
          beep.release();
          beep = null;
        }
        SelectSpeed.this.finish();
        SelectSpeed.this.overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
      }
    });

    speedBtnsWrapper = findViewById(R.id.select_speed_btn_wrapper);
    speedSpinnerWrapper = findViewById(R.id.select_speed_spinner_wrapper);

    // Exactly one setup path runs, so fields set only by the other path (the option buttons, or
    // the spinner and dialog) stay null for the life of the activity.
    if (speed_option.equals("SPEED_CUSTOM_RUN")) {
      initCustomSpeed();
    } else {
      initViews();
    }
  }

  private void initCustomSpeed() {
    // The info icon opens the shared speed document here; the preset path picks its own document
    // per mode instead.
    topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
      public void onClick(View v) {
        Intent info = new Intent(mActivity, InfoActivity.class);
        info.putExtra("filename", getString(R.string.document_name_i_speed_all));
        startActivity(info);
        overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
      }
    });
    topBar.setTitle(getString(R.string.custom_run));
    // set descriptionView
    descriptionView = findViewById(R.id.select_speed_description);
    descriptionView.setVisibility(View.VISIBLE);
    descriptionView.setText(getString(R.string.select_speed_description));

    speedBtnsWrapper.setVisibility(View.GONE);
    speedSpinnerWrapper.setVisibility(View.VISIBLE);
    speedSpinner = findViewById(R.id.select_speed_spinner);
    selectSpeedBtn = findViewById(R.id.select_speed_btn);
    timerStart = findViewById(R.id.select_speed_timer_btn_start);
    timerReset = findViewById(R.id.select_speed_timer_btn_reset);

    // Same start/stop toggle as the preset path: the saved timerActive preference, not the button
    // state, decides which branch runs.
    timerStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences sp = Hell.getSharedPreference(mActivity);
        boolean active = sp.getBoolean("timerActive", false);

        if (active) {
          timerStart.setSelected(false);
          timerStart.setText(getString(R.string.start));
          pauseTimer();
        } else {
          timerStart.setSelected(true);
          timerStart.setText(getString(R.string.stop));
          // lastUpdate must be written before checkStartTimer, because the ticking task measures
          // the running segment from it.
          sp.edit().putLong("lastUpdate", System.currentTimeMillis()).putBoolean("timerActive", true).apply();
          checkStartTimer();
        }
      }
    });
    timerReset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resetTimer();
      }
    });

    timerView = findViewById(R.id.select_speed_timer_time_view);

    // populate speedSpinner
    List<String> items = new ArrayList<>();
    // Builds 56 labels from 4.5 to 10.0 in steps of one tenth; for example i = 73 gives 7.3, shown
    // as "7.3", or as "7,3" in a locale that uses a comma.
    for (int i = 45; i <= 100; i++) {
      items.add(String.format(Locale.getDefault(), "%.1f", (double) i / 10));
    }
    SpeedSpinnerAdapter adapter = new SpeedSpinnerAdapter(mActivity, items);
    speedSpinner.setAdapter(adapter);

    boolean is_custom = Hell.getSharedPreference(mActivity).getBoolean("is_custom_speed", false);
    String speed = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");
    if (is_custom) {
      // Stored values look like "6,5 km/h". Stripping the unit and comparing against each label
      // with its dot turned into a comma makes "6,5" match whether the label was formatted "6.5"
      // or "6,5". With no match the spinner keeps its default position.
      speed = speed.replace(" km/h", "");
      for (String item : items) {
        if (speed.equals(item.replace(".", ","))) {
          int index = items.indexOf(item);
          speedSpinner.setSelection(index);
          break;
        }
      }
    }

    // The dialog's only button just dismisses it; it is created once so the delayed dismiss below
    // reaches the same instance.
    AlertDialog.Builder customSpeedBuilder = new AlertDialog.Builder(mActivity);
    customSpeedBuilder.setPositiveButton(getString(R.string.custom_speed_dialog_message_save),
                                         new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    feedbackDialog = customSpeedBuilder.create();
    selectSpeedBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // C.CUSTOM_SPEEDS is indexed by spinner position, so it needs an entry for each of the 56
        // labels in the same order. Setting is_custom_speed keeps checkSelectedSpeed from
        // highlighting a preset later.
        Hell.getSharedPreference(mActivity).edit()
            .putBoolean("is_custom_speed", true)
            .putString("selected_pace_speed",
                       C.CUSTOM_SPEEDS[speedSpinner.getSelectedItemPosition()]).apply();
        // show dialog for feedback
        feedbackDialog.show();
        // Created on the UI thread inside onClick, so the dismiss also runs there, closing the
        // feedback after 2000 ms even if save is never pressed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (feedbackDialog != null) {
              feedbackDialog.dismiss();
            }
          }
        }, 2000);
      }
    });
  }

  private void initViews() {
    speedBtnsWrapper.setVisibility(View.VISIBLE);
    speedSpinnerWrapper.setVisibility(View.GONE);

    // add listener to infoSpeed
    topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
      public void onClick(View v) {
        Intent info = new Intent(mActivity, InfoActivity.class);
        // Any mode other than fast walk gets the running document.
        if (speed_option.equals("SPEED_FAST_WALK")) {
          info.putExtra("filename", "05-icamminata.html");
        } else {
          info.putExtra("filename", "06-icorsa.html");
        }
        startActivity(info);
        overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
      }
    });

    // set title
    if (speed_option.equals("SPEED_FAST_WALK")) {
      topBar.setTitle(getString(R.string.fast_walk));
    } else {
      topBar.setTitle(getString(R.string.slow_run));
    }

    option1 = findViewById(R.id.select_speed_btn1);
    option2 = findViewById(R.id.select_speed_btn2);
    option3 = findViewById(R.id.select_speed_btn3);
    option4 = findViewById(R.id.select_speed_btn4);
    option5 = findViewById(R.id.select_speed_btn5);
    option6 = findViewById(R.id.select_speed_btn6);
    option7 = findViewById(R.id.select_speed_btn7);
    option8 = findViewById(R.id.select_speed_btn8);
    timerStart = findViewById(R.id.select_speed_timer_btn_start);
    timerReset = findViewById(R.id.select_speed_timer_btn_reset);

    timerStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences sp = Hell.getSharedPreference(mActivity);
        boolean active = sp.getBoolean("timerActive", false);

        if (active) {
          timerStart.setSelected(false);
          timerStart.setText(getString(R.string.start));
          pauseTimer();
        } else {
          timerStart.setSelected(true);
          timerStart.setText(getString(R.string.stop));
          sp.edit().putLong("lastUpdate", System.currentTimeMillis()).putBoolean("timerActive", true).apply();
          checkStartTimer();
        }
      }
    });
    timerReset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resetTimer();
      }
    });

    timerView = findViewById(R.id.select_speed_timer_time_view);

    // Restores the highlight from preferences, then labels the buttons for the current mode.
    checkSelectedSpeed();
    setOptionTexts();

    // One listener serves every option. Order matters: toggleSelected sets the selection that
    // selectSpeed reads to choose between saving and removing, and checkBip then plays from the
    // value selectSpeed just saved.
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleSelected(v);
        selectSpeed(v);
        checkBip();
      }
    };
    option1.setOnClickListener(listener);
    option2.setOnClickListener(listener);
    option3.setOnClickListener(listener);
    option4.setOnClickListener(listener);
    option5.setOnClickListener(listener);
    option6.setOnClickListener(listener);
    option7.setOnClickListener(listener);
    option8.setOnClickListener(listener);

    // Slot eight is never shown. Fast walk shows five slots and running shows seven, matching the
    // labels set in setOptionTexts.
    option8.setVisibility(View.GONE);
    if (speed_option.equals("SPEED_FAST_WALK")) {
      option6.setVisibility(View.GONE);
      option7.setVisibility(View.GONE);
    }
  }

  /**
   * Clicking the selected button clears it, leaving nothing selected. Clicking another clears all
   * eight and selects only that one, so at most one is ever selected.
   */
  private void toggleSelected(View v) {
    if (v.isSelected()) {
      v.setSelected(false);
    } else {
      option1.setSelected(false);
      option2.setSelected(false);
      option3.setSelected(false);
      option4.setSelected(false);
      option5.setSelected(false);
      option6.setSelected(false);
      option7.setSelected(false);
      option8.setSelected(false);
      v.setSelected(true);
    }
  }

  /**
   * Used when restoring from preferences, where the button must end up selected whatever its
   * current state, unlike toggleSelected.
   */
  private void setSelected(View v) {
    resetSelection();
    v.setSelected(true);
  }

  private void resetSelection() {
    option1.setSelected(false);
    option2.setSelected(false);
    option3.setSelected(false);
    option4.setSelected(false);
    option5.setSelected(false);
    option6.setSelected(false);
    option7.setSelected(false);
    option8.setSelected(false);
  }

  private void checkSelectedSpeed() {
    SharedPreferences sp = Hell.getSharedPreference(mActivity);

    boolean isCustom = sp.getBoolean("is_custom_speed", false);
    // A custom speed was saved from the spinner, so no preset should appear chosen.
    if (isCustom) {
      return;
    }

    // Matches the stored text against literals, so it relies on the move_speed string resources
    // holding exactly these values. For example "8,0 km/h" in running mode selects option3, while
    // an empty or unmatched value clears all buttons.
    String selected_speed = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");

    if (speed_option.equals("SPEED_FAST_WALK")) {
      switch (selected_speed) {
        case "4,5 km/h":
          setSelected(option1);
          break;
        case "5,0 km/h":
          setSelected(option2);
          break;
        case "5,5 km/h":
          setSelected(option3);
          break;
        case "6,0 km/h":
          setSelected(option4);
          break;
        case "6,5 km/h":
          setSelected(option5);
          break;
        default:
          resetSelection();
          break;
      }
    } else {
      switch (selected_speed) {
        case "7,0 km/h":
          setSelected(option1);
          break;
        case "7,5 km/h":
          setSelected(option2);
          break;
        case "8,0 km/h":
          setSelected(option3);
          break;
        case "8,5 km/h":
          setSelected(option4);
          break;
        case "9,0 km/h":
          setSelected(option5);
          break;
        case "9,5 km/h":
          setSelected(option6);
          break;
        case "10 km/h":
          setSelected(option7);
          break;
        default:
          resetSelection();
          break;
      }
    }
  }

  /**
   * Runs after toggleSelected. A selected button stores its resource speed text, sets
   * speed_changed and drops is_custom_speed; a deselected one removes both speed keys. The same
   * button id maps to different speeds per mode, e.g. button 2 stores move_speed_five when walking
   * and move_speed_seven_half when running.
   */
  private void selectSpeed(View v) {
    int id = v.getId();

    SharedPreferences sp = Hell.getSharedPreference(mActivity);
    SharedPreferences.Editor editor = sp.edit();

    if (v.isSelected()) {
      editor.putBoolean("speed_changed", true);
      switch (id) {
        case R.id.select_speed_btn1:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_four_half)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_seven)).remove("is_custom_speed");
          }
          break;
        case R.id.select_speed_btn2:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_five)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_seven_half)).remove(
                "is_custom_speed");
          }
          break;
        case R.id.select_speed_btn3:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_five_half)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_eight)).remove("is_custom_speed");
          }
          break;
        case R.id.select_speed_btn4:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_six)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_eight_half)).remove(
                "is_custom_speed");
          }
          break;
        case R.id.select_speed_btn5:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_six_half)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_nine)).remove("is_custom_speed");
          }
          break;
        case R.id.select_speed_btn6:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_seven)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_nine_half)).remove(
                "is_custom_speed");
          }
          break;
        case R.id.select_speed_btn7:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_seven_half)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_ten)).remove("is_custom_speed");
          }
          break;
        case R.id.select_speed_btn8:
          if (speed_option.equals("SPEED_FAST_WALK")) {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_eight)).remove("is_custom_speed");
          } else {
            editor.putString("selected_pace_speed", getString(R.string.move_speed_ten_half)).remove(
                "is_custom_speed");
          }
          break;
      }
    } else {
      editor.remove("selected_pace_speed").remove("is_custom_speed");
    }

    // apply writes to disk in the background but updates the in-memory preferences at once, so
    // checkBip right afterwards reads the new value.
    editor.apply();
  }

  private void setOptionTexts() {
    if (speed_option.equals("SPEED_FAST_WALK")) {
      option1.setText(getString(R.string.move_speed_four_half));
      option2.setText(getString(R.string.move_speed_five));
      option3.setText(getString(R.string.move_speed_five_half));
      option4.setText(getString(R.string.move_speed_six));
      option5.setText(getString(R.string.move_speed_six_half));
    } else {
      option1.setText(getString(R.string.move_speed_seven));
      option2.setText(getString(R.string.move_speed_seven_half));
      option3.setText(getString(R.string.move_speed_eight));
      option4.setText(getString(R.string.move_speed_eight_half));
      option5.setText(getString(R.string.move_speed_nine));
      option6.setText(getString(R.string.move_speed_nine_half));
      option7.setText(getString(R.string.move_speed_ten));
    }
  }

  private void checkBip() {
    // Stopping any current beep first keeps at most one player alive and leaves the screen silent
    // after a deselection.
    if (beep != null) {
      beep.stop();
      beep.release();
      beep = null;
    }

    String bip = "bip_";
    String pace_speed = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");
    // Maps the stored speed to a raw resource name, e.g. "7,5 km/h" gives "bip_7_5" and "10 km/h"
    // gives "bip_10_0". An empty or unknown value leaves only the prefix.
    switch (pace_speed) {
      case "4,5 km/h":
        bip += "4_5";
        break;
      case "5,0 km/h":
        bip += "5_0";
        break;
      case "5,5 km/h":
        bip += "5_5";
        break;
      case "6,0 km/h":
        bip += "6_0";
        break;
      case "6,5 km/h":
        bip += "6_5";
        break;
      case "7,0 km/h":
        bip += "7_0";
        break;
      case "7,5 km/h":
        bip += "7_5";
        break;
      case "8,0 km/h":
        bip += "8_0";
        break;
      case "8,5 km/h":
        bip += "8_5";
        break;
      case "9,0 km/h":
        bip += "9_0";
        break;
      case "9,5 km/h":
        bip += "9_5";
        break;
      case "10 km/h":
        bip += "10_0";
        break;
    }

    // Only a matched speed plays. The resource is looked up by name at runtime, so each name built
    // above needs a matching file in res/raw.
    if (!bip.equals("bip_")) {
      beep = MediaPlayer.create(this, getResources().getIdentifier(bip, "raw", getPackageName()));
      beep.setLooping(true);
      beep.start();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Releases the beep here as well as in the top bar handler, so the system back route also
    // stops playback.
    if (beep != null) {
      beep.stop();
      beep.release();
      beep = null;
    }
    overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilds the display from preferences and restarts ticking if the stopwatch was left
    // running, counting time spent away too.
    checkStartTimer();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops ticking while hidden. The running state stays in preferences, so elapsed time keeps
    // accruing and onResume picks it up.
    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }
  }

  private void checkStartTimer() {
    SharedPreferences sp = Hell.getSharedPreference(mActivity);
    final long last_timer = sp.getLong("elapsedTime", 0);
    final boolean active = sp.getBoolean("timerActive", false);

    // Shows the stored total first, so a paused or reset stopwatch displays a value without any
    // task running.
    timerView.setText(Hell.timestampToFormat(last_timer));

    if (active) {
      timerStart.setSelected(true);
      timerStart.setText(getString(R.string.stop));

      mTimer = new Timer();
      // Starting at once and then every 100 ms, the task recomputes elapsedTime + (now −
      // lastUpdate) from preferences. For example, a stored 5000 with lastUpdate 10000 and now
      // 12500 shows 7500 ms. The timer thread must not touch views, so the text is posted to the
      // UI thread.
      mTimer.schedule(new TimerTask() {
        public void run() {
          SharedPreferences sp = Hell.getSharedPreference(mActivity);
          // Defaults to now, so a missing start time counts as zero running time.
          long lastUpdate = sp.getLong("lastUpdate", System.currentTimeMillis());
          final long last_timer_updated = sp.getLong("elapsedTime", 0);
          long currentTime = System.currentTimeMillis();
          final String time = Hell.timestampToFormat(last_timer_updated + (currentTime - lastUpdate));
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              timerView.setText(time);
            }
          });
        }
      }, 0, 100);
    } else {
      timerStart.setSelected(false);
      timerStart.setText(getString(R.string.start));
    }
  }

  private void pauseTimer() {
    SharedPreferences sp = Hell.getSharedPreference(mActivity);
    long last_timer = sp.getLong("elapsedTime", 0);
    long lastUpdate = sp.getLong("lastUpdate", 0);
    long currentTimestamp = System.currentTimeMillis();

    // Folds the running segment into elapsedTime before marking the stopwatch inactive. For
    // example, a stored 7500 with lastUpdate 20000 and now 23000 saves 10500. The next start
    // overwrites lastUpdate, so time spent paused is not counted.
    sp.edit().putLong("elapsedTime", (last_timer + (currentTimestamp - lastUpdate))).putLong("lastUpdate",
                                                                                             currentTimestamp)
        .putBoolean("timerActive", false).apply();

    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }
  }

  private void resetTimer() {
    // Zeroes the total and stops the stopwatch. The checkStartTimer call afterwards shows the zero
    // value and the start label, because timerActive is now false.
    Hell.getSharedPreference(mActivity).edit().putLong("lastUpdate", System.currentTimeMillis()).putLong("elapsedTime",
                                                                                                         0).putBoolean(
        "timerActive", false).apply();
    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }
    checkStartTimer();
  }

}
