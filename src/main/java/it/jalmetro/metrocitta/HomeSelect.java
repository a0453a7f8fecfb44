/*
 * Runs the start screen: if no expansion file is found it starts a download service, then it wires
 * an info link, a logo link, a sponsor image carousel and two entries that open Home and MoveMore.
 * The sponsor names and links come from resource arrays; the names are turned into drawable ids
 * and stored in static lists, which each SponsorFragment reads by its page index. While the screen
 * is resumed a Timer moves the carousel on every six seconds, and onPause cancels it.
 */
package it.jalmetro.metrocitta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.helpers.ExpansionDownloaderService;
import it.jalmetro.metrocitta.helpers.ResHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeSelect extends AAActivity{
    @SuppressWarnings("unused")
    private static final String TAG = "Home";

    private Activity mActivity = this;

    private TopBar topBar;

    private LinearLayout paceSpeedWrapper;
    private LinearLayout metroMapWrapper;

    @SuppressWarnings("FieldCanBeLocal")
    private SubsamplingScaleImageView homeZoom;

    /**
     * Static so the static SponsorFragment can reach them; entry i of each list belongs to the
     * same sponsor, so the two resource arrays must have matching order and length.
     */
    public static List<Integer> imageResList;
    public static String[] imageNames;
    public static String[] imageLinks;

    private Timer mTimer;
    private ViewPager mPager;
    private ImageAdapter mAdapter;
    private ImageView mainIcon;
    public HomeSelect() {
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_select);

        // Fetch the expansion file when it is not in place yet
        if (ResHelper.getAPKExpansionFiles(this, getResources().getInteger(R.integer.main_version),
                getResources().getInteger(R.integer.patch_version)).length == 0) {
            // Started only when the expansion file lookup for the configured main and patch
            // version numbers returns no files.
            startService(new Intent(this, ExpansionDownloaderService.class));
        }

        initViews();
    }

    private void initViews() {

        topBar = findViewById(R.id.home_topbar);
        topBar.setOnClickListener(TopBar.Item.RightImage, new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(mActivity, InfoActivity.class);
                i.putExtra("filename", "01-homeIT.html");
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        });

        mainIcon = findViewById(R.id.home_main_icon);

        // Sponsor image names and their links
        imageNames = getResources().getStringArray(R.array.home_sponsor_items);
        imageLinks = getResources().getStringArray(R.array.home_sponsor_links);

        TextView homeInfo = findViewById(R.id.home_info);
        TextView homeInfo2 = findViewById(R.id.home_info2);

    // One general click listener
        View.OnClickListener extraHomeMapsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, InfoActivity.class);
                i.putExtra("filename", getString(R.string.document_name_i_home_extra));
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_right, R.anim.no_anim);
            }
        };
        // Both info texts share one listener that opens InfoActivity on the document named in
        // resources.
        homeInfo.setOnClickListener(extraHomeMapsOnClick);
        homeInfo2.setOnClickListener(extraHomeMapsOnClick);

    // Get integer ID of drawable resource
        imageResList = new ArrayList<>();
        for(String name : imageNames) {
            // Resolves each name to a drawable id at runtime; getIdentifier returns 0 when no
            // drawable has that name.
            imageResList.add(getResources().getIdentifier(name, "drawable",getPackageName()));
        }

        mPager = findViewById(R.id.home_sponsor_pager);
        // One page per resolved sponsor image, so the page count follows the length of the name
        // array.
        mAdapter = new ImageAdapter(getSupportFragmentManager(), imageResList.size());

        mPager.setAdapter(mAdapter);

        paceSpeedWrapper = findViewById(R.id.move_alarms_wrapper);
        metroMapWrapper = findViewById(R.id.move_fast_walk_wrapper);

        mainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty link string turns the logo tap into a no-op.
                if(!getString(R.string.home_logo_link).isEmpty()){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.home_logo_link)));
                    startActivity(intent);
                }
            }
        });


        paceSpeedWrapper.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent i = new Intent(mActivity, Home.class);
                startActivity(i);
            }
        });
        metroMapWrapper.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent i = new Intent(mActivity, MoveMore.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        // A new Timer is made on each resume because onPause cancels the previous one, and a
        // cancelled Timer can't be scheduled again.
        mTimer = new Timer();

        // The first tick comes after 6000 ms and then one every 6000 ms; the tick runs on the
        // Timer's own thread, so the page change is posted to the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Run on UI thread as it involves UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps around at the end. Example: with 3 images, page 2 goes to 0 and
                        // page 1 goes to 2; with one image or none, nothing moves.
                        if (mPager != null && imageResList.size() > 1) {
                            int current = mPager.getCurrentItem();
                            if (current == imageResList.size() - 1) {
                                mPager.setCurrentItem(0);
                            } else {
                                mPager.setCurrentItem(current + 1);
                            }
                        }
                    }
                });
            }
        }, 6000, 6000);
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen straight away.
        finish();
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
            // -1 means the fragment was created without arguments.
            mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater,
                                           ViewGroup container,
                                           Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.pager_home_sponsors, container, false);
            mImageView = v.findViewById(R.id.pager_home_sponsors_image);

            return v;
        }

        @Override
        public void onActivityCreated (Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            // Runs after onCreateView, so mImageView is set. It relies on the activity having
            // filled imageResList in initViews before the pager builds this page.
            final int resId = HomeSelect.imageResList.get(mImageNum);
            mImageView.setImageResource(resId);

            mImageView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The browser opens only for a sponsor whose link entry is present and not
                    // empty; other sponsor images ignore taps.
                    if (HomeSelect.imageLinks[mImageNum] != null && HomeSelect.imageLinks[mImageNum].length() > 0) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(HomeSelect.imageLinks[mImageNum]));
                        startActivity(intent);
                    }
                }
            } );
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
