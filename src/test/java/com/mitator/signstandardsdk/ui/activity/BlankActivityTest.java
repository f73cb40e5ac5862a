/*
 * Runs BlankActivity against SignServerRule's mock server, then checks what the server received,
 * what the host listener was told and which screen started next. Each test sets the answers, calls
 * TtdSignEngine.setSignDatas with an order number and state, starts the activity through setup()
 * and idles the main looper until the activity is finishing. On success, Base keeps the order's
 * state and the agreement screen opens with RiskRevealReadActivity as its next class. An empty
 * order list reports error type 2 and starts nothing. A refused token reports type 1 with the
 * server's message and never asks for the order list.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.SignServerRule;
import com.mitator.signstandardsdk.TtdSignEngine;
import com.mitator.signstandardsdk.http.bean.SaleServiceAgreement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The signing entry loads the order through BlankPresenter (token first, then the order list) and
 * opens the sale service agreement, which then leads to the order's document.
 */
@RunWith(RobolectricTestRunner.class)
public class BlankActivityTest {

    /**
     * A new rule per test starts the server and sets up the engine before the test, then stops
     * both after it, so answers and recorded calls never carry over.
     */
    @Rule
    public final SignServerRule server = new SignServerRule();

    @Test
    public void loadsTheOrderAndOpensTheAgreementBeforeItsDocument() throws Exception {
        // The risk and agreement fields are JSON text nested inside JSON, hence the doubled
        // escapes; the rule encrypts each answer before sending it.
        server.answer("/ttd-api-service/order/list", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[{\"orderNo\":\"O1\",\"state\":3,"
                + "\"risk\":{\"materialValue\":\"{\\\"images\\\":[\\\"http://img/1.png\\\"]}\",\"content\":\"[{\\\"content\\\":\\\"line1\\\"}]\"}}]}}")
                .answer("/ttd-api-service/order/get/agreement", "{\"code\":0,\"data\":{\"bean\":{\"saleServiceProtocol\":\"{\\\"images\\\":[\\\"http://img/a.png\\\"]}\"}}}");
        // The order number given here is sent in the order-list request body as orderNo=O1.
        TtdSignEngine.setSignDatas("O1", 3);

        ActivityController<BlankActivity> controller = Robolectric.buildActivity(BlankActivity.class).setup();
        BlankActivity activity = controller.get();
        // await gives up after about 5 s even if the activity never finishes, so a stuck flow
        // shows up as failing assertions below.
        SignServerRule.await(() -> activity.isFinishing());

        // The full request list is the failure message, so a failure shows everything the server
        // saw.
        assertTrue(server.requests.toString(), server.request("/ttd-api-service/order/list").contains("orderNo=O1"));
        assertNotNull(server.requests.toString(), server.request("/ttd-api-service/token/get"));
        // State 3 comes from the order in the list answer, stored in Base.
        assertEquals(3, Base.getOrderInfo().getState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaleServiceAgreementActivity.class.getName(), next.getComponent().getClassName());
        // The agreement screen is told which screen follows through a Serializable extra named
        // "class".
        assertEquals(RiskRevealReadActivity.class, next.getSerializableExtra("class"));
        SaleServiceAgreement agreement = next.getParcelableExtra("saleServiceAgreement");
        assertTrue(agreement.getSaleServiceProtocol().contains("a.png"));
        // Destroying the activity closes its lifecycle before the rule shuts the server down.
        controller.destroy();
    }

    @Test
    public void anEmptyOrderListIsReportedAndCloses() throws Exception {
        server.answer("/ttd-api-service/order/list", "{\"code\":0,\"data\":{\"list\":[]}}");
        TtdSignEngine.setSignDatas("O2", 3);

        ActivityController<BlankActivity> controller = Robolectric.buildActivity(BlankActivity.class).setup();
        BlankActivity activity = controller.get();
        SignServerRule.await(() -> activity.isFinishing());

        assertTrue(activity.isFinishing());
        // Exactly one listener call was made: error type 2 with its message.
        assertEquals("[onError 2 订单数据异常]", server.calls.toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void aRefusedTokenIsReportedWithItsMessage() throws Exception {
        // The rule checks plain answers before its built-in token answer, so this overrides it
        // with a 401 and a message.
        server.answerPlain("/ttd-api-service/token/get", "{\"code\":401,\"msg\":\"app token invalid\"}");
        TtdSignEngine.setSignDatas("O3", 3);

        ActivityController<BlankActivity> controller = Robolectric.buildActivity(BlankActivity.class).setup();
        BlankActivity activity = controller.get();
        SignServerRule.await(() -> activity.isFinishing());

        // The token error reaches the host as type 1, carrying the server's msg text.
        assertEquals("[onError 1 app token invalid]", server.calls.toString());
        // No order-list request was recorded, so the flow stops at the token.
        assertEquals(null, server.request("/ttd-api-service/order/list"));
        controller.destroy();
    }
}
