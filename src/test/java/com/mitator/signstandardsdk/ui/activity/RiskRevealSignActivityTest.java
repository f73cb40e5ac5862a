/*
 * Exercises the line-by-line reading screen, where each entry of risk.content becomes a list row
 * with a cover view. A row counts as read only after a drag on its cover, and rows must be read in
 * order. cover lays the list out at 480x800 so its rows exist, and slide sends a down, move and up
 * along one horizontal track. Once every line is read the confirm button enables and opens the
 * panel, and a signature posted under risk_sign is then sent and reported like the other signing
 * screens. Further cases cover short or late-started slides, an empty list and missing content.
 */
package com.mitator.signstandardsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The risk disclosure is read line by line: each line is slid from the left quarter past two
 * thirds of the width; after the last one the confirm button opens the signature panel, and the
 * signature (tag "risk_sign") is sent as file type 2 and reported as 10022.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskRevealSignActivityTest {

    @Rule
    public final SignServerRule server = new SignServerRule();

    /**
     * Two lines, so both must be read before the button enables.
     */
    private static final String ORDER = "{\"orderNo\":\"O1\",\"state\":3,\"risk\":{\"content\":"
            + "\"[{\\\"content\\\":\\\"市场有风险\\\"},{\\\"content\\\":\\\"投资需谨慎\\\"}]\"}}";

    /**
     * Measures and lays out the list at exactly 480x800 so RecyclerView creates its view holders;
     * without a layout pass, findViewHolderForAdapterPosition would return null.
     */
    private static View cover(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ViewCover);
    }

    /**
     * All three events share downTime t and are 10 ms apart, with y fixed at 10; x is fromX on
     * DOWN and toX on MOVE and UP.
     */
    private static void slide(View cover, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void slidingEveryLineEnablesTheSignatureWhichIsSent() throws Exception {
        server.answer("/ttd-api-service/order/contract/sign", "{\"code\":0,\"data\":{\"bean\":{\"state\":6}}}");
        TtdSignEngine.setSignDatas("O1", 3);
        Base.orderInfo = SignTestSupport.order(ORDER);

        ActivityController<RiskRevealSignActivity> controller = Robolectric.buildActivity(RiskRevealSignActivity.class).setup();
        RiskRevealSignActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        String texts = SignTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("[市场有风险]") && texts.contains("[投资需谨慎]"));
        assertTrue(texts, texts.contains("[逐条滑动阅读信息]"));
        // A dialog is already showing as soon as the screen opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View sure = activity.findViewById(R.id.BtnSure);
        assertFalse(sure.isEnabled());

        // Offsets come from the display width, not the 480 layout width; for example at 320 px,
        // width/8 is 40, inside the left quarter (80), and width-1 is 319, past two thirds (about
        // 213).
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Not the current line: the second line ignores a slide before the first is read.
        slide(cover(list, 1), width / 8f, width - 1);
        // Reading the first line makes the second current, but with one line left the button stays
        // off.
        slide(cover(list, 0), width / 8f, width - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sure.isEnabled());
        // The same slide on the second line now counts, and with both lines read the button
        // enables.
        slide(cover(list, 1), width / 8f, width - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sure.isEnabled());

        sure.performClick();
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractWebviewPanelActivity.class.getName(), panel.getComponent().getClassName());
        // The panel is told to answer under risk_sign, the tag posted below.
        assertEquals("risk_sign", panel.getStringExtra("rxbug_tag"));

        HasSignPicEvent event = new HasSignPicEvent();
        event.setPicbase64("QUJD");
        RxBus.get().post("risk_sign", event);
        SignServerRule.await(() -> server.calls.size() > 0 && activity.isFinishing());

        // fileType 2 tells this disclosure apart from the contract's 1.
        assertTrue(server.requests.toString(), server.request("/ttd-api-service/order/contract/sign").contains("fileType=2"));
        // Code 10022 with state 6 taken from the answer.
        assertEquals("[signSuccess 10022 6]", server.calls.toString());
        controller.destroy();
    }

    @Test
    public void aSlideThatStopsShortLeavesTheLineUnread() throws Exception {
        // A single line, so one successful slide would have enabled the button.
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"risk\":{\"content\":\"[{\\\"content\\\":\\\"市场有风险\\\"}]\"}}");

        ActivityController<RiskRevealSignActivity> controller = Robolectric.buildActivity(RiskRevealSignActivity.class).setup();
        RiskRevealSignActivity activity = controller.get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // Started past the left quarter: no drag.
        slide(cover(list, 0), width / 2f, width - 1);
        // Dragged, but let go before two thirds.
        slide(cover(list, 0), width / 8f, width / 2f);
        // After both failed slides the only line is still unread, so the button stays off.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.findViewById(R.id.BtnSure).isEnabled());
        controller.destroy();
    }

    @Test
    public void anEmptyListOfLinesShowsNoLineAndKeepsTheButtonOff() throws Exception {
        // An empty array: no rows are created, and with nothing read the button stays disabled.
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"risk\":{\"content\":\"[]\"}}");

        ActivityController<RiskRevealSignActivity> controller = Robolectric.buildActivity(RiskRevealSignActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getChildCount());
        assertFalse(controller.get().findViewById(R.id.BtnSure).isEnabled());
        controller.destroy();
    }

    @Test
    public void withoutContentOnlyAToastShows() throws Exception {
        // risk without a content field: the screen shows a toast instead of rows.
        Base.orderInfo = SignTestSupport.order("{\"orderNo\":\"O1\",\"risk\":{}}");

        ActivityController<RiskRevealSignActivity> controller = Robolectric.buildActivity(RiskRevealSignActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getChildCount());
        controller.destroy();
    }
}
