/*
 * Builds a module folder on disk named after a host and a path, lets JsProcessorRegistry scan it,
 * and checks which page URLs resolve to a local file. It also checks how the resolved bridge
 * rewrites the URL before passing it to the host's loadUrl.
 */
package com.sollenex.gear.common.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsProcessorRegistryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pagesOfADownloadedModuleOpenFromItsFolder() throws Exception {
        // The folder layout is host then module: portal.example is the host and fund the first
        // path segment a page URL carries.
        File module = new File(folder.getRoot(), "portal.example/fund");
        module.mkdirs();
        new File(module, "detail.html").createNewFile();
        SnowballWebManager.init(SnowballWebConfig.builder().build());
        JsProcessorRegistry registry = new JsProcessorRegistry(folder.getRoot().getPath());
        // Called only after the folder and detail.html exist and after SnowballWebManager is
        // initialised.
        registry.refresh();

        // A sub-domain of a trusted host finds the host's module folder.
        JsBridge bridge = registry.findProcessor("https://m.portal.example/fund/detail");
        assertNotNull(bridge);
        RecordingHost host = new RecordingHost();
        // The query string is kept: ?id=3 is appended after the local path of detail.html in the
        // file URL.
        bridge.invoke(host, "https://m.portal.example/fund/detail?id=3");
        assertEquals("file://" + new File(module, "detail.html").getPath() + "?id=3", host.loaded.get(0));

        // A page with no file in the module, or a path outside the module folder, resolves to
        // null.
        assertNull(registry.findProcessor("https://m.portal.example/fund/missing"));
        assertNull(registry.findProcessor("https://m.portal.example/other/detail"));
    }

    /**
     * Host stub that only records the URLs passed to loadUrl; every other member does nothing or
     * returns null.
     */
    private static class RecordingHost implements JsBridgeHost {
        final List<String> loaded = new ArrayList<>();

        @Override public View getWebView() { return null; }
        @Override public Activity getActivity() { return null; }
        @Override public void setPageTitle(String title) { }
        @Override public void setLoading(boolean isLoading) { }
        @Override public void showToast(String toast) { }
        @Override public void loadUrl(String url) { loaded.add(url); }
        @Override public void runScript(String tid, String json) { }
        @Override public void callJs(String func, String param) { }
    }
}
