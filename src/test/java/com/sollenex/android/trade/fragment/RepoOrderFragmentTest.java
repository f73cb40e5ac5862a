/*
 * Builds a repo quote with 7 interest days and three dates, and wraps it with parsed trade info in
 * a TradableStockInfo. It then opens RepoOrderFragment in a bare FragmentActivity. The repo layout
 * is checked first: info block shown, market container gone, the profit title, and the
 * open-account button text. The quote is then bound to check the three dates in yyyy-MM-dd form.
 * Finally a price and an amount are typed and an order condition is applied, to check the profit,
 * the remaining balance and the transfer link.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.temp.stock.StockQuote;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The repo lending form: the price is the annual rate, the total the expected profit over the
 * repo's interest days (rate × amount / 100 × days / 365), and the repo's dates show under it.
 */
@RunWith(RobolectricTestRunner.class)
public class RepoOrderFragmentTest {

    /**
     * clear() resets every field, so only the date and 12:00 are set. Calendar months start at 0,
     * hence month - 1. For example, day(2024, 3, 5) is 5 March 2024 at noon in the default zone.
     */
    private static long day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.clear();
        c.set(year, month - 1, dayOfMonth, 12, 0);
        return c.getTimeInMillis();
    }

    /**
     * Reads the text of the view with the given id. The cast assumes that view is a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRepoDatesAndTheExpectedProfit() {
        // tradingDays is the day count used in the profit: the 7 in rate × amount / 100 × days /
        // 365.
        StockQuote quote = new StockQuote("SH204007", "GC007", 11);
        quote.tradingDays = 7;
        quote.tradingDate = day(2024, 3, 5);
        quote.actualDate = day(2024, 3, 12);
        quote.withdrawableDate = day(2024, 3, 13);
        TradableStockInfo info = new TradableStockInfo();
        info.setStock(quote);
        // The trade info is parsed with Gson from a two-field JSON object, instead of being built
        // field by field.
        info.setTrade(new Gson().fromJson("{\"etype\":\"0\",\"tradeable\":true}", com.sollenex.xueying.trade.model.TradeInfo.class));
        Bundle args = new Bundle();
        args.putParcelable(OrderCoreFragment.ARG_TRADE_STOCK_INFO, info);
        RepoOrderFragment fragment = RepoOrderFragment.newInstance(args);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously. Idling the main looper then runs any work
        // it posted before its view is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.getView();

        assertEquals(View.VISIBLE, root.findViewById(R.id.trade_order_core_repo_info).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.order_market_container).getVisibility());
        assertEquals("预期收益：", text(root, R.id.order_total_price_title));
        // No broker account: the button opens an account.
        assertEquals("开户", text(root, R.id.order_submit));

        // bindQuote is what fills the three date fields: tradingDate to lend-out, actualDate to
        // money returned, withdrawableDate to withdrawable.
        fragment.bindQuote(quote);
        assertEquals("2024-03-05", text(root, R.id.lend_out_day));
        assertEquals("2024-03-12", text(root, R.id.returned_money_day));
        assertEquals("2024-03-13", text(root, R.id.withdrawable_day));

        fragment.viewHolder.priceEditText.setText("3");
        fragment.viewHolder.amountEditText.setText("10000");
        OrderCondition condition = new Gson().fromJson("{\"enableBalance\":10500}", OrderCondition.class);
        // The condition carries an enableBalance of 10500, and the order amount is passed as
        // 10000.
        fragment.applyCondition(condition, 10000);

        // 3 × 10000 / 100 × 7 / 365 = 5.75; 10500 - 10000 leaves under 1000: red, with the transfer link.
        assertEquals("5.75", text(root, R.id.order_total_price));
        // 3 × 10000 = 30000, / 100 = 300, × 7 = 2100, / 365 ≈ 5.753, shown as 5.75. The balance
        // left is 10500 − 10000 = 500, shown with two decimals.
        assertEquals("500.00", text(root, R.id.order_enable_balance));
        assertEquals(View.VISIBLE, root.findViewById(R.id.order_bank_transfer).getVisibility());
    }
}
