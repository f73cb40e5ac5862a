/*
 * Replaces the WebView's JavaScript alert, confirm and prompt boxes with MaterialDialog popups
 * owned by the given Activity. All three callbacks route to one builder, which shows the page
 * message under a fixed title. The confirm button resolves the JsResult with confirm. A cancel
 * button and the cancel listener resolve it with cancel, so the page script waiting on the dialog
 * is always answered.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;

public class JsDialogChromeClient extends WebChromeClient {
    public Activity activity = null;

    public JsDialogChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returning true tells the WebView the app handles the dialog, so the WebView waits until the
     * JsResult is resolved.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        showJsDialog(false, message, result);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        showJsDialog(true, message, result);
        return true;
    }

    /**
     * A prompt is shown like an alert: there is no input field, defaultValue is not read, and
     * confirm is called without a value.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        showJsDialog(false, message, result);
        return true;
    }

    private void showJsDialog(boolean hasCancel, String message, final JsResult result) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(R.string.tip)
				.content(message)
				.positiveText(R.string.confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						result.confirm();
					}
				});
        // Only a confirm box gets a cancel button; alerts and prompts offer confirm alone.
        if (hasCancel){
            builder.negativeText(R.string.cancel)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					result.cancel();
				}
			});
        }
        // Back press or an outside touch cancels the dialog. This resolves the result with cancel
        // too, so no path leaves the script unanswered.
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.show();
    }

}
