/*
 * Renders one row of the AH price-comparison rank list from a quote parsed out of JSON and checks
 * the text of its four columns.
 */
package com.sollenex.android.stock.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.sollenex.android.R;
import com.sollenex.android.stockmodule.model.AHStockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HgtAhStockRankListAdapterTest {

    @Test
    public void aRowShowsBothPricesWithChangesAndTheRatioAsPercent() {
        // Only @Expose-marked fields are read, so these JSON keys fill just the model's exposed
        // fields.
        AHStockQuote quote = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"name_hk\":\"AH\",\"current_hk_hkd\":12.3,\"percent_hk\":1.5,"
                        + "\"current_cn\":10,\"percent_cn\":-1.5,\"price_ratio\":1.2345}", AHStockQuote.class);
        HgtAhStockRankListAdapter adapter = new HgtAhStockRankListAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(new java.util.ArrayList<>(java.util.Collections.singletonList(quote)));
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        assertEquals("AH", ((TextView) row.findViewById(R.id.stock_name)).getText().toString());
        // Each price column holds the price to two decimals, a line break, then the signed change
        // to two decimals with a percent sign: 12.3 and 1.5 become 12.30 and +1.50%.
        assertEquals(String.format("12.30%n+1.50%%"), ((TextView) row.findViewById(R.id.column_two)).getText().toString());
        assertEquals(String.format("10.00%n-1.50%%"), ((TextView) row.findViewById(R.id.column_three)).getText().toString());
        // The ratio is shown times 100, so 1.2345 becomes 123.45%.
        assertEquals("123.45%", ((TextView) row.findViewById(R.id.column_four)).getText().toString());
    }
}
