package com.sollenex.android.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class ViewPagerAdapter extends FragmentPagerAdapter {
    
    final HotStocksActivity activity;

    public ViewPagerAdapter(HotStocksActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return activity.tabFragments[position % activity.tabFragments.length];
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return activity.tabTiles[position % activity.tabTiles.length];
    }

    @Override
    public int getCount() {
        return activity.tabTiles.length;
    }

}
