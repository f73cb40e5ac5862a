/*
 * Builds a detached header view from a layout, binds its text fields through ButterKnife and fills
 * them from one SimulatePosition. The values shown are the share count, three prices, three profit
 * amounts with their rates, the market value and a title naming the currency.
 * PrivilegeConfig.resolveCode colors each profit amount and rate from its own value, and colors
 * the market value from today's float amount. The caller adds getRootView() to its own layout and
 * calls unbind() once when it is finished.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SimulateProfitDetailHeadView {

    private Context context;
    private View rootView;

    private Unbinder unbinder;

    @BindView(R.id.simulate_profit_detail_market_title)
    TextView uiMarketTitle;
    @BindView(R.id.simulate_profit_detail_market)
    TextView uiMarket;
    @BindView(R.id.simulate_profit_detail_profit_today)
    TextView uiProfitToday;
    @BindView(R.id.simulate_profit_detail_profit_today_rate)
    TextView uiProfitTodayRate;
    @BindView(R.id.simulate_profit_detail_profit_float)
    TextView uiProfitFloat;
    @BindView(R.id.simulate_profit_detail_profit_float_rate)
    TextView uiProfitFloatRate;
    @BindView(R.id.simulate_profit_detail_profit_total)
    TextView uiProfitTotal;
    @BindView(R.id.simulate_profit_detail_profit_total_rate)
    TextView uiProfitTotalRate;
    @BindView(R.id.simulate_profit_detail_balance)
    TextView uiBalance;
    @BindView(R.id.simulate_profit_detail_price)
    TextView uiPrice;
    @BindView(R.id.simulate_profit_detail_cost)
    TextView uiCost;
    @BindView(R.id.simulate_profit_detail_cost_final)
    TextView uiCostFinal;


    public SimulateProfitDetailHeadView(Context context) {
        this.context = context;
        // Inflated with no parent, so the layout_ attributes on the root take effect only once the
        // caller adds it to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_simulate_profit_detail_head, null, false);
        // ButterKnife.bind fills the @BindView fields from rootView and returns the binder that
        // unbind() later clears.
        unbinder = ButterKnife.bind(this, rootView);

    }

    public void updateFromPosition(SimulatePosition position) {
        // A null position leaves every field showing its previous text.
        if (position == null) {
            return;
        }
        //持仓股数
        uiBalance.setText(new DecimalFormat("").format(position.getShares()));
        //最新成交价、平均持仓成本、摊薄成本
        setPriceText(uiPrice, position.getCurrent());
        setPriceText(uiCost, position.getHoldCost());
        setPriceText(uiCostFinal, position.getDilutedCost());

        // Amounts go through setAmountText and rates through setRateText, so each text takes its
        // color and sign from its own value.
        setAmountText(uiProfitToday, position.getDayFloatAmount());
        setAmountText(uiProfitFloat, position.getFloatAmount());
        setAmountText(uiProfitTotal, position.getAccumAmount());

        setRateText(uiProfitTodayRate, position.getDayFloatRate());
        setRateText(uiProfitFloatRate, position.getFloatRate());
        setRateText(uiProfitTotalRate, position.getAccumRate());

        //设置市值相关
        uiMarket.setTextColor(PrivilegeConfig.getInstance().resolveCode(position.getDayFloatAmount()));
        // The market value is shortened by TextFormatter.formatLargeNumber, as the profit amounts
        // are. Its color, set just above, follows today's float amount rather than the market
        // value itself.
        String amountValue = TextFormatter.formatLargeNumber(position.getMarketValue());
        uiMarket.setText(amountValue);

        //设置市值单位
        String currency = context.getString(R.string.trade_simulate_title_market_value_chinese);
        // The string resource is used as a format that takes the currency name. HKD, CNY and USD
        // each fill in their own name, and any other code leaves the resource text unformatted.
        switch (position.getCurrency()) {
            case "HKD":
                currency = String.format(currency, context.getString(R.string.trade_currency_hkd));
                break;
            case "CNY":
                currency = String.format(currency, context.getString(R.string.trade_currency_rmb));
                break;
            case "USD":
                currency = String.format(currency, context.getString(R.string.trade_currency_usd));
                break;
        }
        uiMarketTitle.setText(currency);

    }

    private void setRateText(TextView textView, double rate) {
        int color = PrivilegeConfig.getInstance().resolveCode(rate);
        textView.setTextColor(color);

        // rate is a fraction. Multiplying by 100 and keeping exactly two decimals turns 0.01234
        // into "1.23%", shown as "+1.23%". A rate of -0.05 gives "-5.00%" with the minus from
        // NumberFormat, and 0 gives "0.00%" with no sign.
        BigDecimal value = new BigDecimal(rate);
        // NumberFormat.getInstance() follows the default locale, so grouping and decimal marks
        // vary: a rate of 12.5 shows as "+1,250.00%" in an English locale.
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        String result = format.format(value.multiply(new BigDecimal(100)).floatValue()) + "%";
        if (rate > 0) {
            result = "+" + result;
        }
        textView.setText(result);
    }

    private void setAmountText(TextView textView, double amount) {
        //根据收益的正负确定颜色
        int color = PrivilegeConfig.getInstance().resolveCode(amount);
        textView.setTextColor(color);
        // A "+" is added only for positive amounts; negatives and zero get no added sign.
        String profitMoney = TextFormatter.formatLargeNumber(amount);
        if (amount > 0) {
            profitMoney = "+" + profitMoney;
        }
        textView.setText(profitMoney);
    }

    private void setPriceText(TextView textView, double price) {
        // Formatting is left entirely to TradeUtils.formatPrice.
        textView.setText(TradeUtils.formatPrice(price));
    }


    /**
     * Clears the bound fields, and the binder throws IllegalStateException if this runs a second
     * time. updateFromPosition needs those fields, so this call comes last.
     */
    public void unbind() {
        unbinder.unbind();
    }

    public View getRootView() {
        return rootView;
    }
}
