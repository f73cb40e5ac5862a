/*
 * Opens the /simulation_order route through the framework's URL opener from a bare activity,
 * passing a caller bundle, and reads the intent that was started. It must target
 * SimulationOrderActivity. Both the bundle's EXTRA_ORDER_TYPE and the query's EXTRA_SYMBOL must
 * arrive in the one bundle stored under EXTRA_PARAMS.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The /simulation_order route opens the simulated order screen with the caller's values as its params bundle. */
@RunWith(RobolectricTestRunner.class)
public class SimulationOrderRouteTest {

    @Test
    public void theRouteHandsTheCallersBundleOnAsTheScreensParams() {
        // The App plugin is fetched before the route is opened.
        RouterFacade.INSTANCE.getPlugin("App");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ORDER_TYPE", "SELL");

        // open must return true for this path before the started intent is read.
        assertTrue(DefaultUrlOpener.INSTANCE.open(caller, "/simulation_order?EXTRA_SYMBOL=SH600000", bundle));

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(SimulationOrderActivity.class.getName(), started.getComponent().getClassName());
        Bundle params = started.getBundleExtra(SimulationOrderActivity.EXTRA_PARAMS);
        assertEquals("SELL", params.getString("EXTRA_ORDER_TYPE"));
        // The query value and the caller's bundle value end up side by side in the same params
        // bundle.
        assertEquals("SH600000", params.getString("EXTRA_SYMBOL"));
    }
}
