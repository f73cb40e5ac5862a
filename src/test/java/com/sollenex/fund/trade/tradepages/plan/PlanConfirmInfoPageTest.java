/*
 * Opens page 52 through FundPages with a MockWebServer and a bundle carrying a plan order. It then
 * checks that the confirm info the server returns is shown and that the agreement text holds one
 * tappable span. The dispatcher answers only the confirm info request for the order's code; every
 * other request gets 404.
 */
package com.sollenex.fund.trade.tradepages.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.trade.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The plan confirm page (52), opened with the dispatcher's plan order: the server's items and a tappable agreement. */
@RunWith(RobolectricTestRunner.class)
public class PlanConfirmInfoPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsThePlansItemsAndTheAgreementLink() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches on path plus query, so the request must carry plan_code=CSI1001 from the
                // order; startsWith lets further query parameters follow.
                if (request.getPath().startsWith("/viewapi/trade/plan/confirminfo?plan_code=CSI1001")) {
                    return new MockResponse().setBody("{\"plan_code\":\"CSI1001\",\"items\":[{\"title\":\"分红方式\",\"explain\":\"红利再投\"}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        PlanOrder order = new PlanOrder();
        order.fd_code = "CSI1001";
        Bundle data = new Bundle();
        // The order travels in a Bundle under key_order, and that bundle goes into the intent
        // under key_data.
        data.putParcelable("key_order", order);
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 52).putExtra("key_data", data))
                .getWindow().getDecorView();
        // Polls at most 60 times. Each round advances the main looper clock by 100 ms and runs the
        // tasks then due, then sleeps 50 ms of real time so work off the main thread can progress;
        // that is about 3 s of real time at most.
        for (int i = 0; i < 60 && FundPages.findText(root, "分红方式") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Checks the explain value rather than the title that ended the loop, so a wait that ran
        // out fails here.
        assertNotNull(FundPages.findText(root, "红利再投"));
        Spanned agreement = (Spanned) ((TextView) root.findViewById(R.id.confirm_agreement)).getText();
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        // Exactly one clickable span is allowed, and it must cover the agreement name alone, not
        // the text around it.
        assertEquals(1, links.length);
        assertEquals("组合服务协议", agreement.subSequence(agreement.getSpanStart(links[0]), agreement.getSpanEnd(links[0])).toString());
        assertTrue(agreement.toString().startsWith("确认"));
    }
}
