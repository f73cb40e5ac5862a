/*
 * Checks that a quote pushed over EventBus changes only the row of the matching index in
 * StockIndexQuoteView. Setup points the app server URL and the foundation client at a
 * MockWebServer. The test serves an empty batch quote, gives the view three indices, and posts a
 * snapshot for the second one. It reads the flipper's rows by position and expects the second row
 * to carry the pushed price and a leading "+", while the first row's price stays empty. Teardown
 * clears the URL and shuts the server down.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The index strip of the portfolio tab: a pushed quote lands in the row of its own index.
 */
@RunWith(RobolectricTestRunner.class)
public class StockIndexQuoteViewTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build());
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void aPushedQuoteUpdatesOnlyItsOwnRow() {
        // An empty items list leaves every row without a price, so any price seen later can only
        // come from the push.
        paths.answer("/v5/stock/batch/quote", "{\"data\":{\"items\":[]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the view is constructed, so the view's attributes resolve from
        // the stock theme.
        activity.setTheme(R.style.SNB_Stock_Theme);
        StockIndexQuoteView view = new StockIndexQuoteView(activity);
        activity.setContentView(view);

        ArrayList<StockQuote> quotes = new ArrayList<>();
        quotes.add(new StockQuote("SH000001", "上证指数", 12));
        quotes.add(new StockQuote("SZ399001", "深证成指", 12));
        quotes.add(new StockQuote("SZ399006", "创业板指", 60));
        // The list order fixes the row order: SZ399001, second here, is flipper child 1.
        view.setStockQuoteList(quotes);
        view.refreshData();

        QuoteSnapshot push = new QuoteSnapshot();
        push.symbol = "SZ399001";
        // The change of 12.5 is positive, which the "+" check below relies on.
        push.current = 10500.5;
        push.change = 12.5;
        push.percent = 0.12f;
        // Posted on the main thread, the push reaches the view at once.
        EventBus.getDefault().post(new QuoteUpdateEvent(push));

        ViewFlipper flipper = view.findViewById(R.id.single_line_flipper_view);
        View pushedRow = flipper.getChildAt(1);
        assertEquals("深证成指", ((TextView) pushedRow.findViewById(R.id.single_line_quote_name)).getText().toString());
        String price = ((TextView) pushedRow.findViewById(R.id.single_line_quote_price)).getText().toString();
        // The check accepts any text that begins with the pushed price, such as one with further
        // digits after 10500.5.
        assertTrue(price, price.startsWith("10500.5"));
        assertTrue(((TextView) pushedRow.findViewById(R.id.single_line_quote_change)).getText().toString().startsWith("+"));
        // SH000001 received no push and got nothing from the batch reply, so its price text is
        // still empty.
        assertEquals("", ((TextView) flipper.getChildAt(0).findViewById(R.id.single_line_quote_price)).getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        view.pause();
    }
}
