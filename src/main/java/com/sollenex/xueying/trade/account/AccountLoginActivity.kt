/*
 * Drives the trade-account login screen, where each integer loginMode selects a layout variant and
 * a login path: SMS code, password, overseas mobile, set-password, trade-password update or OAuth
 * code. onCreate reads the starting mode from the launching intent or from persisted storage,
 * wires the listeners, applies the mode and may prefill the account or start an OAuth login at
 * once. switchLoginMode clears the inputs, reconfigures every view for the new mode and refills
 * the account from the login history, which is keyed by the LoginType that currentLoginType
 * derives from the mode. onNextStep validates the input, enforces the privacy checkbox and calls
 * the inherited login helpers, which report back through onLoginResult. That callback activates
 * the session, saves the history and last mode, and then navigates onward.
 */
package com.sollenex.xueying.trade.account

import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.rensara.framework.AppContext
import com.rensara.framework.message.MessageBus
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.DINEditText
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.AuthModels
import com.sollenex.fund.djbasiclib.utils.UrlUtils
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.account.model.IdentificationNumber
import com.sollenex.xueying.trade.account.model.LoginHistory
import com.sollenex.xueying.trade.account.model.LoginType
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.account.storage.AccountHistoryStore
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp
import com.sollenex.xueying.trade.view.TextWatcherAdapter

import java.util.Locale

/**
 * Reads and writes its view state through findViewById on every access, so a view missing from the
 * layout fails at the non-null assertions, not when the screen is created.
 */
class AccountLoginActivity : AccountUiBaseActivity() {

    /**
     * Current mode code from the companion constants; it decides view visibility, validation
     * rules, the history bucket and which login helper runs.
     */
    private var loginMode: Int = LOGIN_MODE_MOBILE
    /**
     * Set from the intent extra, with -1 when the extra is absent; only DESTINATION_LOGGED_OUT
     * triggers behaviour, in bindListeners.
     */
    private var destination: Int = -1
    /**
     * When true, a successful login opens account management instead of the normal post-login
     * screen, and the flag is forwarded to the SMS verify-code screen.
     */
    private var addAccountMode: Boolean = false
    /**
     * Held so that row clicks and row deletions in the history list can dismiss the popup that
     * contains them.
     */
    private var historyPopup: PopupWindow? = null
    /**
     * Starts true to match the password icon and masking used initially; togglePasswordVisibility
     * flips it.
     */
    private var passwordHidden: Boolean = true
    /**
     * Filled only after a valid identification check in verifyIdentification, then read by
     * openUpdateTradePassword to pass the number on.
     */
    private var identificationNumber: IdentificationNumber? = null

    /**
     * The order matters: destination must be read before bindListeners, which checks it, and the
     * intent prefill must follow switchLoginMode, which would otherwise overwrite it with a
     * history entry.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        // An explicit mode extra takes priority; otherwise the last mode saved by a successful
        // mobile, overseas or password login is restored, falling back to SMS-code mobile login.
        loginMode = if (intent.hasExtra("extra_mode")) {
            intent.getIntExtra("extra_mode", LOGIN_MODE_MOBILE)
        } else {
            XYTradeStorageHelp.getTradeStorage().getInt(
                "xid_accounts_last_login_mode_v2",
                LOGIN_MODE_MOBILE
            )
        }
        // Read here, before bindListeners, because bindListeners decides whether to show the
        // logged-out dialog from this value.
        destination = intent.getIntExtra("extra_destination", -1)
        addAccountMode = intent.getBooleanExtra("extra_is_add_account", false)
        // Runs before switchLoginMode, so the mode-specific visibility set there wins over the
        // defaults made visible here, such as the switch footer.
        bindListeners()
        // Passes the current mode to switchLoginMode, so the mode-specific layout is applied even
        // though the mode value itself does not change.
        switchLoginMode(loginMode)
        // Only an explicit account extra replaces the account that switchLoginMode just filled
        // from history.
        if (intent.hasExtra("extra_account")) {
            prefillFromIntent()
        }
        // The binding notice is shown at most once, because showBindAccountDialog records a
        // persisted flag.
        if (isForceBindEnabled()) {
            showBindAccountDialog()
        }

        // OAuth mode starts logging in immediately with the code from the intent; a missing code
        // becomes an empty string and is still submitted.
        if (loginMode == LOGIN_MODE_OAUTH) {
            // With a null extra, the elvis fallback means loginByOauthCode always receives a
            // non-null String.
            val oauthCode: String = intent.getStringExtra("extra_oauth_code") ?: ""
            loginByOauthCode(oauthCode)
        }
    }

    /**
     * Shows a one-time notice explaining that the login automatically binds the securities account
     * to the current host-app account and that logging out removes the binding.
     */
    private fun showBindAccountDialog() {
        // The persisted flag makes the notice a once-only event across launches, not once per
        // screen.
        val hasPrompted = XYTradeStorageHelp.getTradeStorage().getBoolean("had_prompted_bind_xid_on_xueqiu", false)
        if (hasPrompted) {
            return
        }

        // The button colour comes from the theme attribute, so it follows the active light or dark
        // theme.
        val attrLightBlue = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this)
        val dialog = CommonDialog.create(this)
            .setTitleText("温馨提示")
            .setContent("示例证券账号登录成功后，将会与当前雪球账号自动建立绑定关系，退出登录示例证券账号后，将会解绑对应绑定关系")
            .setMidButton("我知道了")
            .setMidButtonTextColor(attrLightBlue)
            .setDialogCancelable(true)

