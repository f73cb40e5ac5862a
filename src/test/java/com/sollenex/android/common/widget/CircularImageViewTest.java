/*
 * Checks that CircularImageView.toBitmap turns a ColorDrawable, which reports -1 for its intrinsic
 * width and height, into a 1x1 bitmap rather than failing.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircularImageViewTest {

    @Test
    public void aColorDrawableWithoutIntrinsicSizeStillBecomesABitmap() {
        CircularImageView view = new CircularImageView(RuntimeEnvironment.getApplication());

        Bitmap bitmap = view.toBitmap(new ColorDrawable(Color.RED));

        // With no intrinsic size, the conversion falls back to one pixel on each side.
        assertEquals(1, bitmap.getWidth());
        assertEquals(1, bitmap.getHeight());
    }
}
