/*
 * Runs the find-people screens against a MockWebServer set up by hand. @Before answers the
 * industries list and industry 4's users, points AppConfig and FoundationConfig at the server, and
 * adds a proxy App provider when none is registered. @After clears the URL, removes every proxy
 * provider and stops the server. The test waits for two industries in the grid and clicks the
 * second one. It checks the started intent, builds RecommendUserByIndustryActivity from it, and
 * polls its fragments until the one for industry 4 lists ann.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.router.RouterFacade;
import com.rensara.router.PluginManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.methodProvider.CoreMethodProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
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

/**
 * Find people: the industries come from the server; tapping one opens its page of recommended
 * people, which the server lists by the industry's id.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendToFollowActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // This is a prefix test, so any query string after .json still gets the industries
                // answer.
                if (path.startsWith("/recommend/industries.json")) {
                    return new MockResponse().setBody("{\"list\":[{\"id\":3,\"name\":\"医药\"},{\"id\":4,\"name\":\"券商\"}]}");
                }
                // Only industry 4 has users; a request for industry 3 falls through to a 404.
                if (path.startsWith("/recommend/users_by_industry.json?industry_id=4")) {
                    return new MockResponse().setBody("{\"list\":[{\"id\":7,\"screen_name\":\"ann\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        // This is the same trailing-slash trim ApiServerRule does, giving a base URL without the
        // final slash.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // No error is ever intercepted, and every error callback does nothing.
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build();
        // The bare client is installed, with no origin redirect around it.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
        ApiManager.ensureInitialized();
        // the "App" plugin is still out of the build: a stand-in answers the base screen's calls
        plugins().putIfAbsent("App", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoreMethodProvider.class}, (p, m, a) -> null));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plugins() throws Exception {
        // Reads RouterFacade.INSTANCE's private router field and that router's private providers
        // map through reflection. getDeclaredField throws if either field is missing.
        Field router = RouterFacade.class.getDeclaredField("router");
        router.setAccessible(true);
        Field providers = PluginManager.class.getDeclaredField("providers");
        providers.setAccessible(true);
        // The map itself is returned, not a copy, so putIfAbsent and removeIf change the router's
        // own providers.
        return (Map<String, Object>) providers.get(router.get(RouterFacade.INSTANCE));
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        // Only proxy instances are removed. This drops the App provider added in start() but keeps
        // any real provider that putIfAbsent left in place.
        plugins().values().removeIf(p -> Proxy.isProxyClass(p.getClass()));
        server.shutdown();
    }

    @Test
    public void showsTheIndustriesAndAnIndustryPageShowsItsPeople() throws Exception {
        RecommendToFollowActivity activity = Robolectric.buildActivity(RecommendToFollowActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_talent);
        // Polls like ApiServerRule.await, with up to 300 rounds of a 10 ms sleep and a main-looper
        // idle, until the grid holds both industries.
        for (int i = 0; i < 300 && grid.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 picks the second industry, 券商, whose id is 4.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent carries the whole industry list and the tapped position, 1.
        ArrayList<IndustryOfUser> industries = next.getParcelableArrayListExtra("extra_industry_ids");
        assertEquals("券商", industries.get(1).getName());
        assertEquals(1, next.getIntExtra("extra_industry_position", -1));

        RecommendUserByIndustryActivity page = Robolectric.buildActivity(RecommendUserByIndustryActivity.class, next).setup().get();
        ViewPager pager = page.findViewById(R.id.vp_view_pager);
        // The pager opens on the tapped position, so the 券商 page is current.
        assertEquals(1, pager.getCurrentItem());
        ListView people = null;
        // The loop repeats until a fragment for industry 4 has a view whose adapter holds at least
        // one row.
        for (int i = 0; i < 300 && (people == null || people.getAdapter().getCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
            for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
                // Fragments are picked by their extra_industry_id argument, so pages for other
                // industries are skipped. requireArguments throws for a fragment that has no
                // arguments.
                if (fragment.requireArguments().getInt("extra_industry_id") == 4) {
                    // The fragment's root view is cast straight to ListView.
                    people = (ListView) fragment.getView();
                }
            }
        }
        // When no fragment for industry 4 shows a row within the loop, people may still be null
        // and this call throws.
        assertEquals("ann", ((User) people.getAdapter().getItem(0)).getScreenName());
    }
}
