/*
 * Walks the supplement screen through an order's supplements list, one activity instance per file.
 * The current file's index and the order state travel in the sign_times and order_status extras of
 * the intent that opens the next screen. A file signed under supplement_sign is sent as fileType
 * 3; if more files follow, the screen starts itself again with the next index, and on the last
 * file the host gets 11001 with the state. An entry with fileType "3" is passed without any
 * request, and a notice at index 0 with fileState "0" must start exactly one next screen, at index
 * 1.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.SignServerRule;
import com.mitator.signstandardsdk.TtdSignEngine;
import com.mitator.signstandardsdk.event.HasSignPicEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The supplements of an order, one screen each: a signed file (type 3 on the wire) opens the next
 * with its index and the order state; the last one reports 11001; a notice needs no signature.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplementPreviewActivityTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    /**
     * Shared page JSON fragment, spliced into each supplement object.
     */
    private static final String PAGES = "\"materialValue\":\"{\\\"images\\\":[\\\"http://img/s.png\\\"]}\"";

    @Test
    public void aSignedSupplementOpensTheNextFileThenTheLastReports() throws Exception {
        server.answer("/ttd-api-service/order/contract/sign", "{\"code\":0,\"data\":{\"bean\":{\"state\":7}}}");
        TtdSignEngine.setSignDatas("O1", 3);
        // Two signed files, fileType 1 then 2; the titles asserted below differ between them.
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"supplements\":[{\"fileType\":\"1\",\"fileState\":\"1\"," + PAGES
                + "},{\"fileType\":\"2\",\"fileState\":\"1\"," + PAGES + "}]}");

        // No extras, so the first screen starts at index 0.
        ActivityController<SupplementPreviewActivity> first = Robolectric.buildActivity(SupplementPreviewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String texts = SignTestSupport.texts(first.get().getWindow().getDecorView());
        assertTrue(texts, texts.contains("[补充协议]"));

        HasSignPicEvent event = new HasSignPicEvent();
        event.setPicbase64("QUJD");
        RxBus.get().post("supplement_sign", event);
        // Only finishing is awaited, since no host callback is due while another file follows.
        SignServerRule.await(() -> first.get().isFinishing());

        assertTrue(server.requests.toString(), server.request("/ttd-api-service/order/contract/sign").contains("fileType=3"));
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(SupplementPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The index moves to 1, and state 7 from the answer is carried forward in the extra.
        assertEquals(1, next.getIntExtra("sign_times", 0));
        assertEquals(7, next.getIntExtra("order_status", 0));
        // No callback yet; the host hears nothing until the last file.
        assertEquals("[]", server.calls.toString());
        first.destroy();

        // Built from the recorded intent, so the second screen gets index 1 and state 7.
        ActivityController<SupplementPreviewActivity> second = Robolectric.buildActivity(SupplementPreviewActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        texts = SignTestSupport.texts(second.get().getWindow().getDecorView());
        assertTrue(texts, texts.contains("[征求意见函]"));
        server.requests.clear();
        // The same event is posted again; the first screen was destroyed above, so this post is
        // meant for the second.
        RxBus.get().post("supplement_sign", event);
        SignServerRule.await(() -> server.calls.size() > 0);

        // Last file: 11001 with state 7 from this answer.
        assertEquals("[signSuccess 11001 7]", server.calls.toString());
        second.destroy();
    }

    @Test
    public void aNoticeIsPassedWithoutSigning() throws Exception {
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"supplements\":[{\"fileType\":\"3\",\"fileState\":\"1\"," + PAGES + "}]}");
        // With no request made, the state 9 passed here is what the callback is expected to carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplementPreviewActivity.class).putExtra("order_status", 9);

        ActivityController<SupplementPreviewActivity> controller = Robolectric.buildActivity(SupplementPreviewActivity.class, intent).setup();

        assertEquals("[signSuccess 11001 9]", server.calls.toString());
        assertTrue(controller.get().isFinishing());
        // request gives null when the endpoint was never called.
        assertEquals(null, server.request("/ttd-api-service/order/contract/sign"));
        controller.destroy();
    }

    @Test
    public void aSkippedNoticeOpensOnlyTheNextFile() throws Exception {
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"supplements\":[{\"fileType\":\"3\",\"fileState\":\"0\"," + PAGES
                + "},{\"fileType\":\"3\",\"fileState\":\"1\"," + PAGES + "},{\"fileType\":\"1\",\"fileState\":\"1\"," + PAGES + "}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplementPreviewActivity.class).putExtra("order_status", 9);

        ActivityController<SupplementPreviewActivity> controller = Robolectric.buildActivity(SupplementPreviewActivity.class, intent).setup();

        // getNextStartedActivity removes the intent it returns, so the second call yielding null
        // proves exactly one screen was started.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("sign_times", 0));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();
    }
}
