/*
 * Hosts the fund section of the quote center: a pager of four tab fragments beneath a
 * MarketIndexView, with the index view refreshed on a timer while the page is visible. onCreate
 * builds the tab titles and fragment instances, and onCreateView builds the view once and then
 * reuses it. The lazy-tab callbacks drive the rest: onFirstShow hands the root view to
 * EmptyStateManager and listens for colour-change broadcasts, onShow starts the periodic refresh
 * and onHide stops it. A colour-change broadcast reloads the index view and the current tab plus
 * its neighbours.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.quotecenter.adapter.TabFragmentPagerAdapter;
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager;
import com.sollenex.android.stockmodule.util.NavigatorFactory;
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment;
import com.sollenex.android.stockmodule.view.MarketIndexView;
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.util.StockUtils;

import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import rx.Subscription;
import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;

public class FundCenterFragment extends BaseLazyTabFragment {

    private View rootView;
    private MultiPurposeViewPager viewPager;
    private String[] tabTitles;
    private MagicIndicator indicator;
    private TabFragmentPagerAdapter pagerAdapter;
    /**
     * Period of the index refresh in startAutoRefresh; the first run has no delay.
     */
    private long refreshIntervalSeconds = 3;
    /**
     * Built in initTabs during onCreate, so it exists before onCreateView's adapter reads it;
     * refreshTabs indexes it by pager position.
     */
    private Fragment[] tabFragments;
    private FrameLayout marketIndexContainer;
    private MarketIndexView marketIndexView;
    /**
     * Non-null only while the periodic refresh is scheduled; startAutoRefresh checks it to avoid a
     * second task and stopAutoRefresh clears it.
     */
    private Subscription refreshSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because the adapter and the navigator both read tabTitles
        // and tabFragments.
        initTabs();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance; later calls return the same view, so the
        // pager, adapter and child fragments are not recreated.
        if(rootView == null) {
            super.onCreateView(inflater,container,savedInstanceState);
            rootView = getLayoutInflater().inflate(R.layout.fund_center_fragment,container,false);
            viewPager = (MultiPurposeViewPager) rootView.findViewById(R.id.pager);
            marketIndexContainer = (FrameLayout) rootView.findViewById(R.id.market_index_container);
            indicator = (MagicIndicator) rootView.findViewById(R.id.indicator);
            pagerAdapter = new FundPagerAdapter(getChildFragmentManager());
            addFragment(pagerAdapter);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnlySwipeOutNeverSwipeInner(true);
            indicator.setNavigator(NavigatorFactory.instance.createEqualWidthNavigator(viewPager,getContext(),tabTitles));
            ViewPagerHelper.bind(indicator,viewPager);
            // Empties the container first so that only the index view created below is shown in
            // it.
            if(marketIndexContainer != null && marketIndexContainer.getChildCount() > 0) {
                marketIndexContainer.removeAllViews();
            }
            marketIndexView = new MarketIndexView(getContext(), MarketIndexView.MarketIndexSymbols.getCnIndices(),"", 0, "OUTFUND");
            marketIndexContainer.addView(marketIndexView.getContentView());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each tab switch reports event 2800/111; positions 0 to 3 also get a tab
                    // property, and any higher position is reported without one.
                    TrackEvent event = new TrackEvent(2800,111);
                    if(position == 0) {
                        event.addProperty("tab","");
                    } else if(position == 1) {
                        event.addProperty("tab","");
                    } else if(position == 2) {
                        event.addProperty("tab","");
                    } else if(position == 3) {
                        event.addProperty("tab","");
                    }
                    EventFacade.report(event);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // The cached view may still be attached to the previous container, and a view that has
            // a parent cannot be added to another one, so it is detached first.
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onFirstShow() {
        // Runs only on the first show, so the colour receiver is registered once rather than on
        // every show.
        EmptyStateManager.Companion.getInstance().schedule("OUTFUND",rootView);
        registerColorChangeReceiver();
    }

    @Override
    public void onShow() {
        // Paired with onHide, so the timer runs only while this tab is visible.
        startAutoRefresh();
    }

    @Override
    public void onHide() {
        stopAutoRefresh();
    }

    private void registerColorChangeReceiver() {
        Subscription subscription = ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        handleColorChanged(intent);
                    }
                    public void handleColorChanged(Intent intent) {
                        refreshTabs();
                    }
                });
        // Given to the base class, which keeps it with the fragment's other subscriptions.
        addSubscription(subscription);
    }

    // Refreshes the index view and the current tab together with its neighbours.
    private void refreshTabs() {
        if(marketIndexView != null) {
            marketIndexView.refresh();
        }
        if(viewPager != null) {
            if(this.tabFragments != null) {
                // With four tabs: on tab 0 it reloads tabs 0 and 1 and skips -1; on tab 3 it
                // reloads 3, skips 4 and reloads 2.
                int pos = viewPager.getCurrentItem();
                if(pos < tabFragments.length) {
                    refreshFragment(tabFragments[pos]);
                }
                pos += 1;
                if(pos < tabFragments.length) {
                    refreshFragment(tabFragments[pos]);
                }
                pos -= 2;
                if(pos >= 0) {
                    refreshFragment(tabFragments[pos]);
                }
            }
        }
    }

    private void refreshFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // Only the two tab types created in initTabs can reload; any other fragment is ignored.
        if(fragment instanceof SaleHotFragment) {
            ((SaleHotFragment)fragment).reload();
        } else if(fragment instanceof  MultiRankFragment) {
            ((MultiRankFragment)fragment).reload();
        }
    }

    private void initTabs() {
        // The array needs at least four entries, since indexes 1 to 3 are read below; each
        // MultiRankFragment receives its own tab title.
        tabTitles = getResources().getStringArray(R.array.quotes_center_fund_types);
        tabFragments = new Fragment[]{
                SaleHotFragment.newInstance("OUTFUND"),
                MultiRankFragment.newInstance("", tabTitles[1], "OUTFUND"),
                MultiRankFragment.newInstance("", tabTitles[2], "OUTFUND"),
                MultiRankFragment.newInstance("", tabTitles[3], "OUTFUND"),
        };
    }

    class FundPagerAdapter extends TabFragmentPagerAdapter {

        public FundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount follows the title count, and the modulo keeps the index inside the fragment
            // array, e.g. position 5 with four fragments returns index 1.
            return tabFragments[position % tabFragments.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

    }

    private void startAutoRefresh() {
        // Outside trading time no task is scheduled; the index view is refreshed once, and only if
        // the fragment is resumed.
        if (!StockUtils.isTradingTime()) {
            if(isResumed() && marketIndexView != null) {
                marketIndexView.refresh();
            }
            return;
        }
        // onShow can fire repeatedly, and this null check keeps the periodic task to a single
        // instance.
        if(refreshSubscription == null) {
            // Starts immediately and then repeats every refreshIntervalSeconds; each tick checks
            // isResumed, so a paused fragment skips the refresh.
            this.refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    if(isResumed() && marketIndexView != null) {
                        marketIndexView.refresh();
                    }
                }
            },0,refreshIntervalSeconds,TimeUnit.SECONDS);
        }
    }

    private void stopAutoRefresh() {
        if(refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            // Cleared so that the next startAutoRefresh can schedule a new task.
            refreshSubscription = null;
        }
    }

}
