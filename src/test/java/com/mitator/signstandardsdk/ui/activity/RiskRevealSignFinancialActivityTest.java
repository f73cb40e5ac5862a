/*
 * Covers the screen that shows the risk disclosure's pages and takes a signature directly, with no
 * line-by-line step. As in the other screens, order data goes into Base.orderInfo and signing data
 * into TtdSignEngine before setup, and the signature arrives as a HasSignPicEvent posted on RxBus
 * under risk_sign. A success answer must lead to fileType 4 and a 10024 callback carrying the new
 * state. An answer whose data lacks the bean must show a retry toast, send no callback and keep
 * the screen open.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The fund risk disclosure signed on its pages: the signature is sent as file type 4 and reported
 * as 10024; an answer without an order keeps the screen for another try.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskRevealSignFinancialActivityTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    /**
     * Only image pages, with no content lines, since this screen has no reading step.
     */
    private static final String ORDER = "{\"orderNo\":\"O1\",\"risk\":{\"materialValue\":\"{\\\"images\\\":[\\\"http://img/r1.png\\\"]}\"}}";

    /**
     * The tag is the same risk_sign the line-by-line screen answers to.
     */
    private static void sign() {
        HasSignPicEvent event = new HasSignPicEvent();
        event.setPicbase64("QUJD");
        RxBus.get().post("risk_sign", event);
    }

    @Test
    public void signsTheDisclosureAsFileType4() throws Exception {
        // State 8 is expected back in the callback.
        server.answer("/ttd-api-service/order/contract/sign", "{\"code\":0,\"data\":{\"bean\":{\"state\":8}}}");
        TtdSignEngine.setSignDatas("O1", 3);
        Base.orderInfo = SignTestSupport.order(ORDER);

        ActivityController<RiskRevealSignFinancialActivity> controller = Robolectric.buildActivity(RiskRevealSignFinancialActivity.class).setup();
        RiskRevealSignFinancialActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel intent is only recorded; its title extra differs from the contract screen's.
        activity.findViewById(R.id.BtnSign).performClick();
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals("risk_sign", panel.getStringExtra("rxbug_tag"));
        assertEquals("风险揭示书签署", panel.getStringExtra("title"));

        sign();
        SignServerRule.await(() -> server.calls.size() > 0 && activity.isFinishing());

        assertTrue(server.requests.toString(), server.request("/ttd-api-service/order/contract/sign").contains("fileType=4"));
        assertEquals("[signSuccess 10024 8]", server.calls.toString());
        controller.destroy();
    }

    @Test
    public void anAnswerWithoutAnOrderAsksForAnotherTry() throws Exception {
        // Code 0 but data without a bean, which should not count as success.
        server.answer("/ttd-api-service/order/contract/sign", "{\"code\":0,\"data\":{}}");
        TtdSignEngine.setSignDatas("O1", 3);
        Base.orderInfo = SignTestSupport.order(ORDER);

        ActivityController<RiskRevealSignFinancialActivity> controller = Robolectric.buildActivity(RiskRevealSignFinancialActivity.class).setup();
        RiskRevealSignFinancialActivity activity = controller.get();
        sign();
        // The toast is awaited instead of a callback, since none is expected.
        SignServerRule.await(() -> "数据出错,请重试".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("数据出错,请重试", ShadowToast.getTextOfLatestToast());
        // No host callback at all, unlike the contract screen's refused signature, which reports
        // onError.
        assertEquals("[]", server.calls.toString());
        assertTrue(!activity.isFinishing());
        controller.destroy();
    }
}
