/*
 * Robolectric test that starts the pattern lock settings page with a stored lock interval of 10,
 * then checks which rows show the selected icon and that the interval selector is hidden. For the
 * duration of the test, the router's "App" plugin is a proxy that returns null. cleanUp removes
 * the proxy plugins and writes the interval back to 0, so later tests start from that value.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock setting page ticks the stored lock interval; without a pattern the interval rows stay hidden. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockSettingActivityTest {

    /**
     * Reaches the live plugin map of the router singleton through the private fields router and
     * providers. A put or removal on the returned map changes what the app resolves.
     */
    @SuppressWarnings("unchecked")
    private static java.util.Map<String, Object> plugins() throws Exception {
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        return (java.util.Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE));
    }

    @After
    public void cleanUp() throws Exception {
        // Only proxy plugins are removed, so a leftover proxy can't be reused through putIfAbsent
        // in a later test.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
        // The interval is reset to 0 with putInt instead of being removed.
        XYTradeStorageHelp.getTradeStorage().putInt("lock_interval_time", 0);
    }

    @Test
    public void theStoredIntervalIsTicked() throws Exception {
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class, TradePage.class}, (proxy, method, args) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        // Set before the activity is built, so the page reads 10 during setup; 10 is expected to
        // tick the ten-minute row.
        XYTradeStorageHelp.getTradeStorage().putInt("lock_interval_time", 10);

        PatternLockSettingActivity activity = Robolectric.buildActivity(PatternLockSettingActivity.class).setup().get();

        // Each interval row holds its own lock_time_selected_icon, so the icon is looked up inside
        // that row. The ten-minute row shows its icon while the every-time row hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_ten_min).findViewById(R.id.lock_time_selected_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lock_every_time).findViewById(R.id.lock_time_selected_icon).getVisibility());
        // No pattern is stored in this test, so the whole interval selector is expected to be
        // GONE, even though an interval is stored.
        assertEquals(View.GONE, activity.findViewById(R.id.lock_time_select_view).getVisibility());
    }
}
