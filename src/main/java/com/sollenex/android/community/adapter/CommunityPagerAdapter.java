/*
 * Supplies a fragment state pager with a fixed list of timeline fragments and a parallel array of
 * tab titles. The fragment list's size sets the page count, and each position indexes both
 * collections.
 */
package com.sollenex.android.community.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollenex.android.community.fragment2.UserProfileTimelineFragment;

import java.util.ArrayList;

public class CommunityPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public String[] titles;

    ArrayList<UserProfileTimelineFragment> fragments;

    public CommunityPagerAdapter(FragmentManager fm, String[] titles, ArrayList<UserProfileTimelineFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes titles has at least as many entries as fragments; a shorter array throws
        // ArrayIndexOutOfBoundsException for the later pages.
        return titles[position];
    }
}
