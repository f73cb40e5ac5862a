/*
 * Runs one sign-in page that switches a single inflated layout among four states: SMS code login
 * (the starting state), password login, password login with a selectable area code, and phone
 * registration. setMode shows either the login or the register module, rebinds the next button and
 * reattaches text watchers, and those watchers enable the send-code and next buttons by length
 * rules. Requests go through AccountApi or the LoginHelper presenter, and each successful
 * AccountApi response ends in onLoginSuccess, which stores the result in LoginManager2 and leaves
 * the page. The area code is carried as the tag of countryCodeText, and the phone captured when a
 * code is requested is reused by later submits.
 */
package com.sollenex.fund.account.login;

import com.sollenex.fund.account.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.EmailAutoTextView;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.utils.ValidationUtils;

import java.util.Locale;

/**
 * The pageId here matches the value getPageID returns, so the route and the window controller
 * identify the page by the same number.
 */
@DJRouteNode(pageId = 82, path = "/xueqiu/login", desc = "示例登录页")
public class XueqiuLoginPage extends FunctionPage {
    private View rootView;

    private LinearLayout registerModule;
    private LinearLayout loginModule;

    private ImageView backButton;
    private RelativeLayout skyContainer;
    private ImageView logoImage;

    // ------------- 登陆模块 -------------
    private View loginAreaNumber;
    private TextView loginNumberSelect;
    private EmailAutoTextView loginAccount;
    private EditText loginPassword;
    private TextView forgetPasswordText;

    // ------------- 注册模块 -------------
    private View registerNumberStart;
    private TextView countryCodeText;

    private TextView registerCodeText;
    private EditText registerName;
    private EditText registerPassword;
    private EditText registerPhone;
    private EditText registerCode;

    private LinearLayout nameAndPasswordLayout;
    private View loginMore;
    private View loginNormalLayout;
    private View loginWithAccountText;
    private View loginWithoutPasswordView;
    private TextView loginOutsideText;

    private TextView nextButton;

    private View agreeContainer;
    private View agreeCheckbox;

    private ImageView weixinLoginButton;


    // 1 注册登陆 2 登陆 3 账号登录 4免密登入
    private byte mode = MODE_SMS;
    /**
     * Callers set this to hear the outcome: navigateAfterLogin reports success after a delay and
     * onRemoved reports failure if the user leaves without being logged in.
     */
    public LoginManager2.LoginCallback listener;


    /**
     * The value of the mode field selects which show method setMode runs, and loginWithPhone reads
     * it to pick the country code. It starts as MODE_SMS, so the constructor first shows the SMS
     * code screen.
     */
    private static final byte MODE_REGISTER = 1;
    private static final byte MODE_LOGIN = 2;
    private static final byte MODE_ACCOUNT_LOGIN = 3;
    private static final byte MODE_SMS = 4;

    /**
     * registerAccount sends this with the sign-up request and returns early while it is empty;
     * checkNickname also stops at once when it is empty.
     */
    private String captchaToken = null;

    /**
     * Set when the user requests a verification code. loginWithCode and registerAccount only read
     * the phone field when this is still null, so the number captured at send time wins over later
     * edits.
     */
    private String phone;

