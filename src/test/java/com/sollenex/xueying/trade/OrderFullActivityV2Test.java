/*
 * Opens the newer order page with a stub "App" plugin, an HttpService that never replies and a
 * minimal StockQuote. One test checks that a SELL side extra shows the sell label with a limit
 * type. The other pauses and resumes the page, reads its two private HeartbeatController fields by
 * reflection and checks that each holds the params class of its own feed. It then destroys the
 * page and checks that the page has left the default EventBus.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.PankouRequestParams;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.account.model.TradeAccount;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The order page with its side opens on the side the navigator passes, on a limit order. */
@RunWith(RobolectricTestRunner.class)
public class OrderFullActivityV2Test {

    /**
     * Reads the providers map through the private router field of RouterFacade.INSTANCE, then that
     * router's private providers field.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> plugins() throws Exception {
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        return (Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE));
    }

    @After
    public void removeAppPlugin() throws Exception {
        // Removes every dynamic-proxy plugin, including the "App" stub added in each test.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    @Test
    public void theSellPageOpensOnALimitOrder() throws Exception {
        // The stub answers null to every CoreMethodProvider or TradePage call; an "App" entry that
        // already exists is kept.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Requests get an HttpRequest proxy whose methods return null, so nothing the page shows
        // comes from a reply.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        // Only the symbol and name are set; every other quote field keeps the value a new
        // StockQuote starts with.
        StockQuote quote = new StockQuote();
        quote.setSymbol("AAPL");
        quote.setName("Apple");
        // Side SELL and amount 300 come in as extras next to the account and the stock.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderFullActivityV2.class)
                .putExtra("extra_account_value", new TradeAccount("U100", "fd"))
                .putExtra("extra_stock", quote)
                .putExtra("extra_order_side", "SELL")
                .putExtra("extra_amount", 300);

        OrderFullActivityV2 activity = Robolectric.buildActivity(OrderFullActivityV2.class, intent).setup().get();

        // The side label follows the SELL extra, and the type starts on limit.
        assertEquals(activity.getString(R.string.order_sell), ((TextView) activity.findViewById(R.id.order_side_text)).getText().toString());
        assertEquals(activity.getString(R.string.order_lmt), ((TextView) activity.findViewById(R.id.order_type_text)).getText().toString());
    }

    /**
     * Reads the private field of that name by reflection; the cast throws a ClassCastException if
     * the field holds anything other than a HeartbeatController.
     */
    private static HeartbeatController poller(OrderFullActivityV2 activity, String name) throws Exception {
        java.lang.reflect.Field field = OrderFullActivityV2.class.getDeclaredField(name);
        field.setAccessible(true);
        return (HeartbeatController) field.get(activity);
    }

    /** Back on the page, the depth poller gets depth params and the quote poller quote params; a closed page leaves the bus. */
    @Test
    public void aResumedPagePollsWithTheRightParamsAndAClosedPageLeavesTheBus() throws Exception {
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        StockQuote quote = new StockQuote();
        quote.setSymbol("AAPL");
        quote.setName("Apple");
        // This intent has no side or amount extras, only the account and the stock.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderFullActivityV2.class)
                .putExtra("extra_account_value", new TradeAccount("U100", "fd"))
                .putExtra("extra_stock", quote);
        // The controller is kept so the test can drive the lifecycle steps after setup.
        ActivityController<OrderFullActivityV2> controller = Robolectric.buildActivity(OrderFullActivityV2.class, intent).setup();
        OrderFullActivityV2 activity = controller.get();

        // Pause then resume, so the params read below are the ones set when the page comes back.
        controller.pause().resume();
        // pankouPoller must hold PankouRequestParams and quotePoller QuoteRequestParams, not each
        // other's.
        assertTrue(poller(activity, "pankouPoller").getParams() instanceof PankouRequestParams);
        assertTrue(poller(activity, "quotePoller").getParams() instanceof QuoteRequestParams);

        // Runs the page through pause, stop and destroy in the order Android requires.
        controller.pause().stop().destroy();
        // After destroy, the activity is no longer registered as a subscriber on the default bus.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
