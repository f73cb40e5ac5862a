/*
 * Hosts three level-2 market data pages for one quote: a buy/sell queue, large orders and price
 * statistics, switched through a tab indicator over a ViewPager whose swiping is turned off. The
 * page count comes from a string array of titles, and the last selected page is saved in
 * StockPreferences and reopened when the view is created or restorePosition is called. Each page
 * selection also reports a tracking event. Child fragments get user-visible hints kept in step
 * with this fragment: only the current page is marked visible while this fragment is visible, and
 * all are hidden on pause. Callers push order book data and display flags through methods that
 * forward to the first page.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder;
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment;
import com.sollenex.android.stockmodule.stockdetail.view.AutoCalculateHeightViewPager;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.tradedata.PankouHolder;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for HS level 2
 */
public class HsLevel2Fragment extends ThemedBaseFragment {

    /**
     * Each child page is given this pager through setViewPager when it is created.
     */
    public AutoCalculateHeightViewPager viewPager;

    private StockQuote quote;
    /**
     * Index 0 must be a BuySellQueueFragment, since the update methods below cast it to that type.
     */
    public Fragment[] fragments;

    private String[] titles;

    private FragmentPagerAdapter pagerAdapter;
    private MagicIndicator indicator;
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            quote = getArguments().getParcelable("extra_portfolio");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept and reused on later calls; it is removed from container before
        // being returned so it can be attached again.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_hs_level2, container, false);
            // Titles are loaded only on first inflation and set both the tab count and the pager's
            // page count.
            titles = getResources().getStringArray(R.array.stock_detail_hs_level2);
        } else {
            if (container != null) {
                container.removeView(contentView);
            }
        }

        return contentView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // Must follow initViews, because each child is handed viewPager, which initViews assigns.
        createFragments();
        selectFirstPage();

        // Defaults to page 0 when nothing has been saved; moving from page 0 to a different saved
        // page fires onPageSelected, which reports an event and saves the position again.
        int lastPage = StockPreferences.getLargeOrderOrPricePoints(getContext(), 0);
        viewPager.setCurrent(lastPage);
        viewPager.setCurrentItem(lastPage);
    }
    
    // 恢复上次选择的页面
    public void restorePosition() {
        if (viewPager != null) {
            int lastPage = StockPreferences.getLargeOrderOrPricePoints(getContext(), 0);
            viewPager.setCurrent(lastPage);
            viewPager.setCurrentItem(lastPage);
        }
    }
    
    public void refreshFirstFragment() {
        // Calls made before the view and children exist are ignored.
        if (viewPager != null && fragments != null && fragments.length > 0) {
            BuySellQueueFragment queueFragment = (BuySellQueueFragment) fragments[0];
            queueFragment.refreshPanKou();
        }
    }

    public void updateFirstFragment(PankouHolder pankouHolder, StockQuote quote, ChartStock stockInfo) {
        if (viewPager != null && fragments != null && fragments.length > 0) {
            BuySellQueueFragment queueFragment = (BuySellQueueFragment)fragments[0];
            queueFragment.updateLevel2(pankouHolder, 1, quote, stockInfo);
        }
    }

    public void updateFirstFragmentFlags(Boolean isShowCb, Boolean isShowSl) {
        if (viewPager != null && fragments != null && fragments.length > 0) {
            BuySellQueueFragment queueFragment = (BuySellQueueFragment)fragments[0];
            queueFragment.bindData(isShowCb, isShowSl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming reapplies the visibility hints, so only the current page is marked visible when
        // this fragment itself is visible.
        syncFragmentVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing marks every child hidden, whatever page is selected.
        hideFragments();
    }

    private void initViews() {
        viewPager = (AutoCalculateHeightViewPager) contentView.findViewById(R.id.hs_level2_pager);
        // With swiping off, pages change through the tab titles, each built with this pager and
        // its index.
        viewPager.setSwipeEnable(false);

        indicator = (MagicIndicator) contentView.findViewById(R.id.hs_level2_indicator);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                return TitleViewBuilder.create(context)
                        .setIndex(index)
                        .setViewPager(viewPager)
                        .setText(titles[index])
                        .setTextSize(13)
                        .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                        .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                        .build();
            }

            @NotNull
            @Override
            public IPagerIndicator getIndicator(@Nullable Context context) {
                IPagerIndicator indicator = LinePagerIndicatorBuilder.create(context)
                        .setLineWidth((int) DisplayUtils.dipToPxFloat(8))
                        .setLineHeight((int)DisplayUtils.dipToPxFloat(3))//线条的高度dp
                        .setRoundRadius(100f)
                        .setYOffset((int) DisplayUtils.dipToPxFloat(3))
                        .setColors(new Integer[]{DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)})
                        .setMode(2)
                        .build();
                return indicator;
            }
        });
        // Adjust mode spreads the titles across the navigator's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);

        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);

        pagerAdapter = new HsLevel2PagerAdapter(getChildFragmentManager());

        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // initViews runs on every onViewCreated and the content view can be reused, so the old
        // listener is removed first to avoid stacking duplicate listeners on the same pager.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager recalculates its height for the page under the scroll position.
                viewPager.adjustHeight(position);
            }

            @Override
            public void onPageSelected(int position) {
                setSelectedFragment(position);

                // 上次选择的 position 更新
                StockPreferences.setLargeOrderOrPricePoints(getContext(), position);

                // The default branch covers page 0 as well as any position beyond 2.
                switch (position) {
                    default:
                        EventFacade.report(new TrackEvent(1600, 180));
                        break;
                    case 1:
                        EventFacade.report(new TrackEvent(1600, 181));
                        break;
                    case 2:
                        EventFacade.report(new TrackEvent(1600, 182));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Marks only the child at position visible; a position matching no index, such as -1, hides
     * them all.
     */
    private void setSelectedFragment(int position) {
        if (fragments == null) {
            return;
        }

        for (int i = 0; i < fragments.length; i++) {
            fragments[i].setUserVisibleHint(position == i);
        }
    }

    private void clearFragmentVisibility() {
        if (fragments == null) {
            return;
        }

        for (int i = 0; i < fragments.length; i++) {
            fragments[i].setUserVisibleHint(false);
        }
    }

    private void syncFragmentVisibility() {
        // When this fragment is hidden, every child is hidden regardless of the current page.
        if (!getUserVisibleHint()) {
            setSelectedFragment(-1);
            return;
        }

        if (viewPager != null) {
            setSelectedFragment(viewPager.getCurrentItem());
        }
    }

    private void hideFragments() {
        // Nothing is cleared before the view has been created.
        if (viewPager == null) {
            return;
        }

        clearFragmentVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        syncFragmentVisibility();
    }

    private void createFragments() {
        // Children already held by the child fragment manager are kept when the view is recreated.
        if (fragments != null) {
            return;
        }
        // The page indices 0, 1 and 2 passed in match each child's position in fragments.
        BuySellQueueFragment buySellQueueFragment = BuySellQueueFragment.Companion.newInstance(0, quote);
        buySellQueueFragment.setViewPager(viewPager);
        LargeOrderFragment largeOrderFragment = LargeOrderFragment.Companion.newInstance(1, 0, quote);
        largeOrderFragment.setViewPager(viewPager);
        PriceStatisticsFragment priceStatisticsFragment = PriceStatisticsFragment.Companion.newInstance(2, quote);
        priceStatisticsFragment.setViewPager(viewPager);

        fragments = new Fragment[] {
                buySellQueueFragment,
                largeOrderFragment,
                priceStatisticsFragment
        };
    }

    private void selectFirstPage() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Serves the shared fragments array from the outer class, with the title count setting how
     * many pages exist.
     */
    class HsLevel2PagerAdapter extends FragmentPagerAdapter {


        public HsLevel2PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the last fragment wrap around, e.g. position 4 with three fragments
            // returns fragments[1].
            Fragment fragment = fragments[position % fragments.length];
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }

        @Override
        public int getCount() {
            return titles.length;

        }
    }
}
