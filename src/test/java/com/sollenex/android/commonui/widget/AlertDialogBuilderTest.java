/*
 * Builds alert dialogs through three entry points, DialogBuilder.create, Companion.create and
 * with, and inspects the latest dialog Robolectric recorded. The dialog is showing once its fields
 * are set, and an HTML line break in the message renders as a new line. The positive button runs
 * its listener and closes the dialog. Single-button mode hides the negative button and the divider
 * but keeps the positive one.
 */
package com.sollenex.android.commonui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialogBuilderTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theDialogShowsOnCreateAndAButtonRunsItsListenerThenCloses() {
        List<String> clicks = new ArrayList<>();
        // No show call follows: the chain alone leaves the dialog showing, as the next check
        // confirms.
        AlertDialogBuilder.DialogBuilder.create(activity)
                .setTitle("删除全部搜索历史")
                .setMessage("资金净流入<br>统计")
                .setNegativeButton("取消")
                .setPositiveButton("删除", v -> clicks.add("删除"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("删除全部搜索历史", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
        // HTML line breaks become new lines
        assertEquals("资金净流入\n统计", ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        // With both buttons set, the divider between them is visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_dialog_button_divider).getVisibility());

        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleButtonModeKeepsTheNegativeButtonHidden() {
        AlertDialogBuilder.Companion.create(activity).asSingleButton()
                .setNegativeButton("取消").setPositiveButton("好的", 0, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_dialog_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_dialog_button_divider).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_dialog_positive).getVisibility());

        // plain text keeps its own new lines; an empty message hides the line
        AlertDialogBuilder.with(activity).setMessage("a\nb").setMessage("");
        // with() makes a new dialog, which is now the latest recorded one.
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, second.findViewById(R.id.alert_dialog_message).getVisibility());
    }
}
