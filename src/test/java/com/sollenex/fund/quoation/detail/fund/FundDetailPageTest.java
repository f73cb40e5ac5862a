/*
 * Runs the fund detail page in a Robolectric activity against a MockWebServer that answers only
 * the fund detail path. The first test opens a fund link and checks three things: the window's
 * current page is the fund detail page, it holds the link's code, and the detail request reached
 * the server. The second test draws the window frame by frame and checks the bottom bar's two
 * buttons. The dispatcher records each request path in a thread-safe list, which the test thread
 * polls. The field helper reads private state through reflection.
 */
package com.sollenex.fund.quoation.detail.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.ShownViews;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.quoation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * A fund link opens the fund detail page through the quotation routes, for the code of the link,
 * and the page asks for that fund's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class FundDetailPageTest {
    /**
     * Each test gets its own server, and stop() shuts it down after every test, started or not.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Written on the server's dispatch thread while the test thread reads it, hence a
     * copy-on-write list rather than a plain ArrayList.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aFundLinkOpensTheDetailPageOfItsCode() throws Exception {
        // Every request passes through here, so each path is recorded before it is answered,
        // including paths that get a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Matching on the prefix lets a query string after the code still get the fund
                // body.
                if (request.getPath().startsWith("/fund/000216")) {
                    return new MockResponse().setBody("{\"fd_code\":\"000216\",\"fd_name\":\"Harbor Gold ETF\","
                            + "\"type_desc\":\"ETF\",\"unit_nav\":\"1.2345\"}");
                }
                // Any other call gets a 404, so the page sees only the one detail response.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        // App setup, image loading and the session are prepared before the activity is built,
        // because setup() runs the activity's creation at once.
        AppInitializer.init(app);
        // Under Robolectric Fresco.initialize stops at SoLoader's native library dir, before the
        // drawee views get their controller supplier: the test sets up what it would
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        // The session is refreshed after init, since the bridge comes from the loader that init
        // has just set up.
        ComponentLoader.getAppBridge().refreshSession(app);

        // The link travels in the key_open_url extra, and the activity routes it to a page while
        // setup() runs.
        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class, new Intent(app, XQFundActivity.class)
                .putExtra("key_open_url", "https://funds.example/fund/000216")).setup().get();
        // Polls for up to 40 rounds of idling the main looper and sleeping 50 ms, about two
        // seconds, and stops early once the exact path "/fund/000216" has been seen. A path with a
        // query string does not end the wait early.
        for (int i = 0; i < 40 && !paths.contains("/fund/000216"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The window controller is private to the activity, so it is read by reflection.
        WindowController controller = (WindowController) field(activity, "windowController");
        assertEquals(FundDetailPage.class, controller.getCurrentPage().getClass());
        // fd_code is read from the page itself, so this checks the code the page took from the
        // link, not the server's body.
        assertEquals("000216", field(controller.getCurrentPage(), "fd_code"));
        // The recorded paths become the failure message, so a miss shows what was actually
        // requested.
        assertTrue(paths.toString(), paths.contains("/fund/000216"));
    }

    /** The page's bottom bar shows 定投 and 买入 with their words (the plain help line took the row from them). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBottomBarShowsAipAndBuy() throws Exception {
        // auto_invest_status 1 is the only field besides the code, and it is what the bar's
        // buttons are built from.
        XQFundActivity activity = FundPages.open(server, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/fund/000216")
                        ? new MockResponse().setBody("{\"fd_code\":\"000216\",\"auto_invest_status\":1}")
                        : new MockResponse().setResponseCode(404);
            }
        }, new Intent().putExtra("key_open_url", "https://funds.example/fund/000216"));
        // The decor view is drawn directly, so the views are laid out and drawn without a real
        // screen.
        View window = activity.getWindow().getDecorView();
        // the window slides the page in as it draws, frame by frame
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Sixty rounds, each advancing the main looper by 100 ms and then drawing one frame, give
        // six seconds of looper time for the page's slide-in to finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            window.draw(frame);
        }
        TextView aip = window.findViewById(R.id.open_aip);
        TextView buy = window.findViewById(R.id.take_order);
        // Both labels are joined with a space, so one assertion checks both texts and their order
        // in the message.
        assertEquals("定投 买入", aip.getText() + " " + buy.getText());
        // Text alone could sit on a hidden or empty view; drawsSomething is checked for each
        // button as well.
        assertTrue(ShownViews.drawsSomething(aip));
        assertTrue(ShownViews.drawsSomething(buy));
    }

    /**
     * getDeclaredField finds only fields declared by that exact class, so the loop climbs the
     * superclasses until it finds the name. After Object it stops and throws NoSuchFieldException
     * with the name.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
