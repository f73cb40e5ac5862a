/*
 * Checks the trade-history provider behind a US quote's chart marks. An HttpService proxy records
 * each transaction-history request and hands back an inert request object. The test then plays the
 * server by parsing a JSON reply with the request's own parser and passing it to the recorded
 * listener. A first ask fetches a year back from its end and hands on only the days inside the
 * asked span; a second ask inside that year is served without a new request.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensara.framework.AppContext;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TransactionDataOneDay;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.AccountStatus;
import com.sollenex.xueying.trade.account.model.XidSession;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chart's trade marks of a US quote come from the xueying account: the first ask fetches a year back,
 * the reply is cached, and the days of the asked span are handed on; a later ask inside the span sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTradeProviderTest {
    /**
     * One day in milliseconds, used to place the span and the reply's trade dates relative to end.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Argument arrays of the recorded history requests, read by the test as URL, parameter map,
     * response listener and reply parser, in that order.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @After
    public void cleanUp() throws Exception {
        AccountManager.getInstance().setAccountStatus(null);
        com.sollenex.xueying.trade.account.AccountManagerTest.clearSession();
        // The history cache is a static map, so it is emptied through reflection; otherwise the
        // next test's first ask would be served from this test's reply and send no request.
        java.lang.reflect.Field cache = com.sollenex.android.trade.TransactionHistoryCache.class.getDeclaredField("historyCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void historyIsFetchedOnceAndSliced() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    // The session cookie the account sets is no request, and background requests of
                    // earlier tests reach this client too: count the history requests.
                    if (!method.getName().equals("setHeader") && args != null
                            && String.valueOf(args[0]).endsWith("/fd/analysis/transaction-history")) {
                        calls.add(args);
                    }
                    // Each call gets a request proxy whose methods all return null, so nothing
                    // goes over the network and no reply comes unless the test delivers one.
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null);
                }));
        XidSession session = new XidSession();
        session.setSessionId("s401");
        session.setXid(401);
        JsonObject context = new JsonObject();
        context.add("binding", new JsonParser().parse("{\"FD_TRADE\":\"F401\"}"));
        session.setContext(context);
        AccountManager.getInstance().setSession(session);
        AccountManager.getInstance().setAccountStatus(new AccountStatus(true, "DONE", null, false, "", null, true));
        StockQuote quote = new StockQuote();
        quote.setSymbol("SPY");
        quote.setType(1);
        // The span asked for is the 30 days up to end, yet the request must still reach back 365
        // days.
        long end = 1_700_000_000_000L;
        long start = end - 30 * DAY;
        List<List<TransactionDataOneDay>> answers = new ArrayList<>();

        StockTradeProvider.getInstance().updateQuote(quote, start, end, answers::add);

        assertEquals(1, calls.size());
        assertEquals("https://api.trade.example/fd/analysis/transaction-history", calls.get(0)[0]);
        Map<String, String> params = (Map<String, String>) calls.get(0)[1];
        assertEquals("SPY", params.get("symbol"));
        // With end = 1_700_000_000_000, the lower bound is end − 365 × 86_400_000 =
        // 1_668_464_000_000.
        assertEquals(String.valueOf(end - 365 * DAY), params.get("time_range_min"));
        assertEquals(String.valueOf(end), params.get("time_range_max"));
        // The reply lists trades 1, 40 and 10 days before end; only those at 1 and 10 days fall
        // within the 30-day span.
        Object reply = calls.get(0)[3].getClass().getMethod("parse", String.class).invoke(calls.get(0)[3],
                "{\"result_code\":\"60000\",\"result_data\":[{\"trade_date_timestamp\":" + (end - DAY) + "},"
                        + "{\"trade_date_timestamp\":" + (end - 40 * DAY) + "},{\"trade_date_timestamp\":" + (end - 10 * DAY) + "}]}");
        ((ResponseListener<Object>) calls.get(0)[2]).onResponse(reply);

        assertEquals(1, answers.size());
        // Two days reach the callback, and the one 10 days back comes first, although the reply
        // listed it after the one at 1 day.
        assertEquals(2, answers.get(0).size());
        assertEquals(end - 10 * DAY, answers.get(0).get(0).getTradeDateTimestamp());

        // The span from 60 to 20 days back lies inside the year already fetched, so the call count
        // stays 1 and the cached trade from 40 days back is handed on without any reply being
        // delivered.
        StockTradeProvider.getInstance().updateQuote(quote, end - 60 * DAY, end - 20 * DAY, answers::add);
        assertEquals(1, calls.size());
        assertEquals(1, answers.get(1).size());
        assertEquals(end - 40 * DAY, answers.get(1).get(0).getTradeDateTimestamp());
    }
}
