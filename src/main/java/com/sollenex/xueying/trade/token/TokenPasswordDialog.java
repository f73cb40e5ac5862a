/*
 * Shows a dialog that takes a six-digit password on a custom keyboard and sends it to AccountApi.
 * With authMode 1 it logs in with the trade password; with authMode 2 it enables the time-based
 * password. The constructor builds the views and opens the keyboard at once. Completing the input,
 * or pressing the done action, leads to submit, which shows a loading dialog and then calls the
 * API. Results go to the OrderViewListener given through setListener: onLoading on success,
 * onError for API errors, and onLoaded for non-API failures, closing or cancelling.
 */
package com.sollenex.xueying.trade.token;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.xueying.trade.OrderViewListener;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.base.ThemeManager;
import com.sollenex.xueying.trade.view.PasswordInputView;
import com.sollenex.xueying.trade.view.RectInputView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * 安全验证密码输入
 * authMode = 1, 交易密码登录
 * authMode = 2, 开启动态口令
 */

public class TokenPasswordDialog extends CommonDialog {
    /**
     * Null until setListener(OrderViewListener) is called, and every callback checks it first. It
     * should be set before the user can finish typing.
     */
    private OrderViewListener listener;
    private AppBaseActivity activity;
    /**
     * Passed straight to loginWithTradePassword; createDefault always passes true.
     */
    private Boolean verifyRequired = true;
    private PasswordInputView passwordInput;
    private CustomKeyboardHelper keyboardHelper;
    private String accountNo;
    private int authMode;
    private boolean allowCancel;
    /**
     * At most one loading dialog is kept; showLoadingDialog dismisses the old one before replacing
     * it.
     */
    private Dialog loadingDialog = null;
    private TextView titleView;

    public static TokenPasswordDialog createDefault(Activity activity, String accountNo, int authMode, boolean allowCancel) {
        return create(activity, accountNo, true, authMode, allowCancel);
    }

    public static TokenPasswordDialog create(Activity activity, String accountNo, Boolean verifyRequired, int authMode, boolean allowCancel) {
        return new TokenPasswordDialog(activity, accountNo, verifyRequired, authMode, allowCancel);
    }

