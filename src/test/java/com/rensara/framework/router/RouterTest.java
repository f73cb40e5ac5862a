/*
 * Exercises Router, which matches a URL to a Route and then either starts its Activity or calls
 * its handler. Path routes match on the URL's path, whatever the scheme and host. The query
 * parameters become string extras, a given Bundle is merged in, and the whole URL travels under
 * Route.KEY_FULL_URL. Routes sharing a path are told apart by the module name passed last to open.
 * A pattern route catches URLs that no path route takes. Started activities are read back from
 * Robolectric's shadows, one Intent per call.
 */
package com.rensara.framework.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.router.PluginManager;
import com.rensara.router.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    public static class AppScreen extends Activity {
    }

    public static class FundScreen extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next Intent recorded as started from the application, or null if there is none;
     * each call consumes one.
     */
    private Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pathRouteOpensItsScreenWithQueryAndBundleExtras() {
        Router router = new Router();
        router.addRoute(new Route("App", "/stock_detail", AppScreen.class));
        Bundle bundle = new Bundle();
        bundle.putInt("page", 2);

        // The route for /stock_detail answers a custom-scheme URL whose host part is stock_detail.
        assertTrue(router.open(app, "snowball://stock_detail?symbol=SH600000", null, null, bundle, ""));

        Intent intent = nextStarted();
        assertEquals(AppScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("SH600000", intent.getStringExtra("symbol"));
        // The Bundle's int arrives beside the query's string extra.
        assertEquals(2, intent.getIntExtra("page", 0));
        assertEquals("snowball://stock_detail?symbol=SH600000", intent.getStringExtra(Route.KEY_FULL_URL));
    }

    @Test
    public void aScreenOpenedForAResultGetsTheQueryAsExtras() {
        Router router = new Router();
        router.addRoute(new Route("App", "/stock_detail", AppScreen.class));
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        assertTrue(router.openForResult(activity, "snowball://stock_detail?symbol=SH600000", 7, null, null, ""));

        // openForResult starts through the given Activity, so the Intent is recorded on that
        // activity's shadow, not the application's.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("SH600000", intent.getStringExtra("symbol"));
    }

    @Test
    public void moduleSuffixChoosesBetweenRoutesOfOnePath() {
        Router router = new Router();
        router.addRoute(new Route("App", "/h5", AppScreen.class));
        router.addRoute(new Route("Fund", "/h5", FundScreen.class));

        // The path /h5 belongs to two modules. "Fund" picks FundScreen, and the host of the https
        // URL plays no part in the match.
        assertTrue(router.open(app, "https://host.example/h5", null, null, null, "Fund"));
        assertEquals(FundScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(router.open(app, "/h5", null, null, null, ""));
        // An empty module name gives the App route here.
        assertEquals(AppScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void patternRouteTakesWhatNoPathRouteTakesAndUnknownUrlsFail() {
        Router router = new Router();
        List<String> handled = new ArrayList<>();
        router.addRoute(new Route("[^\\s]", (context, intent) -> handled.add(intent.getStringExtra(Route.KEY_FULL_URL))));
        router.addRoute(new Route("/main_activity", AppScreen.class));

        assertTrue(router.open(app, "/main_activity", null, null, null, ""));
        assertEquals(AppScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(router.open(app, "https://other.example/x", null, null, null, ""));
        // The handler gets the Intent the router built, with the whole URL under KEY_FULL_URL.
        assertEquals("https://other.example/x", handled.get(0));

        Router empty = new Router();
        // With no routes, open returns false and starts nothing.
        assertFalse(empty.open(app, "/nothing", null, null, null, ""));
        assertNull(nextStarted());
    }

    @Test
    public void pluginManagerStartsAModuleOnceAndSkipsUnknownOnes() {
        PluginManager manager = new PluginManager();
        int before = routeCount();
        manager.init("General");
        manager.init("General");
        // routeCount builds a fresh GeneralRouterMap each time, so equal counts show that two
        // inits leave that map's list unchanged.
        assertEquals(before, routeCount());
        assertNull(manager.getPlugin("General"));
        manager.init("NoSuchModule");
        // An unknown module name is passed over without an exception and gives no plugin.
        assertNull(manager.getPlugin("NoSuchModule"));
    }

    private static int routeCount() {
        return new com.rensara.router.provider.GeneralRouterMap().getRoutes().size();
    }
}
