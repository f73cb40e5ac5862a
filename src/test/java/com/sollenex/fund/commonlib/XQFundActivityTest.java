package com.sollenex.fund.commonlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.account.setting.AboutPage;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** A link may open the fund screen before the fund tab has loaded the fund modules: the screen loads them and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class XQFundActivityTest {

    @Test
    public void loadsTheFundModulesBeforeItOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        // No fund module loaded yet (earlier tests of this JVM may have loaded them).
        Field services = ServiceRegistry.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(ServiceRegistry.getInstance())).clear();
        Field interceptors = RouteManager.class.getDeclaredField("interceptors");
        interceptors.setAccessible(true);
        ((List<?>) interceptors.get(RouteManager.getInstance())).clear();

        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class,
                new Intent(app, XQFundActivity.class).putExtra("key_page_id", 54)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getPageController().getCurrentPage() instanceof AboutPage);
    }
}
