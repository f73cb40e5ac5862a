package com.sollenex.android.common.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.router.Route;
import com.rensara.router.provider.AppRouterMap;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.h5.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The customer service link of the trade pages opens the customer service page in the H5 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {

    @Test
    public void customerServiceOpensItsPageInTheH5Screen() {
        // As AppRouterPlugin.init registers them with the program's router.
        for (Route route : new AppRouterMap().getRoutes()) {
            DefaultUrlOpener.INSTANCE.addRoute(route);
        }
        Application app = RuntimeEnvironment.getApplication();

        SessionHelper.refreshSession(app);

        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SnowBall.buildUrl("/service/customservice"), intent.getStringExtra("url"));
    }
}
