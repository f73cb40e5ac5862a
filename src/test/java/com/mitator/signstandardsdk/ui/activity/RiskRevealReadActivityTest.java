/*
 * Puts an order with one disclosure image and one content line into Base.orderInfo and opens the
 * read screen. It then checks the title, the button text and a page list of one item. Clicking the
 * button must start the line-by-line sign screen, which is only seen here as the recorded intent.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.mitator.signstandardsdk.Base;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.SignServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The risk disclosure's pages, then its button leads to the line-by-line confirmation. */
@RunWith(RobolectricTestRunner.class)
public class RiskRevealReadActivityTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    @Test
    public void showsTheDisclosurePagesAndLeadsToTheConfirmation() throws Exception {
        // risk.materialValue and risk.content are both JSON held inside strings; the single image
        // URL gives the one list item asserted below.
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"risk\":{\"materialValue\":"
                + "\"{\\\"images\\\":[\\\"http://img/r1.png\\\"]}\",\"content\":\"[{\\\"content\\\":\\\"l\\\"}]\"}}");

        ActivityController<RiskRevealReadActivity> controller = Robolectric.buildActivity(RiskRevealReadActivity.class).setup();
        RiskRevealReadActivity activity = controller.get();
        // Drains queued main-thread work so the adapter is filled before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        String texts = SignTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("[基金风险揭示书]") && texts.contains("[进入投资者声明确认]"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        activity.findViewById(R.id.BtnSign).performClick();
        // The intent is only recorded, so the sign screen itself is not created here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RiskRevealSignActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
    }
}
