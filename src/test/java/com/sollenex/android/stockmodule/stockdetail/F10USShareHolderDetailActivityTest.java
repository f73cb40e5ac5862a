/*
 * Checks the US shareholder activity against a MockWebServer whose answers are set per path
 * through PathDispatcher. In this test, answer registers a body for a path and take returns the
 * request recorded for it. Setup and teardown point the app's base URL at the server and back to
 * null, using a client whose error interceptor handles nothing. The test registers one holder,
 * launches the activity with an AAPL quote and checks the request's symbol. It then polls the
 * holders list until the holder's name shows and compares the list's texts position by position.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shareholder page of a US stock: its main holders list shows its column titles above one row
 * per holder, and a holder without a change is marked as new.
 */
@RunWith(RobolectricTestRunner.class)
public class F10USShareHolderDetailActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // The server root's trailing slash is dropped before it becomes the base URL.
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
        // The singleton base URL is cleared so later tests do not reach this stopped server.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theMainHoldersAreListedUnderTheirColumnTitles() throws Exception {
        // Registered before the activity is built, because the request is checked right after
        // setup. The sharechg and splits lists are empty, and the one holder carries no change
        // field.
        paths.answer("/v5/stock/f10/us/holders", "{\"data\":{\"sharechg\":[],\"splits\":[],\"holders\":["
                + "{\"reporter_name\":\"Vanguard Group\",\"share_held_num\":1000,\"total_held_ratio_dsclsr_value\":7.5}]}}");
        StockQuote quote = new StockQuote();
        quote.symbol = "AAPL";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10USShareHolderDetailActivity.class);
        intent.putExtra("extra_stock", quote);
        F10USShareHolderDetailActivity activity =
                Robolectric.buildActivity(F10USShareHolderDetailActivity.class, intent).setup().get();

        // A non-null request confirms that the activity called this path.
        RecordedRequest request = paths.take("/v5/stock/f10/us/holders");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/f10/us/holders"));
        // The quote's symbol is sent as the symbol query parameter.
        assertEquals("AAPL", request.getRequestUrl().queryParameter("symbol"));

        // Only this list is walked, so texts elsewhere in the activity do not shift the indexes
        // checked below.
        View holders = activity.findViewById(R.id.us_main_shareholders_list_view);
        List<String> texts = new ArrayList<>();
        // Polls for up to about five seconds, running the main looper each pass so the parsed
        // response reaches the list, and rebuilds the text list from scratch each time.
        for (int i = 0; i < 500 && !texts.contains("Vanguard Group"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            texts.clear();
            collectTexts(holders, texts);
        }
        // Eight texts: four column titles, then four cells for the single holder, in column order.
        assertEquals(8, texts.size());
        assertEquals(Arrays.asList("股东名称", "持股数量", "持股比例", "变动"), texts.subList(0, 4));
        assertEquals("Vanguard Group", texts.get(4));
        // Index 5, the held number, is not checked. The ratio 7.5 is printed with two decimals and
        // a percent sign, giving 7.50%.
        assertEquals("7.50%", texts.get(6));
        // With no change value, the holder's last column reads as a new holder.
        assertEquals("新进股东", texts.get(7));
    }

    /**
     * Depth-first, in child order, matching the column order asserted above.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
