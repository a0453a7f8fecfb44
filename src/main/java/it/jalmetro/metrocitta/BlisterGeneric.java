/*
 * Shows a fifteen-pill blister for the current week and lets the user toggle each pill as taken,
 * storing each choice as a GenericPill record. onCreate works out the week's bounds, then waits
 * for the grid image's first layout pass before sizing and placing the pill views, attaching their
 * click toggles and painting their saved state through updateGrid. The week bounds minDate and
 * maxDate are yyyy-MM-dd strings shared by every query. Text comparison on datestr matches date
 * order because that format sorts from year down to day. pillAudio is created in onResume and
 * released in onPause.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.GenericPill;

import static it.jalmetro.metrocitta.helpers.Hell.d;
import static it.jalmetro.metrocitta.helpers.Hell.getCalNoTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BlisterGeneric extends AAActivity {
	/**
	 * Kept so the anonymous listeners below can pass the activity as a Context, since inside them
	 * this is the listener.
	 */
	private Activity mActivity = this;
	private Calendar mCal = getCalNoTime();

	private TextView fromDate;
	private TextView toDate;
	private String minDate;
	private String currentDate;
	private String maxDate;
	private Calendar firstCal = getCalNoTime();
	private Calendar lastCal = getCalNoTime();
	private int pillIndex;
	private List<GenericPill> mUsedGenericPills;
	private AlertDialog mBravoDialog;
	private MediaPlayer pillAudio;
	/**
	 * generalFormat builds the strings compared against datestr in queries, and localFormat is
	 * only for the date labels on screen.
	 */
	private SimpleDateFormat generalFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy");

	
	private ImageView bigGrid;
	private ImageView tempPillImage;
	private ImageView nextPill;
	private ImageView previousPill;
	
	/**
	 * Pixel measurements of the blister artwork at its source size; onCreate replaces all of them
	 * before initViews reads them.
	 */
	private static int WIDTH_BG_SRC = 513;
	private static int HEIGHT_BG_SRC = 719;
	private static int DIMEN_PILL_SRC = 69;
	private static int SPACE_FROM_TOP_1_SRC = 103;
	private static int SPACE_FROM_TOP_2_SRC = 37;
	private static int SPACE_FROM_LEFT_1_SRC = 19;
	private static int SPACE_FROM_LEFT_2_SRC = 33;

	/**
	 * Runtime counterparts in screen pixels, filled by initViews once the grid's real width is
	 * known.
	 */
	private int WIDTH_BG_RTM;
	private int DIMEN_PILL_RTM;
	private int SPACE_FROM_TOP_1_RTM;
	private int SPACE_FROM_TOP_2_RTM;
	private int SPACE_FROM_LEFT_1_RTM;
	
	private TopBar topBar;
	private int SPACE_FROM_LEFT_2_RTM;
	/**
	 * Source width divided by on-screen width, so dividing a source measurement by it gives screen
	 * pixels.
	 */
	private float SCALE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blister_generic);
		
		topBar = findViewById(R.id.blister_top_bar);
		topBar.setOnClickListener(TopBar.Item.LeftImage, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
			}
		});
		topBar.setOnClickListener(TopBar.Item.RightImage, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent jIntent = new Intent(mActivity, InfoActivity.class);
				jIntent.putExtra("filename", "12-ipillole.html");
				startActivity(jIntent);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});
		
		// Dialog with a single button that just dismisses it, built once and kept in mBravoDialog.
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setNeutralButton(getString(R.string.good_compliment), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) {
				d.dismiss();
			}
		});
		mBravoDialog = b.create();

		WIDTH_BG_SRC = getResources().getInteger(R.integer.blister_strength_width_bg_src);
		HEIGHT_BG_SRC = getResources().getInteger(R.integer.blister_strength_height_bg_src);
		DIMEN_PILL_SRC = getResources().getInteger(R.integer.blister_strength_dimen_pill_src);
		SPACE_FROM_TOP_1_SRC = 40;
		SPACE_FROM_TOP_2_SRC = 19;
		SPACE_FROM_LEFT_1_SRC = 40;
		SPACE_FROM_LEFT_2_SRC = 32;

		fromDate = findViewById(R.id.blister_from_date);
		toDate = findViewById(R.id.blister_to_date);

		// set(DAY_OF_WEEK, dow) moves firstCal back to the first day of the current week. Adding
		// six days gives the last day; for example, a Monday-first locale yields Monday through
		// Sunday.
		int dow = mCal.getFirstDayOfWeek();
		firstCal.set(Calendar.DAY_OF_WEEK, dow);
		lastCal.setTime(firstCal.getTime());
		lastCal.add(Calendar.DATE, 6);
		d("first = " + firstCal.getTime());
		d("current = " + mCal.getTime());
		d("last = " + lastCal.getTime());
		d("firstDayOfWeek = " + dow);
		// Bounds are inclusive, and both the clicks and updateGrid use them to scope their queries
		// to this week.
		minDate = generalFormat.format(firstCal.getTime());
		maxDate = generalFormat.format(lastCal.getTime());
		currentDate = generalFormat.format(mCal.getTime());
		
		fromDate.setText(localFormat.format(firstCal.getTime()));
		toDate.setText(localFormat.format(lastCal.getTime()));

		bigGrid = findViewById(R.id.blister_strength_grid);
		// The grid's width is zero until it has been laid out, so measuring waits for the first
		// layout pass. The listener removes itself so initViews runs only once.
		bigGrid.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bigGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initViews();
			}
		});	
		// Loads records dated on or after the week start, with no upper bound.
		mUsedGenericPills = GenericPill.find(GenericPill.class, "datestr >= '" + minDate+"'", null);
		
	}

	private void initViews() {

		WIDTH_BG_RTM = bigGrid.getWidth();
		d("WIDTH_BG_RTM = " + WIDTH_BG_RTM);
		// Example: if the source width were 513 and the grid were drawn 1026 px wide, SCALE would
		// be 0.5, and a 69 px pill would become floor(69 / 0.5) = 138 px.
		SCALE = (float)WIDTH_BG_SRC/(float)WIDTH_BG_RTM;
		d("SCALE = " + SCALE);

		DIMEN_PILL_RTM = (int)Math.floor((float)DIMEN_PILL_SRC/SCALE);
		d("DIMEN_PILL_RTM = " + DIMEN_PILL_RTM);
		
		SPACE_FROM_TOP_1_RTM = (int)Math.floor((float)SPACE_FROM_TOP_1_SRC/SCALE);
		SPACE_FROM_TOP_2_RTM = (int)Math.floor((float)SPACE_FROM_TOP_2_SRC/SCALE);
		SPACE_FROM_LEFT_1_RTM = (int)Math.floor((float)SPACE_FROM_LEFT_1_SRC/SCALE);
		SPACE_FROM_LEFT_2_RTM = (int)Math.floor((float)SPACE_FROM_LEFT_2_SRC/SCALE);

		d("SPACE_FROM_TOP_1_RTM = " + SPACE_FROM_TOP_1_RTM);
		d("SPACE_FROM_TOP_2_RTM = " + SPACE_FROM_TOP_2_RTM);
		d("SPACE_FROM_LEFT_1_RTM = " + SPACE_FROM_LEFT_1_RTM);
		d("SPACE_FROM_LEFT_2_RTM = " + SPACE_FROM_LEFT_2_RTM);
		
		// Pill views are found by the resource names blister_pill_1 to blister_pill_15, so the
		// layout must define all fifteen.
		for(pillIndex = 1; pillIndex<= 15; pillIndex++) {
			tempPillImage = findViewById(getResources().getIdentifier("blister_pill_" + pillIndex, "id", getPackageName()));
			previousPill = null;
			if(pillIndex > 1)
				previousPill = findViewById(getResources().getIdentifier("blister_pill_" + (pillIndex - 1), "id", getPackageName()));
			nextPill = null;
			if(pillIndex < 15)
				nextPill = findViewById(getResources().getIdentifier("blister_pill_" + (pillIndex + 1), "id", getPackageName()));
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tempPillImage.getLayoutParams();
			lParams.width = DIMEN_PILL_RTM;
			lParams.height = DIMEN_PILL_RTM;
			// pills are laid out in five rows of three
			switch(pillIndex) {
			case 1 :
			case 2 :
			case 3 :
				// In general, for row r from 0 to 4 and column c from 0 to 2, left = LEFT_1 + c *
				// (LEFT_2 + DIMEN) and top = TOP_1 + r * (TOP_2 + DIMEN). For example, pill 5 sits
				// at c = 1, r = 1.
				lParams.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex - 1) * SPACE_FROM_LEFT_2_RTM + (pillIndex - 1) * DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM, 0, 0);
				break;
			case 4 :
			case 5 :
			case 6 :
				lParams.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex - 4) * SPACE_FROM_LEFT_2_RTM + (pillIndex - 4) * DIMEN_PILL_RTM, 
								   SPACE_FROM_TOP_1_RTM + SPACE_FROM_TOP_2_RTM + DIMEN_PILL_RTM, 0, 0);
				break;
			case 7 :
			case 8 :
			case 9 :
				lParams.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex - 7) * SPACE_FROM_LEFT_2_RTM + (pillIndex - 7) * DIMEN_PILL_RTM, 
								   SPACE_FROM_TOP_1_RTM + 2 * SPACE_FROM_TOP_2_RTM + 2 * DIMEN_PILL_RTM, 0, 0);
				break;
			case 10 :
			case 11 :
			case 12 :
				lParams.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex - 10) * SPACE_FROM_LEFT_2_RTM + (pillIndex - 10) * DIMEN_PILL_RTM, 
								   SPACE_FROM_TOP_1_RTM + 3 * SPACE_FROM_TOP_2_RTM + 3 * DIMEN_PILL_RTM, 0, 0);
				break;
			case 13 :
			case 14 :
			case 15 :
				lParams.setMargins(SPACE_FROM_LEFT_1_RTM + (pillIndex - 13) * SPACE_FROM_LEFT_2_RTM + (pillIndex - 13) * DIMEN_PILL_RTM, 
								   SPACE_FROM_TOP_1_RTM + 4 * SPACE_FROM_TOP_2_RTM + 4 * DIMEN_PILL_RTM, 0, 0);
				break;
			}
			d("|-----------------------------------------------|");
			d("margin left = " + lParams.leftMargin);
			d("margin top = " + lParams.topMargin);
			d("height = " + lParams.height);
			d("width = " + lParams.width);
			d("|-----------------------------------------------|");
			tempPillImage.setLayoutParams(lParams);
			tempPillImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pillAudio != null)
						pillAudio.start();
					// The pill number comes from the view's tag, which must be a numeric String;
					// otherwise the cast or the parse throws.
					int position = Integer.parseInt((String)v.getTag());
					Boolean present = checkIfPresent(position).size() > 0;
					// Tapping a pill already marked this week clears it. It deletes every record
					// in the week with that number, whatever its date.
					if(present) {
						((ImageView)v).setImageResource(R.drawable.btn_blister_std);
						GenericPill.deleteAll(GenericPill.class, "datestr >= '" + minDate+"' AND datestr <= '" + maxDate +"' AND number = "+(position));
					}
					else {
						GenericPill gp = new GenericPill();
						// The new record is dated with the calendar returned by getCalNoTime,
						// which is inside the week range the queries use.
						gp.setDate(getCalNoTime().getTime());
						gp.setNumber(position);
						gp.setUsed(true);
						// Deleting before saving keeps at most one record per pill number per
						// week, even if a stale one exists.
						GenericPill.deleteAll(GenericPill.class, "datestr >= '" + minDate+"' AND datestr <= '" + maxDate +"' AND number = "+(gp.getNumber()));
						gp.save();
						((ImageView)v).setImageResource(R.drawable.btn_blister_used);
					}
				}
			});
		}
		updateGrid();
	}

	private void updateGrid() {
		// GROUP BY number collapses duplicate records, so each used pill is marked once.
		List<GenericPill> userUsed = GenericPill.find(GenericPill.class,
			    "datestr >= '" + minDate+"' AND datestr <= '" + maxDate +"' GROUP BY number");
		int i;
		// Resetting all fifteen to the unused image first means pills with no record this week do
		// not keep an old used image.
		for(i = 1; i <= 15; i++) {
			ImageView tempP = findViewById(getResources().getIdentifier("blister_pill_" + i, "id", getPackageName()));
			tempP.setImageResource(R.drawable.btn_blister_std);
		}
		for(GenericPill gp : userUsed) {
			ImageView tempP = findViewById(getResources().getIdentifier("blister_pill_" + gp.getNumber(), "id", getPackageName()));
			tempP.setImageResource(R.drawable.btn_blister_used);
		}
	}
	
	/**
	 * A non-empty result means the pill number has a record within this week.
	 */
	private List<GenericPill> checkIfPresent(int number) {
		return GenericPill.find(GenericPill.class,
			    "datestr >= '" + minDate+"' AND datestr <= '" + maxDate +"' AND number = " + number + " GROUP BY number", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new player is created on every resume because onPause releases the previous one.
		// MediaPlayer.create returns null on failure, which is why the click handler checks for
		// null.
		pillAudio = MediaPlayer.create(this, getResources().getIdentifier("pill", "raw", getPackageName()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(pillAudio != null) {
			pillAudio.stop();
			pillAudio.release();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same exit animation as the top bar's left button, so both ways of leaving look alike.
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}
}
