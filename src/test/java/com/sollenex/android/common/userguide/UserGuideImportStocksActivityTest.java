package com.sollenex.android.common.userguide;

import static org.junit.Assert.assertTrue;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.methodProvider.CoreMethodProvider;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skipping the stock import is remembered and closes the guide page. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideImportStocksActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void skipIsRemembered() throws Exception {
        // The app module's plugin (its router loop is not in the build yet): a provider that does nothing.
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        ((java.util.Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE))).putIfAbsent("App",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CoreMethodProvider.class}, (p, m, a) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        UserGuideImportStocksActivity activity = Robolectric.buildActivity(UserGuideImportStocksActivity.class).setup().get();

        activity.findViewById(R.id.tv_skip).performClick();

        assertTrue(SnowballPrefs.getUserSkipImportStock(activity, false));
        assertTrue(activity.isFinishing());
    }

    @After
    @SuppressWarnings("unchecked")
    public void removePlugin() throws Exception {
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        ((java.util.Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE))).values()
                .removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }
}
