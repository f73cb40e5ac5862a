/*
 * Lets a user log in by typing the SMS code sent to a mobile number. It reads the area code,
 * number, add-account flag and optional GeeTest parameters from the launching intent, and closes
 * at once if the number parts are missing. It then requests the first code and focuses the input.
 * A keyboard done action or the input's completion listener stops the countdown and submits the
 * code with the verification id from the last send. The base class calls back into this screen for
 * countdown ticks, send-button state, login success and request errors.
 */
package com.sollenex.xueying.trade.account

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.LoginHistory
import com.sollenex.xueying.trade.account.model.LoginType
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.account.storage.AccountHistoryStore
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp
import com.sollenex.xueying.trade.view.RectInputView as VerifyCodeInputView

class LoginByVerifyCodeActivity : SessionBaseActivity() {
    private var areaCode: String? = null
    private var mobileNumber: String? = null
    private var isAddAccount = false
    /**
     * Stays null when the intent carries no GeeTest extra; every send call passes it through as it
     * stands.
     */
    private var geeTestParams: HashMap<String, String>? = null

    companion object {
        private const val KEY_AREA_CODE = "extra_area_code"
        private const val KEY_MOBILE_NUMBER = "extra_mobile_number"
        private const val KEY_IS_ADD_ACCOUNT = "extra_is_add_account"
        private const val KEY_GEE_TEST_PARAMS = "extra_gee_test_params"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setContentView(R.layout.xy_trade_activity_verify_code)

        areaCode = intent.getStringExtra(KEY_AREA_CODE)
        mobileNumber = intent.getStringExtra(KEY_MOBILE_NUMBER)
        isAddAccount = intent.getBooleanExtra(KEY_IS_ADD_ACCOUNT, false)
        val geeTestExtra = intent.getSerializableExtra(KEY_GEE_TEST_PARAMS)
        if (geeTestExtra != null) {
            geeTestParams = geeTestExtra as HashMap<String, String>
        }

        // Later code dereferences both values with !!, so the screen finishes before any view is
        // wired when either is null or empty.
        if (areaCode.isNullOrEmpty() || mobileNumber.isNullOrEmpty()) {
            finish()
            return
        }

        setupViews()
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.nav_back)!!.setOnClickListener {
            finish()
            cancelCountdown()
        }

        // Shows the area code and the number separated by one space.
        findViewById<TextView>(R.id.verify_code_number)!!.text = "$areaCode $mobileNumber"
        findViewById<VerifyCodeInputView>(R.id.verify_code_input).setShowFixedLengthInput(true)
        // Both submit paths rely on this length: the editor action compares against it, and the
        // completion listener fires once it is reached.
        findViewById<VerifyCodeInputView>(R.id.verify_code_input).setPasswordLength(6)

        findViewById<VerifyCodeInputView>(R.id.verify_code_input).setOnEditorActionListener { _, actionId, _ ->
            val input = findViewById<VerifyCodeInputView>(R.id.verify_code_input).text.toString()
            // actionId is compared for equality with IME_ACTION_DONE. Login starts only when the
            // entry is exactly the configured length (6); otherwise false is returned and the
            // editor's default handling runs.
            if (actionId == EditorInfo.IME_ACTION_DONE && input.isNotEmpty()) {
                if (input.length == findViewById<VerifyCodeInputView>(R.id.verify_code_input).getPasswordLength()) {
                    cancelCountdown()
                    loginXidWithPhoneCode(
                        areaCode!!,
                        mobileNumber!!,
                        input,
                        verifyCodeResult?.verificationId
                    )
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // Unlike the editor action, this path has no length check of its own. Both paths cancel
        // the countdown before logging in.
        findViewById<VerifyCodeInputView>(R.id.verify_code_input).setPasswordInputListener {
            val input = findViewById<VerifyCodeInputView>(R.id.verify_code_input).text.toString()
            cancelCountdown()
            loginXidWithPhoneCode(
                areaCode!!,
                mobileNumber!!,
                input,
                verifyCodeResult?.verificationId
            )
        }

        findViewById<XmlCustomTextView>(R.id.verify_code_send_code)!!.setOnClickListener {
            // A manual send passes false as the fourth argument, while onResendCode passes true
            // for the same request.
            sendVerifyCode("SMS_CODE", areaCode, mobileNumber, false, null, geeTestParams)
        }

        findViewById<TextView>(R.id.verify_code_receive)!!.setOnClickListener {
            showUnableReceiveCodeDialog()
            EventFacade.reportEvent(TrackEvent(20100, 3))
        }

        // The first code is requested as soon as the views are set up, before the user touches
        // anything.
        sendVerifyCode("SMS_CODE", areaCode, mobileNumber, false, null, geeTestParams)
        focusInput(this, findViewById<VerifyCodeInputView>(R.id.verify_code_input))
    }

    override fun onCodeSent() {
    }

    /**
     * The session is activated and a mobile-type history entry is saved and persisted before
     * navigation. mobileNumber is non-empty here because onCreate returned early otherwise.
     * isAddAccount chooses account management over the main screen.
     */
    override fun onLoginResult(xidSession: XidSession?) {
        hideLoading()
        AccountHistoryStore.activateSession(xidSession)
        cancelCountdown()

        val history = LoginHistory(mobileNumber!!, areaCode, LoginType.MOBILE)
        AccountHistoryStore.saveHistory(history)
        AccountHistoryStore.persistAccounts()
        XYTradeStorageHelp.getTradeStorage().putInt("xid_accounts_last_login_mode_v2", 1000)

        if (isAddAccount) {
            openAccountManage()
        } else {
            openMainAfterLogin()
        }
    }

    override fun onCountdownTick(remaining: Int) {
        val button = findViewById<XmlCustomTextView>(R.id.verify_code_send_code)
        // For example, with remaining 45 the label becomes "45S" followed by the resend string.
        button.text = String.format("%sS%s", remaining, getString(R.string.account_resend))
    }

    override fun onCountdownEnd() {
        // The dialog is skipped when the countdown ends after the activity has begun finishing.
        if (!isFinishing) {
            showUnableReceiveCodeDialog()
        }
    }

    /**
     * Disabling leaves the countdown label in place. Only enabling resets the text to the
     * send-code label.
     */
    override fun setSendEnabled(enabled: Boolean) {
        findViewById<XmlCustomTextView>(R.id.verify_code_send_code)!!.isEnabled = enabled
        if (enabled) {
            findViewById<XmlCustomTextView>(R.id.verify_code_send_code)!!.text = getString(
                R.string.account_send_verification_code
            )
        }
    }

    override fun onResendCode() {
        sendVerifyCode("SMS_CODE", areaCode, mobileNumber, true, null, geeTestParams)
    }

    override fun onRequestError() {
        // Clearing the input lets the user type a fresh code after a failed request.
        findViewById<VerifyCodeInputView>(R.id.verify_code_input).setText("")
        hideKeyboard()
    }
}
