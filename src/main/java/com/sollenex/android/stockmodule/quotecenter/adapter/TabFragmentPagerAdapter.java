/*
 * Base for state-keeping fragment pagers that records the fragment last made primary and hands it
 * out through FragmentProvider's getFragment(). That getFragment() returns null until the pager
 * first calls setPrimaryItem. Subclasses supply pages by overriding getItem or getFragment(int).
 * saveState returns null, so no page state is carried across.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class TabFragmentPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements FragmentProvider {
    private Fragment currentFragment = null;

    public TabFragmentPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getFragment() {
        return currentFragment;
    }

    /**
     * The page at position. Pagers that override getItem are asked through it; the others
     * override this method.
     */
    public Fragment getFragment(int position) {
        return getItem(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // FragmentStatePagerAdapter's page objects are the Fragments it got from getItem, so this
        // cast holds.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        // saved pager state is ignored
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }
}
