/*
 * Displays the buy or sell timeline of a fund, plan, money-fund or fiscal product as three label
 * and date rows, and opens a rules page when its header area is tapped. bind, or setData once a
 * page is set, stores the product identity and, if asked, refreshByType chooses a request by
 * product type. The response handlers fill the same six top and bottom TextViews. Because of this,
 * the mode field decides whether the buy or the sale timeline is written. mode, fund status and
 * the inner-page flag are read when a response arrives, so they should be set before bind triggers
 * the request.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.SaleTradeTime;
import com.sollenex.fund.commonlib.model.TradeTimeRsp;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

import java.util.Date;

public class TradeTime extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    TextView titleText;
    TextView subTitleText;
    ImageView titleArrow;
    LinearLayout ruleContainer;

    TextView lineTopOne;
    TextView lineBottomOne;
    TextView lineTopTwo;
    TextView lineBottomTwo;
    TextView lineTopThree;
    TextView lineBottomThree;

    //bank card sale
    private TextView saleToXjbTitle;
    private TextView saleToBankCardTitle;
    private LinearLayout saleToBankCardLayout;
    private LinearLayout saleToXjbLayout;
    private TextView lineTopOneBankCard;
    private TextView lineBottomOneBankCard;
    private TextView lineTopTwoBankCard;
    private TextView lineBottomTwoBankCard;
    private TextView lineTopThreeBankCard;
    private TextView lineBottomThreeBankCard;
    /**
     * Only read by showSaleTimesForSale; when true it shows the wallet title, the bank-card title
     * and the bank-card row layout.
     */
    private boolean shouldShowInInnerPage;

    TextView explainText;
    /**
     * Stays null until bind runs; while it is null, taps on the rule container do nothing.
     */
    WindowController windowController;

    String planCode;
    String planType;
    String planName;

    // 1: sale times are not shown, 2: buy times are not shown
    byte mode = 1;

    /**
     * Passed as "key_status" in the tap bundle and switched on in updateExplain. The default 0
     * matches no case there.
     */
    int fundStatus = 0;
    /**
     * When null, setData does nothing and requests are not registered with a page.
     */
    private PlanDetailContract.PlanPageActions page;

    public TradeTime(Context context) {
        super(context);
        initView();
    }

    public TradeTime(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TradeTime(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only acts after setPage has been called. It always uses type "plan", always refreshes, and
     * takes the window controller from the page.
     */
    @Override
    public void setData(PlanInfo data) {
        if (data == null) {
            return;
        }
        if (page != null) {
            bind(data.planCode, data.planName, "plan", true, page.getWindowController());
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    /**
     * Runs from every constructor. The layout must be inflated and the views bound before
     * ruleContainer can take a listener.
     */
    private void initView() {

        setOrientation(LinearLayout.VERTICAL);
        ViewInflater.inflate(R.layout.trade_time_layout, this);

        bindViews(this);

        ruleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windowController == null) {
                    return;
                }

                // The bundle takes the code, name and status current at the moment of the tap, not
                // those from bind time.
                Bundle bundle = new Bundle();
                bundle.putString("key_code", planCode);
                bundle.putString("key_name", planName);
                bundle.putInt("key_status", fundStatus);

                // Fund, money-fund and fiscal types open page 114 and plans open page 115. Only
                // fund, plan and money-fund types log an event with the symbol. The checks run in
                // this order, and a type matching none of them does nothing.
                if (ProductTypeManager.isFundType(planType)) {
                    EventUtils.trackEventWithProperties(10700, 15, new Pair<String, String>("symbol", planCode));
                    RouteManager.getInstance().openPage(windowController, 114, bundle);
                } else if (ProductTypeManager.isPlanType(planType)) {
                    EventUtils.trackEventWithProperties(10710, 7, new Pair<String, String>("symbol", planCode));
                    RouteManager.getInstance().openPage(windowController, 115, bundle);
                } else if (ProductTypeManager.isMfType(planType)) {
                    EventUtils.trackEventWithProperties(10730, 8, new Pair<String, String>("symbol", planCode));
                    RouteManager.getInstance().openPage(windowController, 114, bundle);
                } else if (ProductTypeManager.isFiscalType(planType)) {
                    RouteManager.getInstance().openPage(windowController, 114, bundle);
                }

            }
        });
    }

    /**
     * When shouldRefresh is false, the values are only stored; no request is made and no rows
     * change.
     */
    public void bind(String code, String name, String type, boolean shouldRefresh, WindowController controller) {
        this.planCode = code;
        this.planType = type;
        this.planName = name;
        this.windowController = controller;
        if (shouldRefresh) {
            refreshByType();
        }
    }

    /**
     * The three bottom date views are cast to DINTextView, so the layout must declare them with
     * that type or the cast throws ClassCastException.
     */
    @SuppressLint("WrongViewCast")
    private void bindViews(View rootView) {
        titleText = rootView.findViewById(R.id.title);
        subTitleText = rootView.findViewById(R.id.sub_title);
        titleArrow = rootView.findViewById(R.id.title_arrow);
        ruleContainer = rootView.findViewById(R.id.show_rule_container);

        lineTopOne = rootView.findViewById(R.id.line_top_one);
        lineBottomOne = (DINTextView) rootView.findViewById(R.id.line_bottom_one);
        lineTopTwo = rootView.findViewById(R.id.line_top_two);
        lineBottomTwo = (DINTextView) rootView.findViewById(R.id.line_bottom_two);
        lineTopThree = rootView.findViewById(R.id.line_top_three);
        lineBottomThree = (DINTextView) rootView.findViewById(R.id.line_bottom_three);

        explainText = rootView.findViewById(R.id.explain);
        saleToXjbTitle = rootView.findViewById(R.id.sale_to_xjb_title);
        saleToBankCardTitle = rootView.findViewById(R.id.sale_to_bank_card_title);

        saleToBankCardLayout = rootView.findViewById(R.id.sale_to_bank_card_layout);
        saleToXjbLayout = rootView.findViewById(R.id.sale_to_xjb_layout);
        lineTopOneBankCard = rootView.findViewById(R.id.line_top_one_bank_card);
        lineBottomOneBankCard = rootView.findViewById(R.id.line_bottom_one_bank_card);
        lineTopTwoBankCard = rootView.findViewById(R.id.line_top_two_bank_card);
        lineBottomTwoBankCard = rootView.findViewById(R.id.line_bottom_two_bank_card);
        lineTopThreeBankCard = rootView.findViewById(R.id.line_top_three_bank_card);
        lineBottomThreeBankCard = rootView.findViewById(R.id.line_bottom_three_bank_card);
    }

    /**
     * The two checks are independent ifs, not an if-else chain. A type matching neither check
     * leaves the view unchanged and makes no request.
     */
    private void refreshByType() {
        if (ProductTypeManager.isPlanType(planType)) {
            showPlanExplain();
            getPlanData();
        }

        if (ProductTypeManager.isMfType(planType) || ProductTypeManager.isFundType(planType) || ProductTypeManager.isFiscalType(planType)) {
            updateExplain();
            getOtherRedemptionSpeedUpDate();
        }
    }

    /**
     * 定投
     */
    private void getPlanData() {

        // Turns the four response timestamps into a buy TimeInfo and a sale TimeInfo. It then
        // hands both to the show methods, where mode decides which one is written.
        HttpSubscriber<TradeTimeRsp> listener = new HttpSubscriber<TradeTimeRsp>() {
            @Override
            public void onNext(TradeTimeRsp tradeTimeRsp) {
                handleRsp(tradeTimeRsp);
            }

            public void handleRsp(TradeTimeRsp rsp) {
                // Any exception, for example from a null response, is only logged through
                // Logger.d. Rows already written before the failure stay on screen.
                try {

                    // java.util.Date takes milliseconds since the epoch. The Date objects are
                    // built for every value, but a date is formatted only when its timestamp is
                    // above zero.
                    Date buyQueryDate = new Date(rsp.buy_query_date);
                    Date buyConfirmDate = new Date(rsp.buy_confirm_date);
                    Date saleQueryDate = new Date(rsp.sale_query_date);
                    Date saleConfirmDate = new Date(rsp.sale_confirm_date);

                /*
                 * 组装 TimeInfo
                 */
                    TimeInfo buyTime = new TimeInfo();
                    TimeInfo saleTime = new TimeInfo();
                    // 定投-查询收益时间只显示：全部更新/全部到账
                    buyTime.title = ResourceUtil.getString(R.string.trade_time_buy_now);
                    // A positive timestamp becomes the month and day, then the weekday text, then
                    // a line break and a status suffix. A value of zero or below shows "--".
                    if (rsp.buy_confirm_date > 0) {
                        buyTime.confirmDate = DateUtils.formatDate(buyConfirmDate, DateUtils.monthDayPattern)
                                + String.format(ResourceUtil.getString(R.string.trade_time_week), DateUtils.getChineseWeekday(rsp.buy_confirm_date))
                                + "\n持仓基金全部确认";
                    } else {
                        buyTime.confirmDate = "--";
                    }
                    if (rsp.buy_query_date > 0) {
                        buyTime.queryDate = DateUtils.formatDate(buyQueryDate, DateUtils.monthDayPattern)
                                + String.format(ResourceUtil.getString(R.string.trade_time_week), DateUtils.getChineseWeekday(rsp.buy_query_date))
                                + "\n全部更新";
                    } else {
                        buyTime.queryDate = "--";
                    }

                    // showBuyTimes writes only when mode is not 2, and showSaleTimes writes only
                    // when mode is not 1. With any other mode both write, and the sale values
                    // called later overwrite the buy values.
                    showBuyTimes(buyTime);

                    saleTime.title = ResourceUtil.getString(R.string.trade_time_sale_now);
                    if (rsp.sale_confirm_date > 0) {
                        saleTime.confirmDate = DateUtils.formatDate(saleConfirmDate, DateUtils.monthDayPattern)
                                + String.format(ResourceUtil.getString(R.string.trade_time_week), DateUtils.getChineseWeekday(rsp.sale_confirm_date))
                                + "\n持仓基金全部确认";
                    } else {
                        saleTime.confirmDate = "--";
                    }
                    if (rsp.sale_query_date > 0) {
                        saleTime.queryDate = DateUtils.formatDate(saleQueryDate, DateUtils.monthDayPattern)
                                + String.format(ResourceUtil.getString(R.string.trade_time_week), DateUtils.getChineseWeekday(rsp.sale_query_date))
                                + "\n全部到账";

                    } else {
                        saleTime.queryDate = "--";
                    }

                    showSaleTimes(saleTime);
                } catch (Throwable e) {
                    Logger.d(e);
                }
            }
        };
        if (page != null) {
            page.subscribeTo(listener);
        }
        // Sends both type and code, whereas the non-plan request below sends only the code.
        FundHttpManager.getInstance().getFeedApi().fetchTradeDate(planType, planCode, listener);

    }

    /**
     * 普通基金
     */
    private void getOtherRedemptionSpeedUpDate() {
        // Like getPlanData, this listener is registered with the page when one is set.
        HttpSubscriber<SaleTradeTime> listener = new HttpSubscriber<SaleTradeTime>() {
            @Override
            public void onNext(SaleTradeTime saleTradeTime) {
                handleTime(saleTradeTime);

            }

            // A null response is ignored. Otherwise the buy rows and then the sale rows are
            // filled, each gated by mode in the same way as the plan path.
            public void handleTime(SaleTradeTime tradeTime) {
                if (tradeTime == null) {
                    return;
                }

                showBuyForSaleTimes(tradeTime);
                showSaleTimesForSale(tradeTime);
            }
        };
        if (page != null) {
            page.subscribeTo(listener);
        }
        FundHttpManager.getInstance().getFeedApi().fetchSaleTradeTime(planCode, listener);
    }

    /**
     * Skipped in mode 2. The top labels are always set, and a null info clears the bottom lines to
     * empty strings rather than "--".
     */
    private void showBuyTimes(TimeInfo info) {
        if (mode == 2) {
            return;
        }
        lineTopOne.setText(ResourceUtil.getString(R.string.rate_buy_submit));
        lineTopTwo.setText(ResourceUtil.getString(R.string.transaction_confirm));
        lineTopThree.setText(ResourceUtil.getString(R.string.query_revenue));
        if (info == null) {
            lineBottomOne.setText("");
            lineBottomTwo.setText("");
            lineBottomThree.setText("");
            return;
        }

        lineBottomOne.setText(info.title);
        lineBottomTwo.setText(info.confirmDate);
        lineBottomThree.setText(info.queryDate);

    }

    /**
     * Skipped in mode 1. It mirrors showBuyTimes, except that the third top label is a literal
     * string and not a resource.
     */
    private void showSaleTimes(TimeInfo info) {
        if (mode == 1) {
            return;
        }
        lineTopOne.setText(ResourceUtil.getString(R.string.rate_sale_commit));
        lineTopTwo.setText(ResourceUtil.getString(R.string.rate_sale_confirm));
        lineTopThree.setText("资金到账");
        if (info == null) {
            lineBottomOne.setText("");
            lineBottomTwo.setText("");
            lineBottomThree.setText("");
            return;
        }

        lineBottomOne.setText(info.title);
        lineBottomTwo.setText(info.confirmDate);
        lineBottomThree.setText(info.queryDate);

    }

    /**
     * The first bottom line always shows the "buy now" string. The ifCanSaleToCash flag decides
     * whether both buy dates show or both show "--". handleTime has already rejected a null
     * tradeTime.
     */
    private void showBuyForSaleTimes(SaleTradeTime tradeTime) {
        if (mode == 2) {
            return;
        }
        lineTopOne.setText(ResourceUtil.getString(R.string.rate_buy_submit));
        lineTopTwo.setText(ResourceUtil.getString(R.string.transaction_confirm));
        lineTopThree.setText(ResourceUtil.getString(R.string.query_revenue));
        lineBottomOne.setText(ResourceUtil.getString(R.string.trade_time_buy_now));

        if (tradeTime.ifCanSaleToCash) {
            lineBottomTwo.setText(tradeTime.buyConfirmDate);
            lineBottomThree.setText(tradeTime.buyQueryDate);
        } else {
            lineBottomTwo.setText("--");
            lineBottomThree.setText("--");
        }
    }

    /**
     * Fills both the wallet row set and the bank-card row set on every call. The wallet's third
     * line uses saleToCashQueryDate and the bank card's uses saleQueryDate. When
     * shouldShowInInnerPage is false, visibility is left as the layout set it.
     */
    private void showSaleTimesForSale(SaleTradeTime tradeTime) {
        if (mode == 1) {
            return;
        }

        if (shouldShowInInnerPage) {
            saleToXjbTitle.setVisibility(VISIBLE);
            saleToXjbTitle.setText(ResourceUtil.getString(R.string.rate_sale_to_xjb));
            saleToBankCardTitle.setVisibility(VISIBLE);
            saleToBankCardLayout.setVisibility(VISIBLE);
            saleToBankCardTitle.setText(ResourceUtil.getString(R.string.rate_sale_to_bank_card));
        }

        lineTopOne.setText(ResourceUtil.getString(R.string.rate_sale_commit));
        lineTopTwo.setText(ResourceUtil.getString(R.string.transaction_confirm));
        lineTopThree.setText(ResourceUtil.getString(R.string.transfer_to_xjb));
        lineBottomOne.setText(ResourceUtil.getString(R.string.rate_sell_now));

        lineTopOneBankCard.setText(ResourceUtil.getString(R.string.rate_sale_commit));
        lineTopTwoBankCard.setText(ResourceUtil.getString(R.string.transaction_confirm));
        lineTopThreeBankCard.setText(ResourceUtil.getString(R.string.bank_card_arrived));
        lineBottomOneBankCard.setText(ResourceUtil.getString(R.string.rate_sell_now));

        if (tradeTime.ifCanSaleToCash) {
            lineBottomTwo.setText(tradeTime.saleConfirmDate);
            lineBottomThree.setText(tradeTime.saleToCashQueryDate);

            lineBottomTwoBankCard.setText(tradeTime.saleConfirmDate);
            lineBottomThreeBankCard.setText(tradeTime.saleQueryDate);
        } else {
            lineBottomTwo.setText("--");
            lineBottomThree.setText("--");

            lineBottomTwoBankCard.setText("--");
            lineBottomThreeBankCard.setText("--");
        }
    }


    /**
     * Shows the plan explanation whatever the mode or fund status.
     */
    public void showPlanExplain() {
        explainText.setVisibility(VISIBLE);
        explainText.setText(ResourceUtil.getString(R.string.trade_time_plan_explain));
    }

    /**
     * Runs from refreshByType and from setFundStatus. The text view is made visible first, so a
     * status outside the cases leaves it visible with whatever text it already had. For fund and
     * money-fund types, 4 or 11 shows the buy-first text and 12, 3 or 1 hides the view. The early
     * return means those types never reach the fiscal branch.
     */
    public void updateExplain() {
        if (mode == 2) {
            return;
        }
        explainText.setVisibility(VISIBLE);

        if (ProductTypeManager.isMfType(planType) || ProductTypeManager.isFundType(planType)) {
            switch (fundStatus) {
                case 4:
                case 11:
                    explainText.setText(ResourceUtil.getString(R.string.trade_time_fund_explain_buy_first));
                    break;
                case 12:
                case 3:
                case 1:
                    explainText.setVisibility(GONE);
                    break;
                default:
                    break;
            }

            return;
        }

        // For fiscal types, 4 or 11 shows the buy-first text plus the closing line, and 12, 3 or 1
        // shows only the closing line.
        if (ProductTypeManager.isFiscalType(planType)) {
            switch (fundStatus) {
                case 4:
                case 11:
                    explainText.setText(ResourceUtil.getString(R.string.trade_time_fund_explain_buy_first)
                            + "\n" + ResourceUtil.getString(R.string.trade_time_fiscal_close));
                    break;
                case 12:
                case 3:
                case 1:
                    explainText.setText(ResourceUtil.getString(R.string.trade_time_fiscal_close));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds display strings: title goes to the first bottom line, confirmDate to the second and
     * queryDate to the third.
     */
    public static class TimeInfo {
        public String title;
        public String confirmDate;
        public String queryDate;
    }

    /**
     * Disabling the container stops touches from firing its click listener, so the rules page can
     * no longer be opened; the subtitle and arrow are hidden to match.
     */
    public void setTitle(String title) {
        ruleContainer.setEnabled(false);
        titleText.setText(title);
        subTitleText.setVisibility(GONE);
        titleArrow.setVisibility(GONE);
    }

    /**
     * Takes effect on the next show call or response; rows already written are not redrawn.
     */
    public void setType(byte type) {
        this.mode = type;
    }

    /**
     * Re-runs updateExplain at once with whatever planType is stored at that point.
     */
    public void setFundStatus(int status) {
        this.fundStatus = status;
        updateExplain();
    }

    /**
     * Only changes the name put in the tap bundle; it does not re-request or redraw.
     */
    public void setName(String name) {
        this.planName = name;
    }

    public void setShouldShowInInnerPage(boolean shouldShowInInnerPage) {
        this.shouldShowInInnerPage = shouldShowInInnerPage;
    }
}
