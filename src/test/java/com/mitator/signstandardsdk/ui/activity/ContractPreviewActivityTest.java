/*
 * Drives the contract screen through Robolectric, with order data placed in the static
 * Base.orderInfo and a SignServerRule that answers the sign endpoint and records requests and host
 * callbacks. Each case sets the answer and the signing data first and only then builds the
 * activity, because the screen reads that state while it is created. A signature is injected by
 * posting a HasSignPicEvent on RxBus under the tag the panel would use. SignServerRule.await then
 * polls until the callback list or the finishing flag changes. The cases cover success, a refused
 * code, an answer that does not decrypt and an order with no contract.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.SignServerRule;
import com.mitator.signstandardsdk.TtdSignEngine;
import com.mitator.signstandardsdk.event.HasSignPicEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The contract screen shows the order's contract pages; its button opens the signature panel,
 * and the signature that comes back (tag "contract_sign") is sent as file type 1 and reported
 * to the host as 10003 with the order's new state.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractPreviewActivityTest {

    /**
     * A new instance is made for each test method, so answers, requests and calls from one case do
     * not carry into the next.
     */
    @Rule
    public final SignServerRule server = new SignServerRule();

    /**
     * Order O1 in state 3 whose contract materialValue is itself a JSON string holding two image
     * URLs, hence the doubled escaping; those two URLs are why the page list is expected to hold 2
     * items.
     */
    private static final String ORDER = "{\"orderNo\":\"O1\",\"state\":3,"
            + "\"contract\":{\"materialValue\":\"{\\\"images\\\":[\\\"http://img/1.png\\\",\\\"http://img/2.png\\\"]}\"}}";

    /**
     * Plays the panel's part: posting under "contract_sign" reaches the screen's subscriber for
     * that tag without the panel activity ever being created.
     */
    private static void sign(String base64) {
        HasSignPicEvent event = new HasSignPicEvent();
        event.setPicbase64(base64);
        RxBus.get().post("contract_sign", event);
    }

    @Test
    public void signsTheContractAndReportsTheNewState() throws Exception {
        // Queued before setup; state 5 in the bean is what the success callback is expected to
        // carry, not the starting state 3.
        server.answer("/ttd-api-service/order/contract/sign", "{\"code\":0,\"data\":{\"bean\":{\"state\":5}}}");
        // Set before setup, alongside Base.orderInfo, so the screen sees both when it starts; the
        // request below is checked for orderNo=O1.
        TtdSignEngine.setSignDatas("O1", 3);
        Base.orderInfo = SignTestSupport.order(ORDER);

        ActivityController<ContractPreviewActivity> controller = Robolectric.buildActivity(ContractPreviewActivity.class).setup();
        ContractPreviewActivity activity = controller.get();
        // Drains queued main-thread work so the adapter and texts exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        String texts = SignTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("[合同签署]"));
        assertTrue(texts, texts.contains("[签署]"));
        // One item per image URL in ORDER.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        activity.findViewById(R.id.BtnSign).performClick();
        // getNextStartedActivity only returns the recorded intent; the panel is never built, which
        // is why the signature has to be posted by hand.
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractWebviewPanelActivity.class.getName(), panel.getComponent().getClassName());
        // The key is spelled rxbug_tag as the screen uses it, and its value must equal the tag
        // that sign posts under.
        assertEquals("contract_sign", panel.getStringExtra("rxbug_tag"));
        assertEquals("合同签署", panel.getStringExtra("title"));

        sign("QUJD");
        // Both the callback and the finish are awaited, since either alone would not show that the
        // whole success path ran.
        SignServerRule.await(() -> server.calls.size() > 0 && activity.isFinishing());

        String request = server.request("/ttd-api-service/order/contract/sign");
        // Checks the form fields: the order number from setSignDatas, fileType 1 for the contract,
        // and the base64 passed through unchanged.
        assertTrue(server.requests.toString(), request.contains("orderNo=O1") && request.contains("fileType=1")
                && request.contains("signData=QUJD"));
        // Exactly one callback: code 10003 with state 5 from the answer.
        assertEquals("[signSuccess 10003 5]", server.calls.toString());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void aRefusedSignatureIsReportedAndTheScreenStays() throws Exception {
        // A nonzero code with a message, expected to surface as onError with code 1 and that
        // message while the screen stays open.
        server.answer("/ttd-api-service/order/contract/sign", "{\"code\":1001,\"msg\":\"签名无效\"}");
        TtdSignEngine.setSignDatas("O1", 3);
        Base.orderInfo = SignTestSupport.order(ORDER);

        ActivityController<ContractPreviewActivity> controller = Robolectric.buildActivity(ContractPreviewActivity.class).setup();
        ContractPreviewActivity activity = controller.get();
        sign("QUJD");
        SignServerRule.await(() -> server.calls.size() > 0);

        assertEquals("[onError 1 签名无效]", server.calls.toString());
        assertFalse(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void anAnswerThatDoesNotDecryptIsAnError() throws Exception {
        // answerPlain sends a body that is not in the encrypted form; the expected error has code
        // 1 and an empty message.
        server.answerPlain("/ttd-api-service/order/contract/sign", "not encrypted");
        TtdSignEngine.setSignDatas("O1", 3);
        Base.orderInfo = SignTestSupport.order(ORDER);

        ActivityController<ContractPreviewActivity> controller = Robolectric.buildActivity(ContractPreviewActivity.class).setup();
        ContractPreviewActivity activity = controller.get();
        sign("QUJD");
        SignServerRule.await(() -> server.calls.size() > 0);

        assertEquals("[onError 1 ]", server.calls.toString());
        assertFalse(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void anOrderWithoutAContractIsReportedAndTheFlowCloses() throws Exception {
        // No contract field, no setSignDatas and no server answer: the screen should fail before
        // any request is made.
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"state\":3}");

        ActivityController<ContractPreviewActivity> controller = Robolectric.buildActivity(ContractPreviewActivity.class).setup();
        ContractPreviewActivity activity = controller.get();
        // Only finishing is awaited, since no request is expected.
        SignServerRule.await(activity::isFinishing);

        // Code 2 marks bad order data, separate from code 1 for a failed sign call.
        assertEquals("[onError 2 订单数据异常]", server.calls.toString());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
