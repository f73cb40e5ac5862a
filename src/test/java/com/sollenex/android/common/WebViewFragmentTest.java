/*
 * Builds WebViewFragment's arguments with its newInstance factory and hosts the fragment in
 * SingleFragmentActivity. It then uses Robolectric's WebView shadow to check the last URL loaded
 * by the first_webview view.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web view page loads the link it is given in its first web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void loadsItsLink() {
        // Only the arguments Bundle is kept, and it is passed on with the fragment class to
        // SingleFragmentActivity.createIntent.
        Bundle args = WebViewFragment.newInstance("https://app.example/news/7", false, 0, "test").getArguments();
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), WebViewFragment.class, args))
                .setup().get();

        WebView web = activity.findViewById(R.id.first_webview);
        // getLastLoadedUrl reports what loadUrl received, so no page is actually fetched.
        assertEquals("https://app.example/news/7", shadowOf(web).getLastLoadedUrl());
    }
}
