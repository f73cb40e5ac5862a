/*
 * Robolectric test that opens the order history page for an account with extra_type "history". It
 * checks that the pager lands on its second page, that the page has the expected title, and that
 * the expected column header shows. The router's "App" plugin is a proxy that returns null, and
 * the HTTP service returns request objects that never answer, so only the page's initial layout is
 * checked. removeAppPlugin drops the proxy plugins after each test.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.account.model.TradeAccount;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order history page opened for "history" shows the filled-orders tab with its column titles. */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderActivityTest {

    /**
     * Reaches the live plugin map of the router singleton through the private fields router and
     * providers.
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
        // Removing only proxies keeps any real plugin, and stops a stale proxy from being reused
        // through putIfAbsent.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    @Test
    public void theHistoryTabOpensWithItsColumns() throws Exception {
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        // The TradeAccount and the "history" type are read by the page during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeOrderActivity.class)
                .putExtra("extra_account_value", new TradeAccount("U100", "fd"))
                .putExtra("extra_type", "history");

        TradeOrderActivity activity = Robolectric.buildActivity(TradeOrderActivity.class, intent).setup().get();
        // Runs the work posted to the main looper, so the pager and its tabs finish setting up
        // before the views are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
        // For "history" the pager's current item is expected to be index 1, the second tab, whose
        // adapter title is the transactions string.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.order_history_transactions), pager.getAdapter().getPageTitle(1).toString());
        // The header is found by id on the activity, so the shown tab's view must already be
        // attached when this runs.
        assertEquals(activity.getString(R.string.xy_trade_history_transaction_header_column_1),
                ((TextView) activity.findViewById(R.id.title_column_one)).getText().toString());
    }
}
