/*
 * Base activity for account screens built on one shared layout holding a number or email field, a
 * password or code field, an identification field, a send-code button and a next-step button.
 * onCreate only sets the layout and the keyboard scroll handling, while bindListeners wires the
 * views. Subclasses supply the login mode, text formatting, next-button state and the next step. A
 * send-code click reads the country code and number, optionally passes through
 * sessionHelper.verify, then calls sendVerifyCode. The countdown callbacks then drive the send
 * button's text and enabled state, and the country picker returns its code through
 * onActivityResult with request code 1001.
 */
package com.sollenex.xueying.trade.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.rensara.framework.router.Router
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINEditText
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.view.TextWatcherAdapter

/**
 * 基础 UI 逻辑基类；子类实现下一步 (onNextStep) 的具体逻辑。
 */
abstract class AccountUiBaseActivity : SessionBaseActivity() {

    companion object {
        /**
         * Matches strings made only of ASCII digits; because of the star it also matches the empty
         * string.
         */
        val numberPattern = "^[0-9]*$"
        val emailPattern = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$"
    }

    /**
     * bindListeners is not called here, so the view listeners stay unwired until something else
     * invokes it after this layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_base)

        val root = findViewById<RelativeLayout>(R.id.root)
        val btnNext = findViewById<XmlCustomTextView>(R.id.account_next_step)
        addKeyboardScrollListener(root, btnNext)
    }

    open fun bindListeners() {
        // 点击空白处隐藏键盘
        val root = findViewById<RelativeLayout>(R.id.root)
        root.setOnClickListener { hideKeyboard() }

        // 关闭页面
        val btnClose = findViewById<ImageView>(R.id.account_login_close)
        // Each view lookup is null-checked so layouts that lack a given view still bind without
        // crashing.
        if (btnClose != null) {
            btnClose.setOnClickListener {
                finish()
                cancelCountdown()
            }
        }

        // 国别区号
        val tvCountryCell = findViewById<RelativeLayout>(R.id.account_login_country_cell)
        if (tvCountryCell != null) {
            tvCountryCell.setOnClickListener { startCountrySelect() }
        }

        // 点击下一步 -- 由子 class 重载
        val btnNext = findViewById<XmlCustomTextView>(R.id.account_next_step)
        if (btnNext != null) {
            // The countdown is cancelled after the subclass step runs, on every click whatever
            // onNextStep decides.
            btnNext.setOnClickListener {
                onNextStep()
                cancelCountdown()
            }
        }

        // 手机号码编辑框点击 x 号. Phone Number delete button
        val btnDelete = findViewById<ImageView>(R.id.account_login_delete)
        if (btnDelete != null) {
            // Clearing the field empties the number, so the next button is disabled directly
            // instead of waiting for a subclass update.
            btnDelete.setOnClickListener {
                val mobileEdit = findViewById<DINEditText>(R.id.account_login_number)
                mobileEdit?.setText("")

                val btnNextStep = findViewById<XmlCustomTextView>(R.id.account_next_step)
                btnNextStep?.isEnabled = false
            }
        }

        // 发送或重新发送验证码 send verification code
        val btnSendCode = findViewById<XmlCustomTextView>(R.id.account_login_send_code)
        if (btnSendCode != null) {
            btnSendCode.setOnClickListener {
                // Sending happens only while the button is enabled; setSendEnabled(false) during a
                // countdown therefore blocks repeat requests.
                if (btnSendCode.isEnabled) {
                    if (isPhoneLogin()) {
                        val tvCountryCode = findViewById<DINTextView>(R.id.account_login_number_select)
                        val countryCode = tvCountryCode.text.toString()
                        val mobileNumber = getMobileNumber()

                        // With a sessionHelper, the code is sent only after verify reports
                        // onVerified or onSkipped; onFailed sends nothing, so a failed check
                        // leaves the user without a code.
                        if (sessionHelper != null) {
                            val sessionHelper = sessionHelper
                            sessionHelper?.verify(this@AccountUiBaseActivity,
                                    object : GeetestVerifier.VerifyListener {
                                        override fun onVerified(challenge: String?, validate: String?, seccode: String?, processNum: String?) {
                                            // The challenge results are forwarded as extra post
                                            // data next to the SMS request, and client_type is
                                            // fixed to "native".
                                            val postData = hashMapOf<String, String?>(
                                                    "client_type" to "native",
                                                    "process_num" to processNum,
                                                    "seccode" to seccode,
                                                    "validate" to validate,
                                                    "challenge" to challenge
                                            )
                                            sendVerifyCode("SMS_CODE", countryCode, mobileNumber, false, null, postData)
                                        }

                                        override fun onFailed(throwable: Throwable?) {

                                        }

                                        override fun onSkipped() {
                                            sendVerifyCode("SMS_CODE", countryCode, mobileNumber, false, null)
                                        }
                                    })
                        } else {
                            sendVerifyCode("SMS_CODE", countryCode, mobileNumber, false, null)
                        }
                    } else {
                        // In email mode the number field holds the email address, read through the
                        // same space-stripping getter.
                        val email = getMobileNumber()
                        sendVerifyCode("EMAIL_CODE", null, null, false, email)
                    }
                    val pwdEdit = findViewById<DINEditText>(R.id.account_login_password)
                    // Focus moves to the password field after either kind of request, so the user
                    // can type the received code.
                    pwdEdit.requestFocus()
                }
            }
        }

        // 手机号输入框焦点变化
        val mobileEdit = findViewById<DINEditText>(R.id.account_login_number)
        mobileEdit?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            val lineView = findViewById<View>(R.id.phone_number_line)
            setUnderlineState(lineView, hasFocus)
            // The delete button shows only when the field gains focus with text in it; typing
            // alone does not change its visibility here.
            if (hasFocus && getMobileNumber().isNotEmpty()) {
                //显示删除按钮
                val deleteButton = findViewById<ImageView>(R.id.account_login_delete)
                deleteButton.visibility = View.VISIBLE
            } else {
                val deleteButton = findViewById<ImageView>(R.id.account_login_delete)
                deleteButton.visibility = View.GONE
            }
        }
        // 手机号输入框输入变化
        mobileEdit?.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // Spaces are stripped before the subclass reformats, and the watcher itself is
                // passed so applyFormattedText can act on it while rewriting the text.
                val ms = stripSpaces(s.toString())
                applyFormattedText(ms, this)
            }
        })

        // Password edit view
        val passwordEdit = findViewById<DINEditText>(R.id.account_login_password)
        passwordEdit?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val lineView = findViewById<View>(R.id.account_login_password_line)
            setUnderlineState(lineView, hasFocus)
            // Focusing the password field hides the number field's delete button.
            if (hasFocus) {
                val deleteButton = findViewById<ImageView>(R.id.account_login_delete)
                deleteButton.visibility = View.GONE
            }
        }
        passwordEdit?.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                updateNextButton()
            }
        })

        // 身份证号相关
        val identifierEdit = findViewById<DINEditText>(R.id.identification_id)
        identifierEdit?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val lineView = findViewById<View>(R.id.identification_cell_line)
            setUnderlineState(lineView, hasFocus)
        }
        identifierEdit?.addTextChangedListener(object : TextWatcherAdapter() {
            // Any edit to the identification field asks the subclass to recheck the next button's
            // state.
            override fun afterTextChanged(s: Editable) {
                updateNextButton()
            }
        })
    }

    protected fun isValidSmsCode(code: String): Boolean {
        // Accepts lengths 6 to 20: "12345" gives false, "123456" gives true, and an empty string
        // gives false.
        if (code.length > 0) {
            return code.length in 6..20
        }
        return false
    }

    abstract fun isPhoneLogin(): Boolean

    abstract fun applyFormattedText(text: String, watcher: TextWatcherAdapter)

    abstract fun updateNextButton()

    abstract fun onNextStep()

    /**
     * When disabled the label is left untouched, so onCountdownTick's text stays visible; only
     * re-enabling restores the send label.
     */
    override fun setSendEnabled(enabled: Boolean) {
        val btnSendCode = findViewById<XmlCustomTextView>(R.id.account_login_send_code)
        btnSendCode.isEnabled = enabled
        if (enabled) btnSendCode.text = getString(R.string.account_send_verification_code)
    }

