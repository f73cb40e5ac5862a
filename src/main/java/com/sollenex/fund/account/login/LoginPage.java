/*
 * Runs the login window: a view implementing LoginView2 reports user actions through
 * LoginListener, and the page turns them into login calls, SMS or voice verification-code
 * requests, analytics events and navigation. Login results come back through onLogin, which
 * records the account, asks the view for a captcha or shows a network toast. A successful login
 * ends in onLoginDone. The SMS path shares countdownTimer and vericodeSubscriber, so a new code
 * can only be requested once the previous 30-second countdown has ended. On removal the page
 * releases pending requests and the timer, and reports onLoginCancel to the window callback if no
 * login completed.
 */
package com.sollenex.fund.account.login;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.ExPageView;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.VeriCode;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;
import com.sollenex.gear.common.util.StringByteConverter;
import com.sollenex.methodProvider.AppService;

import rx.Subscriber;

/**
 * 登录页
 */
@DJRouteNode(desc = "登录页", pageId = 9, path = "/account/login")
public class LoginPage extends FunctionPage implements LoginManager.LoginCallback {

    /**
     * True only when the opening Bundle holds true under "key_login_show_gift"; a null Bundle
     * leaves it false.
     */
    protected boolean showLoginGift = false;
    /**
     * Set by onLoginDone and read in onRemoved to choose whether the window callback hears
     * onLoginCancel.
     */
    protected boolean loginDone = false;

    protected LoginView2 loginView;
    /**
     * Null until the first code is sent; startCountdown replaces it with a new timer on each
     * successful send.
     */
    private VeriCodeCountdown countdownTimer;
    /**
     * The latest SMS code request, kept so it can be unsubscribed before a new request and when
     * the page is removed.
     */
    protected Subscriber vericodeSubscriber;

    /**
     * May be null; it is also passed on when the user switches to the account-opening login.
     */
    private LoginManager.LoginWindowCallback loginCallback;

    public LoginPage(WindowController controller, Bundle data,
                     LoginManager.LoginWindowCallback callback) {
        super(controller, data);
        showLoginGift = data != null && data.getBoolean("key_login_show_gift");
        this.loginCallback = callback;

    }

    public LoginPage(WindowController controller, Bundle data) {
        this(controller, data, null);
    }

    public void setLoginCallback(LoginManager.LoginWindowCallback callback) {
        loginCallback = callback;
    }

    @Override
    public View getView() {
        LoginView page = new LoginView(getHostActivity());
        bindView(page);
        return page;
    }

