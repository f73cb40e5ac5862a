/*
 * Opens page 196 through FundPages with a server that answers 404 to every request, and runs the
 * main looper once. It then checks the coloured part of the asset note. Since no request gets
 * data, the test checks what the page shows without any server answer.
 */
package com.sollenex.fund.trade.tradepages.zg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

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

/** The qualified investor page (196) opens and marks the question about the family's proof in its asset note. */
@RunWith(RobolectricTestRunner.class)
public class ZgAuthPageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void marksTheQuestionInTheAssetNote() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        };
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 196)).getWindow().getDecorView();
        // idle runs the tasks already queued on the main looper, so the page has bound its views
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Spanned note = (Spanned) ((TextView) root.findViewById(R.id.tv_zg_asset_desc)).getText();
        ForegroundColorSpan[] marks = note.getSpans(0, note.length(), ForegroundColorSpan.class);
        // Exactly one colour span may exist, and its text must be the question alone.
        assertEquals(1, marks.length);
        assertEquals("什么是家庭证明材料？", note.subSequence(note.getSpanStart(marks[0]), note.getSpanEnd(marks[0])).toString());
    }
}
