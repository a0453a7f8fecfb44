/*
 * Shows a 15-pill weekly blister in which each pill the user taps during the current week is
 * stored as an EquilibriumPill row and opens a video. onCreate works out the week range, formats
 * it both for the database and for the header, and holds back layout work until the grid image has
 * been measured. initViews then scales the source-image measurements to the on-screen grid width,
 * places each pill on a grid of five rows by three columns and attaches its click handler.
 * updateGrid paints each pill as used or unused from that week's rows. A click toggles a pill: it
 * either deletes the week's rows for that number, or saves a new dated row and starts
 * VideoActivity.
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
import it.jalmetro.metrocitta.data.EquilibriumPill;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BlisterEquilibrium extends AAActivity{

	private Activity mActivity = this;
	/**
	 * Today's calendar as returned by Hell.getCalNoTime; firstCal and lastCal start from the same
	 * kind of value and are moved to the week bounds in onCreate.
	 */
	private Calendar mCal = Hell.getCalNoTime();
	private Calendar firstCal = Hell.getCalNoTime(); //first
	private Calendar lastCal = Hell.getCalNoTime(); //last
	/**
	 * The yyyy-MM-dd form sorts as text in date order, and the datestr >= and <= comparisons in
	 * every query rely on that; localFormat is used only for the visible labels.
	 */
	private SimpleDateFormat generalFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat localFormat = new SimpleDateFormat("dd/MM/yyyy");
	private String currentDate;
	
	private MediaPlayer pillAudio;
	
	private List<EquilibriumPill> mUsedEquilibriumPills;
	
	private TopBar topBar;
	
	//dati provenienti dal background di sfondo di 513X719 pixel dell'immagine reale, dividisa a griglia
	private static int WIDTH_BG_SRC = 513;
	/**
	 * These are defaults in source-image pixels; onCreate overwrites every one of them from
	 * integer resources before initViews reads them.
	 */
	private static int HEIGHT_BG_SRC = 719;
	private static int DIMEN_PILL_SRC = 69;
	private static int SPACE_FROM_TOP_1_SRC = 33;
	private static int SPACE_FROM_TOP_2_SRC = 37;
	private static int SPACE_FROM_LEFT_1_SRC = 19;
	private static int SPACE_FROM_LEFT_2_SRC = 33;
	
	//dati che verranno fuori dal rapporto tra i dati provenienti dall'immagine originale e le dimensioni a video
	private float SCALE;
	/**
	 * Each value is its source value divided by SCALE and floored, set in initViews once the grid
	 * has a measured width; until then each stays zero.
	 */
	private int WIDTH_BG_RTM;
	private int DIMEN_PILL_RTM;
	private int SPACE_FROM_TOP_1_RTM;
	private int SPACE_FROM_TOP_2_RTM;
	private int SPACE_FROM_LEFT_1_RTM;
	private int SPACE_FROM_LEFT_2_RTM;
	
	private int pillIndex;
	private ImageView bigGrid;
	private ImageView tempPillImage;
	private ImageView previousPill;
	private ImageView nextPill;
	
	private TextView fromDate;
	private TextView toDate;
	private String maxDate;
	private String minDate;
	
	/**
	 * Built with only a neutral button that dismisses it; no title or message is set here.
	 */
	private AlertDialog mBravoDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blister_equilibrium);
		
		topBar = findViewById(R.id.blister_top_bar);
		// The left icon closes the screen with the exit-to-right animation; the right icon opens
		// InfoActivity with an HTML page name under the filename key.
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
				Intent i = new Intent(mActivity, InfoActivity.class);
				i.putExtra("filename", "14-iequilibrio.html");
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});
		
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setNeutralButton(getString(R.string.good_compliment),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		mBravoDialog = b.create(); 
		
		//ricavo le dimensioni della griglia e applico le dovute costanti costanti
		WIDTH_BG_SRC = getResources().getInteger(R.integer.blister_equilibrium_width_bg_src);
		HEIGHT_BG_SRC = getResources().getInteger(R.integer.blister_equilibrium_height_bg_src);
		DIMEN_PILL_SRC = getResources().getInteger(R.integer.blister_equilibrium_dimen_pill_src);
		SPACE_FROM_TOP_1_SRC = getResources().getInteger(R.integer.blister_equilibrium_space_top_1_src);
		SPACE_FROM_TOP_2_SRC = getResources().getInteger(R.integer.blister_equilibrium_space_top_2_src);
		SPACE_FROM_LEFT_1_SRC = getResources().getInteger(R.integer.blister_equilibrium_space_left_1_src);
		SPACE_FROM_LEFT_2_SRC = getResources().getInteger(R.integer.blister_equilibrium_space_left_2_src);
		
		fromDate = findViewById(R.id.blister_from_date);
		toDate = findViewById(R.id.blister_to_date);
		
		// Setting DAY_OF_WEEK to the locale's first day moves the calendar within the current
		// week. For example, a Thursday in a Monday-first locale becomes that Monday, and adding 6
		// days gives Sunday, so the two dates bound seven days inclusive.
		int firstDayOfWeek = mCal.getFirstDayOfWeek();
		firstCal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		lastCal.setTime(firstCal.getTime());
		lastCal.add(Calendar.DAY_OF_MONTH, 6);
		
		Hell.d("first = "+firstCal.getTime());
		Hell.d("current = "+mCal.getTime());
		Hell.d("last = "+lastCal.getTime());
		Hell.d("firstDayOfWeek = "+firstDayOfWeek);
		
		// These two strings bound every later query, so a pill chosen on any day of this week
		// counts as chosen for the whole week.
		minDate = generalFormat.format(firstCal.getTime());
		maxDate = generalFormat.format(lastCal.getTime());
    	currentDate = generalFormat.format(mCal.getTime());
    	
    	fromDate.setText(localFormat.format(firstCal.getTime()));
    	toDate.setText(localFormat.format(lastCal.getTime()));
		
		bigGrid = findViewById(R.id.blister_equilibrium_grid);
		ViewTreeObserver vto = bigGrid.getViewTreeObserver();
		// The grid's width is 0 until layout has run, so scaling waits for the first global
		// layout. The listener removes itself so that initViews and its click wiring run once
		// rather than on every layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bigGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initViews();
			}
		});
		
		// Loads rows dated from the first day of the week onward, with no upper bound, unlike the
		// other queries in this class.
		mUsedEquilibriumPills = EquilibriumPill.find(EquilibriumPill.class, "datestr >= '"+minDate+"'", null);
	}
	
	private void initViews(){
		//dopo che si ha la width della griglia a video ricavo la scala e dimensiono larghezze, altezze e margini
		WIDTH_BG_RTM = bigGrid.getWidth();
		Hell.d("WIDTH_BG_RTM = "+WIDTH_BG_RTM);
		
		// SCALE is source pixels per screen pixel. For example, a 513-pixel source drawn 1026
		// pixels wide gives 0.5, so a 69-pixel pill becomes floor(69 / 0.5) = 138.
		SCALE = (float)WIDTH_BG_SRC/WIDTH_BG_RTM;
		Hell.d("SCALE = "+SCALE);
		
		DIMEN_PILL_RTM = (int)Math.floor((DIMEN_PILL_SRC/SCALE));
		Hell.d("DIMEN_PILL_RTM = "+DIMEN_PILL_RTM);
		
		SPACE_FROM_TOP_1_RTM = (int)Math.floor(SPACE_FROM_TOP_1_SRC/SCALE);
		SPACE_FROM_TOP_2_RTM = (int)Math.floor(SPACE_FROM_TOP_2_SRC/SCALE);
		SPACE_FROM_LEFT_1_RTM = (int)Math.floor(SPACE_FROM_LEFT_1_SRC/SCALE);
		SPACE_FROM_LEFT_2_RTM = (int)Math.floor(SPACE_FROM_LEFT_2_SRC/SCALE);
		
		Hell.d("SPACE_FROM_TOP_1_RTM = "+SPACE_FROM_TOP_1_RTM);
		Hell.d("SPACE_FROM_TOP_2_RTM = "+SPACE_FROM_TOP_2_RTM);
		Hell.d("SPACE_FROM_LEFT_1_RTM = "+SPACE_FROM_LEFT_1_RTM);
		Hell.d("SPACE_FROM_LEFT_2_RTM = "+SPACE_FROM_LEFT_2_RTM);
		
		for(pillIndex=1; pillIndex<=15; pillIndex++){
			// Pill views are found by the resource name blister_pill_N, so the layout must define
			// ids blister_pill_1 to blister_pill_15 inside a RelativeLayout, or the cast of the
			// layout params below fails.
			tempPillImage = findViewById(getResources().getIdentifier("blister_pill_"+pillIndex,"id",getPackageName()));
			
			//mi salvo per un determinato pill anche quello precedente e quello successivo per dargli un riferimento
			previousPill = pillIndex>1? (ImageView)findViewById(getResources().getIdentifier("blister_pill_"+(pillIndex-1),"id",getPackageName())) :null;
			nextPill = pillIndex<30? (ImageView)findViewById(getResources().getIdentifier("blister_pill_"+(pillIndex+1),"id",getPackageName())) :null;
			
			//modifico width e height dell'immagine
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempPillImage.getLayoutParams();
			params.width = DIMEN_PILL_RTM;
			params.height = DIMEN_PILL_RTM;
			
			//posiziono la pillola in base alla riga e alla colonna della griglia
			switch(pillIndex){
				case 1: case 2: case 3:
					params.setMargins(SPACE_FROM_LEFT_1_RTM+(pillIndex-1)*SPACE_FROM_LEFT_2_RTM+(pillIndex-1)*DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM, 0, 0);
					break;
				case 4: case 5: case 6:
					params.setMargins(SPACE_FROM_LEFT_1_RTM+(pillIndex-4)*SPACE_FROM_LEFT_2_RTM+(pillIndex-4)*DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM+SPACE_FROM_TOP_2_RTM+DIMEN_PILL_RTM, 0, 0);
					break;
				case 7: case 8: case 9:
					params.setMargins(SPACE_FROM_LEFT_1_RTM+(pillIndex-7)*SPACE_FROM_LEFT_2_RTM+(pillIndex-7)*DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM+(2*SPACE_FROM_TOP_2_RTM)+(2*DIMEN_PILL_RTM), 0, 0);
					break;
				case 10: case 11: case 12:
					params.setMargins(SPACE_FROM_LEFT_1_RTM+(pillIndex-10)*SPACE_FROM_LEFT_2_RTM+(pillIndex-10)*DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM+(3*SPACE_FROM_TOP_2_RTM)+(3*DIMEN_PILL_RTM), 0, 0);
					break;
				case 13: case 14: case 15:
					params.setMargins(SPACE_FROM_LEFT_1_RTM+(pillIndex-13)*SPACE_FROM_LEFT_2_RTM+(pillIndex-13)*DIMEN_PILL_RTM, SPACE_FROM_TOP_1_RTM+(4*SPACE_FROM_TOP_2_RTM)+(4*DIMEN_PILL_RTM), 0, 0);
					break;
				default:
					break;
			}
			
			Hell.d("|-----------------------------------------------|");
			Hell.d("margin left = "+params.leftMargin);
			Hell.d("margin top = "+params.topMargin);
			Hell.d("height = "+params.height);
			Hell.d("width = "+params.width);
			Hell.d("|-----------------------------------------------|");
					
			tempPillImage.setLayoutParams(params);
			tempPillImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//eseguo l'audio
					if(pillAudio!=null)
						pillAudio.start();
					
					// The pill number comes from the view's tag, which must be a String holding an
					// integer; a missing or non-numeric tag throws here.
					int pillNo = Integer.parseInt((String) v.getTag());
					
					List<EquilibriumPill> findAlreadyCurrentDate = checkIfPresent(pillNo);
					
					// A non-empty result means this number already has a row somewhere in the
					// current week, so this tap deselects it.
					boolean inToday = findAlreadyCurrentDate.size()>0;
					
					//se la pillola è stata già scelta la rimuovo e la rendo disponibile cancellandola dal db
					if(inToday)
					{
						((ImageView)v).setImageResource(R.drawable.btn_blister_std);
				    	// Removes every row for this number in the week, not only today's, so the
				    	// pill reads as unused for the whole week.
				    	EquilibriumPill.deleteAll(EquilibriumPill.class, "datestr >= '"+minDate+"' AND datestr <= '"+maxDate+"' AND number = "+pillNo);
					}
					//se la pillola non è stata ancora scelta
					else
					{
						EquilibriumPill newEquilibriumPill = new EquilibriumPill();
						Date mCurrentDate = Hell.getCalNoTime().getTime();
						newEquilibriumPill.setDate(mCurrentDate);
						newEquilibriumPill.setNumber(pillNo);
						newEquilibriumPill.setUsed(true);
				    	// Any earlier row for this number in the week is cleared before saving,
				    	// which keeps at most one row per number per week; the new row carries
				    	// today's date, not the week's start.
				    	EquilibriumPill.deleteAll(EquilibriumPill.class, "datestr >= '"+minDate+"' AND datestr <= '"+maxDate+"' AND number = "+newEquilibriumPill.getNumber());
						newEquilibriumPill.save();
						((ImageView)v).setImageResource(R.drawable.btn_blister_used);
						
						//se la pillola è nuova la passo al video
						String videoChoosed= "/res/raw/"+String.format(getString(R.string.blister_video_wrapper_equilibrium),pillNo-1);
						
						Intent i = new Intent(mActivity, VideoActivity.class);
						// VideoActivity receives this pill's video id under the videoPath key.
						i.putExtra("videoPath", getYoutubeUrl(pillNo));
						
						
						startActivity(i);
						overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
					}
				}
			});
		}
		
		updateGrid();

	}
	
	private void updateGrid()
	{
		// GROUP BY number returns one row per chosen number within the week, which is all the
		// repaint needs.
		List<EquilibriumPill> allFounded = EquilibriumPill.find(EquilibriumPill.class, "datestr >= '"+minDate+"' AND datestr <= '"+maxDate+"' GROUP BY number");
		
		//imposto tutte le pillole come non usate
		for(int i=1; i<=15; i++)
			((ImageView)findViewById(getResources().getIdentifier("blister_pill_"+i,"id",getPackageName()))).setImageResource(R.drawable.btn_blister_std);
		
		//ora reimposto come usate tutte quelle trovate
		for(EquilibriumPill pill : allFounded)
			((ImageView)findViewById(getResources().getIdentifier("blister_pill_"+pill.getNumber(),"id",getPackageName()))).setImageResource(R.drawable.btn_blister_used);
	}
	
	/***
	 * Metodo che controlla se una pillola equilibrium è stata selezionata nella settimana corrente
	 * @param number numero della pillola equilibrium
	 * @return lista vuota se non è stata selezionata, altrimenti le EquilibriumPill associate
	 */
	private List<EquilibriumPill> checkIfPresent(int number)
	{
		
		// Uses the same week bounds as updateGrid and the delete calls, so the check, the deletes
		// and the repaint agree on what counts as this week.
		List<EquilibriumPill> findAlreadyCurrentDate = EquilibriumPill.find(EquilibriumPill.class, "datestr >= '"+minDate+"' AND datestr <= '"+maxDate+"' AND number = "+number+" GROUP BY number", null);
    	
    	return findAlreadyCurrentDate;
	}
	
	@Override 
	protected void onResume()
	{
		// A new player is created on every resume because onPause releases the previous one; the
		// click handler checks it for null before playing.
		super.onResume();
		
		//creo l'audio
    	pillAudio = MediaPlayer.create(this, getResources().getIdentifier("pill", "raw", getPackageName()) );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		//fermo e rilascio il mediaplayer dell'audio
		if(pillAudio!=null)
		{
			// Stop followed by release frees the player; the next onResume replaces the released
			// instance with a new one.
			pillAudio.stop();
			pillAudio.release();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same exit animation as the top bar's left icon, so both ways out of the screen
		// look alike.
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}
	
	/**
	 * Maps pill numbers 1 to 15 to fixed video id strings for VideoActivity; any other number
	 * matches no case and returns the empty string.
	 */
	private String getYoutubeUrl(int pillNo){
		String ret = "";
		switch(pillNo){
		case 1:
			ret = "0Gv2OOYCO0I";
			break;
		case 2:
			ret = "3NfpEWEeIOQ";
			break;
		case 3:
			ret = "9KuvePYKIxA";
			break;
		case 4:
			ret = "1MdTlAcx7B4";
			break;
		case 5:
			ret = "bu3oYU7upaQ";
			break;
		case 6:
			ret = "o9phaQOrqHE";
			break;
		case 7:
			ret = "ZeGm5EnxsSU";
			break;
		case 8:
			ret = "rejby8VOdlA";
			break;
		case 9:
			ret = "RILK7CYloYo";
			break;
		case 10:
			ret = "D9xW8851ur8";
			break;
		case 11:
			ret = "us5snlus_vE";
			break;
		case 12:
			ret = "wPyrRrLEVe8";
			break;
		case 13:
			ret = "lHTvrBy_vTo";
			break;
		case 14:
			ret = "p9CW3QvHYYY";
			break;
		case 15:
			ret = "S1CUs_B39vY";
			break;
			
		}
		return ret;
	}
}
