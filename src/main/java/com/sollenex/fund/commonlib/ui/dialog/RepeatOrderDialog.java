/*
 * Asks what to do about a repeated order, with three choices: go to the old order, continue, or
 * cancel. The message and listener are stored before initWindow, because bindViews reads both
 * while it sets the text and wires the buttons. Each button dismisses first and then calls its
 * listener method.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class RepeatOrderDialog extends BaseDialog {
    RepeatOrderListener listener;
    protected Button oldOrderButton;
    protected Button continueButton;
    protected Button cancelButton;
    /**
     * Set once by the constructor and shown as given.
     */
    private String message;
    private TextView messageView;

    public RepeatOrderDialog(Activity activity, String message, RepeatOrderListener listener) {
        super(activity, R.style.NoBgDialogStyle);
        this.listener = listener;
        this.message = message;
        initWindow();
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_repeat_order);
        bindViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }

    private void bindViews() {
        messageView = findViewById(R.id.tv_message);
        oldOrderButton = findViewById(R.id.btn_old_order);
        continueButton = findViewById(R.id.btn_continue);
        cancelButton = findViewById(R.id.btn_cancel);

        messageView.setText(message);
        // With a null listener no click handlers are attached, so none of the three buttons
        // reacts.
        if(listener != null) {
            oldOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs before the callback, so the dialog and its dim are already gone
                    // when the listener acts.
                    dismiss();
                    listener.onOldOrder();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onContinue();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onCancel();
                }
            });
        }
    }


    public interface RepeatOrderListener {
        void onOldOrder();

        void onContinue();

        void onCancel();

    }
}
