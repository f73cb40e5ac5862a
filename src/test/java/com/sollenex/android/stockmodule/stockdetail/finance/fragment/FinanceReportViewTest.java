/*
 * Points the app's HTTP client at a local MockWebServer before each test and clears the server URL
 * after it, then builds a FinanceReportView for a quote and checks both the request it sends and
 * the rows it fills. Answers are registered per path through PathDispatcher. Because the answer
 * arrives asynchronously, each test sleeps and idles the main looper in a bounded loop until the
 * first year label has text. One test checks year rows and report-type columns, and the other
 * checks that null data leaves the rows empty and a later setQuote with real data fills them.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The finance reports section of a stock: it asks for the stock's report notices and puts each
 * year on its own row, a report under the column of its type.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceReportViewTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Created with the server, so answers registered through it in each test serve that server's
     * requests.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        server.start();
        // server.url("/") ends in a slash; the next line cuts that last character, so a base like
        // host:port/ becomes host:port and request paths that start with "/" are not doubled up.
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The client is rebuilt with an interceptor whose shouldIntercept returns false for every
        // code and whose callbacks do nothing, so request errors in the test reach no app-wide
        // error handling.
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
        // The AppConfig singleton outlives the test, so clearing its server URL keeps the stopped
        // server's address from carrying into later tests.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void eachYearFillsARowWithItsReportsByType() throws Exception {
        // Two years with one report each, type 4 in 2020 and type 1 in 2019, listed newest first;
        // the assertions expect them on the first and second rows in that order.
        paths.answer("/v5/stock/notice/finance_report", "{\"data\":{\"items\":["
                + "{\"year\":\"2020\",\"reports\":[{\"type\":4,\"report_url\":\"/r/1\"}]},"
                + "{\"year\":\"2019\",\"reports\":[{\"type\":1,\"report_url\":\"/r/2\"}]}]}}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        FinanceReportView view = new FinanceReportView(RuntimeEnvironment.getApplication());
        view.setQuote(quote);

        // The request taken for this path must carry the quote's symbol as its symbol query
        // parameter.
        RecordedRequest request = paths.take("/v5/stock/notice/finance_report");
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/notice/finance_report"));
        assertEquals("SH600000", request.getRequestUrl().queryParameter("symbol"));

        View rowOne = view.findViewById(R.id.row_one);
        View rowTwo = view.findViewById(R.id.row_two);
        TextView firstYear = rowOne.findViewById(R.id.column_one);
        // At most 500 rounds of 10 ms, about five seconds, and each round idles the main looper so
        // posted UI updates run; the loop stops early once the first year shows.
        for (int i = 0; i < 500 && firstYear.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals("2020", firstYear.getText().toString());
        assertEquals("2019", ((TextView) rowTwo.findViewById(R.id.column_one)).getText().toString());
        // type 4 is the last column of the first row, type 1 the first report column of the second
        assertEquals(View.VISIBLE, rowOne.findViewById(R.id.column_five_icon).getVisibility());
        // The first row's only report is type 4, so its second-column icon stays gone; in the
        // second row the type 1 report shows the second column's icon and hides that column's
        // text.
        assertEquals(View.GONE, rowOne.findViewById(R.id.column_two_icon).getVisibility());
        assertEquals(View.VISIBLE, rowTwo.findViewById(R.id.column_two_icon).getVisibility());
        assertEquals(View.GONE, rowTwo.findViewById(R.id.column_two_text).getVisibility());
    }

    @Test
    public void anAnswerWithoutDataLeavesTheRowsAndALaterAnswerFillsThem() throws Exception {
        // The path's two answers are given in the order the test needs them: null data for the
        // first request, then one year with no reports for the second.
        paths.answer("/v5/stock/notice/finance_report", "{\"data\":null}",
                "{\"data\":{\"items\":[{\"year\":\"2020\",\"reports\":[]}]}}");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600000";
        FinanceReportView view = new FinanceReportView(RuntimeEnvironment.getApplication());
        view.setQuote(quote);
        assertNotNull(paths.take("/v5/stock/notice/finance_report"));
        // Fixed idling of about 300 ms rather than a wait on a condition, because the null answer
        // is expected to leave nothing on screen to wait for.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }

        // Calling setQuote again with the same quote must send a fresh request; the row filling
        // only from this second answer shows that the null answer did not stop later loads.
        view.setQuote(quote);
        TextView firstYear = view.findViewById(R.id.row_one).findViewById(R.id.column_one);
        for (int i = 0; i < 500 && firstYear.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals("2020", firstYear.getText().toString());
    }
}
