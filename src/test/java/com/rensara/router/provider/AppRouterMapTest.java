/*
 * Registers every Route of AppRouterMap with the shared DefaultUrlOpener and opens two URLs
 * through it. An https URL with the path /p/create starts CreateCubeActivity. The bare path
 * /my/cubes with a Bundle starts CubeListActivity carrying that Bundle's extra.
 * DefaultUrlOpener.INSTANCE is a singleton, and nothing here removes the added routes.
 */
package com.rensara.router.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.router.Route;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.cube.CubeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRouterMapTest {

    @Test
    public void appRoutesOpenTheScreensTheMapNames() {
        // As AppRouterPlugin.init registers them with the program's router.
        for (Route route : new AppRouterMap().getRoutes()) {
            DefaultUrlOpener.INSTANCE.addRoute(route);
        }
        Application app = RuntimeEnvironment.getApplication();

        // Only the path counts: the site's host and scheme do not affect which screen opens.
        assertTrue(DefaultUrlOpener.INSTANCE.open(app, "https://site.example/p/create"));
        assertEquals(CreateCubeActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", 42L);
        assertTrue(DefaultUrlOpener.INSTANCE.open(app, "/my/cubes", bundle));
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CubeListActivity.class.getName(), intent.getComponent().getClassName());
        // The Bundle's long arrives unchanged; the default of -1 would show it missing.
        assertEquals(42L, intent.getLongExtra("extra_user_id", -1));
    }
}
