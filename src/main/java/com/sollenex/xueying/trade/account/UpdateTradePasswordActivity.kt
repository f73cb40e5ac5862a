/*
 * Runs a multi-step flow for changing a six-digit trade password, reusing one PasswordInputView
 * for every step. Both the keyboard Done action and the input's completion callback route the
 * typed value by the current step. The old password is first checked by logging in with it,
 * optionally with an authenticator code. A new password is then screened for weak patterns, typed
 * again to confirm, and sent to the server. showStep is where the step changes and the title,
 * description and forgot-password link are swapped, while originPassword and newPassword carry
 * values between steps.
 */
package com.sollenex.xueying.trade.account

import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.message.MessageBus
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.AuthModels
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.view.PasswordInputView
import com.sollenex.xueying.trade.view.RectInputView

class UpdateTradePasswordActivity : XYModuleBaseActivity() {

    /**
     * Current step code; it starts at 1000, is overwritten from the launching intent in onCreate,
     * and afterwards changes only through showStep.
     */
    private var modifyPasswordStep = 1000
    /**
     * When true, a confirmed password goes through submitNewPasswordAfterSetup instead of
     * submitNewPassword.
     */
    private var setTradePassword = false

    /**
     * Passed unchanged to verifyTradePassword; it is null when the launching intent has no such
     * extra.
     */
    private var identificationId: String? = null

    /**
     * First entry of the new password, kept only after checkNewPassword accepts it; step 1002
     * compares the second entry against it, and entering step 1001 clears it.
     */
    private var newPassword = ""

    /**
     * Last password sent from step 1000, kept so step 1003 can resend it together with the
     * authenticator code.
     */
    private var originPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setContentView(R.layout.account_update_trade_password)

        // A missing extra leaves the flow at step 1000 (old password); the step read here is
        // applied by showStep at the end of onCreate.
        modifyPasswordStep = intent.getIntExtra("extra_modify_password_step", 1000)
        setTradePassword = intent.getBooleanExtra("extra_is_set_trade_password", false)
        identificationId = intent.getStringExtra("extra_identification_id")


        findViewById<PasswordInputView>(R.id.password_input).setShowFixedLengthInput(true)
        val passwordInputView = findViewById<PasswordInputView>(R.id.password_input)
        // Fixes the input at six characters; the weak-password regex in checkNewPassword only
        // matches a six-character string.
        passwordInputView.passwordLength = 6

        findViewById<PasswordInputView>(R.id.password_input)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val passwordInput = findViewById<PasswordInputView>(R.id.password_input)
                val password = passwordInput.text.toString()
                // Only the Done action with non-empty text is consumed; anything else returns
                // false so the default editor handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(password)) {

                        when (modifyPasswordStep) {
                            1000 -> {
                                submitOriginPassword(password, null)
                            }
                            1001 -> {
                                checkNewPassword(password)
                            }
                            1002 -> {
                                confirmNewPassword(password)

                            }
                            1003 -> {
                                // In step 1003 the typed value is the authenticator code, sent
                                // alongside the stored old password.
                                submitOriginPassword(originPassword, password)
                            }
                        }

