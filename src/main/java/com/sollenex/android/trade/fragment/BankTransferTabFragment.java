/*
 * Shows a three-tab pager for bank transfers: two BankTransferFragment pages, built with 1 and 2
 * as their first argument, and a TransferRecordListFragment page. onCreate looks up the trade
 * account from the "extra_tid" argument. onViewCreated configures the pager and requests the bank
 * info, and both the success and the error callback of that request build the adapter. The pages
 * are therefore shown even when no bank info arrives, in which case they receive a null bankInfo.
 * The fragments array is shared: the adapter fills it lazily and keeps it in step with the pages
 * it instantiates, and showThirdTab reads it to refresh the record list.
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
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

/**
 * 银证转账
 */
public class BankTransferTabFragment extends AppBaseFragment {

    /**
     * Child pages indexed by tab position. After recreation they are taken from the child fragment
     * manager; otherwise they are created on the first getItem call.
     */
    private Fragment[] fragments = null;
    private String[] tabTitles = null;
    private SwitchSwipeEnableViewPager viewPager = null;
    private TabPageIndicator tabIndicator = null;

    private TradeAccount account = null;
    private BankInfo bankInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (getChildFragmentManager().getFragments() != null) {
                fragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
            }
        }


        setTitleRes(R.string.bank_transfer);

        // getArguments() must be non-null. A missing account shows a toast and finishes the host
        // activity one second later.
        account = TradeUtils.getTradeAccount(getArguments().getString("extra_tid"));
        tabTitles = getResources().getStringArray(R.array.bank_transfer_tab_titles);

        if (account == null) {
            ToastUtils.showToast(R.string.trade_account_not_find);
            ThreadPools.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    // The activity may already be gone by the time this delayed action runs.
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_view_pager, container, false);
    }

    @Override
    public void onViewCreated(final @NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an account nothing is set up, because loadBankInfo dereferences account.
        if (account == null) {
            return;
        }

        tabIndicator = (TabPageIndicator) findView(R.id.indicator);
        viewPager = (SwitchSwipeEnableViewPager) findView(R.id.pager);
        // An offscreen limit equal to the tab count keeps every page attached once it is created.
        // With swiping disabled, tabs change only through the indicator or setCurrentItem.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setSwipeEnable(false);
        viewPager.addOnPageChangeListener(pageChangeListener);

        loadBankInfo();
    }

    private void loadBankInfo() {
        ApiManager.getHttpClient().getBankInfo(account.getTid(), account.getAid(), new HostBoundListener<JsonArray>(BankTransferTabFragment.this) {

            @Override
            public void onResponse(JsonArray response) {
                // Only the first array element is used. A null or empty response leaves bankInfo
                // null, and that null is still passed to the pages.
                bankInfo = response != null && response.size() > 0
                        ? GsonHolder.get().fromJson(response.get(0).getAsJsonObject(), BankInfo.class) : null;

                setupViewPager();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

                // Only API errors whose code TradeActions can handle and that carry data go to
                // handleApiError. Every other error becomes a toast, and the pager is built either
                // way.
                if (error instanceof SNBFApiError && TradeActions.canHandleError(((SNBFApiError) error).getErrorCode())
                        && ((SNBFApiError) error).getData() != null) {
                    handleApiError((SNBFApiError) error);
                } else {
                    ToastUtils.showError(error);
                }

                setupViewPager();
            }
        });
    }

    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getOrCreateFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            // The returned fragment may be one the FragmentManager already holds rather than the
            // one from getItem. The array is updated to match what is actually shown, and
            // showThirdTab depends on this.
            fragments[position] = fragment;

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        private Fragment getOrCreateFragment(int position) {
            // Pages are created on the first request, after the bank info call has finished, so
            // each page receives the loaded bankInfo value.
            if (fragments == null || fragments.length <= 0) {
                createFragments();
            }

            return fragments[position];
        }
    }

    private void setupViewPager() {

        try {
            // This runs again when a handled error leads to a reload. The old pages are removed so
            // the adapter builds new ones with the current bankInfo.
            if (fragments != null && fragments.length > 0) {
                removeFragments();
            }

            TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);

            tabIndicator.setViewPager(viewPager);

            // The "arg_default_show_tab" argument chooses the tab shown first and defaults to 0.
            viewPager.setCurrentItem(getArguments().getInt("arg_default_show_tab", 0));

        } catch (Exception e) {
            // Any failure during setup is only logged, which can leave the pager without an
            // adapter.
            LogManager.INSTANCE.error(e);
        }
    }

    private void createFragments() {

        // The titles array needs at least three entries, because indexes 0 to 2 are filled here.
        fragments = new Fragment[tabTitles.length];

        fragments[0] = BankTransferFragment.newInstance(1, account, bankInfo);

        fragments[1] = BankTransferFragment.newInstance(2, account, bankInfo);

        fragments[2] = TransferRecordListFragment.newInstance(account, bankInfo);
    }

    /**
     * This does nothing before onViewCreated has set viewPager. Otherwise it selects the record
     * tab and asks that page to refresh two seconds later.
     */
    public void showThirdTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(2);

            ThreadPools.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    // The check skips the refresh when the array is empty or slot 2 holds another
                    // type.
                    if (fragments != null && fragments[2] != null && fragments[2] instanceof TransferRecordListFragment) {
                        ((TransferRecordListFragment) fragments[2]).refresh();
                    }
                }
            }, 2, TimeUnit.SECONDS);

        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // The keyboard is hidden on each page change, so a keyboard opened on one tab does not
            // stay up on the next.
            hideKeyboard();

        }

    };

    private void hideKeyboard() {
        // A window token from the focused view is needed to hide the keyboard, so nothing happens
        // when no view has focus.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().
                                getCurrentFocus().getWindowToken(),
                        0);
            }
        }
    }

    private void handleApiError(SNBFApiError apiError) {

        // The host activity must be an AppBaseActivity. onSuccess reloads the bank info, which
        // rebuilds the pager; onFailure keeps the pager already built by the error callback.
        TradeActions.createErrorHandler(apiError.getErrorCode(), account, (AppBaseActivity) getActivity(), new TradeActions.TradeActionCallback() {
            @Override
            public void onSuccess() {
                loadBankInfo();
            }

            @Override
            public void onFailure() {
            }
        }).handle(apiError);
    }

    private void removeFragments() {

        // Without a fragment list there is nothing to remove, and the array is left untouched.
        if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null) {
            return;
        }

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; ++i) {
            if (fragments[i] != null) {
                fragmentTransaction.remove(fragments[i]);
                fragments[i] = null;
            }
        }
        fragments = null;
        // A synchronous commit makes sure the old pages are gone before the new
        // FragmentPagerAdapter looks up pages by tag; otherwise it would reattach the old ones
        // instead of calling getItem. Allowing state loss lets this run after the state has been
        // saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }


}
