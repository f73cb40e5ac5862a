/*
 * Checks the lazy-loading contract of BaseLazyFragment with a minimal subclass that counts its two
 * callbacks. The fragment is attached to a Robolectric host activity, and visibility is driven by
 * calling the dispatch methods directly.
 */
package com.sollenex.android.stockmodule.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLazyFragmentTest {

    /**
     * Uses a platform list-item layout and an empty initView. The two counters record how often
     * the base class called loadData and onShownAgain.
     */
    public static class CountingFragment extends BaseLazyFragment {
        int loads;
        int shownAgain;

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initView() {
        }

        @Override
        public void loadData() {
            loads++;
        }

        @Override
        public void onShownAgain() {
            shownAgain++;
        }
    }

    @Test
    public void loadsDataOnlyOnFirstShowAndReportsLaterShows() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CountingFragment fragment = new CountingFragment();
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // visibility is dispatched.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Trace: the first show calls loadData (loads 1). The hide changes nothing counted. The
        // second show calls onShownAgain (shownAgain 1) and does not load again.
        fragment.dispatchVisible();
        fragment.dispatchInvisible();
        fragment.dispatchVisible();

        assertEquals(1, fragment.loads);
        assertEquals(1, fragment.shownAgain);
        assertTrue(fragment.isVisibleToUser);
    }
}
