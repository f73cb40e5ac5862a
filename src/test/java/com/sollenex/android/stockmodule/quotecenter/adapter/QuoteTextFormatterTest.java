/*
 * Checks QuoteTextFormatter's AH cell binding and number formatting. A quote parsed by Gson from a
 * compare-style JSON item is bound to a fresh TextView once per sort key, and the text is read
 * back. A second test pins the decimal separator under a default locale that writes decimals with
 * a comma.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.stockmodule.model.AHStockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * An AH rank row shows the value of the column it is sorted by, read from the /v5/stock/ah/compare
 * item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuoteTextFormatterTest {

    private String cell(AHStockQuote quote, String orderBy) {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        // The order-by key picks which field of the quote is shown. A key with no field in the
        // JSON, such as pe_ttm, yields the placeholder.
        QuoteTextFormatter.Companion.bindAhQuoteValue(textView, quote, orderBy);
        return textView.getText().toString();
    }

    @Test
    public void anAhRowShowsTheSortedColumnsValue() {
        AHStockQuote quote = new Gson().fromJson("{\"name_hk\":\"H\",\"market_capital\":250000000,"
                + "\"percent5m\":3.5,\"volume_ratio\":0,\"dividend_yield\":-1.2,\"followers\":12000}", AHStockQuote.class);

        assertEquals("H", quote.getNameHk());
        // 250000000 scales by 1e8 to 2.5. 3.5 gets a leading plus and two decimals, while -1.2
        // keeps its own minus.
        assertEquals("2.5\u4ebf", cell(quote, "market_capital"));
        assertEquals("+3.50%", cell(quote, "percent5m"));
        // A zero ratio counts as no data; a missing value too.
        assertEquals("--", cell(quote, "volume_ratio"));
        assertEquals("--", cell(quote, "pe_ttm"));
        assertEquals("-1.20%", cell(quote, "dividend_yield"));
        // 12000 scales by 1e4 to 1.20, keeping two decimals, unlike market_capital's 2.5.
        assertEquals("1.20\u4e07", cell(quote, "followers"));
    }

    @Test
    public void aFigureKeepsItsDecimalsUnderACommaLocale() {
        Locale saved = Locale.getDefault();
        // The default locale is process-wide, so it is restored in finally. 123456 over 1e4 is
        // 12.3456, which rounds to 12.35 with a dot even though GERMANY uses a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("12.35\u4e07", QuoteTextFormatter.Companion.formatNumber(123456, 2));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
