/*
 * Trade-record page that holds two views in one FrameLayout: a pager of five TradeOrderListPage
 * tabs split by trade type, and a separate "wait" list outside the pager. Two title-bar buttons
 * set selectedType and call switchPage, which shows one view and hides the other. The bundle's
 * "key_data" byte chooses the starting view. Selecting a tab reloads that tab from page 1.
 * firstVisible loads the first tab and the wait list, and it shows a tip dialog while
 * AppPreferences still reports the first showing.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.logging.core.Logger;
import com.google.android.material.tabs.TabLayout;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

@DJRouteNode(path = "/trade/order", desc = "交易记录页", pageId = 18)
public class TradeOrderPage extends FunctionPage {

    /**
     * A null bundle leaves selectedType at 0. The lists are not requested here; firstVisible
     * requests them.
     */
    public TradeOrderPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        if (bundle != null) {
            selectedType = bundle.getByte("key_data", (byte)0);
        }
        setupViews();
        showBgLoading();
    }

    /**
     * Also set by the two title buttons. setupViews and switchPage act only on 0 and 1 and ignore
     * any other value.
     */
    byte selectedType = 0;//0 all, 1 在途
    FrameLayout container;
    /**
     * The wait-type list lives outside tabs and the pager and is shown only when selectedType is
     * 1.
     */
    TradeOrderListPage waitTab;
    /**
     * Pager tabs in display order. A position in this list matches the same position in the
     * ViewPager and the TabLayout.
     */
    List<TradeOrderListPage> tabs = new ArrayList<>();

    /**
     * The order matters. The pager and the wait list must exist before switchPage runs, and the
     * buttons must be created before they are clicked. performClick goes through the same
     * listeners that style the buttons and call switchPage, so starting with selectedType 1 also
     * reports the 10410 event.
     */
    void setupViews(){
        container = new FrameLayout(getHostActivity());
        container.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        setupTabPager();
        setupWaitTab();
        titleView = createTitleView();
        if (selectedType == 0) {
            allButton.performClick();
        } else if (selectedType == 1) {
            unconfirmButton.performClick();
        }
    }

    /**
     * The inflated pager layout, which switchPage shows or hides as a whole.
     */
    View pageView;
    void setupTabPager(){
        LinearLayout ll = (LinearLayout)LayoutInflater.from(getHostActivity()).inflate(R.layout.trade_detail_page_all,container,false);
        TabLayout tabLayout = (TabLayout)ll.findViewById(R.id.v_tab);
        ViewPager viewPager = (ViewPager)ll.findViewById(R.id.v_pager);
        tabs.add(createTab("全部","all"));
        tabs.add(createTab("买入","buy"));
        tabs.add(createTab("卖出","sale"));
        tabs.add(createTab("分红","div"));
        tabs.add(createTab("其他","other"));
        // Each page is the tab's refresh layout itself, so isViewFromObject compares by identity.
        // destroyItem only detaches the view and the tab objects stay in tabs, so a page shown
        // again re-adds the same layout.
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

        // Builds one tab per adapter page, with each title taken from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // This listener is added after setupWithViewPager, so it never sees the first tab's
        // initial selection, and firstVisible loads that tab instead. Reselecting the current tab
        // does nothing. Moving to another tab sets its hasMore to true and reloads page 1, so
        // going buy, then sell, then buy again fetches buy from page 1 twice.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.log(" tab selected  ");
                tabs.get(tab.getPosition()).setHasMore(true);
                tabs.get(tab.getPosition()).loadPage(1);
                EventManager.getInstance().report(new DJEvent(10410, 2));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        pageView = ll;
        container.addView(ll,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every tab list gets this page as its host. The title goes into filterKey and the type into
     * tradeType, for example ("卖出", "sale").
     */
    TradeOrderListPage createTab(String title,String type){
        TradeOrderListPage orderListPage = new TradeOrderListPage(this);
        orderListPage.filterKey = title;
        orderListPage.tradeType = type;
        return orderListPage;
    }

    /**
     * Added to the container after the pager, over the same full area. switchPage keeps only one
     * of the two visible.
     */
    void setupWaitTab(){
        waitTab = createTab("在途","wait");
        container.addView(waitTab.getRefreshLayout(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Any value other than 0 or 1 leaves both visibilities as they are.
     */
    void switchPage(){
        switch (selectedType){
            case 0:
                pageView.setVisibility(View.VISIBLE);
                waitTab.getRefreshLayout().setVisibility(View.GONE);
                break;
            case 1:
                pageView.setVisibility(View.GONE);
                waitTab.getRefreshLayout().setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getPageID() {
        return 18;
    }

    @Override
    public View getView() {
        return container;
    }

    /**
     * Puts a back item on the left and the button pair from createTitleView in the centre. That
     * pair is built during construction by setupViews.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        TitleBar.TitleBarItem item = TitleBar.createBackItem();
        config.leftItems.add(item);
        item = TitleBar.createViewItem(titleView);
        config.centerItems.add(item);
        return config;
    }

    View titleView;
    TextView allButton;
    TextView unconfirmButton;
    /**
     * The view is inflated without a parent, so the layout params that fill the title area are set
     * here. The two listeners mirror each other: the chosen button gets the selected text colour
     * and its side's selected background (left for all, right for unconfirm). The other button
     * gets the plain colour and no background.
     */
    View createTitleView(){
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        View v = inflater.inflate(R.layout.trade_detail_title,null);
        allButton = (TextView)v.findViewById(R.id.all);
        unconfirmButton = (TextView)v.findViewById(R.id.unconfirm);
        v.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 0;
                allButton.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color_select, getHostActivity()));
                allButton.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_left_select, getHostActivity()));
                unconfirmButton.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color, getHostActivity()));
                unconfirmButton.setBackgroundDrawable(null);
                switchPage();
            }
        });
        unconfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                allButton.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color, getHostActivity()));
                allButton.setBackgroundDrawable(null);
                unconfirmButton.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color_select, getHostActivity()));
                unconfirmButton.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_right_select, getHostActivity()));
                switchPage();
                // Only the switch to the wait view reports an event; the all button reports none.
                EventManager.getInstance().report(new DJEvent(10410, 1));
            }
        });
        return v;
    }

    /**
     * Loads page 1 of the first pager tab and of the wait list, whichever view is showing. The
     * first-show flag is cleared before the tip is scheduled. The no-argument Handler posts to the
     * calling thread's looper, and the tip runs 100 ms later.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        tabs.get(0).loadPage(1);
        waitTab.loadPage(1);
        if (AppPreferences.getInstance().isFirstShowTradeDetail()) {
            AppPreferences.getInstance().setFirstShowTradeDetail(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFirstTips();
                }
            },100);
        }
    }

    /**
     * The tip dialog has a transparent window and sits at the top centre, pushed down by the
     * common_120dp dimension. Its i_know button dismisses it.
     */
    void showFirstTips() {
        View v = ViewInflater.inflate(R.layout.plan_trans_first_show_tips,null);
        ((TextView)v.findViewById(R.id.content)).setText("点击可查看交易详情");
        final Dialog dlg = new Dialog(getHostActivity(), R.style.NoBgDialogStyle);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(v);
        Window dialogWindow = dlg.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.y = ResourceUtil.getDimensionPixelOffset(R.dimen.common_120dp);
        dialogWindow.setAttributes(lp);
        v.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }
}
