/*
 * An activity that verifies an account with a code sent to a phone number or a mail address, in
 * the mode held in mode: 1 is phone, 2 is mail, 3 is original phone. onCreate reads the starting
 * mode, accounts and area code from the intent, and initViews wires the views and calls switchMode
 * to fill the texts. Clicks and the code-field watcher pass the typed account and code to the
 * presenter from createPresenter, which calls back into startCountdown and onVerifyResult.
 * startCountdown ticks a Runnable once per second on a lazily made Handler, which onDestroy
 * clears. A layout listener fades the remind area while the soft keyboard is up.
 */
package com.sollenex.android.common.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.KeyboardAdjustHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.account.callback.AccountCallbacks;
import com.sollenex.android.common.account.verify.LoginVerificationPresenter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.classes.Presenter;

public class AccountVerificationActivity extends MVPBaseActivity implements View.OnClickListener {

    /**
     * Mode values stored in mode; they pick the texts in switchMode, the code length in the
     * watcher and the presenter call in each handler.
     */
    public final static int VERIFY_BY_PHONE = 1;
    public final static int VERIFY_BY_EMAIL = 2;
    public final static int VERIFY_BY_ORIGIN_PHONE = 3;

    /**
     * Static, so it is resolved once when the class loads; it is used when the intent carries no
     * area code or an empty one.
     */
    private static String defaultAreaCode = ResourceUtil.getString(R.string.country_code_cn); //默认为中国大陆

    private TextView lostPhoneHint;
    private TextView descriptionText;
    private ImageButton closeButton;
    private TextView accountTitle;
    private EditText accountInput;
    private EditText verifyCodeInput;
    private TextView getVerifyCodeButton;
    private TextView completeButton;
    private TextView otherVerifyButton;
    private LinearLayout remindLayout;
    private ViewGroup rootLayout;
    private TextView mailHint;

    /**
     * Mode 3 is the original-phone flow. After onCreate, only switchMode changes this field.
     */
    private int mode; //模式，1为手机验证码验证，2为邮箱验证

    private String account;
    private String mailAccount;
    private String areaCode = defaultAreaCode;

    /**
     * Created on the first startCountdown; it stays null if no code was ever requested.
     */
    private Handler handler = null;
    /**
     * Seconds left on the resend label: 60 after a mail code, 30 after a phone code.
     */
    private int countdown = 0;
    /**
     * Only startCountdown sets this, in mail mode; switchMode reads it.
     */
    private boolean mailCodeSent = false; //如果发过邮箱码之后再切回来，显示邮箱提示

    private TextWatcher codeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        // A missing extra falls back to phone mode. The account extras may be null, and switchMode
        // then puts the cursor at 0.
        mode = getIntent().getIntExtra("extra_init_mode", AccountVerificationActivity.VERIFY_BY_PHONE);
        account = getIntent().getStringExtra("extra_account");
        mailAccount = getIntent().getStringExtra("extra_mail_account");
        String areaCodeStr = getIntent().getStringExtra("extra_area_code");

        if (!TextUtils.isEmpty(areaCodeStr)) {
            areaCode = areaCodeStr;
        }

        // The layout must be set before initViews, because initViews looks up every view in it.
        setContentView(R.layout.activity_account_verification);

