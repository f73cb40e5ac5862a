/*
 * Shows a StatusMoreActionSheet for a favorited Status, runs the main looper until the bottom
 * sheet dialog is up, and fetches it as the latest dialog. The plain favorite row is hidden.
 * Clicking cancel favorite and then font size must call onFavoriteChanged(false) and onFontSize in
 * that order. Afterwards the dialog must be closed.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusMoreActionSheetTest {

    @Test
    public void aFavoritedStatusOffersToUnfavoriteAndEachActionReachesTheListenerAndClosesTheSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme);
        Status status = new Status();
        status.setFavorited(true);
        List<String> calls = new ArrayList<>();
        StatusMoreActionSheet sheet = new StatusMoreActionSheet(activity, status);
        sheet.setListener(new StatusMoreActionSheet.DataRefresher() {
            public void onFontSize() { calls.add("font"); }
            public void onFavoriteChanged(boolean isFavorited) { calls.add("favorite " + isFavorited); }
            public void onReportSpam() { calls.add("report"); }
        });
        sheet.show();
        // Runs the queued show work, so the dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        com.google.android.material.bottomsheet.BottomSheetDialog dialog =
                (com.google.android.material.bottomsheet.BottomSheetDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();

        // For a status already favorited, the plain favorite row is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.favorite).getVisibility());
        dialog.findViewById(R.id.cancel_favorite).performClick();
        dialog.findViewById(R.id.font_size).performClick();
        // Cancel favorite passes false to the listener; report is never clicked, so it does not
        // appear.
        assertEquals(List.of("favorite false", "font"), calls);
        assertFalse(dialog.isShowing());
    }
}
