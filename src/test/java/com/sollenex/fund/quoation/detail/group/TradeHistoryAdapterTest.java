/*
 * Builds one child row of the plan trade history adapter from a record parsed with the app's Gson
 * instance. It checks that a buy record without an amount hides the amount row and still shows the
 * buy header. The activity is opened only to give the row a parent with a real context, so its
 * server answers every path with 404.
 */
package com.sollenex.fund.quoation.detail.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.quoation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The trade history of an investment plan: each record opens into the funds it bought or sold. */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryAdapterTest {
    /**
     * The server only backs the activity; no request it answers is needed by the test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** A buy record that carries no buy amount still opens into its funds, with no amount row. */
    @Test
    public void aBuyRecordWithoutAnAmountOpensIntoItsFunds() throws Exception {
        // FundPages.open with a bare Intent gives a running activity whose context the inflated
        // row uses.
        XQFundActivity activity = FundPages.open(server, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        }, new Intent());
        // The record has a trade date and one trading element with action "022", portion 0.5 and
        // lastPortion 0.2. It has no buy amount field, which is the case under test.
        TradeHistoryBean.Item record = GsonHolder.getGson().fromJson("{\"tradeDate\":1700000000000,"
                + "\"tradingElements\":[{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\",\"action\":\"022\","
                + "\"portion\":0.5,\"lastPortion\":0.2}]}", TradeHistoryBean.Item.class);
        TradeHistoryAdapter adapter = new TradeHistoryAdapter(true, "CSI1033");
        // The single record becomes group 0, and its one trading element becomes child 0.
        adapter.addItems(Collections.singletonList(record));

        // convertView is null, so the adapter must inflate a fresh row into the FrameLayout parent
        // rather than reuse one.
        View detail = adapter.getChildView(0, 0, true, null, new FrameLayout(activity));

        // With no amount in the record, the amount row must be GONE, not merely empty.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_amount).getVisibility());
        // The buy header still shows, so the record opens into its funds.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_head_buy).getVisibility());
    }
}
