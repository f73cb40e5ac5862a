/*
 * Opens page 180 with a server that answers 404 to everything, so only text the page builds itself
 * is checked. After one idle of the main looper, the test finds the notice text. It checks that
 * the notice carries exactly one ForegroundColorSpan and that the span covers exactly "3个工作日".
 */
package com.sollenex.fund.account.bankcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The card change wait page (180) opens with its notice, the waiting time marked. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCardWaitPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void marksTheWaitingTime() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A 404 for every path: the notice needs no server data.
                return new MockResponse().setResponseCode(404);
            }
        };
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 180)).getWindow().getDecorView();
        // A single idle runs the tasks already posted, enough for the page to bind its notice.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast to Spanned holds only if the page set styled text on the view, not a plain
        // string.
        Spanned notice = (Spanned) FundPages.findText(root, "换卡申请已提交，审核一般需要3个工作日，请耐心等待").getText();
        ForegroundColorSpan[] marks = notice.getSpans(0, notice.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The span's start and end cut out exactly the waiting time, with no characters around it.
        assertEquals("3个工作日", notice.subSequence(notice.getSpanStart(marks[0]), notice.getSpanEnd(marks[0])).toString());
    }
}
