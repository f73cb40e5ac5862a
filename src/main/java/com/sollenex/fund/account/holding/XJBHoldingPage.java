/*
 * Renders a money-fund holding page: the constructor builds a frame stacking a header, a bottom
 * toolbar and a hidden tips overlay, then shows either a login prompt or a summary pre-filled from
 * the launch bundle. Each time the page becomes visible, visible() requests cash info, and if that
 * returns a non-empty fund code while the page is still visible, refreshRunnable starts several
 * independent HTTP loads whose subscribers write into the shared view fields. fdCode is the state
 * shared by every request, click handler and order, so the loads depend on loadCashInfo having set
 * it first. Login state decides whether the header and toolbar or the login prompt are shown.
 */
package com.sollenex.fund.account.holding;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.holding.view.HoldingTaps;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.manager.order.MoneyFundOrderHandler;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.fund.ProcessingWarn;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.PreciseAxis;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

/**
 * Description:现金宝持仓页
 */
@DJRouteNode(desc = "现金宝持仓/详情", pageId = 27,
        path = "/xjb", alternate = "/fund/000730")
public class XJBHoldingPage extends FunctionPage {

    /**
     * Root container returned by getView; header, toolbar, tips overlay and, when logged out, the
     * login prompt are stacked in it in that order.
     */
    FrameLayout rootLayout;
    /**
     * Fund code taken from the cash info response; it stays null until the first response arrives,
     * so clicks before then pass a null code unless they check for empty.
     */
    String fdCode;
    LineChartView chart;

    //基金信息
    TextView holdingMoney;
    TextView totalGain;
    TextView lastDayGain;
    TextView tradeDayYield;
    HoldingTaps taps;
    /**
     * Full fund name set by loadFundDetail and passed to the invest-plan flow; null until that
     * response arrives.
     */
    String fullName;
    /**
     * Coupon icon, made visible only when the coupon response has "active" equal to 1.
     */
    SimpleDraweeView coupon;
    /**
     * Its visibility gates whether the one-time daily gain tips may be shown.
     */
    View topContainer;
    /**
     * Holds the chart's series and labels; the chart only redraws from it when updateFromAdapter
     * is called.
     */
    PreciseAxis chartAdapter;

    //buttons
    TextView saleButton;
    TextView aipButton;
    TextView buyButton;

    /**
     * Toolbar and header are both hidden while logged out and shown again after login or a
     * logged-in refresh.
     */
    ViewGroup toolbar;
    View header;
    View cashExplain;
    LinearLayout dailyGainLayout;
    TextView holdingInfoExplain;
    /**
     * Full-size overlay added last to rootLayout, so when visible it covers header and toolbar.
     */
    View dailyGainTips;
    /**
     * Launch source from the bundle; copied into buy and AIP orders.
     */
    String source; //来源

    /**
     * initViews must run first, because addUnloginView and showSummary write into header, toolbar
     * and rootLayout. The summary is pre-filled only when logged in and the bundle holds
     * "key_all_amount"; showSummary checks the remaining keys itself.
     */
    public XJBHoldingPage(WindowController container, Bundle params) {
        super(container, params);
        if (params != null) {
            source = params.getString("source");
            Logger.info("source : "+source);
        }
        initViews();
        // A logged-out start shows the login prompt instead of the summary; the header and toolbar
        // are hidden inside addUnloginView.
        if (!LoginManager.getInstance().isLoggedIn()) {
            addUnloginView();
        } else {
            if (params != null) {
                if (params.containsKey("key_all_amount")) {
                    showSummary(params);
                }
            }
        }
    }

    /**
     * Login prompt view; null until addUnloginView runs, which is why refreshRunnable null-checks
     * it.
     */
    LinearLayout unloginView;

    /**
     * Adds the prompt on top of the views already in rootLayout and hides header and toolbar. On
     * login success the callback only swaps visibility back; the holding data itself is filled in
     * by the next refreshRunnable run.
     */
    void addUnloginView() {
        unloginView = (LinearLayout) ViewInflater.inflate(R.layout.cash_unlogin_view, rootLayout, false);
        rootLayout.addView(unloginView);
        header.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);

