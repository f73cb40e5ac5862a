/*
 * Shows the index categories as a row of titles over a pager, with one IndexMassFirstLevelView
 * page for each first-level category, plus a search bar that opens another routed page. getView
 * inflates the layout and wires the pager, the title navigator and the search click. firstVisible
 * then loads the categories, first from CacheManager and then from getIndexMassCategory. The
 * pager's views and the navigator's titles are both read from the shared categories field. They
 * stay the same length only because initIndexCategoryPages rebuilds them together.
 */
package com.sollenex.fund.quoation.index;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.indexmass.IndexMassCategoryRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.CacheManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

@DJRouteNode(path = "/index-mass", pageId = 217, desc = "指数集结列表页")
public class IndexMassListPage extends FunctionPage {


    /**
     * 输入框
     */
    private LinearLayout searchLayout;

    /**
     * 主view
     */
    private SwitchSwipeEnableViewPager viewPager;

    /**
     * pagerIndicator
     */
    private MagicIndicator indicator;

    /**
     * view适配器对象
     */
    private ViewListPagerAdapter categoryAdapter;

    /**
     * 适配器
     */
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * viewpager数据源
     */
    private List<IndexMassCategoryRsp.FirstCategory> categories = null;

    /**
     * indexCategory是否需要刷新
     */
    private boolean isRefresh;


