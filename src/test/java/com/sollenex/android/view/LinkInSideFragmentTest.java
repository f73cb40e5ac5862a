/*
 * Adds LinkInSideFragment to a host activity with an on-site URL, then feeds an off-site URL to
 * the web view's client. The web view is expected to keep its page, and the link is expected to go
 * out as an ACTION_VIEW intent.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The inside link page keeps links off the app's site out of its web view and hands them to the system. */
@RunWith(RobolectricTestRunner.class)
public class LinkInSideFragmentTest {

    @Test
    public void aLinkOffTheSiteOpensOutsideTheWebView() {
        ActivityController<SherlockFragmentActivity> controller = Robolectric.buildActivity(SherlockFragmentActivity.class);
        // The theme is set before setup, so the activity is created with it.
        controller.get().setTheme(R.style.ActionBarWhiteTheme);
        SherlockFragmentActivity host = controller.setup().get();
        LinkInSideFragment fragment = new LinkInSideFragment();
        Bundle args = new Bundle();
        args.putString(LinkInSideFragment.URL_PATH, "https://app.example/help");
        fragment.setArguments(args);
        // commitNow creates the fragment's view at once, so it can be read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView web = fragment.getView().findViewById(R.id.webview);
        // The URL loaded before the off-site link is recorded, so it can be compared afterwards.
        String shown = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page");

        // The page is loaded with query parameters appended after "?".
        assertTrue(shown, shown.startsWith("https://app.example/help?"));
        // An unchanged last URL shows that the off-site link was not loaded in the web view.
        assertEquals(shown, shadowOf(web).getLastLoadedUrl());
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/page", opened.getDataString());
    }
}
