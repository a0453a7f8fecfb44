/*
 * Plays a looping beep at a chosen pace. Twelve option buttons share one click listener that first
 * updates which button is selected and then restarts playback from the raw sound matching that
 * button. At most one button is selected at a time, and pressing the selected one again deselects
 * it and silences the beep. The single MediaPlayer field is stopped, released and cleared before
 * any new sound starts, and whenever the screen is left through the top bar or the back key.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

public class AcousticPam extends AAActivity {

    // FIELDS ----------------------------------------------------------------------------------------------------------
    private MediaPlayer beep;
    private Button option1, option2, option3, option4, option5, option6,
                   option7, option8, option9, option10, option11, option12;

    private Activity mActivity = this;

    // ANDROID LIFECYCLE -----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acoustic_pam);
        initViews();
    }

    // METHODS ---------------------------------------------------------------------------------------------------------

    /**
     * initViews
     * Initializes the view components
     */
    private void initViews() {

        // TOP BAR

        TopBar topBar = findViewById(R.id.select_speed_topbar);

        // The left image of the top bar acts as a back control and has to silence the beep itself,
        // because it finishes the activity without going through onBackPressed.
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beep != null) {
                    beep.stop();
                    beep.release();
                    beep = null;
                }
                finish();
                // The exit animation is set right after finish so the screen slides out to the
                // right instead of using the default transition.
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        option1 = findViewById(R.id.select_speed_btn1);
        option2 = findViewById(R.id.select_speed_btn2);
        option3 = findViewById(R.id.select_speed_btn3);
        option4 = findViewById(R.id.select_speed_btn4);
        option5 = findViewById(R.id.select_speed_btn5);
        // The ids skip btn6, so option6 through option12 are bound to btn7 through btn13;
        // selectSpeed switches on those same ids.
        option6 = findViewById(R.id.select_speed_btn7);
        option7 = findViewById(R.id.select_speed_btn8);
        option8 = findViewById(R.id.select_speed_btn9);
        option9 = findViewById(R.id.select_speed_btn10);
        option10 = findViewById(R.id.select_speed_btn11);
        option11 = findViewById(R.id.select_speed_btn12);
        option12 = findViewById(R.id.select_speed_btn13);

        View.OnClickListener optionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters because selectSpeed reads isSelected: tapping an unselected btn3
                // first selects it and then plays bip_5_5, while tapping it again deselects it and
                // only stops the sound.
                toggleSelected(v);
                selectSpeed(v);
            }
        };

        option1.setOnClickListener(optionListener);
        option2.setOnClickListener(optionListener);
        option3.setOnClickListener(optionListener);
        option4.setOnClickListener(optionListener);
        option5.setOnClickListener(optionListener);
        option6.setOnClickListener(optionListener);
        option7.setOnClickListener(optionListener);
        option8.setOnClickListener(optionListener);
        option9.setOnClickListener(optionListener);
        option10.setOnClickListener(optionListener);
        option11.setOnClickListener(optionListener);
        option12.setOnClickListener(optionListener);

    }

    /**
     * toggleSelected
     * Toggles the pressed button, keeping at most one button selected
     */
    private void toggleSelected(View view) {
        // Pressing the button that is already selected just clears it, leaving none selected; any
        // other press clears all twelve and then selects the pressed one.
        if (view.isSelected()) {
            view.setSelected(false);
        }
        else {
            option1.setSelected(false);
            option2.setSelected(false);
            option3.setSelected(false);
            option4.setSelected(false);
            option5.setSelected(false);
            option6.setSelected(false);
            option7.setSelected(false);
            option8.setSelected(false);
            option9.setSelected(false);
            option10.setSelected(false);
            option11.setSelected(false);
            option12.setSelected(false);
            view.setSelected(true);
        }
    }

    /**
     * selectSpeed
     * Stops the current beep and loops the raw sound matching the selected speed
     */
    private void selectSpeed(View view) {

        // The previous player is released first, so switching speeds never leaves two sounds
        // overlapping.
        if (beep != null) {
            beep.stop();
            beep.release();
            beep = null;
        }

        // When the press deselected the button, nothing new is started and the screen stays
        // silent.
        if (view.isSelected()) {
            String fileToLoad = "bip_";

            // Each id appends its pace suffix to the resource name, so btn1 gives bip_4_5 and
            // btn13 gives bip_10_0.
            switch (view.getId()) {
                case R.id.select_speed_btn1:
                    fileToLoad += "4_5";
                    break;
                case R.id.select_speed_btn2:
                    fileToLoad += "5_0";
                    break;
                case R.id.select_speed_btn3:
                    fileToLoad += "5_5";
                    break;
                case R.id.select_speed_btn4:
                    fileToLoad += "6_0";
                    break;
                case R.id.select_speed_btn5:
                    fileToLoad += "6_5";
                    break;
                case R.id.select_speed_btn7:
                    fileToLoad += "7_0";
                    break;
                case R.id.select_speed_btn8:
                    fileToLoad += "7_5";
                    break;
                case R.id.select_speed_btn9:
                    fileToLoad += "8_0";
                    break;
                case R.id.select_speed_btn10:
                    fileToLoad += "8_5";
                    break;
                case R.id.select_speed_btn11:
                    fileToLoad += "9_0";
                    break;
                case R.id.select_speed_btn12:
                    fileToLoad += "9_5";
                    break;
                case R.id.select_speed_btn13:
                    fileToLoad += "10_0";
                    break;
                default:
                    break;
            }

            if (!fileToLoad.equals("bip_.mp3")) {
                // The raw resource is looked up by name in this package at run time, so every
                // suffix above must match a file among the raw resources; looping keeps it playing
                // until the next press or until the screen closes.
                beep = MediaPlayer.create(this,getResources().getIdentifier(fileToLoad,"raw", getPackageName()));
                beep.setLooping(true);
                beep.start();
            }
        }
    }

    // OVERRIDE --------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // After the default back handling finishes the activity, the player is released and the
        // same slide-out animation as the top bar is applied.
        super.onBackPressed();
        if (beep != null) {
            beep.stop();
            beep.release();
            beep = null;
        }
        overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
    }


}
