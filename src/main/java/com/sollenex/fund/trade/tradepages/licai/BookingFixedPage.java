/*
 * Runs the amount-entry page for a FixedOrder. It shows the product name and an execution date,
 * lets the user type an amount, and passes the order to OrderSubmitter when the button is pressed.
 * onChannelSelected fetches TradeFundInfo and caches it in fundInfo, which backs the minimum,
 * maximum, limit, rate and hint overrides; until it arrives those getters return -1 or null. Text
 * edits and channel changes both call updateTips with the current input. If the order is a
 * LicaiBookRsp.Item, the page runs in change mode: it prefills the amount and uses a different
 * submit call, button text and title.
 */
package com.sollenex.fund.trade.tradepages.licai;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.OrderSubmitter;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.trade.tradepages.BaseTradePage2;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.Date;
import java.util.List;
import java.util.Locale;

@DJRouteNode(pageId = 77, path = "/licai/book", desc = "理财产品预约页")
public class BookingFixedPage extends BaseTradePage2 {
    View paymentView;
    EditText moneyInput;
    Button buyButton;
    ImageView clearButton;
    TextView paymentExplainView;
    TextView productNameView;
    TextView productTimeView;
    /**
     * Stays null until the fund-info request returns a body, and is replaced on each later
     * successful response.
     */
    TradeFundInfo fundInfo;
    /**
     * Set once in the constructor and never reset; it decides the submit call, the button label,
     * the amount prefill, the name colour and the title.
     */
    boolean isChangeMode = false;

    public BookingFixedPage(WindowController windowController, Bundle bd) {
        super(windowController, bd);
        // A null bundle skips both the change-mode check and initPaymentView.
        if (bd == null) {
            return;
        }
        if (order instanceof LicaiBookRsp.Item) {
            isChangeMode = true;
        }
        initPaymentView();
    }

    @Override
    public boolean onBackPressed() {
        // Clears stored passwords and resets count to -1, so the order object no longer carries
        // this page's amount or passwords once the page is left.
        if (order != null) {
            order.clearAllPwd();
            order.count = -1;
        }
        return super.onBackPressed();
    }

    @Override
    protected View createPaymentView(ViewGroup parent) {
        initViews(parent);
        return paymentView;
    }

