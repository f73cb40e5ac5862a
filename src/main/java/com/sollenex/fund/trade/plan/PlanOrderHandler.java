/*
 * Base for the views that react to an amount typed into an order form. After bindViews and
 * setOrderContext, each refresh parses the input and lets the subclass hooks write fee, detail and
 * notice text into one shared builder. It then asks validateAmount whether the amount is
 * acceptable, shows the text, enables or disables the confirm button and lets the subclass fill
 * the extra view. The order, holding, pay channel and fund code are shared fields that the hooks
 * read.
 */
package com.sollenex.fund.trade.plan;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

public abstract class PlanOrderHandler {


    protected EditText amountInput;
    protected TextView hintView;
    protected Button confirmButton;

    protected Context context;
    protected final int maxLimit = 999999999, minLimit = -1;
    /**
     * The rates and channelAmount start at -1, and getChannelAmount falls back to channelAmount
     * when no channel amount is found.
     */
    protected double feeRate = -1, channelAmount = -1, realRate = -1;
    protected Object holding;
    protected Order order;
    protected PayChannel payChannel;
    protected String fundCode;
    protected Object extra;
    protected boolean ready;

    protected TextView extraView;

    /**
     * setUnitText indexes these from the smallest unit, ten thousand, up to the largest, one
     * hundred million.
     */
    String[] unitNames = new String[]{"万", "十万", "百万", "千万", "亿"};

    protected void bindViews(EditText amountInput, TextView hintView, Button confirmButton, TextView extraView) {
        this.amountInput = amountInput;
        this.hintView = hintView;
        this.confirmButton = confirmButton;
        this.extraView = extraView;

        // The context comes from the first non-null of the input, the hint view and the button.
        // extraView is not consulted, and if all three are null the context stays null.
        if (amountInput != null) {
            context = amountInput.getContext();
        } else if (hintView != null) {
            context = hintView.getContext();
        } else if (confirmButton != null) {
            context = confirmButton.getContext();
        }
    }

    public void setOrderContext(Object holding, PayChannel payChannel, Order order) {
        this.order = order;
        this.payChannel = payChannel;
        this.holding = holding;
    }

    public void setFundCode(String mFundCode) {
        this.fundCode = mFundCode;
    }

    protected void setButtonEnabled(Button confirmButton, boolean enabled) {
        if (confirmButton == null) {
            return;
        }
        confirmButton.setEnabled(enabled);
    }

    protected void setTextOrHide(TextView hintView, SpannableStringBuilder amountHint) {
        if (hintView == null) {
            return;
        }
        if (FundStringUtil.isEmpty(amountHint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);

            // Drops one trailing newline left by the hooks, so a hint of "Fee 1.50\n" is shown as
            // "Fee 1.50".
            if (amountHint.toString().endsWith("\n")) {
                hintView.setText(amountHint.subSequence(0, amountHint.length() - 1));
            } else {
                hintView.setText(amountHint);
            }
        }
    }

    public void setUnitText(TextView unitText, double amount) {
        // Example: 250000 is at least 100000 but under 1000000, so unitNames[1] is shown, while
        // amounts below 10000 hide the label.
        if (amount >= 10000) {
            unitText.setVisibility(View.VISIBLE);
            if (amount >= 100000000) {
                unitText.setText(unitNames[4]);
            } else if (amount >= 10000000) {
                unitText.setText(unitNames[3]);
            } else if (amount >= 1000000) {
                unitText.setText(unitNames[2]);
            } else if (amount >= 100000) {
                unitText.setText(unitNames[1]);
            } else {
                unitText.setText(unitNames[0]);
            }
            // The label's parent must give it FrameLayout.LayoutParams or the cast fails. Its left
            // margin is the input's left edge plus the width of one "1" in the input's paint,
            // minus 40.
            if (amountInput != null) {
                ((FrameLayout.LayoutParams) unitText.getLayoutParams()).leftMargin = (int) (amountInput.getLeft() + FontUtils.measureTextWidth(amountInput.getPaint(), "1") - 40.0F);

                unitText.requestLayout();
            }
        } else {
            unitText.setVisibility(View.GONE);
        }
    }

    public void refresh(Object holding, Order order, Object extra, PayChannel payChannel) {
        this.holding = holding;
        this.order = order;
        this.payChannel = payChannel;
        this.extra = extra;
        // The fields are stored before this check, so later getters see the new context even when
        // there is no input to parse.
        if (amountInput == null) {
            return;
        }
        Editable amount = amountInput.getText();
        double amountDouble = 0;
        if (!TextUtils.isEmpty(amount)) {
            try {
                // Unparsable text is logged and the amount stays 0, so the hooks then judge a zero
                // amount.
                amountDouble = Double.valueOf(amount.toString());
            } catch (Exception e) {
                com.logging.core.Logger.d(e);
            }
        }

        SpannableStringBuilder amountHint = new SpannableStringBuilder();
        // The call order sets the order of the hint: fee text, then detail, then manager notice,
        // then anything validateAmount adds.
        appendFeeSection(amountDouble, amountHint, holding, order);
        appendDetail(amountDouble, amountHint, holding, order);
        appendManagerNotice(amountDouble, amountHint, holding, order);
        // ready keeps the last validation result and drives the confirm button.
        ready = validateAmount(amountDouble, amountHint, holding, order);
        setTextOrHide(hintView, amountHint);
        setButtonEnabled(confirmButton, ready);
        attachTextView(extraView);
    }

    public abstract double getMinValue();

    public abstract double getMaxValue();

    public abstract void appendDetail(double amount, SpannableStringBuilder amountHint, Object option, Order order);

    public abstract void appendFeeSection(double amountDouble, SpannableStringBuilder amountHint, Object holding, Order order);

    protected abstract void appendManagerNotice(double amount, SpannableStringBuilder amountHint, Object holding, Order order);

    public abstract boolean validateAmount(double amount, SpannableStringBuilder amountHint, Object params, Order order);

    protected boolean passed = false;

    /** Whether a warning clears the hint built before it; no caller sets them. */
    protected boolean clearFirst, clearOnFail;

    public abstract void attachTextView(TextView extraView);

    /**
     * 实际支付金额，有支付通道时取订单所选通道的金额
     */
    public double getChannelAmount() {
        // When a pay channel is present, order must be non-null because order.channel picks the
        // channel. If that channel is missing, the method falls back to channelAmount.
        if (payChannel != null) {
            PayChannel.Channel channel = payChannel.getChannel(order.channel);
            if (channel != null) {
                return channel.amount;
            }
        }
        return channelAmount;
    }
}
