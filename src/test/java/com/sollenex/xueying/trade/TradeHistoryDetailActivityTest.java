/*
 * Robolectric test that builds a Transaction from a JSON string with the shared Gson and opens the
 * detail page with it. The intent also carries category code 1002 and a TradeAccount. The test
 * then checks the state label, the name-and-symbol header and the texts of the detail cells.
 * registerAppPlugin must run before the activity is built; removeAppPlugin runs after each test
 * and drops every proxy plugin from the router's map. collectTexts flattens the views under the
 * cell container into a list of strings, so the assertions check that texts are present without
 * depending on row order.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.model.Transaction;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A filled order from the history list opens its detail page, which lists the order's figures. */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryDetailActivityTest {

    /**
     * Puts a proxy that returns null for every method under "App" in the router's private plugin
     * map. Because it uses putIfAbsent, an existing "App" plugin is kept.
     */
    @SuppressWarnings("unchecked")
    private static void registerAppPlugin() throws Exception {
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        ((java.util.Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE))).putIfAbsent("App",
                Proxy.newProxyInstance(TradeHistoryDetailActivityTest.class.getClassLoader(),
                        new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
    }

    /**
     * Runs after each test and removes every proxy plugin from the live map, so the next test
     * registers a fresh proxy.
     */
    @org.junit.After
    public void removeAppPlugin() throws Exception {
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        ((java.util.Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE))).values()
                .removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    /**
     * Walks the view tree depth first, adding each TextView's text before visiting children,
     * including empty texts. Views that are neither TextView nor ViewGroup are skipped.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aFilledOrderShowsItsStateNameAndQuantities() throws Exception {
        registerAppPlugin();
        AppContext.init(RuntimeEnvironment.getApplication());
        // quantity 1200 equals cum_quantity 1200, so the order is fully filled. The expected cell
        // text "1,200" means the page groups the thousands with a comma, while the average price
        // string "180.50" is expected exactly as given.
        Transaction transaction = GsonHolder.gson.fromJson("{\"symbol\":\"AAPL\",\"security_name\":\"Apple\","
                + "\"order_side\":\"BUY\",\"order_type\":\"LIMIT\",\"quantity\":1200,\"cum_quantity\":1200,"
                + "\"average_price_str\":\"180.50\",\"cum_value\":\"216600\",\"currency\":\"USD\",\"security_type\":\"STK\","
                + "\"time_in_force\":\"DAY\",\"order_id\":\"O-7001\",\"ctime\":1700000000000,\"conclude_time\":1700000060000}", Transaction.class);
        // The extras are the category code 1002, the parsed Transaction and the account. The page
        // reads them during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeHistoryDetailActivity.class)
                .putExtra("extra_history_detail_category", 1002)
                .putExtra("extra_transaction", transaction)
                .putExtra(OrderActionListener.EXTRA_ACCOUNT, new TradeAccount("U100", "fd"));

        // setup() runs the full start-up, so the views are filled when get() returns.
        TradeHistoryDetailActivity activity = Robolectric.buildActivity(TradeHistoryDetailActivity.class, intent).setup().get();

        assertEquals("已成交", ((TextView) activity.findViewById(R.id.order_detail_state)).getText().toString());
        // The header joins the name and the symbol in parentheses: "Apple" and "AAPL" give
        // "Apple(AAPL)".
        assertEquals("Apple(AAPL)", ((TextView) activity.findViewById(R.id.order_detail_name_symbol)).getText().toString());
        List<String> rows = new ArrayList<>();
        collectTexts(activity.findViewById(R.id.order_detail_cell_container), rows);
        // Labels and values are separate TextViews, so each is searched on its own. The whole list
        // is the failure message, so a failure shows every text that was found.
        assertTrue(rows.toString(), rows.contains("委托数量") && rows.contains("1,200"));
        assertTrue(rows.toString(), rows.contains("成交均价") && rows.contains("180.50"));
        // The currency, the label shown for the DAY time in force, and the order id are each
        // expected as a cell text.
        assertTrue(rows.toString(), rows.contains("USD") && rows.contains("当日有效") && rows.contains("O-7001"));
    }
}
