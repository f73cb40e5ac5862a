/*
 * Drives the main settings screen under Robolectric. Tests that talk to the server point
 * AppConfig's server URL at a MockWebServer, answer paths through PathDispatcher, and configure
 * FoundationConfig with an HTTP client before building the activity. Work that finishes off the
 * main thread is awaited by polling the main looper. The remaining tests read labels, switches and
 * visibility straight after setup. The After hook clears the server URL so later tests do not
 * inherit this server.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.rensara.framework.image.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppConstants;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.stockmodule.stockdetail.adapter.SingleChoiceAdapter;
import com.sollenex.android.PathDispatcher;
import com.sollenex.android.view.UserInfoShowActivity;
import com.sollenex.gear.account.AccountPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen hides the account rows from an anonymous user and shows the stored stock
 * colour; choosing another colour in its sheet sends it and shows it once the server accepts it.
 * Its edit-info button shows the card of the signed-in user that the user cache keeps. The theme,
 * font, stock colour and cache rows show their labels, and each switch the word for what it switches;
 * the night switch, which nothing sets or hears (the theme is chosen under 主题设置), is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSettingActivityTest {

    /**
     * Every test gets a fresh server instance, because JUnit creates a new test object for each
     * test method.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Routes requests by path: answer registers a canned body for a path, and take returns the
     * request recorded for that path.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @After
    public void stop() throws Exception {
        // AppConfig is a singleton, so without this reset the next test would keep a URL pointing
        // at a server that has been shut down.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void anAnonymousUserChangesTheStockColour() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();
        // The answer is registered before the server starts and before the activity is built, so
        // it is in place as soon as a request arrives.
        paths.answer("/user/settings/stock_color.json", "{\"success\":true}");
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        // The interceptor's shouldIntercept returns false for every error code, and its other
        // callbacks do nothing.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override public boolean shouldIntercept(String errorCode) { return false; }
                    @Override public void onErrorIntercept(SNBFApiError apiError) { }
                    @Override public void onError(Throwable e) { }
                    @Override public void onGc() { }
                }).build());

        NewSettingActivity activity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        // With no user signed in, both the account section and the logout button start out GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_account_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_logout).getVisibility());
        TextView stockColour = activity.findViewById(R.id.text_stock_color);
        assertEquals("红涨绿跌", stockColour.getText().toString());

        activity.findViewById(R.id.btn_stock_color).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.rcl_list);
        ((SingleChoiceAdapter) list.getAdapter()).setSelectedPosition(0);
        sheet.findViewById(R.id.tv_submit).performClick();

        RecordedRequest request = paths.take("/user/settings/stock_color.json");
        assertEquals("/user/settings/stock_color.json", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("color=0"));
        // Polls for at most 500 rounds of 10 ms, about 5 seconds, idling the main looper on each
        // round so the server's reply can update the label. The assertion after the loop reports a
        // timeout.
        for (int i = 0; i < 500 && !"绿涨红跌".contentEquals(stockColour.getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals("绿涨红跌", stockColour.getText().toString());
    }

    @Test
    public void theEditInfoButtonShowsTheSignedInUsersCard() {
        // The user id 42 is written both to AccountPreferences and to the user cache, so the
        // screen can find the cached user for the signed-in id.
        AccountPreferences.setUserId(42);
        User user = new User();
        user.setUserId(42);
        user.setScreenName("老王");
        UserCacheManager.getInstance().saveUser(user);
        NewSettingActivity activity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();

        activity.findViewById(R.id.btn_edit_info).performClick();
        // The card is built from the intent the edit button started, so it receives exactly the
        // extras the settings screen put on it.
        UserInfoShowActivity card = Robolectric.buildActivity(UserInfoShowActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("老王", ((TextView) card.findViewById(R.id.user_show_body_name)).getText().toString());
        // The user has no gender or place set, so the line is expected to read the two default
        // strings, each followed by two spaces.
        assertEquals(card.getString(R.string.unknow_gender) + "  " + card.getString(R.string.place_default) + "  ",
                ((TextView) card.findViewById(R.id.user_show_body_gender)).getText().toString());
    }

    @Test
    public void theThemeFontColourAndCacheRowsShowTheirLabels() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();

        View root = Robolectric.buildActivity(NewSettingActivity.class).setup().get().getWindow().getDecorView();

        for (String label : List.of("主题设置", "字体大小", "涨跌颜色", "清除缓存")) {
            // Each label is checked separately, and on failure the message shows every text found
            // under the window's decor view.
            assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, label));
        }
    }

    @Test
    public void eachSwitchShowsWhatItSwitches() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();

        NewSettingActivity activity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();

        // Each switch's label is taken as the first child of the switch's parent, so the test
        // relies on that layout: label first, then switch, inside a shared ViewGroup.
        Map.of(R.id.water_mark_checkbox, "上传图片添加水印", R.id.screen_shot_share_checkbox, "截屏后提示分享",
                R.id.thumb_up_checkbox, "点赞震动", R.id.video_play_background_checkbox, "视频后台播放",
                R.id.video_float_window_checkbox, "视频小窗播放")
                .forEach((id, label) -> assertEquals(label, String.valueOf(((TextView) ((ViewGroup) activity
                        .findViewById(id).getParent()).getChildAt(0)).getText())));
    }

    @Test
    public void theNightSwitchThatNothingHearsIsNotShown() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ApiManager.ensureInitialized();

        NewSettingActivity activity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.night_theme_checkbox).getVisibility());
    }

    @Test
    public void afterClearingTheCacheAnotherHostsImageGetsNoTokenCookies() throws Exception {
        // The image path is answered before the server starts, so the download below gets a body
        // back.
        paths.answer("/a.png", "image");
        server.start();
        NewSettingActivity activity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();

        activity.findViewById(R.id.btn_clear_cache).performClick();
        // the io worker runs its tasks in turn: this one runs once the image loader is set up anew
        CountDownLatch cleared = new CountDownLatch(1);
        RxSchedulers.ioWorker.schedule(cleared::countDown);
        assertTrue(cleared.await(5, TimeUnit.SECONDS));

        // The URL carries the token query, and the image comes from the mock server's host. After
        // the cache is cleared, that request must arrive without a Cookie header.
        ImageLoader.INSTANCE.download(server.url("/a.png?" + AppConstants.tokenQuery).toString());
        assertNull(paths.take("/a.png").getHeader("Cookie"));
    }
}
