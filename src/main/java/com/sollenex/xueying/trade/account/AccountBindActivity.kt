/*
 * Lets the user bind, change or verify a mobile number or an email address by submitting a
 * verification code, reusing the inherited login layout. onCreate reads the mode, a default
 * account and an area code from the intent, then bindListeners relabels and reshapes the views for
 * that mode. The mode field drives each later decision: email modes submit through loginAuthEmail,
 * and the other modes submit through loginAuthMobile with the shown country code. On success the
 * session and profile are refreshed, a mode-specific toast is shown and the screen finishes. API
 * errors become a toast or a dialog, and some dialogs can resubmit with checkLogin set to true.
 */
package com.sollenex.xueying.trade.account

import android.os.Bundle
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.message.MessageBus
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.DINEditText
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.AuthModels.UserCredentials
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.view.TextWatcherAdapter

/**
 * 绑定邮箱，绑定手机号
 */
class AccountBindActivity : AccountUiBaseActivity() {

    /**
     * 绑定模式
     */
    private var mode: Int = MODE_BIND_MOBILE

    /**
     * 默认的绑定账号
     */
    private var defaultAccount: String? = null

    /**
     * 默认的国家代码
     */
    private var defaultAreaCode: String? = null

    /**
     * Mode values are only compared for equality against extra_mode. MODE_BIND_MOBILE is used when
     * the extra is absent.
     */
    companion object {

        /**
         * 绑定手机号
         */
        private const val MODE_BIND_MOBILE = 1003

        /**
         * 绑定邮箱
         */
        private const val MODE_BIND_EMAIL = 1000

        /**
         * 修改邮箱
         */
        private const val MODE_CHANGE_EMAIL = 1001

        /**
         * 验证邮箱
         */
        private const val MODE_VERIFY_EMAIL = 1002

        /**
         * 修改手机号
         */
        private const val MODE_CHANGE_MOBILE = 1004

        /**
         * 验证手机号
         */
        private const val MODE_VERIFY_MOBILE = 1005
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        this.mode = intent.getIntExtra("extra_mode", MODE_BIND_MOBILE)
        this.defaultAccount = intent.getStringExtra("extra_default_account")
        this.defaultAreaCode = intent.getStringExtra("extra_default_area_code")
        // The three fields are read before this call because bindListeners branches on mode and
        // fills in the default account and area code.
        bindListeners()
    }

