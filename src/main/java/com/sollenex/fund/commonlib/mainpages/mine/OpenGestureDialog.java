/*
 * Shows a dialog built from layout_open_gesture with a close button and an open button, its views
 * bound by id in the constructor. show dims the screen and records in UserSettings, under the
 * given gestureKey, that the dialog was shown; dismiss resets the dim. Tapping open dismisses the
 * dialog and then fetches the account and bank cards; on success it stores the account and the
 * first card locally and opens page 4 with the whole response in a Bundle. The window passed in
 * supplies both the page that owns the request and the target of that navigation.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.db.account.AccountDaoHelper;
import com.sollenex.fund.commonlib.db.bankcard.BankCardDaoHelper;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class OpenGestureDialog extends BaseDialog {
    protected ImageView closeButton;
    protected TextView titleView;
    protected ImageView gestureImage;
    protected Button openButton;
    protected LinearLayout container;
    String gestureKey;
    WindowController window;

    /**
     * initWindow runs from the constructor, so the views are bound and the listeners set before
     * any show call.
     */
    public OpenGestureDialog(Activity context, String gestureKey, WindowController window) {
        super(context, R.style.NoBgDialogStyle);
        this.gestureKey = gestureKey;
        this.window = window;
        initWindow();
    }

    void initWindow() {
        setContentView(ViewInflater.inflate(R.layout.layout_open_gesture, null));
        bindViews();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGestureDialog.this.dismiss();
            }
        });

        // dismiss runs before the fetch, so the dim is reset at once and the request continues
        // with the dialog closed; its subscription belongs to the window's current page, not to
        // the dialog.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                fetchAccountCards();
            }
        });
    }

    private void fetchAccountCards() {
        HttpSubscriber<AccountAndCards> s = new HttpSubscriber<AccountAndCards>() {
            @Override
            public void onNext(AccountAndCards accountAndBankCards) {
                handleResult(accountAndBankCards);
            }

            public void handleResult(AccountAndCards accountAndBankCards) {
                // A null response ends here with nothing saved and no page opened.
                if (accountAndBankCards == null) {
                    return;
                }
                AccountDaoHelper.getInstance().saveAccount(accountAndBankCards.user);
                // Only the first bank card is saved; an absent or empty list saves none, but the
                // page still opens.
                if (accountAndBankCards.bankcards != null && accountAndBankCards.bankcards.size() > 0) {
                    BankCardDaoHelper.getInstance().saveBankCard(accountAndBankCards.bankcards.get(0));
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable("key_account_and_bankcards", accountAndBankCards);

                RouteManager.getInstance().openPage(window, 4, bundle);
            }
        };
        window.getCurrentPage().addSubscription(s);
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(s);
    }

    @Override
    public void show() {
        applyDim();
        // The flag is written on every show, before the dialog appears, whether or not the user
        // then taps open.
        UserSettings.getInstance().setHasShowGestureDlg(gestureKey, true);
        super.show();
    }

    @Override
    public void dismiss() {

        resetDim();
        super.dismiss();
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.iv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        gestureImage = (ImageView) findViewById(R.id.iv_open_gesture);
        openButton = (Button) findViewById(R.id.btn_open);
        container = (LinearLayout) findViewById(R.id.ll_container);
    }
}
