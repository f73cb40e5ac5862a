package com.sollenex.android.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class ViewPagerAdapter extends FragmentPagerAdapter
{
    
    final FindPeopleFromContactActivity activity;

    public ViewPagerAdapter(FindPeopleFromContactActivity activity, FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Because getCount equals the array length, the modulo leaves every valid position
        // unchanged.
        return activity.tabFragments[position % activity.tabFragments.length];
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return activity.tabTiles[position % activity.tabTiles.length];
    }

    @Override
    public int getCount()
    {
        // The count comes from the titles, so tabTiles and tabFragments must stay the same length.
        return activity.tabTiles.length;
    }
    
}