    /**
     * Turns the login form into a code form. The password field becomes a numeric
     * verification-code field, the lock icon and the switch link are hidden, and the header
     * description is shown. The bottom label opens a help dialog. The mode then decides the header
     * texts, the account hint, the input type and whether the country cell stays visible.
     */
    override fun bindListeners() {
        super.bindListeners()
        val headerIcon = findViewById(R.id.account_login_header_icon) as ImageView
        headerIcon.visibility = View.GONE
        val headerDescription =
                findViewById(R.id.account_login_header_description) as TextView
        headerDescription.visibility = View.VISIBLE
        (findViewById(R.id.account_login_password_lock) as ImageView).visibility = View.GONE
        (findViewById(R.id.account_login_close) as ImageView).setImageDrawable(
            ResourceUtil.getThemeDrawable(R.attr.attr_icon_account_nav, theme)
        )
        val password = findViewById(R.id.account_login_password) as DINEditText
        // setMaxEms limits the field's width to six ems; it does not limit how many characters can
        // be typed.
        password.setMaxEms(6)
        password.inputType = InputType.TYPE_CLASS_NUMBER
        (findViewById(R.id.account_login_send_code) as XmlCustomTextView).text = getString(R.string.account_send_verification_code)
        password.hint = getString(R.string.account_enter_verification_code)
        val nextStep = findViewById(R.id.account_next_step) as XmlCustomTextView
        // This is the default label for the next button. Only the bind-mobile and bind-email
        // branches below replace it with the bind action text.
        nextStep.text = getString(R.string.common_confirm)
        val bottomLabel = findViewById(R.id.account_bottom_label) as TextView
        bottomLabel.visibility = View.VISIBLE
        bottomLabel.text = getString(R.string.account_unable_receive_code_title)
        (findViewById(R.id.account_login_switch_code_password) as TextView).visibility =
                View.GONE
        // The mode is read at click time. Email modes offer customer service, because a voice code
        // only applies to phone numbers.
        bottomLabel.setOnClickListener {
            if (mode == MODE_BIND_EMAIL ||
                    mode == MODE_VERIFY_EMAIL ||
                    mode == MODE_CHANGE_EMAIL) {
                showCustomerServiceDialog()
            } else {
                showVoiceVerifyDialog()
            }
        }

        //设置默认的地区码
        if (!defaultAreaCode.isNullOrEmpty()) {
            val numberSelect = findViewById(R.id.account_login_number_select) as DINTextView
            numberSelect.text = defaultAreaCode
        }

        // Phone modes use TYPE_CLASS_PHONE and keep the country cell so a code such as "+86" can
        // be chosen. Email modes hide the country cell and use TYPE_CLASS_TEXT.
        if (mode == MODE_BIND_MOBILE) {
            val headerLabel = findViewById(R.id.account_login_header_label) as TextView
            headerLabel.text = getString(R.string.account_bind_mobile)
            headerDescription.text = getString(R.string.account_bind_mobile_tip)
            val numberInput = findViewById(R.id.account_login_number) as DINEditText
            numberInput.hint = getString(R.string.account_enter_mobile_number_plz)
            numberInput.inputType = InputType.TYPE_CLASS_PHONE
            nextStep.text = getString(R.string.account_bind_action)
        } else if (mode == MODE_CHANGE_MOBILE) {
            val headerLabel = findViewById(R.id.account_login_header_label) as TextView
            headerLabel.text = getString(R.string.account_change_mobile)
            headerDescription.text = getString(R.string.account_change_mobile_tip)
            val numberInput = findViewById(R.id.account_login_number) as DINEditText
            numberInput.hint = getString(R.string.account_enter_mobile_number_plz)
            numberInput.inputType = InputType.TYPE_CLASS_PHONE
        } else if (mode == MODE_VERIFY_MOBILE) {
            val headerLabel = findViewById(R.id.account_login_header_label) as TextView
            headerLabel.text = getString(R.string.account_verify_mobile_number)
            headerDescription.text = getString(R.string.account_verify_tip)
            val numberInput = findViewById(R.id.account_login_number) as DINEditText
            numberInput.hint = getString(R.string.account_enter_mobile_number_plz)
            numberInput.inputType = InputType.TYPE_CLASS_PHONE
        } else if (mode == MODE_CHANGE_EMAIL) {
            val headerLabel = findViewById(R.id.account_login_header_label) as TextView
            headerLabel.text = getString(R.string.account_change_email)
            headerDescription.text = getString(R.string.account_change_email_tip)
            val numberInput = findViewById(R.id.account_login_number) as DINEditText
            numberInput.hint = getString(R.string.account_enter_email)
            val countryCell = findViewById(
                R.id.account_login_country_cell
            ) as RelativeLayout
            countryCell.visibility = View.GONE
            numberInput.inputType = InputType.TYPE_CLASS_TEXT
        } else if (mode == MODE_VERIFY_EMAIL) {
            val headerLabel = findViewById(R.id.account_login_header_label) as TextView
            headerLabel.text = getString(R.string.account_verify_email)
            headerDescription.text = getString(R.string.account_verify_tip)
            val numberInput = findViewById(R.id.account_login_number) as DINEditText
            numberInput.hint = getString(R.string.account_enter_email)
            val countryCell = findViewById(
                R.id.account_login_country_cell
            ) as RelativeLayout
            countryCell.visibility = View.GONE
            numberInput.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            val headerLabel = findViewById(R.id.account_login_header_label) as TextView
            headerLabel.text = getString(R.string.account_bind_email)
            headerDescription.text =
                    getString(R.string.account_bind_mobile_improve_safe_tip)
            val numberInput = findViewById(R.id.account_login_number) as DINEditText
            numberInput.hint = getString(R.string.account_enter_email)
            val countryCell = findViewById(
                R.id.account_login_country_cell
            ) as RelativeLayout
            countryCell.visibility = View.GONE
            numberInput.inputType = InputType.TYPE_CLASS_TEXT
            nextStep.text = getString(R.string.account_bind_action)
        }
        // The text is set first so that the cursor can be placed after the last character of the
        // prefilled account.
        if (!defaultAccount.isNullOrEmpty()) {
            (findViewById(
                R.id.account_login_number
            ) as DINEditText).setText(defaultAccount)
            (findViewById(
                R.id.account_login_number
            ) as DINEditText).setSelection((
                                               findViewById(R.id.account_login_number) as DINEditText).text!!.length
            )
        }
    }

    /**
     * After the session is updated and credentials are posted (only when the result carries auth),
     * the code is submitted again with checkLogin false. The branch picks the email or mobile
     * request using the same rule as onNextStep.
     */
    override fun onLoginResult(result: XidSession?) {
        AccountManager.getInstance().updateSession(result, true)
        result?.getXueqiuAuth()?.let {
            MessageBus.post(UserCredentials(it.uid, it.xqAToken))
        }
        hideKeyboard()
        if (mode == MODE_BIND_EMAIL || mode == MODE_CHANGE_EMAIL || mode == MODE_VERIFY_EMAIL) {
            requestVerifyCode(false)
        } else {
            requestVerifyCodeWithCountry(false)
        }
    }

