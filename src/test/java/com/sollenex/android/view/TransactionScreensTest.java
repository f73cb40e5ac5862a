/*
 * Robolectric tests for the transaction list, trade editor and positions screens, run against a
 * real HTTP server on a free loopback port that SnowBallClient.apiBase is pointed at before each
 * test. The server records every request's URI and body in a queue. It answers the list, position
 * and positions paths with fixed JSON and every other path with "{}". Tests that depend on a
 * network answer step the main looper through idleUntil until the screen shows the answer. They
 * then take the first recorded request from the queue to check which path and query the screen
 * asked for.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.TakingPosition;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The positions page, the trades of a holding and the trade editor of the older screens, against a local API.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {
    /**
     * Created fresh in startServer for each test and stopped in stopServer, so no test sees
     * another's server or port.
     */
    private HttpServer server;
    /**
     * A thread-safe queue, because the handler adds on server threads while the test thread polls.
     * Each entry is the full request URI, query included, then a space and the body decoded as
     * UTF-8.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single context at "/" catches every path, so unknown paths still get recorded and
        // answered.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                requests.add(exchange.getRequestURI() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Matching uses the path without the query string, so "list.json?symbol=SH600000"
            // still gets the list answer.
            String answer = path.equals("/stocks/transactions/list.json")
                    ? "{\"list\":[{\"tid\":5,\"symbol\":\"SH600000\",\"type\":1,\"date\":\"2012-12-14\",\"shares\":100,\"price\":10.5}]}"
                    : path.equals("/stocks/transactions/position.json")
                    ? "{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"shares\":100}"
                    : path.equals("/stocks/transactions/positions.json")
                    ? "{\"1\":{\"result\":[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"shares\":100,\"floatRate\":0.05}]},\"2\":{\"result\":[]}}" : "{}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, because the stock
            // name is multi-byte.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // A static field, so every client built after this line calls the port the server actually
        // bound.
        SnowBallClient.apiBase = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. The condition is checked before each
        // round, so an already-true condition costs no sleep. The sleep gives the HTTP threads
        // time, and idling the looper then runs the callbacks they posted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void listsTheTradesOfTheHolding() throws Exception {
        TakingPosition position = new TakingPosition();
        position.setSymbol("SH600000");
        position.setName("浦发银行");
        position.setQuotePrice(10.5);
        // The cast selects the putExtra(String, Parcelable) overload, which is the form the
        // activity is expected to read back.
        Intent intent = new Intent().putExtra(TransactionListActivity.EXTRA_TAKE_POSITION, (android.os.Parcelable) position);
        TransactionListActivity activity = Robolectric.buildActivity(TransactionListActivity.class, intent)
                .setup().get();
        // The title comes from the name set on the position, not from the server answer.
        assertEquals("浦发银行", activity.getTitle().toString());
        android.widget.ListView list = ((com.sollenex.android.view.widget.PullToRefreshListViewWithMore)
                activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter's
        // count is the number of data rows. A count of 1 matches the single trade in the list.json
        // answer.
        idleUntil(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        // Waits up to 5 seconds for the first recorded request. Using it as the assertion message
        // shows the actual URI if the check fails.
        String request = requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/stocks/transactions/list.json?symbol=SH600000"));
    }

    @Test
    public void theTradeEditorOpensForAStock() {
        Stock stock = new Stock();
        stock.setCode("SH600000");
        stock.setName("浦发银行");
        Intent intent = new Intent().putExtra(TransactionAddOrUpdateActivity.EXTRA_STOCK, stock);
        TransactionAddOrUpdateActivity activity = Robolectric.buildActivity(TransactionAddOrUpdateActivity.class, intent)
                .setup().get();
        assertEquals("浦发银行", activity.getTitle().toString());
    }

    @Test
    public void aLonePointAsPriceIsRefusedWithoutACrash() {
        Stock stock = new Stock();
        stock.setCode("SH600000");
        stock.setName("浦发银行");
        TransactionAddOrUpdateActivity activity = Robolectric.buildActivity(TransactionAddOrUpdateActivity.class,
                new Intent().putExtra(TransactionAddOrUpdateActivity.EXTRA_STOCK, stock)).setup().get();
        activity.mTransaction.setDate(new java.util.Date());
        activity.mTypeInput.setText(R.string.trans_add_buy);
        activity.mAmountInput.setText("100");
        // A lone "." is not a number, so it exercises price parsing while the date, type and
        // amount are all valid.
        activity.mPriceInput.setText(".");
        activity.findViewById(R.id.submitBtn).performClick();
        // The incomplete-form toast shows instead of an exception escaping from the click.
        assertEquals("信息填写不完整", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePositionsPageListsTheHeldStocks() throws Exception {
        TakingPositionActivity activity = Robolectric.buildActivity(TakingPositionActivity.class).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        // Waits until some view under the decor shows the stock name from the positions.json
        // answer.
        idleUntil(() -> com.sollenex.android.community.ApiServerRule.shows(root, "浦发银行"));
        String request = requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/stocks/transactions/positions.json"));
    }
}
