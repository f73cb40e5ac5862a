/*
 * Shows a non-cancelable message dialog with a single confirm button on an activity, and can run a
 * callback when that button is pressed. The two error variants first turn a Throwable into text
 * through ToastUtils.getErrorMessage, and every variant ends in showMessageDialogWithCallback.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;

public class DialogHelper {

    public interface ClickCallback {
        void onClick();
    }

    public static void showErrorDialogWithCallback(Throwable throwable, Activity activity, ClickCallback callback) {
        String msg = ToastUtils.getErrorMessage(throwable);
        showMessageDialogWithCallback(msg, activity, callback);
    }

    public static void showErrorDialog(Throwable throwable, Activity activity) {
        String msg = ToastUtils.getErrorMessage(throwable);
        showMessageDialog(msg, activity);
    }

    public static void showMessageDialog(String msg, Activity activity) {
        showMessageDialogWithCallback(msg, activity, null);
    }

    public static void showMessageDialogWithCallback(String msg, Activity activity, ClickCallback callback) {
        // A null activity or an empty message shows nothing and never invokes the callback, so a
        // caller that relies on the callback for a follow-up step gets no call in that case.
        if (activity == null || TextUtils.isEmpty(msg)) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .content(msg)
                .cancelable(false)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The callback runs before the dialog is dismissed; since the dialog is
                        // built with cancelable(false), pressing this button is how the user
                        // closes it.
                        if (callback != null) {
                            callback.onClick();
                        }
                        dialog.dismiss();

                    }
                })
                .show();
    }
}
