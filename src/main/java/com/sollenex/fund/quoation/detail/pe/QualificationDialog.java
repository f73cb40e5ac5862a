/*
 * Shows a dialog that cannot be cancelled, built from layout_qualification_dlg. Its confirm button
 * notifies an optional OnConfirmListener and then closes the dialog. onCreate inflates the layout
 * and binds the views before it wires the click and scroll handlers. show and dismiss wrap the
 * base calls with applyDim and resetDim.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class QualificationDialog extends BaseDialog {

    protected TextView titleText;
    protected SBScrollView scrollView;

    protected View bottomShadow;

    protected Button confirmButton;

    public interface OnConfirmListener {
        public void onConfirm();
    }

    /**
     * This is read only when a click happens, so it can be set before or after show. While it is
     * null, confirm just dismisses.
     */
    OnConfirmListener listener;

    public QualificationDialog(Activity activity) {
        super(activity, R.style.NoBgDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Back presses and outside taps are ignored, so within this class the dialog closes
        // through the confirm click.
        setCancelable(false);
    }

    private void initWindow() {
        setContentView(R.layout.layout_qualification_dlg);
        // This must follow setContentView, because the lookups search the inflated layout. Run
        // earlier, the fields stay null and the listener setup below throws.
        bindViews();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QualificationDialog.this.listener != null) {
                    QualificationDialog.this.listener.onConfirm();
                }
                QualificationDialog.this.dismiss();
            }
        });

        // 向下滚动时隐藏底部阴影，否则显示
        scrollView.scrollListener = new SBScrollView.OnScrollListener() {
            @Override
            public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
                Logger.log("", t);
                // A rising offset hides the shadow: oldt 40 to t 60 gives GONE. A falling or
                // unchanged offset shows it again: 40 to 30 gives VISIBLE.
                bottomShadow.setVisibility(oldt < t ? View.GONE : View.VISIBLE);
            }
        };
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        resetDim();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        scrollView = (SBScrollView) findViewById(R.id.sv_qualification);
        bottomShadow = findViewById(R.id.v_bottom_shadow);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }
}
