/*
 * Acts as a menu screen whose four tappable sections each open their own activity, and whose top
 * bar offers an info page and a back action. On creation it also reads two string arrays from
 * resources and resolves each name in the first array to a drawable resource id. The results go
 * into public static fields that any class can read once this activity has been created. Some
 * entries start their activity with an enter-from-right animation, and the others use the default
 * transition.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MoveMore extends AAActivity {
	private final static String TAG = "Home";
	/**
	 * The three static fields are replaced each time initViews runs, so they hold whatever the
	 * most recently created instance loaded.
	 */
	public static List<Integer> imageResList;
	public static String[] imageNames;
	public static String[] imageLinks;
	
	private Timer mTimer;
	private Activity mActivity = this;
	private LinearLayout dailyAlarmsWrapper;
	private LinearLayout fastWalkWrapper;
	private LinearLayout strengthExercisesWrapper;
	private LinearLayout equilibriumExercisesWrapper;
	private LinearLayout reportWrapper;
	private ImageView mainIcon;
	private TopBar topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_more);

		initViews();
	}
	

	private void initViews() {
		topBar = findViewById(R.id.home_topbar);
		topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, InfoActivity.class);
				// InfoActivity is handed an asset HTML file name as the "filename" extra; the name
				// must match an existing asset exactly, spaces and dashes included.
				intent.putExtra("filename", "10-imuoviti.html");
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});
		topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
			}
		});

		mainIcon = findViewById(R.id.home_main_icon);

		imageNames = getResources().getStringArray(R.array.home_sponsor_items);
		imageLinks = getResources().getStringArray(R.array.home_sponsor_links);

		// Ids are added in array order, so imageResList.get(i) is the drawable for imageNames[i].
		// imageLinks is a separate resource array, and its pairing with the others depends only on
		// both resource arrays being kept in the same order.
		imageResList = new ArrayList<Integer>();
		for (String imageName : imageNames) {
			// getIdentifier returns 0 when no drawable has that name, so a misspelt entry adds 0
			// to the list instead of failing here.
			int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
			imageResList.add(id);
		}

		dailyAlarmsWrapper = findViewById(R.id.daily_alarms_wrapper);
		fastWalkWrapper = findViewById(R.id.fast_walk_wrapper);
		strengthExercisesWrapper = findViewById(R.id.strength_exercises_wrapper);
		equilibriumExercisesWrapper = findViewById(R.id.equilibrium_exercises_wrapper);
		reportWrapper = findViewById(R.id.report_wrapper);

		dailyAlarmsWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, Alarms.class);
				startActivity(intent);
			}
		});
		// Of the four sections, only the fast walk one sets an enter animation; the others open
		// with the system default.
		fastWalkWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BlisterGeneric.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
				
			}
		});
		strengthExercisesWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BlisterStrength.class);
				startActivity(intent);
			}
		});
		equilibriumExercisesWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BlisterEquilibrium.class);
				startActivity(intent);
			}
		});
		reportWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BlisterReports.class);
				startActivity(intent);
			}
		});
	}
}
