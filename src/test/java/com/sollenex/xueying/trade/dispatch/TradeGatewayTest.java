/*
 * Points FoundationConfig at a recording HttpService proxy, then places and cancels one order for
 * an "fd" TradeAccount through TradeGateway.instance. The test checks the recorded URLs and form
 * maps. Calls are recorded in call order, so index 0 is the place request and index 1 the cancel.
 * FoundationConfig is reached through getInstance, so @Before re-points it for each test.
 */
package com.sollenex.xueying.trade.dispatch;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderState;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The gateway sends an "fd" account's orders to the fd trade API: the order values ride in
 * HoldingInfo's fields and go out as the API's form fields. The HTTP service only records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeGatewayTest {
    /**
     * One entry per HTTP service call: the method name, then the first argument (the URL) and the
     * second (the form map), each null when absent.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void recordRequests() {
        HttpService http = (HttpService) Proxy.newProxyInstance(HttpService.class.getClassLoader(),
                new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    // A proxied method with no parameters gets null for args, so both guards are
                    // needed before indexing.
                    calls.add(new Object[]{method.getName(), args != null && args.length > 0 ? args[0] : null,
                            args != null && args.length > 1 ? args[1] : null});
                    // a request that is never sent
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(),
                            new Class<?>[]{HttpRequest.class}, (request, m, a) -> null);
                });
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), http);
    }

    /**
     * Both callbacks are empty: every method of the returned request answers null, so no response
     * reaches the listener and the test checks only what was sent.
     */
    private static final ResponseListener<OrderState> LISTENER = new ResponseListener<OrderState>() {
        @Override
        public void onResponse(OrderState state) {
        }

        @Override
        public void onErrorResponse(SNBFClientException e) {
        }
    };

    @SuppressWarnings("unchecked")
    private Map<String, String> params(int call) {
        // Returns the form map recorded as the second argument of the given call.
        return (Map<String, String>) calls.get(call)[2];
    }

    @Test
    public void anFdAccountsOrdersGoToTheFdApiWithTheOrderFields() {
        TradeAccount account = new TradeAccount("U1001", "fd");
        // HoldingInfo's setters carry the order: name is the side, market the symbol, currency the
        // order type, exchange the etype, market value the price, average cost the quantity and
        // remark the time in force, as the assertions below map them.
        HoldingInfo order = new HoldingInfo();
        order.setName("BUY");
        order.setMarket("AAPL");
        order.setCurrency("LMT");
        order.setExchange("US");
        order.setMarketValue(180.5);
        order.setAverageCost(10);
        order.setRemark("DAY");

        // the path carries the signed-in xid (0 when no session is stored)
        long xid = AccountManager.getInstance().getXid();
        TradeGateway.instance.placeOrder(account, order, LISTENER);
        TradeGateway.instance.cancelOrder(account, "O77", LISTENER);

        assertEquals("post", calls.get(0)[0]);
        assertEquals("https://api.trade.example/fd/order/" + xid + "/orders/place", calls.get(0)[1]);
        Map<String, String> placed = params(0);
        assertEquals("U1001", placed.get("fund_account"));
        assertEquals("BUY", placed.get("order_side"));
        assertEquals("AAPL", placed.get("symbol"));
        assertEquals("LMT", placed.get("order_type"));
        assertEquals("US", placed.get("etype"));
        // Numbers go out as Java's double text: 180.5 stays "180.5" and the 10 set as average cost
        // is sent as "10.0"; preview is sent as the string "false".
        assertEquals("180.5", placed.get("price"));
        assertEquals("10.0", placed.get("quantity"));
        assertEquals("DAY", placed.get("time_in_force"));
        assertEquals("false", placed.get("preview"));

        // Cancel puts the order id both in the path before /cancel and in the order_id field.
        assertEquals("https://api.trade.example/fd/order/" + xid + "/orders/O77/cancel", calls.get(1)[1]);
        assertEquals("O77", params(1).get("order_id"));
    }
}
