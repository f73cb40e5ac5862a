/*
 * Drives a bank-card binding screen: it builds the form view, wires the view's callbacks to
 * network calls, and returns a result bundle to the page that opened it. Typing a card number
 * triggers a card-bin check, which records the bank serial and then looks up that bank's limits in
 * the supported-bank list. Requesting a verification code starts a 60-second countdown and stores
 * the returned auth serials, which a later submit requires. On removal the page cancels any
 * countdown and hands back the bundle built either by a successful bind or by pressing back.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.basePages.ExPageView;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.CardValidate;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.OpenAccount;
import com.sollenex.fund.commonlib.model.SupportBank;
import com.sollenex.fund.commonlib.model.bankcard.BankCardSendAuth;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.List;

@DJRouteNode(path = "/bind/card",desc = "绑卡页面", pageId = 8)
public class BindBankPage extends ExFunctionPage {
    /**
     * Both the page's view reference and the target of every network callback, so it must be set
     * by getView before any request result arrives.
     */
    private BankBindView view;
    private String name;
    private String tel;
    private String idCard;
    /**
     * Holds the latest space-stripped card number typed or prefilled, not only a bin; it is passed
     * to both the send-code and bind requests.
     */
    private String bankBin;
    private BindCountdown countdown;
    private Dialog loadingDialog;
    /**
     * Set only by a successful send-code response; submitBind refuses to bind while it is null.
     */
    private BankCardSendAuth bankCardAuth;
    /**
     * Bank serial from the last card-bin check, used to pick this bank's entry out of the
     * supported-bank list.
     */
    private String bankSerial;
    /**
     * Stays null unless a bind succeeds (result_code 0) or back is pressed (result_code 1);
     * onRemoved delivers it only when non-null.
     */
    private Bundle resultBundle;
    /**
     * Counts successful code sends; reaching 3 shows the warning dialog once.
     */
    private int sendCount = 0;



    public BindBankPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        this.name = bundle.getString("key_name");
        this.tel = bundle.getString("key_tel");
        this.idCard = bundle.getString("key_idcard");
        this.bankBin = bundle.getString("key_bank_bin");
    }

    @Override
    public View getView() {
        BindBankView bindView;
        bindView = new BindBankView(getHostActivity());
        bindView((BankBindView) bindView);
        // bankBin is cleared before the call so onCardNoChanged has no earlier number to compare
        // with and validates the prefilled card, then stores it back in bankBin.
        if (!StringFormatter.isEmpty(this.bankBin)) {
            String prefilledCardNo = this.bankBin;
            this.bankBin = null;
            onCardNoChanged(prefilledCardNo);
        }
        return bindView;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("填写银行卡信息");
    }

    @Override
    public void visible() {
        super.visible();
        // Runs on every visibility change, so the bank list is refetched each time the page is
        // shown again.
        loadSupportBanks();
    }

    private void loadSupportBanks() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object banksResponse) {
                onBanksLoaded((ArrayList<SupportBank>) banksResponse);
            }

            public void onBanksLoaded(ArrayList<SupportBank> banks) {
                view.showBankList(banks);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getSupportBanks(subscriber);
    }

    private void bindView(BankBindView bindView) {
        this.view = bindView;
        bindView.setBindBankListener(new BindBankListener() {
            @Override
            public void onSubmit(String cardNo, String veriCode) {
                // Reports the submit tap as an event before the request is made.
                EventManager.getInstance().report(new DJEvent(10800, 4));
                submitBind(name, idCard, cardNo, veriCode);
            }

            @Override
            public void onSendCode(String cardNo) {
                sendAuthCode(name, idCard, cardNo);
            }

            @Override
            public void onOpenPage(String url) {
                RouteManager.getInstance().openUrlSimple(mWindowController, url);
            }

            @Override
            public void onFundAction() {
                // Looks up the plugin registered as "Fund" and initializes it only if the lookup
                // returns one.
                AppService fundService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (fundService != null) {
                    fundService.initialize();
                }
            }

            @Override
            public void onCardNoInput(String cardNo) {
                onCardNoChanged(cardNo);
            }

            @Override
            public WindowController getWindowController() {
                return mWindowController;
            }
        });
        // Runs while bankBin still holds the prefilled value, so the form shows it before getView
        // clears and revalidates it.
        bindView.fillForm(this.tel, this.bankBin, this.name);
    }

    private void submitBind(String name, String idCard, String cardNo, String code) {
        // A code must have been sent successfully first, because the bind call needs the two
        // serials from that response.
        if (bankCardAuth != null) {
            loadingDialog = DialogUtils.createRequestingDialog();
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object accountResponse) {
                    onAccountOpened((OpenAccount) accountResponse);
                }

                public void onAccountOpened(OpenAccount account) {
                    // Only marks success here; the bundle reaches the caller when onCompleted
                    // removes the page and onRemoved fires.
                    resultBundle = new Bundle();
                    resultBundle.putString("key_name", "1");
                    resultBundle.putInt("result_code", 0);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    view.showError(0, "网络异常");
                    loadingDialog.dismiss();
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    loadingDialog.dismiss();
                    // Removing the page triggers onRemoved, which cancels the countdown and
                    // delivers resultBundle.
                    mWindowController.removePage(BindBankPage.this);
                }

                @Override
                public void onRspError(int errorCode, String rspMsg) {
                    super.onRspError(errorCode, rspMsg);
                    loadingDialog.dismiss();
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getSearchApi()
                    .bindCard(this.bankBin, name, idCard, cardNo, this.bankCardAuth.accoreqserial, this.bankCardAuth.otherserial, code, subscriber);
        } else {
            Toast.makeText(getHostActivity(), "验证码发送失败,请重新获取", 0).show();
            Logger.log("fail");
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Copied to a local so the null check and cancel act on the same timer.
        BindCountdown bindCountdown = this.countdown;
        if (bindCountdown != null) {
            bindCountdown.cancel();
        }
        if (mResultListener != null && this.resultBundle != null) {
            mResultListener.onResult(this.resultBundle);
        }
    }

    /**
     * Returns false while a timer is still running, which turns repeated taps during the 60
     * seconds into no-ops.
     */
    private boolean tryStartCountdown() {
        BindCountdown bindCountdown = this.countdown;
        if (bindCountdown == null || bindCountdown.isFinished()) {
            // 60000 ms total with 1000 ms ticks gives 60 one-second updates to the view.
            this.countdown = new BindCountdown(60000, 1000);
            this.countdown.start();
            return true;
        }
        return false;
    }

    private void sendAuthCode(String name, String idCard, String cardNo) {
        if (tryStartCountdown()) {
            // If no card number has been recorded yet, it is read from the view with spaces
            // removed.
            if (StringFormatter.isEmpty(this.bankBin)) {
                this.bankBin = this.view.getCardNo().replace(" ", "");
            }
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object authResponse) {
                    onAuthSent((BankCardSendAuth) authResponse);
                }

                public void onAuthSent(BankCardSendAuth result) {
                    bankCardAuth = result;
                    view.onVeriCodeSent();
                    sendCount++;
                    if (sendCount >= 3) {  // 避免用户多次获取验证码, 如果次数过多, 提示用户一下
                        showTooManyAttemptsDialog();
                    }
                }

                @Override
                public void onRspError(int errorCode, String rspMsg) {
                    super.onRspError(errorCode, rspMsg);
                    // Dropping the timer lets tryStartCountdown start a new one at once, so the
                    // user can request again without waiting out the 60 seconds.
                    if (countdown != null) {
                        countdown.cancel();
                        countdown = null;
                    }
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getSearchApi().sendBindCardAuth(this.bankBin, name, idCard, cardNo, subscriber);
        }
    }

    private void showTooManyAttemptsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage("小橙发现你获取验证码次数过多。有可能是你的银行卡预留手机号不正确，或者手机上软件有拦截，请仔细检查哦。");
        builder.setPositiveButton("好的，知道啦", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Pushes the counter far below 3 so later successful sends cannot reach the threshold and
        // reopen the dialog.
        sendCount = -99999; // 确保不会再弹出来了
        builder.create().show();
    }

    @Override
    public boolean onBackPressed() {


        // Only views that are ExPageView get their entries saved; other views leave resultBundle
        // as it was.
        if (view instanceof ExPageView) {
            String name = this.name;
            String tel = view.getTel();
            String id = this.idCard;
            String cardNo = view.getCardNo();

            resultBundle = new Bundle();
            resultBundle.putString("key_name", name);
            resultBundle.putString("key_tel", tel);
            resultBundle.putString("key_idcard", id);
            cardNo = cardNo.replace(" ", "");
            resultBundle.putString("key_bank_bin", cardNo);
            // Code 1 marks a back-out; the bundle carries the entered name, phone, ID and
            // space-stripped card number under the same keys the constructor reads, so the caller
            // can reopen the page prefilled.
            resultBundle.putInt("result_code", 1);

            ((ExPageView) view).unregisterKeyboardListener();
        }


        return super.onBackPressed();
    }

    @Override
    public int getPageID() {
        // Matches the pageId declared in the route annotation.
        return 8;
    }


    private void validateCard(String cardNo) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object validateResponse) {
                onCardValidated((CardValidate) validateResponse);
            }

            @Override
            public void onRspError(int errorCode, String rspMsg) {
                super.onRspError(errorCode, rspMsg);
                view.showValidateError(errorCode, rspMsg);
            }

            public void onCardValidated(CardValidate validate) {
                // Clears any earlier validation error before checking the payload.
                view.showValidateError(0, null);
                // A response with no card-bin data is reported as a network error, and bankSerial
                // keeps its previous value.
                if (validate == null || validate.cardBin == null) {
                    Toast.makeText(getHostActivity(), R.string.network_erro, Toast.LENGTH_SHORT).show();
                } else {
                    bankSerial = validate.cardBin.bankserial;
                    // load bank limits;
                    loadBankLimits();
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().checkCardBin(cardNo, subscriber);
    }

    /**
     * Card numbers under 10 digits only clear the error; longer ones are checked against the
     * server unless their first 10 digits match the previously stored number. For example, with
     * bankBin "6222000011", typing "62220000112233" skips the request, while "6228000011" triggers
     * one.
     */
    private void onCardNoChanged(String cardNo) {
        cardNo = cardNo.replace(" ", "");
        if (StringFormatter.isEmpty(cardNo) || cardNo.length() < 10) {
            view.showValidateError(0, "");
        } else if (!StringFormatter.isEmpty(bankBin) && bankBin.length() >= 10) {
            if (!cardNo.startsWith(bankBin.substring(0, 10))) {
                // reload if bin is different
                validateCard(cardNo);
            }
        } else {
            validateCard(cardNo);
        }
        // Stored unconditionally, including short input, so the next comparison uses the last
        // typed value; a short value makes the next 10-digit entry always revalidate.
        bankBin = cardNo;
    }

    private void loadBankLimits() {
        // Refetches the full supported-bank list instead of reusing the one from loadSupportBanks.
        final HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object banksResponse) {
                onBanksLoaded((ArrayList<SupportBank>) banksResponse);
            }

            public void onBanksLoaded(ArrayList<SupportBank> banks) {
                applyBankLimit(banks);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getSupportBanks(subscriber);
    }

    /**
     * Applies only the first bank whose serial equals bankSerial; with no match, or a null list,
     * the view's limit is left unchanged.
     */
    private void applyBankLimit(ArrayList<SupportBank> banks) {
        if (banks == null) {
            return;
        }

        for (SupportBank supportBank : banks) {
            if (supportBank.serial != null && supportBank.serial.equals(bankSerial)) {
                // found
                view.setBankLimit(supportBank);
                break;
            }
        }
    }






    /**
     * Callbacks from the form to the page: the view reports user actions through these methods and
     * can ask for the window controller.
     */
    public interface BindBankListener {
        void onSubmit(String cardNo, String veriCode);

        void onSendCode(String cardNo);

        void onOpenPage(String url);

        void onFundAction();

        void onCardNoInput(String cardNo);

        WindowController getWindowController();
    }





    /**
     * Operations the page performs on its form: showing lists and errors, countdown updates and
     * reading the typed phone and card number.
     */
    public interface BankBindView {
        void showBankList(List<SupportBank> list);

        void fillForm(String tel, String cardNo, String name);

        void showError(int errorCode, String msg);

        void onVeriCodeSent();

        void updateCountdown(long futureMilis);

        void resetVeriCodeButton();

        void setBindBankListener(BindBankListener bindBankListener);

        void showValidateError(int errCode, String errorMsg);

        String getTel();

        String getCardNo();

        void setBankLimit(SupportBank supportBank);
    }

    /**
     * Timer that mirrors the remaining time on the verification-code button and restores the
     * button when it finishes or is cancelled.
     */
    class BindCountdown extends CountdownTimer {
        public BindCountdown(long millis, long countdownInterval) {
            super(millis, countdownInterval);
            // Shows the full duration right away, before the first tick arrives.
            BindBankPage.this.view.updateCountdown(millis);
        }

        @Override
        public void onTick(long untilFinished) {
            BindBankPage.this.view.updateCountdown(untilFinished);
        }

        @Override
        public void onFinish() {
            BindBankPage.this.view.resetVeriCodeButton();
        }

        @Override
        public void onCancel() {
            BindBankPage.this.view.resetVeriCodeButton();
        }
    }
}
