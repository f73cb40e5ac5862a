/*
 * Calls H5RequestHelper.batchRequest with a recording Page and checks the order of callbacks. In
 * the success case, the merged answer is passed to callJs with the results in url order, and the
 * done name goes to loadUrl. In the failure case, runScript gets the error name, and the done name
 * then goes to showToast.
 */
package com.sollenex.android.base.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.gear.common.js.JsBridgeHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A page's batch of api calls goes out as one merged request and comes back to it in order. */
@RunWith(RobolectricTestRunner.class)
public class H5RequestHelperTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    @Test
    public void theMergedAnswersGoToThePageInTheOrderOfItsUrls() throws Exception {
        Page page = new Page();
        // The answer lists key "2" before key "1". The expected callJs parameter puts {"name":"a"}
        // first and [2] second, so results follow the keys' numeric order, which matches the urls'
        // order, not the order in the JSON.
        api.answer("/apimerge/result", "{\"2\":{\"result\":[2]},\"1\":{\"result\":{\"name\":\"a\"}}}");
        H5RequestHelper.batchRequest(page.activity, page, Arrays.asList("/v4/a.json", "/v4/b.json"),
                "onOk", "onDone", "onError");
        // Waits for two calls: the result callback and the done callback.
        ApiServerRule.await(() -> page.calls.size() >= 2);

        assertTrue(api.paths.stream().anyMatch(p -> p.startsWith("/apimerge/result")));
        assertEquals(Arrays.asList("callJs onOk [{\"name\":\"a\"},[2]]", "loadUrl onDone"), page.calls);
    }

    @Test
    public void aFailedBatchCallsTheErrorCallback() throws Exception {
        Page page = new Page();
        // the server has no answer for the merged request
        H5RequestHelper.batchRequest(page.activity, page, Arrays.asList("/v4/a.json"),
                "onOk", "onDone", "onError");
        // Both callbacks come even on failure, so waiting for two calls does not hang.
        ApiServerRule.await(() -> page.calls.size() >= 2);

        assertEquals(2, page.calls.size());
        // Only the tid is recorded for runScript, so the error's script text is not checked.
        assertTrue(page.calls.get(0), page.calls.get(0).startsWith("runScript onError"));
        assertEquals("showToast onDone", page.calls.get(1));
    }

    /** The web page's side of the bridge: records what the helper calls. */
    private static class Page implements JsBridgeHost {
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * A real Robolectric activity, passed both as the helper's first argument and through
         * getActivity.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        @Override
        public View getWebView() {
            return null;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void setPageTitle(String title) {
        }

        @Override
        public void setLoading(boolean isLoading) {
        }

        @Override
        public void showToast(String toast) {
            calls.add("showToast " + toast);
        }

        @Override
        public void loadUrl(String url) {
            calls.add("loadUrl " + url);
        }

        @Override
        public void runScript(String tid, String json) {
            calls.add("runScript " + tid);
        }

        @Override
        public void callJs(String func, String param) {
            calls.add("callJs " + func + " " + param);
        }
    }
}
