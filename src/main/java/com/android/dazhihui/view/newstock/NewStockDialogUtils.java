/*
 * Static holder of a dialog mode that starts at 0, plus a dialog entry that reports to a
 * NewStockListener and a check of whether the dialog is shown.
 */
package com.android.dazhihui.view.newstock;

import android.content.Context;

public class NewStockDialogUtils {

    public static int defaultMode = 0;

    public static void showNewStockDialog(Context ctx,NewStockListener listener) {
    }

    public static boolean isDialogShown(Context ctx) {
        return false;
    }
}
