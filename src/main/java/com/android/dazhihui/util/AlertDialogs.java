/*
 * Static factories for CommonDialog dialogs. The private builder takes a title, a message, an
 * icon, up to three buttons with their click listeners, and a cancel listener. The public method
 * takes a title, message, content, cancel text, two click listeners and a cancel listener. In the
 * code shown both methods return null, so callers must check before showing the result.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.DialogInterface;

import com.sollenex.android.commonui.widget.CommonDialog;

public final class AlertDialogs {
    /**
     * Parameter order is positive, then negative, then cancel, with the neutral text and listener
     * last.
     */
    private static CommonDialog buildDialog(Context context, String title, String message,
                                 int iconResId, String positiveText, String negativeText,
                                 DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                 DialogInterface.OnCancelListener cancelListener, String neutralText,
                                 DialogInterface.OnClickListener neutralListener){
    return null;
    }

    /**
     * The last parameter is a DialogInterface.OnCancelListener, despite its name.
     */
    public static CommonDialog showConfirmDialog(Context context, String title, String message, String content, String cancelText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener dismissListener) {
    return null;
    }
}
