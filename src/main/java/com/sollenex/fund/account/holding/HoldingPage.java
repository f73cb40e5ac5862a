/*
 * Shows one holding, picked by a product code and product type from the route bundle, as a
 * scrolling page with a header, status, warnings, chart, shortcut row, toolbar and swipeable
 * gain-explanation cards, and turns taps on that page into tracking events, page routes and
 * orders. visible() runs dispatchLoad, which always requests processing warnings and then, by
 * product type, either fetches the holding itself (fund, fiscal, licai) or asks a shared presenter
 * to load it; holding responses also reach the page as bus events in onEvent. Each HoldingNodeRsp
 * goes through bindHolding, and the loaders and bindToolbar keep it in holdingRsp, which the buy,
 * sell and navigation handlers read later. productType and subType are mutable shared state: the
 * fund loader can rewrite the type and several bus events set the sub-type, and later bindings,
 * tracking choices and order branches all follow the new values.
 */
package com.sollenex.fund.account.holding;

import com.sollenex.fund.account.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.logging.core.Logger;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.fund.account.holding.presenter.PlanHoldingPresenter;
import com.sollenex.fund.account.holding.presenter.CashHoldingPresenter;
import com.sollenex.fund.account.holding.presenter.FundHoldingPresenter;
import com.sollenex.fund.account.holding.presenter.HoldingPresenters;
import com.sollenex.fund.account.holding.presenter.PeHoldingPresenter;
import com.sollenex.fund.account.holding.presenter.ShareHoldingPresenter;
import com.sollenex.fund.account.holding.presenter.TradeStatusPresenter;
import com.sollenex.fund.account.holding.view.HoldingAdjustData;
import com.sollenex.fund.account.holding.view.HoldingBottom;
import com.sollenex.fund.account.holding.view.HoldingCenter;
import com.sollenex.fund.account.holding.view.HoldingChart;
import com.sollenex.fund.account.holding.view.HoldingHeader;
import com.sollenex.fund.account.holding.view.HoldingIndexValuationView;
import com.sollenex.fund.account.holding.view.HoldingPeriod;
import com.sollenex.fund.account.holding.view.HoldingStatus;
import com.sollenex.fund.account.holding.view.HoldingTaps;
import com.sollenex.fund.account.holding.view.HoldingTips;
import com.sollenex.fund.account.holding.view.HoldingToolbar;
import com.sollenex.fund.account.holding.view.HoldingWarn;
import com.sollenex.fund.account.tradeorder.PeMyReserveOrderPage;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.bus.BusEvent;
import com.sollenex.fund.commonlib.bus.BusListener;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.manager.order.FundOrderHandler;
import com.sollenex.fund.commonlib.manager.order.MoneyFundOrderHandler;
import com.sollenex.fund.commonlib.manager.order.OrderDispatcher;
import com.sollenex.fund.commonlib.manager.order.OrderSubmitter;
import com.sollenex.fund.commonlib.manager.order.PeOrderHandler;
import com.sollenex.fund.commonlib.manager.order.PeOrderManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.HoldingNodeRsp;
import com.sollenex.fund.commonlib.model.RebalanceRsp;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;
import com.sollenex.fund.commonlib.model.fund.ProcessingWarn;
import com.sollenex.fund.commonlib.model.pe.PESupplementStatusRsp;
import com.sollenex.fund.commonlib.model.plan.GroupPlanSeasonRsp;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CircleIndicator;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.List;

/**
 * Reached through the route path or two alternate patterns whose named group key_code captures the
 * digits that the constructor reads; the page id here matches getPageID. The page listens to
 * header, center, bottom and toolbar callbacks and to bus events, and most callbacks record a
 * tracking event chosen by product family before opening a page, URL or order flow. Across these
 * handlers a plan sub-type of "2" selects event group 12300, "3" selects 12400, and any other or
 * empty sub-type falls back to 12100, though a few handlers record nothing for the empty case.
 */
