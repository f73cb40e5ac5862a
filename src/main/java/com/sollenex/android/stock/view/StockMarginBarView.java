/*
 * Shows margin-financing and short-selling details for a stock quote that is not a CN stock and
 * allows financing or shorting. setStockQuote stores the quote, inflates the layout on first use
 * and requests the quote's margin data; the response callback wires the header views, fills the
 * detail rows and builds the rate line with an inline link. The stockQuote field is shared state,
 * so click handlers and the callback read whatever quote was set most recently, not the one active
 * when they were created. The detail panel starts hidden and is toggled by a header click.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.MarginFinance;
import com.sollenex.android.stockmodule.quotecenter.activity.MarginTradingListActivity;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

/**
 * 融资融券视图
 */

public class StockMarginBarView extends FrameLayout {

    /**
     * Set only through setStockQuote; null until then, and isMarginSupported treats null as
     * unsupported.
     */
    private StockQuote stockQuote;

    public StockMarginBarView(@NonNull Context context) {
        this(context, null);
    }

    public StockMarginBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An unsupported quote only replaces the field: no inflation, no request, and existing
     * children and visibility stay as they were.
     */
    public void setStockQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        if (isMarginSupported()) {
            // Inflation happens once, so repeated calls reuse the same child views and their IDs
            // stay unique.
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.stock_margin_bar_view, this);
            }
            loadMarginFinance();
        }
    }

    /**
     * Requires a quote that is not a CN stock and that allows financing or short selling, or both.
     */
    private boolean isMarginSupported() {
        return stockQuote != null && !StockUtils.isCnStock(stockQuote.type)
                && (stockQuote.canFinance() || stockQuote.canSellEmpty());
    }

    /**
     * Called on every successful response, so listeners are replaced rather than stacked. Icons
     * are only made visible here and are never hidden again for a later quote.
     */
    private void initFinancingViews() {
        final View financingInfoView = findViewById(R.id.margin_financing_info_view);
        financingInfoView.setVisibility(View.VISIBLE);

        if (stockQuote.canFinance()) {
            TextView textView = financingInfoView.findViewById(R.id.stock_icon_margin);
            setDrawableLeft(textView);
            textView.setVisibility(View.VISIBLE);
        }
        if (stockQuote.canSellEmpty()) {
            TextView textView = financingInfoView.findViewById(R.id.stock_icon_short);
            setDrawableLeft(textView);
            textView.setVisibility(View.VISIBLE);
        }

        financingInfoView.findViewById(R.id.expand_margin_financing_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View detailView = findViewById(R.id.margin_financing_detail_view);
                // Flips the panel between GONE and VISIBLE, then reads the new state back so the
                // arrow icon matches it: up when shown, down when hidden.
                detailView.setVisibility(detailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                boolean isShow = detailView.getVisibility() == View.VISIBLE;
                ((ImageView) financingInfoView.findViewById(R.id.arrow)).setImageResource(
                        isShow ? R.drawable.icon_arrow_up_night : R.drawable.icon_arrow_down_night);

                TrackEvent event = new TrackEvent(1600, 75);
                EventTracker.getInstance().track(event);
            }
        });

        financingInfoView.findViewById(R.id.financing_instructions).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In night mode a dark-theme query parameter is appended so the opened page
                // matches the app theme.
                boolean isNight = ThemeManager.getInstance().isNightMode();
                String uri = "https://i.brokerage.example/instructions/sellshort" + (isNight ? "?theme=dark" : "");
                WebRouter.open(uri, getContext());
            }
        });

        financingInfoView.findViewById(R.id.how_to_use).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "https://i.brokerage.example/help/detail/margin/us";
                WebRouter.open(uri, getContext());

                TrackEvent event = new TrackEvent(1600, 76);
                event.addProperty("type", "1");
                EventTracker.getInstance().track(event);
            }
        });

        financingInfoView.findViewById(R.id.margin_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exchange area extra defaults to US and becomes hk or CN only when StockUtils
                // classifies the quote's type that way.
                Intent intent = new Intent(getContext(), MarginTradingListActivity.class);
                String marketType = "US";
                if (StockUtils.isHkStock(stockQuote.type)) {
                    marketType = "hk";
                } else if (StockUtils.isCnStock(stockQuote.type)) {
                    marketType = "CN";
                }
                intent.putExtra("EXTRA_EXCHANGE_AREA", marketType);
                getContext().startActivity(intent);

                TrackEvent event = new TrackEvent(1600, 76);
                event.addProperty("type", "2");
                EventTracker.getInstance().track(event);
            }
        });
    }

    /**
     * Picks the icon by the view's ID. An ID other than the two icon IDs, or an attribute that
     * resolves to no drawable, leaves the view unchanged.
     */
    private void setDrawableLeft(TextView textView) {
        if (textView != null) {
            Drawable drawable = null;
            if (textView.getId() == R.id.stock_icon_margin) {
                drawable = ResourceUtil.getDrawableFromAttr(R.attr.attr_icon_stock_detail_margin, getContext().getTheme());
            } else if (textView.getId() == R.id.stock_icon_short) {
                drawable = ResourceUtil.getDrawableFromAttr(R.attr.attr_icon_stock_detail_sell_short, getContext().getTheme());
            }

            if (drawable != null) {
                // setCompoundDrawables draws using the drawable's current bounds, so they are set
                // to its minimum size first; with empty bounds the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * The quote is checked again before the request.
     */
    private void loadMarginFinance() {
        if (!isMarginSupported()) {
            return;
        }
        ApiManager.getInstance();
        StockModuleManager.getInstance().getBasicApi().getMarginFinance(stockQuote.symbol, new HttpCallback<MarginFinance>() {
            @Override
            public void onResponse(MarginFinance object) {
                // No children means the layout was never inflated, so the view lookups below would
                // return null; the response is dropped instead.
                if (getChildCount() == 0) {
                    return;
                }
                // A null body hides the whole bar. A body that is present shows it, even when
                // every field is null.
                if (object == null) {
                    setVisibility(View.GONE);
                } else {
                    initFinancingViews();
                    setVisibility(View.VISIBLE);

                    // Each missing value is shown as "--"; otherwise String.valueOf prints it as
                    // it is, so 0.25 becomes "0.25".
                    String longInitMargin = object.getLongInitialMargin() == null ? "--" : String.valueOf(object.getLongInitialMargin());
                    String longInterest = object.getInterestRate() == null ? "--" : String.valueOf(object.getInterestRate());
                    String shortEquity = object.getShortMargin() == null ? "--" : String.valueOf(object.getShortMargin());
                    String shortMaintenance = object.getShortFeeRate() == null ? "--" : String.valueOf(object.getShortFeeRate());
                    // The available short amount goes through the shared amount formatter instead
                    // of String.valueOf, and has no "--" fallback.
                    String shortCanFinance = NumberFormatUtil.formatAmount(object.getShortAvailable());

                    updateFinanceValues(longInitMargin, shortEquity, shortMaintenance, shortCanFinance, longInterest);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Errors only show a toast; the bar keeps its current visibility and values.
                ToastUtil.showException(e);
            }
        });
    }

    /**
     * Fills the four detail rows from the panel, then hands the interest rate to the rate line.
     */
    private void updateFinanceValues(String longInitMargin, String shortEquity, String shortMaintenance, String shortCanSellCount, String longInterest) {
        View detailView = findViewById(R.id.margin_financing_detail_view);
        ((TextView) detailView.findViewById(R.id.stock_long_margin_ratio_value)).setText(longInitMargin);
        ((TextView) detailView.findViewById(R.id.stock_short_margin_ratio_value)).setText(shortEquity);
        ((TextView) detailView.findViewById(R.id.stock_short_fee_ratio_value)).setText(shortMaintenance);
        ((TextView) detailView.findViewById(R.id.stock_short_available_amount_value)).setText(shortCanSellCount);
        setFinancingRateValue(longInterest);
    }

    /**
     * The movement method is needed for the URLSpan below to receive taps; without it the link
     * text would render but not respond.
     */
    private void setFinancingRateValue(String longInterest) {
        ((TextView) findViewById(R.id.margin_financing_rate)).setLinksClickable(true);
        ((TextView) findViewById(R.id.margin_financing_rate)).setMovementMethod(LinkMovementMethod.getInstance());

        final String ratePrefix = getContext().getString(R.string.stock_margin_rate_description);
        // The sentence is the localized prefix followed directly by the rate string, which may be
        // "--".
        String rateStr = String.format("%s%s", ratePrefix, longInterest);
        String url = "https://www.brokerage.example/trade/margin-rate";
        String subStr = getContext().getString(R.string.stock_margin_rate);
        // With startIndex 5 and a 4-character link label, endIndex is 9 and the span covers
        // characters 5 to 8. If the label is absent, indexOf gives -1 and the check below skips
        // the span.
        int startIndex = rateStr.indexOf(subStr);
        int endIndex = subStr.length() + startIndex;

        SpannableStringBuilder ssb = new SpannableStringBuilder(rateStr);
        URLSpan urlSpan = new URLSpan(url) {
            @Override
            public void onClick(View widget) {
                // The link opens through WebRouter with the span's own URL, not through the
                // default browser handling of URLSpan.
                WebRouter.open(getURL(), getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn without an underline and in the blu_level2 color instead of
                // the default link style.
                ds.setUnderlineText(false);
                ds.setColor(getContext().getResources().getColor(R.color.blu_level2));
            }
        };

        // The span is applied only when the label is found after the first character and has a
        // nonzero length; otherwise the text is set with no link.
        if (startIndex > 0 && endIndex > startIndex) {
            // Flags of 0 give the span no special behavior when text is inserted at its edges,
            // which does not matter because the builder is not edited afterwards.
            ssb.setSpan(urlSpan, startIndex, endIndex, 0);
        }

        ((TextView) findViewById(R.id.margin_financing_rate)).setText(ssb);
    }

}
