package com.sollenex.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older screens' status HTML: an image is shown as its own alt text, or as a space without one. */
@RunWith(RobolectricTestRunner.class)
public class SNBHtmlUtilTest {

    @Test
    public void anImageWithoutAltDoesNotTakeTheNextImagesAlt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.ActionBarWhiteTheme);
        Spanned text = SNBHtmlUtil.parseHtml("<img src=\"https://e.example/a.png\">看"
                + "<img src=\"https://e.example/b.png\" alt=\"图\">", activity);
        assertEquals("\u00a0看图", text.toString());
    }
}
