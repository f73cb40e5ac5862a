/*
 * Runs NewStockCalendarActivity against a MockWebServer that answers the Hong Kong pre-IPO list
 * path with one offering, set through PathDispatcher's answer and read back with take. Setup
 * points the app's base URL at the server and initialises the client with an error interceptor
 * that handles nothing; teardown resets the URL and stops the server. The test checks that the
 * list request was made. It then polls the whole window's texts until the offering's name appears,
 * and checks the column title and the row's name, code, price range and lot amount.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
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

/** The new-stock calendar asks for the Hong Kong offerings and puts one on each table row. */
@RunWith(RobolectricTestRunner.class)
public class NewStockCalendarActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // The trailing slash of the server root is dropped before it becomes the app's base URL.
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
        // The base URL sits on a singleton, so it is cleared to keep this server out of later
        // tests.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void eachOfferingIsARowOfTheTable() throws Exception {
        // One offering: a price range of 3.2 to 3.8 and a lot amount of 2525.75. The apply end
        // date is sent but not asserted.
        paths.answer("/v5/stock/preipo/hk/list", "{\"data\":{\"items\":[{\"name\":\"新股甲\",\"symbol\":\"02345\","
                + "\"issprice_min\":3.2,\"issprice_max\":3.8,\"lotwin_amount\":2525.75,\"apply_end_date\":1600000000000}]}}");

        // No intent extras are given; the activity makes this request on its own during setup.
        NewStockCalendarActivity activity = Robolectric.buildActivity(NewStockCalendarActivity.class).setup().get();

        RecordedRequest request = paths.take("/v5/stock/preipo/hk/list");
        // A non-null request proves the activity called the list path.
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/preipo/hk/list"));
        List<String> texts = new ArrayList<>();
        // Polls for up to about five seconds, running the main looper each pass so the parsed list
        // reaches the table, and re-collecting the texts each time.
        for (int i = 0; i < 500 && !texts.contains("新股甲"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            texts.clear();
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        // The offer-price column title is expected in the window, not only the row values.
        assertTrue(texts.toString(), texts.contains("招股价"));
        assertTrue(texts.toString(), texts.contains("新股甲"));
        assertTrue(texts.toString(), texts.contains("02345"));
        // Both ends of the range are shown with two decimals, on two lines joined by a newline and
        // a full-width tilde.
        assertTrue(texts.toString(), texts.contains("3.20\n～3.80"));
        // 2525.75 is shown as 2525, so the fraction is dropped rather than rounded up to 2526.
        assertTrue(texts.toString(), texts.contains("2525"));
    }

    /**
     * Walks the whole window depth-first, so texts from the title bar and header are collected
     * too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
