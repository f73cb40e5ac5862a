/*
 * Validates and annotates cash-product buy amounts on a plan order screen, using the view binding
 * inherited from PlanOrderHandler. validateAmount uses the holding's buy_limit as the minimum. As
 * the maximum it uses the smaller of a fixed cap and the channel amount, and writes a coloured
 * warning into the shared detail builder when that maximum is exceeded. appendFeeSection replaces
 * the builder's contents with a no-fee line, and attachTextView shows a fixed tip.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.Order;

public class CashBuyLimit extends PlanOrderHandler {

    public CashBuyLimit(EditText amountInput, TextView hintView, Button confirmButton, TextView extraView) {
        bindViews(amountInput, hintView, confirmButton, extraView);
    }

    @Override
    public double getChannelAmount() {
        return super.getChannelAmount();
    }

    @Override
    protected void appendManagerNotice(double amount, SpannableStringBuilder detailSSB, Object holding, Order order) {
    }

    @Override
    public void appendDetail(double amount, SpannableStringBuilder detailSSB, Object holding, Order order) {
        PayChannel.isRemittanceChannel(order.channel);
    }

    @Override
    public boolean validateAmount(double value, SpannableStringBuilder detailSSB, Object holding, Order order) {
        // Remittance channels skip the upper limits entirely: only the minimum decides, and no
        // warning text is added.
        if (PayChannel.isRemittanceChannel(order.channel)) {
            if (clearFirst) {
                detailSSB.clear();
            }
            if (getMinValue() <= value) {
                return true;
            } else {
                return false;
            }
        }

        if (getMinValue() > value) {
            return false;
        }
        // Both limits must be positive for an amount to pass; otherwise the amount is rejected
        // with no message.
        if (getMaxValue() > 0 && getChannelAmount() > 0) {
            // Example: cap 99999999 and channel amount 50000 give maxLimit 50000, so 60000 fails
            // with the bank card limit warning; a channel amount above the cap selects the
            // per-order maximum message instead.
            double maxLimit = Math.min(getMaxValue(), getChannelAmount());
            if (value > maxLimit) {
                // When the inherited clearFirst flag is set, earlier text in the builder is
                // dropped so the warning stands alone.
                if (clearFirst) {
                    detailSSB.clear();
                }
                SpannableString ss;
                if (maxLimit == getChannelAmount()) {
                    ss = new SpannableString("买入金额超过银行卡限额");
                } else if (maxLimit == getMaxValue()) {
                    // maxLimit is printed as a plain decimal without trailing zeros, for example "5000".
                    ss = new SpannableString(String.format("本次最高买入金额%1$s元", BigDecimal.valueOf(maxLimit).stripTrailingZeros().toPlainString()));
                } else {
                    ss = new SpannableString("买入金额超过银行卡限额");
                }
                // The whole warning is coloured with the warning colour before it is appended.
                ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, ss.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                detailSSB.append(ss);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void appendFeeSection(double amount, SpannableStringBuilder detailSSB, Object holding, Order order) {
        // The builder is cleared first, so this line is the only fee text left in it for cash
        // purchases.
        detailSSB.clear();
        detailSSB.append("· 免申购费\n");
    }

    @Override
    public double getMaxValue() {
        // Fixed per-order cap; in this class it is only combined with the channel amount in
        // validateAmount.
        return 99999999;
    }

    @Override
    public double getMinValue() {
        // Without a holding the minimum is -1, so any amount of -1 or more passes the minimum
        // check.
        if (holding == null) {
            return -1;
        }
        return ((CashInfo) holding).buy_limit;
    }

    @Override
    public void attachTextView(TextView textView) {
        textView.setText(ResourceUtil.getString(R.string.xjb_buy_bottom_tips));
        textView.setVisibility(View.VISIBLE);
    }
}
