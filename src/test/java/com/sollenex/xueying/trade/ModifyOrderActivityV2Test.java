/*
 * Opens the newer order edit page on two orders, with a stub "App" plugin and an HttpService that
 * never replies. The first test checks the title, side and type labels for a sell limit order. The
 * second opens a limit-on-close order, picks the auction entry of the type menu and checks that
 * the fragment in the container is still the same instance. Each test adds the stub through the
 * router's private provider map, and every proxy plugin is removed afterwards.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.google.gson.Gson;
import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.TrustDeed;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new order edit page opens on the order's side and type, under the edit title. */
@RunWith(RobolectricTestRunner.class)
public class ModifyOrderActivityV2Test {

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
        // Removes every dynamic-proxy plugin, taking out the "App" stub so it does not carry into
        // the next test.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    @Test
    public void aSellLimitOrderOpensForEditing() throws Exception {
        // putIfAbsent keeps an existing "App" entry; the stub answers null to every
        // CoreMethodProvider or TradePage call.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Requests get an HttpRequest proxy whose methods return null, so the page never receives
        // a reply.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        // A SELL LIMIT order for 10 at 180.5, valid for the day.
        TrustDeed deed = new Gson().fromJson("{\"symbol\":\"AAPL\",\"securityName\":\"Apple\",\"type\":0,\"orderId\":\"O77\","
                + "\"orderSide\":\"SELL\",\"orderType\":\"LIMIT\",\"priceStr\":\"180.5\",\"quantity\":\"10\",\"timeInForce\":\"DAY\"}", TrustDeed.class);

        // newIntent sits on the Kotlin companion object, hence the Companion access; it takes the
        // account and the order.
        ModifyOrderActivityV2 activity = Robolectric.buildActivity(ModifyOrderActivityV2.class, ModifyOrderActivityV2.Companion.newIntent(
                RuntimeEnvironment.getApplication(), new TradeAccount("U100", "fd"), deed)).setup().get();

        assertEquals(activity.getString(R.string.order_edit), ((TextView) activity.findViewById(R.id.order_title_default_text)).getText().toString());
        // SELL in the order shows the sell label, and LIMIT below shows the limit label.
        assertEquals(activity.getString(R.string.order_sell), ((TextView) activity.findViewById(R.id.order_side_text)).getText().toString());
        assertEquals(activity.getString(R.string.order_lmt), ((TextView) activity.findViewById(R.id.order_type_text)).getText().toString());
    }

    @Test
    public void pickingTheAuctionTypeAClosingAuctionOrderAlreadyHasKeepsItsForm() throws Exception {
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) ->
                        Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null)));
        // A BUY order of type LIMIT_ON_CLOSE, which the test expects to belong to the auction
        // entry of the type menu.
        TrustDeed deed = new Gson().fromJson("{\"symbol\":\"AAPL\",\"securityName\":\"Apple\",\"type\":0,\"orderId\":\"O78\","
                + "\"orderSide\":\"BUY\",\"orderType\":\"LIMIT_ON_CLOSE\",\"priceStr\":\"180.5\",\"quantity\":\"10\",\"timeInForce\":\"DAY\"}", TrustDeed.class);
        ModifyOrderActivityV2 activity = Robolectric.buildActivity(ModifyOrderActivityV2.class, ModifyOrderActivityV2.Companion.newIntent(
                RuntimeEnvironment.getApplication(), new TradeAccount("U100", "fd"), deed)).setup().get();
        // The form is captured before the menu acts, so the instances can be compared afterwards.
        BaseOrderFragment form = activity.getOrderFragment();

        // The type menu opens with "auction" selected; the user taps it
        activity.createOrderTypeMenu(form).selectByTag("AUCTION");
        // Commits any fragment transaction the selection queued, so the lookup below sees the
        // container's final state.
        activity.getSupportFragmentManager().executePendingTransactions();

        // assertSame rather than equals: a replaced form, even one of the same class, would fail.
        assertSame(form, activity.getSupportFragmentManager().findFragmentById(R.id.order_fragment_container));
    }
}
