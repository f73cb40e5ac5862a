/*
 * Runs a page where the user enters an amount for a fixed-investment plan booking, either a new
 * booking or a change to an existing one. Once a pay channel is selected, the page fetches fund
 * information, keeps it in fundInfo and copies the minimum, maximum and fee rate into fields and
 * into the order. Each edit to the amount runs the text watcher, which calls updateTips;
 * updateTips builds the fee explanation and the limit message and sets canBuy, which decides
 * whether the confirm button is enabled. Confirming writes the amount and flags into the order and
 * submits either an item change or a direct buy, depending on the action.
 */
package com.sollenex.fund.trade.tradepages.zg;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PeOrderHandler;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.pe.PEBookRsp;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.tradepages.BaseTradePage2;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.Date;
import java.util.List;

@DJRouteNode(path = "/zg/book/buy", desc = "", pageId = 212)
public class ZgBookBuyPage extends BaseTradePage2 {
    /**
     * Same object as the base class's order, cast to PeOrder in the constructor, so writes through
     * either field reach one order.
     */
    private PeOrder peOrder;
    View contentView;
    TextView errorView, warnView, unitView, productNameView, productTimeView, paymentExplainView;
    /**
     * Fee warning sent with the submitted trade; set only once an amount at or above the order's
     * minimum has been explained.
     */
    private String feeWarnText;
    private String action;
    TradeFundInfo fundInfo;
    double feeRate;
    Button buyButton;
    ImageView clearIcon;
    EditText inputMoney;
    /**
     * Set by appendAmountHint and read by updateBuyButton; false whenever the input is empty.
     */
    boolean canBuy;
    /**
     * maxAmount and minAmount stay 0 until fund info arrives, so any positive amount fails the max
     * check before then; channelLimit comes from refreshChannelView.
     */
    double maxAmount, minAmount, channelLimit;
    /**
     * Indexed by amount magnitude in the text watcher, from index 0 at 10,000 up to index 4 at
     * 100,000,000.
     */
    String[] unitLabels = {"", "", "", "", ""};

