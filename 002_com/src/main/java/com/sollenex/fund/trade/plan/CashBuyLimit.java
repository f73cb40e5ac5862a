package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.Order;

public class CashBuyLimit extends PlanOrderHandler {

    public CashBuyLimit(EditText amountInput, TextView feeTextView, Button button, TextView detailView) {
        bindViews(amountInput, feeTextView, button, detailView);
    }

    @Override
    public double getBankCardLimit() {
        return super.getBankCardLimit();
    }

    @Override
    protected void appendExtra(double amount, SpannableStringBuilder detailSSB, Object info, Order order) {
    }

    @Override
    public void appendDetailLines(double amount, SpannableStringBuilder detailSSB, Object info, Order order) {
        // The result is discarded; this method appends nothing.
        PayChannel.isRemittanceChannel(order.channel);
    }

    @Override
    public boolean validateOrder(double value, SpannableStringBuilder detailSSB, Object info, Order order) {
        // Remittance orders only need to reach the minimum; no upper bound applies and no warning
        // is appended.
        if (PayChannel.isRemittanceChannel(order.channel)) {
            if (clearFirst) {
                detailSSB.clear();
            }
            if (getMinLimit() <= value) {
                return true;
            } else {
                return false;
            }
        }

        if (getMinLimit() > value) {
            return false;
        }
        // Both limits must be positive. Otherwise the order is rejected, so with the fixed max
        // limit, a bank-card limit of 0 or less blocks every buy.
        if (getMaxLimit() > 0 && getBankCardLimit() > 0) {
            double maxLimit = Math.min(getMaxLimit(), getBankCardLimit());
            if (value > maxLimit) {
                if (clearFirst) {
                    detailSSB.clear();
                }
                SpannableString ss;
                // When both limits are equal, the bank-card message is shown.
                if (maxLimit == getBankCardLimit()) {
                    ss = new SpannableString("买入金额超过银行卡限额");
                } else if (maxLimit == getMaxLimit()) {
                    // maxLimit is a double, so %1$s prints it as, for example, "5000.0".
                    ss = new SpannableString(String.format("本次最高买入金额%1$s元", maxLimit));
                } else {
                    ss = new SpannableString("买入金额超过银行卡限额");
                }
                ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, ss.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                detailSSB.append(ss);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void appendFeeHint(double amount, SpannableStringBuilder detailSSB, Object info, Order order) {
        detailSSB.clear();
        detailSSB.append("· 免申购费\n");
    }

    @Override
    public double getMaxLimit() {
        return 99999999;
    }

    @Override
    public double getMinLimit() {
        if (info == null) {
            return -1;
        }
        // info must be a CashInfo.
        return ((CashInfo) info).buy_limit;
    }

    @Override
    public void bindView(TextView textView) {
        textView.setText(ResourceUtil.getString(R.string.xjb_buy_bottom_tips));
        textView.setVisibility(View.VISIBLE);
    }
}
