/*
 * Runs MarketParser under Robolectric with a plain Application, so the app's own application class
 * is not started. It parses an answer whose market, tags and others are JSON null.
 */
package com.sollenex.android.common.model.parser;

import static org.junit.Assert.assertEquals;

import com.sollenex.temp.stock.StockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A /v5/stock/quote answer read into one quote, its quote, market, tags and others merged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarketParserTest {

    @Test
    public void aQuoteWithNullTagsAndOthersIsStillRead() {
        // Only the quote part carries data, so the symbol must come from it despite the null
        // siblings.
        StockQuote quote = new MarketParser<StockQuote>(null, StockQuote.class, true).parse(
                "{\"data\":{\"quote\":{\"symbol\":\"SH600000\"},\"market\":null,\"tags\":null,\"others\":null}}");
        assertEquals("SH600000", quote.symbol);
    }
}
