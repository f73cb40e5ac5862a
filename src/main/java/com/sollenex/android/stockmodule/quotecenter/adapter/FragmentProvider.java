/*
 * Exposes one Fragment from its implementer; TabFragmentPagerAdapter returns its current page.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {
    Fragment getFragment();
}
