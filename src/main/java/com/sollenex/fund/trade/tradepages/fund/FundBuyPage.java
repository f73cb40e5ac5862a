/*
 * Drives a fund purchase input page built on TradeInputPage, plus an alternate panel that converts
 * shares of an existing holding into the target fund. On the purchase path, onChannelSelected
 * fetches TradeFundInfo into fundInfo and copies its risk, name and minimum onto the shared order;
 * the fee, limit and hint overrides then read from fundInfo. On the conversion path,
 * createAlternateView inflates the panel and calls loadHoldings, whose response picks
 * selectedHolding, calls loadTransformInfo for limits and detail text, and calls updateHoldings to
 * fill the rows and attach listeners. Each edit of the conversion amount reruns
 * updateTransferHint, which rebuilds the tip text and switches the submit button on or off.
 * Submitting copies the selected holding into transformOrder and passes it to OrderDispatcher.
 */
package com.sollenex.fund.trade.tradepages.fund;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.FundOrderHandler;
import com.sollenex.fund.commonlib.manager.order.OrderDispatcher;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.TransformFundInfo;
import com.sollenex.fund.commonlib.model.trade.FundFeeRate;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;
import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.trade.plan.OrderHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.fund.trade.plan.PlanOrderHandler;
import com.sollenex.fund.trade.tradepages.TradeInputPage;
import com.sollenex.fund.trade.ui.AmountInputFilter;
import com.sollenex.fund.trade.ui.widget.MFTransformSelectorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The pageId here is 14, the same value getPageID returns.
 */
@DJRouteNode(path = "/fund/buy", pageId = 14, desc = "\u666e\u901a\u57fa\u91d1\u4e70\u5165\u9875")
public class FundBuyPage extends TradeInputPage implements MFTransformSelectorView.SelectWayListener {

    /**
     * Null until the trade fund info response arrives. While it is null, the overrides below
     * return -1, except getHints, which returns null, and getFeeType, which falls back to the
     * superclass value.
     */
    protected TradeFundInfo fundInfo;
    //----------------------------转换相关-------------------------
    private View transformRateContainer;
    private View transformInputContainer;
    private TextView unitTextView;
    View transformView;
    private View channelCard;
    private View itemTitleView;
    /**
     * Starts empty and is replaced by the items of the holdings response. Each account in it
     * carries its own list of Holding entries.
     */
    List<TradeAccountHolding> holdingList = new ArrayList<>();
    MFTransformSelectorView transformSelector;
    LinearLayout saleContainer;
    TextView saleFundNameView;
    TextView saleCodeView;
    TextView buyFundNameView;
    TextView buyCodeView;
    Button submitButton;
    EditText transformInputMoney;
    View transformDeleteButton;
    TextView allAmountView;
    TextView transformContentText;
    private TradeAccountHoldings holdings;
    /**
     * Set to the first holding found in loadHoldings, or to the user's pick in onWaySelected. It
     * stays null when no account has a holding.
     */
    TradeAccountHolding.Holding selectedHolding;
    /**
     * Copied from selectedHolding.volume in updateHoldings and left unchanged when nothing is
     * selected. updateTransferHint uses it for the leftover-share check.
     */
    double availableVolume = 0;
    /**
     * The next three limits come from TransformFundInfo and stay 0 until that response arrives.
     * Until then any positive entry exceeds maxAmount and shows the over-limit warning.
     */
    double minHold = 0;
    double minAmount = 0;
    double maxAmount = 0;
    InputFilter[] transformInputFilters = new InputFilter[]{new AmountInputFilter()};
    private long queryDate;
    /**
     * HTML strings from the transform info. updateTransferHint renders each one as a bulleted
     * line.
     */
    private List<String> detailList;
    /**
     * The holdings handler writes origin_type into this object without a null check.
     * createAlternateView therefore creates it before it calls loadHoldings.
     */
    private TransformOrder transformOrder;

