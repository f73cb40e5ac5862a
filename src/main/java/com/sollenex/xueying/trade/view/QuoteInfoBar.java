/*
 * Shows a trade order's quote line: current price with percent change, the limit-up and limit-down
 * prices, and a pre/post-market change line. The constructor inflates the layout, binds the text
 * views and calls resetViews, which fills every value with "--" and hides the limit and
 * after-hours rows. setMarketType then reveals the price row, and shows the limit rows only when
 * StockUtils reports neither no price limit nor no daily limit. updateQuoteInfo fills price and
 * limits, and updatePrePostMarket shows or hides the after-hours row. nowPrice and tickSize
 * persist between quotes and are exposed through getters.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.gear.util.NumberParser;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.R;

import java.text.DecimalFormat;

public class QuoteInfoBar extends LinearLayout {
    public TextView newPriceLabel;
    public TextView nowPriceText;
    public TextView riseStopLabel;
    public TextView riseStopText;
    public TextView fallStopLabel;
    public TextView fallStopText;

    public TextView afterHoursLabel;
    public TextView changeAfterHoursText;

    private final Context context;
    private final PrivilegeConfig priceColorHelper;

    /**
     * Price from the last updateQuoteInfo call; 0 until the first one.
     */
    private double nowPrice;

    /**
     * Last non-zero tick size seen, so a quote with tick size 0 keeps the previous one; a value of
     * 0 here means prices are printed with String.valueOf.
     */
    private double tickSize;

    public QuoteInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.priceColorHelper = PrivilegeConfig.getInstance();

        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater  = LayoutInflater.from(context);
        // Inflated with attachToRoot false and added below, so the bar holds the whole layout as
        // one child view.
        View content = layoutInflater.inflate(R.layout.xy_trade_order_quote_info_bar, this, false);

        newPriceLabel = (TextView) content.findViewById(R.id.order_new_price_label);
        nowPriceText = (TextView) content.findViewById(R.id.order_new_price);
        riseStopText = (TextView) content.findViewById(R.id.order_rise_stop);
        riseStopLabel = (TextView) content.findViewById(R.id.order_rise_stop_label);
        fallStopText = (TextView) content.findViewById(R.id.order_fall_stop);
        fallStopLabel = (TextView) content.findViewById(R.id.order_fall_stop_label);

        afterHoursLabel = (TextView) content.findViewById(R.id.afterhours_label);
        changeAfterHoursText = (TextView) content.findViewById(R.id.change_afterhours);

        // clicks on the price are consumed without any action
        nowPriceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        addView(content);
        resetViews();
    }

    /**
     * Price and after-hours text go back to the equal colour so a stale up or down colour does not
     * remain; the limit text colours are left as they were.
     */
    public void resetViews() {
        int equalColor = priceColorHelper.getEqualCode();
        nowPriceText.setText("--");
        nowPriceText.setTextColor(equalColor);

        riseStopText.setText("--");
        riseStopText.setVisibility(GONE);
        riseStopLabel.setVisibility(GONE);

        fallStopText.setText("--");
        fallStopText.setVisibility(GONE);
        fallStopLabel.setVisibility(GONE);

        changeAfterHoursText.setText("--");
        changeAfterHoursText.setTextColor(equalColor);
        changeAfterHoursText.setVisibility(GONE);
        afterHoursLabel.setVisibility(GONE);
    }

    /**
     * A null market leaves all visibility untouched. Otherwise the limit rows are hidden when
     * either StockUtils check reports no limit for the market, and shown when neither does.
     */
    public void setMarketType(String market) {
        if (market == null) {
            return;
        }

        newPriceLabel.setVisibility(View.VISIBLE);
        nowPriceText.setVisibility(View.VISIBLE);

        if (StockUtils.hasNoPriceLimit(market) || StockUtils.hasNoDailyLimit(market)) {
            riseStopText.setVisibility(View.GONE);
            fallStopText.setVisibility(View.GONE);
            riseStopLabel.setVisibility(View.GONE);
            fallStopLabel.setVisibility(View.GONE);
        } else {
            riseStopText.setVisibility(View.VISIBLE);
            fallStopText.setVisibility(View.VISIBLE);
            riseStopLabel.setVisibility(View.VISIBLE);
            fallStopLabel.setVisibility(View.VISIBLE);
        }
    }

    public void updatePrePostMarket(StockQuote quote) {
        if (quote == null) {
            return;
        }

        boolean isPrePost;
        StockQuote.Market currentMarket = quote.market;
        if (currentMarket == null) {
            isPrePost = false;
        } else {
            // Only status ids 2, 6, 7 and 8 count as a pre/post session; a quote without market
            // data never does.
            isPrePost = currentMarket.statusId == 2 || currentMarket.statusId == 6
                    || currentMarket.statusId == 7 || currentMarket.statusId == 8;
        }

        // All four conditions are needed: the quote type supports extended hours, the quote status
        // is 1, the session check passes and the extended-hours price is non-zero. Failing any one
        // hides only the after-hours row, not the whole bar.
        if (StockUtils.supportsPrePostMarket(quote.type) && quote.status == 1 && isPrePost && quote.ppCurrent != 0) {
            setVisibility(View.VISIBLE);
            // Inflates the extra layout into this bar only when the bar has no children.
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.stock_module_stock_detail_pre_post_view, this);
            }
            updatePrePostView(quote);
        } else {
            afterHoursLabel.setVisibility(View.GONE);
            changeAfterHoursText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only from updatePrePostMarket after the session check has passed, so quote.market is
     * non-null when statusId is read below.
     */
    private void updatePrePostView(StockQuote quote) {
        afterHoursLabel.setVisibility(View.VISIBLE);
        changeAfterHoursText.setVisibility(View.VISIBLE);

        final double ppChangeFloat = quote.ppChange;
        String ppChange = "";
        if (ppChangeFloat > 0) {
            ppChange += "+";
        }
        // The plus sign, taken from the change alone, prefixes both numbers: change 1.5 and
        // percent 0.8 give "+1.5 (+0.8%)", while -1.5 and -0.8 give "-1.5 (-0.8%)" because
        // negatives carry their own sign, and a zero change gets no sign.
        ppChange = ppChange + quote.ppChange
                + " (" + ppChange + quote.ppPercent + "%)";

        changeAfterHoursText.setTextColor(priceColorHelper.resolveCode(ppChangeFloat));
        changeAfterHoursText.setText(ppChange);
        // Status id 2 gets the pre-market label; the other three pre/post ids get the post-market
        // label.
        if (quote.market.statusId == 2) {
            afterHoursLabel.setText(context.getString(R.string.order_pre_market));
        } else {
            afterHoursLabel.setText(context.getString(R.string.order_post_market));
        }
    }

    /**
     * stockQuote must not be null, since its fields are read directly. The price colour follows
     * the sign of the percent change, not the price itself.
     */
    public void updateQuoteInfo(StockQuote stockQuote) {
        nowPriceText.setTextColor(priceColorHelper.resolveCode(stockQuote.percent));

        nowPrice = stockQuote.current;
        if (stockQuote.tickSize != 0) {
            tickSize = stockQuote.tickSize;
        }

        String nowPriceString;
        String limitUpString;
        String limitDownString;

        // With a tick size, the price and both limits are formatted by StockUtils to match it;
        // without one they print as raw doubles such as "12.5".
        if (tickSize != 0) {
            nowPriceString = StockUtils.formatByTickSize(tickSize, nowPrice);
            limitUpString = StockUtils.formatByTickSize(tickSize, stockQuote.limitUp);
            limitDownString = StockUtils.formatByTickSize(tickSize, stockQuote.limitDown);
        } else {
            nowPriceString =String.valueOf(nowPrice);
            limitUpString = String.valueOf(stockQuote.limitUp);
            limitDownString =String.valueOf(stockQuote.limitDown);
        }

        // Percent always has two decimals and an explicit plus for gains: 1.234 becomes "+1.23",
        // -0.5 becomes "-0.50" and 0 becomes "0.00".
        String percent;
        if (stockQuote.percent > 0) {
            percent = "+" + new DecimalFormat("0.00").format(stockQuote.percent);
        } else {
            percent = new DecimalFormat("0.00").format(stockQuote.percent);
        }

        // Price and percent are passed together into one format string resource, so the price view
        // carries both values.
        nowPriceText.setText(context.getString(R.string.trade_lite_now_price, nowPriceString, percent));
        riseStopText.setText(String.valueOf(limitUpString));
        // The colour is set only for a value NumberParser accepts. Otherwise the text keeps
        // whatever colour it had before.
        if (NumberParser.isValidNumber(limitUpString)) {
            riseStopText.setTextColor(priceColorHelper.getGreaterCode());
        }

        fallStopText.setText(String.valueOf(limitDownString));
        if (NumberParser.isValidNumber(limitDownString)) {
            fallStopText.setTextColor(priceColorHelper.getLessCode());
        }
    }

    public double getNowPrice() {
        return nowPrice;
    }

    public double getTickSize() {
        return tickSize;
    }
}