    /**
     * Enables the send-code button only when the typed number fits the area code held in
     * countryCodeText's tag.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                setCodeButtonEnabled(false);
            } else {
                // The tag is a String set in initViews. For "86" the number must be exactly 11
                // characters: 10 or 12 digits leave the button off. For any other non-empty code,
                // 2 or more characters are enough. An empty or null tag keeps it off.
                String countryCode = (String) countryCodeText.getTag();
                if (!TextUtils.isEmpty(countryCode) && countryCode.equals("86")) {
                    if (s.length() == 11) {
                        setCodeButtonEnabled(true);
                    } else {
                        setCodeButtonEnabled(false);
                    }
                } else if (!TextUtils.isEmpty(countryCode) && !countryCode.equals("86")) {
                    if (s.length() > 1) {
                        setCodeButtonEnabled(true);
                    } else {
                        setCodeButtonEnabled(false);
                    }
                } else {
                    setCodeButtonEnabled(false);
                }
            }
        }
    };

    /**
     * Fires the code check as soon as four characters are typed. Any other length clears the
     * right-hand icon on the code field and disables next.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((s.length() == 4) && !TextUtils.isEmpty(registerPhone.getText())) {
                String code = registerCode.getText().toString();
                String phone = registerPhone.getText().toString();
                String area_number = (String) countryCodeText.getTag();
                // The presenter receives the code, phone and area code from the current fields,
                // not from the saved phone field. Next is enabled right away, and its click
                // handler then checks the presenter's loggedIn flag.
                presenter.login(mWindowController, code, phone, area_number);
                setNextButtonEnabled(true);
            } else {
                registerCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setNextButtonEnabled(false);
            }
        }
    };


    /**
     * Shared by both password modes: next is enabled only when the password has 6 or more
     * characters, so "12345" keeps it off and "123456" turns it on.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((s == null) || TextUtils.isEmpty(loginPassword.getText()) || (s.length() < 6)) {
                setNextButtonEnabled(false);
            } else {
                setNextButtonEnabled(true);
            }
        }
    };


    /**
     * Created with this page in the constructor. The next-button handlers read its loggedIn and
     * errorMessage fields, and the send-code dialog and the voice dialog call into it.
     */
    private LoginHelper presenter;
    /**
     * The host activity, used to inflate the layout and to build the dialogs. The constructor
     * assigns it before initViews needs it.
     */
    private Context hostContext;

    public XueqiuLoginPage(WindowController windowController, Bundle params) {
        super(windowController, params);

        // The order matters: the presenter and context must exist before the views are inflated.
        // setupKeyboardListener needs skyContainer from initViews, and setMode needs every view
        // and watcher in place.
        presenter = new LoginHelper(this);
        hostContext = getHostActivity();

        initViews();
        setupKeyboardListener();
        setMode(mode);
    }

