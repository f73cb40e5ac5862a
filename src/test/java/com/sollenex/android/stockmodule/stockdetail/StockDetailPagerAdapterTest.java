package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockDetailPagerAdapter;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockDetailPagerAdapterTest {

    private static StockQuote quote(String symbol, double current) {
        StockQuote quote = new StockQuote(symbol, symbol, 11);
        quote.current = current;
        quote.tickSize = 0.01;
        return quote;
    }

    @Test
    public void eachPageShowsItsOwnQuoteInTheHeader() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        ArrayList<StockQuote> quotes = new ArrayList<>();
        quotes.add(quote("SH600000", 10.5));
        quotes.add(quote("SZ000001", 12.34));
        StockDetailPagerAdapter adapter = new StockDetailPagerAdapter(host.getSupportFragmentManager(), host, quotes, 0, null);
        // The pager starts in the middle of its endless range, as StockDetailActivity starts it.
        int start = adapter.getCount() / 2 + 1;
        adapter.setPrimaryPosition(start);
        pager.setAdapter(adapter);
        pager.setCurrentItem(start, false);
        shadowOf(Looper.getMainLooper()).idle();

        StockDetailFragment page = adapter.findFragmentByPosition(start);
        assertEquals("SZ000001", page.getQuote().symbol);
        TextView current = page.getView().findViewById(R.id.header_current);
        assertEquals("12.34", current.getText().toString());

        // The neighbour is delayed: it shows its quote once the activity hands it over.
        StockDetailFragment next = adapter.findFragmentByPosition(start + 1);
        next.setQuote(quotes.get(adapter.getRealPosition(start + 1)));
        TextView nextCurrent = next.getView().findViewById(R.id.header_current);
        assertEquals("10.50", nextCurrent.getText().toString());
    }
}
