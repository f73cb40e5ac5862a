/*
 * Checks the device lock page against canned replies. An HttpService proxy records every call's
 * arguments, a stub "App" plugin sits in the router's provider map, and a token provider returns
 * "d2". The reply helper finds a recorded call by its URL suffix, parses the JSON through that
 * call's own parser object and passes the result to the call's listener. After each test, the
 * proxy plugins and the token provider are cleared so neither carries into other tests.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.commonui.widget.SwitchView;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.adapter.DeviceListAdapter;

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

/** The device lock page shows the lock switch of the user's global settings and lists the signed-in devices, this one first. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockActivityTest {
    /**
     * Holds the argument array of each HttpService call in order: URL, parameters, listener,
     * parser object.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plugins() throws Exception {
        // Reads the providers map through the private router field of RouterFacade.INSTANCE, then
        // that router's private providers field.
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        return (Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE));
    }

    @After
    public void removeAppPlugin() throws Exception {
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
        // The token provider is set on the FoundationConfig singleton, so it is reset to null
        // here.
        FoundationConfig.getInstance().setTokenProvider(null);
    }

    @SuppressWarnings("unchecked")
    private void reply(String urlEnd, String body) throws Exception {
        for (Object[] args : calls) {
            // Because matching is on the suffix, "/device" does not pick up the "/settings/GLOBAL"
            // call.
            if (((String) args[0]).endsWith(urlEnd)) {
                ((ResponseListener<Object>) args[2]).onResponse(args[3].getClass().getMethod("parse", String.class).invoke(args[3], body));
                return;
            }
        }
        throw new AssertionError("no request to " + urlEnd);
    }

    @Test
    public void theLockSwitchAndTheDevicesComeFromTheReplies() throws Exception {
        // The stub answers null to every CoreMethodProvider or TradePage call and is removed in
        // the teardown.
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Records every request and hands back an HttpRequest proxy that does nothing, so replies
        // come only through reply().
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    calls.add(args);
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null);
                }));
        // The token "d2" matches the second device in the reply below; although d1 comes first in
        // the JSON, the list is expected to start with d2.
        FoundationConfig.getInstance().setTokenProvider(() -> "d2");

        // Once setup has run, the page's requests are already recorded, so they can be answered
        // next.
        DeviceLockActivity activity = Robolectric.buildActivity(DeviceLockActivity.class).setup().get();
        // enable_device_lock set to true should leave the lock switch opened.
        reply("/settings/GLOBAL", "{\"result_code\":\"60000\",\"result_data\":{\"enable_device_lock\":true}}");
        reply("/device", "{\"result_code\":\"60000\",\"result_data\":{\"list\":["
                + "{\"device_id\":\"d1\",\"device_os\":\"iOS 17\",\"updated_at\":1700000000000},"
                + "{\"device_id\":\"d2\",\"device_os\":\"Android 14\",\"updated_at\":1700000060000}]}}");

        assertTrue(((SwitchView) activity.findViewById(R.id.deviceLockSwitch)).isOpened());
        RecyclerView list = activity.findViewById(R.id.deviceLockList);
        List<com.sollenex.xueying.trade.account.model.DeviceInfo> devices = ((DeviceListAdapter) list.getAdapter()).getList();
        // Both devices from the reply are kept.
        assertEquals(2, devices.size());
        assertEquals("this device first", "Android 14", devices.get(0).getDeviceOs());
    }

    /**
     * Only the device request is answered; a result_data with no list must give an empty adapter
     * list rather than an error.
     */
    @Test
    public void aReplyWithoutADeviceListShowsAnEmptyList() throws Exception {
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), (HttpService) Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    calls.add(args);
                    return Proxy.newProxyInstance(HttpRequest.class.getClassLoader(), new Class<?>[]{HttpRequest.class}, (r, m, a) -> null);
                }));
        FoundationConfig.getInstance().setTokenProvider(() -> "d2");

        DeviceLockActivity activity = Robolectric.buildActivity(DeviceLockActivity.class).setup().get();
        reply("/device", "{\"result_code\":\"60000\",\"result_data\":{}}");

        RecyclerView list = activity.findViewById(R.id.deviceLockList);
        assertEquals(0, ((DeviceListAdapter) list.getAdapter()).getList().size());
    }
}
