/*
 * Asks the user to confirm a chosen bank card channel before moving on to the bank's app. The
 * constructor sets the layout, then fills in the card's icon and name from the channel. Confirming
 * hands the channel schema's android value and bank name to BankAppHelper.showInstallPrompt and
 * then dismisses; the close icon only dismisses.
 */
package com.sollenex.fund.trade.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.model.bankcard.WireCards;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.djbasiclib.utils.cypher.BankAppHelper;
import com.sollenex.fund.trade.R;

public class ConfirmBankCardDialog extends BaseDialog {
    private Activity activity;
    private WireCards.WireCardChannel channel;

    public ConfirmBankCardDialog(Activity activity, WireCards.WireCardChannel payChannel) {
        super(activity, R.style.NormalDialogTheme);
        this.activity = activity;
        channel = payChannel;
        setContentView(R.layout.dialog_confirm_selected_bank_card);
        // Touches outside the dialog do not close it, so the user has to use the close icon or
        // confirm.
        setCanceledOnTouchOutside(false);
        initWindow();
    }

    private void initWindow() {
        findViewById(R.id.image_view_confirm_close).setOnClickListener(this::onCloseClick);
        SimpleDraweeView logo = findViewById(R.id.selected_bank_card_icon);
        // channel.getSchema() must be non-null here; the icon comes from the schema's bank serial
        // and the label from the channel's name.
        BankCardMap.setBankIcon(channel.getSchema().bankSerial, logo);
        TextView name = findViewById(R.id.selected_bank_card_name_with_last4);
        name.setText(channel.getName());
        findViewById(R.id.confirm_selected_bank_text_view).setOnClickListener(this::onConfirmClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // The prompt is shown with the activity rather than the dialog's context, and the dialog
        // is dismissed right after.
        BankAppHelper.showInstallPrompt(activity, channel.getSchema().android, channel.getSchema().bankName);
        dismiss();
    }
}
