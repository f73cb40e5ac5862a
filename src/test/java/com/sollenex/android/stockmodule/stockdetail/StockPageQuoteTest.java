/*
 * Opens the stock detail page by symbol alone and checks that it asks the server for that stock's
 * quote and fills its header from the reply. The rule answers the quote path with a fixed quote
 * and records every path asked for. The test waits until the price appears before checking the
 * name, price and change views.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stock page opened by its symbol asks for the stock's quote and shows it. */
@RunWith(RobolectricTestRunner.class)
public class StockPageQuoteTest {

    /**
     * The sample quote: price 10.52, change 0.13, percent 1.25, which the header must show as
     * checked below.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/quote.json", "{\"data\":{\"quote\":{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"type\":11,"
                    + "\"current\":10.52,\"chg\":0.13,\"percent\":1.25,\"last_close\":10.39,\"tick_size\":0.01}}}");

    @Test
    public void aStockOpenedBySymbolShowsItsOwnQuote() throws Exception {
        // Lets the page's bindService to MessageService connect to a real service binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
                MessageService.class), Robolectric.buildService(MessageService.class).create().get().onBind(new Intent()));
        // Only the symbol is given, with no stock type, so the name and price must come from the
        // server reply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class).putExtra("extra_string_symbol", "SH600000");
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getWindow().getDecorView();
        // Waits until some view under the window shows "10.52", that is, until the reply has been
        // applied.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "10.52"));

        // Some recorded path must hit quote.json with symbol=SH600000 in its query.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/v5/stock/quote.json") && p.contains("symbol=SH600000")));
        assertEquals("浦发银行", ((TextView) page.findViewById(R.id.action_bar_stock_name)).getText().toString());
        assertEquals("10.52", ((TextView) page.findViewById(R.id.header_current)).getText().toString());
        // Change and percent are both signed and set apart by two spaces: 0.13 and 1.25 become
        // "+0.13  +1.25%".
        assertEquals("+0.13  +1.25%", ((TextView) page.findViewById(R.id.header_change)).getText().toString());
    }
}
