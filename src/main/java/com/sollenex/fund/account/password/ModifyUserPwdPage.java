/*
 * Android page that sets a first login password or changes an existing one, and the mode comes
 * from account.getSetPwd(). With no password set, only the password field shows, and confirm runs
 * a local format check, then a server validity check, then a set-password call. With a password
 * set, the user also gives a phone number and an SMS code, and confirm runs the same checks before
 * a reset call that carries phone, code and password. A countdown timer limits how often codes can
 * be requested and drives the send button's label. On success resultBundle gets result code 0 and
 * the window controller returns to the previous page, and onRemoved passes resultBundle to any
 * result listener.
 */
package com.sollenex.fund.account.password;

import com.sollenex.fund.account.R;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.PasswordValidResp;
import com.sollenex.fund.commonlib.model.VeriCode;
import com.sollenex.fund.commonlib.ui.widget.InputItem;
import com.sollenex.fund.djbasiclib.utils.CountdownTimer;
import com.sollenex.gear.common.util.StringByteConverter;

/**
 * Registers the page under route /modify/pwd, and pageId 21 matches the value getPageID returns.
 */
@DJRouteNode(pageId = 21, desc = "修改用户密码页", path = "/modify/pwd")
public class ModifyUserPwdPage extends ExFunctionPage {
    InputItem telInput;
    InputItem vericodeInput;
    InputItem pwdInput;
    TextView pwdTips;
    Button confirmButton;

    /**
     * Starts false, which matches the closed-eye icon that initListeners sets first.
     */
    private boolean pwdVisible = false;
    /**
     * Null until the first code request, replaced only once the previous countdown has finished,
     * and cancelled in onRemoved.
     */
    private VeriCodeTimer veriCodeTimer;
    /**
     * Stays null unless the set or reset call succeeds, so the result listener gets null for a
     * cancelled or failed flow.
     */
    private Bundle resultBundle;
    /**
     * Read from "key_account"; if the bundle lacks it, account is null and getTitlebarParams and
     * initListeners throw a NullPointerException.
     */
    private Account account;

