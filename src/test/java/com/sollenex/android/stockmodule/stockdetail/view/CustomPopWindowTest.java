package com.sollenex.android.stockmodule.stockdetail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The option list's filter popup: built full width and 70% of the screen high, shown under the
 * select button, closed by the finish button (dismiss) or a touch outside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomPopWindowTest {

    @Test
    public void showsUnderTheAnchorAndDismissCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView anchor = new TextView(activity);
        root.addView(anchor);
        activity.setContentView(root);
        View content = new TextView(activity);

        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .setView(content)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, 700)
                .create();
        PopupWindow popup = popWindow.getPopupWindow();
        assertSame(content, popup.getContentView());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
        assertEquals(700, popup.getHeight());
        assertTrue(popup.isFocusable());
        assertTrue(popup.isOutsideTouchable());

        popWindow.showAsDropDown(anchor, 0, 36);
        assertTrue(popup.isShowing());

        popWindow.dismiss();
        assertFalse(popup.isShowing());
    }
}
