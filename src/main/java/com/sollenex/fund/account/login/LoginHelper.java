/*
 * Sends SMS or voice verification codes and checks the code the user enters, reporting each
 * outcome through the login page's loading dialog, countdown, toasts and voice-icon visibility.
 * The constructor starts an asynchronous token request and stores the result in accessToken. Every
 * later request passes that field, so a request made before the token callback returns sends null.
 * login records the outcome in the public loggedIn, errorMessage and bindingMode fields. When
 * bindingMode is set and verification succeeds, it calls the page's registerAccount instead of
 * marking the user logged in.
 */
package com.sollenex.fund.account.login;

import com.sollenex.fund.account.R;
import android.widget.Toast;

import com.logging.core.Logger;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.account.model.RequestResult;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.ui.widget.FundToast;

/**
 * 包含验证码登录和绑定逻辑
 */

public class LoginHelper {
    private XueqiuLoginPage loginPage;
    private String accessToken = null;
    /**
     * Written only by login's callback: true after a successful verification outside binding mode,
     * false after a failed one.
     */
    public boolean loggedIn = false;
    /**
     * Holds the server message from the last failed verification and is cleared to null on a
     * successful non-binding login.
     */
    public String errorMessage = null;
    /**
     * Set from outside this class. When true, a successful verification hands off to
     * registerAccount and loggedIn is left unchanged. A failed verification resets it to false.
     */
    public boolean bindingMode = false;

    public LoginHelper(XueqiuLoginPage page) {
        this.loginPage = page;
        // The token arrives asynchronously, so code requests made right after construction may
        // carry a null token.
        fetchAccessToken();
    }

    public void sendVerifyCode(String mobilePhone, String areaCode) {
        loginPage.showLoadingDialog(ResourceUtil.getString(R.string.send_ing));
        // false selects the SMS path, which is the only path whose success starts the resend
        // countdown and shows the sent toast.
        requestVerifyCode(mobilePhone, areaCode, accessToken, false);
    }

    public void loginWithCode(String mobilePhone, String areaCode) {
        // Requests a voice code. Unlike sendVerifyCode it opens no loading dialog, and its success
        // callback starts no countdown and shows no toast.
        requestVerifyCode(mobilePhone, areaCode, accessToken, true);
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode(final String mobilePhone, final String areaCode, String accessToken, final boolean isVoice) {
        // One listener serves both the SMS and the voice request, and isVoice decides what a
        // success does.
        ResponseListener<RequestResult> listener = new ResponseListener<RequestResult>() {

            @Override
            public void onResponse(RequestResult result) {
                loginPage.dismissLoadingDialog();

                if (!isVoice) {
                    loginPage.startCountdown(mobilePhone, areaCode);
                    Toast.makeText(loginPage.getHostActivity(), "验证码已发送", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                loginPage.dismissLoadingDialog();
                Toast.makeText(loginPage.getHostActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                Logger.error(exception);
            }
        };

        if (isVoice) {
            AccountApi.getInstance().sendVoiceCode(
                    mobilePhone,
                    areaCode,
                    accessToken,
                    listener);
        } else {
            AccountApi.getInstance().sendSmsCode(
                    mobilePhone,
                    areaCode,
                    accessToken,
                    listener);
        }
    }

    /**
     * 获取accessToken
     */
    private void fetchAccessToken() {
        AccountApi.getInstance().loginWithPassword(null, null, null, new ResponseListener<LoginResult>() {
            @Override
            public void onResponse(LoginResult result) {
                // Kept for reuse by every later code request and verification. On error the field
                // stays null.
                accessToken = result.getAccessToken();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                Logger.error(exception);
            }
        });
    }

    /**
     * 登录
     *
     * @param code      验证码
     * @param mobile    手机号
     */
    public void login(final WindowController controller, final String mobile, final String areaCode, String code) {
        AccountApi.getInstance().verifySmsCodeShort(
                code,
                areaCode,
                mobile,
                accessToken, new ResponseListener<RequestResult>() {
                    @Override
                    public void onResponse(RequestResult result) {
                        // A reply counts as successful only if isSuccess is true. A failed reply
                        // resets both flags and hides the voice icon.
                        if (!result.isSuccess()) {
                            errorMessage = result.getMessage();
                            loggedIn = false;
                            bindingMode = false;
                            updateLoginState(false);
                            loginPage.dismissLoadingDialog();
                        } else if (bindingMode) {
                            loginPage.registerAccount();
                            loginPage.dismissLoadingDialog();
                        } else {
                            errorMessage = null;
                            loggedIn = true;
                            updateLoginState(true);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        loginPage.dismissLoadingDialog();
                        Logger.error(exception);
                        FundToast.create(controller.getHostActivity())
                                .setText(exception.getMessage())
                                .setDuration(Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 更新登录状态
     */
    private void updateLoginState(boolean success) {
        // The voice icon is shown after a successful login and hidden after a failed verification.
        loginPage.setVoiceIconVisible(success);
    }
}
