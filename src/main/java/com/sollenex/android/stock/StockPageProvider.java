/*
 * Supplies stock-page tab fragments and status navigation through the StockFragmentProvider
 * interface, as one shared instance. Each create method fills an interface slot with a tab
 * fragment built from the quote. openStockPage turns the stock plus a status id, timestamp and
 * description into a minimal Status and starts the status detail screen with it.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.stock.stockdetail.status.fragment.StockStatusFragment;
import com.sollenex.android.stock.stockdetail.tabs.NewsTabFragment;
import com.sollenex.android.stock.stockdetail.tabs.NoticeTabFragment;
import com.sollenex.android.stock.stockdetail.tabs.ReportTabFragment;
import com.sollenex.methodProvider.StockFragmentProvider;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

public class StockPageProvider implements StockFragmentProvider {
    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * JVM class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final StockPageProvider INSTANCE = new StockPageProvider();
    }

    public static StockPageProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public Fragment createTrendFragment(StockQuote stock, String source) {
        // Ignores source and passes 0 as the fragment's second argument.
        return StockStatusFragment.Companion.newInstance(stock, 0);
    }

    @Override
    public Fragment createKlineFragment(StockQuote stock, String source) {
        // Fills this slot with the news tab, passing source through.
        return NewsTabFragment.newInstance(stock, source);
    }

    @Override
    public Fragment createNewsFragment(StockQuote stock, String source) {
        // Fills this slot with the notice tab.
        return NoticeTabFragment.newInstance(stock, source);
    }

    @Override
    public Fragment createMinuteFragment(StockQuote stock, String source) {
        // Fills this slot with the report tab.
        return ReportTabFragment.newInstance(stock, source);
    }

    @Override
    public void openStockPage(Context context, StockQuote stock, long statusId, long date, String descr) {
        // Only id, creation time and title are set; date is milliseconds since the epoch, as
        // Date(long) expects.
        Status status = new Status();
        status.setStatusId(statusId);
        status.setCreatedAt(new Date(date));
        status.setTitle(descr);
        User user = new User();
        // The screen name joins name and symbol, e.g. name ABC and symbol X1 give "ABC(X1)".
        user.setScreenName(stock.name + "(" + stock.symbol + ")");
        status.setUser(user);

        Intent intent = new Intent(context, StatusDetailActivity.class);
        // The symbol and a fixed source tag travel as extras alongside the status.
        intent.putExtra("extra_be_from_stock", stock.symbol);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "sktl");
        context.startActivity(intent);
    }
}
