/*
 * Plain Dialog, without the dim hooks, holding an explanation line, a cancel action and an
 * optional trade-password action. initContent inflates and binds the views, and the cancel action
 * only dismisses. Callers then fill the dialog with setExplain and showTradePassword.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import com.sollenex.fund.commonlib.R;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollenex.fund.commonlib.ViewInflater;

public class FingerDialog extends Dialog {

    protected TextView explainText;
    protected TextView cancelView;
    protected View dividerLine;
    protected TextView tradePasswordView;
    View contentView;

    public FingerDialog(@NonNull Context context) {
        super(context);
        initContent();
    }

    public void initContent() {
        contentView = ViewInflater.inflate(R.layout.finger_dialog, null);
        bindViews(contentView);
        setContentView(contentView);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Makes the trade-password action and its divider visible and attaches the caller's click
     * handler. This method adds no dismiss to that click.
     */
    public void showTradePassword(View.OnClickListener listener) {
        tradePasswordView.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        tradePasswordView.setOnClickListener(listener);
    }

    /**
     * color is a color value passed to setTextColor, not a resource id.
     */
    public void setExplain(String content, int color) {
        explainText.setText(content);
        explainText.setTextColor(color);
    }

    private void bindViews(View contentView) {
        explainText = contentView.findViewById(R.id.finger_explain);
        cancelView = contentView.findViewById(R.id.cancel);
        dividerLine = contentView.findViewById(R.id.line);
        tradePasswordView = contentView.findViewById(R.id.trade_password);
    }

}
