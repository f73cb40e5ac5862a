/*
 * Builds one tappable row per data bar and shows the bar's price, change and percent in color;
 * market-type rows also show a colored premium value. setDataBars must run first, because it
 * stores the quote and resolver that the span builders read when each row is created. A tap on a
 * row opens the detail screen for that bar's symbol and records a tracking event that carries the
 * bar type.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockDataBar;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class StockDetailDataBar extends LinearLayout {

    /**
     * Replaced on each non-empty setDataBars call and read only by the span builders, which color
     * change and premium values by their sign.
     */
    private ChartScaler colorResolver;
    private StockQuote quote;

    public StockDetailDataBar(Context context) {
        this(context, null);
    }

    public StockDetailDataBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataBars(StockQuote quote, List<StockDataBar> dataBars, ChartScaler colorResolver) {

        // A null or empty list returns before removeAllViews, so rows from an earlier call stay on
        // screen and visibility is left as it was.
        if (dataBars == null || dataBars.size() == 0) {
            return;
        }

        removeAllViews();
        this.quote = quote;
        this.colorResolver = colorResolver;

        setVisibility(VISIBLE);
        for (int i = 0; i < dataBars.size(); i++) {
            // createItemView has already added the row to this layout, so these are the params
            // from inflating against this parent; every row after the first gets a 5dp top gap.
            View view = createItemView(dataBars.get(i));
            if (i != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) DensityUtil.dpToPx(getContext(), 5);
            }
        }
    }

    private View createItemView(final StockDataBar bar) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View dataBar = inflater.inflate(R.layout.item_stock_detail_data_bar, this, false);


        TextView textView = dataBar.findViewById(R.id.textView);
        // Types up to 4 use the market and premium format, 5 through 7 use the name format, and
        // any higher type keeps the layout's default text.
        if (bar.type <= 4) {
            textView.setText(buildMarketSpan(bar));
        } else if (bar.type <= 7) {
            textView.setText(buildNameSpan(bar));
        }

        addView(dataBar);
        dataBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Stock stock = new Stock(bar.symbol);
                StockDetailActivity.start(getContext(), stock);

                // log
                TrackEvent event = new TrackEvent(1600, 73);
                event.addProperty("type", String.valueOf(bar.type));
                EventTracker.getInstance().track(event);
            }
        });
        return dataBar;
    }

    /**
     * Wraps the colored ranges in '*' and '#' markers, records where they are, strips the markers
     * and spans the gaps. For "X:   *ab*" the stars sit at 5 and 8, so after stripping, "ab" sits
     * at 5 and 6 and the exclusive end is 8-1=7. The '#' positions are read only after the stars
     * are gone, so they match the final string.
     */
    private SpannableString buildMarketSpan(StockDataBar bar) {
        String premiumType = "H/A";
        String market = ResourceUtil.getString(R.string.stock_market_a);

        // Type 1 maps to the HK market, 3 to B, and 2 and 4 to A; any other type keeps the A
        // default.
        if (bar.type == 3) {
            market = ResourceUtil.getString(R.string.stock_market_b);
        } else if (bar.type == 2 || bar.type == 4) {
            market = ResourceUtil.getString(R.string.stock_market_a);
        } else if (bar.type == 1) {
            market = ResourceUtil.getString(R.string.stock_market_hk);
        }

        // Types 3 and 4 label the premium B/A, and all other types keep H/A.
        if (bar.type == 3 || bar.type == 4) {
            premiumType = "B/A";
        }
        String string = String.format("%s:   *%s   %s   %s*         溢价(%s):  #%s#",
                market,
                MarketUtils.formatPrice(quote.tickSize, bar.current),
                MarketUtils.formatChange(quote.tickSize, bar.chg),
                NumberFormatUtil.formatPercent(bar.percent),
                premiumType,
                NumberFormatUtil.formatDecimal(bar.premium, 2)
        );
        int startIndex = string.indexOf("*");
        int endIndex = string.lastIndexOf("*") - 1;

        string = string.replaceAll("\\*", "");

        int premStartIndex = string.indexOf("#");
        int premEndIndex = string.lastIndexOf("#") - 1;
        string = string.replaceAll("#", "");

        SpannableString spannable = new SpannableString(string);
        spannable.setSpan(new ForegroundColorSpan(colorResolver.colorOf(bar.chg)),
                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(colorResolver.colorOf(bar.premium)),
                premStartIndex, premEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;

    }

    /**
     * Uses the same marker technique as buildMarketSpan, with a single '*' pair around price,
     * change and percent, colored by the sign of the change.
     */
    private SpannableString buildNameSpan(StockDataBar bar) {
        String string = String.format("%s:  *%s   %s   %s*",
                bar.name,
                MarketUtils.formatPrice(quote.tickSize, bar.current),
                MarketUtils.formatChange(quote.tickSize, bar.chg),
                NumberFormatUtil.formatPercent(bar.percent)
        );
        int startIndex = string.indexOf("*");
        int endIndex = string.lastIndexOf("*") - 1;

        string = string.replaceAll("\\*", "");
        SpannableString spannable = new SpannableString(string);

        spannable.setSpan(new ForegroundColorSpan(colorResolver.colorOf(bar.chg)),
                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
