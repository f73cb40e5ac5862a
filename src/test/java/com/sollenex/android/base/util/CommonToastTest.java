/*
 * Shows a CommonToast with a text and checks that the text appears in the toast's custom layout.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonToastTest {

    @Test
    public void showsTheTextOnTheToastLayout() {
        // Sets up AppEngine before the toast is built.
        AppEngine.init(RuntimeEnvironment.getApplication());

        // setText and setDuration each return the toast, so the calls chain into show().
        new CommonToast().setText("已复制").setDuration(Toast.LENGTH_SHORT).show();

        Toast shown = ShadowToast.getLatestToast();
        // getView returns the custom view the toast was given, and the text is read from its text
        // field by id.
        assertEquals("已复制", ((TextView) shown.getView().findViewById(R.id.widget_toast_text)).getText().toString());
    }
}
