/*
 * Confirms a transfer by showing the amount and the paying bank channel's name and icon, with
 * continue and cancel buttons. The constructor stores the amount, channel and listener before
 * initWindow, because bindViews reads them while filling the views. Each button dismisses first,
 * then calls the matching listener method. show and dismiss pair applyDim with resetDim.
 */
package com.sollenex.fund.commonlib.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class TransformEnsureDialog extends BaseDialog {
    TransformListener listener;
    protected Button continueButton;
    protected Button cancelButton;
    /**
     * Shown as given; no formatting is applied here.
     */
    private String amount;
    private PayChannel.Channel channel;
    private TextView amountView;
    private SimpleDraweeView bankIconView;
    private TextView bankNameView;

    public TransformEnsureDialog(Activity activity, String amount, PayChannel.Channel channel, TransformListener listener) {
        super(activity, R.style.NoBgDialogStyle);
        this.listener = listener;
        this.amount = amount;
        this.channel = channel;
        initWindow();
    }

    @Override
    public void show() {
        super.show();
        applyDim();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_transform_ensure);
        bindViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }

    private void bindViews() {
        amountView = findViewById(R.id.tv_amount);
        bankIconView = findViewById(R.id.iv_bank);
        bankNameView = findViewById(R.id.tv_bank);
        continueButton = findViewById(R.id.btn_continue);
        cancelButton = findViewById(R.id.btn_cancel);
        amountView.setText(amount);
        // channel must be non-null, since its name and bank_serial are read here. bank_serial is
        // passed to BankCardMap.setBankIcon to fill the icon view.
        bankNameView.setText(channel.name);
        BankCardMap.setBankIcon(channel.bank_serial,bankIconView);
        // A null listener leaves both buttons without click handlers.
        if (listener != null) {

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


    public interface TransformListener {

        void onContinue();

        void onCancel();

    }
}
