/*
 * A dialog that back and outside taps can't cancel, built from a layout with a title, a subtitle,
 * icons for identity, bank card and risk evaluation, a submit button and a close icon. Each of the
 * two buttons calls the matching UserCheckListener method, if a listener is set, and then
 * dismisses. The views are protected so that subclasses such as RiskTipDialog can fill or change
 * them. They are looked up in onCreate, so they stay null until the dialog is created.
 */
package com.sollenex.fund.quoation.detail.zg;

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
    protected TextView topTitle;
    protected TextView topSubTitle;
    protected LinearLayout topContainer;
    protected View verticalLine;
    protected ImageView identifyIcon;
    protected RelativeLayout identifyContainer;
    protected ImageView bankCardIcon;
    protected ImageView riskEvaluateIcon;
    protected LinearLayout centerContainer;
    protected Button submitButton;
    protected LinearLayout container;


    /**
     * Read when a button is tapped, so it may be set or replaced at any time. With no listener,
     * the buttons only dismiss.
     */
    UserCheckListener listener;

    public void setListener(UserCheckListener listener) {
        this.listener = listener;
    }

    public UserCheckDialog(Activity context) {
        super(context, R.style.NoBgDialogStyle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setCancelable(false);
    }

    private void initView() {
        setContentView(R.layout.layout_user_check_dlg);
        findViews();
        // The listener runs before dismiss, so its callback still sees the dialog showing.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Dimming follows the base show and is undone right after the base dismiss, so the two
        // must stay paired.
        applyDim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Called from initView right after setContentView. Each id must exist in
     * layout_user_check_dlg, or findViewById leaves that field null.
     */
    private void findViews() {
        closeIcon = (ImageView) findViewById(R.id.iv_cancel);
        topTitle = (TextView) findViewById(R.id.tv_top_title);
        topSubTitle = (TextView) findViewById(R.id.tv_top_sub_title);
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


    public interface UserCheckListener {
        void onSubmit();

        void onClose();
    }
}