@DJRouteNode(path = "/holding", desc = "持仓页", pageId = 93, alternate = {"^/position/fund/(?<key_code>\\d+)", "^/position/strategy/(?<key_code>\\d+)"})
public class HoldingPage extends FunctionPage implements HoldingBottom.HoldingBottomListener, HoldingCenter.HoldingCenterListener,
        HoldingHeader.HoldingHeaderCallback, HoldingToolbar.ToolbarListener, BusListener {
    String fundCode;
    String productType;
    // Pager indices for the explanation cards: 0 is the daily-gain card, 1 the unpaid or
    // holding-gain card and 2 the profit card, matching the order in which bindCardPager builds
    // cardViews.
    public static int PAGE_TRADE = 0;
    public static int PAGE_PLAN = 1;
    public static int PAGE_DETAIL = 2;
    View holdingView;
    View tipsBlankView; //占位view
    HoldingHeader headerView; //头部view
    HoldingStatus statusView; //交易状态
    HoldingWarn warnView; //预警
    HoldingCenter centerView; //组合基金列表
    HoldingBottom bottomView; //分红方式设置
    HoldingPeriod periodView; //持有期限
    HoldingTaps tapsView;
    HoldingAdjustData adjustView; //调仓数据
    HoldingChart chartView;
    HoldingToolbar toolbarView;
    HoldingTips tipsView; //提示栏
    // Full-screen overlay that holds the explanation cards; selectPage shows it, and tapping it or
    // pressing back hides it again.
    FrameLayout explainContainer;
    // Card area inside the overlay; layoutCardContainer sizes it once in bindViews, and
    // bindCardPager swaps its pager and indicator children on every holding bind.
    FrameLayout cardContainer;
    // Replaced by a new instance on every bindCardPager and null until the first bind, which is
    // why selectPage checks it before jumping.
    ViewPager cardPager;
    CircleIndicator pageIndicator;
    HoldingPage.CardPagerAdapter pagerAdapter;
    // Pages of the explanation pager in fixed order: daily gain, unpaid or holding gain, then
    // profit. The adapter reads this array directly, so it has to be assigned before the adapter
    // is attached.
    View[] cardViews;
    private String subType;
    // Forwarded as the source of every buy order; the constructor replaces this empty default with
    // the bundle's value, which itself defaults to empty.
    String source = "";
    // Built once in the constructor from the route code and used as the only property of the
    // tracking events here; openEvaDetail builds an equal pair of its own.
    private Pair<String, String> symbolPair = null;

    // Serves the prebuilt cardViews instead of creating pages: instantiateItem attaches the stored
    // view and returns that view as the page key, destroyItem detaches it, and isViewFromObject
    // compares by identity. Because the views are reused, a card swiped away and back is the same
    // view object with the same text.
    private class CardPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count follows whatever array cardViews holds now; bindCardPager always builds
            // three cards, so this is 3 after any bind.
            return cardViews.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(cardViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Guards an empty array; the pager asks for no positions while getCount is zero.
            if (cardViews.length == 0) {
                return null;
            }
            container.addView(cardViews[position]);
            return cardViews[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    // Reads key_code, key_type and source from the route bundle; key_code is the group captured by
    // the route patterns. When no type is given, ProductTypeManager derives it from the code, so
    // productType is set before any view binding or load needs it.
    public HoldingPage(WindowController windowController, Bundle params) {
        super(windowController, params);
        fundCode = params.getString("key_code");
        symbolPair = new Pair<>("symbol", fundCode);
        productType = params.getString("key_type");
        source=params.getString("source", "");
        if (TextUtils.isEmpty(productType)) {
            productType = ProductTypeManager.getProductType(fundCode);
        }
        // Presenters are created and attached here in the constructor, so they already exist when
        // getView binds views and when visible triggers the first dispatchLoad.
        initHelpers();
    }

    // taskHelper serves onSupplementClick; dispatchLoad reaches presenters through the static
    // HoldingPresenters accessors rather than through these fields.
    private PeHoldingPresenter taskHelper;
    private PlanHoldingPresenter adjustHelper;
    private ShareHoldingPresenter indexHelper;
    private TradeStatusPresenter recordHelper;
    private CashHoldingPresenter commonHelper;
    private FundHoldingPresenter seasonHelper;

    private void initHelpers() {
        taskHelper = new PeHoldingPresenter();
        adjustHelper = new PlanHoldingPresenter();
        indexHelper = new ShareHoldingPresenter();
        recordHelper = new TradeStatusPresenter();
        commonHelper = new CashHoldingPresenter();
        seasonHelper = new FundHoldingPresenter();
        // Each presenter is attached to this page first and the page is registered last; onRemoved
        // calls unregister and then detach for the same page before the base removal, so these
        // calls come in pairs over the page's life.
        HoldingPresenters.attach(this, taskHelper);
        HoldingPresenters.attach(this, recordHelper);
        HoldingPresenters.attach(this, adjustHelper);
        HoldingPresenters.attach(this, indexHelper);
        HoldingPresenters.attach(this, commonHelper);
        HoldingPresenters.attach(this, seasonHelper);
        HoldingPresenters.register(this);
    }

    // Pushes the current productType, subType and fundCode into the child views and wires their
    // callbacks to this page. It runs from getView and again after each direct holding load,
    // because the fund loader can change productType and the views must follow; it needs every
    // view field resolved in getView first.
    private void bindViews() {

        headerView.setType(productType, subType);
        statusView.applyFundType(productType, subType);
        centerView.hideTransformForCode(fundCode);
        bottomView.setFundType(productType);
        toolbarView.setType(productType);
        chartView.setPage(HoldingPage.this);
        chartView.loadFundWithSubType(productType, fundCode, subType);
        // Tapping anywhere on the overlay closes it; onBackPressed does the same while it is
        // visible.
        explainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideExplainCard();
            }
        });
        layoutCardContainer();
        centerView.setCallback(this);
        toolbarView.setCallback(this);
        headerView.setCallback(this);
        bottomView.setCallback(this);
        ProductTypeManager.isPfType(productType);
    }

    // Jumps to the given card without animation and then shows the overlay. Before the first
    // holding bind cardPager is still null, so the jump is skipped but the overlay is shown
    // anyway.
    private void selectPage(int page) {
        if (cardPager != null) {
            cardPager.setCurrentItem(page, false);
        }
        explainContainer.setVisibility(View.VISIBLE);
    }

    /* 隐藏说明卡片 */
    private void hideExplainCard() {
        explainContainer.setVisibility(View.GONE);
    }

    /* 布局cardContainer */
    private void layoutCardContainer() {
        // Sizes the card area from the screen width: the width is 0.76266664 of the screen and the
        // height 0.9440559 of that width. On a 1080-pixel-wide screen the width is (int)823.68 =
        // 823 and the height (int)776.96 = 776, centered in the parent.
        int sw = FundViewUtils.getScreenWidthCompat(getHostActivity());
        int cw = (int) (sw * 0.76266664f);
        int ch = (int) (cw * 0.9440559f); // 405/429
        // The container's existing params object is changed in place, so it must already carry
        // FrameLayout params from the layout or this cast fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cardContainer.getLayoutParams();
        lp.width = cw;
        lp.height = ch;
        lp.gravity = Gravity.CENTER;

    }

    // Runs on every visible(), so coming back to the page refetches warnings and the holding.
    // Warnings load first for every type; the holding then loads by productType: fund and fiscal
    // through loadFundHolding (fund also loads the index valuation), licai through
    // loadHoldingData, and plan, mf, pf and pbf through the shared presenters. Any other type
    // loads only warnings. Because loadFundHolding can rewrite productType, a page opened as fund
    // may take the mf branch on its next visit.
    void dispatchLoad() {
        loadProcessingWarns(fundCode);//持仓 预警加载
        if ("fund".equals(productType)) {
            loadFundHolding();
            loadEvaIndex(); // 加载指数估值配置
        } else if ("plan".equals(productType)) {
            HoldingPresenters.shareHoldingPresenter().loadHolding(fundCode);
        } else if ("mf".equals(productType)) {
            HoldingPresenters.cashHoldingPresenter().loadHolding(fundCode);
        } else if ("pf".equals(productType)) {
            HoldingPresenters.peHoldingPresenter().loadHolding(fundCode);
        } else if ("pbf".equals(productType)) {
            HoldingPresenters.peHoldingPresenter().loadHolding(fundCode);
        } else if ("fiscal".equals(productType)) {
            loadFundHolding();
        } else if ("licai".equals(productType)) {
            loadHoldingData();
        }
    }

    //加载最新的预警信息
    private void loadProcessingWarns(String fd_code) {
        // The returned list goes straight to the header; errors fall through to HttpSubscriber's
        // default handling, and nothing clears the header, so a failed request leaves earlier
        // warnings on screen.
        HttpSubscriber s = new HttpSubscriber() {
            public void showWarns(List<ProcessingWarn> processingWarns) { //展示预警信息
                headerView.setWarnings(processingWarns);
            }

            @Override
            public void onNext(Object o) {

                // The response object is cast without a check, so the warnings endpoint must
                // deliver a List of ProcessingWarn.
                showWarns((List<ProcessingWarn>) o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
            }
        };
        // Every request in this class is registered with addSubscription before it is issued,
        // tying the subscriber to this page.
        addSubscription(s);
        FundHttpManager.getInstance().getTradeApi2().getProcessingWarns(fd_code, s);
    }

    /* 缓存销售行为 */
    private void saveSaleBehavior(List<PeOrder> b) {
        // Keeps only the first order of the list; an order without fd_code takes its planCode so
        // the cached order always carries some code. A null or empty list clears hasSaleBehavior
        // but leaves the previously cached peOrder in place.
        if (b != null && b.size() > 0) {
            peOrder = b.get(0);
            if (FundStringUtil.isEmpty(peOrder.fd_code)) {
                peOrder.fd_code = peOrder.planCode;
            }
            hasSaleBehavior = true;
        } else {
            hasSaleBehavior = false;
        }
    }

    // Refreshes every section from one response in a fixed order, then tips and the chart. A null
    // response is ignored, but rsp.holding must be present, since bindTitleBar, bindHoldLimitTip,
    // bindSplitTip, bindTaps and the unpaid and profit card builders read it without a check.
    void bindHolding(HoldingNodeRsp rsp) {// 刷新页面数据
        Logger.print("refresh");
        if (rsp == null) {
            return;
        }
        bindTitleBar(rsp);
        bindHeader(rsp);
        bindStatus(rsp);
        bindHoldLimitTip(rsp);
        bindSplitTip(rsp);
        bindTaps(rsp);
        bindCenter(rsp);
        bindBottom(rsp);
        bindToolbar(rsp);
        // The explanation cards are rebuilt on every bind, so their numbers and texts always
        // follow the latest response.
        bindCardPager(rsp);
        tipsView.showTips(rsp.tips, tipsBlankView);

        // The chart range uses the response's time period together with the current subType, so
        // events that set subType before binding also shape the chart.
        if (rsp.holding != null) {
            chartView.selectRange(rsp.holding.timePeriod, true, subType);
            chartView.setName(rsp.holding.name);
        }

    }

    // The split tip text goes to the warning view unchanged, including when it is empty or null.
    private void bindSplitTip(HoldingNodeRsp rsp) {
        warnView.setHoldingShareTips(rsp.holding.div_split_tip);
    }

    private void bindHoldLimitTip(HoldingNodeRsp rsp) {
        // An empty tip returns before touching periodView, so the period row only becomes visible
        // once a response carries a tip and otherwise stays as it was. Tapping it opens the
        // expiration-reminder page for this page's code.
        if (TextUtils.isEmpty(rsp.holding.hold_limit_day_tip)) {
            return;
        }
        periodView.setVisibility(View.VISIBLE);
        periodView.setHoldingFundStatus(rsp.holding.hold_limit_day_tip);
        periodView.setCallBack(new HoldingPeriod.PeriodListener() {
            @Override
            public void onPeriodClick() {
                RouteManager.getInstance().openUrlSimple(HoldingPage.this.mWindowController, "https://funds.example/position/expiration/reminder/" + fundCode);

            }
        });
    }

    // Configures the shortcut row from the type, the count of automatic investments and the
    // sub-type, then installs one listener whose methods each track and navigate. It reads
    // rsp.holding, so the holding must be present.
    private void bindTaps(HoldingNodeRsp rsp) {
        tapsView.setupByType(productType, rsp.holding.aip_count,subType);

        tapsView.setCallBack(new HoldingTaps.TapListener() {
            @Override//：定投收益
            public void onIncomeRecordClick() {
                // Tracking applies only to plan types whose type is not "fund": sub-types "2" and
                // "3" have their own groups and any other or missing sub-type uses 12100. The
                // typed window below opens for every type except licai.
                if (!("fund".equalsIgnoreCase(productType))) {
                    if (ProductTypeManager.isPlanType(productType)) {
                        if (!FundStringUtil.isEmpty(subType)) {
                            if ("2".equals(subType)) {
                                EventUtils.trackEventWithProperties(12300, 15, symbolPair);
                            } else if ("3".equals(subType)) {
                                EventUtils.trackEventWithProperties(12400, 15, symbolPair);
                            } else {
                                EventUtils.trackEventWithProperties(12100, 15, symbolPair);
                            }
                        } else {
                            EventUtils.trackEventWithProperties(12100, 15, symbolPair);
                        }
                    }

                }
                if (!"licai".equalsIgnoreCase(productType)) {
                    FundRouter.openTypedWindow(mWindowController, productType, fundCode);
                }
            }
            //:预约记录

            @Override
            public void onMyReserveClick() {
                // pf and pbf both open a reservation list with the code and, when loaded, the
                // holding's name, but under different page ids; only pf records page event 3, and
                // any other type does nothing.
                if (ProductTypeManager.isPfType(productType)) {
                    trackPageEvent(3);
                    Bundle bundle = new Bundle();
                    bundle.putString(PeMyReserveOrderPage.peCodeKey, fundCode);
                    if (holdingRsp != null && holdingRsp.holding != null) {
                        bundle.putString(PeMyReserveOrderPage.peNameKey, holdingRsp.holding.name);
                    }
                    RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(151), bundle);
                } else if (ProductTypeManager.isPbfType(productType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(PeMyReserveOrderPage.peCodeKey, fundCode);
                    if (holdingRsp != null && holdingRsp.holding != null) {
                        bundle.putString(PeMyReserveOrderPage.peNameKey, holdingRsp.holding.name);
                    }
                    RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(214), bundle);
                }
            }
            //定投计划

            @Override
            public void onInvestPlanClick() {
                // Records an event per product family and then opens the automatic-investment
                // setup, which does nothing until a holding has been loaded.
                if (ProductTypeManager.isFundType(productType)) {
                    EventUtils.trackEventWithProperties(12000, 7, symbolPair);
                } else if (ProductTypeManager.isPlanType(productType)) {
                    EventUtils.trackEventWithProperties(12100, 5, symbolPair);
                } else if (ProductTypeManager.isMfType(productType)) {
                    EventUtils.trackEventWithProperties(12200, 5, symbolPair);
                }
                openAipSetting();
            }
            //二路复投计划

            @Override
            public void onDividendSettingClick() {
                // Tracking happens only for plan types with sub-type "2" or "3"; the settings page
                // opens for every type, with the code and the sub-type, which may be null.
                if (ProductTypeManager.isPlanType(productType) && !FundStringUtil.isEmpty(subType)) {
                    if ("2".equals(subType)) {
                        EventUtils.trackEventWithProperties(12300, 27, symbolPair);
                    } else if ("3".equals(subType)) {
                        EventUtils.trackEventWithProperties(12400, 25, symbolPair);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("key_plan_code", fundCode);
                bundle.putString("key_sub_type", subType);
                RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(189), bundle);
            }
            //交易记录

            @Override
            public void onTradeRecordClick() {
                // Shares onTradeDetailClick with the toolbar, the header info tap and
                // GO_TRADE_DETAIL events, so every path records the same events and opens the same
                // page.
                onTradeDetailClick();
            }
            //什么是私募基金定投

            @Override
            public void onQuestionClick() {
                // Same tracking as the page-level onQuestionClick, followed by the same article.
                if (ProductTypeManager.isPlanType(productType)) {
                    if (!FundStringUtil.isEmpty(subType)) {
                        if ("2".equals(subType)) {
                            EventUtils.trackEventWithProperties(12300, 16, symbolPair);
                        } else if ("3".equals(subType)) {
                            EventUtils.trackEventWithProperties(12400, 16, symbolPair);
                        } else {
                            EventUtils.trackEventWithProperties(12100, 16, symbolPair);
                        }
                    } else {
                        EventUtils.trackEventWithProperties(12100, 16, symbolPair);
                    }
                }
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://funds.example/article/948.html");
            }
            //季报

            @Override
            public void onReportClick(String url) {
                RouteManager.getInstance().openUrlSimple(mWindowController, url);
            }
        });
    }

    // Builds a fresh title-bar config per response: a back item, the holding name as title with
    // its code as subtitle, and a "产品详情" item on the right that leads to onProductDetailClick.
    private void bindTitleBar(HoldingNodeRsp rsp) {
        TitleBar.TitleBarConfig titleBarConfig = new TitleBar.TitleBarConfig();
        TitleBar.TitleBarItem leftItem = TitleBar.createBackItem();
        titleBarConfig.leftItems.add(leftItem);
        TitleBar.TitleBarItem titleItem = TitleBar.createTitleItem("基金详情");

        // The placeholder title from createTitleItem is replaced by the holding name straight
        // away.
        titleItem.title = rsp.holding.name;
        // Names longer than 11 characters get the smaller font: a 12-character name uses
        // common_fontsize_14, while an 11-character or empty name uses common_fontsize_16.
        if (!TextUtils.isEmpty(rsp.holding.name) && rsp.holding.name.length() > 11) {
            titleItem.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14);
        } else {
            titleItem.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
        }
        titleItem.subtitle = rsp.holding.code;
        titleBarConfig.centerItems.add(titleItem);
        TitleBar.TitleBarItem rightItem = TitleBar.createTitleItem("产品详情");
        rightItem.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14);
        rightItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductDetailClick();
            }
        };
        titleBarConfig.rightItems.add(rightItem);

        mWindowController.refreshTitleBar(titleBarConfig, this);
    }

    void bindBottom(HoldingNodeRsp rsp) {
        // Plan types leave the dividend row unbound; other types need a holding, whose support
        // type and dividend way then go to the bottom view.
        if (ProductTypeManager.isPlanType(productType)) {
            return;
        }
        if (rsp == null || rsp.holding == null) {
            return;
        }
        bottomView.setDividendsWay(rsp.holding.support_type, rsp.holding.dividends_way);
    }

    void bindCenter(HoldingNodeRsp rsp) {// 组合状态列表  持仓转换信息栏
        if (rsp == null) {
            return;
        }
        // Only plan types show the fund list and the transform tip; a missing response, holding or
        // centerView leaves the view untouched.
        if (!ProductTypeManager.isPlanType(productType)) {
            return;
        }
        if (rsp.holding == null) {
            return;
        }
        if (centerView == null) {
            return;
        }
        centerView.setVisibility(View.VISIBLE);
        centerView.setHoldingFunds(rsp.holding.items, (byte) 2);
        centerView.setTransformTip(rsp.holding.is_transform, rsp.holding.transform_desc, getHostActivity());
    }

    void bindHeader(HoldingNodeRsp rsp) {// 持仓金额 组头基金名(基金编号)
        if (rsp == null) {
            return;
        }
        if (rsp.holding == null) {
            return;
        }
        // The same code and market-value log lines appear in bindStatus before its own update.
        Logger.log("holdingpage", "code:" + rsp.holding.code);
        Logger.log("holdingpage", "total:" + rsp.holding.market_value);
        headerView.setData(rsp);
    }

    void bindStatus(HoldingNodeRsp rsp) {// 基金状态 申赎状态 定投状态
        if (rsp == null) {
            return;
        }
        if (rsp.holding == null) {
            return;
        }
        Logger.log("holdingpage", "code:" + rsp.holding.code);
        Logger.log("holdingpage", "total:" + rsp.holding.market_value);
        statusView.setStatusFromNode(rsp);
    }

    void bindToolbar(HoldingNodeRsp rsp) { // 底部浮动操作栏
        if (rsp == null) {
            return;
        }
        // Also the handler for PE_HOLDING_TRADE_STATUS events, so such an event replaces
        // holdingRsp, which buy, sell and navigation handlers read afterwards.
        holdingRsp = rsp;
        if (rsp.holding != null) {
            toolbarView.setOpenAipEnabled(rsp.holding.can_aip);
            toolbarView.setStatusNum(rsp.holding.status_count);
        }
        // Buttons are enabled from trade_info flags, with can_sale gating change, sell and
        // transform alike; without trade_info the toolbar keeps its earlier state.
        if (rsp.trade_info != null) {
            toolbarView.setChangeEnabled(rsp.trade_info.is_support_hb_convert, rsp.trade_info.can_sale);
            toolbarView.setBuyButton(rsp.trade_info.can_buy, rsp.trade_info.buy_text);
            toolbarView.setSaleEnabled(rsp.trade_info.can_sale);
            toolbarView.setTransformEnabled(rsp.trade_info.hide_transform, rsp.trade_info.can_sale);
            // For plan holdings whose sub-type is two or three, the comment and open-investment
            // buttons are hidden and the sync button is labelled by sub-type; other sub-types
            // leave those buttons as they were.
            if (ProductTypeManager.isPlanType(rsp.trade_info.type) && ProductTypeManager.isTypeTwoOrThree(rsp.trade_info.sub_type)) {
                toolbarView.setCommentVisible(false);
                toolbarView.setOpenAipVisible(false);
                if (ProductTypeManager.isTypeTwo(rsp.trade_info.sub_type)) {
                    toolbarView.setSyncText("同步操作");

                } else if (ProductTypeManager.isTypeThree(rsp.trade_info.sub_type)) {
                    toolbarView.setSyncText("同步调仓");
                }
            }
        }
    }

    // Licai loader: stores the response, rebinds views and binds the holding only when isfirstShow
    // is false; firstVisible binds a stored response itself, so one that arrives before the first
    // show is not lost. Errors use HttpSubscriber's defaults.
    private void loadHoldingData() {
        HttpSubscriber s = new HttpSubscriber() {
            public void onHoldingLoaded(HoldingNodeRsp rsp) {
                holdingRsp = rsp;
                bindViews();
                if (!isfirstShow) {
                    bindHolding(rsp);
                }
            }

            @Override
            public void onNext(Object o) {
                onHoldingLoaded((HoldingNodeRsp) o);
            }
        };
        addSubscription(s);
        FundHttpManager.getInstance().getTradeApi2().getLicaiHolding(fundCode, s);
    }

    HoldingNodeRsp holdingRsp;

    // Fund and fiscal loader. The response must carry trade_info, which is read without a check.
    // hide_transform is set to the inverse of can_transform, so the later toolbar binding treats a
    // holding that cannot transform as one whose transform is hidden.
    void loadFundHolding() {
        HttpSubscriber s = new HttpSubscriber() {
            public void onHoldingLoaded(final HoldingNodeRsp rsp) {
                holdingRsp = rsp;
                holdingRsp.trade_info.hide_transform = !rsp.trade_info.can_transform;
                // A non-empty sub_type rewrites productType, compared case-insensitively: "4"
                // makes it mf, "fiscal" makes it fiscal, anything else fund; an empty sub_type
                // keeps the route's type. For example, a route typed fund whose response has
                // sub_type "4" becomes mf, so views, tracking, orders and the next dispatchLoad
                // all follow mf rules.
                if (!FundStringUtil.isEmpty(holdingRsp.trade_info.sub_type)) {
                    if ("4".equalsIgnoreCase(holdingRsp.trade_info.sub_type)) {
                        productType = "mf";
                    } else if ("fiscal".equalsIgnoreCase(holdingRsp.trade_info.sub_type)) {
                        productType = "fiscal";
                    } else {
                        productType = "fund";
                    }
                }

                // bindViews runs after the rewrite so the child views are reset to the new type
                // before the holding is bound into them.
                bindViews();
                if (!isfirstShow) {
                    bindHolding(rsp);
                }
            }

            @Override
            public void onNext(Object o) {
                onHoldingLoaded((HoldingNodeRsp) o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
            }
        };
        addSubscription(s);
        FundHttpManager.getInstance().getTradeApi2().getFundHolding(fundCode, s);
    }

    // The base handling runs first, then dispatchLoad on every show, including returns from pages
    // opened from here.
    @Override
    public void visible() {
        super.visible();
        dispatchLoad();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Binds a response that arrived before the first show; a later one is bound by its loader
        // or bus event instead.
        if (holdingRsp != null) {
            bindHolding(holdingRsp);
        }

        // The page-view event follows the product family; a plan without a sub-type records
        // nothing here, and pf records page event 0.
        if (ProductTypeManager.isFundType(productType)) {
            EventUtils.trackEventWithProperties(12000, 0, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 0, symbolPair);
                } else if ("3".equalsIgnoreCase(subType)) {
                    EventUtils.trackEventWithProperties(12400, 0, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 0, symbolPair);
                }
            }

        } else if (ProductTypeManager.isPfType(productType)) {
            trackPageEvent(0);
        }
    }


    // Copied into nextExecuteDateTs of pf and pbf sale orders; as a boxed Long it may be null.
    Long nextExecuteTs;
    // First order from the last PE_HOLDING_SALE_BEHAVIER event, with fd_code filled from planCode
    // when blank.
    PeOrder peOrder;
    // True while the last sale-behavior event carried at least one order.
    private boolean hasSaleBehavior;

    @Override
    public int getPageID() {
        return 93;
    }


    HoldingIndexValuationView indexValuationView;// 指数估值UI

    // 加载指数估值接口，控制显示
    private void loadEvaIndex() {
        // Called only from the fund branch of dispatchLoad. Without a code nothing is requested
        // and an error is logged. A null response leaves the valuation view as it was; otherwise
        // the view is filled and shown, the chart is pointed at the response's index, the chart
        // header tip opens an article, and the view's detail action opens the valuation detail.
        if (fundCode != null) {
            HttpSubscriber s = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    onEvaLoaded((EvaHoldingRsp) o);
                }

                public void onEvaLoaded(EvaHoldingRsp rsp) {
                    if (rsp == null) {
                        return;
                    }
                    indexValuationView.bindEvaluation(rsp);
                    indexValuationView.setVisibility(View.VISIBLE);
                    chartView.setEvaTarget(rsp.pbFlag, rsp.indexCode);
                    chartView.setEvaChartHeaderIconTip(new HoldingChart.OnTipClickListener() {
                        @Override
                        public void onTipClicked() {
                            RouteManager.getInstance().openUrlSimple(mWindowController, "https://funds.example/article/1009.html");
                        }
                    });

                    // 详情页跳转
                    new HoldingIndexValuationView.HoldingIndexValuationBuilder()
                            .setToDetailListener(() ->
                                    openEvaDetail(rsp))
                            .build(indexValuationView);
                }

                // Records a fund-group event with a fresh symbol pair and opens the valuation
                // detail page, keyed by the response's index code under "id".
                private void openEvaDetail(EvaHoldingRsp rsp) {
                    EventUtils.trackEventWithProperties(12000, 19, new Pair<String, String>("symbol", fundCode));
                    Bundle it = new Bundle();
                    it.putString("id", rsp.indexCode);
                    RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(191), it);
                }
            };
            addSubscription(s);
            FundHttpManager.getInstance().getTradeApi2().getEvaHolding(fundCode, s);
        } else {
            Log.e("HoldingEvaIndex", "no fund code is given");
        }
    }

    // Unregistering before detaching reverses initHelpers, which attached first and registered
    // last; both run before the base class's removal.
    @Override
    public void onRemoved() {
        HoldingPresenters.unregister(this);
        HoldingPresenters.detach(this);
        super.onRemoved();
    }

    // Rebuilds the explanation pager from scratch on every bind: three card views, a new
    // ViewPager, a new indicator and a new adapter. The indicator is sized to the adapter count,
    // 3, and synced to the new pager's position 0.
    private void bindCardPager(HoldingNodeRsp rsp) {

//创建视图
        cardViews = new View[]{
                createDailyCard(rsp),
                createUnpaidCard(rsp),
                createProfitCard(rsp)
        };

//创建控件
        if (cardPager != null) {
            // A non-null cardPager means an earlier bind added both children; removing them before
            // adding the new pair keeps exactly one pager and one indicator in the container.
            cardContainer.removeView(cardPager);
            cardContainer.removeView(pageIndicator);
        }
        cardPager = new ViewPager(getHostActivity());
        pageIndicator = new CircleIndicator(getHostActivity());
        pageIndicator.setDrawableRes(R.drawable.round_yellow_ffac12, R.drawable.round_gray);
        // The indicator wraps its content and sits bottom-centre with a 10 dp bottom margin, drawn
        // over the pager, which fills the container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = ResourceUtil.dpToPx(10);
//绑定适配器
        pagerAdapter = new HoldingPage.CardPagerAdapter();
        // The page-change listener only syncs the indicator; the scroll callbacks are left empty.
        cardPager.setAdapter(pagerAdapter);
        cardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                syncPageIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
//设置card container
        cardContainer.addView(cardPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardContainer.addView(pageIndicator, lp);
//设置页面指示器
        pageIndicator.setCircleCount(cardPager.getAdapter().getCount());
        // Marks the first dot, since a fresh pager starts at item 0.
        syncPageIndicator();
    }

    //未付收益 / 持有收益
    private View createUnpaidCard(HoldingNodeRsp rsp) {

        // mf and fiscal types get the unpaid-income card with UN_PAY_GAIN documents; fund and plan
        // types get the holding-gain card with HOLD_GAIN documents. Any other type returns the
        // inflated card with no title or number set. Both branches read rsp.holding without a
        // check.
        View unpaidView = LayoutInflater.from(getHostActivity()).inflate(R.layout.explain_card_item, null);
        TextView unpaid_title = (TextView) unpaidView.findViewById(R.id.title);
        TextView unpaid_number = (TextView) unpaidView.findViewById(R.id.number);
        TextView unpaid_detail = (TextView) unpaidView.findViewById(R.id.detail);
        if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            unpaid_title.setText(ResourceUtil.getString(R.string.card_title_unpay_gain));
            // Documents are joined as bullet lines, so docs ["a", "b"] become "·a\n·b\n". When
            // several entries share the type, each overwrites the detail and the last one wins;
            // when none matches, the detail keeps its inflated text.
            if (rsp.holding.profit_documents != null) {
                for (HoldingFund.ProfitDocuments item : rsp.holding.profit_documents) {
                    if ("UN_PAY_GAIN".equals(item.type)) {
                        StringBuilder sb = new StringBuilder();
                        for (String doc : item.docs) {
                            sb.append("·" + doc + "\n");
                        }
                        unpaid_detail.setText(sb.toString());
                    }
                }
            }
            bindGainAmount(unpaid_number, rsp.holding.unpaid_income);//未付收益
        } else if (ProductTypeManager.isFundType(productType) || ProductTypeManager.isPlanType(productType)) {
            unpaid_title.setText(ResourceUtil.getString(R.string.card_title_holding_gain));
            if (rsp.holding.profit_documents != null) {
                for (HoldingFund.ProfitDocuments item : rsp.holding.profit_documents) {
                    if ("HOLD_GAIN".equals(item.type)) {
                        StringBuilder sb = new StringBuilder();
                        for (String doc : item.docs) {
                            sb.append("·" + doc + "\n");
                        }
                        unpaid_detail.setText(sb.toString());
                    }
                }
            }
            bindGainAmount(unpaid_number, rsp.holding.hold_gain);//持有收益
        }
        unpaidView.setEnabled(false);
        return unpaidView;
    }

    //累计盈亏
    private View createProfitCard(HoldingNodeRsp rsp) {

        View profitView = LayoutInflater.from(getHostActivity()).inflate(R.layout.explain_card_item, null);
        TextView profit_title = (TextView) profitView.findViewById(R.id.title);
        TextView profit_number = (TextView) profitView.findViewById(R.id.number);
        TextView profit_detail = (TextView) profitView.findViewById(R.id.detail);
        // Fund and plan types show the holding-gain rate as a percentage from HOLD_GAIN_RATE
        // documents; mf and fiscal show total gain as an amount from ACCUM_GAIN documents. The
        // family checks run in the opposite order to createUnpaidCard, which matters only for a
        // type that matches both families.
        if (ProductTypeManager.isFundType(productType) || ProductTypeManager.isPlanType(productType)) {
            profit_title.setText(ResourceUtil.getString(R.string.card_title_holding_gain_rate));
            if (rsp.holding.profit_documents != null) {
                for (HoldingFund.ProfitDocuments item : rsp.holding.profit_documents) {
                    if ("HOLD_GAIN_RATE".equals(item.type)) {
                        StringBuilder sb = new StringBuilder();
                        for (String doc : item.docs) {
                            sb.append("·" + doc + "\n");
                        }
                        profit_detail.setText(sb.toString());
                    }
                }
            }
            bindGainRate(profit_number, rsp.holding.hold_gain_rate);
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            profit_title.setText(ResourceUtil.getString(R.string.card_title_gain_total));
            if (rsp.holding.profit_documents != null) {
                for (HoldingFund.ProfitDocuments item : rsp.holding.profit_documents) {
                    if ("ACCUM_GAIN".equals(item.type)) {
                        StringBuilder sb = new StringBuilder();
                        for (String doc : item.docs) {
                            sb.append("·" + doc + "\n");
                        }
                        profit_detail.setText(sb.toString());
                    }
                }
            }
            bindGainAmount(profit_number, rsp.holding.total_gain);
        }
        profitView.setEnabled(false);
        return profitView;
    }


    //创建卡片视图
    private View createDailyCard(HoldingNodeRsp rsp) {
        // Unlike the other two builders, this one tolerates a missing response or holding and
        // returns a blank card. Its title is the server's daily_gain_explain text rather than a
        // string resource, and its details come from DAILY_GAIN documents for every product type.
        View dailyView = ViewInflater.inflate(R.layout.explain_card_item, null, false);
        TextView daily_title = (TextView) dailyView.findViewById(R.id.title);
        TextView daily_number = (TextView) dailyView.findViewById(R.id.number);
        TextView daily_detail = (TextView) dailyView.findViewById(R.id.detail);
        if (rsp == null || rsp.holding == null) {
            return dailyView;
        }
        daily_title.setText(rsp.holding.daily_gain_explain);
        if (rsp.holding.profit_documents != null) {
            for (HoldingFund.ProfitDocuments item : rsp.holding.profit_documents) {
                if ("DAILY_GAIN".equals(item.type)) {
                    StringBuilder sb = new StringBuilder();
                    for (String doc : item.docs) {
                        sb.append("·" + doc + "\n");
                    }
                    daily_detail.setText(sb.toString());
                }
            }
        }
        bindGainAmount(daily_number, rsp.holding.daily_gain);
        dailyView.setEnabled(false);
        return dailyView;
    }

    // Formats a money gain: NaN shows "--" in the neutral color, positive values get a "+" and the
    // up color, negative values rely on the formatted number's own sign with the down color, and
    // zero is neutral. A value of 12.5 therefore shows with a leading plus in the up color. The
    // text is centered afterwards.
    private void bindGainAmount(TextView tv, double value) {
        if (Double.isNaN(value)) {
            tv.setText("--");
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        } else if (value > 0) {
            tv.setText("+" + FundStringUtil.formatTwoDecimals(value));
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else if (value < 0) {
            tv.setText(FundStringUtil.formatTwoDecimals(value));
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        } else {
            tv.setText(FundStringUtil.formatTwoDecimals(value));
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        }
        tv.setGravity(Gravity.CENTER);
    }

    // 百分比形式展示收益率
    private void bindGainRate(TextView tv, double value) {
        // Same rules as bindGainAmount with "%" appended; the value is not scaled, so a server
        // value of 3.2 reads as 3.2 percent, not 320. Gravity is left as the layout sets it.
        if (Double.isNaN(value)) {
            tv.setText("--");
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        } else if (value > 0) {
            tv.setText("+" + FundStringUtil.formatTwoDecimals(value) + "%");
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else if (value < 0) {
            tv.setText(FundStringUtil.formatTwoDecimals(value) + "%");
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        } else {
            tv.setText(FundStringUtil.formatTwoDecimals(value) + "%");
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        }
    }


    //指示器同步 通过viewpager当前位置去设置activePos
    private void syncPageIndicator() {
        // Maps the pager position to a dot by taking it modulo the adapter count; with three
        // cards, position 2 gives 2 % 3 = 2. It needs cardPager and its adapter set, which
        // bindCardPager does before calling it.
        int type = cardPager.getCurrentItem();
        pageIndicator.setActivePos(type % cardPager.getAdapter().getCount());
    }

    // Default title config; bindTitleBar later refreshes the bar with the holding's name and code.
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.trade_holding_title));
    }

    // Inflates the page and resolves the child views before bindViews, which dereferences them.
    // The chart is handed the enclosing scroll view, and bindViews then applies the route's type
    // to the children.
    @Override
    public View getView() {
        holdingView = LayoutInflater.from(getHostActivity()).inflate(R.layout.holding_page, null);
        headerView = (HoldingHeader) holdingView.findViewById(R.id.header);
        statusView = (HoldingStatus) holdingView.findViewById(R.id.status);
        warnView = (HoldingWarn) holdingView.findViewById(R.id.warn);
        centerView = (HoldingCenter) holdingView.findViewById(R.id.center);
        periodView = (HoldingPeriod) holdingView.findViewById(R.id.period);
        tapsView = (HoldingTaps) holdingView.findViewById(R.id.taps);
        adjustView = (HoldingAdjustData) holdingView.findViewById(R.id.adjust);
        bottomView = (HoldingBottom) holdingView.findViewById(R.id.bottom);
        toolbarView = (HoldingToolbar) holdingView.findViewById(R.id.toolbar);
        chartView = (HoldingChart) holdingView.findViewById(R.id.chart);
        chartView.setParentScroll((ScrollView) holdingView.findViewById(R.id.scroll_container));
        cardContainer = (FrameLayout) holdingView.findViewById(R.id.fl_card_container);
        explainContainer = (FrameLayout) holdingView.findViewById(R.id.fl_explain_container);
        tipsView = (HoldingTips) holdingView.findViewById(R.id.tips);
        tipsBlankView = holdingView.findViewById(R.id.tips_blank);
        indexValuationView = (HoldingIndexValuationView) holdingView.findViewById(R.id.eva_index);
        bindViews();
        return holdingView;
    }


    //产品详情
    private void onProductDetailClick() {
        // Tracks by family, with pf and pbf going through trackPageEvent, and then routes to the
        // product details for the current type and code whether or not an event was recorded.
        if (ProductTypeManager.isFundType(productType)) {
            EventUtils.trackEventWithProperties(12000, 807, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 808, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 808, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 808, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 808, symbolPair);
            }
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            EventUtils.trackEventWithProperties(12200, 814, symbolPair);
        } else if (ProductTypeManager.isPfType(productType) || ProductTypeManager.isPbfType(productType)) {
            trackPageEvent(808);
        }
        FundRouter.routeByInnerCode(mWindowController, productType, fundCode);
    }


    // Supplement entry from the bottom view, whose visibility PE_SUPPLEMENT_STATUS events set; the
    // work is left to the PE presenter with this page's window controller.
    @Override
    public void onSupplementClick() {
        taskHelper.startSupplement(mWindowController);
    }

    // 详情头部
    @Override
    public void onLeftClicked() {
        // Header left tap: only a "fund" type, compared case-insensitively, records 12000 event 8;
        // plan sub-types map as elsewhere with event 6. The typed window then opens for every type
        // except licai.
        if ("fund".equalsIgnoreCase(productType)) {
            EventUtils.trackEventWithProperties(12000, 8, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 6, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 6, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 6, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 6, symbolPair);
            }
        }
        if (!"licai".equalsIgnoreCase(productType)) {
            FundRouter.openTypedWindow(mWindowController, productType, fundCode);
        }
    }


    // Tracks the yield tap per family, then opens the overlay at PAGE_TRADE, the daily-gain card.
    @Override
    public void onYieldClicked() {
        if ("fund".equalsIgnoreCase(productType)) {
            EventUtils.trackEventWithProperties(12000, 12, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 12, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 12, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 12, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 12, symbolPair);
            }
        } else if ("mf".equalsIgnoreCase(productType)) {
            EventUtils.trackEventWithProperties(12200, 12, symbolPair);
        }
        selectPage(PAGE_TRADE);
    }

    // The header info tap leads to the same trade detail page as the toolbar.
    @Override
    public void onInfoClicked() {
        onTradeDetailClick();

    }

    // The transform page opens only when ProductTypeManager.onResult for this code differs from
    // "004"; otherwise the tap is ignored without any feedback.
    @Override
    public void onPlanTransformClick() {
        if (!"004".equals(ProductTypeManager.onResult(fundCode))) {
            EventUtils.trackEventWithProperties(12100, 8, symbolPair);
            Bundle args = new Bundle();
            args.putString("key_plan_ref_id", fundCode);
            RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(44), args);
        }
    }

    // Tracks by sub-type for plans, then opens the tapped fund within the strategy: the path joins
    // RouteManager.baseUrl with the plan code from the holding and the tapped fund's code.
    // holdingRsp with both holding and trade_info must already be loaded, since they are read
    // without a check.
    @Override
    public void onFundClick(String code, String name, String type) {
        if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 23, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 23, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 23, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 23, symbolPair);
            }
        }
        Bundle args = new Bundle();
        args.putString("key_plan_code", holdingRsp.holding.code);
        args.putString("key_fd_code", code);
        args.putString("key_fd_name", name);
        args.putString("key_plan_name", holdingRsp.trade_info.name);
        RouteManager.getInstance().openUrlInWindow(mWindowController, RouteManager.baseUrl + "/position/strategy/fund/" + holdingRsp.holding.code + "/" + code, args);
    }

    @Override
    public void onBuyClick() {//购买
        // Buy flow: tracking first, then, only once a holding is loaded, an order typed by
        // productType. pf and pbf take the action from trade_info.buyAction; other types map
        // holding.fd_status through Action.getBuyAction, although the plan and xjb orders below
        // set "022" instead.
        if ("fund".equalsIgnoreCase(productType)) {
            EventUtils.trackEventWithProperties(12000, 1, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 1, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 1, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 1, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 1, symbolPair);
            }
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            EventUtils.trackEventWithProperties(12200, 1, symbolPair);
        } else if (ProductTypeManager.isPfType(productType)) {
            trackPageEvent(1);
        }
        if (holdingRsp != null) {
            String action;
            if (ProductTypeManager.isPfType(productType) || ProductTypeManager.isPbfType(productType)) {
                action = holdingRsp.trade_info.buyAction;
            } else {
                action = Action.getBuyAction(holdingRsp.holding.fd_status);
            }
            // A switch on a String throws on null, so an empty type is resolved from the code
            // again before switching; types without a case place no order.
            if (TextUtils.isEmpty(productType)) {
                productType = ProductTypeManager.getProductType(fundCode);
            }
            // fund, fiscal and mf share one order with code_type "fund", the computed action and
            // the pre-check flag set.
            switch (productType) {
                case "fund":
                case "fiscal":
                case "mf":
                    Order order = new Order();
                    order.code_type = "fund";
                    order.hasCheck = true;
                    order.action = action;
                    order.fd_code = fundCode;
                    order.fd_name = holdingRsp.trade_info.name;
                    order.source =source;

                    FundOrderHandler.getInstance().buy(order, mWindowController);
                    break;
                case "pf":
                    PeOrder peOrder = new PeOrder();
                    peOrder.action = action;
                    peOrder.fd_code = fundCode;
                    peOrder.source = source;
                    peOrder.code_type = "pf";
                    peOrder.hasCheck = true;
                    peOrder.fd_name = holdingRsp.trade_info.name;
                    peOrder.orderRisk = 1;

                    PeOrderManager.getInstance().placeBuyOrder(peOrder, mWindowController);
                    break;
                // pbf fills the same PeOrder fields as pf, including code_type "pf" and orderRisk
                // 1, but submits through PeOrderHandler instead of PeOrderManager.
                case "pbf":
                    PeOrder pbfOrder = new PeOrder();
                    pbfOrder.action = action;
                    pbfOrder.fd_code = fundCode;
                    pbfOrder.fd_name = holdingRsp.trade_info.name;
                    pbfOrder.source = source;
                    pbfOrder.code_type = "pf";
                    pbfOrder.hasCheck = true;
                    pbfOrder.orderRisk = 1;
                    PeOrderHandler.getInstance().submitBuy(pbfOrder,mWindowController);

                    break;

                case "plan":
                    PlanOrder planOrder = new PlanOrder();
                    planOrder.fd_code = fundCode;
                    planOrder.fd_name = holdingRsp.trade_info.name;
                    planOrder.source = source;
                    planOrder.code_type = "plan";
                    // Plan buys use a fixed action and take the sub-type as the order type when
                    // present; isGroupPlan then chooses between buyPlan and buyPlanWithCheck.
                    planOrder.action = "022";
                    if (!FundStringUtil.isEmpty(subType)) {
                        planOrder.type = subType;
                    }
                    if (planOrder.isGroupPlan()){
                        PlanOrderDispatcher.getInstance().buyPlan(planOrder,mWindowController);
                    }else {
                        PlanOrderDispatcher.getInstance().buyPlanWithCheck(planOrder, mWindowController);
                    }
                    break;

                case "licai":
                    FixedOrder fixedOrder = new FixedOrder();
                    fixedOrder.fd_code = fundCode;
                    fixedOrder.fd_name = holdingRsp.trade_info.name;
                    fixedOrder.source = source;
                    fixedOrder.code_type = "licai";
                    fixedOrder.action = action;
                    OrderSubmitter.getInstance().placeRedeemOrder(fixedOrder,mWindowController);
                    break;
                case "xjb":
                    CashOrder cashOrder = new CashOrder();
                    // xjb uses a fixed action and orderRisk 1 and goes through the money-fund
                    // handler.
                    cashOrder.action = "022";
                    cashOrder.fd_code =fundCode;
                    cashOrder.fd_name = holdingRsp.trade_info.name;
                    cashOrder.orderRisk = 1;
                    cashOrder.source =source;
                    cashOrder.code_type = "xjb";
                    MoneyFundOrderHandler.getInstance().doBuy(cashOrder,mWindowController);
                    break;

            }
        }
    }

    // Tracks the sell tap per family, then routeSellOrHold picks the order route; pf and pbf
    // record their event inside that method.
    @Override
    public void onSaleClick() {//卖出
        if (ProductTypeManager.isFundType(productType)) {
            EventUtils.trackEventWithProperties(12000, 2, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 2, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 2, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 2, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 2, symbolPair);
            }
        } else if (ProductTypeManager.isMfType(productType)) {
            EventUtils.trackEventWithProperties(12200, 2, symbolPair);
        }
        routeSellOrHold();
    }

    private void routeSellOrHold() {
        // Fund, mf and fiscal holdings sell directly with action "024"; mf and fiscal pass
        // productType as code_type, while fund always passes "fund".
        if (ProductTypeManager.isFundType(productType)) {
            Order order = new Order();
            order.code_type = "fund";
            order.hasCheck = true;
            order.fd_code = fundCode;
            order.action = "024";
            FundOrderHandler.getInstance().sell(order, mWindowController);
        } else if (ProductTypeManager.isPlanType(productType)) {
            // Plan sub-types "2" and "3" go through loadRebalanceQuiet, which sells once the
            // virtual-rebalance check returns; other plans go through loadRebalance, which may
            // offer manual rebalancing first. holdingRsp.trade_info must be loaded.
            if (!FundStringUtil.isEmpty(holdingRsp.trade_info.sub_type)
                    && ("2".equals(holdingRsp.trade_info.sub_type) || "3".equals(holdingRsp.trade_info.sub_type))) {
                loadRebalanceQuiet();
            } else {
                loadRebalance();
            }
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            Order order = new Order();
            order.code_type = productType;
            order.hasCheck = true;
            order.fd_code = fundCode;
            order.action = "024";
            FundOrderHandler.getInstance().sell(order, mWindowController);
        } else if (ProductTypeManager.isPfType(productType)) {
            trackPageEvent(2);
            // pf and pbf sale orders use the holding's code as both fd_code and planCode and its
            // name as both names, with action "025" and hasCheckSaleStatus false; they differ only
            // in atype and in the manager that places them. Both read holdingRsp.holding without a
            // check.
            PeOrder peOrder = new PeOrder();
            peOrder.planCode = holdingRsp.holding.code;
            peOrder.fd_code = holdingRsp.holding.code;
            peOrder.fd_name = holdingRsp.holding.name;
            peOrder.planName = holdingRsp.holding.name;
            peOrder.planCode = holdingRsp.holding.code;
            peOrder.atype = "pf";
            peOrder.action = "025";
            peOrder.nextExecuteDateTs = nextExecuteTs;
            peOrder.hasCheckSaleStatus = false;
            PeOrderManager.getInstance().placeSaleOrder(peOrder, mWindowController);

        } else if (ProductTypeManager.isPbfType(productType)) {
            trackPageEvent(2);
            PeOrder peOrder = new PeOrder();
            peOrder.planCode = holdingRsp.holding.code;
            peOrder.fd_code = holdingRsp.holding.code;
            peOrder.fd_name = holdingRsp.holding.name;
            peOrder.planName = holdingRsp.holding.name;
            peOrder.planCode = holdingRsp.holding.code;
            peOrder.atype = "pbf";
            peOrder.action = "025";
            peOrder.nextExecuteDateTs = nextExecuteTs;
            peOrder.hasCheckSaleStatus = false;
            PeOrderHandler.getInstance().submitSale(peOrder, mWindowController);

        } else if (ProductTypeManager.isLicaiType(productType)) {

            // 使用OrderSubmitter下单
            FixedOrder fixedOrder = new FixedOrder();
            // licai sells a FixedOrder carrying only the code, code type and action "024".
            fixedOrder.fd_code = fundCode;
            fixedOrder.code_type = "licai";
            fixedOrder.action = "024";
            OrderSubmitter.getInstance().placeSaleOrder(fixedOrder,mWindowController);
        }
    }

    // 查询调仓信息后卖出或手动调仓
    void loadRebalance() {
        // Asks the server whether rebalancing applies before a plan sale. With hide_rebalance set
        // the plan is sold at once; otherwise a three-item list offers sell, manual rebalance or
        // cancel, and cancel, item 2, only dismisses.
        HttpSubscriber s = new HttpSubscriber() {
            public void onRebalanceLoaded(final RebalanceRsp rebalance) {
                if (rebalance.hide_rebalance) {
                    PlanOrder order = new PlanOrder();
                    order.fd_code = fundCode;
                    order.code_type = "plan";
                    order.action = "024";
                    if (!FundStringUtil.isEmpty(subType)) {
                        order.type = subType;
                    }
                    PlanOrderDispatcher.getInstance().sellPlan(order, mWindowController);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

                    if (rebalance.hide_rebalance) {
                        PlanOrder order = new PlanOrder();
                        order.fd_code = fundCode;
                        order.code_type = "plan";
                        order.action = "024";
                        if (!FundStringUtil.isEmpty(subType)) {
                            order.type = subType;
                        }
                        PlanOrderDispatcher.getInstance().sellPlan(order, mWindowController);
                    } else {
                        builder.setItems(new String[]{"卖出", "手动调仓", "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Item 0 builds the same plan sale order as the direct path; item
                                // 1 shows the server message with need_rebalance deciding the
                                // buttons.
                                if (which == 0) {
                                    PlanOrder order = new PlanOrder();
                                    order.fd_code = fundCode;
                                    order.code_type = "plan";
                                    order.action = "024";
                                    if (!FundStringUtil.isEmpty(subType)) {
                                        order.type = subType;
                                    }
                                    PlanOrderDispatcher.getInstance().sellPlan(order, mWindowController);
                                } else if (which == 1) {
                                    showRebalanceDialog(rebalance.need_rebalance, rebalance.msg);
                                }
                            }
                        });
                    }

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onNext(Object o) {
                onRebalanceLoaded((RebalanceRsp) o);
            }
        };
        addSubscription(s);
        FundHttpManager.getInstance().getRankApi().checkRebalance(fundCode, s);
    }

    // 查询后直接卖出
    void loadRebalanceQuiet() {
        // Quiet variant for sub-types "2" and "3": calls checkVirtualRebalance and sells as soon
        // as onNext delivers, without inspecting the response.
        HttpSubscriber s = new HttpSubscriber() {
            public void onRebalanceLoaded(final RebalanceRsp rebalance) {
                PlanOrder order = new PlanOrder();
                order.fd_code = fundCode;
                order.code_type = "plan";
                order.action = "024";
                if (!FundStringUtil.isEmpty(subType)) {
                    order.type = subType;
                }
                PlanOrderDispatcher.getInstance().sellPlan(order, mWindowController);
            }

            @Override
            public void onNext(Object o) {
                onRebalanceLoaded((RebalanceRsp) o);
            }
        };
        addSubscription(s);
        FundHttpManager.getInstance().getRankApi().checkVirtualRebalance(fundCode, s);
    }

    // Shows msg with buttons chosen by needRebalance: true gives confirm and cancel, where confirm
    // dismisses and calls executeRebalance; false gives a single confirm that only dismisses.
    void showRebalanceDialog(boolean needRebalance, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage(msg);
        if (needRebalance) {
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    HttpSubscriber s = new HttpSubscriber() {
                        public void onRebalanceDone(RebalanceRsp rebalance) {
                            // A toast with the server message appears only when result is true; a
                            // false result shows nothing.
                            if (rebalance.result) {
                                Toast.makeText(getHostActivity(), rebalance.msg, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            onRebalanceDone((RebalanceRsp) o);
                        }
                    };
                    addSubscription(s);
                    FundHttpManager.getInstance().getRankApi().executeRebalance(fundCode, s);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onCommentClick() {
        // Tracks by family; a plan without a sub-type records nothing here, and sub-type "2" uses
        // event 26 while the others use 24. The name window opens only once a holding is loaded.
        if (ProductTypeManager.isFundType(productType)) {
            EventUtils.trackEventWithProperties(12000, 4, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 26, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 24, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 24, symbolPair);
                }
            }
        }
        if (holdingRsp != null && holdingRsp.holding != null) {
            FundRouter.openFdNameWindow(mWindowController, productType, fundCode, holdingRsp.holding.name);
        }
    }

    @Override
    public void onTransformClick() {
        // The transform order's origin depends on the family: plan gives "plan"; mf and fiscal
        // give "mf" and are refused with a toast when the toolbar's change option is disabled;
        // everything else uses productType itself. The chained assignment sets origin_code and
        // fd_code to the same code.
        TransformOrder order = new TransformOrder();
        if (ProductTypeManager.isPlanType(productType)) {
            EventUtils.trackEventWithProperties(12100, 9, symbolPair);
            order.origin_type = "plan";
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            EventUtils.trackEventWithProperties(12200, 11, symbolPair);
            order.origin_type = "mf";
            if (!toolbarView.isChangeEnabled()) {
                Toast.makeText(getHostActivity(), "暂不支持转换", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            EventUtils.trackEventWithProperties(12000, 11, symbolPair);
            order.origin_type = productType;
        }
        order.origin_code = order.fd_code = fundCode;
        if (holdingRsp != null && holdingRsp.holding != null) {
            order.origin_name = holdingRsp.holding.name;
        }
        OrderDispatcher.getInstance().placeOrder(order, mWindowController);
    }

    @Override
    public void onChangeClick() {
        // Money-fund change: tracking happens before the enabled check, so a refused change is
        // still recorded; origin and target type are both "mf".
        TransformOrder order = new TransformOrder();
        EventUtils.trackEventWithProperties(12200, 4, symbolPair);

        order.origin_type = "mf";
        if (!toolbarView.isChangeEnabled()) {
            Toast.makeText(getHostActivity(), "暂不支持转换", Toast.LENGTH_LONG).show();
            return;
        }
        order.origin_code = order.fd_code = fundCode;
        order.target_type = "mf";
        if (holdingRsp != null && holdingRsp.holding != null) {
            order.origin_name = holdingRsp.holding.name;
        }
        OrderDispatcher.getInstance().placeOrder(order, mWindowController);
    }

    @Override
    public void onContactClick() {
        // Records page event 7 and asks before dialing; confirm dials the service number and
        // dismisses, cancel only dismisses.
        trackPageEvent(7);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        final String serviceTel = "01055501234";
        builder.setTitle("联系客服")
                .setMessage("客服电话：010-55501234")
                .setPositiveButton(ResourceUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DeviceUtils2.dialPhone(getHostActivity(), serviceTel);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Sync button: always records 12300 event 25 and opens page 182 with code and type, the same
    // target as the adjust-data callback in onEvent.
    @Override
    public void onSyncClick() {
        EventUtils.trackEventWithProperties(12300, 25, symbolPair);
        Bundle bundle = new Bundle();
        bundle.putString("key_code", fundCode);
        bundle.putString("key_type", productType);
        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(182), bundle);

    }

    // Public entry to the reservation list, also triggered by GO_BOOK_ORDER events; it matches the
    // pf branch of onMyReserveClick.
    public void goBookOrder() {
        trackPageEvent(3);
        Bundle bundle = new Bundle();

        bundle.putString(PeMyReserveOrderPage.peCodeKey, fundCode);
        if (holdingRsp != null && holdingRsp.holding != null) {
            bundle.putString(PeMyReserveOrderPage.peNameKey, holdingRsp.holding.name);
        }
        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(151), bundle);
    }

    // Contract list: page event 4, the code and, once loaded, the holding's name under key_name.
    @Override
    public void onPeContractsClick() {
        trackPageEvent(4);
        Bundle bundle = new Bundle();
        bundle.putString("key_code", fundCode);
        if (holdingRsp != null && holdingRsp.holding != null) {
            bundle.putString("key_name", holdingRsp.holding.name);
        }

        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(152), bundle);
    }

    @Override
    public void onPeFieldsClick() {
        trackPageEvent(6);
        Bundle bundle = new Bundle();
        bundle.putString("key_code", fundCode);
        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(161), bundle);
    }

    // Tracks only for plan types that are not fund types, then opens the same article as the
    // shortcut row's question entry.
    @Override
    public void onQuestionClick() {
        if (!ProductTypeManager.isFundType(productType) && ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 16, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 16, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 16, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 16, symbolPair);
            }
        }
        RouteManager.getInstance().openUrlSimple(mWindowController, "https://funds.example/article/948.html");
    }

    // Shared trade-detail entry, reached from the toolbar, the shortcut row, the header info tap
    // and GO_TRADE_DETAIL; it tracks per family and opens page 92 with code and type.
    @Override
    public void onTradeDetailClick() {
        if (ProductTypeManager.isFundType(productType)) {
            EventUtils.trackEventWithProperties(12000, 5, symbolPair);
        } else if (ProductTypeManager.isPlanType(productType)) {
            if (!FundStringUtil.isEmpty(subType)) {
                if ("2".equals(subType)) {
                    EventUtils.trackEventWithProperties(12300, 4, symbolPair);
                } else if ("3".equals(subType)) {
                    EventUtils.trackEventWithProperties(12400, 4, symbolPair);
                } else {
                    EventUtils.trackEventWithProperties(12100, 4, symbolPair);
                }
            } else {
                EventUtils.trackEventWithProperties(12100, 4, symbolPair);
            }
        } else if (ProductTypeManager.isPfType(productType)) {
            trackPageEvent(5);
        } else if (ProductTypeManager.isMfType(productType)) {
            EventUtils.trackEventWithProperties(12200, 5, symbolPair);
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_code", fundCode);
        bundle.putString("key_type", productType);
        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(92), bundle);
    }

    //分红方式设置跳转
    @Override
    public void onDividendsWayClick(String fd_code) {
        // Nothing happens without a loaded holding or when support_type is 4, and only a type of
        // exactly "fund" continues. The argument goes under key_type and the page's code under
        // key_fd_code. A non-empty holding.message is shown as a toast instead of opening the
        // page; otherwise the page opens and its result is ignored.
        if (holdingRsp == null || holdingRsp.holding == null || holdingRsp.holding.support_type == 4) {
            return;
        }
        if ("fund".equals(productType)) {
            EventUtils.trackEventWithProperties(12000, 6, symbolPair);
            Bundle bundle = new Bundle();
            bundle.putString("key_type", fd_code);
            bundle.putString("key_fd_code", fundCode);
            if (holdingRsp != null)
                bundle.putString("key_name", holdingRsp.holding.name);
            bundle.putBoolean("key_need", true);
            if (StringFormatter.isEmpty(holdingRsp.holding.message)) {

                RouteManager.getInstance().openPageWithCallback(mWindowController, Integer.valueOf(33), bundle, new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle b) {

                    }
                });
            } else {
                Toast.makeText(getHostActivity(), holdingRsp.holding.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Needs a loaded holding for the name and the can_aip flag; before that the call does nothing.
    public void openAipSetting() {
        if (holdingRsp != null && holdingRsp.holding != null) {
            AutoInvestManager.getInstance().openFundAfterCheck(fundCode, productType, holdingRsp.holding.name, holdingRsp.holding.can_aip, null,
                    mWindowController);
        }
    }

    // Fund types get the rate dialog; every other type routes by code type. Tracking compares the
    // exact "fund" and "plan" strings, while the routing choice uses isFundType.
    @Override
    public void onOpenAipClick() {
        if ("fund".equalsIgnoreCase(productType)) {
            EventUtils.trackEventWithProperties(12000, 3, symbolPair);
        } else if ("plan".equalsIgnoreCase(productType)) {
            EventUtils.trackEventWithProperties(12100, 3, symbolPair);
        } else if (ProductTypeManager.isMfType(productType)) {
            EventUtils.trackEventWithProperties(12200, 3, symbolPair);
        }
        if (ProductTypeManager.isFundType(productType)) {
            DialogUtils.showAipRateDialog(fundCode, productType, "", mWindowController);
        } else {
            AutoInvestManager.getInstance().routeByCodeType(fundCode, productType, "", null, mWindowController);
        }
    }


    // A null response hides the supplement item; otherwise the response's own check decides.
    private void bindSupplementStatus(PESupplementStatusRsp rsp) {
        boolean v = false;
        if (rsp != null) {
            v = rsp.shouldShowSupplementItem();
        }
        bottomView.setSupplementVisible(v);
    }

    @Override
    public void onEvent(BusEvent event) {
        // The event type is cast to String and switched on, and unknown types are ignored. Event
        // data is cast without checks, so each type must carry the matching class; only
        // PLAN_SEASON_REPORT checks with instanceof.
        String eventType = (String) event.getType();
        switch (eventType) {
            case "PE_HOLDING": { //私募
                Logger.log("bus", eventType);
                // PE and cash holdings bind without touching subType, so bindings keep whatever
                // sub-type an earlier event set.
                bindHolding((HoldingNodeRsp) event.getData());
                break;
            }
            case "CASH_HOLDING": {

                Logger.log("bus", eventType);
                bindHolding((HoldingNodeRsp) event.getData());
                break;
            }

            case "FUND_HOLDING": {
                HoldingNodeRsp rsp = (HoldingNodeRsp) event.getData();
                // subType is taken from trade_info before binding, so bindHolding, tracking and
                // later orders see this response's sub-type; trade_info must be present.
                subType = rsp.trade_info.sub_type;
                Logger.log("bus", eventType);
                bindHolding(rsp);
                break;
            }

            case "FISCAL_HOLDING": {
                HoldingNodeRsp rsp = (HoldingNodeRsp) event.getData();
                subType = rsp.trade_info.sub_type;
                Logger.log("bus", eventType);
                bindHolding(rsp);
                break;
            }

            case "BROKER_HOLDING": {
                HoldingNodeRsp rsp = (HoldingNodeRsp) event.getData();
                subType = rsp.trade_info.sub_type;
                Logger.log("bus", eventType);
                bindHolding(rsp);
                break;
            }

            case "PLAN_HOLDING": {
                HoldingNodeRsp rsp = (HoldingNodeRsp) event.getData();
                subType = rsp.trade_info.sub_type;
                Logger.log("bus", eventType);
                bindHolding(rsp);
                break;
            }
            case "PLAN_SEASON_REPORT": {
                if (event.getData() instanceof GroupPlanSeasonRsp) {
                    GroupPlanSeasonRsp rsp = (GroupPlanSeasonRsp)event.getData();
                    tapsView.showReport(rsp.getArticleTitle(), rsp.getArticleUrl());
                }
                break;
            }
            case "PE_HOLDING_TRADE_STATUS": {//交易状态
                Logger.log("bus", eventType);
                // Only the toolbar rebinds, but through bindToolbar this response also replaces
                // holdingRsp.
                bindToolbar((HoldingNodeRsp) event.getData());
                break;
            }
            case "PE_HOLDING_SALE_BEHAVIER": {
                Logger.log("bus", eventType);
                saveSaleBehavior((List<PeOrder>) event.getData());
                break;
            }

            case "PE_SUPPLEMENT_STATUS": {
                bindSupplementStatus((PESupplementStatusRsp) event.getData());
                break;
            }

            case "GO_TRADE_DETAIL": {
                onTradeDetailClick();
                break;
            }

            case "GO_BOOK_ORDER": {
                goBookOrder();
                break;
            }

            case "GO_FIELDS": {
                onPeFieldsClick();
                break;
            }

            case "GO_CONTRACTS": {
                onPeContractsClick();
                break;
            }

            case "GROUP_ADJUST_DATA": {
                // Binds the adjustment data and installs a callback that opens page 182 with code
                // and type, the same target as onSyncClick; each such event installs a new
                // callback.
                adjustView.bindPlanInfo((PlanInfo) event.getData());
                adjustView.setCallback(new HoldingAdjustData.AdjustCallback() {
                    @Override
                    public void onAdjustClick() {

                        Bundle bundle = new Bundle();
                        bundle.putString("key_code", fundCode);
                        bundle.putString("key_type", productType);
                        RouteManager.getInstance().openPage(mWindowController, Integer.valueOf(182), bundle);
                    }
                });
                break;
            }
            case "HIDE_TRANSFORM_RECORD": {
                centerView.hidePlanActions((PlanInfo) event.getData());
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back while the overlay is shown, closing it instead of leaving the page.
        if (explainContainer.getVisibility() == View.VISIBLE) {
            explainContainer.setVisibility(View.GONE);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    //页面处理
    private void trackPageEvent(int eventId) {
        // Every pf and pbf page event shares group 12500 and the symbol pair; eventId picks the
        // action.
        EventUtils.trackEventWithProperties(12500, eventId, symbolPair);
    }
}