    public IndexMassListPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
    }

    /**
     * Builds one page view per category, in list order, and hands them to the pager before telling
     * the navigator to re-read getCount and its titles, so both show the same categories. A null
     * or empty categories list leaves the pager and titles as they were. It uses categoryAdapter
     * and navigatorAdapter, which initViews creates, so getView must have run first.
     */
    private void initIndexCategoryPages() {
        if(categories != null&& categories.size() > 0){
            List<View> viewList = new ArrayList<>();
            for (IndexMassCategoryRsp.FirstCategory firstCategory : categories) {
                View view = createIndexItem(firstCategory);
                viewList.add(view);
            }
            categoryAdapter.setViews(viewList);
            navigatorAdapter.notifyDataSetChanged();
        }

    }

    //生成每个indexView
    private View createIndexItem(IndexMassCategoryRsp.FirstCategory firstCategory) {
        // Each call makes a fresh view that receives the host activity, this page and the one
        // category it shows.
        IndexMassFirstLevelView addIndexView = new IndexMassFirstLevelView(getHostActivity(),this, firstCategory);
        return addIndexView;
    }

    /**
     * Cache first, then network. With a cache hit, pages are built at once and isRefresh stays
     * false. The network reply then only updates the cache and does not rebuild the pages. With
     * no cache, isRefresh is true and the reply builds the pages.
     */
    private void initIndexCategory() {
        // Cleared first so that only a cache miss in this call makes the reply below rebuild the
        // pages.
        isRefresh = false;
        // The key matches the one onNext writes, so a successful reply becomes the cached list the
        // next time this method runs.
        IndexMassCategoryRsp localRsp = CacheManager.getInstance(getHostActivity()).get("key_cache_index_mass_category", IndexMassCategoryRsp.class);
        if (localRsp != null) { //如果本地有缓存信息
            categories = localRsp.items;
            initIndexCategoryPages();
        } else {
            //如果本地没有数据，就请求完接口通知刷新
            isRefresh = true;
        }

        //获取接口数据，同步categories数据，请求完成后保存本地缓存
        HttpSubscriber<IndexMassCategoryRsp> subscriber = new HttpSubscriber<IndexMassCategoryRsp>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog shows even when cached pages are already on screen; each
                // callback overridden below dismisses it.
                showLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
                // Failure paths show the empty view only when no pages were built from the cache.
                if (isRefresh) {
                    showEmptyView();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
                if (isRefresh) {
                    showEmptyView();
                }
            }

            @Override
            public void onRspError(int errorCode, String errorDesc) {
                super.onRspError(errorCode, errorDesc);
                dismissLoadingDialog();
                if (isRefresh) {
                    showEmptyView();
                }
            }

            @Override
            public void onNext(IndexMassCategoryRsp rsp) {
                // A null reply only dismisses the dialog; any pages already built stay as they
                // are.
                dismissLoadingDialog();
                if (rsp != null) {
                    CacheManager.getInstance(getHostActivity()).put("key_cache_index_mass_category", rsp);
                    // The categories field is replaced only when the pages are rebuilt.
                    // getCount and onTitleClick read this field.
                    if (isRefresh) {
                        categories = rsp.items;
                        initIndexCategoryPages();
                    }
                }
            }

        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2()
                .getIndexMassCategory(subscriber);
    }

    /**
     * Adjust mode spreads the titles across the indicator's width. The adapter reads categories
     * each time it is asked, so it shows whatever list the field holds at the next
     * notifyDataSetChanged.
     */
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getHostActivity());
        commonNavigator.setAdjustMode(true);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Zero until categories arrive, so the navigator starts with no titles.
                return categories == null ? 0 : categories.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // A null category or an empty name leaves the title blank but still creates the
                // view, so title indexes keep matching pager positions.
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new IndicatorIndexTitleView(context);
                if (categories != null) {
                    IndexMassCategoryRsp.FirstCategory firstCategory = categories.get(index);
                    if (firstCategory != null && !TextUtils.isEmpty(firstCategory.categoryName)) {
                        colorTransitionPagerTitleView.setText(firstCategory.categoryName);
                    }
                }
                colorTransitionPagerTitleView.setTextSize(14f);
                colorTransitionPagerTitleView.setNormalColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                colorTransitionPagerTitleView.setSelectedColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                // The lambda captures index, so each title always selects the pager page at the
                // same position.
                colorTransitionPagerTitleView.setOnClickListener(v -> onTitleClick(index, v));
                return colorTransitionPagerTitleView;
            }

            // Logs the tapped category's name with the click event, then moves the pager. Swiping
            // is off, so this is how the user changes pages.
            private void onTitleClick(int index, View view) {
                EventUtils.trackEventWithProperties(14100, 2,
                        new Pair<>("type", categories.get(index).categoryName));
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineWidth(UIUtil.dip2px(context, 15));
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ResourceUtil.getColor(R.color.common_main_color));
                return indicator;
            }

        };
        commonNavigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(commonNavigator);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Categories load on first visibility rather than in getView, so the cache lookup and
        // request wait until the page is first shown.
        initIndexCategory();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.index_mass));
    }

    @Override
    public int getPageID() {
        return 217;
    }

    @Override
    public View getView() {
        // Inflated without a parent; the caller attaches the returned view.
        View mainView = ViewInflater.inflate(R.layout.page_index_mass_list, null, false);
        // The page-view event is recorded each time getView builds the layout.
        EventUtils.trackEvent(14100, 0);
        initViews(mainView);
        return mainView;
    }

    /**
     * initIndicator creates navigatorAdapter here, and initIndexCategoryPages later depends on it
     * together with categoryAdapter.
     */
    private void initViews(View mainView) {
        searchLayout = mainView.findViewById(R.id.ll_search);
        viewPager = mainView.findViewById(R.id.pager);
        indicator = mainView.findViewById(R.id.indicator);
        categoryAdapter = new ViewListPagerAdapter();
        // With swiping disabled, pages change only through title taps.
        viewPager.setSwipeEnable(false);
        viewPager.setAdapter(categoryAdapter);
        initIndicator();
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEvent(14100, 1);
                RouteManager.getInstance().openPageSimple(mWindowController, 218);
            }
        });
        // Binding makes the indicator follow the pager's scroll offsets and selected page,
        // including changes made by onTitleClick through setCurrentItem.
        ViewPagerHelper.bind(indicator, viewPager);
    }


}