        initViews();
    }

    @Override
    public Presenter createPresenter() {
        // Delegates to newPresenter, so the presenter is always a LoginVerificationPresenter bound
        // to this activity.
        return newPresenter();
    }

    private void initViews() {
        lostPhoneHint = (TextView) findViewById(R.id.tv_lost_phone_hint);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        closeButton.setOnClickListener(this);
        mailHint = (TextView) findViewById(R.id.tv_mail_hint);

        accountTitle = (TextView) findViewById(R.id.tv_account);
        accountInput = (EditText) findViewById(R.id.et_account);

        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);

        getVerifyCodeButton = (TextView) findViewById(R.id.tv_get_verify_code);
        getVerifyCodeButton.setOnClickListener(this);

        completeButton = (TextView) findViewById(R.id.complete_verify);
        completeButton.setOnClickListener(this);

        otherVerifyButton = (TextView) findViewById(R.id.tv_other_verify);
        otherVerifyButton.setOnClickListener(this);

        remindLayout = (LinearLayout) findViewById(R.id.ll_remind);

        remindLayout.setVisibility(View.VISIBLE);
        // Checks the code length after each edit; any length other than the mode's expected length
        // disables the complete button.
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In phone mode a 4-character code is submitted at once with the typed account and
                // areaCode, without a tap on the button. For example, typing "1234" calls
                // onOAuthComplete, and deleting back to "123" disables the button.
                if (mode == VERIFY_BY_PHONE) {
                    if (s.length() == 4 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                        String smsCode = verifyCodeInput.getText().toString();
                        ((AccountCallbacks.AccountListener) presenter).onOAuthComplete(smsCode, accountInput.getText().toString(), areaCode, null, null);
                    } else {
                        setCompleteButtonEnabled(false);
                    }

                } else if (mode == VERIFY_BY_ORIGIN_PHONE) {
                    // In original-phone mode, 4 characters only enable the button; onClick does
                    // the submit.
                    if (s.length() == 4 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                        setCompleteButtonEnabled(true);
                    } else {
                        setCompleteButtonEnabled(false);
                    }

                } else if (mode == VERIFY_BY_EMAIL) {
                    // Mail codes need 6 characters before the button is enabled.
                    if (s.length() == 6 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                        setCompleteButtonEnabled(true);
                    } else {
                        setCompleteButtonEnabled(false);
                    }
                }
            }
        };

        // setText("") in switchMode also fires this watcher, so clearing the field always leaves
        // the button disabled.
        verifyCodeInput.addTextChangedListener(codeWatcher);

        rootLayout = (ViewGroup) findViewById(R.id.rl_root);
        // Runs on every layout pass, so the remind area follows the keyboard each time it opens or
        // closes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        KeyboardAdjustHelper.assistActivity(this, false);
        // Passing true keeps the code field and focus untouched on first show.
        switchMode(mode, true);
        // The button starts disabled; only the watcher or onVerifyResult enables it.
        setCompleteButtonEnabled(false);
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();
            // The keyboard height is the root height minus the visible frame. For example, a root
            // of 1920 px and a frame from 0 to 1100 give 820 px, which is above the threshold, so
            // the remind area hides.
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            // 100 dp or less counts as no keyboard.
            if (keyboardHeight > DensityUtils.dpToPx(100.0f)) {
                //显示
                hideRemindView();
            } else {
                //隐藏
                restoreRemindView();
            }
        }
    };

    private void restoreRemindView() {
        LogManager.Companion.debug("onHideKeyboard");

        // setListener replaces the end listener left by hideRemindView, so only the latest
        // animation sets the visibility when it ends.
        remindLayout.animate().translationY(0).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                remindLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideRemindView() {
        LogManager.Companion.debug("onShowKeyboard");

        // Fades the area to half opacity, then removes it from layout with GONE when the fade
        // ends.
        remindLayout.animate().translationY(0).alpha(0.5f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                remindLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setCompleteButtonEnabled(boolean enabled) {
        completeButton.setEnabled(enabled);
        // A color resource yields a plain color drawable, so the background is blue when enabled
        // and the disabled color otherwise.
        Drawable drawable = enabled ? getResources().getDrawable(R.color.button_blue_text_color) :
                getResources().getDrawable(R.color.complete_verify_disable_color);
        ViewUtils2.setBackgroundCompat(completeButton, drawable);

    }

    /**
     * Fills the title, account text and hints for the given mode. this.mode is written last, so
     * the body checks the parameter, while the watcher fired by setText("") still sees the old
     * mode. Each branch of the watcher disables the button on empty text, so the result is the
     * same.
     */
    private void switchMode(int mode, boolean keepVerifyCodeInput) {
        if (mode == VERIFY_BY_PHONE) {
            accountTitle.setText(getString(R.string.bind_phone));
            accountInput.setText(account);
            // Puts the cursor after the prefilled account; a null or empty account puts it at 0.
            accountInput.setSelection(!TextUtils.isEmpty(account) ? account.length() : 0);

            otherVerifyButton.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.security_hint));
            completeButton.setText(getResources().getString(R.string.complete_verify));
            lostPhoneHint.setVisibility(View.GONE);
            otherVerifyButton.setVisibility(View.VISIBLE);

        } else if (mode == VERIFY_BY_ORIGIN_PHONE) {
            accountTitle.setText(getString(R.string.bind_phone));
            accountInput.setText(account);
            accountInput.setSelection(!TextUtils.isEmpty(account) ? account.length() : 0);
            // The original number is shown read-only in this mode, and the menu button is hidden.
            accountInput.setEnabled(false);

            String text = getResources().getString(R.string.phone_lost);
            otherVerifyButton.setVisibility(View.GONE);
            lostPhoneHint.setVisibility(View.VISIBLE);
            lostPhoneHint.setText(text);
            descriptionText.setText(getResources().getString(R.string.change_phone_num_hint));
            completeButton.setText(getResources().getString(R.string.next_step));

        } else if (mode == VERIFY_BY_EMAIL) {
            accountTitle.setText(getString(R.string.bind_mail));
            accountInput.setText(mailAccount);
            accountInput.setSelection(!TextUtils.isEmpty(mailAccount) ? mailAccount.length() : 0);
            otherVerifyButton.setVisibility(View.VISIBLE);
            descriptionText.setText(getResources().getString(R.string.security_hint));
            completeButton.setText(getResources().getString(R.string.complete_verify));
            lostPhoneHint.setVisibility(View.GONE);
            otherVerifyButton.setVisibility(View.VISIBLE);
        }

        // When the code field is cleared, focus goes to the account field if it is empty, so the
        // user fills it first, else to the code field.
        if (!keepVerifyCodeInput) {
            verifyCodeInput.setText("");
            if (TextUtils.isEmpty(accountInput.getText())) {
                accountInput.requestFocus();
            } else {
                verifyCodeInput.requestFocus();
            }
        }


        // The mail hint shows only in mail mode after a mail code was sent. The complete button's
        // top margin shrinks to 11 dp to make room for it, and is 40 dp otherwise.
        if (mailCodeSent && mode == VERIFY_BY_EMAIL) {
            mailHint.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.topMargin = (int) DensityUtils.dpToPx(11.0f);
            completeButton.setLayoutParams(params);

        } else {
            mailHint.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.topMargin = (int) DensityUtils.dpToPx(40.0f);
            completeButton.setLayoutParams(params);

        }
        this.mode = mode;

    }

    public LoginVerificationPresenter newPresenter() {
        return new LoginVerificationPresenter(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.complete_verify) {
            // Original-phone mode submits the code with the stored token and "update_tel" instead
            // of the typed account and area code.
            if (mode == VERIFY_BY_ORIGIN_PHONE) {
                String smsCode = verifyCodeInput.getText().toString();
                ((AccountCallbacks.AccountListener) this.presenter).onOAuthComplete(smsCode, null, null, "update_tel", FoundationConfig.getInstance().getToken());
            } else {
                submitVerifyCode();
            }

        } else if (id == R.id.ib_close) {
            finish();

        } else if (id == R.id.tv_get_verify_code) {
            requestVerifyCode();

        } else if (id == R.id.tv_other_verify) {
            showVerifyMenu();

        }

    }

    /**
     * Builds the alternate-method sheet from the menu resource and removes the entry for the
     * current mode; in original-phone mode no entry is removed.
     */
    private void showVerifyMenu() {
        BottomSheetMenu menu = new BottomSheetMenu(AccountVerificationActivity.this);
        getMenuInflater().inflate(R.menu.verify_account_menu, menu);

        if (mode == VERIFY_BY_EMAIL) {
            menu.removeItem(R.id.menu_verify_by_mail);
        } else if (mode == VERIFY_BY_PHONE) {
            menu.removeItem(R.id.menu_verify_by_phone);
        }

        BottomSheetListener listener = new BottomSheetListener() {
            @Override
            public void onSheetShown(@NonNull BottomSheet bottomSheet) {

            }

            @Override
            public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int dismissEvent) {

            }

            @Override
            public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem menuItem) {

                // Switching methods passes false, which clears the typed code and moves focus.
                switch (menuItem.getItemId()) {
                    case R.id.menu_verify_by_phone:
                        switchMode(VERIFY_BY_PHONE, false);
                        break;

                    case R.id.menu_verify_by_mail:
                        switchMode(VERIFY_BY_EMAIL, false);
                        break;

                    // Opens the appeal page through UrlRouter.
                    case R.id.menu_manual_service:
                        //转人工
                        UrlRouter.open("https://appeal-center.example/security/appeal", AccountVerificationActivity.this);
                        break;

                    default:
                        break;
                }
            }
        };

        // The sheet style follows the app's night-mode setting.
        new BottomSheet.Builder(AccountVerificationActivity.this, AppEngine.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle)
                .setMenu(menu)
                .setListener(listener)
                .show();
    }


    /**
     * Phone mode calls onLoginSuccess with the area code, account and code, and mail mode calls
     * onSuccess with the account and code. Original-phone mode submits in onClick instead, so
     * nothing happens here for it.
     */
    private void submitVerifyCode() {
        if (mode == VERIFY_BY_PHONE) {
            ((AccountCallbacks.AccountListener) this.presenter).onLoginSuccess(areaCode, accountInput.getText().toString(),
                    verifyCodeInput.getText().toString());
        } else if (mode == VERIFY_BY_EMAIL) {
            ((AccountCallbacks.AccountListener) this.presenter).onSuccess(accountInput.getText().toString(), verifyCodeInput.getText().toString());
        }
    }

    /**
     * Each mode passes different arguments. Mail mode sends the typed address through showError,
     * and original-phone mode passes nulls, so the typed field is not used.
     */
    public void requestVerifyCode() {
        if (mode == VERIFY_BY_PHONE) {
            ((AccountCallbacks.AccountListener) this.presenter).onVerifyResult(areaCode, accountInput.getText().toString(), false);
        } else if (mode == VERIFY_BY_EMAIL) {
            String accountStr = accountInput.getText().toString();
            ((AccountCallbacks.AccountListener) this.presenter).showError(accountStr);
        } else if (mode == VERIFY_BY_ORIGIN_PHONE) {
            ((AccountCallbacks.AccountListener) this.presenter).onVerifyResult(null, null, false);
        }
    }


    /**
     * The areaCode parameter shadows the field; the voice-dialog check and the dialog use this
     * parameter. A mode outside 1 to 3 leaves countdown unchanged.
     */
    public void startCountdown(String areaCode, String phone) {
        if (mode == VERIFY_BY_EMAIL) {
            countdown = 60;
        } else if (mode == VERIFY_BY_PHONE || mode == VERIFY_BY_ORIGIN_PHONE) {
            countdown = 30;
        }
        // The Handler is reused, so onDestroy can cancel every tick through it.
        if (handler == null) {
            handler = new Handler();
        }
        getVerifyCodeButton.setEnabled(false);
        ViewUtils2.setBackgroundCompat(getVerifyCodeButton, getResources().getDrawable(R.color.complete_verify_disable_color));
        // Each tick takes one off the count and reposts itself until zero. With 30, the label
        // reads 30 right away, then 29 after one second, and reaches 0 after 30 seconds, when the
        // button comes back.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                // At zero the label, color and enabled state are restored so a new code can be
                // requested.
                if (countdown == 0) {
                    getVerifyCodeButton.setText(ResourceUtil.getString(R.string.get_verify_code));
                    ViewUtils2.setBackgroundCompat(getVerifyCodeButton, getResources().getDrawable(R.color.org));
                    getVerifyCodeButton.setEnabled(true);


                    // Since && binds tighter than ||, this means: either phone mode with an empty
                    // code, a live activity and an area code equal to the default country code
                    // string, or original-phone mode with an empty code and a live activity.
                    if (mode == VERIFY_BY_PHONE && verifyCodeInput.getText().length() == 0
                            && !isDestroyed() &&
                            ResourceUtil.getString(R.string.country_code_cn).equals(areaCode)
                            || (mode == VERIFY_BY_ORIGIN_PHONE && verifyCodeInput.getText().length() == 0
                            && !isDestroyed())) {
                        showVoiceVerifyDialog(areaCode, phone);
                    }

                } else {
                    getVerifyCodeButton.setText(ResourceUtil.getFormattedString(R.string.second_after, countdown));
                    // Reposting only while the count is above zero ends the loop.
                    handler.postDelayed(this, 1000);

                }
            }
        };
        // The first tick runs one second later, and the full count is shown right away.
        handler.postDelayed(runnable, 1000);
        getVerifyCodeButton.setText(ResourceUtil.getFormattedString(R.string.second_after, countdown));

        if (mode == VERIFY_BY_EMAIL) {
            // Showing the hint and setting mailCodeSent lets switchMode show the hint again when
            // the user comes back to mail mode.
            mailHint.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.topMargin = (int) DensityUtils.dpToPx(11.0f);
            completeButton.setLayoutParams(params);

            mailCodeSent = true;

        } else {
            mailHint.setVisibility(View.GONE);

        }
    }

    /**
     * Confirm passes the area code and phone to the presenter's onBindSuccess and reports a track
     * event; cancel only reports a different event.
     */
    private void showVoiceVerifyDialog(final String areacode, final String phone) {
        new MaterialDialog.Builder(this)
                .title("语音验证")
                .content(R.string.register_voice_tip)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((AccountCallbacks.AccountListener) AccountVerificationActivity.this.presenter).onBindSuccess(areacode, phone);
                        EventFacade.report(new TrackEvent(2400, 3));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventFacade.report(new TrackEvent(2400, 2));
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the Runnable doesn't update views after destroy; the handler is
        // null if no countdown ever started.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void onVerifyResult(RequestResult2 result) {
        // In original-phone mode, success shows a toast, opens VerifyPhoneNumActivity with the
        // original number and closes this screen. Failure shows the server message and disables
        // the button.
        if (mode == VERIFY_BY_ORIGIN_PHONE) {
            if (result.getSuccess()) {
                setCompleteButtonEnabled(true);

                ToastUtils.show(getResources().getString(R.string.verified_success));
                Intent intent = new Intent(this, VerifyPhoneNumActivity.class);
                intent.putExtra("extra_verify_phone_intent", 4);
                intent.putExtra("extra_original_phone", accountInput.getText().toString());
                startActivity(intent);
                finish();

            } else {
                DialogHelper.showMessageDialog(result.getMessage(), this);

                setCompleteButtonEnabled(false);
            }

        } else {
            // In the other modes the button's enabled state mirrors the result's success flag.
            setCompleteButtonEnabled(result.getSuccess());
        }

    }
}
