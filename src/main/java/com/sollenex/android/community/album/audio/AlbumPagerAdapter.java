/*
 * Supplies a pager with fragments and tab titles from two caller-supplied collections, matched by
 * position. The page count comes from the fragment list alone, so the titles array needs at least
 * as many entries or getPageTitle throws.
 */
package com.sollenex.android.community.album.audio;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class AlbumPagerAdapter<T> extends FragmentStatePagerAdapter {
    public String[] titles;
    ArrayList<T> fragments;

    public AlbumPagerAdapter(FragmentManager fm, String[] titles, ArrayList<T> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // This is an unchecked cast, so every element of T must be a Fragment or this throws
        // ClassCastException when the page is first built.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