    /**
     * order must already be set and must be a FixedOrder, because it is cast without a check
     * below.
     */
    void initViews(ViewGroup parent) {
        paymentView = ViewInflater.inflate(R.layout.booking_fixed_page, parent, false);
        moneyInput = (EditText) paymentView.findViewById(R.id.input_money);
        buyButton = (Button) paymentView.findViewById(R.id.buy);
        clearButton = (ImageView) paymentView.findViewById(R.id.delete);
        paymentExplainView = (TextView) paymentView.findViewById(R.id.explain);
        productNameView = (TextView) paymentView.findViewById(R.id.product_name);
        productTimeView = (TextView) paymentView.findViewById(R.id.product_time);
        productNameView.setText(order.fd_name);
        // A non-zero opentime takes priority, then an Item's next_execute_date_ts; with neither,
        // date stays 0 and the epoch-zero date is shown.
        long date = 0;
        if (((FixedOrder) order).opentime != 0) {
            date = ((FixedOrder) order).opentime;
        } else if (order instanceof LicaiBookRsp.Item) {
            date = ((LicaiBookRsp.Item) order).next_execute_date_ts;
        }
        productTimeView.setText(DateUtils.formatDate(new Date(date), DateUtils.datePattern));
        InputFilter filter = new AmountInputFilter();
        // setFilters replaces any filters declared on the view with AmountInputFilter alone.
        moneyInput.setFilters(new InputFilter[]{filter});
        moneyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on programmatic changes too, such as the clear button and the change-mode
            // prefill, so tips always follow the field.
            @Override
            public void afterTextChanged(Editable s) {
                String price = s.toString();
                updateTips(price);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moneyInput.setText("");
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The channel is resolved before input is validated, so it is refreshed even when
                // the empty-input toast returns early.
                selectedChannel = payChannel.getChannel(order.channel);
                if (TextUtils.isEmpty(moneyInput.getText().toString())) {
                    Toast.makeText(getHostActivity(), R.string.plan_buy_page_input_null_toaster, Toast.LENGTH_SHORT).show();
                    return;
                }
                // getBuyAmount yields 0 when the text does not parse, and that 0 is what gets
                // submitted.
                order.count = getBuyAmount();
                // Change mode sends the Item to placeBuyOrderAdjustRisk; otherwise the FixedOrder
                // goes to placeRedeemOrder.
                if (isChangeMode) {
                    OrderSubmitter.getInstance().placeBuyOrderAdjustRisk(((LicaiBookRsp.Item) order), mWindowController);
                } else {
                    OrderSubmitter.getInstance().placeRedeemOrder(((FixedOrder) order), mWindowController);
                }
            }
        });
        // The prefill runs after the watcher is attached, so updateTips fires with it. Locale.US
        // keeps a dot separator (1000 becomes "1000.00"), which Double.valueOf in getBuyAmount can
        // parse.
        if (isChangeMode) {
            buyButton.setText(ResourceUtil.getString(R.string.confirm));
            moneyInput.setText(String.format(Locale.US, "%.2f", ((LicaiBookRsp.Item) order).amount));
            productNameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }


    @Override
    protected View createAlternateView(ViewGroup parent) {
        return null;
    }

    @Override
    protected void onChannelChanged() {
        updateTips(moneyInput.getText().toString());
    }

    @Override
    protected void onChannelSelected() {
        // On success the info is cached and its risk level, name and minimum are copied into the
        // order, and the hint shows the minimum. onChannelChanged runs even for a null body, so
        // tips still refresh. Both error paths stop the delayed loading indicator after the
        // default handling.
        HttpSubscriber<TradeFundInfo> subscriber = new HttpSubscriber<TradeFundInfo>() {


            @Override
            public void onNext(TradeFundInfo tradeFundInfo) {
                cancelLoadingDelay();
                fundInfo = tradeFundInfo;
                if (fundInfo != null) {
                    order.orderRisk = fundInfo.risk_level;
                    order.fd_name = fundInfo.fd_name;
                    order.minMount = fundInfo.min;
                    moneyInput.setHint(String.format(ResourceUtil.getString(R.string.trade_input_text_hint_fixed), FundStringUtil.formatNumber(getMinAmount())));
                }
                onChannelChanged();
            }

            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
                cancelLoadingDelay();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                cancelLoadingDelay();
            }
        };
        // The subscriber is registered with the page before the request starts.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, subscriber);
    }

    @Override
    protected void appendAmountInfo(double amount, SpannableStringBuilder builder) {
        // The income line appears only when income_yeild is positive and the amount reaches the
        // minimum. While fundInfo is unset, getMinAmount is -1, so any amount passes.
        if (((FixedOrder) order).income_yeild > 0) {
            if (amount < getMinAmount()) {
                return;
            }
            // estimated income for the entered amount
            String amountYield = FundStringUtil.formatNumber(amount * ((FixedOrder) order).income_yeild / 10000);
            SpannableString tips = new SpannableString("预计到期后可获收益：" + amountYield + "元（收益为预估值，实际以到账金额为准。）");
            // The span colours the first match of the formatted income. The prefix holds no
            // digits, so that first match is the number itself.
            tips.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)), tips.toString().indexOf(amountYield), tips.toString().indexOf(amountYield) + amountYield.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(tips);
            builder.append("\n");
        }
    }

    @Override
    protected double getBuyAmount() {
        double sumMoney = 0;
        try {
            // Empty or malformed text throws here and is only logged, leaving 0.
            sumMoney = Double.valueOf(moneyInput.getText().toString());
        } catch (Exception e) {
            Logger.d(e);
        }
        return sumMoney;
    }

    /**
     * The fee rate is read from realRate, while getDiscountRate reads feeRate.
     */
    @Override
    protected double getFeeRate() {
        if (fundInfo == null) {
            return -1d;
        }
        return fundInfo.realRate;
    }

    @Override
    protected double getDiscountRate() {
        if (fundInfo == null) {
            return -1d;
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
            return -1d;
        }
        // The cap is the smaller of the per-order maximum and the daily limit: max 50000 with
        // dailyLimit 20000 gives 20000.
        return Math.min(fundInfo.max, fundInfo.dailyLimit);
    }

    @Override
    protected double getMinKeep() {
        return -1;
    }

    @Override
    protected void appendSaleWarning(double amount, SpannableStringBuilder builder, boolean isLess) {
        super.appendSaleWarning(amount, builder, isLess);
    }

    @Override
    protected void appendBuyWarning(double amount, SpannableStringBuilder builder, boolean isLargeThanMax) {
        // Cash channels add no buy warning at all; every other channel uses the superclass text.
        if (PayChannel.isCashChannel(order.channel)) {
            return;
        }
        super.appendBuyWarning(amount, builder, isLargeThanMax);
    }

    @Override
    protected void showTips(SpannableStringBuilder warning) {

    }

    @Override
    protected double getMinAmount() {
        if (fundInfo == null) {
            return -1d;
        }
        return fundInfo.min;
    }

    @Override
    protected double getDailyRemain() {
        if (fundInfo == null) {
            return -1d;
        }
        // FeeCalculator.subtract gives dailyLimit minus dailyUsed, e.g. 20000 − 5000 = 15000.
        return FeeCalculator.subtract(fundInfo.dailyLimit, fundInfo.dailyUsed);
    }

    @Override
    protected double getDailyLimit() {
        if (fundInfo == null) {
            return -1d;
        }
        return fundInfo.dailyLimit;
    }

    @Override
    protected void showInfo(CharSequence info) {
        // LinkMovementMethod lets clickable spans in info respond to taps.
        paymentExplainView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        paymentExplainView.setText(info);
    }

    @Override
    protected void setConfirmEnabled(boolean enabled) {
        buyButton.setEnabled(enabled);
    }

    @Override
    public int getPageID() {
        return 77;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        if (isChangeMode) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.change_fixed_title));
        }
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.booking_fixed_title));
    }
}
