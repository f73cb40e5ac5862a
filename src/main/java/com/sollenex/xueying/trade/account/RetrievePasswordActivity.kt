/*
 * Drives a screen that recovers access with a one-time code sent to an email address or a phone,
 * reusing the shared login fields and switching them between email, phone and two trade-related
 * email flows held in mode. onCreate reads the starting mode from the intent, bindListeners
 * restyles the inherited layout, and switchMode sets hints, tabs and visibility for that mode.
 * isAccountInputValid and the code check together enable the next button. In the email and phone
 * modes onNextStep logs in with the code and onLoginResult opens UpdatePasswordActivity. In the
 * trade modes the email code is checked directly and handed back to the caller as the activity
 * result.
 */
package com.sollenex.xueying.trade.account

import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.message.MessageBus
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINEditText
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.event.TokenUpdateEvent
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.view.TextWatcherAdapter

/**
 * 重置登录密码Activity
 */
class RetrievePasswordActivity : AccountUiBaseActivity() {

    /**
     * Current flow, normally one of the four companion constants. It defaults to email and is read
     * by validation, the click handlers, onNextStep and onLoginResult.
     */
    private var mode: Int = LOGIN_MODE_EMAIL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value matching no companion constant hits no branch in switchMode, so only resetInputs
        // runs for it, and isAccountInputValid treats it like email.
        mode = intent.getIntExtra("extra_mode", LOGIN_MODE_EMAIL)
        setupActionBar()
        bindListeners()
        // Runs after bindListeners so that, in the trade modes, the header label and description
        // set by switchMode overwrite the generic ones set there.
        switchMode(mode)
    }

    fun isAccountInputValid(): Boolean {
        // Returns false when the country view is absent from the layout, even in the email modes
        // where the country is never used.
        val countryText = findViewById<TextView>(R.id.account_login_number_select)
            ?.text?.toString() ?: return false
        val mobile = getMobileNumber()

        return when (mode) {
            LOGIN_MODE_PHONE -> {
                // A mainland prefix needs exactly 11 characters from getMobileNumber, so 11 passes
                // and 10 fails; any other prefix accepts any non-empty text.
                if (countryText == "+86") {
                    mobile.length == 11
                } else {
                    mobile.isNotEmpty()
                }
            }
            else -> {
                // The email, trade and unknown modes all test the same text against emailPattern;
                // matches requires the whole text to fit the pattern.
                mobile.matches(Regex(emailPattern))
            }
        }
    }

    override fun bindListeners() {
        super.bindListeners()

        // Adapts the shared login layout: it hides the code/password toggle, icon and lock, and
        // shows the tab header and bottom label; the password field below becomes the code input.
        findViewById<TextView>(R.id.account_login_switch_code_password)?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.account_login_switch_header)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.account_login_header_description)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.account_login_header_icon)?.visibility = View.GONE
        findViewById<ImageView>(R.id.account_login_password_lock)?.visibility = View.GONE
        findViewById<TextView>(R.id.account_bottom_label)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.account_login_header_label)?.text = getString(R.string.account_retrieve_login_password)

        findViewById<DINEditText>(R.id.account_login_password)?.let {
            it.hint = getString(R.string.account_enter_verification_code)
            it.inputType = InputType.TYPE_CLASS_NUMBER
            it.maxEms = 6
        }

        findViewById<ImageView>(R.id.account_login_close)?.let {
            it.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_account_nav, theme))
        }

        findViewById<XmlCustomTextView>(R.id.account_next_step)?.let {
            it.text = getString(R.string.account_next)
        }

        findViewById<TextView>(R.id.account_bottom_label)?.let {
            it.text = getString(R.string.account_unable_receive_code_title)
        }

        // Tapping the tab that is already active does nothing, so resetInputs does not wipe what
        // was typed.
        findViewById<TextView>(R.id.account_login_by_phone)?.setOnClickListener {
            if (mode != LOGIN_MODE_PHONE) {
                switchMode(LOGIN_MODE_PHONE)
            }
        }

        findViewById<TextView>(R.id.account_login_by_email)?.setOnClickListener {
            if (mode != LOGIN_MODE_EMAIL) {
                switchMode(LOGIN_MODE_EMAIL)
            }
        }

        // The email and both trade modes open the customer service dialog; phone mode, and any
        // unknown mode, offers voice verification instead.
        findViewById<TextView>(R.id.account_bottom_label)?.setOnClickListener {
            if (mode == LOGIN_MODE_EMAIL
                || mode == LOGIN_MODE_TRADE_PASSWORD
                || mode == LOGIN_MODE_SETTING_TRADE_LOCK) {
                showCustomerServiceDialog()
            } else {
                showVoiceVerifyDialog()
            }
        }
    }

    override fun updateNextButton() {
        val passwordText = findViewById<DINEditText>(R.id.account_login_password)
            ?.text?.toString() ?: ""
        // Both the code and the account must pass. This is rerun from resetInputs and
        // applyFormattedText whenever the inputs change.
        val enable = isValidSmsCode(passwordText) && isAccountInputValid()
        findViewById<XmlCustomTextView>(R.id.account_next_step)?.isEnabled = enable
    }

    override fun onCountdownEnd() {
        super.onCountdownEnd()
        val countryText = findViewById<DINTextView>(R.id.account_login_number_select)
            ?.text?.toString() ?: ""
        val mobile = getMobileNumber()

        // When the resend countdown ends, only phone mode with an 11-character mainland number
        // prompts the can't-receive-code dialog.
        if (mode == LOGIN_MODE_PHONE) {
            if ("+86" == countryText && mobile.length == 11) {
                showUnableReceiveCodeDialog()
            }
        }
    }

    override fun onLoginResult(session: XidSession?) {
        val accountManager = XYTradeAccountManager.getInstance()
        // The session is stored and the token broadcast only if the manager already reports a
        // login; otherwise the session travels only in the intent below.
        if (accountManager.isLoggedIn) {
            XYTradeAccountManager.getInstance().session = session
            session?.token?.let {
                MessageBus.post(TokenUpdateEvent(it.accessToken, it.refreshToken))
            }
        }

        // Both ids are null when session is null. This activity is not finished here, so it stays
        // on the back stack.
        val intent = Intent(this, UpdatePasswordActivity::class.java).apply {
            putExtra("extra_session_id", session?.sessionId)
            putExtra("extra_xid", session?.xid)
            putExtra("extra_verification_type", if (mode == LOGIN_MODE_PHONE) "SMS_CODE" else "EMAIL_CODE")
        }
        this.startActivity(intent)
    }

    override fun onNextStep() {
        // Stops unless the account passes isAccountInputValid and a send-code result is present,
        // because every branch below needs its verificationId.
        if (!isAccountInputValid() || verifyCodeResult == null) return

        val mobile = getMobileNumber()
        val code = findViewById<DINEditText>(R.id.account_login_password)?.text?.toString() ?: ""
        val countryCode = findViewById<DINTextView>(R.id.account_login_number_select)?.text?.toString() ?: ""

        // Email and phone modes sign in with the code through the base-class helpers, which lead
        // to onLoginResult. The trade modes only check the code and return it. Phone mode also
        // passes the displayed country-code text.
        when (mode) {
            LOGIN_MODE_EMAIL -> {
                loginXidWithEmailCode(mobile, code, verifyCodeResult?.verificationId, 6, true)
            }
            LOGIN_MODE_PHONE -> {
                loginXidWithPhoneCode(countryCode, mobile, code, verifyCodeResult?.verificationId, 6, true)
            }
            LOGIN_MODE_TRADE_PASSWORD, LOGIN_MODE_SETTING_TRADE_LOCK -> {
                verifyEmailCode(code, mobile)
            }
        }
    }

    override fun applyFormattedText(account: String, watcher: TextWatcherAdapter) {
        // Only China numbers are reformatted. For any other input the text is left as typed, but
        // the send button, next button and delete icon still update.
        if (isChinaNumber()) {
            // Reformat the account text without re-triggering the watcher
            findViewById<DINEditText>(R.id.account_login_number)?.let {
                it.removeTextChangedListener(watcher)
                it.setText(formatMobile(account))
                it.addTextChangedListener(watcher)
                // Moves the cursor to the end, because setText resets the selection and the
                // formatted text may differ in length from what was typed.
                it.setSelection(it.text!!.length)
            }
        }
        setSendEnabled(isAccountInputValid())
        updateNextButton()
        findViewById<ImageView>(R.id.account_login_delete)?.visibility =
            if (account.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * True only in phone mode; the email and both trade modes report false.
     */
    override fun isPhoneLogin(): Boolean = mode == LOGIN_MODE_PHONE

    // MARK: - Mode Switching

    private fun switchMode(newMode: Int) {
        // Mode is assigned before resetInputs because updateNextButton inside it reads mode
        // through isAccountInputValid.
        mode = newMode
        resetInputs()

        // The email and trade modes share the email styling; the trade modes additionally replace
        // the header and prefill the account.
        when (newMode) {
            LOGIN_MODE_EMAIL, LOGIN_MODE_TRADE_PASSWORD, LOGIN_MODE_SETTING_TRADE_LOCK -> {
                findViewById<android.widget.RelativeLayout>(R.id.account_login_country_cell)?.visibility = View.GONE
                findViewById<TextView>(R.id.account_bottom_tip)?.let {
                    it.visibility = View.GONE
                    it.text = getString(R.string.account_unable_receive_code_title)
                }

                if (newMode == LOGIN_MODE_TRADE_PASSWORD || newMode == LOGIN_MODE_SETTING_TRADE_LOCK) {
                    findViewById<TextView>(R.id.account_login_header_label)?.text = if (newMode == LOGIN_MODE_TRADE_PASSWORD) {
                        getString(R.string.account_retrieve_transaction_password)
                    } else {
                        getString(R.string.auth_reset)
                    }
                    // Hiding the tab header leaves the trade modes with no way to switch to phone.
                    findViewById<FrameLayout>(R.id.account_login_switch_header)?.visibility = View.GONE
                    findViewById<TextView>(R.id.account_login_header_description)?.let {
                        it.visibility = View.VISIBLE
                        it.text = getString(R.string.auth_enter_email_reset_authenticator)
                    }

                    findViewById<DINEditText>(R.id.account_login_number)?.let {
                        // Prefills the email from "extra_account". Because resetInputs has already
                        // cleared the fields, this text is kept.
                        it.setText(intent.getStringExtra("extra_account"))
                    }
                }

                findViewById<TextView>(R.id.account_login_by_email)?.let {
                    it.setTextColor(ResourceUtil.getColor(R.color.light_blue))
                    it.setTypeface(null, android.graphics.Typeface.BOLD)
                }
                findViewById<TextView>(R.id.account_login_by_phone)?.let {
                    it.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, theme))
                    it.setTypeface(null, android.graphics.Typeface.NORMAL)
                }

                findViewById<View>(R.id.account_login_by_email_line)?.visibility = View.VISIBLE
                findViewById<View>(R.id.account_login_by_phone_line)?.visibility = View.GONE

                findViewById<DINEditText>(R.id.account_login_number)?.let {
                    it.hint = getString(R.string.account_enter_bound_email)
                    // Requests a text keyboard suited to email addresses.
                    it.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                }
            }
            LOGIN_MODE_PHONE -> {
                findViewById<android.widget.RelativeLayout>(R.id.account_login_country_cell)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_bottom_tip)?.visibility = View.GONE

                findViewById<TextView>(R.id.account_login_by_phone)?.let {
                    it.setTextColor(ResourceUtil.getColor(R.color.light_blue))
                    it.setTypeface(null, android.graphics.Typeface.BOLD)
                }
                findViewById<TextView>(R.id.account_login_by_email)?.let {
                    it.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, theme))
                    it.setTypeface(null, android.graphics.Typeface.NORMAL)
                }

                findViewById<View>(R.id.account_login_by_phone_line)?.visibility = View.VISIBLE
                findViewById<View>(R.id.account_login_by_email_line)?.visibility = View.GONE

                findViewById<DINEditText>(R.id.account_login_number)?.let {
                    it.hint = getString(R.string.account_enter_bound_mobile_phone)
                    it.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
        }
    }

    private fun resetInputs() {
        // Empties both fields, resets the countdown and the send button label, and disables
        // sending, so each mode switch starts from a blank form.
        findViewById<DINEditText>(R.id.account_login_number)?.setText("")
        findViewById<DINEditText>(R.id.account_login_password)?.setText("")
        countdown = -1
        setSendEnabled(false)
        updateNextButton()
        findViewById<XmlCustomTextView>(R.id.account_login_send_code)?.let {
            it.text = getString(R.string.account_send_verification_code)
        }
    }

    // MARK: - Private Methods

    private fun verifyEmailCode(code: String, email: String) {
        // Reached only from the two trade modes; loading is hidden again in both callbacks.
        showLoading()

        // Checks the typed code against the verificationId from the earlier send-code step as an
        // EMAIL_CODE for this email; the null and false arguments are passed exactly as given.
        AccountApi.getInstance().checkVerificationCode(
            verifyCodeResult?.verificationId,
            code,
            "EMAIL_CODE",
            null,
            null,
            false,
            email,
            object : HostBoundListener<JsonObject>(this@RetrievePasswordActivity) {
                // The response body is ignored. On success the email, the whole send-code result
                // and the code go back to the caller with RESULT_OK, and the activity closes.
                override fun onResponse(response: JsonObject?) {
                    hideLoading()

                    val intent = Intent().apply {
                        putExtra("extra_email", email)
                        putExtra("extra_verify_code_result", verifyCodeResult)
                        putExtra("extra_verify_code", code)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                // On failure the error is shown and the activity stays open, so the user can
                // correct the code and press next again.
                override fun onErrorResponse(exception: SNBFClientException?) {
                    ErrorNotifier.showError(exception, true)
                    hideLoading()
                }
            }
        )
    }

    /**
     * Mode codes that callers must send as the integer in "extra_mode"; the trade modes are
     * reachable only that way, since the tabs switch only between email and phone.
     */
    companion object {
        private const val LOGIN_MODE_EMAIL = 1004
        private const val LOGIN_MODE_PHONE = 1005
        private const val LOGIN_MODE_TRADE_PASSWORD = 1006
        private const val LOGIN_MODE_SETTING_TRADE_LOCK = 1007
    }
}
