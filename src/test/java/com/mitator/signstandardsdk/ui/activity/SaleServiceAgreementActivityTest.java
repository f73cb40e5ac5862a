/*
 * Feeds the agreement screen through intent extras rather than Base.orderInfo: a
 * SaleServiceAgreement whose protocol field holds the image JSON, and a class extra naming the
 * screen to open next. Confirming should start that class with the agreement extra still attached
 * and finish the screen. It should also write a flag to the ttd_sign shared preferences, keyed by
 * the order number from setSignDatas. Without the agreement extra, the screen reports a data error
 * to the host during setup.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.SignServerRule;
import com.mitator.signstandardsdk.TtdSignEngine;
import com.mitator.signstandardsdk.http.bean.SaleServiceAgreement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The sale service agreement (as the entry hands it on): confirming it is remembered for the order
 * and opens the screen the extras name, with the same extras.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleServiceAgreementActivityTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    @Test
    public void confirmingRemembersItAndOpensTheNamedScreen() throws Exception {
        // O7 rather than O1, so the preference key below shows that the order number is appended.
        TtdSignEngine.setSignDatas("O7", 3);
        SaleServiceAgreement agreement = new SaleServiceAgreement();
        // The same images JSON as materialValue elsewhere, escaped only once because it is set
        // directly and not nested in order JSON.
        agreement.setSaleServiceProtocol("{\"images\":[\"http://img/a1.png\",\"http://img/a2.png\"]}");
        // The class extra carries a Class object, which is Serializable, naming the next screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleServiceAgreementActivity.class)
                .putExtra("saleServiceAgreement", agreement)
                .putExtra("class", ContractPreviewActivity.class);

        ActivityController<SaleServiceAgreementActivity> controller = Robolectric.buildActivity(SaleServiceAgreementActivity.class, intent).setup();
        SaleServiceAgreementActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        String texts = SignTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("[代销服务协议]") && texts.contains("[我已知晓并确认该协议内容]"));

        activity.findViewById(R.id.BtnSign).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractPreviewActivity.class.getName(), next.getComponent().getClassName());
        // Shows the extras travel on to the next screen; only this key is checked.
        assertTrue(next.hasExtra("saleServiceAgreement"));
        assertTrue(activity.isFinishing());
        // The key is isConfirmSaleServiceAgreement followed by the order number, O7 here; the
        // default false makes the check fail if nothing was written.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ttd_sign", Context.MODE_PRIVATE)
                .getBoolean("isConfirmSaleServiceAgreementO7", false));
        controller.destroy();
    }

    @Test
    public void withoutAnAgreementTheErrorIsReported() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleServiceAgreementActivity.class)
                .putExtra("class", ContractPreviewActivity.class);

        ActivityController<SaleServiceAgreementActivity> controller = Robolectric.buildActivity(SaleServiceAgreementActivity.class, intent).setup();

        // Asserted right after setup with no waiting, so the error is expected during creation; it
        // is the same code 2 message as the contract screen's missing-contract case.
        assertEquals("[onError 2 订单数据异常]", server.calls.toString());
        controller.destroy();
    }
}
