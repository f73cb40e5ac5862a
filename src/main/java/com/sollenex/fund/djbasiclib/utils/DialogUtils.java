/*
 * Builds dialogs. One is a title-less progress dialog with a transparent window background, whose
 * view is inflated from progress_view with the text put in its load_more_text view. The other is
 * an alert whose one button just dismisses it. The progress builders return the dialog unshown, so
 * callers show and dismiss it.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.djbasiclib.R;

public class DialogUtils {


    static Dialog sProgressDialog;


    public static Dialog createProgressDialog(Context activity, String text) {
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        // This must come before setContentView below, since window features cannot be requested
        // once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.progress_view, null);
        TextView textView = (TextView) view.findViewById(R.id.load_more_text);
        textView.setText(text);
        dialog.setContentView(view);
        return dialog;
    }



    /**
     * This overload is picked at compile time when the argument's static type is Activity. It
     * returns null for a null or finishing activity, so callers must check before calling show.
     */
    public static Dialog createProgressDialog(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.progress_view, null);
        TextView textView = (TextView) view.findViewById(R.id.load_more_text);
        textView.setText(text);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 弹框
     */
    public static void showAlert(Activity ctx, String alert, String okText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(alert);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
