/*
 * Shows a title-less dialog built from a caller-supplied layout and passes taps on its agree and
 * cancel views, plus the back key, to one listener. The listener is read at click time, so it may
 * be set after construction; until then taps do nothing.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.sollenex.android.R;

public class AgreementDialog extends Dialog {
    private View agreeButton;
    private View cancelButton;
    private AgreementListener listener;

    public AgreementDialog(Context context, int styleId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The styleId parameter is used as a layout resource. The lookups below need it inflated
        // first, and a layout lacking either id leaves that button unwired.
        setContentView(styleId);
        agreeButton = findViewById(R.id.agree);
        cancelButton = findViewById(R.id.cancel);
        if (agreeButton != null) {
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAgree();
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        // Touches outside the window do not cancel it, which leaves the buttons and the back key
        // as the ways out.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // The superclass cancels the dialog before onCancel is sent. The cancel button only
        // notifies the listener and leaves dismissal to it.
        super.onBackPressed();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    public interface AgreementListener {
        void onAgree();

        void onCancel();
    }
}
