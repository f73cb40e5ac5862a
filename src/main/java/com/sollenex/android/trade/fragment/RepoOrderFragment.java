/*
 * Adapts the shared order form of OrderCoreFragment to a repo order: the price field holds a rate
 * and the amount field holds money, so base-unit values are multiplied by 100 on the way in and
 * divided by 100 on the way out. It hides the market selector, shows the repo info block and
 * points nowPriceTv at the rate view. applyCondition recomputes the expected profit and the
 * remaining balance. bindQuote fills the trading days and the three date fields from a quote.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.contract.MarketContracts;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;

public class RepoOrderFragment extends OrderCoreFragment {
    public static RepoOrderFragment newInstance(Bundle bundle) {
        RepoOrderFragment fragment = new RepoOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relabels the total-price row, which here shows the expected profit computed in
        // applyCondition.
        viewHolder.totalPriceTip.setText("\u9884\u671f\u6536\u76ca\uff1a");

        findViewById(R.id.trade_order_core_repo_info).setVisibility(View.VISIBLE);
        findViewById(R.id.order_market_container).setVisibility(View.GONE);
        // Redirects nowPriceTv to the latest-rate view, so code that writes nowPriceTv fills the
        // rate view.
        viewHolder.nowPriceTv = (TextView) findViewById(R.id.repo_latest_rate);

        ((MarketContracts.MarketView) presenter).showTitle("LMT");
    }

    @Override
    protected void setupInputs() {
        viewHolder.priceInputLayout.setEditTextHint("\u8f93\u5165\u5e74\u5229\u7387");
        viewHolder.amountInputLayout.setEditTextHint("\u8f93\u5165\u91d1\u989d");
        viewHolder.amountInputLayout.setSelectorText("\u501f\u51fa\u91d1\u989d");
        viewHolder.priceInputLayout.setSelectorText("\u501f\u51fa\u5e74\u5229\u7387");
    }

    @Override
    protected void updateSubmitText() {
        // orderStatus 0 selects one submit label, and any other value selects the alternative
        // label.
        if (orderStatus == 0) {
            viewHolder.submitButton.setText("\u501f\u51fa");
        } else {
            viewHolder.submitButton.setText("\u5f00\u6237");
        }
    }

    @Override
    public void setLimitPrice(Double max) {
        if (max == null) {
            return;
        }
        // Truncates before scaling, so a max of 12.9 becomes 12 and the hint shows 1200.
        int maxBalance = max.intValue() * 100;
        viewHolder.amountEditText.setHint("\u6700\u5927\u53ef\u501f\u51fa" + maxBalance);
    }

    @Override
    public void setMarketType(int amount) {
        // Scales by 100, so an amount of 5 fills the field with "500".
        viewHolder.amountEditText.setText(String.valueOf(amount * 100));
    }

    @Override
    public void setAmountRange(double stepPrice, double stepAmount) {
        viewHolder.priceInputLayout.setStepSize(stepPrice);
        // The amount step is scaled by 100 to match the scaled values shown in the amount field,
        // while the price step is used unchanged.
        viewHolder.amountInputLayout.setStepSize(stepAmount * 100.0, 0);
    }

    /**
     * Integer division turns the field value back into base units and drops any remainder, so 250
     * is sent as 2.
     */
    @Override
    protected void applyAmount(int stepValue) {
        ((MarketContracts.MarketView) presenter).showCount(stepValue / 100);
    }

    @Override
    public void applyCondition(OrderCondition orderCondition, double amount) {
        // Skips all view updates when the fragment is detached, since the resource lookups below
        // need an attached fragment.
        if (!isAdded()) {
            return;
        }

        // update repo expected profit
        if (!TextUtils.isEmpty(viewHolder.priceEditText.getText()) && !TextUtils.isEmpty(viewHolder.amountEditText.getText())) {
            // rate * amount / 100 * tradingDays / 365. For example, 3 * 10000 / 100 * 7 / 365 ≈
            // 5.75. The trading days come from setStockTradingDays.
            String readableAmount = TradeUtils.formatAmount(Double.valueOf(NumberUtils.toDouble(viewHolder.priceEditText.getText().toString()) * amount / 100.0 * stockInfo.getStock().getTradingDays() / 365.0));
            viewHolder.totalPriceTv.setText(readableAmount);
        } else {
            viewHolder.totalPriceTv.setText("--");
        }

        // Expected profit is updated even without a condition; only the balance display below
        // needs one.
        if (orderCondition == null) {
            return;
        }
        Double enableBalance = orderCondition.getEnableBalance();
        if (enableBalance != null) {
            // Shows the balance left after this order, for example an enable balance of 5000 minus
            // 4500 shows 500.00.
            viewHolder.enableBalanceTv.setText(TextFormatter.formatTwoDecimals(enableBalance - amount));
        } else {
            viewHolder.enableBalanceTv.setText("--");
        }

        // Once less than 1000 would remain (500 in the example above), the bank-transfer link
        // appears and the balance turns red; a missing balance keeps the normal style.
        if (orderCondition.getEnableBalance() != null && orderCondition.getEnableBalance() - amount < 1000) {
            viewHolder.bankTransferTv.setVisibility(View.VISIBLE);
            viewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            viewHolder.bankTransferTv.setVisibility(View.GONE);
            viewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.text_level2_color));
        }
    }

    public void bindQuote(StockQuote stockQuote) {
        // The trading days are stored before the dates are shown, so the next profit calculation
        // in applyCondition uses them.
        setStockTradingDays(stockQuote.getTradingDays());
        ((TextView) findViewById(R.id.lend_out_day)).setText(DateUtil.format(stockQuote.getTradingDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.returned_money_day)).setText(DateUtil.format(stockQuote.getActualDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.withdrawable_day)).setText(DateUtil.format(stockQuote.getWithdrawableDate(), "yyyy-MM-dd"));
    }

    /**
     * Does nothing until stockInfo is set, so trading days sent earlier are not kept.
     */
    public void setStockTradingDays(int tradingDays) {
        if (stockInfo != null) {
            stockInfo.getStock().setTradingDays(tradingDays);
        }
    }
}
