/*
 * Shows a 30-pill blister grid for the current calendar week and records which pill numbers the
 * user has tapped as StaminaPill rows. onCreate works out the week's first and last day as
 * yyyy-MM-dd strings, then waits for the grid image's first layout so that initViews can scale the
 * source-image measures to its real width, place each pill view and attach one tap handler. A tap
 * toggles that number's record inside the week, may show a short dialog, and then calls
 * updateGrid. updateGrid redraws every pill from the week's distinct recorded numbers and leaves
 * only the last recorded pill and its neighbours enabled. The tap sound player is created in
 * onResume and released in onPause.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.StaminaPill;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BlisterStamina extends AAActivity {

	private TopBar topBar;
	private Activity mActivity = this;

	/**
	 * Measures in source-image pixels; onCreate overwrites these defaults from integer resources,
	 * and since they are static the new values hold for the whole class.
	 */
	private static int WIDTH_BG_SRC = 513;
	private static int HEIGHT_BG_SRC = 719;
	private static int DIMEN_PILL_SRC = 69;
	private static int SPACE_FROM_TOP_1_SRC = 33;
	private static int SPACE_FROM_TOP_2_SRC = 37;
	private static int SPACE_FROM_LEFT_1_SRC = 19;
	private static int SPACE_FROM_LEFT_2_SRC = 33;
	
	/**
	 * Runtime pixel values derived in initViews from the grid's measured width.
	 */
	private int WIDTH_BG_RTM;
	private int DIMEN_PILL_RTM;
	private float SCALE;
	private int SPACE_FROM_TOP_1_RTM;
	private int SPACE_FROM_TOP_2_RTM;
	private int SPACE_FROM_LEFT_1_RTM;
	private int SPACE_FROM_LEFT_2_RTM;
	
	private Button showReport;
	private ImageView bigGrid;
	private ImageView tempPillImage;
	private ImageView previousPill;
	private ImageView nextPill;
	private TextView fromDate;
	private TextView toDate;
	private Calendar mCal = Hell.getCalNoTime();
	private String currentDate;
	private Calendar firstCal = Hell.getCalNoTime();
	private Calendar lastCal = Hell.getCalNoTime();
	/**
	 * yyyy-MM-dd bounds of the week; zero-padded, so string comparison in the SQL where clauses
	 * orders them like dates.
	 */
	private String minDate, maxDate;
	private SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat generalFormat = new SimpleDateFormat("yyyy-MM-dd");
	private List<StaminaPill> mUsedStaminaPills;
	private MediaPlayer pillAudio;
	private int pillIndex;
	
	private AlertDialog mBravoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blister_stamina);

		topBar = findViewById(R.id.blister_top_bar);
		// Left top-bar image closes the screen with the exit-to-right animation.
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
				// Right top-bar image opens InfoActivity, naming the page through the "filename"
				// extra.
				Intent i = new Intent(BlisterStamina.this.mActivity, InfoActivity.class);
				i.putExtra("filename", "08-idiario.html");
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}

		});
		
		WIDTH_BG_SRC = getResources().getInteger(R.integer.blister_stamina_width_bg_src);
		HEIGHT_BG_SRC = getResources().getInteger(R.integer.blister_stamina_height_bg_src);
		DIMEN_PILL_SRC = getResources().getInteger(R.integer.blister_stamina_dimen_pill_src);
		SPACE_FROM_TOP_1_SRC = getResources().getInteger(R.integer.blister_stamina_space_top_1_src);
		SPACE_FROM_TOP_2_SRC = getResources().getInteger(R.integer.blister_stamina_space_top_2_src);
		SPACE_FROM_LEFT_1_SRC = getResources().getInteger(R.integer.blister_stamina_space_left_1_src);
		SPACE_FROM_LEFT_2_SRC = getResources().getInteger(R.integer.blister_stamina_space_left_2_src);
		
		fromDate = findViewById(R.id.blister_from_date);
		toDate = findViewById(R.id.blister_to_date);
		int firstDayOfWeek = mCal.getFirstDayOfWeek();
		// Moving to the locale's first weekday gives the week that contains today. lastCal is six
		// days later, so the range covers seven days inclusive; for example, with Monday first and
		// today Thursday, the range is Monday to Sunday.
		firstCal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		lastCal.setTime(firstCal.getTime());
		lastCal.add(Calendar.DATE, 6);
		
		Hell.d("first = " + firstCal.getTime());
		Hell.d("current = " + mCal.getTime());
		Hell.d("last = " + lastCal.getTime());
		Hell.d("firstDayOfWeek = " + firstDayOfWeek);
		
		minDate = generalFormat.format(firstCal.getTime());
		maxDate = generalFormat.format(lastCal.getTime());
		currentDate = generalFormat.format(mCal.getTime());
		
		fromDate.setText(localFormat.format(firstCal.getTime()));
		toDate.setText(localFormat.format(lastCal.getTime()));
		
		bigGrid = findViewById(R.id.blister_stamina_grid);
		// The grid's width is zero until layout, so sizing waits for this callback. Removing the
		// listener first keeps initViews, and the tap handlers it attaches, from running again on
		// later layout passes.
		bigGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				bigGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initViews();
			}

		});
		
		mUsedStaminaPills = getUsedStaminaPills();
		
	}

	private List<StaminaPill> getUsedStaminaPills() {
		
		// Has a lower bound only, so rows from later weeks also match.
		return StaminaPill.find(StaminaPill.class, "datestr >= '" + minDate + "'", null);
		
	}

	private void initViews() {
		
		WIDTH_BG_RTM = bigGrid.getWidth();
		Hell.d("WIDTH_BG_RTM = " + WIDTH_BG_RTM);
		// Example: with source width 513 and a grid 1026 px wide, SCALE is 0.5, so a 69 px source
		// pill becomes floor(69 / 0.5) = 138 px.
		SCALE = (float) WIDTH_BG_SRC / WIDTH_BG_RTM;
		Hell.d("SCALE = " + SCALE);
		DIMEN_PILL_RTM = (int) Math.floor((float) DIMEN_PILL_SRC / SCALE);
		Hell.d("DIMEN_PILL_RTM = " + DIMEN_PILL_RTM);
		SPACE_FROM_TOP_1_RTM = (int) Math.floor((float) SPACE_FROM_TOP_1_SRC / SCALE);
		SPACE_FROM_TOP_2_RTM = (int) Math.floor((float) SPACE_FROM_TOP_2_SRC / SCALE);
		SPACE_FROM_LEFT_1_RTM = (int) Math.floor((float) SPACE_FROM_LEFT_1_SRC / SCALE);
		SPACE_FROM_LEFT_2_RTM = (int) Math.floor((float) SPACE_FROM_LEFT_2_SRC / SCALE);

		Hell.d("SPACE_FROM_TOP_1_RTM = " + SPACE_FROM_TOP_1_RTM);
		Hell.d("SPACE_FROM_TOP_2_RTM = " + SPACE_FROM_TOP_2_RTM);
		Hell.d("SPACE_FROM_LEFT_1_RTM = " + SPACE_FROM_LEFT_1_RTM);
		Hell.d("SPACE_FROM_LEFT_2_RTM = " + SPACE_FROM_LEFT_2_RTM);

		pillIndex = 1;
		while (pillIndex <= 30) {
			// Pill views are found by the resource names blister_pill_1 to blister_pill_30, so the
			// layout must define all 30.
			tempPillImage = findViewById(getResources().getIdentifier("blister_pill_" + pillIndex, 
				"id", getPackageName()));
			if(pillIndex > 1) previousPill = findViewById(getResources().getIdentifier("blister_pill_" + (pillIndex-1), 
					"id", getPackageName()));
			else previousPill = null;
			if(pillIndex < 30) nextPill = findViewById(getResources().getIdentifier("blister_pill_" + (pillIndex+1), 
					"id", getPackageName()));
			else nextPill = null;
			// The cast requires each pill's parent to be a RelativeLayout, because margins place
			// pills relative to the grid's corner.
			RelativeLayout.LayoutParams pillLayout = (RelativeLayout.LayoutParams) tempPillImage.getLayoutParams();
			pillLayout.width = DIMEN_PILL_RTM;
			pillLayout.height = DIMEN_PILL_RTM;
			// pills are laid out in rows of five, scaled from the source image measures
			switch(pillIndex) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Each row uses left = L1 + col*(L2 + D) and top = T1 + row*(T2 + D), where col =
				// (index-1) % 5 and row = (index-1) / 5. Pill 7, for example, is in column 1 of
				// row 1.
				pillLayout.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex-1)*SPACE_FROM_LEFT_2_RTM + (pillIndex-1) * DIMEN_PILL_RTM, 
					SPACE_FROM_TOP_1_RTM, 0, 0);
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				pillLayout.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex-6)*SPACE_FROM_LEFT_2_RTM + (pillIndex-6) * DIMEN_PILL_RTM, 
					SPACE_FROM_TOP_1_RTM + SPACE_FROM_TOP_2_RTM + DIMEN_PILL_RTM, 0, 0);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				pillLayout.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex-11)*SPACE_FROM_LEFT_2_RTM + (pillIndex-11) * DIMEN_PILL_RTM, 
					SPACE_FROM_TOP_1_RTM + SPACE_FROM_TOP_2_RTM * 2 + DIMEN_PILL_RTM * 2, 0, 0);
				break;
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				pillLayout.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex-16)*SPACE_FROM_LEFT_2_RTM + (pillIndex-16) * DIMEN_PILL_RTM, 
						SPACE_FROM_TOP_1_RTM + SPACE_FROM_TOP_2_RTM * 3 + DIMEN_PILL_RTM *3, 0, 0);
				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				pillLayout.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex-21)*SPACE_FROM_LEFT_2_RTM + (pillIndex-21) * DIMEN_PILL_RTM, 
						SPACE_FROM_TOP_1_RTM + SPACE_FROM_TOP_2_RTM * 4 + DIMEN_PILL_RTM * 4, 0, 0);
				break;
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
				pillLayout.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex-26)*SPACE_FROM_LEFT_2_RTM + (pillIndex-26) * DIMEN_PILL_RTM, 
						SPACE_FROM_TOP_1_RTM + SPACE_FROM_TOP_2_RTM * 5 + DIMEN_PILL_RTM * 5, 0, 0);
				break;
			}
			
			Hell.d("|-----------------------------------------------|");
			Hell.d("margin left = " + pillLayout.leftMargin);
			Hell.d("margin top = " + pillLayout.topMargin);
			Hell.d("height = " + pillLayout.height);
			Hell.d("width = " + pillLayout.width);
			Hell.d("|-----------------------------------------------|");
			
			tempPillImage.setLayoutParams(pillLayout);
			
			tempPillImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// MediaPlayer.create returns null when it fails, so the sound is optional.
					if(pillAudio != null) pillAudio.start();
					// The number comes from the view's tag and not from pillIndex, because that
					// field is 31 by the time any tap arrives.
					int pNumber = Integer.parseInt((String)v.getTag());
					// A number already recorded this week is removed, and one not yet recorded is
					// added.
					boolean shouldRemove = checkIfPresent(pNumber).size() > 0;
					if(shouldRemove) {
						deleteRegistration(pNumber);
					} else {
						addRegistration(pNumber);
						// Milestone pills 8, 15 and 30 show a compliment formatted with ten times
						// the number (80, 150, 300). The Handler closes it after 1000 ms if the
						// user has not already done so.
						if(pNumber == 8 || pNumber == 15 || pNumber == 30) {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						    builder.setNeutralButton(String.format(getString(R.string.good_compliment_stamina_num), pNumber*10), 
						    		new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.dismiss();
						        }
						    });
						    mBravoDialog = builder.create();
						    mBravoDialog.show();
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
							    public void run() {
									if(mBravoDialog != null) mBravoDialog.dismiss();
							    }
							}, 1000);
							
						}
					}
					
					updateGrid();
					
				}
			});
			
			pillIndex++;
		}
		updateGrid();
	}

	private void updateGrid() {
		
		// GROUP BY number turns repeated rows for a number into one, so size() is the count of
		// distinct numbers recorded this week.
		List<StaminaPill> todayStaminaPills = StaminaPill.find(StaminaPill.class, 
			"datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' GROUP BY number");
		
		for(int i=1;i<=30;i++) {
			ImageView temp = findViewById(getResources().getIdentifier("blister_pill_" + i, "id", getPackageName()));
			temp.setEnabled(false);
			// The crushed image follows the count, not the recorded numbers. If three distinct
			// numbers are recorded, pills 1 to 3 appear crushed whichever numbers they were.
			if(i <= todayStaminaPills.size()) {
				//show the compressed grey pill
				temp.setImageResource(R.drawable.pillola_schiacciata);
			} else {
				//show the right pill picture
				switch(i) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					temp.setImageResource(R.drawable.btn_blister_griblu);
					break;
				case 8:
					temp.setImageResource(R.drawable.btn_blister_blu);
					break;
				case 15:
					temp.setImageResource(R.drawable.btn_blister_azz);
					break;
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					temp.setImageResource(R.drawable.btn_blister_grigri);
					break;
				}
			}
		}
		// Every pill was disabled above, so only the last returned row's number and its immediate
		// neighbours stay tappable. Pressing them moves forward, or steps back by removing a
		// record.
		if(todayStaminaPills.size() > 0) {
			//enable the last pressed pill
			int number = todayStaminaPills.get(todayStaminaPills.size()-1).getNumber();
			Hell.d("number = " + number);
			Hell.d("pills.size = " + todayStaminaPills.size());
			ImageView temp = findViewById(getResources().getIdentifier("blister_pill_" + number, "id", getPackageName()));
			temp.setEnabled(true);
			if(todayStaminaPills.size() < 30) {
				//enable 1 forward
				ImageView fPill = findViewById(getResources().getIdentifier("blister_pill_" + (number + 1), "id", getPackageName()));
				// The null check covers ids that do not resolve to a view in this layout.
				if(fPill != null) fPill.setEnabled(true);
			}
			if(number > 1) {
				//enable 1 backward
				ImageView fPill = findViewById(getResources().getIdentifier("blister_pill_" + (number - 1), "id", getPackageName()));
				if(fPill != null) fPill.setEnabled(true);
			}
		} else {
			//enable the first pill
			ImageView temp = findViewById(getResources().getIdentifier("blister_pill_" + 1, "id", getPackageName()));
			temp.setEnabled(true);
		}
		
	}
	
	private List<StaminaPill> checkIfPresent(int pNumber) {
		
		// Matches only this number within the week.
		String eqStatement = "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' AND number = " + pNumber + " GROUP BY number";
		return StaminaPill.find(StaminaPill.class, eqStatement, null);
	}
	
	private void deleteRegistration(int pNumber) {

		// Removes every row for this number in the week, including duplicates.
		String eqStatement = "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' AND number = " + pNumber + "";
		StaminaPill.deleteAll(StaminaPill.class, eqStatement);
		
	}
	
	private void addRegistration(final int pNumber) {
		//register into DB
		StaminaPill pill = new StaminaPill();
		// The record is dated by the current calendar from Hell, so it falls inside minDate to
		// maxDate only while the week computed in onCreate is still current.
		pill.setDate(Hell.getCalNoTime().getTime());
		pill.setNumber(pNumber);
		pill.setUsed(true);
		
		// Clearing this number's week rows before saving means this path leaves at most one row
		// per number per week.
		String eqStatement = "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' AND number = " + pill.getNumber() + "";
		StaminaPill.deleteAll(StaminaPill.class, eqStatement);
		
		pill.save();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new player is made on each resume because onPause releases the previous one.
		pillAudio = MediaPlayer.create(this, getResources().getIdentifier("pill", 
				"raw", getPackageName()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping and releasing frees the media resources while the screen is not in the
		// foreground.
		if(pillAudio != null) {
			pillAudio.stop();
			pillAudio.release();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same exit animation as the top-bar back button.
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}

}
