/*
 * Launches the level-2 deal history activity with a quote under the "quote" extra. It checks that
 * the header shows the quote's name and price and that the deal indicator carries four deal-page
 * tab titles. The deal pages bind to MessageService, so that service's binder is registered with
 * Robolectric's shadow application before the activity is built.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The level 2 deal history: the launch quote in the header and one tab per deal page. */
@RunWith(RobolectricTestRunner.class)
public class Level2PanKouHistoryActivityTest {

    @Test
    public void showsTheQuoteAndTheFourDealTabs() {
        StockQuote quote = new StockQuote("SH600000", "浦发银行", 11);
        // The price fields are set directly; only the name and current price are asserted.
        quote.current = 10.5;
        quote.lastClose = 10.0;
        quote.change = 0.5;
        quote.percent = 5.0f;
        quote.tickSize = 0.01;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Level2PanKouHistoryActivity.class)
                .putExtra("quote", quote);
        // Robolectric binds no service by itself: hand the deal pages the message service's own binder
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // Any bindService call for this component now connects to the binder of the service
        // created above. It must be in place before setup(), since the pages bind while the
        // activity is being built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));

        Level2PanKouHistoryActivity activity = Robolectric.buildActivity(Level2PanKouHistoryActivity.class, intent).setup().get();

        assertEquals("浦发银行", ((TextView) activity.findViewById(R.id.stock_name)).getText().toString());
        // 10.5 with a tick size of 0.01 is shown with two decimals, giving 10.50.
        assertEquals("10.50", ((TextView) activity.findViewById(R.id.stock_price)).getText().toString());
        List<String> tabs = new ArrayList<>();
        collectTexts(activity.findViewById(R.id.level2_make_deal_indicator), tabs);
        // containsAll allows other texts inside the indicator and ignores the tabs' order.
        assertTrue(tabs.toString(), tabs.containsAll(List.of("分时成交", "逐笔成交", "大单明细", "分价统计")));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