    /**
     * The unable-to-receive dialog is offered only in phone modes, and only when the country
     * selector shows exactly "+86".
     */
    override fun onCountdownEnd() {
        val countryCode =
                (findViewById(R.id.account_login_number_select) as DINTextView).text.toString()
        if (isPhoneLogin()) {
            if (countryCode == "+86") {
                showUnableReceiveCodeDialog()
            }
        }
    }

    /**
     * Email modes require the whole input to match emailPattern. For phone modes the rule depends
     * on the country code text: "+86" needs exactly 11 characters from getMobileNumber, so
     * "13800138000" passes and "1380013800" fails. Any other code only needs a non-empty value.
     */
    fun isInputValid(): Boolean {
        val countryCode =
                (findViewById(R.id.account_login_number_select) as DINTextView).text.toString()
        val input = getMobileNumber()
        if (mode == MODE_BIND_EMAIL || mode == MODE_CHANGE_EMAIL || mode == MODE_VERIFY_EMAIL) {
            // The pattern is compiled again on every call, and this method runs on each text
            // change.
            val emailRegex = Regex(AccountUiBaseActivity.emailPattern)
            return input.matches(emailRegex)
        }
        return if (countryCode == "+86") {
            input.length == 11
        } else {
            input.isNotEmpty()
        }
    }

    override fun updateNextButton() {
        // The value named length is a Boolean: whether the code field passes isValidSmsCode.
        val length = isValidSmsCode((findViewById(R.id.account_login_password) as DINEditText).text.toString())
        val send = findViewById(R.id.account_next_step) as XmlCustomTextView
        // Both the code and the account must be valid before the next button is enabled.
        send.isEnabled = length && isInputValid()
    }

    /**
     * Runs with the current account text and the watcher that produced it. For China numbers the
     * text is replaced with its formatted form, then the send button, the next button and the
     * delete icon are refreshed.
     */
    override fun applyFormattedText(account: String, watcher: TextWatcherAdapter) {
        if (isChinaNumber()) {
            // The watcher is removed before setText and added back afterwards. Otherwise setText
            // would fire it again on its own formatted output.
            val tw = watcher as TextWatcher
            (findViewById(R.id.account_login_number) as DINEditText).removeTextChangedListener(
                tw
            )
            (findViewById(R.id.account_login_number) as DINEditText).setText(
                formatMobile(account)
            )
            (findViewById(R.id.account_login_number) as DINEditText).addTextChangedListener(
                tw
            )
            (findViewById(R.id.account_login_number) as DINEditText).setSelection(
                (
                    findViewById(R.id.account_login_number) as DINEditText).text!!.length
            )
        }
        // The send button depends only on the account being valid. The next button also needs a
        // valid code.
        setSendEnabled(isInputValid())
        updateNextButton()
        val inputDelete = findViewById(R.id.account_login_delete) as ImageView
        // The delete icon is shown only while there is account text to clear.
        inputDelete.visibility = if (account.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * True for the three mobile modes only. An unlisted mode value counts as not phone.
     */
    override fun isPhoneLogin(): Boolean {
        return mode == MODE_BIND_MOBILE ||
                mode == MODE_CHANGE_MOBILE ||
                mode == MODE_VERIFY_MOBILE
    }

    /**
     * The keyboard is hidden before validation, and invalid input returns without any message.
     */
    override fun onNextStep() {
        hideKeyboard()
        if (!isInputValid()) return
        if (mode == MODE_BIND_EMAIL || mode == MODE_CHANGE_EMAIL || mode == MODE_VERIFY_EMAIL) {
            requestVerifyCode(false)
        } else {
            requestVerifyCodeWithCountry(false)
        }
    }

    /**
     * 提交验证码绑定邮箱
     */
    private fun requestVerifyCode(checkLogin: Boolean) {
        // Submits the email account, the typed code and the verificationId from the last code
        // request; the verificationId is null if no request has filled verifyCodeResult.
        // checkLogin is false on the first submit and true when retried from the error dialog.
        val account = getMobileNumber()
        showLoading()
        val password =
                (findViewById(R.id.account_login_password) as DINEditText).text.toString()
        AccountRepository.getInstance().loginAuthEmail(account, password, verifyCodeResult?.verificationId, checkLogin, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(obj: JsonObject?) {
                hideLoading()
                finishWithBindSuccess()
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                hideLoading()
                showErrorDialog(exception)
            }
        })
    }

    /**
     * 提交验证码绑定手机号
     */
    private fun requestVerifyCodeWithCountry(checkLogin: Boolean) {
        // The country code is sent exactly as the selector shows it, for example "+86".
        val account = getMobileNumber()
        val password =
                (findViewById(R.id.account_login_password) as DINEditText).text.toString()
        val countryCode =
                (findViewById(R.id.account_login_number_select) as DINTextView).text.toString()
        // Unlike the email path, loading starts here only after all three inputs have been read.
        showLoading()

        AccountRepository.getInstance().loginAuthMobile(countryCode, account, password, verifyCodeResult?.verificationId, checkLogin, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(obj: JsonObject?) {
                hideLoading()
                finishWithBindSuccess()
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                hideLoading()
                showErrorDialog(exception)
            }
        })
    }

