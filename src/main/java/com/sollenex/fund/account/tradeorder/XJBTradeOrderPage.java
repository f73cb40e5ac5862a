/*
 * Trade-record page built from four HoldingTradeOrderListPage tabs (all, transfer in, transfer
 * out, other) in a ViewPager under a TabLayout. Each tab's refresh layout is its pager page.
 * Selecting a tab reports event 10051 and reloads that tab from page 1. firstVisible loads the
 * first tab, because the tab listener misses its initial selection.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.DJEvent;

import java.util.ArrayList;
import java.util.List;

@DJRouteNode(path = "/xjb/trade/orders", desc = "现金宝交易记录", pageId = 57)
public class XJBTradeOrderPage extends FunctionPage {

    String fdCode;
    public XJBTradeOrderPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle != null) {
            fdCode = bundle.getString("key_fd_code");
        }
        setupViews();
    }

    FrameLayout container;
    List<HoldingTradeOrderListPage> tabs = new ArrayList<>();

    void setupViews(){
        container = new FrameLayout(getHostActivity());
        container.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        setupTabPager();
    }

    /**
     * Uses the same layout as the general trade page. Each pager page is a tab's refresh layout
     * matched by identity, and destroyItem only detaches it, so the tab objects stay in tabs.
     */
    void setupTabPager(){
        LinearLayout ll = (LinearLayout)LayoutInflater.from(getHostActivity()).inflate(R.layout.trade_detail_page_all,container,false);
        TabLayout tabLayout = (TabLayout)ll.findViewById(R.id.v_tab);
        ViewPager viewPager = (ViewPager)ll.findViewById(R.id.v_pager);
        tabs.add(createTab("全部","all"));
        tabs.add(createTab("转入","buy"));
        tabs.add(createTab("转出","sale"));
        tabs.add(createTab("其他","other"));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getFilterKey();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(tabs.get(position).getRefreshLayout());
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(tabs.get(position).getRefreshLayout());
                return tabs.get(position).getRefreshLayout();
            }

        });

        tabLayout.setupWithViewPager(viewPager);

        // This listener is added after setupWithViewPager, so the initial selection of tab 0 is
        // not delivered to it. Reselecting the current tab does nothing, and moving to another tab
        // reports the event and then reloads that tab from page 1.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                EventManager.getInstance().report(new DJEvent(10051, 2));
                tabs.get(tab.getPosition()).loadPage(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        container.addView(ll,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every tab list gets this page as its host. The title goes into filterKey and the type into
     * tradeType, for example ("转出", "sale").
     */
    HoldingTradeOrderListPage createTab(String title, String type){
        HoldingTradeOrderListPage orderListPage = new HoldingTradeOrderListPage(this);
        orderListPage.filterKey = title;
        orderListPage.tradeType = type;
        return orderListPage;
    }

    /**
     * Only the first tab is loaded here. The other tabs load when first selected.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        tabs.get(0).loadPage(1);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("交易记录");
    }

    @Override
    public View getView() {
        return container;
    }

    /**
     * Matches pageId 57 in the route annotation.
     */
    @Override
    public int getPageID() {
        return 57;
    }
}
