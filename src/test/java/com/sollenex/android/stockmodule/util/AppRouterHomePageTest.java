/*
 * Checks that AppRouter's home fragment is a FundCenterFragment and that, hosted in
 * StockSingleFragmentActivity, it shows four pages, the first titled "热销" and the last "定投排行".
 * Setup first loads rise and fall colours into PrivilegeConfig, then points the app server URL and
 * the foundation client at a MockWebServer. The test builds a fresh activity from the fragment's
 * class and idles the main looper before reading the ViewPager. Teardown clears the URL and shuts
 * the server down.
 */
package com.sollenex.android.stockmodule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.FundCenterFragment;
import com.sollenex.util.PrivilegeConfig;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The quotes tab's page through AppRouter: with no app plugin registered, the home page is the fund
 * center, which opens with its four fund tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRouterHomePageTest {

    /**
     * No reply is queued on this server; the test reads only the pager's adapter, not any loaded
     * fund data.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        // the rise/fall colours the app's start would load
        PrivilegeConfig.Config colors = new PrivilegeConfig.Config();
        colors.greaterCode = 0xFFF24957;
        colors.lessCode = 0xFF1AAA5E;
        colors.equalCode = 0xFF8A8D94;
        colors.currentVersion = "red_up";
        colors.savedVersion = "red_up";
        // This runs before any fragment or activity is created, so everything built in the test
        // sees these values.
        PrivilegeConfig.getInstance().refreshSource(colors);
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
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
                }).build());
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theHomePageOpensAsTheFundCenterWithItsTabs() {
        Fragment home = AppRouter.getHomeFragment();
        assertTrue(home instanceof FundCenterFragment);

        // Only the class is passed, so the activity makes its own instance; the home fragment
        // itself is checked only for its type.
        Intent intent = StockSingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), home.getClass());
        StockSingleFragmentActivity activity = Robolectric.buildActivity(StockSingleFragmentActivity.class, intent).setup().get();
        // Runs work posted to the main thread during setup before the pager is read.
        ShadowLooper.idleMainLooper();

        ViewPager pager = activity.findViewById(R.id.pager);
        // Positions 0 and 3 are the first and last of the four pages.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("热销", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("定投排行", pager.getAdapter().getPageTitle(3).toString());
    }
}
