/*
 * Builds a gzip tar bundle in memory that holds only rn_routes.json with one route, serves it from
 * a MockWebServer, and points the match_version answer at it together with the bundle's MD5. Once
 * RnBundleManager reports the update, it opens WebFragment in SingleFragmentActivity on a link
 * whose path is the route's path. It then checks that the web fragment holds a ReactNativeFragment
 * tagged "rn" whose root layout contains a ReactRootView, and that the activity is not finishing.
 */
package com.sollenex.android.rn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;
import com.sollenex.android.R;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.home.webcontainer.WebFragment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RnBundleManager starts with the program and loads the route table of the bundle the server names: a link on one
 * of its routes opens the route's React Native page, which the React Native stand-in is asked to start.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeRouteTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().origin("https://config.example");

    @Test
    public void aLinkOnARouteOfTheServersTableOpensItsReactNativePage() throws Exception {
        // The React instance manager must already exist before any bundle has been fetched.
        assertNotNull(ReactNativeHolder.INSTANCE.getReactInstanceManager());
        byte[] routes = "[{\"module\":\"RoadShow\",\"title\":\"路演\",\"path\":\"/roadshow\"}]".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bundle = new ByteArrayOutputStream();
        // try-with-resources closes the tar and the gzip stream under it, writing their trailers,
        // so the byte array read later holds a complete archive.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bundle))) {
            TarArchiveEntry entry = new TarArchiveEntry("rn_routes.json");
            // The entry's size goes into the tar header, so it is set to the exact byte count
            // before putArchiveEntry and the write.
            entry.setSize(routes.length);
            tar.putArchiveEntry(entry);
            tar.write(routes);
            tar.closeArchiveEntry();
        }
        MockWebServer bundles = new MockWebServer();
        bundles.enqueue(new MockResponse().setBody(new Buffer().write(bundle.toByteArray())));
        server.answer("/mpaas/rn/releases/match_version", "{\"data\":{\"version\":\"1\",\"url\":\""
                + bundles.url("/rn.tgz") + "\",\"checksum\":\"" + DigestUtils.md5Hex(bundle.toByteArray()) + "\"}}");
        AtomicBoolean updated = new AtomicBoolean();
        // The emitted boolean is copied into updated, and await holds the test until it is true,
        // so the route table has been loaded before the page opens.
        RnBundleManager.getInstance().checkUpdateAsync(false).subscribe(updated::set);
        ApiServerRule.await(updated::get);

        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), WebFragment.class,
                        WebFragment.Companion.newInstance(true, "https://app.example/roadshow?id=3").getArguments()))
                .setup().get();
        // Idling the main looper runs the fragment work the link posted, so the child page exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment web = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The React Native page is a child of the web fragment and is found by its tag "rn", not
        // by container id.
        Fragment page = web.getChildFragmentManager().findFragmentByTag("rn");
        assertTrue(String.valueOf(page), page instanceof ReactNativeFragment);
        assertFalse(activity.isFinishing());
        assertTrue(((ViewGroup) page.getView().findViewById(R.id.root_layout)).getChildAt(0) instanceof ReactRootView);
        bundles.shutdown();
    }
}
