/*
 * Runs MainActivity under Robolectric against ApiServerRule's local server to test the "my" tab,
 * opening it with an intent whose notification extra is 11. The first test signs a user in through
 * AccountSession and waits until the last menu title from the served config appears. It then
 * checks every title and the badge text. The second test drags the refresh layout down with
 * synthetic touch events and expects the banner above it to rise from alpha 0. Checks go through
 * ApiServerRule's await, shows and texts helpers on the window's decor view.
 */
package com.sollenex.android.community.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.R;

import com.google.gson.Gson;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "my" tab of a signed-in user asks for its menu config (profileMenuConfig_V12) and shows its fortune, activity and setting entries. */
@RunWith(RobolectricTestRunner.class)
public class MyHomeFragmentTest {

    /**
     * Config for the profileMenuConfig_V12 key: three groups of entries, where the second group
     * has a jump title and an entry carrying a badge message.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/mpaas/config/content.json?keys=profileMenuConfig_V12",
            "{\"data\":{\"profileMenuConfig_V12\":{\"update_type\":1,\"timestamp\":1,\"content\":[{\"list\":[{\"title\":\"我的基金\"}]},"
                    + "{\"jump_title\":\"全部活动\",\"list\":[{\"title\":\"新手任务\",\"badge_msg\":\"领奖励\"}]},{\"list\":[{\"title\":\"帮助与反馈\"}]}]}}}");

    @Test
    public void showsTheEntriesOfItsMenuConfig() throws Exception {
        // A logon result with a non-anonymous user id 7, stored in the AccountSession singleton so
        // the tab opens signed in.
        AccountSession.getInstance().saveLogonResult(new Gson().fromJson(
                "{\"accessToken\":\"token-1\",\"expiresIn\":30,\"user\":{\"id\":7,\"anonymous\":false,\"screenName\":\"\"}}",
                LoginResult2.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 11);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits for the last group's only title. The loop below then checks all four texts.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "帮助与反馈"));

        // Three entry titles plus the badge message of the second group's entry.
        for (String entry : List.of("我的基金", "新手任务", "领奖励", "帮助与反馈")) {
            // On failure, the message lists the paths the server saw and every text on screen.
            assertTrue(server.paths + ApiServerRule.texts(root), ApiServerRule.shows(root, entry));
        }
    }

    @Test
    public void theQuotationBannerShowsOnlyWhileThePageIsPulledDown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 11);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View banner = activity.findViewById(R.id.recorded_layout);
        View page = activity.findViewById(R.id.refreshLayout);
        // The banner is fully transparent while the page rests.
        assertEquals(0f, banner.getAlpha(), 0f);

        long now = SystemClock.uptimeMillis();
        // All events share one down time and event time; only the y coordinate changes.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Fifteen moves, from y 120 to 400 in steps of 20, drag the page 300 px below the
        // touch-down at y 100.
        for (int y = 120; y <= 400; y += 20) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertTrue("the banner's alpha while pulled: " + banner.getAlpha(), banner.getAlpha() > 0f);
    }
}
