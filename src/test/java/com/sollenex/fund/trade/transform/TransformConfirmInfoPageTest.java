/*
 * Opens page 74 through FundPages with a transform order in the bundle and a server that answers
 * 404 to every request. It checks the target fund's name and the texts of the clickable spans in
 * the agreement line. The span texts are gathered into a sorted set and compared with the two
 * expected names, so their order in the text does not matter.
 */
package com.sollenex.fund.trade.transform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.commonlib.model.trade.TransformOrder;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.trade.R;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The transform confirm page (74), opened with the transform order, names both funds and links both agreements. */
@RunWith(RobolectricTestRunner.class)
public class TransformConfirmInfoPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void linksBothAgreements() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        };
        TransformOrder order = new TransformOrder();
        // Both funds get a code and a name; the assertion below expects target_name to appear in
        // the target_name view.
        order.origin_code = "000001";
        order.origin_name = "Harbor Fund";
        order.target_code = "000002";
        order.target_name = "Bay Fund";
        Bundle data = new Bundle();
        data.putParcelable("key_order", order);
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 74).putExtra("key_data", data))
                .getWindow().getDecorView();
        // Runs the tasks queued on the main looper so the views are bound before reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bay Fund", ((TextView) root.findViewById(R.id.target_name)).getText().toString());
        Spanned explain = (Spanned) ((TextView) root.findViewById(R.id.confirm_agreement)).getText();
        ClickableSpan[] links = explain.getSpans(0, explain.length(), ClickableSpan.class);
        // A TreeSet drops duplicates, so two spans over the same text count once. The set
        // comparison then requires exactly these two distinct texts and no other.
        Set<String> linked = new TreeSet<>();
        for (ClickableSpan link : links) {
            linked.add(explain.subSequence(explain.getSpanStart(link), explain.getSpanEnd(link)).toString());
        }
        assertEquals(new TreeSet<>(Arrays.asList("组合服务协议", "转换协议")), linked);
    }
}
