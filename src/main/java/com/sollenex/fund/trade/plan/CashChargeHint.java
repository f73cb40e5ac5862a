/*
 * Turns the extra text view into a tip whose link starts a cash top-up buy order for the current
 * fund. It runs inside PlanOrderHandler.refresh: its fee, detail and notice hooks add no text and
 * validateAmount returns false, so refresh leaves the confirm button disabled. All of its visible
 * work happens in attachTextView.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.manager.order.MoneyFundOrderHandler;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.Order;

/**
 * function：大额充值现金宝的可点击提示
 */

public class CashChargeHint extends PlanOrderHandler {

    public CashChargeHint(EditText amountInput, final TextView hintView, final Button confirmButton, TextView extraView) {
        bindViews(amountInput, hintView, confirmButton, extraView);
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        return 0;
    }

    @Override
    public void appendFeeSection(double amountDouble, SpannableStringBuilder amountHint, Object holding, Order order) {

    }

    @Override
    protected void appendManagerNotice(double amountDouble, SpannableStringBuilder amountHint, Object fund, Order order) {
    }

    @Override
    public void appendDetail(double amountDouble, SpannableStringBuilder amountHint, Object fund, Order order) {

    }

    @Override
    public boolean validateAmount(double amountDouble, SpannableStringBuilder amountHint, Object fund, Order order) {
        return false;
    }

    @Override
    public void attachTextView(TextView textView) {
        final String tradeName = ResourceUtil.getString(R.string.charge_xjb);
        String xjbHint = ResourceUtil.getString(R.string.large_amount_charge_xjb_tips);

        // isBuyFrist is checked before isBuy, so a first-buy action hides the tip even if it would
        // also count as a buy, and only the remaining buy actions show it. order must already be
        // set, which refresh does before calling this.
        if (Action.isBuyFrist(order.action)) {
            textView.setVisibility(View.GONE);
        } else if (Action.isBuy(order.action)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        SpannableString msp = new SpannableString(xjbHint);
        // The span covers the first occurrence of the trade name in the tip, so the tip text must
        // contain that name; otherwise indexOf gives -1 and setSpan rejects the range.
        msp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int supportColor = ResourceUtil.getColor(R.color.common_support_color);
                ds.setColor(supportColor);
                ds.setUnderlineText(false);
                // A transparent highlight stops the text view from drawing a coloured background
                // while the link is pressed.
                int backGroundColor = ResourceUtil.getColor(R.color.transparent);
                textView.setHighlightColor(backGroundColor);
            }

            @Override
            public void onClick(View widget) {

                // A fresh local order, shadowing the field, is built for the fund given through
                // setFundCode and passed to the money-fund handler together with the host
                // activity's window controller.
                CashOrder order = new CashOrder();
                order.action = "022";
                order.fd_code = fundCode;
                order.source = "";
                order.orderRisk = 1;
                order.code_type = "xjb";

                MoneyFundOrderHandler.getInstance().doBuy(order, ActivityHandler.getInstance().getHostActivity().getWindowController());
            }
        }, xjbHint.indexOf(tradeName), xjbHint.indexOf(tradeName) + tradeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(msp);
    }
}