    override fun onCountdownTick(leftTime: Int) {
        val btnSendCode = findViewById<XmlCustomTextView>(R.id.account_login_send_code)
        // With leftTime 45 the button reads "45S" followed by the resend string.
        btnSendCode.text = String.format("%sS%s", leftTime,
                getString(R.string.account_resend))
    }

    override fun onCountdownEnd() {
        // do nothing
    }

    override fun onCodeSent() {
        // Do nothing
    }

    /**
     * Resending always uses SMS with the resend flag set to true and no verification post data,
     * even in email mode.
     */
    override fun onResendCode() {
        val tvCountryCode = findViewById<DINTextView>(R.id.account_login_number_select)
        val countryCode = tvCountryCode.text.toString()
        val mobileNumber = getMobileNumber()

        sendVerifyCode("SMS_CODE", countryCode, mobileNumber, true, null)
    }

    fun getMobileNumber(): String {
        val edit = findViewById<DINEditText>(R.id.account_login_number)
        // Returns the field text without spaces, so "138 1234 5678" gives "13812345678".
        val number = stripSpaces(edit.text.toString())
        return number
    }

    private fun setSelectedCountryCode(code: String) {
        val tv = findViewById<DINTextView>(R.id.account_login_number_select)
        tv.text = code
    }

    private fun setUnderlineState(view: View, hasFocus: Boolean) {
        val layoutParams = view.layoutParams

        // A focused field gets a light blue underline 1dp tall; an unfocused one gets the theme
        // line color and exactly 1 pixel.
        if (hasFocus) {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.light_blue))
            layoutParams.height = DisplayUtils.dipToPx(this@AccountUiBaseActivity, 1f).toInt()
        } else {
            view.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_edit_text_line, theme))
            layoutParams.height = 1
        }

        // The params are assigned back so the height change triggers a new layout pass.
        view.layoutParams = layoutParams
    }

    fun isSixCharCode(code: String): Boolean {
        return code.length == 6
    }

    private fun startCountrySelect() {
        // Request code 1001 must match the check in onActivityResult, or the chosen code is never
        // applied.
        Router.open(this, "/country_code_select", 1001)
    }

    fun isChinaNumber(): Boolean {
        val tvCountryCode = findViewById<DINTextView>(R.id.account_login_number_select)
        val countryCode = tvCountryCode.text.toString()
        // True only in phone mode with the displayed code exactly "+86"; any other code or email
        // mode gives false.
        return isPhoneLogin() && countryCode == "+86"
    }

    fun stripSpaces(mobile: String): String {
        // Removes only plain spaces; tabs and other whitespace remain.
        val newMobile = mobile.replace(" ", "")
        return newMobile
    }

    // xxx xxxx xxxx
    fun formatMobile(mobile: String): String {
        val mobileStr = stripSpaces(mobile)
        val length = mobileStr.length
        val formattedMobile: String
        // Eight to eleven digits split as 3, 4 and the rest, so "13812345678" becomes "138 1234
        // 5678" and "12345678" becomes "123 4567 8".
        if (8 <= length && length <= 11) {
            formattedMobile = (mobileStr.substring(0, 3) + " " +
                    mobileStr.substring(3, 7) + " " + mobileStr.substring(7, mobileStr.length))
        } else if (4 <= length && length <= 7) {
            // Four to seven digits split after the third, so "1234567" becomes "123 4567"; fewer
            // than four or more than eleven stay unspaced.
            formattedMobile = mobileStr.substring(0, 3) + " " + mobileStr.substring(3, mobileStr.length)
        } else {
            formattedMobile = mobileStr
        }
        return formattedMobile
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the country picker request is handled; a cancelled pick keeps the
        // current code.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                val intent = data
                // The returned value has no plus sign, so one is prepended before it is shown in
                // the country code view.
                val code = "+" + intent.getStringExtra("extra_stock")
                setSelectedCountryCode(code)
            }
        }
    }
}
