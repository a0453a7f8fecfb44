/*
 * On a tap, fills Home's pager with a new ExtraScreenSlidePagerAdapter, keeps up to seven pages on
 * each side of the shown one alive, makes the pager visible and adds Home's page change listener.
 */
package it.jalmetro.metrocitta;

import android.view.View;

class ExtraMapsClickListener implements View.OnClickListener{
    final Home activity;

    ExtraMapsClickListener(Home a){
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.imgPager = activity.findViewById(R.id.pager);
        activity.mPagerAdapter = activity.new ExtraScreenSlidePagerAdapter(activity.getSupportFragmentManager());
        activity.imgPager.setOffscreenPageLimit(7);

        activity.imgPager.setAdapter(activity.mPagerAdapter);
        activity.imgPager.setVisibility(View.VISIBLE);
        activity.imgPager.addOnPageChangeListener(activity.new DetailOnPageChangeListener());
    }
}
