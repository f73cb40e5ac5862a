/*
 * Points the app client at a local MockWebServer, with an error interceptor that intercepts
 * nothing, and clears the server URL after each test. The test installs a colour privilege config,
 * opens the concept subject screen for a stock passed as an extra, and checks that the correlation
 * request carries that stock's symbol. It waits in bounded sleep-and-idle rounds until the list
 * adapter holds the one concept. Then it measures and lays out the window so the row is built, and
 * reads the concept's name plus the leading stock's name, price and change.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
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

/**
 * The concept subject screen asks for the stock's concepts and shows each with its leading stocks.
 */
@RunWith(RobolectricTestRunner.class)
public class F10CNConceptSubjectActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends in a slash; dropping the last character gives a base without it, so
        // request paths that begin with "/" join cleanly.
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
        // AppConfig is a singleton shared across tests, so resetting its server URL stops the
        // shut-down server's address from reaching later tests.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theConceptShowsItsLeadingStockWithPriceAndChange() throws Exception {
        // rises in red, falls in green (the app's colour setting)
        PrivilegeConfig.Config colours = new PrivilegeConfig.Config();
        // Only these two version fields are set before the config is installed as the source, and
        // it is installed before the activity is built so the screen can read it while making its
        // rows.
        colours.currentVersion = "1";
        colours.savedVersion = "0";
        PrivilegeConfig.getInstance().setSource(colours);
        // One concept with one leading stock, priced 12 and up 1.5; these values become the "12.0
        // +1.50%" asserted at the end.
        paths.answer("/v5/stock/f10/cn/concept/subject/correlation",
                "{\"data\":{\"items\":[{\"ind_code\":\"BK0001\",\"ind_name\":\"芯片\","
                + "\"corp_explain\":\"主营芯片\",\"fitting_rank\":1,\"concept_top_list\":"
                + "[{\"symbol\":\"SH600001\",\"name\":\"龙头\",\"current\":12,\"percent\":1.5}]}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10CNConceptSubjectActivity.class);
        // The screen reads its stock from the "extra_stock" extra, and this stock's symbol is the
        // one the request must carry.
        intent.putExtra("extra_stock", new StockQuote("SH600000", "浦发银行", 11));
        Activity activity = Robolectric.buildActivity(F10CNConceptSubjectActivity.class, intent).setup().get();

        // The request taken for the correlation path is checked for its path prefix and for the
        // stock's symbol as a query parameter.
        RecordedRequest request = paths.take("/v5/stock/f10/cn/concept/subject/correlation");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/f10/cn/concept/subject/correlation"));
        assertEquals("SH600000", request.getRequestUrl().queryParameter("symbol"));

        RecyclerView list = activity.findViewById(R.id.concept_subject_recyclerview);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // At most 500 rounds of 10 ms, about five seconds, and each round idles the main looper so
        // the answer's UI update can run; the loop ends as soon as the adapter has data.
        for (int i = 0; i < 500 && adapter.getData().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(1, adapter.getData().size());

        // the list's row: the concept and its leading stock
        View decor = activity.getWindow().getDecorView();
        // Laying the decor view out at an exact 480 by 800 gives the RecyclerView a size, so it
        // creates and binds its row before the row's views are looked up.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View row = activity.findViewById(R.id.correlation_view);
        assertNotNull(row);
        TextView name = row.findViewById(R.id.concept_name);
        assertEquals("芯片", name.getText().toString());
        // The leader's name is looked up inside top_rank_container, which scopes the generic name
        // id to the leading-stock area of the row.
        TextView leader = row.findViewById(R.id.top_rank_container).findViewById(R.id.name);
        assertEquals("龙头", leader.getText().toString());
        TextView change = row.findViewById(R.id.top_rank_container).findViewById(R.id.percent_change);
        // The price 12 shows as "12.0" and the change 1.5 as "+1.50%": an explicit plus sign, two
        // decimals and a percent sign, with one space between price and change.
        assertEquals("12.0 +1.50%", change.getText().toString());
    }
}
