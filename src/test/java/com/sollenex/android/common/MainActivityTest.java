package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.common.widget.MainTabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher opens on the tab bar of the app's pages; "extra_notification" 11 opens the "my" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheTabsAndOpensTheTabOfItsExtra() {
        SnowBallApplication app = (SnowBallApplication) RuntimeEnvironment.getApplication();
        // the start chain: plugins, FoundationConfig's client, theme and colours
        AppInitializer.init(app);

        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_NOTIFICATION, 11);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        List<String> titles = new ArrayList<>();
        collectTabNames(activity.mainTabHost, titles);
        // the fund tab shows only when the remote config turns it on
        assertEquals(List.of("星桥", "行情", "交易", "我的"), titles);
        assertEquals(MainTabHost.MY_TAG, activity.mainTabHost.getCurrentTabTag());
    }

    private static void collectTabNames(View view, List<String> titles) {
        if (view.getId() == R.id.tab_name) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabNames(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
