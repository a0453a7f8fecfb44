/*
 * Shows a weekly grid of 15 numbered pills and stores which ones were tapped this week as
 * StrengthPill records. onCreate works out the week (the locale's first day of the week plus six
 * days) as inclusive yyyy-MM-dd bounds, sets up the top bar and dialog, and waits until the grid
 * has been measured before calling initViews. initViews scales coordinates from the source image
 * to the measured width, places the 15 pill views in five rows of three, and attaches click
 * handlers, then updateGrid lights each slot that has a record in the week. Tapping a lit slot
 * deletes its records for the week; tapping an unlit one saves a record for today and opens
 * VideoActivity. The click sound player is created in onResume and released in onPause.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.StrengthPill;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BlisterStrength extends AAActivity {

	private Activity mActivity = this;
	private TopBar topBar;

	// layout
	private ImageView bigGrid, tempPillImage, previousPill, nextPill;
	private TextView fromDate, toDate;

	// data
	private List<StrengthPill> mUsedStrengthPills;

	// coordinate
	private static int WIDTH_BG_SRC = 513;
	private static int HEIGHT_BG_SRC = 719;
	/**
	 * Positions in source-image pixels; onCreate replaces these defaults with integer resources,
	 * so the numbers here only apply before that.
	 */
	private static int DIMEN_PILL_SRC = 69;
	private static int SPACE_FROM_TOP_1_SRC = 33;
	private static int SPACE_FROM_TOP_2_SRC = 37;
	private static int SPACE_FROM_LEFT_1_SRC = 19;
	private static int SPACE_FROM_LEFT_2_SRC = 33;

	/**
	 * Runtime pixel values, each equal to the matching source value divided by SCALE; initViews
	 * fills them once the grid has a width.
	 */
	private int WIDTH_BG_RTM, DIMEN_PILL_RTM;
	private int SPACE_FROM_TOP_1_RTM, SPACE_FROM_TOP_2_RTM, SPACE_FROM_LEFT_1_RTM, SPACE_FROM_LEFT_2_RTM;
	private float SCALE;

	/**
	 * Loop counter kept as a field; the click listeners do not read it but take the pill number
	 * from the view's tag.
	 */
	private int forIndicatorA;

	private AlertDialog mBravoDialog;
	
	private MediaPlayer pillAudio;
	
	//calendar
	private Calendar mCal = Hell.getCalNoTime(), firstCal = Hell.getCalNoTime(), lastCal = Hell.getCalNoTime();
	
	/**
	 * generalFormat strings are compared as text in the queries, which matches date order because
	 * the fields are fixed width with the year first.
	 */
	private SimpleDateFormat generalFormat = new SimpleDateFormat("yyyy-MM-dd"), localFormat = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * minDate and maxDate are the inclusive first and last days of the current week in
	 * generalFormat.
	 */
	private String minDate, maxDate, currentDate;
	
	// ------------------------------------------------------------------------------------------
	// Lifecycle
	// ------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blister_strength);

		topBar = findViewById(R.id.blister_top_bar);

		// The left icon closes the screen with an exit slide; the right icon opens InfoActivity
		// with the page for this screen.
		topBar.setOnClickListener(TopBar.Item.LeftImage,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
						overridePendingTransition(R.anim.no_anim,
								R.anim.exit_from_right);
					}
				});

		topBar.setOnClickListener(TopBar.Item.RightImage,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mActivity, InfoActivity.class);
						intent.putExtra("filename", "13-iforza.html");
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
					}
				});

		// A dialog whose only button, a neutral one, dismisses it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setNeutralButton(
				getString(R.string.good_compliment),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mBravoDialog = dialogBuilder.create();

		// coordinate
		WIDTH_BG_SRC = getResources().getInteger(R.integer.blister_strength_width_bg_src);
		HEIGHT_BG_SRC = getResources().getInteger(R.integer.blister_strength_height_bg_src);
		DIMEN_PILL_SRC = getResources().getInteger(R.integer.blister_strength_dimen_pill_src);
		
		SPACE_FROM_TOP_1_SRC = getResources().getInteger(R.integer.blister_strength_space_top_1_src);
		SPACE_FROM_TOP_2_SRC = getResources().getInteger(R.integer.blister_strength_space_top_2_src);
		SPACE_FROM_LEFT_1_SRC = getResources().getInteger(R.integer.blister_strength_space_left_1_src);
		SPACE_FROM_LEFT_2_SRC = getResources().getInteger(R.integer.blister_strength_space_left_2_src);

		// calendar
		fromDate = findViewById(R.id.blister_from_date);
		toDate = findViewById(R.id.blister_to_date);
		
		int firstDayOfWeek = mCal.getFirstDayOfWeek();
		
		// Moves firstCal within its own week. With Monday as first day and today a Thursday,
		// firstCal becomes the Monday three days earlier and lastCal the Sunday six days after
		// that.
		firstCal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		lastCal.setTime(firstCal.getTime());
		lastCal.add(Calendar.DAY_OF_MONTH, 6);
		
		Hell.d("first = " + firstCal.getTime());
		Hell.d("current = " + mCal.getTime());
		Hell.d("last = " + lastCal.getTime());
		Hell.d("firstDayOfWeek = " + firstDayOfWeek);
		
		minDate = generalFormat.format(firstCal.getTime());
		maxDate = generalFormat.format(lastCal.getTime());
		currentDate = generalFormat.format(mCal.getTime());
		
		fromDate.setText(localFormat.format(firstCal.getTime()));
		toDate.setText(localFormat.format(lastCal.getTime()));
		
		bigGrid = findViewById(R.id.blister_strength_grid);
		// getWidth is 0 before layout, so initViews must wait for this callback. The listener
		// removes itself first so that later layout passes do not rebuild the grid again.
		bigGrid.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bigGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				initViews();
			}
		});

		// Loads every record from the start of the week onward, with no upper bound.
		String query = "datestr >= '" + minDate + "'";

		List<StrengthPill> pill = StrengthPill.find(StrengthPill.class, query, null);
		
		mUsedStrengthPills = pill;
	}

	private void initViews() {
		// Coordinate (in runtime)

		WIDTH_BG_RTM = bigGrid.getWidth();
		Hell.d("WIDTH_BG_RTM = " + WIDTH_BG_RTM);
		
		// Example with the default source width 513 and a grid measured at 1026 px: SCALE is 0.5,
		// so every source value is doubled (pill size 69 becomes 138).
		SCALE = WIDTH_BG_SRC / (float) (WIDTH_BG_RTM);
		Hell.d("SCALE = " + SCALE);

		// Each value is floored separately, so rounding error builds up along a row, about one
		// pixel per pill and gap.
		DIMEN_PILL_RTM = (int) Math.floor(DIMEN_PILL_SRC / SCALE);
		Hell.d("DIMEN_PILL_RTM = " + DIMEN_PILL_RTM);
	
		SPACE_FROM_TOP_1_RTM = (int) Math.floor(SPACE_FROM_TOP_1_SRC / SCALE);
		SPACE_FROM_TOP_2_RTM = (int) Math.floor(SPACE_FROM_TOP_2_SRC / SCALE);
		SPACE_FROM_LEFT_1_RTM = (int) Math.floor(SPACE_FROM_LEFT_1_SRC / SCALE);
		SPACE_FROM_LEFT_2_RTM = (int) Math.floor(SPACE_FROM_LEFT_2_SRC / SCALE);
		
		Hell.d("SPACE_FROM_TOP_1_RTM = " + SPACE_FROM_TOP_1_RTM);
		Hell.d("SPACE_FROM_TOP_2_RTM = " + SPACE_FROM_TOP_2_RTM);
		Hell.d("SPACE_FROM_LEFT_1_RTM = " + SPACE_FROM_LEFT_1_RTM);
		Hell.d("SPACE_FROM_LEFT_2_RTM = " + SPACE_FROM_LEFT_2_RTM);

		for (forIndicatorA = 1; forIndicatorA <= 15; forIndicatorA = forIndicatorA + 1) {

			// Pill views are found by the resource id name blister_pill_N, N from 1 to 15.
			tempPillImage = findViewById(getResources().getIdentifier("blister_pill_" + forIndicatorA, "id", getPackageName()));
			
			if (forIndicatorA > 1) {
				previousPill = findViewById(getResources().getIdentifier("blister_pill_" + (forIndicatorA - 1), "id", getPackageName()));
			} else {
				previousPill = null;
			}
			
			if (forIndicatorA < 15){
				nextPill = findViewById(getResources().getIdentifier("blister_pill_" + (forIndicatorA + 1), "id", getPackageName()));
			} else {
				nextPill = null;
			}
			
			// The cast requires the pill's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempPillImage.getLayoutParams();
			layoutParams.width = DIMEN_PILL_RTM;
			layoutParams.height = DIMEN_PILL_RTM;
			
			// rows of three pills: each row is one pill plus one gap lower than the previous
			switch (forIndicatorA) {

			case 1:
			case 2:
			case 3:
				// Worked example at SCALE 0.5 (LEFT_1 38, LEFT_2 66, pill 138, TOP_1 66): pill 3
				// gets left 38 + 2*66 + 2*138 = 446 and top 66.
				layoutParams.setMargins(SPACE_FROM_LEFT_1_RTM + (forIndicatorA - 1) * SPACE_FROM_LEFT_2_RTM + (forIndicatorA - 1) * DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM, 0, 0);				
				break;

			case 4:
			case 5:
			case 6:
				layoutParams.setMargins(SPACE_FROM_LEFT_1_RTM + (forIndicatorA - 4) * SPACE_FROM_LEFT_2_RTM + (forIndicatorA - 4) * DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM + SPACE_FROM_TOP_2_RTM + DIMEN_PILL_RTM, 0, 0);				
				break;

			case 7:
			case 8:
			case 9:
				// Continuing that example with TOP_2 74, pill 8 is the second column of the third
				// row: left 38 + 66 + 138 = 242, top 66 + 2*74 + 2*138 = 490.
				layoutParams.setMargins(SPACE_FROM_LEFT_1_RTM + (forIndicatorA - 7) * SPACE_FROM_LEFT_2_RTM + (forIndicatorA - 7) * DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM + 2 * SPACE_FROM_TOP_2_RTM + 2 * DIMEN_PILL_RTM, 0, 0);				
				break;

			case 10:
			case 11:
			case 12:
				layoutParams.setMargins(SPACE_FROM_LEFT_1_RTM + (forIndicatorA - 10) * SPACE_FROM_LEFT_2_RTM + (forIndicatorA - 10) * DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM + 3 * SPACE_FROM_TOP_2_RTM + 3 * DIMEN_PILL_RTM, 0, 0);				
				break;

			case 13:
			case 14:
			case 15:
				layoutParams.setMargins(SPACE_FROM_LEFT_1_RTM + (forIndicatorA - 13) * SPACE_FROM_LEFT_2_RTM + (forIndicatorA - 13) * DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM + 4 * SPACE_FROM_TOP_2_RTM + 4 * DIMEN_PILL_RTM, 0, 0);				
				break;

			default:
				break;
			}
			
			Hell.d("|-----------------------------------------------|");
			Hell.d("margin left = " + layoutParams.leftMargin);
			Hell.d("margin top = " + layoutParams.topMargin);
			Hell.d("height = " + layoutParams.height);
			Hell.d("width = " + layoutParams.width);
			Hell.d("|-----------------------------------------------|");
			
			// Setting the params back is what applies the new size and margins.
			tempPillImage.setLayoutParams(layoutParams);

			tempPillImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pillAudio is null if MediaPlayer.create failed in onResume.
					if (pillAudio!=null){
						pillAudio.start();
					}
					// The view's tag must be a String holding the pill number; any other tag
					// throws here.
					final int number = Integer.parseInt((String) v.getTag());
					
					// A slot counts as present if any record for this number falls inside the
					// week, whatever its day.
					boolean present = checkIfPresent(number).size() > 0;
					
					if (present) {
						// esiste già: spegni l'immagine e cancella dal DB
						((ImageView) v).setImageResource(R.drawable.btn_blister_std);


						// Deletes every record for this number in the week, not only today's, so
						// the slot stays off after updateGrid.
						StrengthPill.deleteAll(StrengthPill.class, "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' AND number = " + number);
						
					} else {
						// non esiste: accendi l'immagine e salva su DB

						final StrengthPill p = new StrengthPill();
						// The new record is dated today, which lies inside the minDate to maxDate
						// range.
						p.setDate(Hell.getCalNoTime().getTime());
						p.setNumber(number);
						p.setUsed(true);


						// Deleting first leaves at most one record for this number in the week
						// once the new one is saved.
						StrengthPill.deleteAll(StrengthPill.class, "datestr >= '" + minDate + "' AND datestr <= '" + maxDate + "' AND number = " + p.getNumber());


						p.save();

						((ImageView) v).setImageResource(R.drawable.btn_blister_used);

						String videoPath = "/res/raw/"
								+ String.format(getString(R.string.blister_video_wrapper_strength), number - 1);
						Intent intent = new Intent(mActivity, VideoActivity.class);
						// The extra named videoPath carries the id that getYoutubeUrl returns for
						// this number.
						intent.putExtra("videoPath", getYoutubeUrl(number));
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
					}
				}
			});
		}
		
		updateGrid();
		
	}
	
	// ------------------------------------------------------------------------------------------
	// Logic
	// ------------------------------------------------------------------------------------------
	
	private void updateGrid() {
		
		// GROUP BY number collapses repeated records into one row per number. All 15 slots are
		// reset first and then the found numbers are lit, so the order of the two loops matters.
		List<StrengthPill> pills = StrengthPill.find(StrengthPill.class, "datestr >= '" + minDate + "'" +  " AND datestr <= '" + maxDate + "'" + " GROUP BY number");
		for (int i = 1; i <= 15; i++){
			ImageView pillImage = findViewById(getResources().getIdentifier("blister_pill_" + (i), "id", getPackageName()));
			pillImage.setImageResource(R.drawable.btn_blister_std);	
		}
		for (StrengthPill pill : pills){
			ImageView pillImage = findViewById(getResources().getIdentifier("blister_pill_" + (pill.getNumber()), "id", getPackageName()));
			pillImage.setImageResource(R.drawable.btn_blister_used);	
		}
	}
	
	/**
	 * Returns a non-empty list only when a record for this number exists between minDate and
	 * maxDate.
	 */
	private List<StrengthPill> checkIfPresent(int number) {
		List<StrengthPill> pills = StrengthPill.find(
				StrengthPill.class,
				"datestr >= '" + minDate + "'" +  " AND datestr <= '" + maxDate + "'" + " AND number = " + number
						+ " GROUP BY number", null);
		return pills;
	}
	
	// ------------------------------------------------------------------------------------------
	// Override
	// ------------------------------------------------------------------------------------------
	
	@Override
	protected void onResume(){
		super.onResume();
		// Looks up the raw sound named pill; MediaPlayer.create returns null if the player cannot
		// be made.
		int resID = getResources().getIdentifier("pill", "raw", getPackageName());
        pillAudio = MediaPlayer.create(this, resID);
	}

	@Override
	protected void onPause(){
		super.onPause();
		// The player is stopped and released on every pause and is created again in the next
		// onResume.
		if (pillAudio!=null){
			pillAudio.stop();
			pillAudio.release();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same exit slide as the top bar's left icon.
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}
	
	// ------------------------------------------------------------------------------------------
	// Youtube video ids
	// ------------------------------------------------------------------------------------------

	private String getYoutubeUrl(int index) {
		// Maps pill numbers 1 to 15 to fixed video id strings; any other number returns the empty
		// string.
		String url = "";
		switch (index) {
		case 1:
			url = "iQqWcj1mc2k";
			break;
		case 2:
			url = "kCgqbsScdRM";
			break;
		case 3:
			url = "lsRC3WcfHuE";
			break;
		case 4:
			url = "wjwmfB4qcOQ";
			break;
		case 5:
			url = "QGtYloh-Qf0";
			break;
		case 6:
			url = "R7KWif_BqAE";
			break;
		case 7:
			url = "jg5H4hgPp0Y";
			break;
		case 8:
			url = "m_lGvP6NNw4";
			break;
		case 9:
			url = "WGc51SlU7Mc";
			break;
		case 10:
			url = "DPPEBb4LWnU";
			break;
		case 11:
			url = "6qEZ4hA0hO0";
			break;
		case 12:
			url = "xfEHCaYORsY";
			break;
		case 13:
			url = "eafOhjglq_I";
			break;
		case 14:
			url = "NP8D0XqqTfg";
			break;
		case 15:
			url = "xJIQTcflAZ0";
			break;
		default:
			break;
		}
		return url;
	}
}
