/*
 * Builds the top-list settings screen for category "cn" without any mock server, and checks what
 * it holds right after setup.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-out user edits the A-share top lists starting from the bundled default order. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterTopListSettingActivityTest {

    @Test
    public void showsTheDefaultListsOfTheMarket() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteCenterTopListSettingActivity.class)
                .putExtra("KEY_CATEGORY", "cn");
        QuoteCenterTopListSettingActivity activity = Robolectric.buildActivity(QuoteCenterTopListSettingActivity.class, intent).setup().get();

        // getTopList() is read straight after setup() with no looper idling, so the ten defaults
        // must be there at once. TopListCache names the first one "涨幅榜", and the title bar must
        // read "沪深榜单设置".
        assertEquals(10, activity.getTopList().size());
        assertEquals("涨幅榜", TopListCache.getIndicatorLongName(activity.getTopList().get(0).getType()));
        assertEquals("沪深榜单设置", ((android.widget.TextView) activity.findViewById(com.sollenex.android.stockmodule.R.id.action_title)).getText().toString());
    }
}
