/*
 * Opens the stock analysis page under Robolectric with everything it shows carried by the intent:
 * a ranked stock parsed by Gson, a period and an account. A stub "App" plugin goes into the
 * router's private provider map, and FoundationConfig gets an HttpService whose requests never
 * receive a reply. The title and name checked therefore come from the extras alone. The stub is
 * removed after the test.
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
import com.sollenex.xueying.trade.model.AssetRankInfo;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stock analysis page, opened from the ranking, shows the ranked stock for the period. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisStockActivityTest {

    /**
     * Follows the same reflective path as the other page tests: the private router of
     * RouterFacade.INSTANCE, then that router's private providers map.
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
        // Removes every proxy plugin, which takes out the "App" stub added by the test.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    @Test
    public void theRankedStockOfThePeriodIsShown() throws Exception {
        // The stub returns null for any CoreMethodProvider or TradePage call; an "App" entry that
        // already exists is left in place.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Each request gets an HttpRequest proxy whose calls all return null, and no listener is
        // ever called.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        // Gson fills AssetRankInfo straight from the JSON field names, so no constructor is
        // needed.
        AssetRankInfo info = new com.google.gson.Gson().fromJson("{\"name\":\"Apple\",\"symbol\":\"AAPL\",\"etype\":\"US\",\"currency\":\"USD\","
                + "\"totalPnl\":1250.5,\"days\":\"12\",\"transactions\":\"4\"}", AssetRankInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisStockActivity.class)
                .putExtra("extra_rank_info", info)
                .putExtra("extra_period", "LAST_MONTH")
                .putExtra("extra_account_value", new TradeAccount("U100", "fd"));

        AnalysisStockActivity activity = Robolectric.buildActivity(AnalysisStockActivity.class, intent).setup().get();

        // The title is the stock-analysis string, then "-", then the month string that LAST_MONTH
        // selects.
        assertEquals(activity.getString(R.string.title_analysis_stock) + "-" + activity.getString(R.string.analysis_month),
                ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        // The name shown is the rank info's name, not its symbol.
        assertEquals("Apple", ((TextView) activity.findViewById(R.id.assetStockName)).getText().toString());
    }
}