    private void initViews() {
        // Inflated without a parent. getView hands this root to the window controller, and every
        // later findViewById searches inside it.
        rootView = View.inflate(hostContext, R.layout.xueqiu_login_page, null);

        registerModule = rootView.findViewById(R.id.register_module);
        loginModule = rootView.findViewById(R.id.login_module);

        backButton = rootView.findViewById(R.id.iv_action_back);
        skyContainer = rootView.findViewById(R.id.sky_container);
        logoImage = rootView.findViewById(R.id.iv_logo);

        loginAreaNumber = rootView.findViewById(R.id.login_area_number);
        loginNumberSelect = rootView.findViewById(R.id.login_number_select);
        loginAccount = rootView.findViewById(R.id.login_account);
        loginPassword = rootView.findViewById(R.id.login_password);
        forgetPasswordText = rootView.findViewById(R.id.tv_forget_password);

        registerNumberStart = rootView.findViewById(R.id.register_number_start);
        countryCodeText = rootView.findViewById(R.id.register_number_start_text);
        registerCodeText = rootView.findViewById(R.id.register_code_text);
        registerName = rootView.findViewById(R.id.register_name);
        registerPassword = rootView.findViewById(R.id.register_password);
        registerPhone = rootView.findViewById(R.id.register_phone_number);
        registerCode = rootView.findViewById(R.id.register_code);

        registerCodeText = rootView.findViewById(R.id.register_code_text);

        nameAndPasswordLayout = rootView.findViewById(R.id.ll_name_and_password);

        loginMore = rootView.findViewById(R.id.login_more);
        loginNormalLayout = rootView.findViewById(R.id.ll_login_normal);
        loginWithAccountText = rootView.findViewById(R.id.tv_login_with_account);
        loginWithoutPasswordView = rootView.findViewById(R.id.login_without_password);
        loginOutsideText = rootView.findViewById(R.id.login_outside);

        nextButton = rootView.findViewById(R.id.button_next);
        agreeContainer = rootView.findViewById(R.id.agree_container);
        agreeCheckbox = rootView.findViewById(R.id.agree_xueqiu);


        weixinLoginButton = rootView.findViewById(R.id.weixin_login);


        // 默认国际区号
        String localCountryArea = ResourceUtil.getString(R.string.country_code_cn);
        // The default area code is kept as the tag, not the text. The phone watcher, the send-code
        // dialog, loginWithCode and registerAccount all read it back from here, so a picker that
        // changes the area code must update this tag.
        countryCodeText.setTag(localCountryArea);

        // Listeners are bound last because they reference views found above.
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through the window controller. If the user is not logged in, onRemoved
                // then notifies the listener of failure.
                mWindowController.showPrevious();
            }
        });

        loginWithoutPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_SMS);
            }
        });

        loginWithAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_LOGIN);
            }
        });

        registerNumberStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        loginAreaNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        registerCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows the number as "+" followed by the area code tag, then the
                // phone, so the user can confirm where the code will go.
                final String formattedNumber = "+" + countryCodeText.getTag();
                // Stored in the field rather than a local so the later submit uses the number the
                // code was sent to.
                phone = registerPhone.getText().toString();
                String countryCode = (String) countryCodeText.getTag();
                // An empty phone is rejected first. For area code 86 any length other than 11 is
                // rejected too; other area codes pass without a length check.
                if (TextUtils.isEmpty(phone)) {
                    FundToast.create(mWindowController.getHostActivity()).setText("请先填写手机号").setDuration(1).show();
                    return;
                }
                if (countryCode.equals("86") && !TextUtils.isEmpty(phone) && (phone.length() != 11)) {
                    FundToast.create(mWindowController.getHostActivity()).setText(ResourceUtil.getString(R.string.phone_number_erro)).setDuration(1).show();
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(hostContext)
                        .setTitle(ResourceUtil.getString(R.string.xueqiu_tip))
                        .setNegativeButton(ResourceUtil.getString(R.string.cancel), null)
                        .setPositiveButton(ResourceUtil.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request is sent only after the user confirms; cancel
                                        // just closes the dialog.
                                        presenter.sendVerifyCode(countryCode, phone);
                                    }
                                })
                        .setMessage(ResourceUtil.getString(R.string.tip_verify_code_send_to) + "\n" + formattedNumber + " " + phone)
                        .create();
                dialog.show();
            }
        });

        // The nickname is checked when the field loses focus, and only if it is non-blank after
        // trimming.
        registerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String nickname = registerName.getText().toString().trim();
                if (!hasFocus && !TextUtils.isEmpty(nickname)) {
                    checkNickname(nickname);
                }
            }
        });

        // The password rule is checked when focus leaves the field. It only shows a toast;
        // registerAccount repeats the check before submitting.
        registerPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = registerPassword.getText().toString().trim();
                if (!hasFocus && !TextUtils.isEmpty(password)) {
                    if (!ValidationUtils.isValidPassword(password)) {
                        FundToast.create(getHostActivity()).setText("需包含数字和字母，8-16位").setDuration(1).show();
                    }
                }
            }
        });

        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page through the app router inside this window controller.
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://www.company.example/about/terms");
            }
        });
    }

    /**
     * Each show method rebuilds visibility, hints, watchers and the next-button handler for its
     * state. The field is assigned after the switch, so code running inside a show method still
     * sees the previous mode.
     */
    private void setMode(byte mode) {
        switch (mode) {
            case MODE_REGISTER:
                showRegisterMode();
                break;
            case MODE_LOGIN:
                showPasswordLoginMode();
                break;
            case MODE_ACCOUNT_LOGIN:
                showAccountLoginMode();
                break;
            case MODE_SMS:
                showSmsLoginMode();
                break;
            default:
                break;
        }
        this.mode = mode;
    }

    /**
     * Password login: the login module is shown and the area-code picker is hidden, so
     * loginWithPhone falls back to the default country code in this mode.
     */
    private void showPasswordLoginMode() {
        loginModule.setVisibility(View.VISIBLE);
        registerModule.setVisibility(View.GONE);
        loginAreaNumber.setVisibility(View.GONE);

        if (!TextUtils.isEmpty("")) {
            loginAccount.setText("");
            loginPassword.requestFocus();
        } else {
            loginAccount.setHint(ResourceUtil.getString(R.string.login_login_account_text));
            loginAccount.setText("");
        }

        loginPassword.setHint(ResourceUtil.getString(R.string.login_login_psw_text));
        // Combining the text class with the password variation hides the typed characters.
        loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginPassword.setText("");
        // The password watcher keeps next disabled until six characters are typed.
        loginPassword.addTextChangedListener(passwordWatcher);

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        loginMore.setVisibility(View.VISIBLE);
        loginNormalLayout.setVisibility(View.VISIBLE);
        loginWithAccountText.setVisibility(View.GONE);

        loginOutsideText.setVisibility(View.GONE);
        loginOutsideText.setText(ResourceUtil.getString(R.string.login_outside_text));
        // The bottom link switches to the account login mode, which shows the area-code picker.
        loginOutsideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_ACCOUNT_LOGIN);
            }
        });

        nextButton.setText(ResourceUtil.getString(R.string.login_login_button_text));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(loginAccount.getText())) {
                    FundToast.create(getHostActivity())
                            .setText(ResourceUtil.getString(R.string.phone_number_cannot_empty)).setDuration(1).show();
                } else if (TextUtils.isEmpty(loginAccount.getText())) {
                    FundToast.create(getHostActivity())
                            .setText(ResourceUtil.getString(R.string.password_cannot_empty)).setDuration(1).show();
                } else if (!TextUtils.isEmpty(loginAccount.getText()) && loginAccount.getText().toString().contains("@")) {
                    loginWithEmail();
                } else if (!TextUtils.isEmpty(loginAccount.getText()) && loginAccount.getText().length() != 11) {
                    FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.phone_number_erro)).setDuration(1).show();
                } else {
                    loginWithPhone();
                }
            }
        });


        // Each login mode rebinds the same button, so it works whatever mode the page starts in.
        setupWeixinLogin();

        agreeContainer.setVisibility(View.GONE);
        setNextButtonEnabled(false);
    }

    /**
     * Registration reuses the register module and shows the nickname and password row that SMS
     * login hides.
     */
    private void showRegisterMode() {

        loginModule.setVisibility(View.GONE);
        registerModule.setVisibility(View.VISIBLE);


        nameAndPasswordLayout.setVisibility(View.VISIBLE);
        registerCode.setVisibility(View.VISIBLE);


        registerPassword.setHint(ResourceUtil.getString(R.string.login_register_psw_text));
        registerPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        registerPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        registerPassword.setText("");

        registerPhone.setHint(ResourceUtil.getString(R.string.login_register_account_text));
        registerPhone.setText("");
        registerPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The phone watcher keeps the send-code button off until the number fits the area code.
        registerPhone.addTextChangedListener(phoneWatcher);

        registerCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Removing before adding means switching into this mode again still leaves just one code
        // watcher on the field.
        registerCode.removeTextChangedListener(codeWatcher);
        registerCode.addTextChangedListener(codeWatcher);

        loginMore.setVisibility(View.GONE);

        nextButton.setText(ResourceUtil.getString(R.string.register));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration runs only after the presenter has set its loggedIn flag. Before
                // that, a code that is not 4 characters gives a toast, and otherwise the
                // presenter's errorMessage is shown if there is one.
                if (presenter.loggedIn) {
                    registerAccount();
                } else if (registerCode.getText().length() != 4) {
                    FundToast.create(mWindowController.getHostActivity()).setText("请输入4位数验证码").setDuration(1).show();
                } else if (!TextUtils.isEmpty(presenter.errorMessage)) {
                    FundToast.create(mWindowController.getHostActivity()).setText(presenter.errorMessage).setDuration(1).show();
                }
            }
        });

        setNextButtonEnabled(false);

        // The agreement row appears only in registration; every other mode hides it.
        agreeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * SMS login shares the register module with registration but hides the nickname and password
     * row, leaving only the phone and code fields.
     */
    private void showSmsLoginMode() {
        loginModule.setVisibility(View.GONE);
        registerModule.setVisibility(View.VISIBLE);

        nameAndPasswordLayout.setVisibility(View.GONE);
        registerCode.setVisibility(View.VISIBLE);

        registerPhone.addTextChangedListener(phoneWatcher);


        if (!TextUtils.isEmpty("")) {
            registerPhone.setText("");
            registerCode.requestFocus();
        } else {
            registerPhone.setHint(ResourceUtil.getString(R.string.login_register_account_text));
            registerPhone.setText("");
        }

        registerPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        registerPhone.addTextChangedListener(phoneWatcher);


        // The code watcher is removed before it is added, so it stays registered once however
        // often the user switches back to this mode.
        registerCode.removeTextChangedListener(codeWatcher);
        registerCode.addTextChangedListener(codeWatcher);
        registerCode.setInputType(InputType.TYPE_CLASS_NUMBER);



        loginMore.setVisibility(View.VISIBLE);
        // The password-login row is hidden, and the link for switching to password login is shown
        // in its place.
        loginNormalLayout.setVisibility(View.GONE);

        loginWithAccountText.setVisibility(View.VISIBLE);

        nextButton.setText(ResourceUtil.getString(R.string.login_login_button_text));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as registration, except that a successful check leads to loginWithCode
                // rather than sign-up.
                if (presenter.loggedIn) {
                    loginWithCode();
                } else if (registerCode.getText().length() != 4) {
                    FundToast.create(getHostActivity()).setText("请输入4位数验证码").setDuration(1).show();
                } else if (!TextUtils.isEmpty(presenter.errorMessage)) {
                    FundToast.create(getHostActivity()).setText(presenter.errorMessage).setDuration(1).show();
                }
            }
        });

        setNextButtonEnabled(false);


        agreeContainer.setVisibility(View.GONE);

        setupWeixinLogin();
    }

    /**
     * Like password login, but the area-code picker is visible. loginWithPhone reads the country
     * from loginNumberSelect's tag only in this mode.
     */
    private void showAccountLoginMode() {
        loginModule.setVisibility(View.VISIBLE);
        registerModule.setVisibility(View.GONE);

        loginAreaNumber.setVisibility(View.VISIBLE);
        loginAccount.setHint(ResourceUtil.getString(R.string.login_login_account_text));
        loginAccount.setText("");
        loginPassword.setHint(ResourceUtil.getString(R.string.login_login_psw_text));
        loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginPassword.removeTextChangedListener(codeWatcher);
        loginPassword.addTextChangedListener(passwordWatcher);
        loginPassword.setText("");
        loginMore.setVisibility(View.VISIBLE);
        loginOutsideText.setText(ResourceUtil.getString(R.string.login_inside_text));
        // The bottom link here leads back to plain password login, so the two password modes link
        // to each other.
        loginOutsideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_LOGIN);
            }
        });
        loginNormalLayout.setVisibility(View.VISIBLE);
        loginWithAccountText.setVisibility(View.GONE);
        nextButton.setText(ResourceUtil.getString(R.string.login_login_button_text));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike password-login mode, there is no 11-character check, so numbers of any
                // length reach loginWithPhone with the selected country code.
                if (loginAccount.getText().toString().trim().equals("")) {
                    FundToast.create(getHostActivity())
                            .setText(ResourceUtil.getString(R.string.phone_number_cannot_empty)).setDuration(1).show();
                } else if (loginAccount.getText().toString().trim().equals("")) {
                    FundToast.create(getHostActivity())
                            .setText(ResourceUtil.getString(R.string.password_cannot_empty)).setDuration(1).show();
                } else if (!TextUtils.isEmpty(loginAccount.getText()) && loginAccount.getText().toString().contains("@")) {
                    loginWithEmail();
                } else {
                    loginWithPhone();
                }
            }
        });

        agreeContainer.setVisibility(View.GONE);
        setNextButtonEnabled(false);
        setupWeixinLogin();
    }

    private void checkNickname(String nickname) {
        if (TextUtils.isEmpty(captchaToken)) {
            return;
        }
    }

    /**
     * Uses the phone captured when the code was requested, falling back to the trimmed field only
     * if no code was requested. It repeats the same phone checks before sending.
     */
    private void loginWithCode() {
        if (phone == null) {
            phone = registerPhone.getText().toString().trim();
        }
        String area_number = (String) countryCodeText.getTag();
        if (TextUtils.isEmpty(phone)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.phone_number_empty)).setDuration(1).show();
            return;
        }
        if (area_number.equals("86") && !TextUtils.isEmpty(phone) && (phone.length() != 11)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.phone_number_erro)).setDuration(1).show();
            return;
        }
        String loginCode = registerCode.getText().toString().trim();
        // The loading dialog is dismissed in both the success and the error callback, so every
        // path that shows it also closes it.
        showLoadingDialog(ResourceUtil.getString(R.string.send_ing));
        AccountApi.getInstance().autoLoginByTelephone(area_number, phone, loginCode, ChannelTagUtils.getAppTag(), false, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                // The response is cast straight to LoginResult. Any other type would fail here
                // before the dialog is dismissed.
                LoginResult loginResult = (LoginResult) response;
                onLoginResult(loginResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                Logger.log("onErrorResponse error = " + e);
                Logger.d(e);
                FundToast.create(getHostActivity()).setText(e.getMessage()).setDuration(1).show();
                dismissLoadingDialog();
            }

            public void onLoginResult(LoginResult result) {
                Logger.log("loginWithoutPassword onResponse response = " + result);
                dismissLoadingDialog();
                onLoginSuccess(result);
            }
        });
    }

    /**
     * A null result only logs and returns, leaving the user on the page. The caller has already
     * closed the loading dialog.
     */
    private void onLoginSuccess(LoginResult loginResult) {
        if (loginResult == null) {
            Logger.d("onLoginResponse result = null!!");
            return;
        }
        // The result is stored before navigating, because navigateAfterLogin reads the screen name
        // and login state from this same manager.
        LoginManager2.getInstance().setLoginResult(loginResult);

        navigateAfterLogin();
    }


    /**
     * 跳转处理
     */
    private void navigateAfterLogin() {
        // Page 81 is dropped from the stack if present, so going back after login cannot return to
        // it.
        if (mWindowController.hasPage(81)) {
            mWindowController.removePage(81);
        }

        // 昵称为空时跳转到页面 88
        if (TextUtils.isEmpty(LoginManager2.getInstance().getScreenName())) {
            // With no screen name, the user is sent to page 88 instead of going back, and the
            // listener is not called on this path.
            RouteManager.getInstance().openPageSimple(mWindowController, 88);
        } else {
            mWindowController.showPrevious();
            if (LoginManager2.getInstance().isLoggedIn()) {
                if (listener != null) {
                    // The success callback runs 600 ms after going back. The listener is checked
                    // again inside run because it may be cleared in the meantime.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoginSuccess();
                            }
                        }
                    }, 600);
                }
            }
        }
    }


    /**
     * Removes the layout listener added in setupKeyboardListener; the same view is kept in
     * keyboardContentView so it can be detached from it here.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        if (keyboardLayoutListener != null) {
            keyboardContentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        // If the page is removed while not logged in, the listener hears of the failure 300 ms
        // later, checked again at run time for null.
        if (!LoginManager2.getInstance().isLoggedIn()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoginFailed();
                    }
                }
            }, 300);
        }
    }

    @Override
    public void invisible() {
        super.invisible();
        // Once logged in, the page removes itself from the window stack shortly after it stops
        // being visible.
        if (LoginManager2.getInstance().isLoggedIn()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWindowController.removePage(XueqiuLoginPage.this);
                }
            }, 40);
        }
    }

    /**
     * Checks run in order: phone present, 11 digits for area code 86, password present, nickname
     * present, nickname valid, password strong, then the captcha token. The first failure shows a
     * toast and stops; a missing token stops without one.
     */
    public void registerAccount() {
        if (phone == null) {
            phone = registerPhone.getText().toString().trim();
        }
        String area_number = (String) countryCodeText.getTag();
        if (TextUtils.isEmpty(phone)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.phone_number_empty)).setDuration(1).show();
            return;
        }
        if (area_number.equals("86") && !TextUtils.isEmpty(phone) && (phone.length() != 11)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.phone_number_erro)).setDuration(1).show();
            return;
        }
        String nickname = registerName.getText().toString().trim();
        String password = registerPassword.getText().toString().trim();
        // 第一次输入密码校验
        if (TextUtils.isEmpty(password)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.password_cannot_empty)).setDuration(1).show();
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.nickname_cannot_empty)).setDuration(1).show();
            return;
        }
        if (!TextUtils.isEmpty(nickname) && !ValidationUtils.isValidScreenName(nickname)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.legal_nick_name)).setDuration(1).show();
            return;
        }
        if (!ValidationUtils.isValidPassword(password)) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.strong_password)).setDuration(1).show();
            return;
        }
        if (TextUtils.isEmpty(captchaToken)) {
            return;
        }
        showLoadingDialog(ResourceUtil.getString(R.string.send_ing));
        // The fifth argument is the nickname and the sixth is passed as null. A successful
        // response goes through onLoginSuccess, the same path as a login.
        AccountApi.getInstance().signUpByTelephone(area_number, phone, password, captchaToken, nickname, null, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                LoginResult loginResult = (LoginResult) response;
                onLoginResult(loginResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                Logger.d(e);
                dismissLoadingDialog();
                FundToast.create(getHostActivity()).setText(e.getMessage()).setDuration(1).show();
            }

            public void onLoginResult(LoginResult result) {
                dismissLoadingDialog();
                onLoginSuccess(result);
            }
        });
    }

    /**
     * Changes clickability and styling only. The countdown in startCountdown uses setEnabled, so
     * both must allow it before the button can be tapped.
     */
    private void setCodeButtonEnabled(boolean enabled) {
        registerCodeText.setClickable(enabled);
        if (enabled) {
            registerCodeText.setBackgroundResource(R.drawable.selector_register_code_blue);
            registerCodeText.setTextColor(ResourceUtil.getColor(R.color.white));
        } else {
            registerCodeText.setBackgroundResource(R.drawable.bg_register_code_gray);
            registerCodeText.setTextColor(ResourceUtil.getColor(R.color.verify_code_text_default_color));
        }

    }

    /**
     * Only clickability and text alpha change. Disabled text alpha is computed as (int) 255f,
     * which is 255, then 255 * 30 / 100 = 76 in integer arithmetic; enabled text is fully opaque
     * at 255.
     */
    private void setNextButtonEnabled(boolean enabled) {
        if (!enabled) {
            nextButton.setClickable(false);
            nextButton.setTextColor(ResourceUtil.withAlpha(Color.WHITE, (int) 255f * 30 / 100));
        } else {
            nextButton.setClickable(true);
            nextButton.setTextColor(ResourceUtil.withAlpha(Color.WHITE, 255));
        }
    }

    private void loginWithEmail() {
        // The account is checked again here because the account-mode caller compares the trimmed
        // text.
        if (loginAccount.getText().toString().trim().equals("")) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(R.string.email_cannot_empty)).setDuration(1).show();
            return;
        }
        if (loginPassword.getText().toString().trim().equals("")) {
            FundToast.create(getHostActivity()).setText(ResourceUtil.getString(
                    R.string.password_cannot_empty)).setDuration(1).show();
            return;
        }
        String channel = ChannelTagUtils.getAppTag();
        String email = loginAccount.getText().toString().toLowerCase(Locale.US);
        String password = loginPassword.getText().toString();
        showLoadingDialog(ResourceUtil.getString(R.string.login_dialog_title));


        AccountApi.getInstance().loginWithPassword(email, password, channel, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                LoginResult loginResult = (LoginResult) response;
                onLoginResult(loginResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                dismissLoadingDialog();
                Logger.d(e);
                FundToast.create(getHostActivity()).setText(e.getMessage()).setDuration(0).show();
            }

            public void onLoginResult(LoginResult result) {
                dismissLoadingDialog();
                onLoginSuccess(result);
            }
        });

    }

    private void loginWithPhone() {

        // The loading dialog is shown before anything is read, and each callback dismisses it.
        showLoadingDialog(ResourceUtil.getString(R.string.login_dialog_title));
        String channel = ChannelTagUtils.getAppTag();
        String phone = loginAccount.getText().toString();
        String password = loginPassword.getText().toString();
        // Defaults to the built-in area code, and is replaced by the picker's tag only while mode
        // is MODE_ACCOUNT_LOGIN. The phone and the country are passed to the API in that order.
        String country = ResourceUtil.getString(R.string.country_code_cn);
        if (mode == MODE_ACCOUNT_LOGIN) {
            country = (String) loginNumberSelect.getTag();
        }
        AccountApi.getInstance().loginByTelephone(phone, country, password, channel, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                LoginResult loginResult = (LoginResult) response;
                onLoginResult(loginResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                dismissLoadingDialog();
                Logger.d(e);
                FundToast.create(getHostActivity()).setText(e.getMessage()).setDuration(0).show();
            }

            public void onLoginResult(LoginResult result) {
                dismissLoadingDialog();
                onLoginSuccess(result);
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }


    /**
     * keyboardVisible records what the layout listener last detected, and the sky-area click reads
     * it. While keyboardLocked is true, the listener leaves keyboardVisible unchanged.
     */
    boolean keyboardLocked = false;
    boolean keyboardVisible = false;
    private View keyboardContentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Detects the soft keyboard from layout changes instead of IME callbacks: whenever the content
     * view's height shrinks below the root view's height, the difference is taken as the keyboard.
     */
    public void setupKeyboardListener() {
        final View decorView = getHostActivity().getWindow().getDecorView();
        final View contentView = decorView.findViewById(android.R.id.content);
        keyboardContentView = contentView;
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 2000 px root with a 1300 px content view gives 700, which is over the
                // 100 px threshold and counts as shown. A 40 px gap from the system bars counts as
                // hidden.
                int keypadHeight = contentView.getRootView().getHeight() - contentView.getHeight();

                if (keypadHeight > 100) {
                    // 键盘弹起
                    if (keyboardLocked) {
                        return;
                    }
                    boolean previouslyVisible = keyboardVisible;
                    keyboardVisible = true;
                } else {
                    // 键盘收起
                    if (keyboardVisible) {
                        if (keyboardLocked) {
                            return;
                        }
                        keyboardVisible = false;
                    }
                }
            }
        };
        // Attached to the activity's content view, not to this page's root, so it must be removed
        // in onRemoved or it outlives the page.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        skyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardVisible) {
                    // 切换软键盘
                    final InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the current state, so this is guarded by
                    // keyboardVisible to make a tap on the sky area only close an open keyboard.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        });
    }


    /**
     * Created lazily on the first countdown. A Handler built with no arguments binds to the looper
     * of the calling thread.
     */
    private Handler countdownHandler = null;
    private int countdown = 0;

    /**
     * 开始倒计时
     */
    public void startCountdown(final String countryCode, final String phoneNumber) {
        // The label shows 30 at once. Each tick a second later decrements first, so the label
        // reads 29 down to 1, and when the count reaches 0 the label resets and the button is
        // enabled again.
        countdown = 30;
        if (countdownHandler == null) {
            countdownHandler = new Handler();
        }
        final TextView codeText = registerCodeText;
        codeText.setEnabled(false);
        final Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown != 0) {
                    codeText.setText(ResourceUtil.getFormattedString(R.string.second_after, countdown));
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    codeText.setText(ResourceUtil.getString(R.string.get_verify_code));
                    codeText.setEnabled(true);
                    // The voice option is offered only when no code has been typed and the area
                    // code is "86". It passes the country and phone given to startCountdown, not
                    // the current field values.
                    if (registerCode.getText().length() == 0 && countryCode.equals("86")) {
                        AlertDialog dialog = new AlertDialog.Builder(hostContext)
                                .setTitle("语音验证")
                                .setNegativeButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton(ResourceUtil.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        presenter.loginWithCode(countryCode, phoneNumber);
                                    }
                                })
                                .setMessage(R.string.register_voice_tip)
                                .create();
                        dialog.show();
                    }
                }
            }
        };
        countdownHandler.postDelayed(countdownTask, 1000);
        codeText.setText(ResourceUtil.getFormattedString(R.string.second_after, countdown));
    }

    /**
     * Puts the drawable on the code field's right edge or clears all compound drawables. The code
     * watcher also clears it whenever the code is not four characters long.
     */
    public void setVoiceIconVisible(boolean visible) {
        if (visible) {
            registerCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v_others, 0);
        } else {
            registerCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void showWeixinNotInstalledDialog() {
        // This dialog comes from the androidx AppCompat builder, while the rest of the page uses
        // the platform AlertDialog.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity());
        builder.setMessage("请先安装微信");

        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void setupWeixinLogin() {
        weixinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding starts only when ShareManager reports the app is installed; otherwise
                // the page explains that it must be installed first. The bind listener passed here
                // overrides no methods.
                if (ShareManager.getInstance().isWechatInstalled(getHostActivity())) {
                    LoginManager2.getInstance().bindWeChat(new LoginManager2.WxBindListener() {
                    });
                } else {
                    showWeixinNotInstalledDialog();
                }
            }
        });
    }

    @Override
    public int getPageID() {
        return 82;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }
}