    /**
     * The session and the profile are refreshed before the toast and finish, for every mode.
     */
    private fun finishWithBindSuccess() {
        AccountManager.getInstance().refreshSession()
        AccountManager.getInstance().refreshProfile()
        val messageResource = when (mode) {
            MODE_BIND_EMAIL -> getString(R.string.account_bind_email_success_tip)
            MODE_CHANGE_EMAIL ->
                getString(R.string.account_change_email_success_tip)
            MODE_VERIFY_EMAIL ->
                getString(R.string.account_verify_email_success_tip)
            MODE_BIND_MOBILE ->
                getString(R.string.account_bind_mobile_success_tip)
            MODE_CHANGE_MOBILE ->
                getString(R.string.account_change_mobile_success_tip)
            MODE_VERIFY_MOBILE ->
                getString(R.string.account_verify_mobile_success_tip)
            else -> "绑定成功"
        }
        ErrorNotifier.showToast(messageResource)
        finish()
    }

    private fun showErrorDialog(exception: SNBFClientException?) {
        // SNBFApiError gets a toast or dialog built from its code; any other exception, including
        // null, gets a plain toast.
        if (exception is SNBFApiError) {
            // Code 72102 shows the server message as a toast, with no dialog.
            if (exception.errorCode == "72102") {
                ErrorNotifier.showToast(exception.message)
                return
            }
            // The base dialog shows the server message and resubmits through the listener below.
            // The error-code switch then changes its title and buttons.
            val passwordTextColor =
                    DisplayUtils.getThemeColor(R.attr.attr_light_blue, this)
            val dialog = CommonDialog.create(this)
                    .setTitleText(getString(R.string.common_alert))
                    .setContent(exception.message)
                    .setLeftButtonTextColor(passwordTextColor)
                    .setRightButtonTextColor(passwordTextColor)
                    .setDialogCancelable(true)
                    .setListener(object : CommonDialog.OnItemClickListener {
                        override fun click(dialog: CommonDialog, which: Int) {
                            // Only button index 2 resubmits, and it passes checkLogin true so the
                            // request differs from the first attempt.
                            if (which == 2) {
                                if (mode == MODE_BIND_EMAIL || mode == MODE_CHANGE_EMAIL || mode == MODE_VERIFY_EMAIL) {
                                    requestVerifyCode(true)
                                } else {
                                    requestVerifyCodeWithCountry(true)
                                }
                            }
                        }
                    })
            // 70021, 74008 and 74010 get a "cannot bind" title and a single OK button, and their
            // listener is replaced so nothing is resubmitted. 74009 and 74011 get cancel and "bind
            // anyway" buttons and keep the resubmit listener. Any other code keeps the alert title
            // with no buttons set here.
            when (exception.errorCode) {
                "70021", "74008", "74010" -> dialog.setTitleText(
                        getString(R.string.account_cannot_bind)
                ).setMidButtonTextColor(passwordTextColor)
                        .setMidButton(getString(R.string.account_ok))
                        .setListener(NoOpDialogClickListener)
                "74009", "74011" -> dialog.setTitleText(
                        getString(R.string.account_bind_anyway)
                ).setLeftButtonTextColor(passwordTextColor).setRightButtonTextColor(passwordTextColor).setLeftButton(getString(R.string.common_cancel))
                        .setRightButton(getString(R.string.account_bind_anyway))
            }
            // The dialog can also be dismissed by touching outside it.
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        } else {
            // Handles any other exception type and null. It falls back to the net_error text when
            // there is no exception or no message.
            ErrorNotifier.showToast(exception?.message ?: getString(R.string.net_error))
        }
    }

    /**
     * A shared listener that ignores every click. It replaces the resubmit listener on dialogs
     * that must not resubmit.
     */
    private object NoOpDialogClickListener : CommonDialog.OnItemClickListener {
        override fun click(dialog: CommonDialog, which: Int) = Unit
    }
}
