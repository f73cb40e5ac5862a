/*
 * Supplies fragments and titles to a ViewPager from the arrays of FindPeopleFromContactActivity or
 * HotStocksActivity. It keeps those same array objects, so anything it stores is visible to the
 * activity. instantiateItem puts each fragment the pager actually uses back into the fragment
 * array, so the activity sees restored instances rather than only the ones it created.
 */
package com.sollenex.android.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

class ViewPagerAdapter extends FragmentPagerAdapter
{
    
    final String[] tabTiles;
    final Fragment[] tabFragments;

    public ViewPagerAdapter(FindPeopleFromContactActivity activity, FragmentManager fm)
    {
        this(activity.tabTiles, activity.tabFragments, fm);
    }

    public ViewPagerAdapter(HotStocksActivity activity, FragmentManager fm) {
        this(activity.tabTiles, activity.tabFragments, fm);
    }

    private ViewPagerAdapter(String[] tabTiles, Fragment[] tabFragments, FragmentManager fm)
    {
        super(fm);
        this.tabTiles = tabTiles;
        this.tabFragments = tabFragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Indexes wrap by array length. getCount uses tabTiles, so both arrays need the same size.
        return tabFragments[position % tabFragments.length];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass may return a fragment the FragmentManager already holds instead of
        // calling getItem, which is why the array slot is overwritten here.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        tabFragments[position % tabFragments.length] = f;
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tabTiles[position % tabTiles.length];
    }

    @Override
    public int getCount()
    {
        return tabTiles.length;
    }
    
}
