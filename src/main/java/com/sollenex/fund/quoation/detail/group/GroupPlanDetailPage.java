/*
 * Builds and drives the group plan detail screen. initViews inflates the layout and binds the
 * section views. It then picks a nav bar, header card and bottom bar for the new or old UI, and
 * wires a scroll listener. initPresenter lists the sections as child presenters, also varying with
 * the UI flag. Each updatePlanData passes the plan to the presenter and asks for chart, holdings
 * and, in the new UI, rank refreshes. The first call also adds a status fragment in a bottom sheet
 * and a broadcast receiver that can expand it. Back presses, refreshView and that receiver share
 * bottomSheetBehavior, which stays null when the fragment is not a BottomSheetListener2.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.community.bottomSheet.BottomSheetListener2;
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.quoation.detail.group.GroupPlanDetailContract.GroupPlanDetailExtraView;
import com.sollenex.fund.quoation.detail.group.GroupPlanDetailContract.GroupPlanDetailPresenter;
import com.sollenex.fund.quoation.detail.widget.DetailNavBar;
import com.sollenex.fund.quoation.detail.widget.GroupDetailBottomView;
import com.sollenex.fund.quoation.detail.widget.GroupPlanDetailHeaderCard;
import com.sollenex.fund.quoation.detail.widget.GroupPlanIncomeCard;
import com.sollenex.fund.quoation.detail.widget.GroupPlanXQAdView;
import com.sollenex.fund.quoation.detail.widget.GroupPlanXQHeaderCard;
import com.sollenex.fund.quoation.detail.widget.PlanDetailXQAnalysisIndex;
import com.sollenex.fund.quoation.detail.widget.StrategyDetailBottomView;
import com.sollenex.fund.quoation.detail.widget.XQDetailNavBar;
import com.sollenex.methodProvider.AppService;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.methodProvider.StockPageProvider;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.Nullable;

/**
 * Uses rootView, presenter, childPresenters and planInfo from AbstractPlanPage, which this class
 * reads and fills.
 */
public class GroupPlanDetailPage extends AbstractPlanPage implements GroupPlanDetailExtraView {
    private SimpleDraweeView couponView;
    private RelativeLayout rootContainer;
    private LinearLayout statusContainer;
    protected SNBNestedScrollView scrollView;
    private LinearLayout scrollContainer;
    protected FrameLayout managerAnswerContainer;
    private FrameLayout navBarContainer;
    private FrameLayout headerContainer;
    private FrameLayout bottomBarContainer;

    /**
     * Either a GroupPlanXQHeaderCard or a GroupPlanDetailHeaderCard, chosen in setupNavAndBottom;
     * typed as PageBinder so initPresenter can add either.
     */
    private PageBinder headerCard;
    private GroupPlanIncomeCard incomeCard;

    private PlanDetailContract.PlanGrowthView chartView;
    private PlanDetailXQAnalysisIndex analysisIndex;
    private GroupPlanXQAdView adViewTop;
    private GroupPlanHoldingView holdingView;
    private ChangeHoldingHistoryView holdingHistoryView;
    private GroupPlanIntoManagerView intoManagerView;

    private GroupManagerAnswerView managerAnswerView;

    private GroupHotCommentView hotCommentView;

    private GroupPlanUnderStandView introductionView;
    private GroupPlanXQAdView adViewBottom;
    private PlanDJIntroductionView djIntroductionView;

    /**
     * GroupDetailBottomView in the new UI, StrategyDetailBottomView otherwise; setBottomVisible
     * tests which one it holds.
     */
    private PageBinder bottomView;
    private PlanDetailContract.PlanHeaderView navBar;
    /**
     * Set only when the status fragment implements BottomSheetListener2. onBackPressed,
     * refreshView and the expand receiver check it for null.
     */
    private SNBBottomSheetBehavior<View> bottomSheetBehavior;

    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * Makes the status fragment and receiver setup in updatePlanData run once.
     */
    private boolean statusShown = false;
    /**
     * Event id for sheet tracking: 10740 for an Aip plan, 10750 for an allocation plan, 0
     * otherwise, which turns those events off.
     */
    private int logEventId = 0;

    public GroupPlanDetailPage(WindowController hostWindow, Bundle bundle) {
        super(hostWindow, bundle);
    }

