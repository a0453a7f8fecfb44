/*
 * Runs a menu screen whose entries each open another activity, except the metro map entry, which
 * reveals a paged set of zoomable map fragments over the menu with a row of dot indicators.
 * onCreate reads the page count, then initViews builds one dot per page and wires every entry. The
 * dot array, its count and the pager are shared by the pager adapters, the page-change listener
 * and onBackPressed. A back press first hides an open pager and resets the dots; only when no
 * pager is showing does it close the activity.
 */
package it.jalmetro.metrocitta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.helpers.Hell;

public class Home extends AAActivity{
	@SuppressWarnings("unused")
	private static final String TAG = "Home";

	/**
	 * Holds the activity so the anonymous listeners below can use it as the Intent context,
	 * because inside those listeners `this` is the listener itself.
	 */
	private Activity mActivity = this;

	private TopBar topBar;

	private LinearLayout paceSpeedWrapper;
	private LinearLayout metroMapWrapper;
	private LinearLayout metroTimeWrapper;
	private LinearLayout blisterWrapper;
	private LinearLayout extraWrapper;
	private LinearLayout mapWrapper;
	private LinearLayout reportWrapper;

	/**
	 * Hidden by onBackPressed and shown again whenever a pager adapter is constructed, so the dots
	 * appear only while a pager is in use.
	 */
	private LinearLayout mDotsLayout;

	/**
	 * Stays null until the metro map entry is first tapped, which is why onBackPressed checks it
	 * for null.
	 */
	ViewPager imgPager;
	PagerAdapter mPagerAdapter;

	@SuppressWarnings("FieldCanBeLocal")
	private SubsamplingScaleImageView homeZoom;

	/**
	 * Always equal to NUM_PAGES once initViews has run, so each pager page has exactly one dot.
	 */
	private int mDotsCount;
	private TextView[] mDotsText;
	private int NUM_PAGES;


