/*
 * Shows a dialog that cannot be cancelled, built from layout_user_check_dlg, with a close icon and
 * a submit button. Each button calls its own method on an optional UserCheckListener and then
 * dismisses the dialog. onCreate inflates the layout and binds the views before it wires the two
 * clicks. show and dismiss wrap the base calls with applyDim and resetDim.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class UserCheckDialog extends BaseDialog {

    protected ImageView closeIcon;
    protected TextView titleText;
    protected TextView subTitleText;
    protected LinearLayout topContainer;
    protected View verticalLine;
    protected ImageView identifyIcon;
    protected RelativeLayout identifyContainer;
    protected ImageView bankCardIcon;
    protected ImageView riskEvaluateIcon;
    protected LinearLayout centerContainer;
    protected Button submitButton;
    protected LinearLayout container;

    public interface UserCheckListener {
        public void onClose();
        public void onSubmit();
    }

    /**
     * This is read only when a click happens, so it may be set before or after show. While it is
     * null, both buttons just dismiss.
     */
    UserCheckListener listener;

    public void setListener(UserCheckListener listener) {
        this.listener = listener;
    }

    public UserCheckDialog(Activity activity) {
        super(activity, R.style.NoBgDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Back presses and outside taps are ignored, so within this class only the close icon or
        // the submit button dismisses the dialog.
        setCancelable(false);
    }

    private void initWindow() {
        setContentView(R.layout.layout_user_check_dlg);
        // This must come after setContentView so the lookups find the inflated views. The two
        // setOnClickListener calls below need closeIcon and submitButton to be found.
        bindViews();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserCheckDialog.this.listener != null) {
                    // onClose is called before dismiss, so the listener runs while the dialog is
                    // still showing.
                    UserCheckDialog.this.listener.onClose();
                }
                UserCheckDialog.this.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserCheckDialog.this.listener != null) {
                    UserCheckDialog.this.listener.onSubmit();
                }
                // Both buttons end with the same dismiss, so the listener can tell which one was
                // pressed only by which method it received.
                UserCheckDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // resetDim runs after the base dismiss, matching the applyDim call that show makes after
        // the base show.
        resetDim();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


    }

    private void bindViews() {
        closeIcon = (ImageView) findViewById(R.id.iv_cancel);
        titleText = (TextView) findViewById(R.id.tv_top_title);
        subTitleText = (TextView) findViewById(R.id.tv_top_sub_title);
        topContainer = (LinearLayout) findViewById(R.id.ll_top_container);
        verticalLine = findViewById(R.id.v_vertical_line);
        identifyIcon = (ImageView) findViewById(R.id.iv_identify);
        identifyContainer = (RelativeLayout) findViewById(R.id.rl_identify_container);
        bankCardIcon = (ImageView) findViewById(R.id.iv_bank_card);
        riskEvaluateIcon = (ImageView) findViewById(R.id.iv_risk_evaluate);
        centerContainer = (LinearLayout) findViewById(R.id.rl_center_container);
        submitButton = (Button) findViewById(R.id.btn_submit);
        container = (LinearLayout) findViewById(R.id.ll_container);
    }
}
