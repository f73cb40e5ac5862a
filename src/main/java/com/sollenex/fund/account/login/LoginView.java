/*
 * Builds and drives a phone-number login screen that switches between password entry and
 * verification-code entry, and reports user actions to a LoginPage.LoginListener.
 * createContentView inflates the layout, keeps its views in fields and wires click and text
 * listeners; applyInitialLayout then configures those views for the int mode passed at
 * construction. The mode field is the shared state: the login button, the history suggestions,
 * validation and the layout all branch on it, and switchMode cross-fades between modes 0 and 1
 * with two chained animators. Callers of the LoginView2 methods show toasts, drive the resend
 * countdown and can force the verification-code mode. Previously used phone numbers come from
 * AppPreferences as a comma-separated string and appear as tappable suggestions under the phone
 * field.
 */
package com.sollenex.fund.account.login;

import com.sollenex.fund.account.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.ExPageView;
import com.sollenex.fund.commonlib.prefs.AppPreferences;

/**
 * Implements LoginView2, so any LoginView2 callback may touch the views assigned in
 * createContentView; those fields must be set before such a callback runs.
 */
public class LoginView extends ExPageView implements LoginPage.LoginView2 {

    //----------------------------------------------
    // LoginPage.LoginView2 impl
    //----------------------------------------------
    LoginPage.LoginListener listener;
    /**
     * Stores a single listener; a later call replaces the earlier one, and most view callbacks
     * skip their listener call while it is null.
     */
    @Override
    public void setOnLoginListener(LoginPage.LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVeriCodeSent() {
        // Shows a short fixed toast; no view state changes, so the countdown is driven separately
        // through updateCountdown.
        Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateCountdown(long leftSeconds) {
        // Divides the argument by 1000 before formatting, so a value of 5000 shows 5 in the button
        // text; the button also greys out and stops accepting clicks until resetVeriCodeButton or
        // setVericodeClickable(true) runs.
        vericodeButton.setText(String.format("重新获取(%1$d)", leftSeconds / 1000));
        vericodeButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
        vericodeButton.setClickable(false);
    }

    @Override
    public void resetVeriCodeButton() {
        // Restores the label, the support colour and clickability, undoing every change
        // updateCountdown makes.
        vericodeButton.setText(R.string.get_vericode);
        vericodeButton.setTextColor(ResourceUtil.getColor(R.color.common_support_color));
        vericodeButton.setClickable(true);
    }

    @Override
    public void showInputForm() {
        // Toggles the keyboard first, then after a 400 ms delay forwards a back click to the
        // listener; the delay runs on this view's message queue, and nothing is posted when no
        // listener is set.
        toggleSoftKeyboard();
        if (listener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onBackClick();
                }
            }, 400);
        }
    }

    @Override
    public void showCaptcha() {
        // On confirm the dialog closes, the keyboard is toggled and the screen is forced into
        // verification-code mode, which also cancels any running countdown through switchMode.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("你还未在示例平台上创建账号，请先用手机动态密码登录。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                toggleSoftKeyboard();
                resetToVericodeMode();
            }
        });
        builder.create().show();
    }

    @Override
    public void setVericodeClickable(boolean enable) {
        // Only changes clickability; text and colour stay as updateCountdown or
        // resetVeriCodeButton left them.
        vericodeButton.setClickable(enable);
    }


    //----------------------------------------------
    // local
    //----------------------------------------------



    RelativeLayout container;
    EditText passwordInput;
    Button loginButton;
    TextView loginIssueText;
    TextView vericodeButton;
    EditText phoneInput;
    TextView loginTypeText;
    /**
     * Mode 0 is password login, 1 is verification-code login, 2 is verification code with a
     * next-step button, and 3 is verification code with a confirm button and a header asking for
     * the changed phone number; only 0 and 1 can be toggled by the user.
     */
    int mode; // 0,1,2,3
    // views
    TextView passwordLabel;
    ViewGroup passwordGroup;
    TextView voiceTipsText;
    Button openTradeButton;
    TextView telText;
    TextView headerText;
    LinearLayout historyList;
    View clearButton;

    public LoginView(Context context) {
        // Defaults to mode 1, so a screen built this way opens in verification-code entry.
        this(context, 1);
    }

    public LoginView(Context context, int mode) {
        super(context);
        this.mode = mode;

        // applyModeLayout reads the view fields that createContentView assigns, so those fields
        // must be set by the time this runs.
        applyInitialLayout();
    }

    @Override
    public boolean useStatusBarPadding() {
        return true;
    }

    @Override
    public View createContentView() {
        // The inflated root is returned without being attached here (the third argument is false);
        // attaching it is left to the caller.
        View viewRoot = ViewInflater.inflate(R.layout.page_login,this,false);

        container = (RelativeLayout)viewRoot.findViewById(R.id.container);

        phoneInput = (EditText) viewRoot.findViewById(R.id.et_telephone);
        passwordInput = (EditText) viewRoot.findViewById(R.id.et_password);
        historyList = viewRoot.findViewById(R.id.history_tel_no);
        clearButton = viewRoot.findViewById(R.id.delete);
        loginTypeText = (TextView) viewRoot.findViewById(R.id.tv_login_type);
        telText = viewRoot.findViewById(R.id.tv_tel);
        passwordLabel = (TextView) viewRoot.findViewById(R.id.tv_password);
        vericodeButton = (TextView)viewRoot.findViewById(R.id.btn_get_vericode);
        loginButton = (Button) viewRoot.findViewById(R.id.vg_login_btn);
        loginIssueText = (TextView) viewRoot.findViewById(R.id.tv_login_issue);
        passwordGroup = viewRoot.findViewById(R.id.vg_pwd);
        voiceTipsText = viewRoot.findViewById(R.id.tv_voice_tips);
        openTradeButton = viewRoot.findViewById(R.id.open_trade);
        headerText = viewRoot.findViewById(R.id.header_text);

        // Setting empty text fires the phone watcher below, which hides both the suggestion list
        // and this clear button.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });

        // No further check is made here; the listener decides what opening an account involves.
        openTradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOpenFundAccount();
            }
        });

        // 显示历史输入
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including programmatic setText calls from fillLastPhone and
            // the suggestion rows, so the suggestions and the clear button always follow the
            // current text.
            @Override
            public void afterTextChanged(Editable s) {
                updateHistory(s.toString());

                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }
        });

        voiceTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice-code dialog only appears once the phone passes validatePhone;
                // otherwise validatePhone has already shown the reason as a toast.
                if (!validatePhone()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("语音验证")
                        .setMessage("没有收到短信？试试获取语音验证码吧！\n你将收到来自示例平台12590开头的电话。")
                        .setPositiveButton("好的",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The number is read when the user confirms, not when the dialog
                                // opened, so edits made in between are sent.
                                listener.onVoiceCodeRequested(phoneInput.getText().toString());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        loginIssueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFundAction();
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read before validation; validateInput re-reads the same
                // EditTexts and shows the matching toast when it fails.
                final String phone = phoneInput.getText().toString();
                final String passwordOrVericode = passwordInput.getText().toString();

                if (!validateInput()) {
                    return;
                }

                if (listener != null) {
                    // Only mode 0 sends the credentials as a plain password login; modes 1, 2 and
                    // 3 all go to onEncryptedLogin with the verification code.
                    if (mode == 0) {
                        listener.onPlainLogin(phone, passwordOrVericode);
                    }
                    else {
                        listener.onEncryptedLogin(phone, passwordOrVericode);
                    }
                }

            }
        });
        // 切换模式
        loginTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only between 0 and 1; from any other mode a click lands on 1, although
                // modes 2 and 3 make this text invisible.
                mode = mode == 1 ? 0 : 1;
                switchMode();
            }
        });

        vericodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener null check sits here because requestVericode calls the listener
                // without checking it.
                if (listener != null) {
                    final String phone = phoneInput.getText().toString();
                    requestVericode(phone);
                }
            }
        });




        reserved();
        return viewRoot;
    }

    /**
     * 上次输入的电话号码
     */
    void fillLastPhone() {
        // The stored history is a comma-separated list whose first entry is used as the last
        // number; for example a stored value of two numbers separated by a comma fills the field
        // with the first one.
        String string = AppPreferences.getInstance().getHistoryTelNo();
        String[] an = string.split(",");
        // split never returns null, but an empty stored string yields one empty element, so the
        // isEmpty check keeps the field unchanged when there is no history.
        if (an != null && an.length > 0 && !TextUtils.isEmpty(an[0])) {
            // This setText fires the phone watcher, so updateHistory runs with the filled number
            // right after.
            phoneInput.setText(an[0]);
            phoneInput.setSelection(an[0].length());
        }
    }

    void updateHistory(String prefix) {
        // An empty prefix hides the list without clearing its rows; they are rebuilt on the next
        // non-empty edit.
        if (TextUtils.isEmpty(prefix)) {
            historyList.setVisibility(View.GONE);
            return;
        }
        historyList.removeAllViews();
        // Suggestions exist only in modes 0 and 1; modes 2 and 3 always hide the list.
        if (mode == 1 || mode == 0) {
            String string = AppPreferences.getInstance().getHistoryTelNo();
            String[] historyTels = string.split(",");
            if (historyTels != null && historyTels.length > 0) {
                for (String tel : historyTels) {
                    // A number is offered when it contains the typed text anywhere, not only as a
                    // prefix, and is skipped when it equals the text exactly. The count check runs
                    // before each add, so rows are added while 0 to 5 exist, giving at most six
                    // suggestions.
                    if (!TextUtils.isEmpty(tel) && tel.contains(prefix) && !tel.equalsIgnoreCase(prefix) && historyList.getChildCount() <= 5) {
                        historyList.addView(createHistoryItem(tel));
                    }
                }
                // The list is only shown here when at least one row matched.
                if (historyList.getChildCount() > 0) {
                    historyList.setVisibility(View.VISIBLE);
                }
            } else {
                historyList.setVisibility(View.GONE);
            }
        } else {
            historyList.setVisibility(View.GONE);
        }
    }

    View createHistoryItem(final String tel) {
        // Inflated against historyList for layout parameters but not attached; updateHistory adds
        // the row itself.
        View view = ViewInflater.inflate(R.layout.history_tel_no_item,historyList,false);
        ((TextView)view.findViewById(R.id.tel_no)).setText(tel);
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the number from the stored history and rebuilds the list from the
                // current field text, so the deleted row disappears at once.
                AppPreferences.getInstance().removeHistoryTelNo(tel);
                updateHistory(phoneInput.getText().toString());
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the phone watcher, which may rebuild and show the list again, so
                // hiding it must come after this call.
                phoneInput.setText(tel);
                phoneInput.setSelection(tel.length());
                historyList.setVisibility(View.GONE);
            }
        });
        return view;
    }

    void requestVericode(String phone) {
        // An empty number only shows a toast; otherwise the listener is asked to send a code and
        // focus moves to the code field so the user can type it straight away.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            listener.onVeriCodeRequested(phone);
            passwordInput.requestFocus();
        }
    }

    void resetToVericodeMode() {
        // Goes through switchMode so the countdown is cancelled and the fade to code entry runs,
        // rather than applying the layout directly.
        mode = 1;
        switchMode();
    }

    /**
     * 不同模式下修改布局
     */
    void applyModeLayout() {
        // Sets each mode's views without animation. Modes 0 and 1 configure the same views as
        // animateToPasswordMode and animateToVericodeMode, so a change to one mode's look must be
        // made in both places.
        switch (mode) {
            case 0:
                // Password mode hides the code button and uses a masked text field with a
                // 100-character limit.
                vericodeButton.setVisibility(GONE);

                passwordLabel.setText(ResourceUtil.getText(R.string.login_password));
                passwordInput.setText("");
                passwordInput.clearComposingText();
                passwordInput.setHint(ResourceUtil.getText(R.string.hint_enter_pwd));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                loginTypeText.setText(ResourceUtil.getText(R.string.login_with_vericode));

                {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(100);
                    passwordInput.setFilters(filters);
                }

                voiceTipsText.setVisibility(GONE);
                historyList.setVisibility(View.VISIBLE);
                // Refilling the last number after the list is shown lets the watcher decide,
                // through updateHistory, which suggestions stay visible.
                fillLastPhone();
                break;
            case 1:
                vericodeButton.setVisibility(VISIBLE);

                passwordLabel.setText(ResourceUtil.getText(R.string.vericode));
                passwordInput.setText("");
                passwordInput.clearComposingText();
                passwordInput.setHint(ResourceUtil.getText(R.string.hint_enter_vericode));
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                loginTypeText.setText(ResourceUtil.getText(R.string.login_with_pwd));

                {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(6);
                    passwordInput.setFilters(filters);
                }

                voiceTipsText.setVisibility(VISIBLE);
                historyList.setVisibility(View.VISIBLE);
                fillLastPhone();
                break;
            // Mode 2 reuses the code-entry setup of mode 1 but relabels the login button as next
            // step, hides the mode toggle and account-opening button, shows the header and turns
            // history off.
            case 2:
                vericodeButton.setVisibility(VISIBLE);

                passwordLabel.setText(ResourceUtil.getText(R.string.vericode));
                passwordInput.setText("");
                loginButton.setText(R.string.next_step);
                passwordInput.clearComposingText();
                passwordInput.setHint(ResourceUtil.getText(R.string.hint_enter_vericode));
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                // INVISIBLE keeps the toggle's space in the layout while preventing it from being
                // seen or clicked, so the user cannot leave this mode.
                loginTypeText.setVisibility(INVISIBLE);
                openTradeButton.setVisibility(GONE);

                {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(6);
                    passwordInput.setFilters(filters);
                }

                voiceTipsText.setVisibility(VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                break;

            // Mode 3 is mode 2's setup with a confirm button, a phone hint, the header text for a
            // changed bank phone number, and the issue and voice-tip links hidden.
            case 3:
                vericodeButton.setVisibility(VISIBLE);

                passwordLabel.setText(ResourceUtil.getText(R.string.vericode));
                passwordInput.setText("");
                loginButton.setText(R.string.confirm);
                passwordInput.clearComposingText();
                phoneInput.setHint("请输入手机号");
                passwordInput.setHint(ResourceUtil.getText(R.string.hint_enter_vericode));
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                loginTypeText.setVisibility(INVISIBLE);
                openTradeButton.setVisibility(GONE);

                {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(6);
                    passwordInput.setFilters(filters);
                }

                voiceTipsText.setVisibility(VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                loginIssueText.setVisibility(GONE);
                // This overrides the VISIBLE set a few lines above, so in mode 3 the voice tip
                // ends up hidden.
                voiceTipsText.setVisibility(GONE);
                headerText.setText("请输入您变更后的银行预留手机号");
                historyList.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Cancels the listener's countdown for the new mode before animating, so a running countdown
     * from the previous mode does not keep updating the code button.
     */
    void switchMode() {
        if (listener != null) {
            listener.onCancelCountdown(mode);
        }
        historyList.setVisibility(GONE);
        switch (mode) {
            case 0:
                animateToPasswordMode();
                break;
            case 1:
                animateToVericodeMode();
                break;
            // Mode 2 and any other value do nothing here beyond cancelling the countdown and
            // hiding the history list.
            case 2:
                break;
        }
    }

    /**
     * password -> vericode
     */
    void animateToVericodeMode() {
        // Fades the password group and toggle out over 500 ms, swaps the field to six-digit
        // numeric code entry at the end, then fades the group, toggle, code button and voice tip
        // back in over another 500 ms.
        vericodeButton.setClickable(true);
        // Both animators count 0 to 255 so the value maps directly to an alpha fraction.
        ValueAnimator oa = ValueAnimator.ofInt(0, 255);
        final ValueAnimator ob = ValueAnimator.ofInt(0, 255);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Fade-out alpha, for example value 51 gives (255 - 51) / 255 = 0.8.
                float alpha = (255 - value) / 255f;
                passwordGroup.setAlpha(alpha);
                loginTypeText.setAlpha(alpha);
            }
        });
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The page stays disabled from the start of the fade-out until the fade-in ends,
                // which covers the moment the field is swapped.
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The input is reconfigured only after it is fully transparent, so the switch from
                // password to code is not visible mid-change.
                passwordLabel.setText(ResourceUtil.getText(R.string.vericode));
                passwordInput.setText("");
                passwordInput.clearComposingText();
                passwordInput.setHint(ResourceUtil.getText(R.string.hint_enter_vericode));
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                loginTypeText.setText(ResourceUtil.getText(R.string.login_with_pwd));

                {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(6);
                    passwordInput.setFilters(filters);
                }
                voiceTipsText.setVisibility(VISIBLE);

                vericodeButton.setVisibility(VISIBLE);
                // The second animator is started only here; its listeners are attached after
                // oa.start() returns, which is still before this end callback can run.
                ob.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.setDuration(500);
        oa.start();

        // Fade-in alpha is value / 255, so value 51 gives 0.2 and 255 gives fully opaque.
        ob.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                float alpha = value / 255f;
                passwordGroup.setAlpha(alpha);
                loginTypeText.setAlpha(alpha);
                vericodeButton.setAlpha(alpha);
                voiceTipsText.setAlpha(alpha);
            }
        });
        ob.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start of the fade-in, because the fade-out in
                // animateToPasswordMode leaves it GONE.
                vericodeButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ob.setDuration(500);
    }

    /**
     * vericode -> password
     */
    void animateToPasswordMode() {
        // Mirror of animateToVericodeMode: the code button is made unclickable at once so no code
        // request can start during the fade-out, then the field becomes a masked password input
        // with a 100-character limit.
        vericodeButton.setClickable(false);
        ValueAnimator oa = ValueAnimator.ofInt(0, 255);
        final ValueAnimator ob = ValueAnimator.ofInt(0, 255);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                float alpha = (255 - value) / 255f;
                // The code button and voice tip fade out with the password group, since both are
                // hidden in password mode.
                vericodeButton.setAlpha(alpha);
                passwordGroup.setAlpha(alpha);
                loginTypeText.setAlpha(alpha);
                voiceTipsText.setAlpha(alpha);
            }
        });
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                passwordLabel.setText(ResourceUtil.getText(R.string.login_password));
                passwordInput.setText("");
                passwordInput.clearComposingText();
                passwordInput.setHint(ResourceUtil.getText(R.string.hint_enter_pwd));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                loginTypeText.setText(ResourceUtil.getText(R.string.login_with_vericode));

                voiceTipsText.setVisibility(GONE);
                {
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(100);
                    passwordInput.setFilters(filters);
                }
                // The fade-in is started before the code button is set GONE; both happen in this
                // same callback, so the button is gone by the time the next frame is drawn.
                ob.start();

                vericodeButton.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.setDuration(500);
        oa.start();

        // Only the password group and toggle fade back in; the code button and voice tip stay
        // hidden.
        ob.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                float alpha = value / 255f;
                passwordGroup.setAlpha(alpha);
                loginTypeText.setAlpha(alpha);
            }
        });
        ob.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ob.setDuration(500);
    }

    /**
     * Checks only emptiness and a length of exactly 11 characters, showing a matching toast on
     * failure; for example a 10-character entry shows the length toast and returns false.
     */
    boolean validatePhone() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(getContext(), "请输入正确位数的手机号（11位）",Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * 验证手机号和密码
     * @return 通过校验
     */
    boolean validateInput() {
        // The phone check runs first, so at most one toast is shown per attempt.
        if (!validatePhone()) {
            return false;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            // The empty-field toast names the login password in mode 0 and the dynamic password in
            // every other mode.
            if (mode == 0)
                Toast.makeText(getContext(), "请输入登录密码", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getContext(), "请输入动态密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void setError(String error) {

    }

    @Override
    public void onKeyboardVisibilityChanged(final boolean open) {

        // Sizes come from dimension resources; the two logo sizes are read but not used by the
        // animation below.
        int generalLogoSize = ResourceUtil.getDimensionPixelSize(R.dimen.login_logo_normal);
        int smallLogoSize = ResourceUtil.getDimensionPixelSize(R.dimen.login_logo_small);
        final int marginBottomNormal = ResourceUtil.getDimensionPixelSize(R.dimen.login_btn_space_normal);
        final int marginBottomSmall = ResourceUtil.getDimensionPixelSize(R.dimen.login_btn_space_small);

        // Runs a 0 to 100 animator on each keyboard change and moves the login button's top margin
        // between the normal and small spacing in proportion to the value.
        ValueAnimator oa = ValueAnimator.ofInt(0, 100);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
                if (open) {
                    // Keyboard opening shrinks the top margin from normal to small; for example
                    // normal 40 px, small 10 px and value 50 give 40 - 50 * 30 / 100 = 25 px.
                    float h = marginBottomNormal - value * (marginBottomNormal - marginBottomSmall) / 100f;
                    layoutParams.setMargins(layoutParams.leftMargin, (int) h, layoutParams.rightMargin, layoutParams.bottomMargin);
                } else {
                    // Keyboard closing grows it back; with the same numbers value 50 gives 10 + 15
                    // = 25 px, and value 100 returns exactly to the normal spacing.
                    float h = marginBottomSmall + value * (marginBottomNormal - marginBottomSmall) / 100f;
                    layoutParams.setMargins(layoutParams.leftMargin, (int) h, layoutParams.rightMargin, layoutParams.bottomMargin);
                }
                // The params object is changed in place and set again so the view requests a new
                // layout for every frame.
                loginButton.setLayoutParams(layoutParams);
            }
        });
        oa.start();
    }

    private void reserved() {
    }
    
    /**
     * Applies the constructor's mode and sets a white status bar.
     */
    void applyInitialLayout() {
        applyModeLayout();
        setStatusBarColor(Color.WHITE);
    }

}
