/*
 * Builds the header of a cleared-position detail screen: it inflates its own layout, binds the
 * views, and bindPosition fills them with a ClearedPosition's profit, profit rate, dates, holding
 * days, fees and totals. Two help icons share one listener that shows an explanation dialog for
 * the cost or income total. The owner adds getRootView() to its screen and calls release() when
 * done, after which bindPosition cannot be used because the view fields are cleared.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.util.PrivilegeConfig;

import java.text.DecimalFormat;

public class ClearedPositionDetailHeadView {
    private View rootView;
    private Unbinder unbinder;

    @BindView(R.id.profit) TextView profitTextView;
    @BindView(R.id.profit_rate) TextView profitRateTextView;
    @BindView(R.id.open_date) TextView openDateTextView;
    @BindView(R.id.cleared_date) TextView clearedDateTextView;
    @BindView(R.id.holding_days) TextView holdingDaysTextView;
    @BindView(R.id.matched_fee) TextView matchedFeeTextView;
    @BindView(R.id.cost_total_amount) TextView costTotalAmountTextView;
    @BindView(R.id.income_total_amount) TextView incomeTotalAmountTextView;

    @BindView(R.id.faq_cost_total_amount) View costTotalAmountFAQView;
    @BindView(R.id.faq_income_total_amount) View incomeTotalAmountFAQView;

    /**
     * Shared by both help icons and told apart by identity: the cost icon shows the cost
     * explanation, and any other view gets the income one.
     */
    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int title, message;
            if (v == costTotalAmountFAQView) {
                title = R.string.trade_cost_total_amount;
                message = R.string.trade_cost_total_amount_explain;
            } else {
                title = R.string.trade_income_total_amount;
                message = R.string.trade_income_total_amount_explain;
            }

            Context context = v.getContext();
            CommonDialog.create(context, null)
                    .setDialogTitle(context.getString(title))
                    .setMessage(context.getString(message))
                    .setMessageGravity(Gravity.CENTER)
                    .setLeftButton("确定")
                    .show();
        }
    };

    private PrivilegeConfig profitColors = PrivilegeConfig.getInstance();

    public ClearedPositionDetailHeadView(Context context) {
        // Inflated with no parent, so the root's layout_ attributes take effect only once the
        // caller adds the view to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.trade_cleared_position_detail_head, null, false);
        unbinder = ButterKnife.bind(this, rootView);

        costTotalAmountFAQView.setOnClickListener(faqClickListener);
        incomeTotalAmountFAQView.setOnClickListener(faqClickListener);
    }

    public void bindPosition(ClearedPosition position) {
        if (position == null) {return;}
        // Three decimals, e.g. a profit of 12.3456 shows as 12.346.
        final DecimalFormat decimalFormat = new DecimalFormat("0.000");
        profitTextView.setText(decimalFormat.format(position.getProfit()));
        // The rate is a fraction shown as a percentage: 0.0523 becomes "+5.230%", -0.01 becomes
        // "-1.000%", and exactly zero gets no sign, "0.000%".
        profitRateTextView.setText(
                (position.getProfitRate() > 0.0 ? "+" : "") +
                        (decimalFormat.format(position.getProfitRate() * 100)) + "%");
        // Both the amount and the rate take their colour from the profit value, not from the rate.
        profitTextView.setTextColor(this.profitColors.resolveCode(Double.valueOf(position.getProfit())));
        profitRateTextView.setTextColor(this.profitColors.resolveCode(Double.valueOf(position.getProfit())));

        openDateTextView.setText(position.getOpenDate());
        clearedDateTextView.setText(position.getClearanceDate());
        holdingDaysTextView.setText(String.valueOf(position.getHoldDays()));
        // Fee and total values are shown exactly as the model returns them, with no formatting
        // here.
        matchedFeeTextView.setText(position.getMatchedFee());
        costTotalAmountTextView.setText(position.getCostTotalAmount());
        incomeTotalAmountTextView.setText(position.getIncomeTotalAmount());
    }

    public void release() {
        unbinder.unbind();
    }

    public View getRootView() {
        return rootView;
    }
}
