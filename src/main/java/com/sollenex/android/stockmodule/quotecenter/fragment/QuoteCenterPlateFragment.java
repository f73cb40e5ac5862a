/*
 * Shows one market's plate lists as tabs in a pager, with one IndustryPlatePresenter per tab, and
 * keeps the visible tab refreshed. The page type taken from the arguments picks the tab set, the
 * title and whose trading hours gate the refresh. onViewCreated sets up the title bar, then the
 * pager, then starts a single-thread executor that reloads the presenter at currentIndex every 15
 * seconds while that market trades. onDestroyView shuts the executor down, and tab views and
 * switches are reported as track events.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.router.DefaultUrlOpener;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.android.stockmodule.view.IndustryPlatePresenter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.util.StockUtils;

import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class QuoteCenterPlateFragment extends ThemedFragment {
    /**
     * Defaults used by pagerAdapter when the arguments carry no "arg_order" or "arg_order_by".
     */
    private final String sortOrder = "desc";// 降序(desc)/增序(asc)
    private final String sortField = "percent";// 排序字段:percent（涨跌幅）
    /**
     * tabTitles and tabTypes are parallel arrays: the page at index i is titled tabTitles[i] and
     * loads plate type tabTypes[i]. initArguments replaces both together, so their lengths stay
     * equal.
     */
    private String[] tabTitles = {"行业", "概念", "地区"};
    private String[] tabTypes = {"SW2014", "0003", "AREA"};
    /**
     * Written on the main thread (setupViewPager, onPageSelected) and read by refreshTask on the
     * executor thread, hence volatile.
     */
    private volatile int currentIndex;
    private String pageType;
    private String source = "";

    /**
     * Presenters keyed by pager position, filled by instantiateItem. refreshPage reads this on the
     * refresh thread, so that read and the writes lock on the array itself.
     */
    private SparseArray<IndustryPlatePresenter> pageViews;

    private NonSwipeableViewPager viewPager;
    private TabPageIndicator tabIndicator;

    /**
     * Created lazily by startRefresh and nulled by stopRefresh, so a recreated view gets a new
     * executor.
     */
    private ScheduledThreadPoolExecutor refreshExecutor;

    /**
     * Both the initial delay and the gap between the end of one run and the start of the next.
     */
    private static final long refreshIntervalSeconds = 15L;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before onCreate, because initArguments reads it without
        // a null check.
        initArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = themedInflater.inflate(R.layout.frag_quote_center_industry_list,
                container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initArguments recover the type when the arguments carry none.
        outState.putString("arg_page_type", pageType);
    }

    /**
     * pageType comes from the arguments first, then the saved state, then falls back to "SW2014".
     * It then selects the tab set. For example, "0004" gives the two tabs GICS and 0004, and
     * setupViewPager later opens index 1.
     */
    private void initArguments(Bundle savedInstanceState) {
        pageType = getArguments().getString("arg_page_type", null);
        source = getArguments().getString("arg_source", null);
        if (TextUtils.isEmpty(pageType) && savedInstanceState != null) {
            pageType = savedInstanceState.getString("arg_page_type", null);
        }
        if (TextUtils.isEmpty(pageType)) {
            // default type
            pageType = "SW2014";
        }

        // Created here so it exists before the adapter or refresh task touch it.
        pageViews = new SparseArray<>();
        // There is no default branch, so an unknown type keeps the three-tab arrays from the field
        // initializers.
        switch (pageType) {
            case "SW2014":
            case "0003":// 概念
            case "AREA":// 地区
                tabTitles = new String[]{"行业", "概念", "地区"};
                tabTypes = new String[]{"SW2014", "0003", "AREA"};
                break;
            case "GICS":// 美股行业
            case "0004": {// 美股概念
                tabTitles = new String[]{"行业", "概念"};
                tabTypes = new String[]{"GICS", "0004"};
            }
            break;
            case "HS": // 港股行业
                tabTitles = new String[]{"行业"};
                tabTypes = new String[]{"HS"};
                break;
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        setupTitleBar();
        setupViewPager();
        startRefresh();
    }

    /**
     * Hides the support action bar and fills the layout's own title row instead. An unknown
     * pageType leaves the title empty.
     */
    private void setupTitleBar() {
        getSupportBar().hide();

        String title = "";
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                title = getString(R.string.quote_center_hs_plate_title);
                break;
            case "GICS":
            case "0004":
                title = getString(R.string.quote_center_us_plate_title);
                break;
            case "HS":
                title = getString(R.string.quote_center_hk_plate_title);
                break;
        }

        TextView tvTitle = (TextView) findViewById(R.id.action_title);
        tvTitle.setText(title);

        View backView = findViewById(R.id.action_back);
        backView.setOnClickListener(this::onBackClick);

        ImageView ivSearch = (ImageView) findViewById(R.id.action_icon);
        // The icon is resolved from a theme attribute so it follows the current theme.
        ivSearch.setImageResource(DisplayUtils.getThemeResourceId(R.attr.attr_icon_tool_search, getActivity().getTheme()));
        ivSearch.setOnClickListener(this::onSearchClick);
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    private void onSearchClick(View view) {
        openSearch();
    }

    /**
     * Opens the search route tagged with its origin page and reports the click position.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_from_page", "mtl");
        DefaultUrlOpener.INSTANCE.open(getContext(), "/u_search", bundle);
        EventFacade.reportPosition(2800, 131);
    }

    private void setupViewPager() {
        tabIndicator = getView().findViewById(R.id.indicator);
        // style
        TabIndicatorStyler.stylePageIndicator(tabIndicator);

        viewPager = getView().findViewById(R.id.view_pager);
        // A limit equal to the tab count has the pager create every page and keep it, so pageViews
        // gets an entry for each tab the refresh can target.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions above pageViews.size() are ignored. Otherwise the index becomes the
                // refresh target before the page is told it is shown.
                if (position > pageViews.size()) {
                    return;
                }

                currentIndex = position;
                notifyPageShown(position);
                trackTabSwitch(position);
                trackTabView(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The indicator builds its tabs from the pager's adapter, so the adapter is set first.
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // The single-tab case (type "HS") hides the indicator.
        if(tabTitles.length>1){
            tabIndicator.setVisibility(View.VISIBLE);
        }else {
            tabIndicator.setVisibility(View.GONE);
        }
        // Opens the tab matching pageType. For example, "AREA" gives index 2; a type missing from
        // tabTypes gives indexOf -1, which is clamped to 0. The initial tab view is reported here
        // directly.
        currentIndex = Math.max(0, Arrays.asList(tabTypes).indexOf(pageType));
        viewPager.setCurrentItem(currentIndex);
        trackTabView(currentIndex);
    }

    /**
     * Returns the selected tab index.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Each page's root view is itself the page key returned to the pager, which is why
     * isViewFromObject compares by identity. destroyItem removes only the view and leaves the
     * presenter in pageViews.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            // The sort field and order come from the arguments, defaulting to "percent" and
            // "desc".
            IndustryPlatePresenter pageView = new IndustryPlatePresenter(QuoteCenterPlateFragment.this, tabTypes[position],
                    getArguments().getString("arg_order_by", sortField),
                    getArguments().getString("arg_order", sortOrder));

            synchronized (pageViews) {
                // A page created again for the same position replaces the earlier presenter.
                pageViews.put(position, pageView);
            }

            container.addView(pageView.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            pageView.getRootView().setTag(position);

            return pageView.getRootView();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    /**
     * Does nothing if the page at that position has not been instantiated yet.
     */
    private void notifyPageShown(int position) {
        if (pageViews.get(position) != null) {
            pageViews.get(position).autoRefresh();
        }
    }

    /**
     * Runs on the executor thread. The presenter is fetched under the lock, but reloadData is
     * called outside it so the lock is not held during the reload.
     */
    private void refreshPage(int position) {
        IndustryPlatePresenter pageView;
        synchronized (pageViews) {
            pageView = pageViews.get(position);
        }
        if (pageView != null) {
            pageView.reloadData();
        }
    }

    /**
     * The first run comes 15 seconds after the call. Each call adds another scheduled task, so it
     * pairs with the stopRefresh in onDestroyView.
     */
    private void startRefresh() {
        if (refreshExecutor == null) {
            refreshExecutor = new ScheduledThreadPoolExecutor(1);
        }
        refreshExecutor.scheduleWithFixedDelay(refreshTask, refreshIntervalSeconds, refreshIntervalSeconds,
                TimeUnit.SECONDS);
    }

    private void stopRefresh() {
        // shutdownNow cancels the scheduled task and interrupts any run in progress. Nulling the
        // field lets the next startRefresh build a fresh executor.
        if (refreshExecutor != null && !refreshExecutor.isTerminating()) {
            refreshExecutor.shutdownNow();
            refreshExecutor = null;
        }
    }

    /**
     * Checks the trading hours of the market that pageType belongs to. An unknown type keeps
     * isTrading true, so refreshing continues. It reads currentIndex at run time, so it always
     * targets the latest selected tab.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            boolean isTrading = true;
            switch (pageType) {
                case "SW2014":
                case "0003":
                case "AREA":
                    isTrading = StockUtils.isHsMarketTrading();
                    break;
                case "GICS":
                case "0004":
                    isTrading = StockUtils.isUsMarketTrading();
                    break;
                case "HS":
                    isTrading = StockUtils.isHkMarketTrading();
                    break;
            }

            if (isTrading) {
                refreshPage(currentIndex);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopRefresh();
    }

    private void trackTabSwitch(int position) {
        // The switch event carries the category name, a fixed source "2" and the tab title.
        TrackEvent event = new TrackEvent(2800, 132);
        event.addProperty("type", StockDataUtils.getPlateCategoryName(pageType, false));
        event.addProperty("source", "2");
        event.addProperty("tab", tabTitles[position]);
        EventFacade.report(event);
    }

    private void trackTabView(int position) {
        // Reported both for the initial tab and on each selection.
        TrackEvent event = new TrackEvent(2800, 214);
        event.addProperty("tab", tabTitles[position]);
        event.addProperty("type", StockDataUtils.getPlateCategoryName(pageType, false));
        EventFacade.report(event);
    }
}
