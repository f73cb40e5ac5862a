/*
 * Hosts a bank transfer screen as three tabs in a pager that cannot be swiped: two
 * SimulateBankTransferFragment pages built with the types 1 and 2, and a
 * SimulateTransferRecordFragment page, all given the account passed in the arguments. The
 * fragments array is shared by the pager adapter, the page listener's keyboard handling and
 * refreshThirdTab. The adapter fills the array lazily and overwrites each slot with the instance
 * the pager actually attaches. Changing tabs hides the soft keyboard.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.temp.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

public class BankTransferFragment2 extends AppBaseFragment {

    private Fragment[] fragments = null;
    private String[] tabTitles = null;
    private SwitchSwipeEnableViewPager pager = null;
    private TabPageIndicator indicator = null;
    private SimulateAccount account = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the array is refilled from the child fragment manager, so getFragment
        // does not build new pages; instantiateItem then rewrites each slot by position.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            fragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
        }
        setTitleRes(R.string.bank_transfer);
        tabTitles = getResources().getStringArray(R.array.bank_transfer_tab_titles);
        // The cast assumes the arguments hold a SimulateAccount under this key.
        account = (SimulateAccount) getArguments().getParcelable("arg_simulate_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_view_pager, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        indicator = (TabPageIndicator) findViewInLayout(R.id.indicator);
        pager = (SwitchSwipeEnableViewPager) findViewInLayout(R.id.pager);

        // A limit equal to the tab count keeps every page alive, so fragments[2] stays populated
        // for refreshThirdTab.
        pager.setOffscreenPageLimit(tabTitles.length);
        pager.setSwipeEnable(false);
        pager.addOnPageChangeListener(pageListener);
        BankTransferPagerAdapter adapter = new BankTransferPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Opens the tab named in the arguments, or the first tab when the key is absent.
        pager.setCurrentItem(getArguments().getInt("arg_default_show_tab", 0));
    }

    /**
     * The slots 0 to 2 are hard-coded, so this needs the title array to have at least three
     * entries.
     */
    private void createFragments() {
        fragments = new Fragment[tabTitles.length];
        fragments[0] = SimulateBankTransferFragment.newInstance(1, account);
        fragments[1] = SimulateBankTransferFragment.newInstance(2, account);
        fragments[2] = SimulateTransferRecordFragment.newInstance(account);
    }

    private class BankTransferPagerAdapter extends FragmentPagerAdapter {

        public BankTransferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment it found already attached rather than calling
            // getItem, so the slot is overwritten to keep the array pointing at the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Because getCount equals the title count, the position is always below that count and
            // the modulo returns it unchanged; for example, 2 % 3 gives 2.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        private Fragment getFragment(int position) {
            // Builds all pages the first time any page is requested.
            if (fragments == null || fragments.length <= 0) {
                createFragments();
            }
            return fragments[position];
        }
    }

    private void hideKeyboard() {
        // Returns early when the fragment is detached or no view has focus.
        if (getActivity() == null || getActivity().getCurrentFocus() == null) {
            return;
        }
        if (getActivity().getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 页面切换,关闭输入法
            hideKeyboard();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Does nothing before the view exists, because pager is only set in onViewCreated.
     */
    public void refreshThirdTab() {
        if (pager != null) {
            pager.setCurrentItem(2);
            // The refresh is scheduled rather than called directly, so it runs after the switch to
            // the record tab has been requested.
            ThreadPools.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    // The type check guards against slot 2 holding another fragment type, since
                    // the restored array comes from the manager's own ordering.
                    if (fragments[2] != null && fragments[2] instanceof SimulateTransferRecordFragment) {
                        ((SimulateTransferRecordFragment)fragments[2]).refresh();
                    }
                }
            });
        }
    }
}