        View loginBtn = unloginView.findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
                    @Override
                    public boolean onLoginSuccess() {
                        //登录成功后，展示持仓页
                        unloginView.setVisibility(View.GONE);
                        header.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoginCancel() {
                        return false;
                    }
                });
            }
        });

    }




    /**
     * Run from the cash info callback after fdCode is set. loadFundDerived runs in both states
     * because showDerived fills either the logged-in header yield or the login prompt yield. The
     * other loads each issue their own request and write to different views, so their completion
     * order does not matter.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadFundDerived();
            if (LoginManager.getInstance().isLoggedIn()){
                //已登录
                if (unloginView != null){
                    unloginView.setVisibility(View.GONE);
                }
                toolbar.setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
                //只有登录状态才调用
                loadCoupon();
                loadGrowth();
                loadHoldingFund();
                loadWarns();
                loadFundDetail();
            }else {
                //未登录
                if (unloginView == null){
                    addUnloginView();
                }
                if (unloginView != null){
                    unloginView.setVisibility(View.VISIBLE);
                }
                toolbar.setVisibility(View.GONE);
                header.setVisibility(View.GONE);

            }

        }
    };

    /**
     * Called on every visible(). The response always updates fdCode, but the refresh runs only if
     * the page is still visible and the code is non-empty; if the user leaves before the response
     * arrives, fdCode changes and no loads start.
     */
    void loadCashInfo() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onCashInfo((CashInfo) data);
            }

            public void onCashInfo(CashInfo d) {
                fdCode = d.fd_code;
                if (isVisible() && !TextUtils.isEmpty(fdCode)){
                    refreshRunnable.run();
                }
            }
        };
        // The subscriber is registered with the page before the request is issued.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchMoneyFundInfo(subscriber);
    }



    /**
     * Sets fullName and shows it as the title subtitle; HTTP errors are swallowed, so on failure
     * the title set by getTitlebarParams stays.
     */
    void loadFundDetail() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onFundDetail((FundDetail) data);
            }

            public void onFundDetail(FundDetail d) {
                fullName = d.fd_full_name;
                refreshTitle(fullName);
            }

            @Override
            public void onHttpError(VolleyError error) {
                // errors are ignored
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().fetchFundDetail(fdCode, subscriber);
    }

    /**
     * Builds a back item plus a title item; the text given to createTitleItem is then replaced by
     * the fixed name, with the fund's full name as subtitle.
     */
    private void refreshTitle(String fdName) {
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        TitleBar.TitleBarItem back = TitleBar.createBackItem();
        config.leftItems.add(back);
        TitleBar.TitleBarItem title = TitleBar.createTitleItem("基金详情");
        title.title = "现金宝";
        title.subtitle = fdName;
        config.centerItems.add(title);
        mWindowController.refreshTitleBar(config, this);
    }

    /**
     * Shows values handed over by the opening page before any network data; bindHoldingFund later
     * overwrites the same views. Example: key_total_gain 0 picks the balance color and key_ts 0 or
     * missing leaves the date line untouched.
     */
    private void showSummary(Bundle params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("key_all_amount")) {
            holdingMoney.setText(NumberFormatUtils.formatAmount(params.getDouble("key_all_amount", Double.NaN)));
        }
        if (params.containsKey("key_total_gain")) {
            if (params.getDouble("key_total_gain", 0) > 0) {
                totalGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            } else {
                totalGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            }
            totalGain.setText("+" + NumberFormatUtils.formatAmount(params.getDouble("key_total_gain", 0)));
        }
        // key_ts is read as epoch milliseconds, since it goes straight into new Date(long).
        if (params.getLong("key_ts", 0) > 0) {
            tradeDayYield.setText(String.format(ResourceUtil.getString(R.string.trade_day_yeild),
                    DateUtils.formatDate(new Date(params.getLong("key_ts", 0)), DateUtils.monthDayPattern)));
        }
        // A NaN yield shows the placeholder string at size 20; a number shows at size 18, with the
        // balance color for exactly 0.0 and the up color otherwise.
        if (params.containsKey("key_last_day_yield")) {
            if (!Double.isNaN(params.getDouble("key_last_day_yield", Double.NaN))) {
                lastDayGain.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18));
                lastDayGain.setText("+" + NumberFormatUtils.formatAmount(params.getDouble("key_last_day_yield", Double.NaN)));
                if (params.getDouble("key_last_day_yield", 0) == 0.0) {
                    lastDayGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                } else {
                    lastDayGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                }
            } else {
                lastDayGain.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_20));
                lastDayGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                lastDayGain.setText(R.string.no_day_yeild);
            }
        }
    }

    /**
     * Inflates header, toolbar and tips from layouts, wires every click handler and attaches the
     * chart adapter; these fields are read by all later methods, so it runs once, from the
     * constructor.
     */
    private void initViews() {
        rootLayout = new FrameLayout(getHostActivity());
        toolbar = (ViewGroup) ViewInflater.inflate(R.layout.holding_cash_toolbar, rootLayout, false);
        header = ViewInflater.inflate(R.layout.cash_treasure_header, rootLayout, false);
        cashExplain = header.findViewById(R.id.cash_explain);
        dailyGainLayout = (LinearLayout) header.findViewById(R.id.ll_daily_gain);
        coupon = (SimpleDraweeView) header.findViewById(R.id.coupon);
        holdingInfoExplain = (TextView) header.findViewById(R.id.holding_info_explain);
        holdingInfoContainer = header.findViewById(R.id.holding_info_container);
        holdingInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens until the cash info response has supplied a code.
                if (TextUtils.isEmpty(fdCode)) return;
                EventManager.getInstance().report(new DJEvent(10050, 5));

                Bundle params = new Bundle();
                params.putString("key_fd_code", fdCode);
                // trade record page
                RouteManager.getInstance().openPage(mWindowController, 57, params);
            }
        });
        // Unlike the holding info click, this one has no empty check and passes fdCode under the
        // key "key_code".
        dailyGainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("key_code", fdCode);
                // income record page
                RouteManager.getInstance().openPage(mWindowController, 62, params);
            }
        });

        holdingMoney = (TextView) header.findViewById(R.id.holding_money);
        lastDayGain = (TextView) header.findViewById(R.id.lastday_gain);
        tradeDayYield = (TextView) header.findViewById(R.id.trade_day_yeild);
        taps = (HoldingTaps) header.findViewById(R.id.taps);
        totalGain = (TextView) header.findViewById(R.id.total_gain);
        chart = (LineChartView) header.findViewById(R.id.v_chart);
        dailyGainTips = ViewInflater.inflate(R.layout.holding_daily_gain_tips, rootLayout, false);
        // Draws a marker on the last point of the line.
        chart.setHasEndPoint(true);
        topContainer = header.findViewById(R.id.top_container);

        saleButton = (TextView) toolbar.findViewById(R.id.sale);
        buyButton = (TextView) toolbar.findViewById(R.id.buy);
        aipButton = (TextView) toolbar.findViewById(R.id.aip);

        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The header fills the frame except for a bottom strip the height of
        // common_item_height_44dp.
        headerParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_item_height_44dp);
        rootLayout.addView(header, headerParams);
        rootLayout.addView(toolbar);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(dailyGainTips, flp);
        dailyGainTips.setVisibility(View.GONE);
        // Returning true consumes every touch while the overlay is visible, so views underneath
        // get none, and any touch hides it.
        dailyGainTips.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dailyGainTips.setVisibility(View.GONE);
                return true;
            }
        });
        cashExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://funds.example/app/cash.html");
            }
        });
        aipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "new cash AIP" preference is cleared on the first tap and left alone
                // afterwards.
                if (AppPreferences.getInstance().isNewCashAip()) {
                    AppPreferences.getInstance().setNewCashAip(false);
                }
                EventManager.getInstance().report(new DJEvent(10050, 3));
                // The order carries the current fdCode and source; submitOrder receives the window
                // controller to open its flow.
                AIPOrder order = new AIPOrder();
                order.action = "039";
                order.fd_code = fdCode;
                order.fd_name = "现金宝";
                order.source = source;
                order.orderRisk = 1;
                order.code_type = "xjb";
                AutoInvestManager.getInstance().submitOrder(order, mWindowController);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // methodID=1
                EventManager.getInstance().report(new DJEvent(10050, 1));
                CashOrder order = new CashOrder();
                order.action = "022";
                order.fd_code = fdCode;
                order.source = source;
                order.orderRisk = 1;
                order.channel = "";
                order.code_type = "xjb";
                MoneyFundOrderHandler.getInstance().doBuy(order, mWindowController);
            }
        });
        // Initial sell handler; updateSaleButton replaces it once holding data arrives.
        saleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // methodID=2
                EventManager.getInstance().report(new DJEvent(10050, 2));
                CashOrder order = new CashOrder();
                order.action = "024";
                order.fd_code = fdCode;
                order.orderRisk = 1;
                order.channel = "";
                order.code_type = "xjb";
                MoneyFundOrderHandler.getInstance().sell(order, mWindowController);
            }
        });
        // The adapter is attached once here; showGrowth only changes its content and asks the
        // chart to redraw.
        chartAdapter = new PreciseAxis();
        chart.setAdapter(chartAdapter);

    }




    /**
     * Configures the tap row from the fund's auto-invest count. Trade record and income record
     * open the same pages as the header clicks, with the same keys; the reserve, dividend, report
     * and question callbacks have empty bodies.
     */
    void bindTaps(HoldingFund holdingFund) {
        if (holdingFund == null) {
            return;
        }
        taps.setupByType("xjb", holdingFund.auto_invest_count, "");
        taps.setCallBack(new HoldingTaps.TapListener() {

            @Override
            public void onMyReserveClick() {

            }

            @Override
            public void onTradeRecordClick() {

                if (TextUtils.isEmpty(fdCode)) return;

                EventManager.getInstance().report(new DJEvent(10050, 5));
                Bundle params = new Bundle();
                params.putString("key_fd_code", fdCode);
                RouteManager.getInstance().openPage(mWindowController, 57, params);
            }

            @Override
            public void onIncomeRecordClick() {
                Bundle params = new Bundle();
                params.putString("key_code", fdCode);
                RouteManager.getInstance().openPage(mWindowController, 62, params);
            }

            @Override
            public void onInvestPlanClick() {
                EventManager.getInstance().report(new DJEvent(10050, 4));
                // Uses fullName, which is still null if the fund detail response has not arrived
                // yet.
                AutoInvestManager.getInstance().openFundAfterCheck(fdCode, "xjb", fullName, true,null, mWindowController);
            }

            @Override
            public void onDividendSettingClick() {

            }

            @Override
            public void onReportClick(String url) {

            }

            @Override
            public void onQuestionClick() {
                //does nothing

            }
        });
    }


    /**
     * Fills amount, daily gain, date and total gain from the holding response. A NaN market value
     * shows as a formatted 0, and a NaN daily gain shows the placeholder string at size 18. A
     * number shows at size 20, in the balance color only when exactly 0, always prefixed with "+".
     */
    void bindHoldingFund(HoldingFund holdingFund) {
        if (holdingFund == null) {
            return;
        }
        if (Double.isNaN(holdingFund.marketValue)) {
            holdingMoney.setText(NumberFormatUtils.formatAmount(0));
        } else {
            holdingMoney.setText(NumberFormatUtils.formatAmount(holdingFund.marketValue));
        }

        if (Double.isNaN(holdingFund.dailyGain)) {
            lastDayGain.setText(ResourceUtil.getString(R.string.no_day_yeild));
            lastDayGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            lastDayGain.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18));
        } else {
            if (holdingFund.dailyGain == 0) {
                lastDayGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            } else {
                lastDayGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            }
            lastDayGain.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_20));
            lastDayGain.setText("+" + NumberFormatUtils.formatAmount(holdingFund.dailyGain));
        }

        // An empty date leaves whatever text the pre-fill or an earlier bind wrote.
        if (!TextUtils.isEmpty(holdingFund.dailyGainDate)) {
            tradeDayYield.setText(String.format(ResourceUtil.getString(R.string.trade_day_yeild), holdingFund.dailyGainDate));
        }

        if (holdingFund.totalGain > 0) {
            totalGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            totalGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        }
        // A NaN total gain shows the literal "0.00" text.
        if (Double.isNaN(holdingFund.totalGain)) {
            totalGain.setText("0.00");
        } else {
            totalGain.setText("+" + NumberFormatUtils.formatAmount(holdingFund.totalGain));
        }

        // show the daily gain tips only once
        if (UserSettings.getInstance().isFristShowDayGain() && LoginManager.getInstance().isLoggedIn()){
            if (topContainer.getVisibility() == View.VISIBLE) {
                if (dailyGainTips != null) {
                    dailyGainTips.setVisibility(View.VISIBLE);
                }
                UserSettings.getInstance().setFristShowDayGain(false);
            }
        }
    }

    /**
     * Warnings row in the header; showWarns sets its visibility, and tapping it opens the trade
     * record page.
     */
    View holdingInfoContainer;

    /**
     * The error overrides only call the superclass, so errors get the default HttpSubscriber
     * handling.
     */
    private void loadWarns() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onRspError(int status, String rsp) {
                super.onRspError(status, rsp);
            }

            @Override
            public void onNext(Object data) {
                onWarns((List<ProcessingWarn>) data);
            }

            public void onWarns(List<ProcessingWarn> data) {
                showWarns(data);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getProcessingWarns(fdCode, subscriber);
    }

    /**
     * Joins all warning texts with a full-width comma and shows the row. Example: three warnings
     * A, B and C give "A，B，C", a single one gives just "A"; null or empty hides the row.
     */
    private void showWarns(List<ProcessingWarn> warns) {
        if (warns != null && warns.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < warns.size(); i++) {
                builder.append(warns.get(i).getContent());
                if (warns.size() > 1) {
                    if (warns.size() != i + 1) {
                        builder.append("，");
                    }
                }
            }
            holdingInfoContainer.setVisibility(View.VISIBLE);
            holdingInfoExplain.setText(builder.toString());
        } else {
            holdingInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Zero usable share disables the button, greys it and swaps in a no-op listener; any non-zero
     * value, NaN included, enables it with a sell handler again.
     */
    void updateSaleButton(HoldingFund data) {
        if (!isNonZero(data.usableRemainShare)) {
            saleButton.setEnabled(false);
            saleButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            saleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            saleButton.setEnabled(true);
            saleButton.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            saleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CashOrder order = new CashOrder();
                    order.action = "024";
                    order.fd_code = fdCode;
                    order.orderRisk = 1;
                    order.code_type = "xjb";
                    order.channel = "";
                    MoneyFundOrderHandler.getInstance().sell(order, mWindowController);
                }
            });
        }
    }

    /**
     * Requested in both login states; the response goes to showDerived.
     */
    private void loadFundDerived() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onFundDerived((FundDerived) data);
            }

            public void onFundDerived(FundDerived d) {
                showDerived(d);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getFundDerived(fdCode, subscriber);
    }

    /**
     * Logged in, it writes annual_gain or "--" into the header yield. Logged out, it writes only
     * when the prompt exists, enlarging the first "%" to size 20. For example, a formatted text of
     * "2.5%" gets the span on index 3 to 4.
     */
    private void showDerived(FundDerived data) {
        if (data==null) return;
        if (LoginManager.getInstance().isLoggedIn()){
            //已登录
            if (!TextUtils.isEmpty(data.annual_gain) ) {
                ((TextView) header.findViewById(R.id.daily_yield)).setText(data.annual_gain);
            }else {
                ((TextView) header.findViewById(R.id.daily_yield)).setText("--");
            }
        }else {
            //未登录
            if (unloginView != null){
                SpannableString spannableString = new SpannableString(NumberFormatUtils.parseAndFormat(data.annual_yield7d,4)+"%");
                spannableString.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_20)),
                        spannableString.toString().indexOf("%"),spannableString.toString().indexOf("%")+1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView)unloginView.findViewById(R.id.yeild)).setText(spannableString);

                ((TextView)unloginView.findViewById(R.id.yeild_explain)).setText(data.end_date +" 7日年化收益率");
            }
        }
    }

    /**
     * Each response is bound in a fixed order: summary views and sale button, then the loaded
     * hook, then the tap row.
     */
    void loadHoldingFund() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onHoldingFund((HoldingFund) data);
            }

            public void onHoldingFund(HoldingFund d) {
                bindHoldingSummary(d);
                onHoldingFundLoaded(d);
                bindTaps(d);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getHoldingFund(fdCode,subscriber);
    }

    /**
     * Asks for the "7d" growth range; the subscriber is passed through a raw Subscriber cast to
     * match that call.
     */
    private void loadGrowth() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onGrowth((Growth) data);
            }

            public void onGrowth(Growth d) {
                showGrowth(d);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getGrowth(fdCode, "7d", (Subscriber) subscriber);
    }

    /**
     * Reads "active", "icon_url" and "image_link" from the JSON response. Tapping the icon opens
     * the link and hides the icon until the next load shows it again. HTTP and response errors are
     * ignored, so the icon keeps its previous visibility.
     */
    void loadCoupon() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                onCoupon((JsonObject) data);
            }

            public void onCoupon(final JsonObject json) {
                if (json.get("active").getAsInt() == 1) {
                    coupon.setVisibility(View.VISIBLE);
                    coupon.setImageURI(json.get("icon_url").getAsString());
                    coupon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RouteManager.getInstance().openUrlSimple(mWindowController, json.get("image_link").getAsString());
                            coupon.setVisibility(View.GONE);
                        }
                    });
                } else {
                    coupon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHttpError(VolleyError error) {
                // errors are ignored
            }

            @Override
            public void onRspError(int status, String rsp) {
                // errors are ignored
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getLogApi().fetchProductCoupon(fdCode, subscriber);
    }

    /**
     * A null response leaves all views unchanged; otherwise values are bound first and then the
     * sale button state is set.
     */
    private void bindHoldingSummary(HoldingFund holdingFund) {
        if (holdingFund == null) {
            return;
        }
        bindHoldingFund(holdingFund);
        updateSaleButton(holdingFund);
    }


    /**
     * With no data, the series is cleared and the chart redrawn empty. Otherwise a single series
     * reads the first growth line's key from every point, and each point adds exactly one value
     * and one label, so both lists stay the same length.
     */
    private void showGrowth(Growth data) {
        if (data == null || data.growthLines == null || data.fundNavGrowth == null ||
                data.growthLines.length == 0 || data.fundNavGrowth.length == 0) {
            chartAdapter.setSeries(null);
            chart.updateFromAdapter();
            return;
        }

        ChartSeries series = new ChartSeries();
        int[] color = ResourceUtil.getIntArray(R.array.line_colors);
        series.color = color[0];
        // Line width is half of 5dp converted to pixels.
        series.width = ResourceUtil.dpToPx(5) / 2;
        series.data = new ArrayList<Double>(data.fundNavGrowth.length);
        series.hasEndPoint = true;
        ArrayList<String> labels = new ArrayList<String>(data.fundNavGrowth.length);
        String key = data.growthLines[0].lineKey;

        for (int i = 0; i < data.fundNavGrowth.length; i++) {
            JsonObject jo = data.fundNavGrowth[i];
            JsonElement val = jo.get(key);
            // A point without the key is drawn as 0 with a blank label; a value that cannot be
            // read as a double is logged and also drawn as 0.
            if (val != null) {
                try{
                    series.data.add(val.getAsDouble());
                }catch (Exception e){
                    Logger.error(e);
                    series.data.add(0d);
                }
                try{
                    // labels only at the first, middle and last points
                    if (i == 0) {
                        labels.add(jo.get("date").getAsString().substring(5));
                    } else if (i == data.fundNavGrowth.length / 2) {
                        labels.add(jo.get("date").getAsString().substring(5));
                    } else if (i == data.fundNavGrowth.length - 1) {
                        labels.add(jo.get("date").getAsString().substring(5));
                    } else {
                        labels.add("");
                    }
                }catch (Exception e){
                    Logger.error(e);
                    labels.add("");
                }

            }else {
                series.data.add(0d);
                labels.add("");
            }
        }
        ArrayList<ChartSeries> seriesList = new ArrayList<ChartSeries>();
        seriesList.add(series);
        chartAdapter.setSeries(seriesList);
        chartAdapter.replaceLabels(labels);
        chart.updateFromAdapter();

    }

    /**
     * Cash info is reloaded on every visible(), which in turn starts the full refresh. A lock
     * check result of 0 clears the need-check flag; other codes leave it as is.
     */
    @Override
    public void visible() {
        super.visible();
        loadCashInfo();

        LockManager.getInstance().checkLock(new LockManager.LockCallback() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    LockManager.getInstance().setNeedCheckLock(false);
                }
            }
        });
    }

    @Override
    public int getPageID() {
        // Same id as pageId in the route annotation.
        return 27;
    }

    @Override
    public void invisible() {
        super.invisible();
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Default title shown until loadFundDetail calls refreshTitle.
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.cash_treasure_holding_title));
    }

    /**
     * Exact comparison, so NaN and tiny nonzero values both count as non-zero.
     */
    private boolean isNonZero(double value) {
        return value != 0;
    }

    /**
     * Returns after the null check and has no other effect.
     */
    void onHoldingFundLoaded(HoldingFund fund) {
        if (fund == null) {
            return;
        }

    }


}
