package com.sollenex.fund.quoation.rank.weeklysale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.http.HttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The weekly best sellers (/sales-rank) list the funds the server names, with their net value.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklySalePageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void theBestSellersAreListed() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/search/sale_hot")) {
                    return new MockResponse().setBody("{\"items\":[{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\","
                            + "\"unitNav\":\"1.2345\",\"navGrl1m\":3.2}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        ComponentLoader.getAppBridge().refreshSession(app);

        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class, new Intent(app, XQFundActivity.class)
                .putExtra("key_open_url", "https://funds.example/sales-rank")).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60 && findText(root, "Harbor Gold ETF") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(findText(root, "Harbor Gold ETF") != null);
        assertTrue(findText(root, "1.2345") != null);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
