/*
 * Reuses the login page flow to confirm the phone number a bank holds for a card; the card comes
 * from the bundle under key_data. requestVeriCode asks the server to send a code for that card and
 * phone, then stores the returned BankCardSendAuth. loginWithPlainPassword submits the entered
 * value together with the two serials from that object. A true reply ends the flow through the
 * parent's onLoginDone. Order matters: until a code request has succeeded, submitting does
 * nothing.
 */
package com.sollenex.fund.account.bankcard;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.sollenex.fund.account.login.LoginPage;
import com.sollenex.fund.account.login.LoginView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.bankcard.BankCardSendAuth;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;

@DJRouteNode(desc = "同步银行预留手机号", path = "/sync/phone", pageId = 106)
public class SyncPhoneNOPage extends LoginPage {

    BankCardSendAuth sendAuth;
    BankListRsp.BankInfo bankInfo;

    public SyncPhoneNOPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        this.bankInfo = data.getParcelable("key_data");
    }

    @Override
    public View getView() {
        // A new LoginView in mode 3 is built and bound on each getView call.
        LoginView view = new LoginView(getHostActivity(), 3);
        bindView(view);
        return view;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("同步银行预留手机号");
    }

    @Override
    protected void loginWithPlainPassword(String phone, String password) {
        // With no stored send-auth result there are no serials to verify against, so the submit is
        // ignored without any message.
        if(sendAuth == null) {
            return;
        }
        HttpSubscriber autoSensAuthSub = new HttpSubscriber() {
            @Override
            public void onNext(Object object) {
                handleLoginResult(((String) object));
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                super.onHttpError(volleyError);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            public void handleLoginResult(String result) {
                // Only a reply equal to true, ignoring case, completes the flow. Any other string
                // leaves the user on this page, and onCompleted dismisses the loading dialog.
                if ("true".equalsIgnoreCase(result)) {
                    // The qualified super call reaches the parent's onLoginDone from inside the
                    // anonymous subscriber.
                    SyncPhoneNOPage.super.onLoginDone();
                }
            }
        };
        addSubscription(autoSensAuthSub);
        FundHttpManager.getInstance().getSearchApi().verifyBankCardAuth(sendAuth.accoreqserial, sendAuth.otherserial, password, autoSensAuthSub);
    }


    @Override
    protected void requestVeriCode(String phone) {
        HttpSubscriber bankCardSendAuthSub = new HttpSubscriber() {
            @Override
            public void onNext(Object object) {
                handleSendAuth((BankCardSendAuth) object);
            }

            @Override
            public void onHttpError(VolleyError volleyError) {
                // Both failure paths re-enable the code button so the user can ask again. On a
                // response error the toast shows the server's message.
                loginView.showToast("短信发送失败");
                loginView.setVericodeClickable(true);
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                loginView.showToast(errorMsg);
                loginView.setVericodeClickable(true);
            }

            public void handleSendAuth(BankCardSendAuth result) {
                // Overwrites any earlier send-auth, so only the serials from the latest code are
                // used at submit.
                sendAuth = result;
                loginView.onVeriCodeSent();
            }
        };
        addSubscription(bankCardSendAuthSub);
        // The card id becomes a string by concatenation, and the third argument is sent empty. The
        // countdown starts as soon as the request is dispatched, not when the code is confirmed as
        // sent.
        FundHttpManager.getInstance().getSearchApi().sendBankCardAuth(bankInfo.id+"", phone, "", bankCardSendAuthSub);
        startCountdown();
    }

    @Override
    public int getPageID() {
        return 106;
    }


    @Override
    public int getSlideInAnimation() {
        return -1;
    }

    @Override
    public int getSlideOutAnimation() {
        return -1;
    }
}
