package com.sollenex.android.base.h5.djwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The trade tab's private-fund page: a DJWebViewFragment made for a url loads that url in its web
 * view, beneath the error and loading views of the common layout.
 */
@RunWith(RobolectricTestRunner.class)
public class DJWebViewFragmentTest {

    @Test
    public void aPageMadeForAUrlLoadsItInItsWebView() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String url = "https://stocks.example/f/home/my?hide_btn=true";
        DJWebViewFragment fragment = DJWebViewFragment.newInstance(url);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup root = fragment.getView().findViewById(R.id.rootLayout);
        assertTrue(root.getChildAt(0) instanceof DJOpenObservableWebView);
        assertEquals(url, shadowOf((DJOpenObservableWebView) root.getChildAt(0)).getLastLoadedUrl());
    }
}
