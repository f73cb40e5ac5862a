/*
 * Builds tips views with one shared builder setup on a bare FrameLayout parent. show() adds the
 * view as the parent's only child, with the builder's offsets as its left and top margins, and a
 * click removes it. A later show() with the key already dismissed adds nothing, while a key never
 * shown adds a view again.
 */
package com.sollenex.fund.commonlib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DJTipsViewTest {
    /**
     * The Robolectric application serves as the context for the parent and for every builder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every tip here shares offsets, gravity, style and text, and only the key varies, so the key
     * alone separates the cases below.
     */
    private DJTipsView tips(FrameLayout parent, String key) {
        return new DJTipsView.Builder(app)
                .setOffsetX(20)
                .setOffsetY(48)
                .setParent(parent)
                .setGravity(DJTipsView.Gravity.LEFT)
                .setStyle(DJTipsView.Style.TEXT_ON_LEFT)
                .setText("点击可管理自选基金")
                .setTipsKey(key)
                .build();
    }

    @Test
    public void aTipShowsOncePerKeyAndATapHidesIt() {
        FrameLayout parent = new FrameLayout(app);
        DJTipsView first = tips(parent, "key_feature_manage_portfolio");
        first.show();
        assertEquals(1, parent.getChildCount());
        assertSame(first, parent.getChildAt(0));
        assertEquals(20, ((FrameLayout.LayoutParams) first.getLayoutParams()).leftMargin);
        assertEquals(48, ((FrameLayout.LayoutParams) first.getLayoutParams()).topMargin);

        first.performClick();
        assertEquals(0, parent.getChildCount());

        // This key matches the tip dismissed above, so the parent stays empty; the next key was
        // never shown, so the parent gets one child.
        tips(parent, "key_feature_manage_portfolio").show();
        assertEquals(0, parent.getChildCount());
        tips(parent, "key_feature_group_order_detail").show();
        assertEquals(1, parent.getChildCount());
    }
}
