/*
 * Runs the interest screen against a local mock server. The intent carries two subjects; both are
 * picked in the subject grid, and the next button sends their ids. The screen then asks for
 * suggested stocks and fills a second grid. Before the test, a do-nothing CoreMethodProvider proxy
 * goes into the router's provider map under App by reflection, and the server URL, foundation
 * client and ApiManager are set up. Afterwards the URL is cleared, the server stopped and proxy
 * providers removed.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.android.PathDispatcher;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The interest screen: the chosen subjects are submitted, then the suggested stocks are listed. */
@RunWith(RobolectricTestRunner.class)
public class InterestedActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final PathDispatcher paths = PathDispatcher.on(server);

    @SuppressWarnings("unchecked")
    private static Map<String, Object> providers() throws Exception {
        // RouterFacade.INSTANCE keeps its PluginManager in a private field named router, and the
        // manager keeps providers in a private map keyed by name. Both fields are read by
        // reflection so the test can write to that map.
        java.lang.reflect.Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        java.lang.reflect.Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        return (Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE));
    }

    /**
     * putIfAbsent leaves an App provider that is already registered in place; the proxy returns
     * null for every call.
     */
    @Before
    public void start() throws Exception {
        // The app module's plugin is not in the build: a provider that does nothing.
        providers().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class}, (p, m, a) -> null));
        AppContext.init(RuntimeEnvironment.getApplication());
        server.start();
        String url = server.url("/").toString();
        // Dropping the trailing slash of the server URL gives a base to which request paths are
        // appended.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build();
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
        ApiManager.ensureInitialized();
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
        // Removes every proxy provider, the one start added included; providers of ordinary
        // classes stay.
        providers().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Sleeps 10 ms and runs the main looper's queued work up to 300 times, about three
        // seconds, returning early once done holds. It never fails on timeout; the assertions
        // after it do.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void submitsTheChosenSubjectsThenListsTheSuggestedStocks() throws Exception {
        // Both answers are registered before the screen is built, so they are ready when it asks.
        paths.answer("/interest/subjects/submit", "{\"success\":true}");
        paths.answer("/interest/stocks",
                "{\"list\":[{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\",\"percent\":1.5},{\"symbol\":\"AAPL\",\"name\":\"苹果\",\"percent\":-0.4}]}");
        ArrayList<InterestSubject> subjects = new ArrayList<>();
        subjects.add(new InterestSubject(3, "白酒"));
        subjects.add(new InterestSubject(7, "科技"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterestedActivity.class)
                .putParcelableArrayListExtra("subject", subjects);
        InterestedActivity activity = Robolectric.buildActivity(InterestedActivity.class, intent).setup().get();

        GridView subjectGrid = activity.findViewById(R.id.gird_subject);
        // The two subjects from the intent make two grid cells.
        assertEquals(2, subjectGrid.getAdapter().getCount());
        // Picks positions 0 and 1, the subjects with ids 3 and 7; a null view is enough for
        // performItemClick.
        subjectGrid.performItemClick(null, 0, 0);
        subjectGrid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.tv_next).performClick();

        RecordedRequest submit = paths.take("/interest/subjects/submit");
        assertTrue(submit.getPath().startsWith("/interest/subjects/submit"));
        // The form body is URL-encoded: the ids are joined as 3,7, and the comma becomes %2C.
        assertTrue(submit.getBody().readUtf8().startsWith("ids=3%2C7"));
        // The stock request comes only after the submit answer, so the test waits until the server
        // has it.
        idleUntil(() -> paths.got("/interest/stocks"));
        RecordedRequest stocks = paths.take("/interest/stocks");
        assertTrue(stocks.getPath().startsWith("/interest/stocks"));
        GridView stockGrid = activity.findViewById(R.id.gird_assets);
        // The two served stocks reach the grid through the main looper, so the count is polled.
        idleUntil(() -> stockGrid.getAdapter().getCount() == 2);
        // Position 1 is the second entry of the served list.
        TextView name = stockGrid.getAdapter().getView(1, null, stockGrid).findViewById(R.id.name);
        assertEquals("苹果", name.getText().toString());
        // A final idle runs main-thread work still queued before stop shuts the server down.
        ShadowLooper.shadowMainLooper().idle();
    }
}