                        return true
                    }
                }

                return false
            }

        })
        findViewById<ImageView>(R.id.nav_back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Fires when the fixed-length input is filled; unlike the Done path, it dispatches by step
        // without checking for empty text.
        findViewById<PasswordInputView>(R.id.password_input)!!.setPasswordInputListener(object : RectInputView.OnPasswordCompleteListener {
            override fun onComplete() {
                val passwordInput = findViewById<PasswordInputView>(R.id.password_input)
                val password = passwordInput.text.toString()
                when (modifyPasswordStep) {
                    1000 -> {
                        submitOriginPassword(password, null)
                    }
                    1001 -> {
                        checkNewPassword(password)
                    }
                    1002 -> {
                        confirmNewPassword(password)

                    }
                    1003 -> {
                        submitOriginPassword(originPassword, password)
                    }
                }
            }

        })

        findViewById<TextView>(R.id.forget_password)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Does nothing when no profile is loaded.
                val profile = XYTradeAccountManager.getInstance().profile ?: return
                // Opens AccountLoginActivity with mode 1005 and destination 1003, prefilling the
                // phone number and area code only when the profile has a mobile.
                val intent = Intent(this@UpdateTradePasswordActivity, AccountLoginActivity::class.java)

                intent.putExtra("extra_mode", 1005)
                intent.putExtra("extra_destination", 1003)
                profile.mobile?.let {
                    intent.putExtra("extra_account", profile.mobile!!.number)
                    intent.putExtra("extra_account_area_code", profile.mobile!!.areaCode)
                }

                startActivity(intent)
            }
        })

        val textView = findViewById<PasswordInputView>(R.id.password_input)
        // Requests focus and forces the soft keyboard visible before the first step is shown.
        focusInput(this, textView)
        showStep(modifyPasswordStep)
    }


    // Steps: 1000 origin password, 1001 new password, 1002 confirm new password, 1003 authenticator code
    private fun showStep(step: Int) {
        // Every branch clears the input so the next value starts empty; a step code outside
        // 1000–1003 only updates modifyPasswordStep and leaves the screen as it was.
        modifyPasswordStep = step
        if (modifyPasswordStep == 1000) {
            findViewById<PasswordInputView>(R.id.password_input)!!.setText("")
            findViewById<TextView>(R.id.update_password_title)!!.text = getString(R.string.account_enter_origin_password)
            findViewById<TextView>(R.id.update_password_description)!!.text = getString(R.string.account_enter_last_password)
            // The forgot-password link is visible only while the old password is being asked for.
            findViewById<TextView>(R.id.forget_password)!!.visibility = View.VISIBLE
        } else if (modifyPasswordStep == 1001) {
            findViewById<PasswordInputView>(R.id.password_input)!!.setText("")
            // Coming back here after a mismatch or a server error discards the earlier first
            // entry.
            newPassword = ""
            findViewById<TextView>(R.id.update_password_title)!!.text = getString(R.string.account_set_new_transaction_password)
            findViewById<TextView>(R.id.update_password_description)!!.text = getString(R.string.account_enter__transaction_password)
            findViewById<TextView>(R.id.forget_password)!!.visibility = View.GONE
        } else if (modifyPasswordStep == 1002) {
            findViewById<PasswordInputView>(R.id.password_input)!!.setText("")
            findViewById<TextView>(R.id.update_password_title)!!.text = getString(R.string.account_set_new_transaction_password)
            findViewById<TextView>(R.id.update_password_description)!!.text = getString(R.string.account_reenter__transaction_password)
            findViewById<TextView>(R.id.forget_password)!!.visibility = View.GONE
        } else if (modifyPasswordStep == 1003) {
            findViewById<PasswordInputView>(R.id.password_input)!!.setText("")
            findViewById<TextView>(R.id.update_password_title)!!.text = getString(R.string.account_enter_authenticator_number_title)
            findViewById<TextView>(R.id.update_password_description)!!.text = getString(R.string.account_enter_authenticator_number)
            findViewById<TextView>(R.id.forget_password)!!.visibility = View.GONE
        }
    }

    //验证是否简单密码
    private fun checkNewPassword(password: String) {
        // The regex must match the whole string, so it catches one digit repeated six times, e.g.
        // 777777, which is rejected.
        if(password.matches(Regex("([0-9])\\1{5}"))){
            ErrorNotifier.showToast(R.string.account_weak_transaction_password_tip)
            findViewById<PasswordInputView>(R.id.password_input)!!.setText("")
            newPassword = ""
            hideKeyboard()
        }else if ("0123456789".indexOf(password) < 0 && "9876543210".indexOf(password) < 0) {
            newPassword = password
            showStep(1002)
        }else{
            ErrorNotifier.showToast(R.string.account_weak_transaction_password_tip)
            findViewById<PasswordInputView>(R.id.password_input)!!.setText("")
            newPassword = ""
            hideKeyboard()
        }
    }

    private fun confirmNewPassword(password: String) {
        // On a mismatch the flow returns to step 1001, which also clears newPassword, so both
        // entries must be typed again.
        if(password == newPassword) {
            // setTradePassword picks the submit method; each one sends xid, identificationId and
            // newPassword to verifyTradePassword.
            if (setTradePassword) {
                submitNewPasswordAfterSetup()
            } else {
                submitNewPassword()
            }
        }else{
            ErrorNotifier.showToast(R.string.account_password_not_match_tip)
            showStep(1001)
            hideKeyboard()
        }
    }


    private fun submitOriginPassword(password : String, authCode: String?){
        // The loading indicator is hidden in both callbacks.
        showLoading()
        // Stored before the request so that step 1003 can reuse it.
        originPassword = password
        AccountRepository.getInstance().loginWithTradePassword(password, authCode, true, object : HostBoundListener<XidSession>(this) {
            override fun onResponse(result: XidSession?) {
                hideLoading()

                // Any response, even a null session, is stored and the flow moves on to choosing a
                // new password.
                handleAccountResult(result)
                showStep(1001)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                hideLoading()
                ErrorNotifier.showError(error, true)
                // Client errors that are not SNBFApiError show the error but leave the current
                // step unchanged.
                if (error is SNBFApiError) {
                    // These two API error codes lead to step 1003 to collect an authenticator
                    // code; any other API error restarts at step 1000.
                    if ("74016" == error.errorCode || "74017" == error.errorCode) {
                        showStep(1003)
                    } else {
                        showStep(1000)
                    }
                }
            }
        })

    }

    /**
     * Overwrites the stored session with the login result, which may be null, then posts
     * credentials on MessageBus only when the session carries auth data.
     */
    private fun handleAccountResult(result: XidSession?) {
        //本地保存result
        XYTradeAccountManager.getInstance().setSession(result)

        //发消息，同步帐户处理结果给用户模块
        result?.getXueqiuAuth()?.let {
            MessageBus.post(AuthModels.UserCredentials(it.uid, it.xqAToken))
        }
    }

    private fun submitNewPassword() {
        showLoading()
        // On success a toast is shown and the activity closes; on failure the user goes back to
        // step 1001 to choose the new password again, and the error is shown.
        AccountRepository.getInstance().verifyTradePassword(XYTradeAccountManager.getInstance().xid , identificationId, null, newPassword, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(response: JsonObject?) {
                hideLoading()
                ErrorNotifier.showToast(R.string.account_reset_transaction_password_success)
                finish()
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                hideLoading()
                showStep(1001)
                ErrorNotifier.showError(error, true)
            }

        })

    }

    private fun submitNewPasswordAfterSetup() {
        showLoading()
        // Uses the same request arguments and the same success and failure handling as
        // submitNewPassword.
        AccountRepository.getInstance().verifyTradePassword(XYTradeAccountManager.getInstance().xid , identificationId, null, newPassword, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(response: JsonObject?) {
                hideLoading()
                ErrorNotifier.showToast(R.string.account_reset_transaction_password_success)
                finish()
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                hideLoading()
                showStep(1001)
                ErrorNotifier.showError(error, true)
            }

        })


    }

    private fun focusInput(activity: Activity, editText: EditText){
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // ALWAYS_VISIBLE asks the system to show the soft keyboard whenever this window gets
        // focus.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun hideKeyboard() {
        val imManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to a new, unattached View when nothing in the window has focus.
        val view = currentFocus ?: View(this)
        // Called after a rejected or mismatched entry so the keyboard closes while the toast is
        // shown.
        imManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object
}
