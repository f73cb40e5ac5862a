/*
 * Relies on the running application having started the App plugin. RouterFacade.getPlugin("App")
 * is expected to be an AppProviderImpl, and its routes, reached through DefaultUrlOpener, start
 * StockFollowersActivity with the Bundle's extras. The second test uses the same plugin as a
 * CoreMethodProvider to apply a theme to a bare ContextThemeWrapper while ThemeManager holds night
 * mode. It then reads the resolved background attribute.
 */
package com.sollenex.android;

import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.stock.stockdetail.StockFollowersActivity;
import com.sollenex.methodProvider.CoreMethodProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts the "App" plugin, whose routes open the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AppRouterPluginTest {

    @Test
    public void theAppPluginRoutesAPathToItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing in this test registers the plugin, so it must come from the application's own
        // start.
        Object plugin = RouterFacade.INSTANCE.getPlugin("App");
        assertTrue(plugin instanceof AppProviderImpl);

        Bundle bundle = new Bundle();
        bundle.putString("extra_symbol", "SH600519");
        // A bare path with no scheme is routed, and the Bundle's string passes through as an
        // extra.
        assertTrue(DefaultUrlOpener.INSTANCE.open(app, "/stock_followers", bundle));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StockFollowersActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SH600519", started.getStringExtra("extra_symbol"));
    }

    @Test
    public void stockScreensTakeTheNightThemeFromThePluginInNightMode() {
        Application app = RuntimeEnvironment.getApplication();
        // night mode as the app holds it (in memory; the stored flag may be another test's)
        ThemeManager.getInstance().setTheme(SNBThemeType.NIGHT);
        android.view.ContextThemeWrapper screen = new android.view.ContextThemeWrapper(app, 0);
        ((CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App")).applyTheme(screen);

        android.util.TypedValue value = new android.util.TypedValue();
        // The attribute is resolved while night mode is set, and day is restored before the
        // assert, so a failing assert does not leave the shared ThemeManager in night mode.
        screen.getTheme().resolveAttribute(R.attr.attr_bg_color, value, true);
        ThemeManager.getInstance().setTheme(SNBThemeType.DAY);
        assertEquals(0xFF161A22, value.data);
    }
}
