/*
 * Opens OrderFullActivity with a symbol, BUY, price 10.5 and amount 200, without saving a login
 * first. It expects the activity to be finishing right after setup, so a guest is never left on
 * the form.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full order screen stays closed to a guest. */
@RunWith(RobolectricTestRunner.class)
public class OrderFullActivityTest {

    @Test
    public void aGuestIsNotShownTheOrderForm() {
        Intent intent = OrderFullActivity.createIntent(RuntimeEnvironment.getApplication(),
                new StockQuote(new Stock("SH600000")), null, "BUY", "10.5", "200", 0);
        OrderFullActivity activity = Robolectric.buildActivity(OrderFullActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
