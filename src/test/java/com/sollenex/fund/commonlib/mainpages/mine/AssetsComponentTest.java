/*
 * Checks that AssetsComponent does not bring back stale amounts after they have been cleared.
 * FundPages.open supplies a running activity, used only as the context for the holder's parent.
 * The component is then bound to amounts, bound to null, and the eye icon is toggled twice.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The assets header of the 我的 page (AssetsComponent): the user's amounts, which the eye icon
 * hides and shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsComponentTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void afterTheAmountsAreGoneTheEyeShowsPlaceholdersNotTheOldAmounts() throws Exception {
        // Every request fails, so only the locally bound values reach the holder.
        Activity activity = FundPages.open(server, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        }, new Intent().putExtra("key_open_url", "https://funds.example/topics"));
        // The hide setting starts off, so the first eye tap hides and the second shows again.
        UserSettings.getInstance().setHideAssets(false);
        AssetsComponent component = new AssetsComponent("https://funds.example/my-money");
        AssetsComponent.AssetsViewHolder holder = component.createViewHolder(new FrameLayout(activity));

        AssetsComponent.AssetsInfo info = new AssetsComponent.AssetsInfo();
        info.totalAssets = 12345.67;
        component.bindViewHolder(holder, info);
        // A null binding stands for the amounts being gone; after it the total reads "--" rather
        // than 12345.67.
        component.bindViewHolder(holder, null);
        assertEquals("--", holder.totalAssetsView.getText().toString());

        // Hide then show: the re-shown text must still be "--", not the 12345.67 bound earlier.
        holder.hideAssetsView.performClick();
        holder.hideAssetsView.performClick();
        assertEquals("--", holder.totalAssetsView.getText().toString());
    }
}
