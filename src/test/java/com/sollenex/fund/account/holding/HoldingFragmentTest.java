/*
 * Opens MainActivity, switches to the fund tab and checks the holding list that the account module
 * shows from a MockWebServer. openFundTab answers /account/mine with one fund holding, logs in a
 * user and turns the fund tab on through a preference. It then idles and lays out a very tall
 * window until the fund's name is visible. The tests read the visible texts or click a row or the
 * buy entry, and check the intent MainActivity starts: its target class, page id and extras.
 */
package com.sollenex.fund.account.holding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.widget.MainTabHost;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The app's fund tab shows the account module's holding page with the holdings the server answers; a tapped holding opens its page, 买基金 the fund search. */
@RunWith(RobolectricTestRunner.class)
public class HoldingFragmentTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // Puts back an empty fund tab config, so the shown tab does not carry into later tests
        // that share the preferences.
        PreferenceHelper.putString("fund_tab_config", "{}");
        server.shutdown();
    }

    @Test
    public void theFundTabListsTheServersHoldings() throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(openFundTab().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Harbor Gold Fund"));
    }

    @Test
    public void aTappedHoldingOpensItsPage() throws Exception {
        MainActivity activity = openFundTab();
        View row = findText(activity.getWindow().getDecorView(), "Harbor Gold Fund");
        // Climbs from the name's TextView to its nearest clickable ancestor, which is the row that
        // handles the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XQFundActivity.class.getName(), started.getComponent().getClassName());
        // Holding pages open as page 93, with the fund code from fdCode passed in the key_data
        // bundle.
        assertEquals(93, started.getIntExtra("key_page_id", -1));
        assertEquals("000216", started.getBundleExtra("key_data").getString("key_code"));
    }

    @Test
    public void theBuyFundEntryOpensTheFundSearch() throws Exception {
        MainActivity activity = openFundTab();
        activity.findViewById(R.id.buy_fund_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XQFundActivity.class.getName(), started.getComponent().getClassName());
        // The buy entry opens XQFundActivity with an open-url key, not with a page id.
        assertEquals("url_open_search", started.getStringExtra("key_open_url"));
    }

    /** The fund tab of a fund user whose holdings the server answers, once the list shows them. */
    private MainActivity openFundTab() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/account/mine")) {
                    // One fund holding, code 000216, plus an account whose user may trade. The
                    // tests below expect the code and name from this answer.
                    return new MockResponse().setBody("{\"holdingSummary\":{\"items\":[{\"type\":\"fund\",\"fdCode\":\"000216\","
                            + "\"fdName\":\"Harbor Gold Fund\",\"dailyGain\":1.5,\"holdGain\":12.5}]},"
                            + "\"account\":{\"user\":{\"openTrade\":true}}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        // Turns the fund tab on before MainActivity is built, so the tab exists when it is looked
        // up.
        PreferenceHelper.putString("fund_tab_config", "{\"show\":true}");
        User user = new User();
        user.setUid("8001");
        user.setAccessToken("token-8001");
        // Logs in a fund user with a token, so the holding request is made as that user.
        LoginManager.getInstance().setUser(user, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The tab host is found by type, since the test holds no id for it.
        find(root, MainTabHost.class).setCurrentTabByTag(MainTabHost.FUND_TAG);

        // At most 100 rounds. Each round idles the looper and re-lays out the window, because list
        // rows are created only once there is layout space for them.
        for (int i = 0; i < 100 && findText(root, "Harbor Gold Fund") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 12000); // tall enough for every row of the list
            Thread.sleep(50);
        }
        return activity;
    }

    /**
     * Matches only views that are shown, on an exact text match. The search is depth-first and
     * returns the first match, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first; returns the first view of the type, which may be the root itself, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        // Collects the text of each shown TextView in tree order; hidden views are skipped.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
