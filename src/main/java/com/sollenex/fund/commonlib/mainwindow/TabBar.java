/*
 * Bottom tab bar of the main window: a white vertical LinearLayout holding one horizontal row of
 * TabItems, one per main page. buildTabs fills the row and wires each tab to
 * MainWindowController.switchPage, using the page id stored in BaseMainPage.pageIds under the
 * tab's title. switchPage in turn calls updateSelection, which highlights the tab whose title maps
 * to the page being shown. Tabs given a double-click listener forward double taps to the current
 * page's onTabDoubleClick.
 */
package com.sollenex.fund.commonlib.mainwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundwindow.BasePage;
import com.sollenex.fund.commonlib.mainpages.mine.MinePage;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.moduleService.sns.ISNSService;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;

public class TabBar extends LinearLayout {
    /**
     * Read once when the class loads; MainWindowController uses it both as the bar's height and as
     * the content's bottom margin.
     */
    public final static int tabBarHeight = ResourceUtil.getDimensionPixelSize(R.dimen.tab_bar_height);

    private LinearLayout tabContainer = null;
    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();

    public TabBar(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        this.setBackgroundColor(Color.WHITE);
        this.setOrientation(LinearLayout.VERTICAL);

        this.setElevation(ResourceUtil.pxToDp(30));

        View line = new View(getContext());
        line.setBackgroundColor(ResourceUtil.getColor(R.color.line));

        // Tab items go into this row rather than into the bar itself, so buildTabs can clear them
        // with removeAllViews.
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The title must be a key of pageIds, since the looked-up Integer is unboxed into setId. Each
     * tab gets weight 1, so n tabs share the row width equally; four tabs, for example, take a
     * quarter each. Passing a double-click listener also installs TabItem's touch handling, which
     * replaces normal click dispatch.
     */
    public void addTab(String title, Drawable img, Drawable pressedImg, OnClickListener listener, TabItem.DoubleClickListener doubleClickListener) {
        final TabItem item = new TabItem(getContext());
        item.setText(title);
        item.setId(BaseMainPage.pageIds.get(title));
        item.setImage(img);
        item.setPressedIcon(pressedImg);
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        if(doubleClickListener != null){
            item.setDoubleClickListener(doubleClickListener);
        }
        LinearLayout.LayoutParams tabLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLayout.weight = 1.0f;
        tabLayout.gravity = Gravity.CENTER;
        tabContainer.addView(item, tabLayout);
    }

    /**
     * Same as the five-argument form but with no double-click listener, so the tab keeps ordinary
     * click handling.
     */
    public void addTab(String title, Drawable img, Drawable pressedImg, OnClickListener listener) {
        final TabItem item = new TabItem(getContext());
        item.setText(title);
        item.setId(BaseMainPage.pageIds.get(title));
        item.setImage(img);
        item.setPressedIcon(pressedImg);
        if (listener != null) {
            item.setOnClickListener(listener);
        }

        LinearLayout.LayoutParams tabLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLayout.weight = 1.0f;
        tabLayout.gravity = Gravity.CENTER;
        tabContainer.addView(item, tabLayout);
    }

    /**
     * Matches items by their displayed title looked up in pageIds, not by view id. A title missing
     * from pageIds gives null, which leaves that item unselected.
     */
    public void updateSelection(int viewID) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            final TabItem view = (TabItem) tabContainer.getChildAt(i);
            final String txt = view.getText();
            Integer pid = BaseMainPage.pageIds.get(txt);
            if (pid != null && pid.intValue() == viewID) {
                view.setItemPressed(true);
            } else {
                view.setItemPressed(false);
            }
        }
    }

    /**
     * Rebuilds the row from scratch on each call. Tab order is home, SNS, self-select, mine. The
     * SNS tab needs a registered SNS service and lite mode off, and self-select needs lite mode
     * off, so lite mode shows two tabs and the full set is four.
     */
    public void buildTabs(final MainWindowController controller) {
        tabContainer.removeAllViews();
        ISNSService snsService = null;
        snsService = ServiceRegistry.getInstance().getSnsService();
        AppService fund = (AppService)  RouterFacade.INSTANCE.getPlugin("Fund");
        //	首页
        TabItem.DoubleClickListener doubleClickListener = new TabItem.DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                BasePage basePage = controller.getCurrentPage();
                if (basePage != null && basePage instanceof BaseMainPage) {
                    BaseMainPage mainPage = (BaseMainPage) basePage;
                    mainPage.onTabDoubleClick();
                }
            }
        };
        addTab(ResourceUtil.getString(R.string.hot_sell), ResourceUtil.getDrawable(R.drawable.icon_tabbar_home), ResourceUtil.getDrawable(R.drawable.icon_tabbar_home_selected), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首页
                EventManager.getInstance().report(new DJEvent(10000, 1));
                // Each click reports an event through EventManager before switching. The page id
                // comes from pageIds under the same title the tab was added with.
                controller.switchPage(BaseMainPage.pageIds.get(ResourceUtil.getString(R.string.hot_sell)), null);
            }
        }, doubleClickListener);
        //话题
        if (snsService != null) {
            if (!AppConfig.getInstance().isLiteMode()) {
                // The SNS and self-select tabs have no double-click listener, so tapping one that
                // is already selected just runs switchPage again, which calls visible() on the
                // current page.
                addTab(ResourceUtil.getString(R.string.sns), ResourceUtil.getDrawable(R.drawable.icon_tabbar_timeline), ResourceUtil.getDrawable(R.drawable.icon_tabbar_timeline_selected), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 话题
                        EventManager.getInstance().report(new DJEvent(10000, 2));
                        controller.switchPage(BaseMainPage.pageIds.get(ResourceUtil.getString(R.string.sns)), null);
                    }
                });
            }
        }
        //我的自选
        if (!AppConfig.getInstance().isLiteMode()) {
            addTab(ResourceUtil.getString(R.string.self_select), ResourceUtil.getDrawable(R.drawable.icon_tabbar_portfolio), ResourceUtil.getDrawable(R.drawable.icon_tabbar_portfolio_selected), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 自选
                    EventManager.getInstance().report(new DJEvent(10000, 3));
                    controller.switchPage(BaseMainPage.pageIds.get(ResourceUtil.getString(R.string.self_select)), null);
                }
            });
        }

        //我的
        addTab(ResourceUtil.getString(R.string.my_money), ResourceUtil.getDrawable(R.drawable.icon_tabbar_userassets), ResourceUtil.getDrawable(R.drawable.icon_tabbar_userassets_selected), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的
                EventManager.getInstance().report(new DJEvent(10000, 4));
                controller.switchPage(BaseMainPage.pageIds.get( ResourceUtil.getString(R.string.my_money)), null);
            }
        }, new TabItem.DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                BasePage basePage = controller.getCurrentPage();
                if (basePage != null && basePage instanceof MinePage) {
                    MinePage minePage = (MinePage) basePage;
                    minePage.onTabDoubleClick();
                }
            }
        });
    }
}
