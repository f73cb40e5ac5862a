/*
 * Checks that the receive-period row opens a TimeSelectorDialog, and that the dialog's confirm
 * button reports the chosen times and closes the dialog. A second dialog is created directly so
 * that its times and listener can be set by the test.
 */
package com.sollenex.android.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * All views are looked up under the default Robolectric setup, so no server or preferences are
 * prepared.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushActivityTest {

    @Test
    public void receivePeriodOpensTheTimeDialogWhoseConfirmGivesTheChosenTimes() {
        SettingsPushActivity activity = Robolectric.buildActivity(SettingsPushActivity.class).setup().get();
        activity.findViewById(R.id.change_receive_period).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This check only confirms that the row opened a showing dialog of the right type. The
        // times are checked on a separate instance.
        assertTrue(dialog instanceof TimeSelectorDialog && dialog.isShowing());

        TimeSelectorDialog timeDialog = new TimeSelectorDialog(activity);
        timeDialog.show();
        // The start is 20:00 and the end 7:00, and the listener is expected to report indices 20
        // and 7 for them.
        timeDialog.setTime("20:00", "7:00");
        String[] chosen = new String[1];
        // The listener folds all four values into one string, so a single equality check covers
        // the times and their indices.
        timeDialog.setOnTimeSelectedListener((start, startIndex, end, endIndex) ->
                chosen[0] = start + "-" + end + " " + startIndex + "," + endIndex);
        // The first Button found under the decor view is taken to be the confirm button.
        findButton(timeDialog.getWindow().getDecorView()).performClick();
        assertEquals("20:00-7:00 20,7", chosen[0]);
        // A press of confirm also dismisses the dialog.
        assertTrue(!timeDialog.isShowing());
    }

    /**
     * Searches depth-first, children in index order, and returns the first Button it meets. It
     * returns null when the tree holds none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
