/*
 * Opens the fund sale page (15) through FundPages.open, passing a sale order with only a code and
 * a name in the intent's data bundle, and checks the title of the amount input. Every request gets
 * a 404, so the checked label rests on the page and the order alone, not on any server data.
 */
package com.sollenex.fund.trade.tradepages.fund;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.trade.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The fund sale page (15), opened with the sale order its caller builds, labels its amount input. */
@RunWith(RobolectricTestRunner.class)
public class FundSalePageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void labelsTheAmountAsShares() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request fails with 404, whatever its path.
                return new MockResponse().setResponseCode(404);
            }
        };
        Order order = new Order();
        order.fd_code = "000001";
        order.fd_name = "Harbor Fund";
        Bundle data = new Bundle();
        // The order travels as a Parcelable under "key_order" inside the bundle that the intent
        // carries under "key_data".
        data.putParcelable("key_order", order);
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 15).putExtra("key_data", data))
                .getWindow().getDecorView();
        // Runs the queued main-looper work so the page has finished setting up before its label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup of item_title is limited to the amount input's container.
        TextView label = root.findViewById(R.id.input_container).findViewById(R.id.item_title);
        assertEquals("卖出份额", label.getText().toString());
    }
}
