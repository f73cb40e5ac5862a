/*
 * Drives the fund home screen end to end under Robolectric. Each test gives a MockWebServer a
 * path-based dispatcher, starts it, points HttpClient at it and sets up the app and session. It
 * then opens a bare fund link from a plain activity and builds FundMainActivity from the intent
 * that link started. Finally it pumps the main looper until a module title appears. The server
 * must be started before its URL is read, and the base URL must be set before the activity is
 * built, so that every request the page makes reaches the dispatcher.
 */
package com.sollenex.fund.commonlib.mainpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.FundMainActivity;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A fund link without a path opens the fund home page (FundMainActivity): it lays its modules out
 * from the index_config asset, asks the server for the module list, loads each module and keeps
 * the fixed modules with the optional ones the server names, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class FundHomePageTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, and
     * stop() shuts it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void theHomePageShowsTheModulesTheServerSends() throws Exception {
        // The dispatcher matches on path prefixes; any other path gets a 404, so only the modules
        // named here receive a body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/index/config")) {
                    // The server's list names MODULE_GIFT twice and adds a name the client does
                    // not know, so the saved set can show how both cases are handled.
                    return new MockResponse().setBody("[\"MODULE_ZS\",\"MODULE_GIFT\",\"MODULE_UNKNOWN\",\"MODULE_GIFT\"]");
                }
                if (request.getPath().startsWith("/index/module/zs")) {
                    return new MockResponse().setBody("{\"module_title\":\"Hot indexes\",\"items\":[]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        ComponentLoader.getAppBridge().refreshSession(app);

        // A bare activity acts as the context the link is opened from; Robolectric records the
        // intent it starts instead of launching anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openUrlFromContext returns true when the route manager handled the link.
        assertTrue(RouteManager.getInstance().openUrlFromContext(from, "https://funds.example"));
        // getNextStartedActivity takes the recorded intent, whose extras are then handed on
        // unchanged to the activity built below.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FundMainActivity.class.getName(), intent.getComponent().getClassName());
        FundMainActivity activity = Robolectric.buildActivity(FundMainActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // This waits for the module's title to show up. Each round advances the main looper by 100
        // ms of fake time and sleeps 50 ms of real time so the network threads can answer. After
        // 60 rounds, about 3 s of real time, it gives up, and the next assertion fails.
        for (int i = 0; i < 60 && FundPages.findText(root, "Hot indexes") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(FundPages.findText(root, "Hot indexes"));
        // the fourteen fixed modules and the gift module once; the unknown name is dropped
        Set<String> saved = UserSettings.getInstance().getIndexConfig();
        // A set cannot hold the second MODULE_GIFT anyway, so the count tests the unknown name: 14
        // + 1 = 15, and keeping MODULE_UNKNOWN would make 16.
        assertEquals(15, saved.size());
        assertTrue(saved.contains("MODULE_GIFT"));
    }

    @Test
    public void aMoneyFundModuleWithOneFundShowsThatFund() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/index/config")) {
                    // An empty module list still shows the money fund module below, so that module
                    // is loaded whether or not the server names it.
                    return new MockResponse().setBody("[]");
                }
                if (request.getPath().startsWith("/index/module/mf")) {
                    // One item; only fd_name and yield_name are checked on screen, not yield or
                    // fd_code.
                    return new MockResponse().setBody("{\"module_title\":\"Money funds\",\"items\":"
                            + "[{\"fd_name\":\"Cash Plus\",\"yield_name\":\"7-day yield\",\"yield\":\"2.3456\",\"fd_code\":\"000001\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        ComponentLoader.getAppBridge().refreshSession(app);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RouteManager.getInstance().openUrlFromContext(from, "https://funds.example"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        FundMainActivity activity = Robolectric.buildActivity(FundMainActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60 && FundPages.findText(root, "Money funds") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(FundPages.findText(root, "Money funds"));
        assertNotNull(FundPages.findText(root, "Cash Plus"));
        assertNotNull(FundPages.findText(root, "7-day yield"));
    }
}
