/*
 * Builds a page with three sections picked from segment tabs in the title bar: automatic
 * investment plans, licai reservations, and a pe section holding three order lists in a ViewPager.
 * initViews builds all three section views up front and stacks them in one FrameLayout. refreshTab
 * shows the selected section, hides the other two, restyles the title tabs and starts that
 * section's load. The selected section lives in currentTab, is restored from UserSettings in the
 * constructor and is saved on every title tab click. The title tab views are created lazily by
 * getTitlebarParams, and refreshTab, called from visible, needs both them and the theme resources
 * that visible reads first.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 定投/理财预约列表页
 */
@DJRouteNode(desc = "定投/理财预约列表页", path = "/aip/licai/reservation", pageId = 96)
public class AIPAndLicaiReservationPage extends FunctionPage {
    /**
     * Backs the plan list inside aipRefreshLayout; handleAipPlans hands it each page it receives.
     */
    AipInfoAdapter aipAdapter;
    LicaiBookAdapter licaiAdapter;
    CommonRefreshLayout aipRefreshLayout;
    CommonRefreshLayout licaiRefreshLayout;
    TitleBar.TitleBarItem helpItem;
    /**
     * Last plan page received by handleAipPlans, stored before the adapter is updated; it may be
     * null when the response was null.
     */
    PagedGroup<AIPInfoRsp> aipPlans;
    LicaiBookRsp licaiBooks;
    /**
     * Cached title view; getTitlebarParams builds it once so the three tab views and their click
     * listeners survive repeated title bar rebuilds.
     */
    View titleView;
    /**
     * Segment tabs that select the three sections. They are assigned only in createTitleView, so
     * they stay null until getTitlebarParams has run.
     */
    TextView aipPlanTab, licaiReservationTab, peReservationTab;
    /**
     * Action buttons under the lists; for each known section refreshTab leaves just the matching
     * one visible.
     */
    Button openAipButton, openLicaiButton, openPeButton;
    private ViewPager tabPager;
    /**
     * Label and underline of each order-list tab. applyTabStyle makes one pair bold with a visible
     * line and the other two normal with hidden lines.
     */
    private TextView oneText;
    private View oneLine;
    private TextView twoText;
    private View twoLine;
    private TextView threeText;
    private View threeLine;
    /**
     * Tab strip and ViewPager of the pe section, kept GONE until refreshTab selects tabPe.
     */
    private View orderTypesView;

    /**
     * Pages of tabPager in display order. The adapter indexes this list directly, so position 0 is
     * the pending page, 1 the buy page and 2 the sale page.
     */
    List<TradeOrderListController> tabPages = new ArrayList<>();
    View rootView;
    private int selectedTextColor;
    private int normalTextColor;
    /**
     * Theme backgrounds for the selected title tab: left for the first tab, center for the middle
     * one, right for the last. visible reloads them each time the page shows.
     */
    private Drawable selectedBgLeft,selectedBgRight,selectedBgCenter ;
    /**
     * Selected section, one of the three constants below; the constructor overwrites it with the
     * saved value. A saved value matching none of them hits the default branch of refreshTab,
     * which changes nothing, so the initial layout stays: plan list shown, the other two sections
     * gone.
     */
    int currentTab = 1000;
    final int tabAip = 1000;
    final int tabLicai = 1001;
    final int tabPe = 1002;

    /**
     * Held as fields as well as in tabPages, so refreshTab can reload each order list when the pe
     * section is shown.
     */
    private TradeOrderListController pendingPage;
    private TradeOrderListController buyPage;
    private TradeOrderListController salePage;

    /**
     * Builds all views first and then restores the saved section. Nothing is styled or loaded
     * until visible calls refreshTab.
     */
    public AIPAndLicaiReservationPage(WindowController mWindowController, Bundle bundle) {
        super(mWindowController, bundle);
        initViews();
        currentTab = UserSettings.getInstance().getResLicaiPos();
    }

