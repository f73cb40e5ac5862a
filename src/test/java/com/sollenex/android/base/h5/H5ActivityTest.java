package com.sollenex.android.base.h5;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.design.web.SnowballWebView;
import com.sollenex.android.common.initializer.CommonInitializer;
import com.sollenex.gear.common.js.SnowballWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The /h5 screen opens its page in the web bridge's page, whose handlers answer the page's js calls. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @Test
    public void aJsCallOfThePageReachesTheBridgesHandler() {
        // the start chain's (SplashLoadTask) set-up of the shared screens, the web bridge's included
        CommonInitializer.init(RuntimeEnvironment.getApplication());
        // create() is enough here, because the test only reads the intent of the next started
        // activity.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class,
                new Intent().putExtra("url", "https://app.example/p/page")).create().get();
        // The started intent is replayed as-is, so the web view activity receives whatever extras
        // H5Activity put on it.
        SnowballWebViewActivity page = Robolectric.buildActivity(SnowballWebViewActivity.class,
                Shadows.shadowOf(h5).getNextStartedActivity()).setup().get();
        SnowballWebView webView = find(page.getWindow().getDecorView());

        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "js://{\"name\":\"alert\",\"title\":\"t\",\"message\":\"已保存\"}");
        assertEquals("已保存", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Depth-first search of the view tree that returns the first SnowballWebView found, or null
     * when there is none. A null result makes the shadowOf call in the test fail.
     */
    private static SnowballWebView find(View view) {
        if (view instanceof SnowballWebView) {
            return (SnowballWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SnowballWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