    public ZgBookBuyPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // With no bundle the constructor stops here, leaving action and peOrder null and skipping
        // the payment view setup.
        if (bundle == null) {
            return;
        }
        action = bundle.getString("key_action", "buy");
        peOrder = (PeOrder) order;
        // Runs after peOrder is assigned, since initContentView reads peOrder.planName and
        // peOrder.count.
        initPaymentView();
    }

    @Override
    public boolean onBackPressed() {
        if (peOrder != null) {
            // Clears the passwords held on the order before leaving; the null check covers pages
            // built without a bundle.
            peOrder.clearAllPwd();
        }
        return super.onBackPressed();
    }

    @Override
    public void visible() {
        super.visible();
        // Repeats the user force-check on every show of the page, after the base class has handled
        // visibility.
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    /**
     * Inflates the layout, wires the input watcher, clear icon and confirm button, then prefills
     * the amount from the order.
     */
    private void initContentView(ViewGroup parent) {
        contentView = ViewInflater.inflate(R.layout.pe_book_buy_page,
                parent, false);
        inputMoney = (EditText) contentView.findViewById(R.id.input_money);
        buyButton = (Button) contentView.findViewById(R.id.buy);
        unitView = (TextView) contentView.findViewById(R.id.tv_unit);
        //clear icon
        clearIcon = (ImageView) contentView.findViewById(R.id.delete);
        paymentExplainView = (TextView) contentView.findViewById(R.id.explain);
        warnView = (TextView) contentView.findViewById(R.id.tv_warn);
        errorView = (TextView) contentView.findViewById(R.id.tv_error);
        productNameView = (TextView) contentView.findViewById(R.id.product_name);
        productTimeView = (TextView) contentView.findViewById(R.id.product_time);

        productNameView.setText(peOrder.planName);
        // AmountInputFilter limits what can be typed before the watcher below sees the text.
        inputMoney.setFilters(new InputFilter[]{new AmountInputFilter()});
        inputMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The clear icon shows only while the field has content.
                clearIcon.setVisibility(
                        NumberFormatUtils.isEmptyString(content)
                                ? View.GONE
                                : View.VISIBLE);
                try {
                    // Text that does not parse as a number throws here; the catch only logs it, so
                    // the unit label keeps its last state, while updateTips below still runs and
                    // treats the amount as 0.
                    double amount = Double.valueOf(content);
                    // Picks a magnitude label by threshold; for example 2,500,000 is below
                    // 10,000,000 but at least 1,000,000, so unitLabels[2] is shown, and anything
                    // under 10,000 hides the label.
                    if (amount >= 10000.0f) {
                        unitView.setVisibility(View.VISIBLE);
                        if (amount >= 100000000.0f) {
                            unitView.setText(unitLabels[4]);
                        } else if (amount >= 10000000.0f) {
                            unitView.setText(unitLabels[3]);
                        } else if (amount >= 1000000.0f) {
                            unitView.setText(unitLabels[2]);
                        } else if (amount >= 100000.0f) {
                            unitView.setText(unitLabels[1]);
                        } else {
                            unitView.setText(unitLabels[0]);
                        }
                    } else {
                        unitView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }
                // Called on every edit, including the programmatic setText from the clear icon and
                // from the prefill, so tips and the button state always follow the field.
                updateTips(content);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney.setText("");
                // Hides the unit label directly, because the watcher's parse of the empty string
                // fails before it would reach the hide branch.
                unitView.setVisibility(View.GONE);
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves the channel again on each click from the order's current channel code,
                // so the submitted channel matches the one shown.
                selectedChannel = payChannel.getChannel(peOrder.channel);
                // 点击确认
                final String itemMoneyString = inputMoney.getText()
                        .toString();
                // An empty field only shows a toast; nothing is written to the order.
                if (TextUtils.isEmpty(itemMoneyString)) {
                    Toast.makeText(getHostActivity(),
                            R.string.plan_buy_page_input_null_toaster,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // getBuyAmount parses the same field; the value is overwritten again in the buy
                // branch below.
                peOrder.count = getBuyAmount();
                peOrder.hasCheck = true;
                peOrder.channelView = selectedChannel.channel;
                peOrder.channel = selectedChannel.channel;
                peOrder.hasCheckRisk = true;

                // The action string comes from the bundle ("buy", "modify" or "rebuy"); only
                // "modify" builds a change item, every other action submits a direct buy.
                if (action.equals("modify")) {
                    PEBookRsp.Item trade = new PEBookRsp.Item();
                    trade.plan_name = peOrder.planName;
                    // Fixed action code sent with every change item built here.
                    trade.action = "022";
                    trade.amount = Double.valueOf(itemMoneyString);
                    // Amount and count are both the entered value, parsed again from the field
                    // text.
                    trade.count = trade.amount;
                    trade.hasCheck = true;
                    trade.channel = peOrder.channel;
                    trade.hasCheckRisk = true;
                    trade.orderRisk = 1;
                    trade.invest_id = peOrder.investId;
                    // Carries the last fee warning computed by appendFeeExplain, which may be from
                    // an earlier input if the current amount is below the order minimum.
                    trade.warn_msg = feeWarnText;
                    trade.fd_code = peOrder.planCode;
                    trade.plan_code = peOrder.planCode;
                    trade.fd_name = peOrder.planName;
                    trade.next_execute_date_ts = peOrder.nextExecuteDateTs;
                    PeOrderHandler.getInstance().submitItemChange(trade, mWindowController);
                } else {
                    //定投购买
                    peOrder.hasCheck = true;
                    peOrder.orderRisk = 1;
                    peOrder.hasCheckRisk = true;
                    peOrder.warn_msg = feeWarnText;
                    peOrder.amount = Double.valueOf(itemMoneyString);
                    peOrder.count = Double.valueOf(itemMoneyString);
                    PeOrderHandler.getInstance().submitBuyDirect(peOrder, mWindowController);
                }
            }
        });

        buyButton.setText(ResourceUtil.getString(R.string.confirm));
        // A count of -1 means no preset amount; any other value is written as a two-decimal
        // string, which fires the watcher and so updates tips and the button.
        if (peOrder.count != -1) {
            inputMoney.setText(NumberFormatUtils.formatFixed2(peOrder.count));
        }
    }

    @Override
    protected View createPaymentView(ViewGroup parent) {
        // The base class asks for the payment view here, so the content view is built by this call
        // and not in the constructor.
        initContentView(parent);
        return contentView;
    }

    @Override
    protected void onChannelChanged() {
    }

    /**
     * Empty input hides both message views and disables the button; otherwise the text is parsed
     * (unparsable text counts as 0), fee text goes to warnView and the limit message to errorView.
     */
    @Override
    protected void updateTips(String content) {
        if (NumberFormatUtils.isEmptyString(content)) {
            warnView.setVisibility(View.GONE);
            warnView.setText("");
            errorView.setVisibility(View.GONE);
            canBuy = false;

            updateBuyButton();
            return;
        }
        double amount = 0;
        try {
            amount = Double.parseDouble(content);
        } catch (Exception e) {
            // 无法解析的输入按 0 处理
        }
        SpannableStringBuilder errorString = new SpannableStringBuilder();
        // The fee explanation is built before the limit check, and appendAmountHint must run
        // before updateBuyButton because it is what sets canBuy.
        appendFeeExplain(amount, errorString);
        if (NumberFormatUtils.isBlankSequence(errorString)) {
            warnView.setVisibility(View.GONE);
        } else {
            warnView.setVisibility(View.VISIBLE);
            warnView.setText(errorString);
        }
        SpannableStringBuilder hintString = new SpannableStringBuilder();
        appendAmountHint(amount, hintString);
        if (NumberFormatUtils.isBlankSequence(hintString)) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(hintString);
        }

        // Enables the button from the canBuy value just set by appendAmountHint.
        updateBuyButton();
    }

    private void updateBuyButton() {
        buyButton.setEnabled(canBuy);
    }

    @Override
    protected void showInfo(CharSequence message) {

    }

    @Override
    protected void showTips(SpannableStringBuilder text) {
    }

    @Override
    protected View createAlternateView(ViewGroup parent) {
        return null;
    }

    @Override
    protected void refreshChannelView(boolean isMonetary) {
        super.refreshChannelView(isMonetary);
        // Stores the selected channel's amount as the per-channel limit used by appendAmountHint.
        channelLimit = payChannel.getChannel(((PeOrder) order).channel).amount;
    }

    /**
     * Checks the minimum first, then the maximum, then the channel limit; for example with min
     * 1,000, max 50,000 and channel limit 20,000, an amount of 30,000 reaches the channel branch
     * and is allowed only for cash or remittance channels.
     */
    @Override
    protected void appendAmountHint(double amount,
                                    SpannableStringBuilder stringBuilder) {
        String amountHintText = "";
        if (amount < minAmount) {
            canBuy = false;
            amountHintText = String.format(
                    ResourceUtil.getString(R.string.pe_below_min_warning), minAmount);
        } else if (amount > maxAmount) {
            canBuy = false;
            amountHintText = String.format(
                    ResourceUtil.getString(R.string.pe_over_max_warning), maxAmount);
        } else if (amount > channelLimit) {
            canBuy = false;
            //限额提示
            if (PayChannel.isCashChannel(order.channel)) {
                // Cash channels get no message and stay buyable even above the channel limit.
                amountHintText = "";
                canBuy = true;
            } else if (PayChannel.isRemittanceChannel(order.channel)) {
                //线下汇款不受渠道限额限制
                canBuy = true;
            } else {
                amountHintText = ResourceUtil
                        .getString(R.string.buy_over_bank);
            }
        } else {
            canBuy = true;
        }
        // Separates this message from any text already in the builder.
        if (stringBuilder.length() > 0) {
            stringBuilder.append("\n");
        }
        stringBuilder.append(amountHintText);
        // Colours the message with the warning colour; indexOf finds the first match, and an empty
        // message gives an empty span at 0.
        stringBuilder.setSpan(new ForegroundColorSpan(
                        ResourceUtil.getColor(R.color.warning)),
                stringBuilder.toString().indexOf(amountHintText), stringBuilder
                        .toString().indexOf(amountHintText)
                        + amountHintText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends nothing when the amount is below the order's minimum; then feeWarnText keeps its
     * earlier value.
     */
    private void appendFeeExplain(double amount,
                                  SpannableStringBuilder stringBuilder) {
        if (amount >= peOrder.minMount) {
            // With amount 10,100 and feeRate 1 this gives 10,100 / 1.01 = 10,000 in fee, and
            // actualAmount below becomes 10,100 - 10,000 = 100.
            double fee = FeeCalculator.divide(amount, 1 + feeRate / 100, 2);
            double actualAmount = FeeCalculator.subtract(amount, fee);
            stringBuilder.append(String.format(
                    ResourceUtil.getString(R.string.pe_fee_explain),
                    NumberFormatUtils.formatFixed2(fee), Action.isBuyFrist(order.action) ? "" : "",
                    NumberFormatUtils.formatFixed2(actualAmount), NumberFormatUtils.formatFixed2(amount)));
            // Same figures as the shown explanation, kept for submission with the order.
            feeWarnText = String.format(
                    ResourceUtil.getString(R.string.pe_fee_warn),
                    NumberFormatUtils.formatFixed2(fee), Action.isBuyFrist(peOrder.action) ? "" : "",
                    NumberFormatUtils.formatFixed2(actualAmount), NumberFormatUtils.formatFixed2(amount));

        }
    }

    /**
     * Requests fund information for the selected channel; on success the result sets the limits,
     * fee rate and order fields, then refreshes the explanation hints, tips and input hint.
     */
    @Override
    protected void onChannelSelected() {
        HttpSubscriber info = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                // The response object is cast straight to TradeFundInfo.
                TradeFundInfo item = (TradeFundInfo) o;
                onFundInfo(item);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                // Both error paths only stop the loading indicator; fundInfo and the limits keep
                // their previous values.
                cancelLoadingDelay();
            }

            @Override
            public void onRspError(int i, String str) {
                super.onRspError(i, str);
                cancelLoadingDelay();
            }

            public void onFundInfo(TradeFundInfo fundinfo) {
                cancelLoadingDelay();
                if (fundinfo != null) {
                    fundInfo = fundinfo;
                    // Fee rate from realRate is the percentage appendFeeExplain divides by.
                    feeRate = fundInfo.realRate;

                    // Both limits are read through the getters, which depend on fundInfo being
                    // assigned on the line above.
                    maxAmount = getMaxAmount();
                    minAmount = getMinAmount();
                    peOrder.orderRisk = fundinfo.risk_level;
                    peOrder.fd_name = fundinfo.fd_name;
                    peOrder.planCode = fundinfo.fdCode;
                    peOrder.planName = fundinfo.fd_name;
                    peOrder.minMount = fundInfo.min;


                    //初始化页面内容
                    productNameView.setText(peOrder.planName);
                    // open_date is used as a millisecond timestamp for Date.
                    productTimeView.setText(DateUtils.formatDate(new Date(fundinfo.open_date),
                            DateUtils.datePattern));
                }
                // These refreshes run even when the response was null, using whatever fund info is
                // already held.
                updateExplainHints();
                updateTips(inputMoney.getText().toString());
                updateInputHint();
            }
        };
        // Registers the subscriber with the page before the request is started.
        addSubscription(info);
        FundHttpManager.getInstance().getTradeApi2()
                .getTradeFundInfo(peOrder.fd_code,
                        peOrder.action, peOrder.channel,
                        order.transactionAccountId, info);
    }

    private void updateInputHint() {
        inputMoney.setHint(getInputHintText());
    }

    /**
     * Buy-first is checked before plain buy, so a buy-first action gets its own hint; sell actions
     * show the maximum and any other action gets an empty hint.
     */
    protected String getInputHintText() {
        if (Action.isBuyFrist(peOrder.action)) {
            return String.format(
                    ResourceUtil.getString(R.string.trade_input_text_hint_buy_frist),
                    NumberFormatUtils.formatAmount(getMinAmount()));
        } else if (Action.isBuy(peOrder.action)) {
            return String.format(
                    ResourceUtil.getString(R.string.trade_input_text_hint_buy),
                    NumberFormatUtils.formatAmount(getMinAmount()));

        } else if (Action.isSale(peOrder.action)) {
            return String.format(
                    ResourceUtil.getString(R.string.trade_most_can_sale),
                    NumberFormatUtils.formatAmount(getMaxAmount()));
        }
        return "";
    }

    @Override
    protected void appendAmountInfo(double amount, SpannableStringBuilder text) {

    }

    @Override
    protected void appendSaleWarning(double amount,
                                     SpannableStringBuilder builder, boolean canSale) {
        super.appendSaleWarning(amount, builder, canSale);
    }

    @Override
    protected void appendBuyWarning(double amount,
                                    SpannableStringBuilder builder, boolean canBuy) {
        // Cash channels get no buy warning from the base class.
        if (PayChannel.isCashChannel(peOrder.channel)) {
            return;
        }
        super.appendBuyWarning(amount, builder, canBuy);
    }

    /**
     * Returns 0.0 when the field is empty or not a number; the parse error is only logged.
     */
    @Override
    protected double getBuyAmount() {
        double amount = 0.0;
        try {
            amount = Double.valueOf(inputMoney.getText().toString());
        } catch (Exception e) {
            Logger.d(e);
        }
        return amount;
    }

    /**
     * Joins the fund's hint lines, each followed by a newline, and hides the view when there are
     * none or fund info is not loaded.
     */
    protected void updateExplainHints() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if ((getHints() != null && getHints().size() > 0)) {
            for (String hint : getHints()) {
                Logger.log("", hint);
                builder.append("" + hint + "\n");
            }
        }
        if (NumberFormatUtils.isBlankSequence(builder)) {
            paymentExplainView.setVisibility(View.GONE);
        } else {
            paymentExplainView.setVisibility(View.VISIBLE);
            paymentExplainView.setText(builder);
        }
    }

    //#####################获取基金信息相关 start###################################

    @Override
    protected double getFeeRate() {
        // The getters below return -1.0 (or null for hints) until fund info has loaded.
        if (fundInfo == null) {
            return -1.0;
        }
        return fundInfo.realRate;
    }

    @Override
    protected double getDiscountRate() {
        if (fundInfo == null) {
            return -1.0;
        }
        return fundInfo.feeRate;
    }

    @Override
    protected List<String> getHints() {
        if (fundInfo == null) {
            return null;
        }
        return fundInfo.detail;
    }

    @Override
    protected double getMaxAmount() {
        if (fundInfo == null) {
            return -1.0;
        }
        // The effective maximum is the smaller of the fund maximum and the daily limit; for
        // example max 100,000 and daily limit 50,000 give 50,000.
        return Math.min(this.fundInfo.max, this.fundInfo.dailyLimit);
    }

    @Override
    protected double getMinAmount() {
        if (fundInfo == null) {
            return -1.0;
        }

        return this.fundInfo.min;
    }

    @Override
    protected double getMinKeep() {
        return -1.0;
    }

    @Override
    protected double getDailyRemain() {
        if (fundInfo == null) {
            return -1.0;
        }
        // Remaining daily amount is the daily limit minus what has already been used today.
        return FeeCalculator.subtract(fundInfo.dailyLimit,
                fundInfo.dailyUsed);
    }

    @Override
    protected double getDailyLimit() {
        if (fundInfo == null) {
            return -1.0;
        }
        return this.fundInfo.dailyLimit;
    }

    @Override
    protected void setConfirmEnabled(boolean enabled) {
        buyButton.setEnabled(enabled);
    }

    //#####################获取基金信息相关 end###################################
    @Override
    public TitleBarConfig getTitlebarParams() {
        int titleRes = 0;
        // Chooses the title from the action string; an action not listed leaves titleRes at 0.
        switch (action) {
            case "buy":
                titleRes = R.string.booking_fixed_title;
                break;
            case "modify":
                titleRes = R.string.change_fixed_title;
                break;
            case "rebuy":
                titleRes = R.string.reserve_book;
                break;
        }
        return TitleBar.createTitleConfig(ResourceUtil.getString(titleRes));
    }

    @Override
    public int getPageID() {
        return 212;
    }

}
