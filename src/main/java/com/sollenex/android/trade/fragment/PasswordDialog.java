/*
 * Modal password prompt built on CommonDialog that collects a trade password through
 * PasswordInputView and an in-app TradeKeyboard, then hands the text to a PasswordDialogListener.
 * With showFixedInput, the input is limited to 6 characters, submits itself when full and shows a
 * switch control. Otherwise, Cancel and Confirm buttons are added, and Confirm is enabled only
 * while text is present. The keyboard's Done action, the Confirm button and a filled fixed-length
 * input all go through initViews, which passes the password on and hides the keyboard. initViews
 * calls the listener directly, so setListener must be called before the user can submit.
 */
package com.sollenex.android.trade.fragment;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.TradeKeyboard;
import com.sollenex.xueying.trade.view.PasswordInputView;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.temp.AppBaseActivity;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class PasswordDialog extends CommonDialog {

    /**
     * Callbacks for the three outcomes: a submitted password, a cancel, and a tap on the input
     * switch control.
     */
    public interface PasswordDialogListener {
        void onPasswordComplete(String password);

        void onCancel();

        void onSwitchClick();
    }

    private PasswordInputView passwordInput;
    private PasswordDialogListener listener = null;
    private AppBaseActivity activity;

    private Dialog dialog = null;
    private TradeKeyboard keyboardHelper;
    private TextView titleView18;

    public PasswordDialog(final AppBaseActivity activity, boolean showFixedInput, String title) {
        super(activity, android.R.style.Theme);
        setBackgroundColorRes(R.color.common_dialog_around_background);
        this.activity = activity;
        View customView = this.activity.getLayoutInflater().inflate(R.layout.trade_bank_query_password_input, null);
        passwordInput = (PasswordInputView) customView.findViewById(R.id.password);
        passwordInput.setShowFixedLengthInput(showFixedInput);
        if (showFixedInput) {
            // This fixed length matches the 6 passed to TradeKeyboard in setupKeyboard and to show
            // on touch.
            passwordInput.setPasswordLength(6);
        }
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { // 键盘完成
                    // With an empty field, Done is ignored and false is returned, so the default
                    // editor handling still runs.
                    if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                        initViews();// 完成
                        return true;
                    }
                }
                return false;
            }
        });

        titleView18 = (TextView) customView.findViewById(R.id.title);
        // A String argument picks the private setTitle(String) below over Dialog's
        // setTitle(CharSequence), so the text goes to the hint and to the layout's title view.
        setTitle(title);

        this.setListener(new ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int button) {
                // 0 cancels, 2 confirms
                if (button == 0) {
                    PasswordDialog.this.cancel();
                } else if (button == 2) {
                    initViews();// 完成
                }
            }
        });
        this.addContent(customView);
        // Outside taps do not close the dialog, but back still cancels it, which runs the
        // overridden cancel.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        if (!showFixedInput) {
            this.setLeftButton(this.activity.getString(R.string.cancel));
            this.setRightButton(this.activity.getString(R.string.confirm));
        }
        // Starts disabled; the watcher below enables it whenever the field holds at least one
        // character and disables it when the field is empty.
        getRightButton().setEnabled(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView rightBtn = getRightButton();
                if (s.length() > 0) {
                    rightBtn.setEnabled(true);
                } else {
                    rightBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setPasswordInputListener(new PasswordInputView.OnPasswordCompleteListener() {
            @Override
            public void onComplete() {
                // After 200 ms the dialog is dismissed and the password delivered; dismiss is used
                // instead of cancel, so onCancel is not fired.
                RxSchedulers.mainWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        dismiss();
                        initViews();
                    }

                }, 200, TimeUnit.MILLISECONDS);
            }
        });

        final View inputControlLayout  = customView.findViewById(R.id.input_switch);
        inputControlLayout.setVisibility(showFixedInput ? View.VISIBLE : View.GONE);
        if (showFixedInput) {
            inputControlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss is used here as well, so the listener gets onSwitchClick without
                    // onCancel.
                    dismiss();
                    if (listener != null) {
                        listener.onSwitchClick();
                    }
                }
            });
        }


        View closeBtn = customView.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setupKeyboard();



    }


    @Override
    public void cancel() {
        // The close button, the Cancel button and the back key all end up here, so each path
        // notifies onCancel, hides the keyboard and logs the cancel event.
        super.cancel();
        if (listener != null) {
            listener.onCancel();
        }

        if (keyboardHelper != null) {
            keyboardHelper.hideKeyboard();
        }

        AnalyticsHelper.logEventFromResource(activity, R.string.uea_tradingPassword_cancel);
    }

    private void initViews() {
        // Reads the full field text, then hides the keyboard if one was set up.
        listener.onPasswordComplete(passwordInput.getText().toString());

        if (keyboardHelper != null) {
            keyboardHelper.hideKeyboard();
        }

    }

    private void setupKeyboard() {
        // 配置键盘
        keyboardHelper = new TradeKeyboard(activity,
                6, passwordInput, true);
        // The keyboard is placed inside the dialog's background frame rather than in the
        // activity's own views.
        keyboardHelper.setParentContainer((FrameLayout) this.findViewById(R.id.common_dialog_background));

        keyboardHelper.setDismissListener(new TradeKeyboard.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean newVisibility) {
                // newVisibility is not read, so every visibility change runs the same upward
                // shift; e.g. a keyboard measured at 600 px moves the dialog view to -300 px over
                // 200 ms.
                int totalDistance = 0;
                totalDistance = 0 - keyboardHelper.getView().getMeasuredHeight() / 2;

                TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0, totalDistance);
                transAnimation.setDuration(200);
                getDialogView().startAnimation(transAnimation);
                transAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the slide, the full keyboard height is passed to setDialogOffset
                        // and the view's animation is replaced by a zero-distance translation.
                        setDialogOffset(keyboardHelper.getView().getMeasuredHeight());
                        TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0, 0);
                        getDialogView().setAnimation(transAnimation);
                    }
                });
            }
        });


        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordInput.requestFocus();
                keyboardHelper.show(6, passwordInput, new TradeKeyboard.KeyPressListener() {
                    @Override
                    public void onKeyPressed(EditText editText, int keyCode) {

                    }
                });
                // Returning false leaves the touch to the input view's normal handling after the
                // custom keyboard is shown.
                return false;
            }
        });


        // The keyboard is shown as soon as the dialog is built, without waiting for a touch.
        keyboardHelper.showKeyboard();
    }

    private void setTitle(String title){
        String titleContent = null;
        if(!TextUtils.isEmpty(title)){
            // A non-empty title becomes a prompt made by prefixing a fixed phrase; an empty or
            // null title falls back to a string resource. Either way the same text sets the hint
            // and the title view.
            titleContent = "请输入" + title;
        }else{
            titleContent = activity.getString(R.string.input_bank_password_please);
        }
        passwordInput.setHint(titleContent);
        titleView18.setText(titleContent);
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }
}