    @Override
    public int getPageID() {
        return 9;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        //使用自定义的TitleBarItem
        TitleBar.TitleBarConfig params = TitleBar.createTitleConfig("基金交易安全登录");
        // Drops the default left items so the close icon is the only one on the left.
        params.leftItems.clear();
        TitleBar.TitleBarItem leftClose = TitleBar.createIconItem(
                ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_close, getHostActivity()));
        leftClose.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        };
        params.leftItems.add(leftClose);
        return params;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Stores the view for later updates and installs the single listener through which every view
     * action reaches this page.
     */
    protected void bindView(LoginView2 view) {
        loginView = view;

        loginView.setOnLoginListener(new LoginListener() {
            @Override
            public void onCancelCountdown(int type) {
                // The type argument is ignored. Nothing happens if no code has been sent yet.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    loginView.resetVeriCodeButton();
                }
            }

            @Override
            public void onPlainLogin(String account, String password) {
                // Goes through loginWithEncryptedPassword, which runs the password through
                // StringByteConverter and logs in with mode 0.
                loginWithEncryptedPassword(account, password);
                EventManager.getInstance().report(new DJEvent(10900, 2));
            }

            @Override
            public void onEncryptedLogin(String account, String password) {
                // Goes through loginWithPlainPassword, which sends the password unchanged with
                // mode 1.
                loginWithPlainPassword(account, password);
                EventManager.getInstance().report(new DJEvent(10900, 1));
            }


            @Override
            public void onVeriCodeRequested(String phone) {
                onVeriCodeClick(phone);
            }


            @Override
            public void onVoiceCodeRequested(String phone) {
                // An empty number sends nothing and reports no event.
                if (!TextUtils.isEmpty(phone)) {
                    requestVoiceVeriCode(phone);
                    EventManager.getInstance().report(new DJEvent(10900, 3));
                }
            }

            @Override
            public void onOpenFundAccount() {
                EventManager.getInstance().report(new DJEvent(10900, 5));
                ServiceRegistry.getInstance().getUserService().openAccountLogin(mWindowController, mData, loginCallback);
            }

            @Override
            public void onFundAction() {
                // If no "Fund" plugin is registered, initialize is skipped, but the event below is
                // still reported.
                AppService base = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                if (base != null) {
                    base.initialize();
                }
                EventManager.getInstance().report(new DJEvent(10900, 4));
            }

            @Override
            public void onBackClick() {
                goBack();
            }
        });

    }

    protected void goBack() {
        mWindowController.showPrevious();
    }

    @Override
    public void onLogin(int result, String msg) {
        // The dialog was opened by one of the login methods, so it is closed first whatever the
        // result.
        dismissLoadingDialog();
        switch (result) {
            case 0:
                //入库
                AppPreferences.getInstance().addHistoryTelNo(msg);
                onLoginDone();
                break;
            case 100001:
                // The user stays on the form, and the view now asks for a captcha.
                loginView.showCaptcha();
                break;
            case 1:
                new FundToast(getHostActivity())
                        .setText("网络异常")
                        .setDuration(1L)
                        .show();
                break;

            // Any other code only closes the dialog, with no message.
            default:
                break;
        }
    }

    protected void loginWithPlainPassword(String account, String password) {
        // Empty input stops here, before the loading dialog opens, so onLogin is never called and
        // has no dialog to close.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            loginView.setError("can not be null");
            return;
        }
        showLoadingDialog();
        LoginManager.getInstance().login(getHostActivity(),
                1, account, password, this::onLogin);
    }

    private void loginWithEncryptedPassword(String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            loginView.setError("can not be null");
            return;
        }

        String encryptedPa = StringByteConverter.convert(password);
        showLoadingDialog();
        LoginManager.getInstance().login(getHostActivity(),
                0, account, encryptedPa, this::onLogin);
    }

    private boolean isCountdownFinished() {
        // A timer that was never created counts as finished, so the first request is allowed.
        return countdownTimer == null || countdownTimer.isFinished();
    }

    protected void startCountdown() {
        // A running timer is cancelled first so two timers never update the same button.
        if (countdownTimer != null && !countdownTimer.isFinished()) {
            countdownTimer.cancel();
        }
        // 30000 ms with 1000 ms ticks gives roughly 30 onTick updates before onFinish resets the
        // button.
        countdownTimer = new VeriCodeCountdown(30000L, 1000L);
        countdownTimer.start();
    }

    private void onVeriCodeClick(String account) {
        // Clicks during a running countdown are ignored.
        if (!isCountdownFinished()) {
            return;
        }
        // An earlier request that has not finished is dropped so only the newest response updates
        // the view.
        if (vericodeSubscriber != null && !vericodeSubscriber.isUnsubscribed()) {
            vericodeSubscriber.unsubscribe();
        }
        // The button stays disabled until the request fails or the countdown is reset.
        loginView.setVericodeClickable(false);
        requestVeriCode(account);
    }

    protected void requestVeriCode(String phone) {
        vericodeSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onVeriCodeReceived((VeriCode) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                // Both error paths enable the button again so the user can retry at once.
                super.onHttpError(error);
                loginView.showToast("短信发送失败");
                loginView.setVericodeClickable(true);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                loginView.setVericodeClickable(true);
            }

            // Success does not enable the button. It stays in countdown mode until the timer
            // finishes or is cancelled.
            public void onVeriCodeReceived(VeriCode vericode) {
                startCountdown();
                loginView.onVeriCodeSent();
            }
        };

        addSubscription(vericodeSubscriber);

        FundHttpManager.getInstance().getSearchApi().sendVeriCode(phone, vericodeSubscriber);
    }

    public void onLoginDone() {
        // Set before the callback runs, so an onRemoved that follows does not report
        // onLoginCancel.
        loginDone = true;

        // If a window callback reports onLoginSuccess(), the form is left as is. With no callback, the
        // form always returns to input.
        if (loginCallback != null) {
            if (!loginCallback.onLoginSuccess()) {
                loginView.showInputForm();
            }
        } else {
            loginView.showInputForm();
        }
    }

    @Override
    public void invisible() {
        super.invisible();
        // Once a login has succeeded, the page removes itself instead of staying in the back
        // stack.
        if (LoginManager.getInstance().isLoggedIn()) {
            mWindowController.removePage(this);
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Stops a pending SMS request and the timer, so neither touches the view after removal.
        if (vericodeSubscriber != null && !vericodeSubscriber.isUnsubscribed()) {
            vericodeSubscriber.unsubscribe();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        // The keyboard listener is only unregistered when the bound view is an ExPageView.
        if (loginView instanceof ExPageView) {
            ((ExPageView) loginView).unregisterKeyboardListener();
        }

        // onLoginCancel fires only when the page goes away without a successful login.
        if (loginCallback != null && !loginDone) {
            loginCallback.onLoginCancel();
        }
    }

    @Override
    public int getSlideInAnimation() {
        return R.anim.slide_bottom_in;
    }

    @Override
    public int getSlideOutAnimation() {
        return R.anim.slide_bottom_out;
    }

    protected void requestVoiceVeriCode(String account) {
        // Held only locally, unlike vericodeSubscriber, and it has no effect on the SMS button or
        // the countdown.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onVeriCodeReceived((VeriCode) o);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                // Shows the server message, or a generic failure text when the message is empty.
                Toast.makeText(getHostActivity(), TextUtils.isEmpty(msg) ? "发送失败" : msg, Toast.LENGTH_SHORT).show();
            }


            public void onVeriCodeReceived(VeriCode vericode) {
                Toast.makeText(getHostActivity(), "即将收到电话，请注意接听~ ", Toast.LENGTH_SHORT).show();
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().sendVoiceVeriCode(account, true, subscriber);
    }

    /**
     * Inner class, so each callback updates the loginView of the page that created it.
     */
    class VeriCodeCountdown extends CountdownTimer {
        public VeriCodeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Shows the full duration right away, for example 30000 ms, before the first tick
            // arrives.
            loginView.updateCountdown(millisInFuture);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            loginView.updateCountdown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            loginView.resetVeriCodeButton();
        }

        @Override
        public void onCancel() {
            loginView.resetVeriCodeButton();
        }
    }

    /**
     * The calls the page makes on its bound view to switch forms, show errors and drive the
     * verification-code button.
     */
    public interface LoginView2 {

        void showInputForm();

        void showCaptcha();

        void setError(String error);

        void setOnLoginListener(LoginListener listener);

        void setVericodeClickable(boolean clickable);

        void onVeriCodeSent();

        void updateCountdown(long millis);

        void resetVeriCodeButton();

        void showToast(String text);
    }

    /**
     * The callbacks the view makes into the page, one for each user action.
     */
    public interface LoginListener {
        void onPlainLogin(String account, String password);

        void onEncryptedLogin(String account, String password);

        void onVeriCodeRequested(String phone);

        void onVoiceCodeRequested(String phone);

        void onCancelCountdown(int type);

        void onBackClick();

        void onOpenFundAccount();

        void onFundAction();
    }
}
