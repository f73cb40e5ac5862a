/*
 * Stores a trade-tab configuration of two native tabs in preferences, starts MainActivity, and
 * collects the text of every TextView in the window. It expects both configured titles and not a
 * default title. The config is written after AppInitializer.init and before the activity is built,
 * so it is in place when the trade tab is created.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The trade tab shows the tabs the remote config stored, in its order, in place of the default five. */
@RunWith(RobolectricTestRunner.class)
public class TradeHomeFragmentTest {

    @Test
    public void theTradeTabShowsTheConfiguredTabs() {
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        PreferenceHelper.putString("trade_home_pages_config",
                "[{\"name\":\"cn\",\"title\":\"A股交易\",\"type\":\"native\"},{\"name\":\"moni\",\"title\":\"模拟炒股\",\"type\":\"native\"}]");

        // The same extra and value that the pattern-lock test's openTradeTab passes to open
        // MainActivity on the trade tab.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 9);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work posted during setup, so tabs that are added after setup() are in the
        // hierarchy before the texts are collected.
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("A股交易") && texts.contains("模拟炒股"));
        // A title absent from the stored config must not show. This tells replacing the default
        // tabs apart from adding to them.
        assertFalse(texts.toString(), texts.contains("港美"));
    }

    /**
     * A depth-first walk that adds a TextView's text before descending, with no visibility check,
     * so hidden views count too.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