    public FundBuyPage(WindowController windowController, Bundle b) {
        super(windowController, b);

        // The event 10601 is tracked only when an order exists, its code_type counts as a fund
        // type, and fd_code is non-empty. The fund code is sent as the "symbol" property.
        if (order != null && ProductTypeManager.isFundType(order.code_type) && !FundStringUtil.isEmpty(order.fd_code)) {
            EventUtils.trackEventWithProperties(10601, 0, new Pair<String, String>("symbol", order.fd_code));
        }
    }

    @Override
    public void visible() {
        // The superclass setup runs first, so channelView is already available for the unit symbol
        // lookup below.
        super.visible();
        channelView.findViewById(R.id.tv_unit_symbol).setVisibility(View.VISIBLE);
        loadCashInfo();
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);

    }

    /**
     * Fetches money fund info and passes its fd_code to the pay helper. When payHelper is null,
     * the response has no effect.
     */
    private void loadCashInfo() {

        HttpSubscriber cashPageSubscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object response) {

                // The response is cast straight to CashInfo, so any other type throws
                // ClassCastException here.
                handleCashInfo((CashInfo) response);
            }

            public void handleCashInfo(CashInfo cashInfo) {

                if (payHelper != null) {
                    payHelper.setFundCode(cashInfo.fd_code);
                }
            }
        };
        addSubscription(cashPageSubscriber);
        FundHttpManager.getInstance().getFeedApi().fetchMoneyFundInfo(cashPageSubscriber);
    }

    @Override
    protected void onChannelSelected() {
        // Requests trade info for the order's code, action, channel and transaction account. Every
        // outcome below cancels the delayed loading indicator.
        HttpSubscriber buyPageSubscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object response) {

                handleTradeFundInfo((TradeFundInfo) response);
            }

            @Override
            public void onHttpError(VolleyError e) {
                cancelLoadingDelay();
            }

            @Override
            public void onRspError(int status, String msg) {
                super.onRspError(status, msg);
                cancelLoadingDelay();
            }

            public void handleTradeFundInfo(TradeFundInfo traderFundInfo) {
                cancelLoadingDelay();

                // A null response keeps the previous fundInfo and leaves the order fields
                // untouched. onChannelChanged still runs, so the page refreshes from whatever
                // fundInfo holds.
                if (traderFundInfo != null) {
                    fundInfo = traderFundInfo;
                    order.orderRisk = fundInfo.risk_level;
                    order.fd_name = fundInfo.fd_name;
                    order.minMount = fundInfo.min;
                }
                onChannelChanged();
            }

        };
        addSubscription(buyPageSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, buyPageSubscriber);
    }

    @Override
    protected PlanOrderHandler createPayHelper() {
        // The helper receives references to the main amount input, content text, the submitButton
        // field and the large-income text.
        return OrderHelper.create("fund", "022", inputMoney, contentText, submitButton, largeIncomeText);
    }

    @Override
    protected void initLargeIncomeText() {
        // The order context (fundInfo, payChannel, order) is pushed into the helper before the
        // text view is attached. Nothing happens when no helper exists.
        if (payHelper != null) {
            payHelper.setOrderContext(fundInfo, payChannel, order);
            payHelper.attachTextView(largeIncomeText);
        }
    }


    @Override
    protected void initPaymentView() {
        super.initPaymentView();
        saleToView.setText("\u652f\u4ed8\u65b9\u5f0f");
        saleToView.setVisibility(View.VISIBLE);
        fundNameView.setVisibility(View.VISIBLE);
    }

    @Override
    protected double getFeeRate() {
        if (fundInfo == null) {
            return -1;
        }

        if (fundInfo.rateTables != null) {
            for (FundFeeRate.GroupRateTable rateTable : fundInfo.rateTables) {
                if (rateTable.contains(getBuyAmount())) {
                    if (rateTable.isRateUnitYuan()) {
                        return rateTable.rate;
                    } else {
                        return rateTable.rate * fundInfo.discountRate;
                    }
                }
            }
        }

        return fundInfo.realRate;
    }

    @Override
    protected String getFeeType() {
        if (fundInfo != null && fundInfo.rateTables != null) {
            for (FundFeeRate.GroupRateTable rateTable : fundInfo.rateTables) {
                if (rateTable.contains(getBuyAmount())) {
                    return rateTable.rateUnit;
                }
            }
        }
        return super.getFeeType();
    }

    @Override
    protected double getDiscountRate() {
        if (fundInfo == null) {
            return -1;
        }
        if (fundInfo != null && fundInfo.rateTables != null) {
            for (FundFeeRate.GroupRateTable rateTable : fundInfo.rateTables) {
                if (rateTable.contains(getBuyAmount())) {
                    return rateTable.rate;
                }
            }
        }
        return fundInfo.feeRate;
    }

    @Override
    protected List<String> getHints() {
        return fundInfo == null ? null : fundInfo.detail;
    }

    @Override
    protected double getMinKeep() {
        return -1;
    }

    @Override
    protected double getMaxAmount() {
        if (fundInfo == null) {
            return -1;
        }

        return Math.min(fundInfo.max, fundInfo.dailyLimit);
    }

    @Override
    protected double getMinAmount() {
        return fundInfo == null ? -1 : fundInfo.min;
    }

    @Override
    protected double getDailyRemain() {
        return fundInfo == null ? -1 : FeeCalculator.subtract(fundInfo.dailyLimit, fundInfo.dailyUsed);
    }

    @Override
    protected double getDailyLimit() {
        return fundInfo == null ? -1 : fundInfo.dailyLimit;
    }

    @Override
    protected View createAlternateView(ViewGroup parent) {
        transformView = ViewInflater.inflate(R.layout.transform_page, parent, false);
        transformRateContainer = transformView.findViewById(R.id.rate_container);
        transformRateContainer.setVisibility(View.GONE);
        itemTitleView = transformView.findViewById(R.id.item_title);
        channelCard = transformView.findViewById(R.id.transform_channel_card);
        transformInputContainer = transformView.findViewById(R.id.input_container);
        ImageView rightIcon = (ImageView) transformView.findViewById(R.id.right_icon);
        rightIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.common_icon_arrow));
        // Created before loadHoldings runs, because the holdings handler writes into this object.
        if (transformOrder == null) {
            transformOrder = new TransformOrder();
        }
        loadHoldings();
        saleContainer = (LinearLayout) transformView.findViewById(R.id.ll_out);
        saleFundNameView = (TextView) transformView.findViewById(R.id.sale_fund_name);
        saleCodeView = (TextView) transformView.findViewById(R.id.sale_code);
        buyFundNameView = (TextView) transformView.findViewById(R.id.buy_fund_name);
        buyCodeView = (TextView) transformView.findViewById(R.id.buy_code);
        submitButton = (Button) transformView.findViewById(R.id.sale);
        transformInputMoney = (EditText) transformView.findViewById(R.id.input_money);
        transformInputMoney.setFilters(transformInputFilters);
        transformContentText = (TextView) transformView.findViewById(R.id.content_text);
        allAmountView = (TextView) transformView.findViewById(R.id.all_amount);
        transformDeleteButton = transformView.findViewById(R.id.delete);
        unitTextView = (TextView) transformView.findViewById(R.id.tv_unit);
        return transformView;
    }

    //点击持有项
    private View.OnClickListener selectorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // maskLayout is raised after maskView, so maskLayout ends up on top.
            rootView.bringChildToFront(maskView);
            rootView.bringChildToFront(maskLayout);
            // 清除输入框焦点
            if (transformInputMoney.hasFocus()) {
                transformInputMoney.clearFocus();
            }
            if (transformSelector == null) {
                // The page is passed to the constructor and is also registered as the select-way
                // listener, so it receives onWaySelected and onDismissed.
                transformSelector = new MFTransformSelectorView(getHostActivity(), holdingList, holdings.multi_account, maskView, FundBuyPage.this);
                transformSelector.setSelectWayListener(FundBuyPage.this);
                maskLayout.addView(transformSelector.getView());
            }
            transformSelector.show();
        }
    };


    //点击提交
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                transformOrder.count = Double.valueOf(transformInputMoney.getText().toString());
                transformOrder.origin_code = selectedHolding.fdCode;
                transformOrder.origin_name = selectedHolding.fdName;
                transformOrder.fd_code = selectedHolding.fdCode;
                transformOrder.transactionAccountId = selectedHolding.transactionAccountId;
                transformOrder.hasCheck = true;

                Logger.log("\u4e0d\u662f\u73b0\u91d1\u5b9d \u4e0d\u662f\u57fa\u91d1");
                OrderDispatcher.getInstance().placeOrder(transformOrder, mWindowController);

            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    };


    /**
     * Fills the input with maxAmount to two decimals, for example 1234.5 becomes "1234.50".
     * Locale.US keeps a dot separator that Double.valueOf can parse. Nothing happens when no
     * holding volume is available.
     */
    private View.OnClickListener allAmountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getAvailableVolume() <= 0) {
                return;
            }
            transformInputMoney.setText(String.format(Locale.US, "%.2f", maxAmount));
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires amountTextWatcher, which hides the unit label and the delete
            // button.
            transformInputMoney.setText("");
        }
    };

    private TextWatcher amountTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            // The sequence here is the text before the edit, so the button is disabled when the
            // previous content was empty.
            if (FundStringUtil.isEmpty(sequence.toString())) {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)) {
                unitTextView.setVisibility(View.GONE);
                transformDeleteButton.setVisibility(View.GONE);
            } else {
                transformDeleteButton.setVisibility(View.VISIBLE);
            }
            // Empty or invalid text throws on parsing and is logged. The unit label is then not
            // updated.
            try {
                double amount = Double.valueOf(editable.toString());
                updateUnitLabel(amount);
            } catch (Exception e) {
                Logger.logError(e);
            }
            // The tip text is refreshed whether or not the amount parsed.
            updateTransferHint(editable.toString());
        }
    };

    /**
     * Fills the sale and buy rows from selectedHolding and the target fund, then sets the hint,
     * all-amount link and submit state from availableVolume. With no holding selected, the
     * selector row is not clickable, its arrow is hidden, and the name falls back to a string
     * resource.
     */
    private void updateHoldings(final TradeAccountHoldings holdings) {


        String targetFundName = holdings.targetFdName;
        String targetFundCode = holdings.targetFdCode;
        String holdingStr = "";
        String fundName = ResourceUtil.getString(R.string.no_transform_type_msg);
        if (selectedHolding != null) {
            fundName = selectedHolding.fdName;
            // The volume is formatted to two decimals using the default locale.
            holdingStr = String.format("\u53ef\u8f6c\u51fa%.2f\u4efd", selectedHolding.volume);
            availableVolume = selectedHolding.volume;

            saleContainer.setClickable(true);
            saleContainer.setOnClickListener(selectorClickListener);
        } else {
            saleContainer.setClickable(false);
            transformView.findViewById(R.id.right_icon).setVisibility(View.GONE);
        }
        saleFundNameView.setText(fundName);
        saleCodeView.setText(holdingStr);
        buyFundNameView.setText(targetFundName);
        buyCodeView.setText(targetFundCode);

        String amountHint;
        // With no volume, the all-amount link is greyed and unclickable, a no-holding hint is
        // shown, and submit is disabled.
        if (availableVolume <= 0) {
            allAmountView.setClickable(false);
            allAmountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            amountHint = ResourceUtil.getString(R.string.no_trans_holding_msg);
            submitButton.setEnabled(false);
        } else {
            allAmountView.setClickable(true);
            allAmountView.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            amountHint = "\u6700\u591a\u53ef\u8f6c\u51fa" + FundStringUtil.formatNumber(maxAmount) + "\u4efd";
            submitButton.setEnabled(true);
        }

        SpannableString spannableString = new SpannableString(amountHint);
        // The hint is drawn at 18 dip across its whole length.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, amountHint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        transformInputMoney.setHint(spannableString);
        transformInputMoney.addTextChangedListener(amountTextWatcher);

        submitButton.setOnClickListener(submitClickListener);
        allAmountView.setOnClickListener(allAmountClickListener);
        transformDeleteButton.setOnClickListener(clearClickListener);
        // holdingStr is empty when no holding is selected, so the sale name is then greyed.
        if (FundStringUtil.isEmpty(holdingStr) || FundStringUtil.isEmpty(fundName)) {
            saleFundNameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }


    /**
     * Returns without any request when either fund code is empty. Otherwise the response fills
     * transformOrder's target fields, the three limits and the hint, then refreshes the tip text.
     */
    private void loadTransformInfo(String code, String targetCode, String transactionAccountId) {
        if (FundStringUtil.isEmpty(code) || FundStringUtil.isEmpty(targetCode)) {
            return;
        }


        HttpSubscriber httpSubscriber = new HttpSubscriber() {


            @Override
            public void onNext(Object response) {
                handleTransformFundInfo((TransformFundInfo) response);
            }


            public void handleTransformFundInfo(TransformFundInfo transformFundInfo) {
                detailList = transformFundInfo.detail;
                if (transformOrder == null) {
                    transformOrder = new TransformOrder();
                }
                queryDate = transformFundInfo.queryDate;
                transformOrder.orderRisk = transformFundInfo.riskLevel;
                transformOrder.fd_name = transformFundInfo.fdName;
                transformOrder.target_code = transformFundInfo.targetFdCode;
                transformOrder.target_name = transformFundInfo.targetFdName;
                // The conversion target type is taken from the buy order's code_type.
                transformOrder.target_type = order.code_type;
                transformOrder.orderRisk = transformFundInfo.riskLevel;

                // These limits feed the range checks in updateTransferHint and the value written
                // by the all-amount link.
                minAmount = transformFundInfo.min;
                maxAmount = transformFundInfo.max;
                String amountHint = "\u6700\u591a\u53ef\u8f6c\u51fa" + FundStringUtil.formatNumber(maxAmount) + "\u4efd";
                SpannableString spannableString = new SpannableString(amountHint);
                spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, amountHint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                transformInputMoney.setHint(spannableString);
                minHold = transformFundInfo.minHold;

                // A negative risk level is replaced with 1 after both copies from the response.
                if (transformOrder.orderRisk < 0) {
                    transformOrder.orderRisk = 1;
                }


                // 刷新提示文案 因为detailList的值已经变化
                updateTransferHint(transformInputMoney.getText().toString());
            }
        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getTransformFundInfo(code, targetCode, transactionAccountId, httpSubscriber);
    }

    /**
     * Returns early, leaving the tip text unchanged, when no positive volume is selected.
     * getAvailableVolume has already disabled submit in that case. Otherwise it builds bulleted
     * detail lines and then runs three checks: below minimum, above maximum, and leftover below
     * minHold. Each failing check clears the builder, so the last failing warning wins. Example:
     * volume 1000, minHold 100, min 10, max 1000, entry 950 leaves 50 shares and shows the
     * leftover warning.
     */
    private void updateTransferHint(String amount) {

        if (getAvailableVolume() <= 0) {
            return;
        }
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

        if (detailList != null && detailList.size() > 0) {
            for (String detail : detailList) {
                contentBuilder.append("\u00b7 ");
                // Html.fromHtml output is cast to Spannable so its URL spans can be replaced in
                // place.
                contentBuilder.append(replaceUrlSpans((Spannable) Html.fromHtml(detail)));
                contentBuilder.append("\n");
            }
        }
        String tipInfo;
        double amountD = 0;
        try {
            // Empty or invalid text leaves amountD at 0, so submit is disabled below.
            amountD = Double.valueOf(amount);
        } catch (Exception e) {
            Logger.logError(e);
        }

        // getAvailableVolume has just enabled the button. From here on, the checks below only
        // disable it.
        if (amountD > 0) {
            if (maxAmount > 0 && availableVolume > 0) {
                submitButton.setEnabled(true);
            }
        } else {
            submitButton.setEnabled(false);
        }

        if (!TextUtils.isEmpty(amount)) {
            // Applies only to non-empty text. For example, with min 10, an entry of 5 shows the
            // minimum warning.
            if (amountD < minAmount) {
                contentBuilder.clear();
                tipInfo = "\u8f6c\u6362\u4efd\u989d\u4e0d\u5c0f\u4e8e" + FundStringUtil.formatNumber(minAmount) + "\u4efd";
                SpannableString contentText = new SpannableString(tipInfo);
                contentText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, contentText.toString().length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                contentBuilder.append(contentText);
                submitButton.setEnabled(false);
            }
        }

        // The warning shows the lesser of maxAmount and availableVolume. For example, max 1000,
        // volume 800 and entry 1200 show 800.
        if (amountD > maxAmount) {
            contentBuilder.clear();
            tipInfo = "\u6700\u591a\u53ef\u8f6c\u51fa" + FundStringUtil.formatNumber(Math.min(maxAmount, availableVolume)) + "\u4efd";
            SpannableString contentText = new SpannableString(tipInfo);
            contentText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, contentText.toString().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            contentBuilder.append(contentText);
            submitButton.setEnabled(false);
        }

        if (!TextUtils.isEmpty(amount) && availableVolume > 0) {
            // Only a strictly positive leftover below minHold is flagged. Converting the entire
            // volume leaves 0 and passes.
            if (availableVolume - amountD > 0 && availableVolume - amountD < minHold) {
                contentBuilder.clear();
                tipInfo = "\u5269\u4f59\u4efd\u989d\u4f4e\u4e8e\u6700\u5c0f\u4fdd\u7559\u4efd\u989d\uff0c\u9700\u5168\u90e8\u8f6c\u51fa";
                SpannableString contentText = new SpannableString(tipInfo);
                contentText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, contentText.toString().length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                contentBuilder.append(contentText);
                submitButton.setEnabled(false);
            }
        }
        // LinkMovementMethod makes the URL spans in the detail lines respond to taps.
        transformContentText.setMovementMethod(LinkMovementMethod.getInstance());
        transformContentText.setText(contentBuilder);
    }

    /**
     * Draws links without underline in the support color. A tap opens the URL through RouteManager
     * with this page's window controller instead of the default URL handling.
     */
    class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
        }

        @Override
        public void onClick(View widget) {
            RouteManager.getInstance().openUrlSimple(mWindowController, getURL());
        }
    }

    /**
     * Mutates the given Spannable in place, swapping each URLSpan for a URLSpanNoUnderline over
     * the same range. Empty text is returned as is.
     */
    private Spannable replaceUrlSpans(Spannable text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int end = text.length();
        // The spans are read into an array first, so the spans added inside the loop are not
        // visited again.
        URLSpan[] spans = text.getSpans(0, end, URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            end = text.getSpanEnd(span);
            text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            text.setSpan(span, start, end, 0);
        }
        return text;
    }

    /**
     * Returns the selected holding's volume, or 0 when there is no positive one. As a side effect
     * it enables or disables submit to match, which updateTransferHint relies on.
     */
    private double getAvailableVolume() {
        if (holdingList == null || holdingList.size() <= 0 || selectedHolding == null || selectedHolding.volume <= 0) {
            submitButton.setEnabled(false);

            return 0.0;
        }

        submitButton.setEnabled(true);
        return selectedHolding.volume;
    }

    /**
     * Requests holdings for the order's fund code and action, and treats the response as
     * TradeAccountHoldings.
     */
    private void loadHoldings() {

        HttpSubscriber fundPageSubscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object response) {
                handleHoldings((TradeAccountHoldings) response);
            }


            public void handleHoldings(TradeAccountHoldings data) {
                // The response is ignored when it is null or when the conversion panel has not
                // been inflated.
                if (data != null && transformView != null) {

                    holdings = data;
                    transformOrder.origin_type = "mf";
                    if (data.items != null && data.items.size() > 0) {

                        holdingList = data.items;

                        // Copies each account's transaction id onto its holdings, so a single
                        // Holding carries the account needed by loadTransformInfo and the order.
                        for (TradeAccountHolding account : holdingList) {
                            for(TradeAccountHolding.Holding holding:account.list){
                                holding.transactionAccountId = account.transactionAccountId;
                            }
                        }

                        // 选中第一个有持仓的账户中的第一个持仓
                        for (TradeAccountHolding account : holdingList) {
                            // Accounts with empty lists are skipped. The first holding of the
                            // first non-empty account is selected, its transform info is
                            // requested, and the loop stops.
                            Iterator<TradeAccountHolding.Holding> iterator = account.list.iterator();
                            if (!iterator.hasNext()) {
                                continue;
                            }
                            selectedHolding = iterator.next();
                            loadTransformInfo(selectedHolding.fdCode, holdings.targetFdCode, selectedHolding.transactionAccountId);
                            break;
                        }

                        // Keeps the shared order's account in step with the selected holding.
                        if(selectedHolding != null) {
                            order.transactionAccountId = selectedHolding.transactionAccountId;
                        }
                    }

                    // Runs even when items is empty, which shows the no-holding state.
                    updateHoldings(holdings);


                }
            }
        };
        addSubscription(fundPageSubscriber);
        FundHttpManager.getInstance().getFeedApi().fetchHbPayChannels(order.fd_code, order.action, fundPageSubscriber);
    }

    /**
     * Hides the label below 10,000. From 10^4, 10^5, 10^6, 10^7 and 10^8 upward it picks unitNames
     * index 0 to 4; for example, 2,500,000 picks index 2.
     */
    private void updateUnitLabel(double amount) {

        if (amount >= 10000) {
            unitTextView.setVisibility(View.VISIBLE);
            if (amount >= 100000000) {
                unitTextView.setText(unitNames[4]);
            } else if (amount >= 10000000) {
                unitTextView.setText(unitNames[3]);
            } else if (amount >= 1000000) {
                unitTextView.setText(unitNames[2]);
            } else if (amount >= 100000) {
                unitTextView.setText(unitNames[1]);
            } else {
                unitTextView.setText(unitNames[0]);
            }
            // 调整单位文案的位置
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) unitTextView.getLayoutParams();
            // The top margin is the sum of three container heights, two 10 dp gaps and 30 px. For
            // example, 200 + 150 + 0 + 60 + 30 = 440 px at 3x density. These heights read 0 before
            // the first layout pass.
            lp.topMargin = (int) (channelCard.getHeight() + transformInputContainer.getHeight() +
                    transformRateContainer.getHeight() + DensityUtils.dp2px(getHostActivity(), 10) * 2.0F + 30);

            // The left margin is the input's left edge plus the width of "1", minus 40 px.
            lp.leftMargin = (int) (transformInputMoney.getLeft() + FontUtils.measureTextWidth(transformInputMoney.getPaint(), "1") - 40);
            unitTextView.requestLayout();
        } else {
            unitTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWaySelected(TradeAccountHolding.Holding holding) {
        selectedHolding = holding;
        updateHoldings(holdings);
        // 再次获取焦点
        if (!transformInputMoney.hasFocus()) {
            transformInputMoney.setFocusable(true);
            transformInputMoney.requestFocus();
        }

        if (holdingList != null && holdingList.size() > 0) {
            loadTransformInfo(selectedHolding.fdCode, holdings.targetFdCode, selectedHolding.transactionAccountId);
        }
    }

    @Override
    public void onDismissed() {
        if (!transformInputMoney.hasFocus() || !transformInputMoney.isFocusable()) {

            transformInputMoney.setFocusable(true);
            transformInputMoney.requestFocus();
        }
    }

    @Override
    public int getPageID() {
        return 14;
    }

    @Override
    protected void submitOrder() {
        FundOrderHandler.getInstance().buy(order, mWindowController);
    }
}
