/*
 * Builds a panel for one fund that shows either its buy flow and fees (type 0) or its sell flow
 * and fees (type 1). The constructor inflates the layout, looks up the views, sets the section
 * titles and configures the TradeTime widget for that direction. setRates, called later, fills the
 * rate sections from a FundRates object. Each fill method clears its container, hides its section
 * when the table is null or empty, and otherwise adds one row per entry. The row's value text
 * comes from buildRateText, which shows either a percentage, optionally with a struck-through
 * original and a discounted value, or a fixed amount per transaction.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.fund.FundRates;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.detail.widget.TradeTime;

public class FundRatePanel {
    WindowController windowController;
    String fundCode;
    /**
     * 0 selects the buy layout and 1 the sell layout. Any other value leaves the titles unset and
     * makes setRates fill nothing.
     */
    int type;
    int fundStatus;
    String shareClass;
    View rootView;
    String fundTypeName;

    /**
     * populate runs at once, so getRootView returns a filled view as soon as construction
     * finishes.
     */
    public FundRatePanel(WindowController mWindowController, String productCode, int type, String shareClass, int fundStatus) {
        windowController = mWindowController;
        fundCode = productCode;
        this.type = type;
        this.shareClass = shareClass;
        this.fundStatus = fundStatus;
        populate();
    }

    void populate() {
        fundTypeName = ProductTypeManager.getProductType(fundCode);
        // bindViews must follow the inflation and come before any use of the view fields below,
        // which are null until it runs.
        rootView = ViewInflater.inflate(R.layout.fund_rate_v2, null);
        bindViews(rootView);
        // The trade-time section is hidden for both types.
        tradeTimeLayout.setVisibility(View.GONE);
        if (type == 0) {
            // 买入
            holdingRateLayout.setVisibility(View.VISIBLE);
            tradeTimeTitle.setText("买入确认时间");
            titleOne.setText("基金");
            titleTwo.setText("确认份额");
            titleThree.setText("查询收益");
            rateTitle.setText("买入费率");
            subTitleLeft.setText("金额");
            rateExplain.setText("申购费计算方法如下：\n" +
                    "净申购金额 = 申购金额 /（1 + 申购费率）\n" +
                    "申购费用 = 申购金额 - 净申购金额");
            subTitleRight.setText("费率");

            String productType = ProductTypeManager.getProductType(fundCode);

            tradeTime.setTitle("买入流程");
            // The byte passed to setType is 1 for buy and 2 for sell.
            tradeTime.setType((byte) 1);
            tradeTime.setFundStatus(fundStatus);
            tradeTime.bind(fundCode, "", productType, true, windowController);
        } else if (type == 1) {
            holdingRateLayout.setVisibility(View.GONE);

            tradeTimeTitle.setText("卖出确认时间");
            titleOne.setText("基金");
            titleTwo.setText("赎回确认");
            titleThree.setText("资金到账");
            rateTitle.setText("卖出费率");
            subTitleLeft.setText("持有期限");
            subTitleRight.setText("费率");
            rateExplain.setText(ResourceUtil.getString(R.string.sale_tip));
            // The sell explanation is hidden when ProductTypeManager classes the product type as
            // MF or fiscal.
            if (ProductTypeManager.isMfType(ProductTypeManager.getProductType(fundCode)) || ProductTypeManager.isFiscalType(ProductTypeManager.getProductType(fundCode))) {
                rateExplain.setVisibility(View.GONE);
            }
            String productType = ProductTypeManager.getProductType(fundCode);
            tradeTime.setTitle("卖出流程");
            tradeTime.setType((byte) 2);
            tradeTime.setFundStatus(fundStatus);
            // Set only for the sell direction.
            tradeTime.setShouldShowInInnerPage(true);
            tradeTime.bind(fundCode, "", productType, true, windowController);
        }
    }


    /**
     * A null argument changes nothing. For buy, three sections are filled, with the declare and
     * subscribe discounts parsed from strings. For sell, only the withdraw table is shown, using a
     * discount of 1.
     */
    public void setRates(FundRates rates) {
        if (rates == null) {
            return;
        }
        try {
            Float.parseFloat(rates.discount);
        } catch (Exception e) {
            Logger.d(e);
        }
        if (type == 0) {
            fillBuyRates(Float.parseFloat(rates.declareDiscount), rates.declareRateTable);
            fillFirstRates(Float.parseFloat(rates.subscribeDiscount), rates.subscribeRateTable);
            fillHoldingRates(rates.otherRateTable);
        } else if (type == 1) {
            fillSaleRates(rates.withdrawRateTable);
        }
    }

    /**
     * Uses a discount of 1, so holding rates are always shown plainly, without a struck-through
     * original.
     */
    void fillHoldingRates(FundRates.RateTable[] rates) {
        holdingRateContainer.removeAllViews();
        if (rates == null || rates.length == 0) {
            holdingRateLayout.setVisibility(View.GONE);
            return;
        }
        holdingRateLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < rates.length; i++) {
            FundRates.RateTable rate = rates[i];
            View child = createRateItem(holdingRateContainer, rate.name, buildRateText(1, rate));
            holdingRateContainer.addView(child);
        }
    }

    /**
     * Fills the shared rate section with the declare table, scaling each percentage by the given
     * discount.
     */
    void fillBuyRates(float discount, FundRates.RateTable[] rates) {
        rateItemContainer.removeAllViews();
        if (rates == null || rates.length == 0) {
            rateLayout.setVisibility(View.GONE);
            return;
        }
        rateLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < rates.length; i++) {
            FundRates.RateTable rate = rates[i];
            View child = createRateItem(rateItemContainer, rate.name, buildRateText(discount, rate));
            rateItemContainer.addView(child);
        }
    }

    /**
     * Same pattern as fillBuyRates, but for the subscribe table, which has its own container and
     * layout.
     */
    void fillFirstRates(float discount, FundRates.RateTable[] rates) {
        rateFirstContainer.removeAllViews();
        if (rates == null || rates.length == 0) {
            rateFirstLayout.setVisibility(View.GONE);
            return;
        }
        rateFirstLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < rates.length; i++) {
            FundRates.RateTable rate = rates[i];
            View child = createRateItem(rateFirstContainer, rate.name, buildRateText(discount, rate));
            rateFirstContainer.addView(child);
        }
    }

    /**
     * Uses the same container and layout as fillBuyRates. Each panel uses only one of the two,
     * chosen by type.
     */
    void fillSaleRates(FundRates.RateTable[] rates) {
        rateItemContainer.removeAllViews();
        if (rates == null || rates.length == 0) {
            rateLayout.setVisibility(View.GONE);
            return;
        }
        rateLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < rates.length; i++) {
            FundRates.RateTable rate = rates[i];

            View child = createRateItem(rateItemContainer, rate.name, buildRateText(1, rate));
            rateItemContainer.addView(child);
        }
    }

    /**
     * The parent is used only for layout parameters and the row is not attached; the caller adds
     * it to the container.
     */
    View createRateItem(ViewGroup parent, CharSequence name, CharSequence value) {
        View view = ViewInflater.inflate(R.layout.fund_buy_rate_item, parent, false);
        TextView left = view.findViewById(R.id.sub_title_left);
        left.setText(name);
        TextView rightView = view.findViewById(R.id.sub_title_right);
        rightView.setText(value);
        return view;
    }


    protected TextView rateExplain;
    protected TextView rateTitle;
    protected LinearLayout rateItemContainer;
    protected TextView subTitleLeft;
    protected TextView subTitleRight;
    protected LinearLayout rateLayout;
    protected TradeTime tradeTime;
    protected LinearLayout tradeItemContainer;
    protected LinearLayout tradeTimeLayout;
    protected TextView tradeTimeTitle;
    protected TextView titleOne;
    protected TextView titleTwo;
    protected TextView titleThree;

    /**
     * rate.value picks the format. 0 shows the no-fee text, coloured only for buy. Values up to 2
     * are shown as percentages. Larger values are shown as a fixed amount per transaction.
     */
    private SpannableBuilder buildRateText(float discount, FundRates.RateTable rate) {
        SpannableBuilder builder = new SpannableBuilder();
        if (rate.value == 0) {
            if (type == 0) {
                builder.append("免手续费", new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)));
            } else {
                builder.append("免手续费");
            }
            return builder;
        }

        // With discount 1 the percentage is shown once. Otherwise the original is struck through
        // in grey at the smaller font, followed by the discounted value in the highlight colour.
        // For example, 1.5 with discount 0.1 shows 1.5% struck through, then 0.15%.
        if (rate.value <= 2) {
            if (discount == 1 || rate.value > 2) {
                builder.append(String.format("%s%%", NumberFormatUtils.formatNumber(rate.value, true)));
            } else {
                builder.append(String.format("%s%%", NumberFormatUtils.formatNumber(rate.value, true)),
                        new StrikethroughSpan(),
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level3_color)),
                        new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12)));
                builder.append("  ");
                builder.append(String.format("%s%% ", NumberFormatUtils.formatNumber(rate.value * discount, true)),
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)));
            }
        } else {
            // Values above 2 are shown as an amount followed by the per-transaction unit, and no
            // discount is applied.
            builder.append(String.format("%s元/笔", NumberFormatUtils.formatNumber(rate.value, true)), new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)));
        }

        return builder;
    }


    protected LinearLayout rateFirstContainer;
    protected LinearLayout rateFirstLayout;
    protected TextView rateFirstTitle;
    protected TextView rateFirstExplain;

    protected TextView tips;

    /**
     * 持有费率
     */
    protected LinearLayout holdingRateContainer;
    protected LinearLayout holdingRateLayout;
    protected TextView holdingRateExplain;

    public View getRootView() {
        return rootView;
    }

    /**
     * Looks up every view field from the inflated layout by id. Nothing else in the panel assigns
     * these fields.
     */
    private void bindViews(View rootView) {

        tradeTime = rootView.findViewById(R.id.trade_time);
        tradeTimeTitle = rootView.findViewById(R.id.trade_time_title);
        titleOne = rootView.findViewById(R.id.sub_title_one);
        titleTwo = rootView.findViewById(R.id.sub_title_two);
        titleThree = rootView.findViewById(R.id.sub_title_three);
        tradeItemContainer = rootView.findViewById(R.id.trade_item_container);
        tradeTimeLayout = rootView.findViewById(R.id.trade_time_layout);

        rateFirstTitle = rootView.findViewById(R.id.rate_frist_title);
        rateFirstContainer = rootView.findViewById(R.id.rate_first_container);
        rateFirstExplain = rootView.findViewById(R.id.rate_first_explain);
        rateFirstLayout = rootView.findViewById(R.id.rate_frist_layout);

        rateTitle = rootView.findViewById(R.id.rate_title);
        subTitleLeft = rootView.findViewById(R.id.sub_title_left);
        subTitleRight = rootView.findViewById(R.id.sub_title_right);
        rateItemContainer = rootView.findViewById(R.id.rate_item_container);
        rateExplain = rootView.findViewById(R.id.rate_explain);
        rateLayout = rootView.findViewById(R.id.rate_layout);

        holdingRateContainer = rootView.findViewById(R.id.fund_holding_rate_item_container);
        holdingRateExplain = rootView.findViewById(R.id.fund_holding_rate_explain);
        holdingRateLayout = rootView.findViewById(R.id.fund_holding_rate_layout);

        tips = rootView.findViewById(R.id.tips);
    }
}
