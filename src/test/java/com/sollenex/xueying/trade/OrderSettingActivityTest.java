/*
 * Robolectric tests that start the order settings page with the router's "App" plugin replaced by
 * a proxy that does nothing, and with the HTTP service replaced by a proxy. Each test writes a
 * switch value into the trade storage before the activity is built, so the page reads that value
 * during setup. The first test records the requests the page sends, then answers the captured
 * request by hand and checks that the stored key is removed. cleanUp removes the proxy plugins and
 * both storage keys, so the shared singletons carry nothing into the next test.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.commonui.widget.SwitchView;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order settings page re-sends a switch saved while offline and forgets it once the server took it. */
@RunWith(RobolectricTestRunner.class)
public class OrderSettingActivityTest {
    /**
     * Each entry is {method name, argument array} for one call on the fake HttpService, in call
     * order. JUnit makes a new test instance per test, so the list starts empty in each test.
     */
    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Reads the plugin map inside the router singleton by reflection: first the private router
     * field of RouterFacade.INSTANCE, then that object's private providers field. The returned map
     * is the live one, so a put or removal changes what the app resolves. The method throws if
     * either field is renamed.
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
    public void cleanUp() throws Exception {
        // Removes only proxy plugins, so real plugins stay. The tests register with putIfAbsent,
        // so a proxy left behind here would be reused by the next test instead of replaced.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
        // The keys are removed rather than set, because the first test asserts that the key is
        // absent after the reply, and the page reads both keys when it starts.
        XYTradeStorageHelp.getTradeStorage().remove("key_display_pankou");
        XYTradeStorageHelp.getTradeStorage().remove("key_display_broker_list");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPendingSwitchIsSentAgainAndThenForgotten() throws Exception {
        // putIfAbsent keeps any plugin already registered under "App". The proxy returns null for
        // every method, so a method with a primitive return type would throw NullPointerException
        // when called through it.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        // Runs before buildActivity, so the application context is set before the page is created
        // during setup().
        AppContext.init(RuntimeEnvironment.getApplication());
        // The fake service records each call and returns an HttpRequest proxy whose methods all
        // return null. No request leaves the process, and a response listener runs only when the
        // test calls it.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null);
                }));
        // Stored as false before the page starts; the test expects the page to send this value to
        // the server on start.
        XYTradeStorageHelp.getTradeStorage().putBoolean("key_display_pankou", false);

        // setup() drives the activity through create, start, resume and visible, so the page's
        // start-up reads and requests have already happened when get() returns.
        OrderSettingActivity activity = Robolectric.buildActivity(OrderSettingActivity.class).setup().get();

        // The expected text comes from the string resource, so the check does not depend on the
        // test locale.
        assertEquals(activity.getString(R.string.xy_trade_order_without_side),
                ((TextView) activity.findViewById(R.id.order_setting_order_side_label)).getText().toString());
        // the page's own put, whatever else (a request of the test before, still running) came first
        Object[] put = calls.stream().filter(c -> "put".equals(c[0])).findFirst().orElseThrow(AssertionError::new);
        // The arguments of put are positional: URL, form map, listener. For the stored false, the
        // map's "value" entry is the string "false".
        Object[] args = (Object[]) put[1];
        assertTrue((String) args[0], ((String) args[0]).endsWith("/settings/FD_TRADE/enable-market-depth"));
        assertEquals("false", ((Map<String, String>) args[1]).get("value"));
        // The key is still stored while the request has no answer, so without a reply it stays
        // pending.
        assertTrue(XYTradeStorageHelp.getTradeStorage().contains("key_display_pankou"));

        ((ResponseListener<JsonObject>) args[2]).onResponse(new JsonObject());
        // Once the listener gets a response (an empty JsonObject here), the key is gone from
        // storage.
        assertFalse(XYTradeStorageHelp.getTradeStorage().contains("key_display_pankou"));
    }

    @Test
    public void aStoredBrokerListChoiceIsShownOnItsSwitch() throws Exception {
        // Same null-returning "App" proxy as the first test, registered before the page is built.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Requests return inert HttpRequest proxies and are not recorded, because only the switch
        // state is checked here.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        // Stored as false, so the switch is expected to be closed. The case where no value is
        // stored is not covered.
        XYTradeStorageHelp.getTradeStorage().putBoolean("key_display_broker_list", false);

        OrderSettingActivity activity = Robolectric.buildActivity(OrderSettingActivity.class).setup().get();

        // isOpened reflects the stored false after setup, with no user input.
        assertFalse(((SwitchView) activity.findViewById(R.id.brokerListSwitchView)).isOpened());
    }
}
