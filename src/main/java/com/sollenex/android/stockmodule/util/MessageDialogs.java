/*
 * Shows single-button message dialogs from an Activity. An error is first turned into text by
 * ErrorNotifier, a plain message reuses the confirm path with a null callback, and only
 * showConfirmDialog builds the MaterialDialog.
 */
package com.sollenex.android.stockmodule.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.stockmodule.R;

public class MessageDialogs {

    public interface ConfirmCallback {

        void onConfirm();
    }

    public static void showErrorDialog(Throwable error, Activity activity) {
        String errorMessage = ErrorNotifier.getErrorMessage(error);
        showMessageDialog(errorMessage, activity);
    }

    public static void showMessageDialog(String message, Activity activity) {
        showConfirmDialog(message, activity, null);
    }

    public static void showConfirmDialog(String msg, Activity context, final ConfirmCallback callback) {

        // A null activity, or a null or empty message, shows nothing, so an error whose text
        // resolves to empty is dropped without a dialog.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(msg);
        // Because the dialog is not cancelable, only the confirm button closes it; the callback,
        // if any, runs before the dismiss.
        builder.cancelable(false);
        builder.positiveText(R.string.confirm);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
