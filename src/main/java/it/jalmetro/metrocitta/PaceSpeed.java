/*
 * Lets the user choose a walking or running pace. Three of the four options open SelectSpeed with
 * a mode in the "speed_option" extra and wait for a result, and the fourth opens CalcTimes. The
 * highlighted option comes from stored preferences: checkSelectedSpeed reads them once while the
 * views are set up and again whenever SelectSpeed returns. That way the selection follows whatever
 * SelectSpeed saved rather than what was tapped here.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.C;
import it.jalmetro.metrocitta.helpers.Hell;

public class PaceSpeed extends AAActivity {
	private static final String TAG = "PaceSpeed";

	private Activity mActivity = this;
	private Button option1, option2, option3, option4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pace_speed);

		initViews();
	}


	private void initViews() {
		TopBar topBar = findViewById(R.id.pace_topbar);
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
				Intent intent = new Intent(mActivity, InfoActivity.class);
				// The extra is an asset file name, including its spaces, which InfoActivity
				// receives as "filename".
				intent.putExtra("filename", "03-scopri la tua velocita.html");
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});

		option1 = findViewById(R.id.pace_speed_option1);
		option2 = findViewById(R.id.pace_speed_option2);
		option3 = findViewById(R.id.pace_speed_option3);
		option4 = findViewById(R.id.pace_speed_option4);
		ImageView infoBtn3 = findViewById(R.id.pace_speed_option_info3);

		option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectSpeed.class);
				intent.putExtra("speed_option", "SPEED_FAST_WALK");
				startActivityForResult(intent, C.SELECT_SPEED);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});

		option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectSpeed.class);
				intent.putExtra("speed_option", "SPEED_SLOW_RUN");
				startActivityForResult(intent, C.SELECT_SPEED);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});

		// The same listener is shared by the third option and its info icon, so both open
		// SelectSpeed in custom run mode.
		View.OnClickListener customRun = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectSpeed.class);
				intent.putExtra("speed_option", "SPEED_CUSTOM_RUN");
				startActivityForResult(intent, C.SELECT_SPEED);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		};
		option3.setOnClickListener(customRun);
		infoBtn3.setOnClickListener(customRun);

		option4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CalcTimes.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});

		// Runs after all option fields are assigned, because setSelected and resetSelection use
		// them.
		checkSelectedSpeed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}


	/**
	 * Only the first three options take part in selection; option4 is never cleared or set here.
	 */
	private void setSelected(View v) {
		option1.setSelected(false);
		option2.setSelected(false);
		option3.setSelected(false);
		v.setSelected(true);
	}

	private void resetSelection() {
		option1.setSelected(false);
		option2.setSelected(false);
		option3.setSelected(false);
	}

	private void checkSelectedSpeed() {
		// A missing preference reads as the empty string, which matches no case below and so ends
		// in resetSelection.
		String speed = Hell.getSharedPreference(mActivity).getString("selected_pace_speed", "");
		int speedId = -1;

		SharedPreferences prefs = Hell.getSharedPreference(mActivity);
		// The custom flag takes priority: when it is true, option3 is highlighted whatever speed
		// string is stored.
		if (prefs.getBoolean("is_custom_speed", false)) {
			setSelected(option3);
		} else {
			// Matching is exact, with comma decimals and "10 km/h" written without ",0", so the
			// stored text must use this form. For example, "7,5 km/h" gives index 6.
			switch (speed) {
				case "4,5 km/h": speedId = 0; break;
				case "5,0 km/h": speedId = 1; break;
				case "5,5 km/h": speedId = 2; break;
				case "6,0 km/h": speedId = 3; break;
				case "6,5 km/h": speedId = 4; break;
				case "7,0 km/h": speedId = 5; break;
				case "7,5 km/h": speedId = 6; break;
				case "8,0 km/h": speedId = 7; break;
				case "8,5 km/h": speedId = 8; break;
				case "9,0 km/h": speedId = 9; break;
				case "9,5 km/h": speedId = 10; break;
				case "10 km/h": speedId = 11; break;
				case "10,5 km/h": speedId = 12; break;
			}

			// Indices 0 to 4 (4,5 to 6,5 km/h) highlight option1, and indices 5 to 11 (7,0 to 10
			// km/h) highlight option2. So "7,5 km/h" gives index 6 and highlights option2.
			switch (speedId) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					setSelected(option1);
					break;

				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					setSelected(option2);
					break;

				// Index 12 ("10,5 km/h") changes nothing, so whichever options were selected
				// before stay as they are.
				case 12:
					break;

				// Covers -1, meaning no known speed, by clearing all three highlights.
				default:
					resetSelection();
					break;
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code and data are ignored, so the highlight is refreshed even when
		// SelectSpeed is cancelled.
		if (requestCode == C.SELECT_SPEED) {
			checkSelectedSpeed();
		}
	}
}