    /**
     * Resolves theme colors and drawables every time the page shows, before refreshTab uses them,
     * so a theme switch is picked up. refreshTab then reloads whichever section is selected.
     */
    @Override
    public void visible() {
        super.visible();

        EventManager.getInstance().report(new DJEvent(10600, 1));
        selectedTextColor = ResourceUtil.getThemeColor(ResourceIds.AttrIds.attr_action_sheet_text_color_select,getHostActivity());
        normalTextColor = ResourceUtil.getThemeColor(ResourceIds.AttrIds.attr_action_sheet_text_color,getHostActivity());
        selectedBgLeft = ResourceUtil.getThemeDrawable(ResourceIds.AttrIds.attr_nav_action_sheet_bg_left_select,getHostActivity());
        selectedBgRight = ResourceUtil.getThemeDrawable(ResourceIds.AttrIds.attr_nav_action_sheet_bg_right_select,getHostActivity());
        selectedBgCenter = ResourceUtil.getThemeDrawable(ResourceIds.AttrIds.attr_nav_action_sheet_bg_center_select,getHostActivity());
        refreshTab();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
    }

    /**
     * Fetches the reservation list and feeds it to licaiAdapter. The subscriber is registered with
     * the page through addSubscription before the request is sent.
     */
    private void loadLicaiBooks() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                LicaiBookRsp rsp = (LicaiBookRsp) o;
                handleLicaiBooks(rsp);
            }

            @Override
            public void onHttpError(VolleyError e) {
                licaiRefreshLayout.finishRefresh();
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadLicaiBooks();
                    }
                });

            }


            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
            }

            // Stores the response on the page and installs the empty placeholder when there is
            // nothing to show, for example an items list of size 0. It then ends refreshing and
            // passes the response, even a null one, to the adapter.
            public void handleLicaiBooks(LicaiBookRsp rsp) {
                AIPAndLicaiReservationPage.this.licaiBooks = rsp;
                if (rsp == null || rsp.items == null || rsp.items.size() < 1) {
                    licaiRefreshLayout.setEmptyView(WindowController.createEmptyView("暂无预约购买记录", R.drawable.image_empty_nomessage));
                }
                licaiRefreshLayout.finishRefresh();
                licaiAdapter.updateItems(rsp);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchReserveList(subscriber);
    }

    /**
     * Same flow as loadLicaiBooks, applied to the plan list and using the rank API.
     */
    private void loadAipPlans() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                PagedGroup<AIPInfoRsp> resPlans = (PagedGroup<AIPInfoRsp>) o;
                handleAipPlans(resPlans);
            }

            @Override
            public void onHttpError(VolleyError e) {
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadAipPlans();
                    }
                });
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
            }

            // A null page or one whose size is below 1 installs the empty placeholder on the
            // refresh layout. In either case the page is then stored and handed to the adapter.
            public void handleAipPlans(PagedGroup<AIPInfoRsp> resPlans) {
                if (resPlans == null || resPlans.size() < 1) {
                    aipRefreshLayout.setEmptyView(WindowController.createEmptyView("暂无定投计划", R.drawable.image_empty_nomessage));
                }
                AIPAndLicaiReservationPage.this.aipPlans = resPlans;
                aipAdapter.updatePage(resPlans);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getAutoInvests(subscriber);
    }

    /**
     * Creates the three section views and adds each to list_container at full size, so visibility
     * alone decides which one the user sees. The order of the addView calls sets the stacking:
     * plan list first, licai list next, order tabs on top.
     */
    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.aip_all_list, null);
        FrameLayout listContainer = rootView.findViewById(R.id.list_container);

        // Pull-to-refresh and load-more are both off, so the list reloads only when refreshTab
        // runs.
        aipRefreshLayout = new CommonRefreshLayout(getHostActivity());
        aipRefreshLayout.setEnableRefresh(false);
        aipRefreshLayout.setEnableLoadMore(false);
        listContainer.addView(aipRefreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ListView listView = aipRefreshLayout.getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Empty placeholder at the ListView level; handleAipPlans may also set one on the refresh
        // layout.
        listView.setEmptyView(WindowController.createEmptyView("暂无定投计划", R.drawable.image_empty_nomessage));
        aipAdapter = new AipInfoAdapter(mWindowController, true);
        listView.setAdapter(aipAdapter);


        licaiRefreshLayout = new CommonRefreshLayout(getHostActivity());
        listContainer.addView(licaiRefreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Hidden at start; refreshTab shows it for tabLicai.
        licaiRefreshLayout.setVisibility(View.GONE);

        licaiAdapter = new LicaiBookAdapter(mWindowController);
        ListView licaiListView = licaiRefreshLayout.getListView();
        licaiListView.setDivider(null);
        licaiListView.setDividerHeight(0);
        licaiListView.setAdapter(licaiAdapter);
        licaiRefreshLayout.setEnableRefresh(false);
        licaiRefreshLayout.setEnableLoadMore(false);

        // 订单列表
        orderTypesView = ViewInflater.inflate(R.layout.page_pe_order_types, null);
        orderTypesView.setVisibility(View.GONE);
        oneText = orderTypesView.findViewById(R.id.one_text);
        oneLine = orderTypesView.findViewById(R.id.one_line);
        LinearLayout oneContainer = orderTypesView.findViewById(R.id.one_container);
        twoText = orderTypesView.findViewById(R.id.two_text);
        twoLine = orderTypesView.findViewById(R.id.two_line);
        LinearLayout twoContainer = orderTypesView.findViewById(R.id.two_container);
        threeText = orderTypesView.findViewById(R.id.three_text);
        threeLine = orderTypesView.findViewById(R.id.three_line);
        LinearLayout threeContainer = orderTypesView.findViewById(R.id.three_container);
        tabPager = orderTypesView.findViewById(R.id.vp_container);

        // 创建页面
        pendingPage = createTabPage("待完成", "ing");
        tabPages.add(pendingPage);
        buyPage = createTabPage("预约申购", "buy");
        tabPages.add(buyPage);
        salePage = createTabPage("预约赎回", "sale");
        tabPages.add(salePage);

        // Pages are the long-lived root views of the controllers. instantiateItem attaches the
        // view and returns it as the page key, and isViewFromObject compares by identity.
        // destroyItem only detaches the view, so a page keeps its content when the pager creates
        // it again.
        tabPager.setAdapter(new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public int getCount() {
                return tabPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabPages.get(position).getTradeId();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(tabPages.get(position).getRootView());
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(tabPages.get(position).getRootView());
                return tabPages.get(position).getRootView();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                applyTabStyle(position, getHostActivity());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each strip tab moves the pager and restyles the strip at once, without waiting for
        // onPageSelected. Only this first tab also reports an event.
        oneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(11505, 1));
                tabPager.setCurrentItem(0);
                applyTabStyle(0, getHostActivity());
            }
        });

        twoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabPager.setCurrentItem(1);
                applyTabStyle(1, getHostActivity());
            }
        });

        threeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabPager.setCurrentItem(2);
                applyTabStyle(2, getHostActivity());
            }
        });
        listContainer.addView(orderTypesView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        openAipButton = rootView.findViewById(R.id.open_aip);
        openLicaiButton = rootView.findViewById(R.id.open_licai);
        openPeButton = rootView.findViewById(R.id.open_pe);

        // The three action buttons open other pages: a routed page with type "aip", and two web
        // pages whose URLs are built on RouteManager.baseUrl.
        openAipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(11502,3));
                Bundle bundle = new Bundle();
                bundle.putString("type", "aip");
                RouteManager.getInstance().openPage(mWindowController, 190, bundle);
            }
        });
        openLicaiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10600, 3));

                RouteManager.getInstance().openUrlSimple(mWindowController, RouteManager.baseUrl + "/column/3?key_component_id=3");
            }
        });

        openPeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEvent(11505, 3);
                RouteManager.getInstance().openUrlSimple(mWindowController, RouteManager.baseUrl + "/private-rank?type=dj_android_gdcl");
            }
        });
    }

    /**
     * Each controller receives this page, a visible title and a tag string ("ing", "buy" or
     * "sale").
     */
    TradeOrderListController createTabPage(String title, String tag) {
        return new TradeOrderListController(this, title, tag);
    }

    /**
     * For positions 0, 1 and 2, the matching label gets the bold style, the first-level color and
     * a visible underline. The other two get the normal style, the second-level color and an
     * INVISIBLE line, which keeps its space so the strip does not shift. Any other position leaves
     * the strip unchanged. setTextAppearance runs before setTextColor because an appearance style
     * can carry a color of its own.
     */
    void applyTabStyle(int position, Context context) {
        switch (position) {
            case 0:
                //一号按钮高亮
                oneText.setTextAppearance(context, R.style.TabTextBold);
                oneText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                oneLine.setVisibility(View.VISIBLE);
                //二号按钮暗灭
                twoText.setTextAppearance(context, R.style.TabTextNormal);
                twoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                twoLine.setVisibility(View.INVISIBLE);
                //三号按钮暗灭
                threeText.setTextAppearance(context, R.style.TabTextNormal);
                threeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                threeLine.setVisibility(View.INVISIBLE);
                break;
            case 1:
                //一号按钮暗灭
                oneText.setTextAppearance(context, R.style.TabTextNormal);
                oneText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                oneLine.setVisibility(View.INVISIBLE);
                //二号按钮高亮
                twoText.setTextAppearance(context, R.style.TabTextBold);
                twoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                twoLine.setVisibility(View.VISIBLE);
                //三号按钮暗灭
                threeText.setTextAppearance(context, R.style.TabTextNormal);
                threeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                threeLine.setVisibility(View.INVISIBLE);
                break;
            case 2:
                //一号按钮暗灭
                oneText.setTextAppearance(context, R.style.TabTextNormal);
                oneText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                oneLine.setVisibility(View.INVISIBLE);
                //二号按钮暗灭
                twoText.setTextAppearance(context, R.style.TabTextNormal);
                twoText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                twoLine.setVisibility(View.INVISIBLE);
                //三号按钮高亮
                threeText.setTextAppearance(context, R.style.TabTextBold);
                threeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                threeLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the three segment tabs and binds them. Each click sets currentTab, runs refreshTab,
     * then saves the choice to UserSettings so the constructor can restore it next time. The licai
     * and pe tabs also report an event.
     */
    View createTitleView() {
        View titleView = LayoutInflater.from(getHostActivity()).inflate(R.layout.plan_reservation_title_view, null);
        aipPlanTab = titleView.findViewById(R.id.aip_plan);
        licaiReservationTab = titleView.findViewById(R.id.licai_reservation);
        peReservationTab = titleView.findViewById(R.id.pe_reservation);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        aipPlanTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = tabAip;
                refreshTab();
                UserSettings.getInstance().setResLicaiPos(currentTab);
            }
        });
        licaiReservationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = tabLicai;
                refreshTab();
                EventManager.getInstance().report(new DJEvent(10600, 2));
                UserSettings.getInstance().setResLicaiPos(currentTab);
            }
        });
        peReservationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = tabPe;
                refreshTab();
                EventManager.getInstance().report(new DJEvent(10600, 2));
                UserSettings.getInstance().setResLicaiPos(currentTab);
            }
        });

        return titleView;
    }

    /**
     * For the chosen section, colors the matching title tab and gives it the left, center or right
     * background, and clears the other two tabs. It shows one action button, starts the section's
     * load and adjusts the help icon. Finally it shows the section's content view and hides the
     * others. The tab views must already exist, which means getTitlebarParams has to have run
     * first.
     */
    private void refreshTab() {
        switch (currentTab) {
            case tabLicai: {
                aipPlanTab.setTextColor(normalTextColor);
                aipPlanTab.setBackgroundDrawable(null);
                peReservationTab.setTextColor(normalTextColor);
                peReservationTab.setBackgroundDrawable(null);
                licaiReservationTab.setTextColor(selectedTextColor);
                licaiReservationTab.setBackgroundDrawable(selectedBgCenter);
                openAipButton.setVisibility(View.GONE);
                openLicaiButton.setVisibility(View.VISIBLE);
                openPeButton.setVisibility(View.GONE);
                loadLicaiBooks();
                // Removes the help icon from this page's title bar config, then redraws the bar.
                mWindowController.getTitlebarParams(this).rightItems.clear();
                mWindowController.refreshTitleBar(mWindowController.getTitlebarParams(this), this);
                licaiRefreshLayout.setVisibility(View.VISIBLE);
                aipRefreshLayout.setVisibility(View.GONE);
                orderTypesView.setVisibility(View.GONE);
            }
            break;
            case tabAip:
                aipPlanTab.setTextColor(selectedTextColor);
                aipPlanTab.setBackgroundDrawable(selectedBgLeft);
                licaiReservationTab.setTextColor(normalTextColor);
                licaiReservationTab.setBackgroundDrawable(null);
                peReservationTab.setTextColor(normalTextColor);
                peReservationTab.setBackgroundDrawable(null);
                openAipButton.setVisibility(View.VISIBLE);
                openLicaiButton.setVisibility(View.GONE);
                openPeButton.setVisibility(View.GONE);
                loadAipPlans();
                // The contains check stops the help icon from being added twice when the plan tab
                // is selected again.
                if (!mWindowController.getTitlebarParams(this).rightItems.contains(helpItem)) {
                    mWindowController.getTitlebarParams(this).rightItems.add(helpItem);
                }
                mWindowController.refreshTitleBar(getTitlebarParams(), this);
                licaiRefreshLayout.setVisibility(View.GONE);
                orderTypesView.setVisibility(View.GONE);
                aipRefreshLayout.setVisibility(View.VISIBLE);
                break;
            case tabPe:{
                aipPlanTab.setTextColor(normalTextColor);
                aipPlanTab.setBackgroundDrawable(null);
                licaiReservationTab.setTextColor(normalTextColor);
                licaiReservationTab.setBackgroundDrawable(null);
                peReservationTab.setTextColor(selectedTextColor);
                peReservationTab.setBackgroundDrawable(selectedBgRight);
                openAipButton.setVisibility(View.GONE);
                openLicaiButton.setVisibility(View.GONE);
                openPeButton.setVisibility(View.VISIBLE);
                EventUtils.trackEvent(11505, 0);
                // Reloads all three order lists each time this section is chosen.
                if (pendingPage != null && buyPage != null && salePage != null) {
                    pendingPage.refresh();
                    buyPage.refresh();
                    salePage.refresh();
                }
                mWindowController.getTitlebarParams(this).rightItems.clear();
                mWindowController.refreshTitleBar(mWindowController.getTitlebarParams(this), this);
                orderTypesView.setVisibility(View.VISIBLE);
                licaiRefreshLayout.setVisibility(View.GONE);
                aipRefreshLayout.setVisibility(View.GONE);

            }
            default:
                break;
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        if (titleView == null) {
            titleView = createTitleView();
        }
        TitleBar.TitleBarItem item = TitleBar.createViewItem(titleView);
        helpItem = TitleBar.createIconItem(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_question, getHostActivity()));
        helpItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openPageSimple(mWindowController, 113);
            }
        };
        TitleBar.TitleBarItem backItem = TitleBar.createBackItem();
        config.leftItems.add(backItem);
        config.rightItems.add(helpItem);
        config.centerItems.add(item);
        return config;
    }


    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void invisible() {
        super.invisible();
    }

    @Override
    public int getPageID() {
        return 96;
    }
}