	public Home() {
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// Must be read before initViews, which sizes the dot array from it; read later, the field
		// would still be 0 and no dots would be built.
		NUM_PAGES = getResources().getInteger(R.integer.num_pages);
		createNotificationChannel();

		initViews();
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// The id "Main" is what notifications must name to post on this channel; calling this
			// on every launch keeps the one channel the system already holds under that id.
			NotificationChannel channel = new NotificationChannel("Main", "Main", importance);
			channel.setDescription("Notifiche principali");
			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	private void initViews() {

		topBar = findViewById(R.id.home_topbar);
		topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(mActivity, InfoActivity.class);
				i.putExtra("filename", "02-metrocomune.html");
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);

			}
		});
		topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
			}
		});
		mDotsLayout = findViewById(R.id.image_count);

		mDotsCount = NUM_PAGES;
		mDotsText = new TextView[mDotsCount];

		// Page 0 is the one shown first, so dot 0 starts larger and red and the rest smaller and
		// white; onPageSelected moves that highlight as pages change.
		for (int i = 0; i < mDotsCount; i++) {
			mDotsText[i] = new TextView(getBaseContext());

			if (i == 0) {
				mDotsText[i].setTextSize(15);
				mDotsText[i].setTextColor(Color.RED);
			} else {
				mDotsText[i].setTextSize(12);
				mDotsText[i].setTextColor(Color.WHITE);
			}

			// The dot is the Unicode black circle, padded with spaces so neighbouring dots don't
			// touch.
			mDotsText[i].setText(" \u25CF ");
			mDotsText[i].setTypeface(null, Typeface.BOLD);
			mDotsText[i].setGravity(Gravity.CENTER);
			mDotsLayout.addView(mDotsText[i]);
		}

		paceSpeedWrapper = findViewById(R.id.move_alarms_wrapper);
		metroMapWrapper = findViewById(R.id.move_fast_walk_wrapper);
		metroTimeWrapper = findViewById(R.id.move_strength_wrapper);
		blisterWrapper = findViewById(R.id.diary_wrapper);
		extraWrapper = findViewById(R.id.extra_wrapper);
		mapWrapper = findViewById(R.id.maps_wrapper);
		reportWrapper = findViewById(R.id.report_wrapper);

		paceSpeedWrapper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent i = new Intent(mActivity, PaceSpeed.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});
		metroMapWrapper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// The pager is looked up and given a fresh adapter on each tap; building that
				// adapter makes the dot row visible. An offscreen limit of 7 keeps up to seven
				// pages on each side of the current one alive.
				imgPager = findViewById(R.id.pager);
				mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
				imgPager.setOffscreenPageLimit(7);

				imgPager.setAdapter(mPagerAdapter);
				imgPager.setVisibility(View.VISIBLE);
				imgPager.addOnPageChangeListener(new DetailOnPageChangeListener());
			}
		});
		metroTimeWrapper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Example: with "SPEED_URBAN_TREKKING" stored, or nothing stored, this opens
				// PaceSpeed; any other stored value opens MetroTimesheet.
				Intent i = new Intent(mActivity, notUrbanTrekking() ? MetroTimesheet.class : PaceSpeed.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});

		blisterWrapper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent i = new Intent(mActivity, BlisterStamina.class);
				startActivity(i);
			}
		});

		mapWrapper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent i = new Intent (mActivity, MapsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
			}
		});

		extraWrapper.setOnClickListener(new ExtraMapsClickListener(this));
		reportWrapper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent i = new Intent(mActivity, ChooseReport.class);
				startActivity(i);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The empty default stands for a missing key, so the result is true only when some pace speed
	 * is stored and it isn't urban trekking.
	 */
	private boolean notUrbanTrekking(){
		SharedPreferences sp = Hell.getSharedPreference(mActivity);
		String paceSpeed = sp.getString("selected_pace_speed", "");
		return !paceSpeed.equals("") &&
				!paceSpeed.equals("SPEED_URBAN_TREKKING");
	}

	@Override
	public void onBackPressed() {
		// Any visibility other than GONE counts as open; the dots are then reset to the page-0
		// look so they match the first page the next time the pager is shown.
		if(imgPager != null && imgPager.getVisibility() != View.GONE){
			imgPager.setVisibility(View.GONE);

			for (int i = 0; i < mDotsCount; i++) {
				if (i == 0) {
					mDotsText[i].setTextSize(15);
					mDotsText[i].setTextColor(Color.RED);
				} else {
					mDotsText[i].setTextSize(12);
					mDotsText[i].setTextColor(Color.WHITE);
				}
			}
			mDotsLayout.setVisibility(View.GONE);
		}else{
			finish();
		}
	}


	/**
	 * Keeps the dot row in step with the pager. Example: with 4 pages and position 2 selected, dot
	 * 2 becomes 15sp red and dots 0, 1 and 3 become 12sp white.
	 */
	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener{

		private int currentPage;

		@Override
		public void onPageSelected(int position) {
			// Kept only so getCurrentPage can report the last selected position.
			currentPage = position;
			for (int i = 0; i < mDotsCount; i++) {
				mDotsText[i].setText(" \u25CF ");
				mDotsText[i].setTypeface(null, Typeface.BOLD);
				mDotsText[i].setGravity(Gravity.CENTER);
				if (i == position) {
					mDotsText[i].setTextSize(15);
					mDotsText[i].setTextColor(Color.RED);
				} else {
					mDotsText[i].setTextSize(12);
					mDotsText[i].setTextColor(Color.WHITE);
				}
			}
		}

		@SuppressWarnings("unused")
		final public int getCurrentPage() {
			return currentPage;
		}
	}


	/**
	 * Supplies NUM_PAGES map pages; FragmentStatePagerAdapter may destroy pages far from the
	 * current one and rebuild them from saved state.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
			mDotsLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public Fragment getItem(int position) {
			return MapFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

	}

	/**
	 * Same page count and dot behaviour as ScreenSlidePagerAdapter, but every page is an
	 * ExtraMapFragment.
	 */
	class ExtraScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ExtraScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
			mDotsLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public Fragment getItem(int position) {
			return ExtraMapFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}


	public static class MapFragment extends Fragment {

		private SubsamplingScaleImageView zoomedMap;

		private static final String IMAGE_DATA_EXTRA = "resId";

		/**
		 * The page index goes into the fragment arguments, which the framework keeps when it
		 * recreates the fragment; a constructor parameter would be lost then.
		 */
		public static MapFragment newInstance(int num) {
			final MapFragment f = new MapFragment();
			final Bundle args = new Bundle();
			args.putInt(IMAGE_DATA_EXTRA, num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.pager_home_image, container, false);
			// With no arguments the index is -1. Only page 0 is given the map image; the other
			// pages show an empty zoom view.
			int mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
			zoomedMap = view.findViewById(R.id.map_zoom);
			if (mImageNum == 0) {
				zoomedMap.setImage(ImageSource.resource(R.drawable.m_image));
			}
			// A tap on the map goes through the activity's back handling, which in Home hides the
			// pager and its dots.
			zoomedMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().onBackPressed();
				}
			});
			return view;
		}
	}

	/**
	 * Every page shows the same extra map image whatever index it was created with.
	 */
	public static class ExtraMapFragment extends Fragment{
		private SubsamplingScaleImageView zoomedMap;

		private static final String IMAGE_DATA_EXTRA = "resId";

		public static ExtraMapFragment newInstance(int num) {
			final ExtraMapFragment f = new ExtraMapFragment();
			final Bundle args = new Bundle();
			args.putInt(IMAGE_DATA_EXTRA, num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.pager_home_image, container, false);
			if (getArguments() != null) {
				getArguments().getInt(IMAGE_DATA_EXTRA);
			}
			zoomedMap = view.findViewById(R.id.map_zoom);
			zoomedMap.setImage(ImageSource.resource(R.drawable.m_extra));
			zoomedMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().onBackPressed();
				}
			});
			return view;
		}
	}

	public static class SponsorFragment extends Fragment{
		private static final String IMAGE_DATA_EXTRA = "resId";
		private int mImageNum;
		private ImageView mImageView;

		public static SponsorFragment newInstance(int num) {
			final SponsorFragment f = new SponsorFragment();
			final Bundle args = new Bundle();
			args.putInt(IMAGE_DATA_EXTRA, num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The sponsor index comes from the arguments set in newInstance, or -1 when there are
			// none.
			mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
		}

		@Override
		public @Nullable
		View onCreateView(LayoutInflater inflater,
		                  ViewGroup container,
		                  Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.pager_home_sponsors, container, false);
			mImageView = v.findViewById(R.id.pager_home_sponsors_image);

			return v;
		}

	}

	/**
	 * The page count is fixed when the adapter is built; each position gets a SponsorFragment
	 * created with that index.
	 */
	public static class ImageAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImageAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return SponsorFragment.newInstance(position);
		}

	}

}
