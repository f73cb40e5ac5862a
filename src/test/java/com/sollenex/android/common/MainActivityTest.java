/*
 * Builds MainActivity under Robolectric with the app's own application and an ApiServerRule that
 * answers the home timeline. It checks the tab host and its pages, the my tab's sign-in rows, link
 * handling and the first-start privacy dialog. Screens are read through the window's decor view
 * with ApiServerRule's text helpers. Asynchronous work is waited on with ApiServerRule.await, and
 * started activities are read from the activity's shadow. Two helpers close the class: one
 * collects tab titles in view order, the other renders a view into a bitmap so its pixels can be
 * checked.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollenex.android.R;
import com.sollenex.android.ShownViews;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.common.account.LoginActivity;
import com.sollenex.android.common.widget.MainTabHost;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.home.HomeFragment;
import com.sollenex.android.community.my.MyHomeFragment;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioCombinationFragment;
import com.sollenex.android.trade.fragment.TradeHomeFragment;
import com.sollenex.gear.account.AccountPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher opens on the tab bar of the app's pages; "extra_notification" 11 opens the "my" tab, whose
 * sign-in rows a signed-out user sees and presses.
 * Without an extra it opens the home tab, whose followed timeline asks for its first page and lists it.
 * The app's links (its own scheme's and its site's) open it, and it opens their screens.
 * A new user's first start asks for the privacy agreement over the home tab, on a card with its 不同意 and 同意.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One status with title 年报读后 is served; the home test waits for that title to appear.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/v4/statuses/home_timeline",
            "{\"next_max_id\":-1,\"home_timeline\":[{\"id\":21,\"title\":\"年报读后\",\"text\":\"正文\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}}]}");

    @Test
    public void theHomeTabLoadsTheFollowedTimeline() throws Exception {
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The timeline loads asynchronously, so the test waits for its title before asserting.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "年报读后"));

        assertEquals(MainTabHost.HOME_TAG, activity.mainTabHost.getCurrentTabTag());
        // server.paths holds the requested paths. The first page must be asked with count=10, and
        // the list is the failure message so a miss shows what was requested.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/v4/statuses/home_timeline") && p.contains("count=10")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "年报读后"));
    }

    @Test
    public void showsTheTabsAndOpensTheTabOfItsExtra() {
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();

        // Extra 11 selects the my tab; without an extra the home tab opens, as the timeline test
        // checks.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 11);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        List<String> titles = new ArrayList<>();
        // Titles are gathered from each tab_name view under the tab host in child order, so the
        // expected list follows the bar's order.
        collectTabNames(activity.mainTabHost, titles);
        // the fund tab shows only when the remote config turns it on
        assertEquals(List.of("星桥", "行情", "交易", "我的"), titles);
        assertEquals(MainTabHost.MY_TAG, activity.mainTabHost.getCurrentTabTag());
        // each tab page carries its own bar: no window bar over the tabs
        assertNull(activity.getSupportActionBar());
    }

    @Test
    public void aSignedOutUserSeesTheSignInRowsOfTheMyTab() {
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 11);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // texts(root) is the failure message, so a missing row shows every text on screen.
        for (String row : List.of("手机号登录", "帐号密码登录", "微信", "微博", "QQ")) {
            assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, row));
        }
        View password = activity.findViewById(R.id.rl_login);
        // getGlobalVisibleRect returns true only if some part of the row is visible, so a hidden
        // or off-screen row fails here.
        assertTrue(password.getGlobalVisibleRect(new Rect()));
        password.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.MODE_ACCOUNT, login.getIntExtra("extra_mode", 0));
    }

    @Test
    public void aClickOnATabShowsItsPage() {
        // Robolectric binds no service by itself: as a device does, hand the quotes tab the message service's binder
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabWidget tabs = activity.mainTabHost.getTabWidget();
        Class<?>[] pages = {HomeFragment.class, PortfolioCombinationFragment.class, TradeHomeFragment.class, MyHomeFragment.class};
        // from the last tab back to the home tab, which is open at the start
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildTabViewAt(i).performClick();
            // The fragment transaction of the switch runs on the main looper and is settled by
            // this idle before the lookup.
            ShadowLooper.idleMainLooper();
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag(activity.mainTabHost.getCurrentTabTag());
            assertTrue(pages[i].getName(), pages[i].isInstance(page) && page.isVisible());
        }
    }

    @Test
    public void theAppsLinksOpenItAndItOpensTheirScreens() throws Exception {
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
        Intent stockLink = new Intent(Intent.ACTION_VIEW, Uri.parse("xueqiu://S/SH600000"));
        Intent statusLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/1234/5678"));
        // Resolution goes through the manifest's intent filters: both the scheme link and the site
        // link resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(stockLink, 0).activityInfo.name);
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(statusLink, 0).activityInfo.name);
        // the launcher's older name, which StartupHelper looks for, is the main screen too
        assertEquals(MainActivity.class.getName(), app.getPackageManager().getActivityInfo(
                new ComponentName(app, "com.sollenex.android.view.WelcomeActivityAlias"), 0).targetActivity);

        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(stockLink).setClass(app, MainActivity.class)).setup();
        Intent stock = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UrlRouter.STOCK_DETAIL, stock.getComponent().getClassName());
        assertEquals("SH600000", stock.getStringExtra("extra_string_symbol"));

        // newIntent delivers the second link to the running activity through onNewIntent.
        controller.newIntent(new Intent(statusLink).setClass(app, MainActivity.class));
        Intent status = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UrlRouter.STATUS_DETAIL, status.getComponent().getClassName());
        // The site link's path /1234/5678 leads to the status detail, with its last segment, 5678,
        // as the id.
        assertEquals(5678L, status.getLongExtra("extra_long_id", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as the start command draws it
    public void aNewUsersFirstStartShowsThePrivacyDialogOnItsOwnCardWithItsButtons() {
        // A signed-out anonymous user who has not been shown the agreement is the case in which
        // the dialog appears.
        AccountPreferences.setAnonymousUser(true);
        PrivacyAgreementHelper.INSTANCE.setPrivacyShown(false);
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // the home tab asks two seconds after it shows (HomeFragment.scheduleExposureReport, FollowersWindowManager)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // getLatestDialog gives the last dialog Robolectric saw created, or null if there was
        // none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        View card = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // its own background, not the timeline under its transparent window: the card's corner is opaque
        assertEquals(0xFF, drawn(card).getPixel(2, 2) >>> 24);
        for (int id : new int[] {R.id.tv_title, R.id.tv_dis_agree, R.id.tv_agree}) {
            // Each of the title and both buttons must have a size, be on screen and draw some
            // pixels; the resource entry name in the message tells which one failed.
            View shown = dialog.findViewById(id);
            assertTrue(shown.getResources().getResourceEntryName(id) + " has no size",
                    shown.getWidth() > 0 && shown.getHeight() > 0 && shown.getGlobalVisibleRect(new Rect()));
            assertTrue(shown.getResources().getResourceEntryName(id) + " draws nothing", ShownViews.drawsSomething(shown));
        }
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.tv_dis_agree)).getText().toString());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.tv_agree)).getText().toString());

        dialog.findViewById(R.id.tv_agree).performClick();
        // Pressing 同意 dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    private static Bitmap drawn(View view) {
        // ARGB_8888 keeps the alpha channel the opacity check reads; the bitmap takes the view's
        // laid-out size, so the view must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void collectTabNames(View view, List<String> titles) {
        // A tab_name view is read as a TextView and not searched further; any other group is
        // searched depth first.
        if (view.getId() == R.id.tab_name) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabNames(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
