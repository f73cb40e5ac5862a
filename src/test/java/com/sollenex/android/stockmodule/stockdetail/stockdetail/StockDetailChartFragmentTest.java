/*
 * Opens the stock detail page for one symbol with the message service bound and a canned two-bar
 * day K-line answer. It then clicks the day K-line tab, clicks the settings button that appears,
 * and checks that the next started activity is KLineSettingActivity. The private shown helper
 * returns the first visible TextView with the given text, so each click targets a label that is
 * actually displayed.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.KLineSettingActivity;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stock page's chart has its settings: the day K-line's 设置 opens the chart settings. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailChartFragmentTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/v5/stock/chart/kline", "{\"data\":{\"symbol\":\"SH600000\",\"column\":[\"timestamp\",\"volume\",\"open\",\"high\",\"low\",\"close\"],"
                    + "\"item\":[[1703606400000,30000000,10.15,10.25,10.1,10.2],[1703692800000,30000000,10.2,10.36,10.15,10.31]]}}");

    @Test
    public void theDayKlinesSettingOpensTheChartSettings() throws Exception {
        // The page binds MessageService; registering a binder made from a real service instance
        // for that component name lets the bind complete under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
                MessageService.class), Robolectric.buildService(MessageService.class).create().get().onBind(new Intent()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("extra_string_symbol", "SH600000").putExtra("extra_stock_type", 11);
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        // Idling the main looper runs the startup work the page has posted, so its tabs exist
        // before the tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getWindow().getDecorView();
        ApiServerRule.shows(root, "日K");
        View day = shown(root, "日K");
        // The label itself may have no click listener, so the loop climbs to the first ancestor
        // that has one; this relies on "日K" being found and on some ancestor holding a listener.
        while (!day.hasOnClickListeners()) {
            day = (View) day.getParent();
        }
        day.performClick();
        ApiServerRule.await(() -> ApiServerRule.shows(root, "设置"));
        View setting = shown(root, "设置");
        assertNotNull(ApiServerRule.texts(root), setting);
        // Checking the id pins the found "设置" to the chart's config button and not to some other
        // view that shows the same text.
        assertEquals(R.id.kline_config_btn, setting.getId());
        setting.performClick();

        // Robolectric records started activities instead of launching them, so the next started
        // intent is the one the settings click produced.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(KLineSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    private static View shown(View v, String text) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, ends the search of its whole
        // subtree, so text inside hidden containers is never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence directly, so styled or spanned text
        // matches without converting it to a String first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The search is depth-first in child order and stops at the first match, so when two shown
        // labels have the same text, the earlier one in the tree wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
