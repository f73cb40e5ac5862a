/*
 * Checks that the start chain fetches the like configuration from the stubbed server and stores it
 * in SnowballPrefs. It also checks that an answer whose like_config has no feed_scope leaves an
 * empty stored value. storedAfterStart runs the whole chain once per server answer, and the test
 * calls it twice in a row.
 */
package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start chain fetches the like button's configuration and stores it where the timeline reads it. */
@RunWith(RobolectricTestRunner.class)
public class LikeConfigManagerTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule();

    /**
     * Seeding "old" lets the loop tell a fresh store from a leftover. The loop runs at most 100
     * rounds of 20 ms, about two seconds, and idles the main looper so posted work can run. On
     * timeout it returns whatever is stored, possibly still "old".
     */
    private static String storedAfterStart() throws InterruptedException {
        SnowballPrefs.setLikeConfig(RuntimeEnvironment.getApplication(), "old");
        AppInitializer.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && "old".equals(SnowballPrefs.getLikeConfig(RuntimeEnvironment.getApplication(), "")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return SnowballPrefs.getLikeConfig(RuntimeEnvironment.getApplication(), "");
    }

    @Test
    public void theStartStoresTheConfigAndAConfigWithoutScopeClearsIt() throws Exception {
        server.answer("/getLikeConfig", "{\"success\":true,\"like_config\":{\"feed_scope\":[\"3\"],\"like_gif\":\"g\"}}");
        assertTrue(storedAfterStart().contains("\"feed_scope\":[\"3\"]"));

        server.answer("/getLikeConfig", "{\"success\":true,\"like_config\":{\"like_gif\":\"g\"}}");
        assertEquals("", storedAfterStart());
    }
}
