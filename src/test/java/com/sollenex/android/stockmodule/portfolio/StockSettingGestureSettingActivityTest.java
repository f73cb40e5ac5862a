package com.sollenex.android.stockmodule.portfolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;

import com.sollenex.android.config.AppConfig;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watch list's gesture setting: its picture shows the chosen mode, and a choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class StockSettingGestureSettingActivityTest {

    /** The server has no setting for this user: the page shows the stored one (none, so the default). */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        StockSettingStore.cacheGestureSetting(null);
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
    }

    @After
    public void forgetTheChoice() throws Exception {
        StockSettingStore.cacheGestureSetting(null);
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void choosingTheIndexModeShowsItsPictureAndKeepsIt() {
        StockSettingGestureSettingActivity activity = Robolectric.buildActivity(StockSettingGestureSettingActivity.class).setup().get();
        ImageView picture = activity.findViewById(R.id.display_pic);
        assertEquals(R.drawable.gesture_group, shadowOf(picture.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.gesture_index).performClick();

        assertEquals(R.drawable.gesture_index, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(2, StockSettingStore.getGestureSetting().getValue());
    }
}
