package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowLooper;

/** The trade tab's 沪深 page is covered by the gesture lock only where a pattern is set. */
@RunWith(RobolectricTestRunner.class)
public class TradePatternLockTest {
    private final SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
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
        assertNull(openTradeTab().findViewById(R.id.confirm_pattern_view));
    }

    @Test
    public void aSetPatternLocksThePage() {
        setPattern();
        assertNotNull(openTradeTab().findViewById(R.id.confirm_pattern_view));
    }

    /** A user who comes online again (an older screen starts) finds the page drawn open locked, unless back within two minutes. */
    @Test
    public void aUserBackWithinTwoMinutesOfTheHomeKeyFindsThePageOpen() {
        View page = openOpenPageWithAPattern();
        app.setUserOnline(true);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(UpdatePasswordActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(page.findViewById(R.id.confirm_pattern_view));
    }

    @Test
    public void comingOnlineForTheFirstTimeLocksThePage() {
        View page = openOpenPageWithAPattern();
        Robolectric.buildActivity(UpdatePasswordActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(page.findViewById(R.id.confirm_pattern_view));
    }

    /** The trade tab of a user without a pattern, who then sets one and draws it open. */
    private View openOpenPageWithAPattern() {
        View page = openTradeTab();
        setPattern();
        LoginHelper.getInstance().unlockPattern();
        return page;
    }

    private void setPattern() {
        PatternLockHelper.savePattern(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2),
                PatternCell.of(1, 2)), app);
        PreferenceHelper.putBoolean(app.getString(R.string.key_pattern_lock_enable), true);
    }

    /** A new process (the start chain locks the trading pages) of a user with a broker account, on the trade tab. */
    private View openTradeTab() {
        AppInitializer.init(app);
        TradeUtils.saveAccount(account);
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 9);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.getWindow().getDecorView();
    }
}
