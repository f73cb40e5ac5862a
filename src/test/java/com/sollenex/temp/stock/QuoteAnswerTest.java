/*
 * Requests the quote and the realtime quote for one symbol through StockApi2, waits for each
 * answer, then compares the parsed fields of both.
 */
package com.sollenex.temp.stock;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockApi2;
import com.sollenex.android.stockmodule.StockModuleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One quote keyed as the quote server writes it (snake_case) fills the stock page's quote and its realtime snapshot alike. */
@RunWith(RobolectricTestRunner.class)
public class QuoteAnswerTest {
    /**
     * Keys are snake_case: last_close fills lastClose and market_capital fills marketCapital.
     */
    private static final String QUOTE = "{\"symbol\":\"SH600000\",\"current\":10.5,\"last_close\":10.0,\"market_capital\":3.0E11}";

    /**
     * The quote endpoint wraps one object under data.quote; the realtime endpoint wraps a list
     * under data, so the second answer is a list of snapshots.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/quote", "{\"data\":{\"quote\":" + QUOTE + "}}")
            .answer("/v5/stock/realtime/quotec", "{\"data\":[" + QUOTE + "]}");

    @Test
    public void theSameKeysFillStockQuoteAndQuoteSnapshot() throws Exception {
        // Answers arrive while the test waits in await, hence a copy-on-write list. Errors are
        // added too, so a failed call still ends the wait and then fails the cast below.
        List<Object> answers = new CopyOnWriteArrayList<>();
        ResponseListener<Object> listener = new ResponseListener<Object>() {
            @Override
            public void onResponse(Object response) {
                answers.add(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answers.add(error);
            }
        };
        StockApi2 api = StockModuleManager.getInstance().getBasicApi();
        // The raw cast lets one Object listener serve both calls whatever their declared answer
        // types.
        api.getStockQuote("SH600000", (ResponseListener) listener);
        // Waiting before the second request keeps the order fixed: index 0 is the quote and index
        // 1 the snapshot list.
        ApiServerRule.await(() -> answers.size() == 1);
        api.getQuotesDefault("SH600000", false, (ResponseListener) listener);
        ApiServerRule.await(() -> answers.size() == 2);

        StockQuote quote = (StockQuote) answers.get(0);
        QuoteSnapshot snapshot = ((List<QuoteSnapshot>) answers.get(1)).get(0);
        // Delta 0 means the parsed doubles must equal the literals exactly.
        assertEquals(10.5, quote.current, 0);
        assertEquals(10.0, quote.lastClose, 0);
        assertEquals(3.0E11, quote.marketCapital, 0);
        assertEquals(10.5, snapshot.current, 0);
        assertEquals(10.0, snapshot.lastClose, 0);
        assertEquals(3.0E11, snapshot.marketCapital, 0);
    }
}
