/*
 * Serves a caller-supplied array of fragments to a `ViewPager`. Positions index straight into the
 * array, so page count and order are exactly the array's.
 */
package com.sollenex.android.community.status;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class StatusPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public StatusPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }



}