    public TokenPasswordDialog(Activity activity, String accountNo, Boolean verifyRequired, int authMode, boolean allowCancel) {
        super(activity);
        // For other activity types the constructor stops here and leaves activity null. As a
        // result show() and dismiss() do nothing, and no views are built.
        if(activity instanceof AppBaseActivity) {
            this.activity = (AppBaseActivity) activity;
        } else {
            dismiss();
            return;
        }

        this.accountNo = accountNo;
        this.verifyRequired = verifyRequired;
        this.authMode = authMode;
        this.allowCancel = allowCancel;

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, ThemeManager.getInstance().getCurrentThemeRes());
        // The inflater is cloned with a theme wrapper so the layout inflates with the current
        // ThemeManager theme rather than the activity's own.
        LayoutInflater layoutInflater = activity.getLayoutInflater().cloneInContext(contextThemeWrapper);
        View contentView = layoutInflater.inflate(R.layout.xy_trade_dialog_password_input, null);
        contentView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is reported as onLoaded, the same signal as a cancel, so the caller ends
                // its waiting state without a result.
                dismiss();
                if(listener != null) {
                    listener.onLoaded();
                }
            }
        });
        passwordInput = (PasswordInputView) contentView.findViewById(R.id.password);
        passwordInput.setShowFixedLengthInput(true);
        passwordInput.setPasswordLength(6);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE. The bit test passes for 6 and 7 but fails for,
                // say, 2 or 4. Empty text returns false so the event is not consumed.
                if ((actionId & 6) == 6) {
                    if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                        submit();
                        return true;
                    }
                }
                return false;
            }
        });
        titleView = (TextView) contentView.findViewById(R.id.title);
        ((TextView) contentView.findViewById(R.id.order_broker_name)).setText(this.activity.getString(R.string.auth_app_name));
        initTitle();

        // 跳转动态口令 App
        contentView.findViewById(R.id.token_check_text).setVisibility(View.VISIBLE);
        // Tapping this text opens the token app with no extra, using TokenAppLauncher.launchToken.
        contentView.findViewById(R.id.token_check_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokenAppLauncher.launchToken(activity);
            }
        });
        addContentView(contentView);
        setCanceledOnTouchOutside(false);
        // Taps outside are ignored, but back still cancels and reaches the cancel() override
        // below.
        setCancelable(true);

        setListener(new OnItemClickListener() {
            @Override
            public void click(CommonDialog dialog, int action) {
                // Action code 3 from CommonDialog is forwarded as onLoaded. This overload sets
                // CommonDialog's item listener, not the OrderViewListener field.
                if(action == 3) {
                    if(listener != null) {
                        listener.onLoaded();
                    }
                }
            }
        });
        // The confirm button starts disabled, and the watcher enables it while the field holds at
        // least one character.
        getRightButton().setEnabled(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView confirmButton = getRightButton();
                if (s.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordInput.setPasswordInputListener(new RectInputView.OnPasswordCompleteListener() {
            @Override
            public void onComplete() {
                // Once the sixth digit is entered, the work waits 200 ms on mainWorker. It then
                // dismisses this dialog before submitting; the loading dialog is a separate
                // window, so it still shows.
                ThreadPools.mainWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        dismiss();
                        submitAndHide();
                    }

                }, 200, TimeUnit.MILLISECONDS);
            }
        });
        initKeyboard();
    }

    @Override
    public void cancel() {
        // A cancel from back or from code notifies the listener with onLoaded and also hides the
        // custom keyboard, which close() does not do.
        super.cancel();
        if(listener != null) {
            listener.onLoaded();
        }
        if (null != keyboardHelper) {
            keyboardHelper.hide();
        }
    }

    private void submitAndHide() {
        submit();
        if (null != keyboardHelper) {
            keyboardHelper.hide();
        }
    }

    /**
     * 初始化自定义键盘
     */
    private void initKeyboard() {
        keyboardHelper = new CustomKeyboardHelper(activity, passwordInput);
        // The keyboard is attached to the dialog's own background container, so it moves and
        // disappears with the dialog.
        keyboardHelper.setParentContainer((FrameLayout) findViewById(R.id.common_dialog_background));

        // 键盘显示隐藏回调
        keyboardHelper.setVisibilityListener(new CustomKeyboardHelper.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {

                // The dialog layout slides up by half the keyboard's measured height over 200 ms.
                // With a 600 px keyboard it moves by -300 px; at the end, updateDialogPosition
                // receives the full 600 and a zero translation replaces the animation.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - (keyboardHelper.getView().getMeasuredHeight()) / 2);
                translateAnimation.setDuration(200);
                getDialogLayout().startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        updateDialogPosition(keyboardHelper.getView().getMeasuredHeight());
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
                        getDialogLayout().setAnimation(translateAnimation);
                    }
                });
            }
        });

        // 触摸输入框时展示自定义键盘
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch opens the keyboard again. Returning false lets the EditText still
                // handle the touch, for example to take focus.
                showKeyboard(passwordInput);
                return false;
            }
        });

        // 通过代码强制展示安全键盘
        showKeyboard(passwordInput);
    }

    private void showKeyboard(EditText editText) {
        // Focus is requested first so the keyboard is shown for the focused field.
        editText.requestFocus();
        keyboardHelper.show(5, editText, new CustomKeyboardHelper.OnKeyInputListener() {
            @Override
            public void onKeyInput(EditText editText, int keyCode) {
                // 输入字符的回调
            }
        });
    }


    private void initTitle() {
        String title = activity.getString(R.string.common_auth_title);
        passwordInput.setHint(title);
        titleView.setText(title);
    }

    /**
     * 提交验证请求
     */
    private void submit() {
        // Shows the loading dialog before sending. Any authMode other than 1 or 2 sends no
        // request.
        initViews();
        switch (this.authMode) {
            case 1: {
                verifyPassword();
                break;
            }
            case 2: {
                verifyTradeToken();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void verifyPassword() {
        // This calls initViews again after submit already did. showLoadingDialog dismisses the
        // first loading dialog, so only one stays on screen.
        initViews();
        AccountApi.Companion.getInstance().loginWithTradePassword(this.accountNo, this.passwordInput.getText().toString(),
                this.verifyRequired, new ResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to XidSession and stored in AccountManager before
                        // onLoading tells the caller that verification succeeded.
                        XidSession session = (XidSession) response;
                        dismissLoading();
                        AccountManager.getInstance().setSession(session);
                        if (listener != null) {
                            listener.onLoading();
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        dismissLoading();
                        // API errors are passed on with onError(apiError, false) for the caller to
                        // inspect, for instance with isNeedTokenCode. Other failures are reported
                        // through ErrorNotifier and end with onLoaded.
                        if (e instanceof SNBFApiError) {
                            SNBFApiError apiError = ((SNBFApiError) e);
                            if (listener != null) {
                                listener.onError(apiError, false);
                            }
                        } else {
                            ErrorNotifier.reportError(e, true);
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    }
                });
    }

    private void verifyTradeToken() {
        // Sends the current xid and the entered code, with null for three other parameters. The
        // callbacks mirror verifyPassword, but no session is stored on success.
        long xid = AccountManager.getInstance().getXid();
        AccountApi.Companion.getInstance().enableTimebasedPassword(xid, true, null, null, null,
                passwordInput.getText().toString(), new HostBoundListener(activity) {
                    @Override
                    public void onResponse(Object response) {
                        dismissLoading();
                        if (listener != null) {
                            listener.onLoading();
                        }
                    }
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        dismissLoading();
                        if (e instanceof SNBFApiError) {
                            SNBFApiError apiError = ((SNBFApiError) e);
                            if (listener != null) {
                                listener.onError(apiError, false);
                            }
                        } else {
                            ErrorNotifier.reportError(e, true);
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    }
                });
    }

    public Dialog initViews() {
        // Returns the newly shown loading dialog, whose message is the "requesting" string.
        return showLoadingDialog(activity.getString(R.string.requesting));
    }

    public Dialog showLoadingDialog(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, message);
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoading() {
        // The field is cleared only after a dismiss that succeeds. An IllegalArgumentException
        // from dismiss is swallowed, which leaves the reference in place for the next
        // showLoadingDialog to dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void setListener(OrderViewListener listener) {
        this.listener = listener;
    }

    public static boolean isNeedTokenCode(String errorCode) {
        // An exact string match that is safe with null: a null or different code gives false.
        return TextUtils.equals(errorCode, "799006");
    }

    /**
     * activity 已结束时不显示弹窗
     */
    @Override
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // The same finishing-activity guard covers every dismiss path, including the close button,
        // the delayed completion step and the early return in the constructor.
        if (activity != null && !activity.isFinishing()) {
            super.dismiss();
        }
    }
}