    @Override
    void initViews() {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_group_plan_detail, null);
        // bindViews must run first, because setupNavAndBottom adds views into the containers it
        // finds.
        bindViews(rootView);

        setupNavAndBottom();
        // Runs after setupNavAndBottom because its listener uses navBar, which that method
        // creates.
        setupScrollListener();
    }

    private void setupNavAndBottom() {
        // initPresenter branches on the same flag, so the nav bar, header, bottom bar and child
        // presenter list match.
        if (AppConfig.getInstance().isNewUiEnabled()) {
            navBar = new XQDetailNavBar(getActivity());
            navBarContainer.addView(navBar.getView());
            GroupPlanXQHeaderCard headerCard = new GroupPlanXQHeaderCard(getActivity());
            this.headerCard = headerCard;
            headerContainer.addView(headerCard);
            // Hidden in the new UI; initPresenter also leaves it out of childPresenters there.
            hotCommentView.setVisibility(View.GONE);
            GroupDetailBottomView bottomView = new GroupDetailBottomView(getActivity());
            bottomView.setOnCommentButtonClickListener(this::onCommentClick);
            bottomView.setOnChooseButtonClickListener(GroupPlanDetailPage::onEmptyClick);
            bottomView.setOnBuyButtonClickListener(new GroupDetailBottomView.ClickListener() {
                @Override
                public void onClick(View view) {
                    showBuyDialog();
                }
            });
            this.bottomView = bottomView;
            bottomBarContainer.addView(bottomView);
        } else {
            DetailNavBar navBar = new DetailNavBar(getActivity());
            this.navBar = navBar;
            navBarContainer.addView(this.navBar.getView());
            GroupPlanDetailHeaderCard headerCard = new GroupPlanDetailHeaderCard(getActivity());
            // The old header card reports when it wants its own touches, and the scroll view then
            // stops intercepting them.
            headerCard.setOnTouchCallback(new GroupPlanDetailHeaderCard.TouchCallback() {

                @Override
                public void onIntercept(boolean intercept) {
                    scrollView.requestDisallowInterceptTouchEvent(intercept);
                }
            });
            this.headerCard = headerCard;
            headerContainer.addView(headerCard);
            StrategyDetailBottomView bottomView = new StrategyDetailBottomView(getActivity());
            bottomView.setOnBuyButtonClickListener(this::onChooseClick);
            bottomView.setOnAipButtonClickListener(this::onAipClick);
            this.bottomView = bottomView;
            bottomBarContainer.addView(bottomView);
        }
        // Set after either branch, since both nav bars are a PlanHeaderView. Search opens the Fund
        // plugin's search in the new UI; otherwise it calls navigateToWithArgs with id 65 and
        // "from" set to the plan type plus "detail_buy". It then logs event 8 under the plan's id.
        navBar.setSearchCallback(new PlanDetailContract.SearchCallback() {
            @Override
            public void onSearch(View view) {
                if (AppConfig.getInstance().isNewUiEnabled()) {
                    openBuyPage();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", getPlanType() + "detail_buy");
                    navigateToWithArgs(65, bundle);
                }
                if (planInfo != null && planInfo.isAip()) {
                    EventUtils.trackEventWithProperties(10740, 8, new Pair<>("symbol", planInfo.planCode));
                } else if (planInfo != null && planInfo.isAllocation()) {
                    EventUtils.trackEventWithProperties(10750, 8, new Pair<>("symbol", planInfo.planCode));
                }
            }
        });
    }

    private void onCommentClick(View view) {
        // Needs planInfo to be set; it passes the plan name as the first argument and the code as
        // the second.
        postPlanStatus(planInfo.planName, planInfo.planCode);
    }

    private void onChooseClick(View view) {
        showBuyDialog();
    }

    private void onAipClick(View view) {
        ((GroupPlanDetailPresenter) presenter).onAipClick();
    }

    private static void onEmptyClick(View v) {

    }

    private void setupScrollListener() {
        // Scroll distance over which the nav bar fades in. Example: width 1080 gives 1080 / 2.34 =
        // 461.5; if the 48 dimension is 144 and the top padding is 72, the offset is 245.
        int offset = (int) (FundViewUtils.getDefaultDisplayWidth(getHostActivity()) / 2.34f - FundViewUtils.getDimension(getHostActivity(), 48) - FundViewUtils.getFundTopPadding());
        scrollView.setOnScrollChangeListener(new SNBNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@Nullable NestedScrollView v, int x, int y, int oldX, int oldY) {
                // Fade the nav bar in as the page scrolls, clamped to 0..255
                int alpha = Math.max(Math.min((int) ((float) y / (float) offset * 255), 255), 0);
                // With offset 245, y of 122 gives alpha 126, any y past 245 stays at 255, and a
                // negative y gives 0.
                navBar.setAlpha(alpha);
                // Asks the holding view to draw its pie chart on every scroll event while the
                // chart layout is visible.
                if (scrollView.isViewVisible(holdingView.findViewById(R.id.pie_chart_layout), true)) {
                    holdingView.drawPieChart();
                }
            }
        });
    }

    private void setupStatusFragment() {
        // The fragment goes into status_container, which later becomes the bottom sheet.
        FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        // An empty Fragment is the fallback when the Fund plugin is missing. It is not a
        // BottomSheetListener2, so no sheet behavior is created.
        Fragment statusFragment = new Fragment();
        if (appService != null) {
            // Reads planInfo.planCode, so planInfo must already be set.
            statusFragment = appService.createFragment(ActivityHandler.getInstance().getHostActivity(), planInfo.planCode);
        }
        transaction.add(R.id.status_container, statusFragment, "status_fragment");
        transaction.commit();
        if (planInfo != null && planInfo.isAip()) {
            logEventId = 10740;
        } else if (planInfo != null && planInfo.isAllocation()) {
            logEventId = 10750;
        }
        if (statusFragment instanceof BottomSheetListener2) {
            final BottomSheetListener2 listener = (BottomSheetListener2) statusFragment;
            bottomSheetBehavior = SNBBottomSheetBehavior.from(statusContainer);
            // Peek height is 54 dp converted to pixels.
            bottomSheetBehavior.setPeekHeight((int) DisplayUtils.dipToPxFloat(54f));
            // State 4 is the state that onBackPressed and refreshView return the sheet to.
            if (bottomSheetBehavior.getState() != 4) {
                bottomSheetBehavior.setState(4);
            }
            bottomSheetBehavior.addBottomSheetCallback(new SNBBottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Each state change reaches the fragment with a new empty StockQuote.
                    listener.onStateChanged(bottomSheet, newState, new StockQuote());
                    // State 3 paints the container white and logs event 27 with the fragment's tab
                    // title; state 4 makes it transparent and logs event 28. Both are skipped
                    // while logEventId is 0.
                    if (newState == 3) {
                        statusContainer.setBackgroundColor(ResourceUtil.getColor(R.color.white));
                        if (logEventId != 0) {
                            EventUtils.trackEventWithProperties(logEventId, 27, new Pair<>("symbol", planInfo.planCode),
                                    new Pair<>("tab", listener.getTitle()));
                        }
                    } else if (newState == 4) {
                        statusContainer.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
                        if (logEventId != 0) {
                            EventUtils.trackEventWithProperties(logEventId, 28, new Pair<>("symbol", planInfo.planCode), new Pair<>("tab", listener.getTitle()));
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset, boolean isStickBottom) {
                    listener.onSlide(bottomSheet, slideOffset, isStickBottom);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // A raised sheet is lowered first, and the back press is reported as handled. Only a
        // sheet at rest or no sheet lets super handle back.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == 3) {
            bottomSheetBehavior.setState(4);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    void initPresenter() {
        // Cleared first so a repeated call does not add sections twice.
        childPresenters.clear();
        childPresenters.add(navBar);
        childPresenters.add(headerCard);
        childPresenters.add(incomeCard);
        childPresenters.add(chartView);
        childPresenters.add(analysisIndex);
        childPresenters.add(holdingView);
        childPresenters.add(holdingHistoryView);
        childPresenters.add(intoManagerView);
        childPresenters.add(managerAnswerView);
        // The new UI adds both ad views in place of hotCommentView, which setupNavAndBottom hid.
        if (AppConfig.getInstance().isNewUiEnabled()) {
            childPresenters.add(adViewTop);
            childPresenters.add(adViewBottom);
        } else {
            childPresenters.add(hotCommentView);
        }
        childPresenters.add(introductionView);
        childPresenters.add(bottomView);
        childPresenters.add(djIntroductionView);
    }

    @Override
    protected String getChartTime() {
        return chartView.getDay();
    }

    @Override
    public void reloadData() {
    }

    @Override
    public int getPageID() {
        return 0;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void showToast(String code) {
        ((GroupPlanDetailPresenter) presenter).showSymbol(code);
    }

    @Override
    public void setBottomVisible(boolean isVisible) {
        // Forwarded as setLiked to whichever bottom bar was built; any other type is ignored.
        if (bottomView instanceof StrategyDetailBottomView) {
            ((StrategyDetailBottomView) bottomView).setLiked(isVisible);
        } else if (bottomView instanceof GroupDetailBottomView) {
            ((GroupDetailBottomView) bottomView).setLiked(isVisible);
        }
    }

    @Override
    public Activity getActivity() {
        return getHostActivity();
    }

    @Override
    public void refreshView() {
        // Only the new UI lowers the sheet on refresh, and only once the sheet exists.
        if (AppConfig.getInstance().isNewUiEnabled()) {
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(4);
            }
        }
    }

    @Override
    public void updatePlanData(PlanInfo planInfo, boolean hasPrevious) {
        super.updatePlanData(planInfo, hasPrevious);
        ((GroupPlanDetailPresenter) presenter).showPlanInfo(planInfo);
        ((GroupPlanDetailPresenter) presenter).refreshChart();
        ((GroupPlanDetailPresenter) presenter).refreshHoldings();
        if (AppConfig.getInstance().isNewUiEnabled()) {
            ((GroupPlanDetailPresenter) presenter).refreshRank();
        }

        // Setup runs for the first plan only; later updates neither add another fragment nor
        // change the plan code it was created with.
        if (!statusShown) {
            setupStatusFragment();
            statusShown = true;
            // After 300 ms the scroll view gets bottomSheetBehavior as it is then, which is null
            // if no sheet was created.
            scrollView.postDelayed(this::attachBottomSheet, 300l);

            // Expands the status sheet when an expand broadcast names this plan
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String symbol = intent.getStringExtra("fund_symbol");
                    // Only a non-empty "fund_symbol" equal to the current plan code expands the
                    // sheet. planInfo is read when the broadcast arrives, so the check follows
                    // later plan updates.
                    if (!TextUtils.isEmpty(symbol) && symbol.equals(GroupPlanDetailPage.this.planInfo.planCode)) {
                        if (bottomSheetBehavior != null) {
                            bottomSheetBehavior.setState(3);
                        }
                    }

                }
            }, new IntentFilter("com.sollenex.android.action.fun.expand"));
        }
    }

    private void attachBottomSheet() {
        scrollView.setBottomSheetBehavior(bottomSheetBehavior);
    }

    /**
     * Looks up each section by id; setupNavAndBottom and initPresenter both need these fields set.
     */
    private void bindViews(View view) {
        rootContainer = view.findViewById(R.id.rl_root_container);
        statusContainer = view.findViewById(R.id.status_container);

        rootContainer = view.findViewById(R.id.rl_root_container);
        scrollView = view.findViewById(R.id.scrollView);
        scrollContainer = view.findViewById(R.id.ll_sv_container);
        managerAnswerContainer = view.findViewById(R.id.fl_manager_answer_container);
        navBarContainer = view.findViewById(R.id.fl_top_detail_nav_bar_container);
        headerContainer = view.findViewById(R.id.header_card_container);
        incomeCard = view.findViewById(R.id.income_card);
        chartView = view.findViewById(R.id.chart_view);
        analysisIndex = view.findViewById(R.id.group_plan_detail_analysis);
        adViewTop = view.findViewById(R.id.group_plan_detail_xq_ad_1);
        holdingView = view.findViewById(R.id.group_plan_holding_view);
        managerAnswerContainer = view.findViewById(R.id.fl_manager_answer_container);
        holdingHistoryView = view.findViewById(R.id.change_holding_history_view);
        intoManagerView = view.findViewById(R.id.into_manager_view);
        managerAnswerView = view.findViewById(R.id.group_manager_answer_view);

        introductionView = view.findViewById(R.id.group_plan_introduction);
        adViewBottom = view.findViewById(R.id.group_plan_detail_xq_ad_2);
        hotCommentView = view.findViewById(R.id.group_hot_comment_view);
        // Horizontal drags on the hot comments stop the scroll view from taking the gesture.
        hotCommentView.setOnTouchCallback(new GroupHotCommentView.TouchCallback() {
            @Override
            public void onTouchDirection(boolean touchHorizontal) {
                scrollView.requestDisallowInterceptTouchEvent(touchHorizontal);
            }
        });
        djIntroductionView = view.findViewById(R.id.dj_introduction_view);
        bottomBarContainer = view.findViewById(R.id.fl_bottom_bar_container);
        couponView = view.findViewById(R.id.sdv_coupon);
    }

    @Override
    public void showGrowth(Growth growth) {
        chartView.setGrowthData(growth);
    }


    @Override
    public void showPlanNotice(String url, String title) {
    }

    @Override
    public void showBanners(JsonObject banners) {
        try {
            // Each of "top" and "bottom" loads only when present as a JSON object; banner_img_url
            // and banner_img_jump_url go to the ad view. A JsonParseException is printed and skips
            // whatever remains.
            if (banners.get("top") != null && banners.get("top").isJsonObject()) {
                JsonObject top = banners.get("top").getAsJsonObject();
                if (top != null) {
                    String ad1Url = top.get("banner_img_url").getAsString();//广告大图
                    String ad1JumpUrl = top.get("banner_img_jump_url").getAsString();
                    int ad1Location = top.get("banner_position").getAsInt();//广告位置
                    adViewTop.loadAd(ad1Url, ad1JumpUrl);
                }
            }

            if (banners.get("bottom") != null && banners.get("bottom").isJsonObject()) {
                JsonObject bottom = banners.get("bottom").getAsJsonObject();
                if (bottom != null) {
                    String ad1Url = bottom.get("banner_img_url").getAsString();//广告大图
                    String ad1JumpUrl = bottom.get("banner_img_jump_url").getAsString();
                    int ad1Location = bottom.get("banner_position").getAsInt();//广告位置
                    adViewBottom.loadAd(ad1Url, ad1JumpUrl);
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Logs event 0 with the plan code when the page first becomes visible; a plan of neither
        // kind logs nothing.
        if (planInfo != null && planInfo.isAip()) {
            EventUtils.trackEventWithProperties(10740, 0, new Pair<>("symbol", planInfo.planCode));
        } else if (planInfo != null && planInfo.isAllocation()) {
            EventUtils.trackEventWithProperties(10750, 0, new Pair<>("symbol", planInfo.planCode));
        }
    }

    public void onPlanClick() {
        // The new UI passes the plan's name and code to the Fund plugin's shareStock; the old UI
        // uses the base class's openPlanDetail.
        if (AppConfig.getInstance().isNewUiEnabled()) {
            openPlanDetail(planInfo.planName, planInfo.planCode);
        } else {
            super.openPlanDetail();
        }
    }

    private void openPlanDetail(String name, String code) {
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            appService.shareStock(ActivityHandler.getInstance().getHostActivity(), name, code);
        }
    }

    private void openBuyPage() {
        // Opens the Fund plugin's search screen, or does nothing when the plugin is missing.
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            appService.openSearch(getHostActivity());
        }
    }

    private void postPlanStatus(String symbol, String title) {
        // Goes through the App plugin's stock page provider, and opens the post page only in its
        // callback. Example: symbol "A" and title "B" give the auto text <a href="">$A(B)$</a>
        // followed by a space, with write type 3 and a stock card keyed by "B". An empty symbol
        // opens nothing.
        final CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (coreMethodProvider != null) {
            StockPageProvider stockPageProvider = coreMethodProvider.getStockPageProvider();
            if (stockPageProvider != null) {
                stockPageProvider.openPageWithCallback(getHostActivity(), new kotlin.jvm.functions.Function0<kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke() {
                        if (!TextUtils.isEmpty(symbol)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_write_type", 3);
                            bundle.putString("extra_auto_text", String.format("<a href=\"\">$%s(%s)$</a> ", symbol, title));
                            bundle.putString("extra_card_type", "stock");
                            bundle.putString("extra_card_param", title);
                            DefaultUrlOpener.INSTANCE.open(getHostActivity(), "/post_status", bundle);
                        }
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public void showNotice(String url) {
        // Opens the URL through the Fund plugin; ignored when the plugin is missing.
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            appService.openActivityWithUrl(getHostActivity(), url);
        }
    }
}
