/*
 * Drives the update-trade-password screen through Robolectric at its new-password step and reads
 * the step's description after each six-digit entry. Before the activity is built, the test
 * registers a proxy "App" provider in the router's provider map, which it reaches by reflection.
 * It also initialises AppContext, and FoundationConfig with a proxy HTTP service whose methods
 * return null. The @After hook then drops every proxied provider from that map.
 */
package com.sollenex.xueying.trade.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.TradePage;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new trade password of six equal digits or a run of digits is refused; another one goes on to the confirm step. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTradePasswordActivityTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plugins() throws Exception {
        // Reads the private router field of RouterFacade.INSTANCE, then that object's private
        // providers field, and returns the live map itself, so puts and removals change what the
        // router holds; the router value must be a PluginManager or the second get throws
        // IllegalArgumentException.
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        return (Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE));
    }

    @After
    public void removeAppPlugin() throws Exception {
        // Removes every provider whose class is a dynamic proxy class, which covers the "App"
        // entry the test adds; providers of any other class stay.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    /**
     * The description is read right after setText with no looper step between, so the screen's
     * reaction to the typed text must happen within setText for the assertions to see it.
     */
    private static String enter(UpdateTradePasswordActivity activity, String password) {
        EditText input = activity.findViewById(R.id.password_input);
        input.setText(password);
        return ((TextView) activity.findViewById(R.id.update_password_description)).getText().toString();
    }

    @Test
    public void weakNewPasswordsAreRefused() throws Exception {
        // putIfAbsent keeps a provider already registered under "App"; the proxy implements both
        // CoreMethodProvider and TradePage and answers every call with null.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> null));
        // Step 1001 with extra_is_set_trade_password true opens the screen at the step whose
        // prompt is account_enter__transaction_password, as the first assertion shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateTradePasswordActivity.class)
                .putExtra("extra_modify_password_step", 1001)
                .putExtra("extra_is_set_trade_password", true);
        UpdateTradePasswordActivity activity = Robolectric.buildActivity(UpdateTradePasswordActivity.class, intent).setup().get();
        String newPasswordStep = activity.getString(R.string.account_enter__transaction_password);

        // 777777 (six equal digits) and 345678 (an ascending run) leave the prompt unchanged,
        // while 583921 moves it to the re-enter string.
        assertEquals(newPasswordStep, enter(activity, "777777"));
        assertEquals(newPasswordStep, enter(activity, "345678"));
        assertEquals(activity.getString(R.string.account_reenter__transaction_password), enter(activity, "583921"));
    }
}
