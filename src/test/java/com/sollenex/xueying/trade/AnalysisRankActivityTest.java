/*
 * Drives the P&L ranking page under Robolectric with its network replaced. Before the activity is
 * built, the test plants a stub "App" plugin in the router's private provider map, initialises
 * AppContext and gives FoundationConfig an HttpService proxy that records each call's arguments;
 * this order matters because the page sends its request during setup. The test then finds the
 * ranking request and checks its parameters. It parses a JSON reply through the request's own
 * parser object, passes the result to the listener and reads the texts drawn on screen.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.account.model.TradeAccount;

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

/** The P&L ranking page asks the account's ranking for the period and lists the stocks of the reply. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisRankActivityTest {
    /**
     * Holds one argument array per HttpService call, in call order; the test reads slot 0 as the
     * URL, slot 1 as the parameter map, slot 2 as the listener and slot 3 as an object with
     * parse(String).
     */
    private final List<Object[]> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plugins() throws Exception {
        // Reaches the provider map by reflection: first the private router field of
        // RouterFacade.INSTANCE, then that router's private providers field.
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        return (Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE));
    }

    @After
    public void removeAppPlugin() throws Exception {
        // Drops every plugin that is a dynamic proxy, which removes the stub this test put under
        // "App" so it cannot carry into later tests.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    /**
     * Walks the view tree depth first and adds the text of every TextView it meets.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theRankingOfThePeriodIsListed() throws Exception {
        // putIfAbsent keeps any "App" entry that is already present; the stub answers null to
        // every call on CoreMethodProvider or TradePage.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Every HttpService method records its arguments and returns an HttpRequest proxy whose
        // methods all return null, so no reply arrives unless the test delivers one.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    calls.add(args);
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null);
                }));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisRankActivity.class)
                .putExtra("extra_period", "LAST_MONTH")
                .putExtra("extra_currency", "USD")
                .putExtra("extra_account_value", new TradeAccount("U100", "fd"));

        AnalysisRankActivity activity = Robolectric.buildActivity(AnalysisRankActivity.class, intent).setup().get();

        // the page's own request, whatever else (a request of the test before, still running) came first
        Object[] request = calls.stream().filter(c -> c[0] instanceof String && ((String) c[0]).endsWith("/portfolio/rank"))
                .findFirst().orElse(calls.get(0));
        // The URL also serves as the failure message; orElse(calls.get(0)) only decides what that
        // message shows when no ranking call was made.
        assertTrue((String) request[0], ((String) request[0]).endsWith("/portfolio/rank"));
        Map<String, String> params = (Map<String, String>) request[1];
        assertEquals("U100", params.get("fund_account"));
        assertEquals("LAST_MONTH", params.get("period"));
        assertEquals("PNL", params.get("type"));
        // The reply JSON, with result code 60000 and one ranked stock, goes through the parse
        // method of slot 3, which is looked up by reflection.
        Object reply = request[3].getClass().getMethod("parse", String.class).invoke(request[3],
                "{\"result_code\":\"60000\",\"result_data\":{\"list\":[{\"name\":\"Apple\",\"symbol\":\"AAPL\",\"currency\":\"USD\",\"total_pnl\":1250.5,"
                        + "\"days\":\"12\",\"transactions\":\"4\"}]}}");
        ((ResponseListener<Object>) request[2]).onResponse(reply);
        // Runs the main-looper work the reply posted, so the list is drawn before its texts are
        // read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // The title joins a fixed label and the month string that LAST_MONTH selects, with "-"
        // between them.
        assertTrue(texts.toString(), texts.contains("Analysis share profit loss-" + activity.getString(R.string.analysis_month)));
        // The symbol may sit inside a longer text, so the string form of the whole list is
        // searched as well.
        assertTrue(texts.toString(), texts.contains("AAPL") || texts.toString().contains("AAPL"));
        // The reply's days "12" and transactions "4" each appear as a text of their own.
        assertTrue(texts.toString(), texts.contains("12") && texts.contains("4"));
    }
}
