/*
 * Robolectric tests of the fund statement page that use a fake HttpService to capture the argument
 * array of each request. Each test builds the reply itself with the captured parser object and
 * passes it to the captured listener. The first test finds the statement request for the account's
 * fund_account and checks that a reply with one row appears as text in the window. The second test
 * answers page 1 of 1 with 20 rows, then fires the refresh layout's load-more listener directly
 * and expects no second statement request. removeAppPlugin drops the router's proxy plugins after
 * each test.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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
import org.robolectric.shadows.ShadowLooper;

/** The fund statement page asks the account's fund transfers and lists them. */
@RunWith(RobolectricTestRunner.class)
public class TradeStatementActivityTest {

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
        // Removes proxy plugins only, so putIfAbsent in the next test registers a fresh proxy.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAccountsFundStatementIsListed() throws Exception {
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Holds the raw argument array of every call. Positions used below: 0 is the URL, 1 the
        // parameter map, 2 the response listener, and 3 the object whose parse method turns JSON
        // into the reply.
        List<Object[]> calls = new ArrayList<>();
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    calls.add(args);
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null);
                }));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeStatementActivity.class)
                .putExtra("extra_account_value", new TradeAccount("U100", "fd"));

        TradeStatementActivity activity = Robolectric.buildActivity(TradeStatementActivity.class, intent).setup().get();
        // Runs the tasks posted to the main looper, so the first statement request has been made
        // before the calls are searched.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.order_fund_statement), ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        // Picks the statement call that carries fund_account and skips any other calls. args is
        // null for a method that takes no arguments, which is why that case is checked first.
        Object[] request = calls.stream().filter(a -> a != null && a.length > 3 && String.valueOf(a[0]).contains("/statement/")
                && a[1] instanceof Map && ((Map<?, ?>) a[1]).containsKey("fund_account")).findFirst().orElseThrow(AssertionError::new);
        assertEquals("U100", ((Map<String, String>) request[1]).get("fund_account"));
        // The parse method is looked up on the parser's runtime class and called with the JSON;
        // its result then goes to the listener. The reply has result_code 60000, page 1 of
        // max_page 1, and a single row titled Deposit.
        Object reply = request[3].getClass().getMethod("parse", String.class).invoke(request[3],
                "{\"result_code\":\"60000\",\"result_data\":{\"page\":1,\"max_page\":1,\"list\":[{\"list_timestamp\":1700000000000,"
                        + "\"list_title\":\"Deposit\",\"list_amount\":\"+1,000.00\",\"list_currency\":\"USD\",\"list_date\":\"2023-11-14\"}]}}");
        ((ResponseListener<Object>) request[2]).onResponse(reply);
        List<String> texts = new ArrayList<>();
        // Polls up to 200 times with 10 ms sleeps, about 2 seconds, until "Deposit" shows. Each
        // round runs the looper, measures and lays out the window at 480 by 800, and collects the
        // texts again, so rows that only bind during layout become visible.
        for (int i = 0; i < 200 && !texts.contains("Deposit"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            texts.clear();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            collectTexts(root, texts);
        }
        assertTrue(texts.toString(), texts.contains("Deposit"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFullLastPageAsksForNoFurtherPage() throws Exception {
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        List<Object[]> calls = new ArrayList<>();
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    // Keeps only statement calls with at least four arguments, so calls.size()
                    // counts statement page requests alone.
                    if (args != null && args.length > 3 && String.valueOf(args[0]).contains("/statement/")) calls.add(args);
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null);
                }));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeStatementActivity.class)
                .putExtra("extra_account_value", new TradeAccount("U100", "fd"));
        TradeStatementActivity activity = Robolectric.buildActivity(TradeStatementActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Exactly one statement request after start-up: the first page.
        assertEquals(1, calls.size());

        // The only page, page 1 of 1, holds a full 20 statements.
        StringBuilder list = new StringBuilder();
        // Builds 20 entries with timestamps 1700000000000 through 1700000000019, all titled
        // Deposit, with a comma before every entry except the first.
        for (int i = 0; i < 20; i++) {
            list.append(i == 0 ? "" : ",").append("{\"list_timestamp\":").append(1700000000000L + i)
                    .append(",\"list_title\":\"Deposit\",\"list_amount\":\"+1.00\",\"list_currency\":\"USD\",\"list_date\":\"2023-11-14\"}");
        }
        // The reply goes to the single captured request: page 1 of max_page 1.
        Object[] request = calls.get(0);
        Object reply = request[3].getClass().getMethod("parse", String.class).invoke(request[3],
                "{\"result_code\":\"60000\",\"result_data\":{\"page\":1,\"max_page\":1,\"list\":[" + list + "]}}");
        ((ResponseListener<Object>) request[2]).onResponse(reply);
        List<String> texts = new ArrayList<>();
        // Waits for the rows as the first test does, but without forcing a measure and layout.
        for (int i = 0; i < 200 && !texts.contains("Deposit"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            texts.clear();
            collectTexts(activity.getWindow().getDecorView(), texts);
        }

        SmartRefreshLayout refreshLayout = activity.findViewById(R.id.refreshLayout);
        // Reads SmartRefreshLayout's private mLoadMoreListener and calls it directly instead of
        // simulating a swipe. If no listener is set, the call throws NullPointerException.
        java.lang.reflect.Field listener = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        listener.setAccessible(true);
        ((OnLoadMoreListener) listener.get(refreshLayout)).onLoadMore(refreshLayout);
        ShadowLooper.idleMainLooper();

        // Still one request: with page equal to max_page, loading more sends no second statement
        // request, even though the page is full.
        assertEquals(1, calls.size());
    }

    /**
     * Walks the view tree depth first, adding each TextView's text before visiting its children.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
