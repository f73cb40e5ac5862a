/*
 * Opens MainActivity on the trade tab for a user with a saved broker account, with or without a
 * stored gesture pattern. It checks whether the lock view (confirm_pattern_view) is in the
 * hierarchy, that it paints over the page and keeps taps from it, and whether coming online again
 * locks the page. openTradeTab runs init, saves the account, builds the activity and idles the
 * looper. setPattern writes the cells and the enable flag. The order of these two calls decides
 * whether the start-up sees a pattern. forget() removes both after each test.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.patternlock.PatternLockHelper;
import com.sollenex.android.trade.patternlock.PatternView.PatternCell;
import com.sollenex.android.view.UpdatePasswordActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The trade tab's 沪深 page is covered by the gesture lock only where a pattern is set. */
@RunWith(RobolectricTestRunner.class)
public class TradePatternLockTest {
    private final SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
    /**
     * The keys here are snake_case, and the lock test below finds the trader_name text on the
     * page, so that name has to come through this parse.
     */
    private final TradeAccount account = GsonHolder.getGson().fromJson(
            "{\"tid\":\"GLZQ\",\"aid\":\"88001\",\"trade_broker\":{\"tid\":\"GLZQ\",\"trader_name\":\"长江证券\"}}",
            TradeAccount.class);

    @After
    public void forget() {
        PatternLockHelper.clearPattern(app);
        TradeUtils.deleteAccount(account);
    }

    @Test
    public void withoutAPatternThePageShows() {
        // With no pattern stored, the start-up adds no lock view, so the lookup returns null.
        assertNull(openTradeTab().findViewById(R.id.confirm_pattern_view));
    }

    @Test
    public void aSetPatternLocksThePage() {
        // The pattern is stored before openTradeTab, so the start-up already finds one and lays
        // the lock over the page.
        setPattern();
        assertNotNull(openTradeTab().findViewById(R.id.confirm_pattern_view));
    }

    /**
     * The lock laid over the page (TradeFragment.showPatternLock) covers it with the screen's background, so the
     * account's name is not drawn through it, and it holds the touches on its empty area, so a tap there does not
     * reach the page under it (here the 当日盈亏 explanation's button at the page's top left).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLockCoversThePageAndHoldsItsTouches() {
        setPattern();
        View decor = openTradeTab();
        ViewGroup lock = decor.findViewById(R.id.confirm_pattern_view);
        ViewGroup page = (ViewGroup) lock.getParent();
        // The lock is added to the page's own parent, and the accounts view stays its first child,
        // underneath the lock.
        View accounts = page.getChildAt(0);
        TextView name = findText(accounts, "长江证券");
        assertNotNull("the account's name is on the page under the lock", name);
        // A zero-sized name would leave the pixel loop below empty, so the check would pass
        // without testing anything.
        assertTrue(name.getWidth() > 0 && name.getHeight() > 0);

        TypedValue background = new TypedValue();
        decor.getContext().getTheme().resolveAttribute(R.attr.attr_bg_color, background, true);
        // The attribute either points to a colour resource, which is read through getColor, or
        // holds the colour value itself in data.
        int color = background.resourceId != 0 ? decor.getContext().getColor(background.resourceId) : background.data;
        Bitmap frame = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes these draws produce real pixels. The page is drawn whole, and
        // the lock alone is drawn into a bitmap of the same size.
        page.draw(new Canvas(frame));
        Bitmap lockAlone = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        lock.draw(new Canvas(lockAlone));
        // (1, height − 2) is a pixel near the lock's lower-left corner, on its empty area, where
        // only the background should show. Hex strings make a mismatch readable.
        assertEquals("the lock's background", Integer.toHexString(color), Integer.toHexString(frame.getPixel(1, lock.getHeight() - 2)));
        Rect area = new Rect();
        name.getDrawingRect(area);
        // Turns the name's own rectangle into page coordinates, the coordinates both bitmaps use.
        // The lock bitmap is drawn from the page's origin, so the comparison assumes the lock
        // starts at the page's top left.
        page.offsetDescendantRectToMyCoords(name, area);
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                // If the name showed through, the whole page's pixel there would differ from the
                // lock's own pixel.
                assertEquals("where the account's name lies (" + x + "," + y + ") the page shows what the lock draws",
                        Integer.toHexString(lockAlone.getPixel(x, y)), Integer.toHexString(frame.getPixel(x, y)));
            }
        }

        View faq = accounts.findViewById(R.id.income_faq);
        // An array lets the lambda set the flag, because a local captured by a lambda must be
        // effectively final.
        boolean[] reached = {false};
        faq.setOnClickListener(v -> reached[0] = true);
        Rect button = new Rect();
        faq.getDrawingRect(button);
        page.offsetDescendantRectToMyCoords(faq, button);
        long now = SystemClock.uptimeMillis();
        // The touch goes to the parent. A ViewGroup offers it to children from the top of the
        // drawing order, so the lock, added later, gets the first chance to consume it.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, button.exactCenterX(), button.exactCenterY(), 0));
        // The UP comes 50 ms after the DOWN at the same point, which makes it a tap rather than a
        // long press.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, button.exactCenterX(), button.exactCenterY(), 0));
        // View posts its click on ACTION_UP, so the looper must run before the flag can show
        // whether the click arrived.
        ShadowLooper.idleMainLooper();
        assertFalse("a tap on the lock reached the page under it", reached[0]);
    }

    private static TextView findText(View view, String part) {
        // isShown also requires every ancestor to be visible, so hidden copies of the text are
        // skipped. The first match in depth-first order is returned.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user who comes online again (an older screen starts) finds the page drawn open locked, unless back within two minutes. */
    @Test
    public void aUserBackWithinTwoMinutesOfTheHomeKeyFindsThePageOpen() {
        View page = openOpenPageWithAPattern();
        // The user is marked online before the home-key broadcast, so the app records the home
        // press while online.
        app.setUserOnline(true);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        // Starting an older screen right after the home press counts as coming back within two
        // minutes, so the page stays open.
        Robolectric.buildActivity(UpdatePasswordActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(page.findViewById(R.id.confirm_pattern_view));
    }

    @Test
    public void comingOnlineForTheFirstTimeLocksThePage() {
        View page = openOpenPageWithAPattern();
        // With no earlier home press while online, starting a screen locks the page that had been
        // drawn open.
        Robolectric.buildActivity(UpdatePasswordActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(page.findViewById(R.id.confirm_pattern_view));
    }

    /** The trade tab of a user without a pattern, who then sets one and draws it open. */
    private View openOpenPageWithAPattern() {
        // The tab is opened before the pattern exists, so start-up adds no lock. The pattern is
        // then set and marked drawn open.
        View page = openTradeTab();
        setPattern();
        LoginHelper.getInstance().unlockPattern();
        return page;
    }

    private void setPattern() {
        // Four cells saved as the user's pattern. The enable switch is written as well, under its
        // preference key.
        PatternLockHelper.savePattern(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2),
                PatternCell.of(1, 2)), app);
        PreferenceHelper.putBoolean(app.getString(R.string.key_pattern_lock_enable), true);
    }

    /** A new process (the start chain locks the trading pages) of a user with a broker account, on the trade tab. */
    private View openTradeTab() {
        AppInitializer.init(app);
        TradeUtils.saveAccount(account);
        // The extra value 9 opens MainActivity on the trade tab, as in the home-tab test.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 9);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.getWindow().getDecorView();
    }
}
