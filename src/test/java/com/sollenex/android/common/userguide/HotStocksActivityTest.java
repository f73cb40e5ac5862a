/*
 * Checks that the user guide's hot stocks screen requests the recommended stocks and shows them in
 * its grid. Before each test, the app's server URL points at a MockWebServer and FoundationConfig
 * is initialised with an HTTP client. After each test, the URL is cleared and the server shut
 * down. The test answers the path before building the activity, then polls the main looper until
 * the grid fills.
 */
package com.sollenex.android.common.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.PathDispatcher;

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

/** The user guide's hot stocks screen asks for the recommended stocks and lists them. */
@RunWith(RobolectricTestRunner.class)
public class HotStocksActivityTest {

    /**
     * Each test gets a fresh server and dispatcher, because JUnit creates a new test object for
     * each test method.
     */
    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        // The trailing slash of server.url("/") is removed, so request paths such as
        // /recommend/stocks are appended to a bare base.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build();
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
        // ApiManager.ensureInitialized is called after FoundationConfig has its client, the
        // reverse of the order used in the settings tests.
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        // Clears the singleton server URL so later tests do not send requests to a server that has
        // been shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void listsTheRecommendedStocks() throws Exception {
        // The answer must be registered before the activity is built, since the request is
        // expected right after setup. It holds two stocks in a fixed order.
        paths.answer("/recommend/stocks",
                "{\"list\":[{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\"},{\"symbol\":\"AAPL\",\"name\":\"苹果\"}]}");
        HotStocksActivity activity = Robolectric.buildActivity(HotStocksActivity.class).setup().get();

        RecordedRequest request = paths.take("/recommend/stocks");
        // startsWith is used because the recorded path may carry a query string.
        assertTrue(request.getPath().startsWith("/recommend/stocks"));
        GridView grid = activity.findViewById(R.id.gv_hot_stock);
        // Polls for at most 200 rounds of 10 ms, about 2 seconds, idling the main looper until the
        // adapter holds both stocks.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        // getView with a null convertView builds a new row for position 1, which is the second
        // entry in the reply, so its name is expected to be 苹果.
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_stock_name);
        assertEquals("苹果", name.getText().toString());
    }
}
