/*
 * Shows a confirmation dialog that back-press cannot cancel, with a close icon and a submit
 * button, and reports the choice through CheckDialogListener. Closing calls onCancel and then
 * dismisses, while submitting only calls onConfirm, so the listener must dismiss the dialog
 * itself. setHalfDim runs after the dialog is shown and setFullDim after it is dismissed.
 */
package com.sollenex.android.stock.privatedetail.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.common.DimmedDialog;

public class PrivateCheckDialog extends DimmedDialog {

    CheckDialogListener checkListener;

    public void setCheckListener(CheckDialogListener listener) {
        checkListener = listener;
    }

    public interface CheckDialogListener {
        void onConfirm();

        void onCancel();
    }

    public PrivateCheckDialog(Activity activity) {
        super(activity, R.style.NoBgDialogStyle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Back-press and outside taps cannot close the dialog; it closes through the close icon or
        // an explicit dismiss call.
        setCancelable(false);
    }

    private void initWindow() {
        setContentView(R.layout.layout_private_check_dlg);
        // Must follow setContentView, or both lookups return null and attaching the click
        // listeners below throws.
        bindViews();
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkListener != null) {
                    checkListener.onCancel();
                }
                PrivateCheckDialog.this.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onConfirm();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        setHalfDim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setFullDim();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected ImageView closeIcon;

    protected Button submitButton;

    private void bindViews() {
        closeIcon = findViewById(R.id.iv_cancel);
        submitButton = findViewById(R.id.btn_submit);

    }

}
