package com.sollenex.android.stockmodule.stockdetail.view;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollenex.android.stockmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The option popup's pointer reads its image from the theme: the day and night themes give it one
 * (placeholder art), so the pointer shows under the options.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionPopupWindowTest {

    @Test
    public void pointerGetsItsThemeImage() {
        for (int theme : new int[] {R.style.SNB_Theme, R.style.SNB_Theme_Night}) {
            ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            ViewGroup content = new OptionPopupWindow(context, new String[] {"A", "B"}, "A").getContentLayout();
            assertNotNull(((ImageView) content.getChildAt(content.getChildCount() - 1)).getDrawable());
        }
    }
}
