/*
 * Builds two SubscribableStock items that share one now timestamp, one opening now and one two
 * days later, and binds them through SubscribeStockAdapter. It checks the section header text on
 * each row. It also checks that the later row's subscribe button reads 未开始 and is disabled.
 */
package com.sollenex.android.trade.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.SubscribableStock;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new-issue list: today's issues come under a "today" header, the first later issue under an
 * "upcoming" one, and a later issue cannot be subscribed yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeStockAdapterTest {

    /**
     * Every item gets the same issue size, cap and price, so only the opening day differs between
     * rows. setTimestamp supplies the reference now the day is compared with.
     */
    private static SubscribableStock stock(String name, long day, long now) {
        SubscribableStock stock = new SubscribableStock();
        stock.setName(name);
        stock.setOnlSubbegDate(day);
        stock.setTimestamp(now);
        stock.setOnlActissqty(1000d);
        stock.setOnlSubMaxqty(100d);
        stock.setIssPrice(9.5d);
        return stock;
    }

    @Test
    public void todaysIssuesAndTheFirstLaterOneGetTheirHeaders() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
        // A fixed instant keeps the today-or-later split the same on every run.
        long now = 1765760000000L;
        ArrayList<SubscribableStock> stocks = new ArrayList<>();
        stocks.add(stock("today", now, now));
        // 2 × 86400000 ms is two days, which puts this issue after today.
        stocks.add(stock("later", now + 2 * 86400000L, now));
        SubscribeStockAdapter adapter = new SubscribeStockAdapter(context, 1);
        adapter.setItems(stocks);
        FrameLayout parent = new FrameLayout(context);

        View first = adapter.getView(0, null, parent);
        // Both rows are bound with no view to reuse, so each header is set on a fresh view.
        View second = adapter.getView(1, null, parent);

        assertEquals("今日可申购新股", ((TextView) first.findViewById(R.id.will_soon_divider)).getText().toString());
        // The second row is the first later issue, so it opens the upcoming section with its own
        // header.
        assertEquals("即将开始申购", ((TextView) second.findViewById(R.id.will_soon_divider)).getText().toString());
        assertEquals("未开始", ((TextView) second.findViewById(R.id.subscribe)).getText().toString());
        // A later issue's button is disabled as well as labeled, so taps on it do nothing.
        assertFalse(second.findViewById(R.id.subscribe).isEnabled());
    }
}