    public ModifyUserPwdPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        account = data.getParcelable("key_account");
    }

    @Override
    public View getView() {
        // All the view fields must be assigned before initListeners runs, because it dereferences
        // every one of them.
        View root = ViewInflater.inflate(R.layout.page_modify_user_pwd, null);
        telInput = (InputItem) root.findViewById(R.id.input_tel);
        vericodeInput = (InputItem) root.findViewById(R.id.input_vericode);
        pwdInput = (InputItem) root.findViewById(R.id.input_pwd);
        pwdTips = (TextView) root.findViewById(R.id.tv_pwd_tips);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);
        initListeners();
        return root;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title follows the same getSetPwd flag that picks the confirm branch.
        return TitleBar.createTitleConfig(account.getSetPwd() ? "修改登录密码" : "设置登录密码");
    }

    @Override
    public int getPageID() {
        return 21;
    }

    @Override
    public void onRemoved() {
        // Cancels a countdown that is still running before reporting the result.
        super.onRemoved();
        if (veriCodeTimer != null) {
            veriCodeTimer.cancel();
        }
        if (mResultListener != null) {
            mResultListener.onResult(resultBundle);
        }
    }

    private void initListeners() {
        pwdInput.setRightImageVisible(true);
        pwdInput.getRightImageView().setImageURI(Uri.parse("res:///" + R.drawable.pwd_eye_close));
        pwdInput.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdVisible = !pwdVisible;
                // Changing the transformation method can move the cursor, so the caret position is
                // saved here and restored after the switch.
                int pos = pwdInput.getContentEditText().getSelectionStart();

                if (pwdVisible) {
                    pwdInput.getRightImageView().setImageURI(Uri.parse("res:///" + R.drawable.pwd_eye_open));
                    // HideReturnsTransformationMethod shows the characters in plain text, and
                    // PasswordTransformationMethod masks them again.
                    pwdInput.getContentEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdInput.getRightImageView().setImageURI(Uri.parse("res:///" + R.drawable.pwd_eye_close));
                    pwdInput.getContentEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                pwdInput.getContentEditText().setSelection(pos);
            }
        });

        //密码未设置时隐藏手机号和验证码输入
        if (!account.getSetPwd()) {
            telInput.setVisibility(View.GONE);
            vericodeInput.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a password already set, confirm needs phone and code. Otherwise
                // verifyOldPwd only checks the new password and then sets it directly.
                if (account.getSetPwd()) {
                    submitModify();
                } else {
                    verifyOldPwd();
                }
            }
        });

        // The right button of the phone field sends the code and is also the button that
        // VeriCodeTimer relabels.
        telInput.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVeriCode();
            }
        });

    }

    /**发送验证码
     *
     */
    private void sendVeriCode() {
        final String telNumber = telInput.getContentEditText().getText().toString();

        // Only emptiness is checked, so any non-empty phone text is sent as typed.
        if (!checkPhoneNotEmpty(telNumber)) {
            return;
        }

        // Focus moves to the code field even when the countdown below turns the tap into a no-op.
        vericodeInput.getContentEditText().requestFocus();

        // A running countdown makes repeated taps do nothing, and onTick also makes the button
        // unclickable.
        if (veriCodeTimer != null && !veriCodeTimer.isFinished()) {
            return;
        }

        // Gives a 60-second lock that updates once per second. It starts before the request, so a
        // failed send still locks the button for the full minute.
        veriCodeTimer = new VeriCodeTimer(60000, 1000);
        veriCodeTimer.start();

        HttpSubscriber<VeriCode> subscriber = new HttpSubscriber<VeriCode>() {
            @Override
            public void onNext(VeriCode veriCode) {
                handleVeriCode(veriCode);
            }

            public void handleVeriCode(VeriCode veriCode) {
                Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
                toast.setText("验证码已发送");
                toast.show();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().sendVeriCode(telNumber, subscriber);
    }

    /**
     * Inner class that drives the send button through the outer page's telInput, so it has to be
     * cancelled once the page goes away.
     */
    class VeriCodeTimer extends CountdownTimer {

        public VeriCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TextView vericodeBtn = telInput.getRightButton();
            vericodeBtn.setClickable(false);
            vericodeBtn.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            // Integer division truncates, so 59400 ms left shows as "重新获取(59)".
            vericodeBtn.setText(String.format("重新获取(%s)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Finishing and cancelling both restore the button's clickability, colour and original
            // label.
            resetButton();
        }

        @Override
        public void onCancel() {
            resetButton();
        }

        private void resetButton() {
            TextView vericodeBtn = telInput.getRightButton();
            vericodeBtn.setClickable(true);
            vericodeBtn.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
            vericodeBtn.setText(ResourceUtil.getString(R.string.get_vericode));
        }
    }

    /**
     * Used when no password exists yet. It runs the local format check, then the server validity
     * check on the plain text, and only when the server reports it valid does it call setLoginPwd.
     */
    private void verifyOldPwd() {
        final String textPwd = pwdInput.getContentEditText().getText().toString();
        if (!checkPwdFormat(textPwd)) {
            return;
        }

        // The server validity check receives the typed text, while the set call receives this
        // converted value.
        final String pwd = StringByteConverter.convert(textPwd);
        HttpSubscriber<PasswordValidResp> subscriber = new HttpSubscriber<PasswordValidResp>() {
            @Override
            public void onNext(PasswordValidResp passwordValidResp) {
                handlePwdValid(passwordValidResp);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog opens when the request starts and is dismissed on completion or on
                // either error path.
                showLoadingDialog();
            }

            @Override
            public void onRspError(int status, String errStr) {
                super.onRspError(status, errStr);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            public void handlePwdValid(PasswordValidResp passwordValidResp) {
                // When the password is invalid, the server's message is shown and no set request
                // is made.
                if (!passwordValidResp.passwordValid) {
                    Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
                    toast.setText(passwordValidResp.message);
                    toast.show();
                } else {
                    setLoginPwd(pwd);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().checkPasswordValid(textPwd, subscriber);
    }

    /**
     * Success shows a toast, stores result code 0 and returns to the previous page, and onRemoved
     * then delivers that result.
     */
    private void setLoginPwd(String pwd) {
        //密码未设置的场景下，密码校验后，直接设置登录密码
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject object) {
                handleSetResult(object);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onRspError(int status, String errStr) {
                super.onRspError(status, errStr);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            public void handleSetResult(JsonObject jsonObject) {
                Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
                toast.setText("设置成功");
                toast.show();
                resultBundle = new Bundle();
                resultBundle.putInt("result_code", 0);
                mWindowController.showPrevious();
            }
        };

        addSubscription(subscriber);
        // The first argument is always an empty string in this flow, and only the converted
        // password varies.
        FundHttpManager.getInstance().getSearchApi().setLoginPassword("", pwd, subscriber);
    }

    /**
     * The checks run in order (phone, then code, then password format), and the first one that
     * fails shows its toast and stops the flow. A server validity check must then pass before
     * modifyLoginPwd is called.
     */
    private void submitModify() {
        final String tel = telInput.getContentEditText().getText().toString();
        final String vercode = vericodeInput.getContentEditText().getText().toString();
        final String textPwd = pwdInput.getContentEditText().getText().toString();

        if (!checkPhoneNotEmpty(tel)) {
            return;
        }

        if (!checkVeriCodeNotEmpty(vercode)) {
            return;
        }

        if (!checkPwdFormat(textPwd)) {
            return;
        }

        //密码合法校验
        final String pwd = StringByteConverter.convert(textPwd);
        HttpSubscriber<PasswordValidResp> subscriber = new HttpSubscriber<PasswordValidResp>() {
            @Override
            public void onNext(PasswordValidResp passwordValidResp) {
                handlePwdValid(passwordValidResp);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onRspError(int status, String errStr) {
                super.onRspError(status, errStr);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            public void handlePwdValid(PasswordValidResp passwordValidResp) {
                if (!passwordValidResp.passwordValid) {
                    Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
                    toast.setText(passwordValidResp.message);
                    toast.show();
                } else {
                    // tel and vercode are captured when confirm is tapped, so edits made while the
                    // check is in flight are not sent.
                    modifyLoginPwd(tel, vercode, pwd);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().checkPasswordValid(textPwd, subscriber);
    }

    private void modifyLoginPwd(String tel, String code, String pwd) {
        // This subscriber does not override onStart, so it opens no loading dialog of its own; its
        // callbacks only dismiss one.
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject object) {
                handleModifyResult(object);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                dismissLoadingDialog();
            }

            @Override
            public void onRspError(int status, String errStr) {
                super.onRspError(status, errStr);
                dismissLoadingDialog();
            }

            public void handleModifyResult(JsonObject jsonObject) {
                Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
                toast.setText("修改成功");
                toast.show();
                resultBundle = new Bundle();
                resultBundle.putInt("result_code", 0);
                mWindowController.showPrevious();
            }
        };
        addSubscription(subscriber);
        // The reset goes through the portfolio API rather than the search API used for the other
        // calls, and it carries the converted password.
        FundHttpManager.getInstance().getPortfolioApi().resetPassword(tel, code, pwd, subscriber);
    }

    /**
     * The checks run in order: empty, then length 8 to 16, then content. For example, "" gets the
     * fill-in prompt, "abc123" fails on length, "abcdefgh" fails content because it has no digit,
     * and "abcd1234" passes.
     */
    private boolean checkPwdFormat(String formatPwd) {
        if (TextUtils.isEmpty(formatPwd)) {
            Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
            toast.setText("请填写登录密码");
            toast.show();
            return false;
        }

        if (formatPwd.length() < 8 || formatPwd.length() > 16) {
            Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
            toast.setText("密码长度应为8-16位");
            toast.show();
            return false;
        }

        // The two lookaheads demand at least one ASCII letter and one digit, and the character
        // class allows nothing else, so "abcd_1234" fails here even though its length passes.
        if (!formatPwd.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{8,16}$")) {
            Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
            toast.setText("密码应同时包含数字和字母（不支持其他字符）");
            toast.show();
            return false;
        }

        return true;
    }

    /**
     * Checks only for presence and does not validate the number's format.
     */
    private boolean checkPhoneNotEmpty(String tel) {
        if (TextUtils.isEmpty(tel)) {
            Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
            toast.setText("请填写手机号");
            toast.show();
            return false;
        }

        return true;
    }

    /**
     * Checks only for presence, and the code itself is judged by the server on reset.
     */
    private boolean checkVeriCodeNotEmpty(String vericode) {
        if (TextUtils.isEmpty(vericode)) {
            Toast toast = Toast.makeText(getHostActivity(), null, Toast.LENGTH_SHORT);
            toast.setText("请填写验证码");
            toast.show();
            return false;
        }

        return true;
    }

}
