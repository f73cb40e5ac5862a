/*
 * Checks that QuoteCenterItemPlateFragment shows an industry row from a stubbed industry list. The
 * list screens test's serve helper answers the path given here, and the page is hosted in the
 * single-fragment activity. The test polls the view tree until the industry name appears, then
 * checks that the top stock's name shows as well.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sollenex.android.config.AppConfig;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The older plate page shows the industries of its panels. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterItemPlateFragmentTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // AppConfig is shared across tests, so the URL is reset before the server stops.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void thePlatePageListsTheIndustries() throws Exception {
        // The map supplies the body only for the industry list path. The single item carries both
        // the industry name and its top stock's name, which are the two texts asserted.
        QuoteCenterListScreensTest.serve(server, Map.of("/v5/stock/industry/list",
                "{\"data\":{\"items\":[{\"ind_code\":\"S4801\",\"ind_class\":\"SW2014\",\"name\":\"银行\",\"percent\":1.2,"
                        + "\"top_stock_symbol\":\"SH600036\",\"top_stock_name\":\"招商银行\",\"top_stock_percent\":2.1,\"top_stock_current\":35.2}]}}"));
        Activity host = Robolectric.buildActivity(StockSingleFragmentActivity.class, StockSingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), QuoteCenterItemPlateFragment.class)).setup().get();

        ArrayList<String> texts = new ArrayList<>();
        // Same polling as the bond page test: up to 300 rounds of a 10 ms sleep and 20 ms of main
        // looper time. It stops once the industry name is seen, and the shared collect helper does
        // the tree walk.
        for (int i = 0; i < 300 && !texts.contains("银行"); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            texts.clear();
            QuoteCenterItemBondOCFragmentTest.collect(host.getWindow().getDecorView(), texts);
        }

        assertTrue(texts.toString(), texts.contains("银行") && texts.contains("招商银行"));
    }
}
