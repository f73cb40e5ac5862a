/*
 * Validates cash-product sale amounts on a plan order screen. getMaxValue picks the holding's sale
 * entry whose realtime flag matches the order. It records the pay channel's volume and a realtime
 * limit in two fields and returns the smaller of them. validateAmount calls it and then reads
 * those fields to decide which limit to name in its warning, so the fields are only current after
 * getMaxValue has run. The remaining hooks are left empty.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.Order;

import java.math.BigDecimal;

public class CashSaleLimit extends PlanOrderHandler {

    /**
     * Volume of the order's pay channel, refreshed on each getMaxValue call that finds a matching
     * sale entry.
     */
    double channelLimit;
    /**
     * Realtime ceiling rounded to two decimals, or 999999999 for non-realtime orders so that the
     * channel volume decides.
     */
    double realtimeLimit;

    public CashSaleLimit(EditText amountInput, TextView hintView, Button confirmButton, TextView extraView) {
        bindViews(amountInput, hintView, confirmButton, extraView);
    }

    @Override
    protected void appendManagerNotice(double amount, SpannableStringBuilder detailSSB, Object holding, Order order) {

    }

    @Override
    public void appendDetail(double amount, SpannableStringBuilder detailSSB, Object holding, Order order) {

    }

    @Override
    public void appendFeeSection(double amount, SpannableStringBuilder detailSSB, Object holding, Order order) {

    }

    @Override
    public void attachTextView(TextView textView) {
    }

    @Override
    public boolean validateAmount(double value, SpannableStringBuilder detailSSB, Object holding, Order order) {
        // Each validation starts from an empty builder, and a zero amount is rejected without a
        // message.
        detailSSB.clear();
        if (value == 0) {
            return false;
        }
        if (value > getMaxValue()) {
            String warning = "";
            // The smaller limit is the one named. Example: realtimeLimit 1234.57, channelLimit
            // 5000 and value 2000 give the realtime warning formatted with 1234.57.
            if(realtimeLimit < channelLimit) {
             warning =  String.format(ResourceUtil.getString(R.string.warning_sale_limit_realtime_max), this.realtimeLimit);
            } else {
                warning = String.format(ResourceUtil.getString(R.string.warning_xjb_sale_limit_channel_max), this.channelLimit);
            }
            SpannableString ss = new SpannableString(warning);
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailSSB.append(ss);
            // Lets clickable spans in the extra view's text respond to taps.
            extraView.setMovementMethod(LinkMovementMethod.getInstance());
            return false;
        }
        return true;
    }

    @Override
    public double getMaxValue() {
        CashInfo cashInfo = (CashInfo) holding;
        if (cashInfo != null && cashInfo.sale_info != null && cashInfo.sale_info.size() > 0) {
            CashOrder cashOrder = (CashOrder) order;
            // The first entry whose is_realtime equals the order's isRealtime is used; later
            // entries are ignored.
            for (int i = 0; i < cashInfo.sale_info.size(); i++) {
                CashInfo.SaleInfo sale_type = cashInfo.sale_info.get(i);
                if (cashOrder.isRealtime == sale_type.is_realtime) {
                    channelLimit = payChannel.getChannel(order.channel).volume;
                    if (order.isRealtime) {
                        // A realtime_max above -1 takes precedence over the entry's amount; for
                        // example 1234.567 becomes 1234.57 with half-up rounding.
                        realtimeLimit = BigDecimal.valueOf(((CashInfo)holding).realtime_max > -1 ? ((CashInfo)holding).realtime_max : sale_type.amount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    } else {
                        realtimeLimit = 999999999;
                    }
                    Logger.log("decimal", realtimeLimit);
                    Logger.log("decimal", channelLimit);
                    return Math.min(realtimeLimit, channelLimit);
                }
            }
        }
        // Reached with no holding, no sale entries or no matching entry; validateAmount then
        // treats every nonzero amount greater than -1 as too large.
        return -1;
    }

    @Override
    public double getMinValue() {
        return 0;
    }
}