        // Both back-press cancelation and outside taps dismiss the notice, because it only informs
        // the user.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        // The flag is written as soon as the dialog is shown, not when it is dismissed, so a user
        // who kills the app while it is open will not see it again.
        XYTradeStorageHelp.getTradeStorage().putBoolean("had_prompted_bind_xid_on_xueqiu", true)
    }

    /**
     * Extends the base listener wiring with this screen's buttons; it runs once, from onCreate, so
     * every handler reads loginMode when tapped rather than when wired.
     */
    override fun bindListeners() {
        super.bindListeners()

        // The footer is made visible here, but switchLoginMode later hides it again for the SMS,
        // set-password and update modes.
        val switchFooter = findViewById<View>(R.id.account_login_switch_footer)
        switchFooter.visibility = View.VISIBLE
        // The third-party login container is hidden when the running application package equals
        // the one named here, and shown in every other host package.
        if ("com.sollenex.android" == AppContext.context.packageName) {
            val boundAccountButton = findViewById<View>(R.id.account_third_party_container)
            boundAccountButton.visibility = View.GONE
        } else {
            val boundAccountButton = findViewById<View>(R.id.account_third_party_container)
            boundAccountButton.visibility = View.VISIBLE
        }
        val bottomLabel = findViewById<View>(R.id.account_bottom_label)
        bottomLabel.visibility = View.VISIBLE
        // The checkbox is shown by default; the set-password and update-trade-password modes hide
        // it again in switchLoginMode.
        val privacyCheckbox = findViewById<AppCompatCheckBox>(R.id.login_privacy_checkbox)
        privacyCheckbox.visibility = View.VISIBLE
        // The caller can pass the agreement state forward, for example when this screen is
        // reopened, so the user does not have to tick the box a second time.
        if (findViewById<View?>(R.id.login_privacy_checkbox) != null &&
            intent.hasExtra("extra_is_privacy_agree")
        ) {
            val privacyCheckbox = findViewById<AppCompatCheckBox>(R.id.login_privacy_checkbox)
            privacyCheckbox.setChecked(
                intent.getBooleanExtra("extra_is_privacy_agree", false)
            )
        }

        // Nullable lookup: layouts without the lock icon simply get no toggle listener.
        val passwordLockButton = findViewById<ImageView?>(R.id.account_login_password_lock)
        passwordLockButton?.setOnClickListener { togglePasswordVisibility() }

        // Toggles between SMS-code and password login; from overseas mode it also goes to SMS-code
        // mode, because only SMS-code mode takes the first branch.
        val switchCodePasswordButton = findViewById<TextView>(R.id.account_login_switch_code_password)
        switchCodePasswordButton.setOnClickListener {
            // The two tracking codes tell the two switch directions apart.
            if (loginMode == LOGIN_MODE_MOBILE) {
                switchLoginMode(LOGIN_MODE_PASSWORD)
                EventFacade.reportEvent(TrackEvent(20100, 2))
            } else {
                switchLoginMode(LOGIN_MODE_MOBILE)
                EventFacade.reportEvent(TrackEvent(20100, 7))
            }
            // Switching mode also permanently hides the account-number tip that switchLoginMode
            // would otherwise show in SMS mode.
            XYTradeStorageHelp.getTradeStorage().putBoolean("account_u_account_tip", false)
        }

        // Dismissing the tip both hides it now and persists the choice, so switchLoginMode keeps
        // it hidden from then on.
        val uNumberTipButton = findViewById<ImageView>(R.id.u_number_login_tip)
        uNumberTipButton.setOnClickListener {
            val uNumberTipButton = findViewById<ImageView>(R.id.u_number_login_tip)
            uNumberTipButton.visibility = View.GONE
            XYTradeStorageHelp.getTradeStorage().putBoolean("account_u_account_tip", false)
        }

        // From password mode this goes to overseas mobile; from any other mode, overseas included,
        // it returns to password mode.
        val switchForeignPhoneButton = findViewById<TextView>(R.id.account_login_switch_foreign_phone)
        switchForeignPhoneButton.setOnClickListener {
            if (loginMode == LOGIN_MODE_PASSWORD) {
                switchLoginMode(LOGIN_MODE_OVERSEAS)
                EventFacade.reportEvent(TrackEvent(20100, 6))
            } else {
                switchLoginMode(LOGIN_MODE_PASSWORD)
                EventFacade.reportEvent(TrackEvent(20100, 9))
            }
        }

        // Opens the password retrieval screen without finishing this one, so the user comes back
        // here afterwards.
        val forgetPasswordButton = findViewById<TextView>(R.id.account_login_forget_password)
        forgetPasswordButton.setOnClickListener { openForgotPassword() }

        // The arrow only opens the history popup; fillAccountInput decides whether the arrow is
        // visible.
        val popHistoryButton = findViewById<ImageView?>(R.id.account_login_pop_history)
        popHistoryButton?.setOnClickListener { showAccountHistory() }

        // Third-party OAuth login: opens the external app through a custom-scheme URL whose
        // redirect points back to this application, and the resulting code later reaches this
        // screen in OAUTH mode.
        val loginWithBoundAccountButton = findViewById<ImageView?>(R.id.account_login_xueqiu)
        loginWithBoundAccountButton?.setOnClickListener {
            try {
                val privacyCheckbox = findViewById<AppCompatCheckBox>(R.id.login_privacy_checkbox)
                // As with normal login, nothing is sent until the privacy agreement is ticked.
                if (!privacyCheckbox.isChecked) {
                    hideKeyboard()
                    ErrorNotifier.showToast(R.string.xy_trade_agreee_privacy)
                    return@setOnClickListener
                }

                // The redirect must be URL-encoded because it is embedded as a query parameter
                // inside another URL.
                val redirectUrl = UrlUtils.urlEncode("snowballsecurities://oauth_success")
                val thirdPartyLoginUrl = String.format(
                    Locale.CHINA,
                    "xueqiu://oauth2?client_id=YOUR_CLIENT_ID&redirect_url=%s&state=123698&scope=basic_info",
                    redirectUrl
                )
                // ACTION_VIEW lets the system pick whichever installed app handles the scheme.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(thirdPartyLoginUrl))
                startActivity(intent)
            } catch (ignored: Exception) {
                // Any exception, for example when no activity can handle the URL, ends in a toast
                // asking the user to check that the external app is installed.
                ErrorNotifier.showToast("请查看是否安装雪球")
            }
        }

        // A logged-out destination shows a modal notice on top of the login form.
        if (destination == DESTINATION_LOGGED_OUT) {
            showLoggedOutDialog()
        }
    }

    /**
     * Returns the form to a blank state before a mode switch; switchLoginMode calls it before it
     * sets the new loginMode.
     */
    private fun resetInputs() {
        val accountInput = findViewById<DINEditText>(R.id.account_login_number)
        accountInput.setText("")

        val passwordInput = findViewById<DINEditText>(R.id.account_login_password)
        passwordInput.setText("")

        val bottomTip = findViewById<View>(R.id.account_bottom_tip)
        bottomTip.visibility = View.GONE

        val uNumberTip = findViewById<View>(R.id.u_number_login_tip)
        uNumberTip.visibility = View.GONE

        // -1 marks that no countdown is running; together with setSendEnabled(false) it makes the
        // send-code button start over.
        countdown = -1
        // Send stays disabled until applyFormattedText sees a valid account again.
        setSendEnabled(false)
        // Recomputed here because the cleared fields would otherwise leave the next button enabled
        // from the previous mode.
        updateNextButton()

        val sendCodeButton = findViewById<XmlCustomTextView>(R.id.account_login_send_code)
        sendCodeButton.setText(
            getString(R.string.account_send_verification_code)
        )

        // Sets the 6-character limit used for numeric codes; the password and overseas branches of
        // switchLoginMode replace it with the 20-character filters afterwards.
        val passwordInputForLimit = findViewById<DINEditText>(R.id.account_login_password)
        passwordInputForLimit.filters = lengthFilters6
    }

    /**
     * Called by the base class after any login helper succeeds; cancelCountdown and
     * saveLoginHistory still read the current inputs, so they run before navigation finishes this
     * screen.
     */
    override fun onLoginResult(session: XidSession?) {
        // Makes the returned session the active one first, so the screens opened next see a
        // logged-in account.
        AccountHistoryStore.activateSession(session)
        cancelCountdown()
        saveLoginHistory()
        // Add-account mode always goes to account management, whatever the login mode, and returns
        // before the last-mode write below.
        if (addAccountMode) {
            openAccountManage()
            return
        }
        // Set-password and trade-password flows continue to their follow-up screens; every other
        // mode, OAuth included, opens the main screen.
        when (loginMode) {
            LOGIN_MODE_SET_PASSWORD -> openSetPassword()
            LOGIN_MODE_UPDATE_TRADE_PASSWORD -> openUpdateTradePassword()
            else -> openMainAfterLogin()
        }

        // Only the three modes the user can pick on this screen are remembered for the next launch
        // that has no mode extra.
        if (loginMode == LOGIN_MODE_MOBILE ||
            loginMode == LOGIN_MODE_OVERSEAS ||
            loginMode == LOGIN_MODE_PASSWORD
        ) {
            XYTradeStorageHelp.getTradeStorage().putInt(
                "xid_accounts_last_login_mode_v2",
                loginMode
            )
        }
    }

    /**
     * Enables the next button only when both the account and the second field qualify; SMS mode
     * has no second field here, so only its account is checked.
     */
    override fun updateNextButton() {
        val passwordInput = findViewById<DINEditText>(R.id.account_login_password)
        val passwordText = passwordInput.getText().toString()
        // For example, in SMS mode with an 11-digit +86 number the result is true no matter what
        // the password field holds; in other modes the field's text must pass isValidSmsCode.
        val phoneValid = if (loginMode == LOGIN_MODE_MOBILE) true else isValidSmsCode(passwordText)

        val nextStepButton = findViewById<XmlCustomTextView>(R.id.account_next_step)
        nextStepButton.setEnabled(phoneValid && isAccountInputValid())
    }

    /**
     * Called by the base text watcher on each account edit: it reformats mainland numbers, updates
     * the send-code and next buttons and the clear icon.
     */
    override fun applyFormattedText(currentInputText: String, watcher: TextWatcherAdapter) {
        if (isChinaNumber()) {
            val accountInput = findViewById<DINEditText>(R.id.account_login_number)
            // The watcher is detached during setText, because otherwise the formatted text would
            // trigger this method again and recurse.
            accountInput.removeTextChangedListener(watcher)
            val accountInputForText = findViewById<DINEditText>(R.id.account_login_number)
            accountInputForText.setText(formatMobile(currentInputText))
            val accountInput2 = findViewById<DINEditText>(R.id.account_login_number)
            accountInput2.addTextChangedListener(watcher)
            val accountInputForSelection = findViewById<DINEditText>(R.id.account_login_number)
            val accountInput3 = findViewById<DINEditText>(R.id.account_login_number)
            // setText resets the cursor, so it is moved back to the end of the formatted text and
            // typing continues at the end.
            accountInputForSelection.setSelection(accountInput3.getText()!!.length)
        }

        // The length comes from the raw input before formatting, and is used only to decide
        // whether the clear icon appears.
        val textLength = currentInputText.length

        val sendCodeButton = findViewById<XmlCustomTextView?>(R.id.account_login_send_code)
        sendCodeButton?.let {
            // Only the set-password and update-trade-password flows send a code from this screen,
            // so the button is shown and enabled only there, and only while the account is valid.
            when (loginMode) {
                LOGIN_MODE_SET_PASSWORD, LOGIN_MODE_UPDATE_TRADE_PASSWORD -> {
                    it.visibility = View.VISIBLE
                    it.setEnabled(isAccountInputValid())
                }
                else -> {
                    it.visibility = View.GONE
                }
            }
        }

        // Runs after the send button update, so both controls reflect the same edit.
        updateNextButton()

        // The clear icon is shown for any non-empty input and hidden once the field is empty.
        val deleteButton = findViewById<ImageView>(R.id.account_login_delete)
        deleteButton.visibility = if (textLength != 0) View.VISIBLE else View.GONE
    }

    /**
     * Password and overseas modes count as non-phone logins here, even though overseas mode also
     * takes a phone number.
     */
    override fun isPhoneLogin(): Boolean {
        return loginMode == LOGIN_MODE_MOBILE ||
            loginMode == LOGIN_MODE_SET_PASSWORD ||
            loginMode == LOGIN_MODE_UPDATE_TRADE_PASSWORD
    }

    /**
     * Checks the account field against the rules of the current mode; OAuth and unknown modes
     * always fail.
     */
    fun isAccountInputValid(): Boolean {
        val account = getMobileNumber()
        val selectedCountryCode =
            findViewById<DINTextView>(R.id.account_login_number_select)!!.getText().toString()
        return when (loginMode) {
            LOGIN_MODE_MOBILE, LOGIN_MODE_SET_PASSWORD, LOGIN_MODE_UPDATE_TRADE_PASSWORD -> {
                // The country label is compared as text: for example "+86" with 12345678901 passes
                // (11 chars), while "+852" accepts anything of 3 or more characters.
                if (selectedCountryCode == "+86") {
                    account.length == 11
                } else {
                    account.length >= 3
                }
            }
            LOGIN_MODE_OVERSEAS -> account.length >= 3
            // Password mode accepts anything matching the number or email pattern, and any other
            // account name of 5 or more characters, e.g. "abcde" passes and "abcd" does not.
            LOGIN_MODE_PASSWORD -> {
                if (account.matches(numberPattern.toRegex()) ||
                    account.matches(emailPattern.toRegex())
                ) {
                    true
                } else {
                    account.length >= 5
                }
            }
            else -> false
        }
    }

    /**
     * Flips between masked and plain password display, updating the lock icon to match the new
     * state.
     */
    private fun togglePasswordVisibility() {
        passwordHidden = !passwordHidden
        val attrRes = if (passwordHidden) {
            R.attr.attr_icon_password_invisible
        } else {
            R.attr.attr_icon_password_visible
        }
        val passwordLockButton = findViewById<ImageView>(R.id.account_login_password_lock)
        val drawable = ResourceUtil.getThemeDrawable(attrRes, this)
        passwordLockButton.setImageDrawable(drawable)
        // PasswordTransformationMethod masks the characters; HideReturnsTransformationMethod
        // leaves them visible.
        if (passwordHidden) {
            val passwordInput = findViewById<DINEditText>(R.id.account_login_password)
            passwordInput.setTransformationMethod(PasswordTransformationMethod())
        } else {
            val passwordInput = findViewById<DINEditText>(R.id.account_login_password)
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod())
        }
        // The cursor is put back at the end of the text after the transformation changes, so the
        // user continues typing where they were.
        val passwordInputForSelection = findViewById<DINEditText>(R.id.account_login_password)
        val passwordInput = findViewById<DINEditText>(R.id.account_login_password)
        passwordInputForSelection.setSelection(passwordInput.getText()!!.length)
        // The same tracking code is reported for both directions of the toggle.
        EventFacade.reportEvent(TrackEvent(20100, 8))
    }

    /**
     * Starts retrieval without extras; the account typed here is not passed on.
     */
    private fun openForgotPassword() {
        startActivity(Intent(this, RetrievePasswordActivity::class.java))
    }

    /**
     * Empty on purpose at this level: a sent code needs no extra handling on this screen beyond
     * what the base class does.
     */
    override fun onCodeSent() {
    }

    /**
     * When the resend countdown expires, mainland mobile users are offered help for codes that did
     * not arrive.
     */
    override fun onCountdownEnd() {
        val countryCode = findViewById<DINTextView>(R.id.account_login_number_select)!!.getText().toString()
        val account = getMobileNumber()
        // For example, SMS mode with "+86" and an 11-digit number shows the dialog, while password
        // mode or a "+1" number does not.
        val shouldShowDialog = loginMode != LOGIN_MODE_PASSWORD &&
            loginMode != LOGIN_MODE_OVERSEAS &&
            countryCode == "+86" &&
            account.length == 11

        if (shouldShowDialog) {
            showUnableReceiveCodeDialog()
        }
    }

    /**
     * Entry point of the next/login button: validate, enforce the privacy agreement, then send the
     * input down the login path of the current mode.
     */
    override fun onNextStep() {
        if (!isAccountInputValid()) {
            return
        }
        hideKeyboard()
        // The set-password and update-trade-password flows hide the checkbox in switchLoginMode,
        // so they skip this check.
        if (loginMode != LOGIN_MODE_SET_PASSWORD && loginMode != LOGIN_MODE_UPDATE_TRADE_PASSWORD) {
            val privacyCheckbox = findViewById<AppCompatCheckBox>(R.id.login_privacy_checkbox)
            if (!privacyCheckbox.isChecked) {
                hideKeyboard()
                ErrorNotifier.showToast(R.string.xy_trade_agreee_privacy)
                return
            }
        }

        val account = getMobileNumber()
        val passwordInput = findViewById<DINEditText>(R.id.account_login_password)
        val password = passwordInput.getText().toString()
        val areaCode = findViewById<DINTextView>(R.id.account_login_number_select)!!.getText().toString()

        // SMS mode does not log in here; it passes a human-verification challenge and then opens
        // the verify-code screen, returning before the tracking event below.
        if (loginMode == LOGIN_MODE_MOBILE) {
            val verifier = sessionHelper
            verifier?.verify(
                this,
                object : GeetestVerifier.VerifyListener {
                    // The challenge results are bundled under fixed keys and sent to the
                    // verify-code screen together with the number.
                    override fun onVerified(challenge: String?, validate: String?, seccode: String?, processNum: String?) {
                        val geeTestParams = HashMap<String, String?>()
                        geeTestParams["client_type"] = "native"
                        geeTestParams["process_num"] = processNum
                        geeTestParams["seccode"] = seccode
                        geeTestParams["validate"] = validate
                        geeTestParams["challenge"] = challenge
                        openVerifyCodeLogin(areaCode, account, geeTestParams)
                    }

                    // When verification is skipped, the verify-code screen gets a null parameter
                    // map.
                    override fun onSkipped() {
                        openVerifyCodeLogin(areaCode, account)
                    }

                    // A failed verification does nothing, so the user stays on this screen and can
                    // tap the button again.
                    override fun onFailed(throwable: Throwable?) {
                    }
                }
            )
            // Returns so that SMS mode never reaches the password login branches below.
            return
        }

        // The trade-password update first checks the identification number; the code login itself
        // starts only from that request's callback.
        if (loginMode == LOGIN_MODE_UPDATE_TRADE_PASSWORD) {
            verifyIdentification()
        } else {
            if (loginMode == LOGIN_MODE_SET_PASSWORD ||
                loginMode == LOGIN_MODE_UPDATE_TRADE_PASSWORD
            ) {
                loginXidWithPhoneCode(
                    areaCode,
                    account,
                    password,
                    verifyCodeResult?.verificationId,
                    4
                )
            } else if (account.matches(emailPattern.toRegex())) {
                // The branches are tried in order, email pattern before number pattern, and
                // anything else is treated as an account name.
                loginXidWithEmailPassword(account, password)
            } else if (account.matches(numberPattern.toRegex())) {
                loginXidWithPhonePassword(areaCode, account, password)
            } else {
                loginXidWithAccountPassword(account, password)
            }
        }

        // Reported for every path that reaches here; SMS mode returned earlier and reports its own
        // event in openVerifyCodeLogin.
        EventFacade.reportEvent(TrackEvent(20100, 5))
    }

    /**
     * Shows a blocking loading dialog before the OAuth exchange; the result arrives through
     * onLoginResult.
     */
    private fun loginByOauthCode(oauthCode: String) {
        showLoadingDialog("正在登录")
        loginXidWithOAuthCode(oauthCode, 2)
    }

    /**
     * Rebuilds the whole form for the given mode; the account and previous mode are captured first
     * because resetInputs clears the field and loginMode is replaced.
     */
    private fun switchLoginMode(mode: Int) {
        // Captured before resetInputs empties the field, so that a number typed in SMS mode can
        // carry over into password mode.
        val account = getMobileNumber()
        val lastLoginMode = loginMode
        // Runs while loginMode still holds the old mode, so the send button and next button are
        // recomputed against the old rules before the new mode is applied.
        resetInputs()
        loginMode = mode
        // Every mode starts with the space filters on the account field; the password branches
        // then set their own length filters on the password field.
        findViewById<DINEditText>(R.id.account_login_number)!!.filters = spaceFilters

        // Each branch sets the complete visibility, hints, labels and input types for its mode, so
        // views not named in a branch keep their previous state.
        when (mode) {
            LOGIN_MODE_MOBILE, LOGIN_MODE_OAUTH -> {
                findViewById<View>(R.id.account_password_container)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_switch_footer)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_pop_history)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_password_lock)!!.visibility = View.GONE
                findViewById<XmlCustomTextView>(R.id.account_login_send_code)!!.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.account_login_country_cell)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_switch_foreign_phone)!!.visibility = View.GONE
                findViewById<TextView>(R.id.account_login_forget_password)!!.visibility = View.GONE
                findViewById<DINEditText>(R.id.account_login_number)!!.hint = getString(R.string.account_enter_mobile_number_plz)
                findViewById<DINEditText>(R.id.account_login_password)!!.hint = getString(R.string.account_enter_verification_code)
                findViewById<TextView>(R.id.account_login_header_label)!!.text = getString(R.string.account_enter_with_verification_code)
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.text = getString(R.string.account_login_with_password)
                findViewById<XmlCustomTextView>(R.id.account_next_step)!!.text = getString(R.string.account_send_verification_code)
                findViewById<View>(R.id.account_bottom_tip)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_bottom_tip)!!.text = getString(R.string.account_login_tip)
                // The account-number tip shows until the user dismisses it or switches mode, since
                // both of those write the persisted flag as false.
                if (XYTradeStorageHelp.getTradeStorage().getBoolean("account_u_account_tip", true)) {
                    findViewById<View>(R.id.u_number_login_tip)!!.visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.u_number_login_tip)!!.visibility = View.GONE
                }
                findViewById<DINEditText>(R.id.account_login_number)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
                findViewById<DINEditText>(R.id.account_login_password)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
            }
            // Overseas login uses number plus password, keeping the country selector so that the
            // area code is sent along.
            LOGIN_MODE_OVERSEAS -> {
                findViewById<View>(R.id.account_password_container)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.account_login_switch_footer)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.account_login_pop_history)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_password_lock)!!.visibility = View.VISIBLE
                findViewById<XmlCustomTextView>(R.id.account_login_send_code)!!.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.account_login_country_cell)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_switch_foreign_phone)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_forget_password)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_header_label)!!.text = getString(R.string.account_login_with_password)
                findViewById<DINEditText>(R.id.account_login_number)!!.hint = getString(R.string.account_enter_mobile_number_plz)
                findViewById<DINEditText>(R.id.account_login_password)!!.hint = getString(R.string.account_input_password)
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.text = getString(R.string.account_enter_with_verification_code)
                findViewById<TextView>(R.id.account_login_switch_foreign_phone)!!.text = getString(R.string.account_login_with_u_email)
                findViewById<XmlCustomTextView>(R.id.account_next_step)!!.text = getString(R.string.common_login)
                findViewById<DINEditText>(R.id.account_login_number)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
                findViewById<DINEditText>(R.id.account_login_password)!!.setInputType(
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                )
                // Password length limit replaces the 6-character code limit set by resetInputs.
                findViewById<DINEditText>(R.id.account_login_password)!!.filters = lengthFilters20
            }
            // Password mode hides the country selector, because accounts may be a phone number, an
            // email address or an account name.
            LOGIN_MODE_PASSWORD -> {
                findViewById<View>(R.id.account_password_container)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.account_login_switch_footer)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.account_login_pop_history)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_password_lock)!!.visibility = View.VISIBLE
                findViewById<XmlCustomTextView>(R.id.account_login_send_code)!!.visibility = View.GONE
                // With the selector hidden, the area code still sent with phone-number logins is
                // whatever the label last held.
                findViewById<RelativeLayout>(R.id.account_login_country_cell)!!.visibility = View.GONE
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_switch_foreign_phone)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_forget_password)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.account_bottom_tip)!!.visibility = View.VISIBLE
                findViewById<DINEditText>(R.id.account_login_number)!!.hint = getString(R.string.account_enter_mobile_or_uaccount)
                findViewById<DINEditText>(R.id.account_login_password)!!.hint = getString(R.string.account_input_password)
                findViewById<TextView>(R.id.account_login_header_label)!!.text = getString(R.string.account_login_with_password)
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.text = getString(R.string.account_enter_with_verification_code)
                findViewById<TextView>(R.id.account_login_switch_foreign_phone)!!.text = getString(R.string.account_login_with_overseas_mobile)
                findViewById<TextView>(R.id.account_bottom_tip)!!.text = getString(R.string.account_transaction_password_login_tip)
                findViewById<XmlCustomTextView>(R.id.account_next_step)!!.text = getString(R.string.common_login)
                findViewById<DINEditText>(R.id.account_login_number)!!.setInputType(InputType.TYPE_CLASS_TEXT)
                findViewById<DINEditText>(R.id.account_login_password)!!.setInputType(
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                )
                findViewById<DINEditText>(R.id.account_login_password)!!.filters = lengthFilters20
            }
            // Set-password mode verifies the phone by SMS code: the send-code button appears and
            // the mode switches, third-party login and privacy checkbox are hidden.
            LOGIN_MODE_SET_PASSWORD -> {
                findViewById<View>(R.id.account_login_switch_footer)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_pop_history)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_password_lock)!!.visibility = View.GONE
                findViewById<View>(R.id.account_third_party_container)!!.visibility = View.GONE
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.visibility = View.GONE
                findViewById<XmlCustomTextView>(R.id.account_login_send_code)!!.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.account_login_country_cell)!!.visibility = View.VISIBLE
                findViewById<DINEditText>(R.id.account_login_number)!!.hint = getString(R.string.account_enter_mobile_number_plz)
                findViewById<TextView>(R.id.account_login_header_label)!!.text = getString(R.string.account_verify_mobile_number)
                findViewById<TextView>(R.id.account_login_header_description)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_header_description)!!.text = getString(R.string.account_verify_mobile_tip)
                findViewById<XmlCustomTextView>(R.id.account_next_step)!!.text = getString(R.string.account_next)
                findViewById<DINEditText>(R.id.account_login_number)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
                findViewById<DINEditText>(R.id.account_login_password)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
                findViewById<AppCompatCheckBox>(R.id.login_privacy_checkbox)!!.visibility = View.GONE
            }
            // Update mode shows the identification-number field, which verifyIdentification reads
            // before the code login.
            LOGIN_MODE_UPDATE_TRADE_PASSWORD -> {
                findViewById<View>(R.id.account_login_switch_footer)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_pop_history)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_password_lock)!!.visibility = View.GONE
                findViewById<View>(R.id.account_third_party_container)!!.visibility = View.GONE
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.visibility = View.GONE
                findViewById<XmlCustomTextView>(R.id.account_login_send_code)!!.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.account_login_country_cell)!!.visibility = View.VISIBLE
                // Only this branch makes the identification cell visible.
                findViewById<FrameLayout>(R.id.account_login_identification_cell)!!.visibility = View.VISIBLE
                findViewById<DINEditText>(R.id.account_login_number)!!.hint = getString(R.string.xy_trade_set_trade_password_title)
                findViewById<TextView>(R.id.account_login_header_label)!!.text = getString(R.string.xy_trade_set_trade_password_content)
                findViewById<TextView>(R.id.account_login_header_description)!!.visibility = View.GONE
                findViewById<XmlCustomTextView>(R.id.account_next_step)!!.text = getString(R.string.account_next)
                findViewById<DINEditText>(R.id.account_login_number)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
                findViewById<DINEditText>(R.id.account_login_password)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
                findViewById<AppCompatCheckBox>(R.id.login_privacy_checkbox)!!.visibility = View.GONE
            }
            else -> {
                // Fallback for unlisted codes mirrors the SMS-code layout.
                findViewById<View>(R.id.account_password_container)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_switch_footer)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_pop_history)!!.visibility = View.GONE
                findViewById<View>(R.id.account_login_password_lock)!!.visibility = View.GONE
                findViewById<XmlCustomTextView>(R.id.account_login_send_code)!!.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.account_login_country_cell)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_login_switch_foreign_phone)!!.visibility = View.GONE
                findViewById<TextView>(R.id.account_login_forget_password)!!.visibility = View.GONE
                findViewById<DINEditText>(R.id.account_login_number)!!.hint = getString(R.string.account_enter_mobile_number_plz)
                findViewById<DINEditText>(R.id.account_login_password)!!.hint = getString(R.string.account_enter_verification_code)
                findViewById<TextView>(R.id.account_login_header_label)!!.text = getString(R.string.account_enter_with_verification_code)
                findViewById<TextView>(R.id.account_login_switch_code_password)!!.text = getString(R.string.account_login_with_password)
                findViewById<XmlCustomTextView>(R.id.account_next_step)!!.text = getString(R.string.account_send_verification_code)
                findViewById<View>(R.id.account_bottom_tip)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_bottom_tip)!!.text = getString(R.string.account_login_tip)
                if (XYTradeStorageHelp.getTradeStorage().getBoolean("account_u_account_tip", true)) {
                    findViewById<View>(R.id.u_number_login_tip)!!.visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.u_number_login_tip)!!.visibility = View.GONE
                }
                findViewById<DINEditText>(R.id.account_login_number)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
                findViewById<DINEditText>(R.id.account_login_password)!!.setInputType(InputType.TYPE_CLASS_NUMBER)
            }
        }

        // History is looked up for the LoginType of the new mode, so each mode offers its own
        // saved accounts.
        val historyList = AccountHistoryStore.loadHistory(currentLoginType())
        // Carry-over example: after typing 13800000000 in SMS mode and switching to password mode,
        // the same number stays in the field instead of a history entry.
        if (lastLoginMode == LOGIN_MODE_MOBILE &&
            loginMode == LOGIN_MODE_PASSWORD &&
            account.length > 0
        ) {
            fillAccountInput(account)
        } else if (historyList.size > 0) {
            // Otherwise the most recent entry of this mode's history fills both the account and
            // its area code.
            fillAccountInput(historyList.get(0).account, historyList.get(0).area)
        } else {
            // With no history, the field is cleared and the area resets to "+86".
            fillAccountInput("", "+86")
        }
        // Redone on every switch because the bottom label differs between the set/update modes and
        // the rest.
        setupPrivacyText()
    }

    /**
     * Shows a dropdown of saved accounts for the current mode under the phone number line; rows
     * can be picked or deleted.
     */
    private fun showAccountHistory() {
        val history = AccountHistoryStore.loadHistory(currentLoginType())
        // Nothing is shown for an empty history; fillAccountInput normally hides the arrow in that
        // case anyway.
        if (history.size == 0) {
            return
        }

        val context = this@AccountLoginActivity
        val historyContainer = LayoutInflater.from(context)
            .inflate(R.layout.account_history_container, null) as LinearLayout
        // At most five entries are shown
        val maxSize = if (history.size > 5) 4 else history.size - 1

        // maxSize is an inclusive index: 8 entries give 0..4 and five rows, 3 entries give 0..2
        // and all three, and an empty history already returned above.
        for (i in 0..maxSize) {
            val item = LayoutInflater.from(context)
                .inflate(R.layout.xy_trade_account_history_cell, null)
            val loginHistory = history[i]
            // Password-type entries show the bare account; phone-type entries prefix the area
            // code, e.g. "+86 13800000000".
            if (loginHistory.type == LoginType.PASSWORD) {
                val historyLabel = item.findViewById<DINTextView>(R.id.account_history_label)
                historyLabel.text = loginHistory.account
            } else {
                val historyLabel = item.findViewById<DINTextView>(R.id.account_history_label)
                historyLabel.text = loginHistory.area + " " + loginHistory.account
            }

            val historyDeleteButton = item.findViewById<ImageView>(R.id.account_history_delete)
            // Deleting removes the row and its stored entry at once; the popup stays open for
            // further deletions.
            historyDeleteButton.setOnClickListener {
                historyContainer.removeView(item)
                AccountHistoryStore.removeHistory(loginHistory)
                // After the last row is removed, the popup closes and the arrow is hidden, since
                // there is nothing left to show.
                if (historyContainer.getChildCount() == 0) {
                    historyPopup?.dismiss()
                    findViewById<ImageView?>(R.id.account_login_pop_history)?.let {
                        it.visibility = View.GONE
                    }
                }
            }

            // Choosing an entry fills the account and area code and clears any password typed for
            // the previous account.
            item.setOnClickListener {
                fillAccountInput(loginHistory.account, loginHistory.area)
                val passwordInput = findViewById<DINEditText>(R.id.account_login_password)
                // The safe call has no effect here because findViewById's return is already
                // treated as non-null.
                passwordInput?.setText("")
                historyPopup?.dismiss()
            }

            historyContainer.addView(item)
        }

        // Popup width is the screen width minus 32dp, matching a 16dp inset on each side of the
        // field.
        val popupWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 32.0f)
        historyPopup = PopupWindow(historyContainer, popupWidth.toInt(), -2, true)
        historyPopup?.showAsDropDown(findViewById<View>(R.id.phone_number_line), 0, -2)

        // The arrow points up while the popup is open; the dismiss listener below turns it back
        // down however the popup closes.
        val popHistoryButton = findViewById<ImageView>(R.id.account_login_pop_history)
        popHistoryButton.setImageDrawable(
            ResourceUtil.getThemeDrawable(
                R.attr.attr_icon_tool_arrow_up,
                this@AccountLoginActivity
            )
        )
        // Covers every dismissal path: row pick, outside tap, or deleting the last row.
        historyPopup?.setOnDismissListener {
            findViewById<ImageView>(R.id.account_login_pop_history)!!.setImageDrawable(
                ResourceUtil.getThemeDrawable(
                    R.attr.attr_icon_tool_arrow_down,
                    this@AccountLoginActivity
                )
            )
        }
    }

    /**
     * Sets the account text, optionally the area code, moves the cursor to the end and
     * recalculates whether the history arrow is visible.
     */
    private fun fillAccountInput(account: String, areaCode: String? = null) {
        // A null or empty area code leaves the current selector text unchanged, so an account-only
        // refill keeps the chosen country.
        if (!(areaCode == null || areaCode.isEmpty())) {
            val areaSelect = findViewById<DINTextView>(R.id.account_login_number_select)
            areaSelect.text = areaCode
        }

        val accountInput = findViewById<DINEditText>(R.id.account_login_number)
        accountInput.setText(account)
        val accountInputForSelection = findViewById<DINEditText>(R.id.account_login_number)
        val accountInput2 = findViewById<DINEditText>(R.id.account_login_number)
        // The cursor is placed after the last character so that editing continues at the end.
        accountInputForSelection.setSelection(accountInput2.getText()!!.length)
        val history = AccountHistoryStore.loadHistory(currentLoginType())
        // The arrow appears only for more than one saved entry; a single entry is already in the
        // field, so there is nothing else to choose.
        findViewById<ImageView>(R.id.account_login_pop_history)!!.visibility =
            if (history.size > 1) View.VISIBLE else View.GONE
    }

    /**
     * Records the account that just logged in, under the current mode's LoginType, and writes the
     * stored accounts.
     */
    private fun saveLoginHistory() {
        val account = getMobileNumber()
        val selectedArea = findViewById<DINTextView>(R.id.account_login_number_select)!!.getText().toString()
        AccountHistoryStore.saveHistory(LoginHistory(account, selectedArea, currentLoginType()))
        // Called after saveHistory so that the new entry is included in what persistAccounts
        // writes.
        AccountHistoryStore.persistAccounts()
        // Same last-mode rule as onLoginResult: only the three user-selectable modes are
        // remembered.
        if (loginMode == LOGIN_MODE_MOBILE ||
            loginMode == LOGIN_MODE_OVERSEAS ||
            loginMode == LOGIN_MODE_PASSWORD
        ) {
            XYTradeStorageHelp.getTradeStorage().putInt(
                "xid_accounts_last_login_mode_v2",
                loginMode
            )
        }
    }

    /**
     * Maps modes to history buckets: the set-password and trade-password flows share the SMS
     * bucket because they also use the mainland phone field.
     */
    private fun currentLoginType(): LoginType {
        return when (loginMode) {
            LOGIN_MODE_MOBILE, LOGIN_MODE_SET_PASSWORD, LOGIN_MODE_UPDATE_TRADE_PASSWORD ->
                LoginType.MOBILE
            LOGIN_MODE_OVERSEAS -> LoginType.FOREIGN_MOBILE
            LOGIN_MODE_PASSWORD -> LoginType.PASSWORD
            else -> LoginType.NOTHING
        }
    }

    /**
     * A missing area code extra defaults to "+86"; a missing account clears the field.
     */
    private fun prefillFromIntent() {
        val account = intent.getStringExtra("extra_account") ?: ""
        val areaCode = intent.getStringExtra("extra_account_area_code") ?: "+86"
        fillAccountInput(account, areaCode)
    }

    /**
     * Chooses the bottom label: a code-help link in the set/update flows, otherwise the privacy
     * policy text with tappable links.
     */
    private fun setupPrivacyText() {
        if (loginMode == LOGIN_MODE_SET_PASSWORD || loginMode == LOGIN_MODE_UPDATE_TRADE_PASSWORD) {
            val bottomLabel = findViewById<TextView>(R.id.account_bottom_label)
            bottomLabel.text = getString(R.string.account_unable_receive_code_title)
            findViewById<TextView>(R.id.account_bottom_label)!!.setOnClickListener { showVoiceVerifyDialog() }
            return
        }

        // The string resource carries HTML anchors, which fromHtml turns into URLSpan ranges.
        @Suppress("DEPRECATION")
        val html = Html.fromHtml(getString(R.string.account_privacy_policy_tip))
        val ssb = SpannableStringBuilder(html)
        // Every link span is replaced over the same start and end range by the subclass below,
        // which removes the underline and opens links through the app's URL router.
        val spanArr = ssb.getSpans(0, ssb.length, URLSpan::class.java)
        for (urlSpan in spanArr) {
            val start = ssb.getSpanStart(urlSpan)
            val end = ssb.getSpanEnd(urlSpan)
            // The old span is removed before the new one is set, so each link has exactly one
            // click handler.
            ssb.removeSpan(urlSpan)
            val url = urlSpan.getURL()
            ssb.setSpan(URLSpanNoUnderline(url, this@AccountLoginActivity), start, end, 0)
        }

        val bottomLabel = findViewById<TextView>(R.id.account_bottom_label)
        // Without LinkMovementMethod the TextView would show the spans but not dispatch taps to
        // them.
        bottomLabel.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.account_bottom_label)!!.setText(ssb)
    }

    /**
     * Continues the trade-password flow at step 1001, passing the identification number confirmed
     * in verifyIdentification, and finishes this screen.
     */
    private fun openUpdateTradePassword() {
        val intent = Intent(this, UpdateTradePasswordActivity::class.java)
        intent.flags = 67108864
        intent.putExtra("extra_modify_password_step", 1001)
        intent.putExtra("extra_is_set_trade_password", true)
        // The extra is null if identificationNumber was never set.
        intent.putExtra("extra_identification_id", identificationNumber?.number)
        startActivity(intent)
        // The login screen is finished so that back from the next step does not return here.
        finish()
    }

    /**
     * Opens the password setup screen with the SMS-code verification type and finishes this
     * screen.
     */
    private fun openSetPassword() {
        val intent = Intent(this, UpdatePasswordActivity::class.java)
        intent.putExtra(
            "extra_verification_type",
            "SET_PASSWORD_SMS_CODE"
        )
        startActivity(intent)
        finish()
    }

    /**
     * Hands the number, area code and optional challenge parameters to the verify-code screen;
     * this screen stays open underneath.
     */
    private fun openVerifyCodeLogin(
        areaCode: String,
        account: String,
        geeTestParams: HashMap<String, String?>? = null
    ) {
        val intent = Intent(this, LoginByVerifyCodeActivity::class.java)
        intent.putExtra("extra_area_code", areaCode)
        intent.putExtra("extra_mobile_number", account)
        intent.putExtra("extra_is_add_account", addAccountMode)
        // A null map is stored when verification was skipped.
        intent.putExtra("extra_gee_test_params", geeTestParams)
        startActivity(intent)
        EventFacade.reportEvent(TrackEvent(20100, 1))
    }

    /**
     * Informs the user that they were logged out; the listener object handles the button tap.
     */
    private fun showLoggedOutDialog() {
        val attrLightBlue = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this)
        val dialog = CommonDialog.create(this)
            .setTitleText(getString(R.string.common_logged_out))
            .setContent(getString(R.string.common_logged_out_tip))
            .setMidButton(getString(R.string.account_ok))
            .setMidButtonTextColor(attrLightBlue)
            .setListener(LogoutClickListener)
        // Outside taps are ignored, so the user has to press the button and reach
        // LogoutClickListener.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Cancels the verification helper before super.onDestroy, so a pending result cannot arrive on
     * a destroyed screen.
     */
    override fun onDestroy() {
        sessionHelper?.cancel()
        super.onDestroy()
    }

    /**
     * Link span without underline, coloured from the theme and routed through the app's URL opener
     * instead of the default browser intent.
     */
    class URLSpanNoUnderline(
        url: String,
        private val context: Context
    ) : URLSpan(url) {
        /**
         * Runs on each draw of the span, so the colour follows the current theme.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            // Resolves the theme attribute to a colour resource id; the typed array is recycled
            // straight after reading, as TypedArray requires.
            val array =
                context.obtainStyledAttributes(intArrayOf(R.attr.attr_blk_level1))
            val colorRes = array.getResourceId(0, 0)
            array.recycle()
            ds.color = context.getResources().getColor(colorRes)
            // Zero clears any background highlight that the base URLSpan drawing set.
            ds.bgColor = 0
        }

        /**
         * Replaces URLSpan's default handling, so links open inside the app's router.
         */
        override fun onClick(view: View) {
            DefaultUrlOpener.open(view.context, url)
        }
    }

    /**
     * A stateless singleton, so the same listener is shared by every logged-out dialog.
     */
    object LogoutClickListener : CommonDialog.OnItemClickListener {
        override fun click(commonDialog: CommonDialog?, i: Int) {
            // Only acts while a session still exists: requireLogin is invoked and a placeholder
            // auth result is posted on the message bus for its subscribers.
            if (XYTradeAccountManager.getInstance().getSession() != null) {
                XYTradeAccountManager.getInstance().requireLogin()
                MessageBus.post(AuthModels.PlaceholderResult())
            }
        }
    }

    /**
     * Submits the current xid with the entered identification number; only a valid result
     * continues to the SMS-code login for the trade-password flow.
     */
    private fun verifyIdentification() {
        val identificationId = findViewById<DINEditText>(R.id.identification_id)!!.getText().toString()
        // Asynchronous call; the listener is bound to this activity through HostBoundListener.
        AccountRepository.getInstance()
            .submitIdentificationNumber(
                XYTradeAccountManager.getInstance().getXid(),
                identificationId,
                object : HostBoundListener<IdentificationNumber>(this@AccountLoginActivity) {
                    // The account is checked again because the user may have edited it while the
                    // request was pending.
                    override fun onResponse(identificationNumber: IdentificationNumber?) {
                        if (identificationNumber != null &&
                            identificationNumber.valid &&
                            isAccountInputValid()
                        ) {
                            // Stored on the activity so that openUpdateTradePassword can forward
                            // the number after login succeeds.
                            this@AccountLoginActivity.identificationNumber = identificationNumber
                            val account = getMobileNumber()
                            val password = findViewById<DINEditText>(R.id.account_login_password)!!.getText().toString()
                            val areaCode = findViewById<DINTextView>(R.id.account_login_number_select)!!.getText().toString()
                            loginXidWithPhoneCode(
                                areaCode,
                                account,
                                password,
                                verifyCodeResult?.verificationId,
                                4
                            )
                        } else {
                            ErrorNotifier.showToast(R.string.xy_trade_verify_id_error)
                        }
                    }

                    // The server's message is toasted as given and may be null.
                    override fun onErrorResponse(e: SNBFClientException?) {
                        ErrorNotifier.showToast(e?.message)
                    }
                }
            )
    }

    /**
     * The mode codes are arbitrary ints kept in persisted storage and intent extras, so changing a
     * value breaks restoring a saved last mode.
     */
    companion object {
        private const val LOGIN_MODE_MOBILE = 1000
        private const val LOGIN_MODE_PASSWORD = 1002
        private const val LOGIN_MODE_OVERSEAS = 1003
        private const val LOGIN_MODE_SET_PASSWORD = 1004
        private const val LOGIN_MODE_UPDATE_TRADE_PASSWORD = 1005
        private const val LOGIN_MODE_OAUTH = 1006
        /**
         * Shares the value 1005 with LOGIN_MODE_UPDATE_TRADE_PASSWORD, but it is compared only
         * against destination, a separate field, so the two never collide.
         */
        private const val DESTINATION_LOGGED_OUT = 1005
    }
}
