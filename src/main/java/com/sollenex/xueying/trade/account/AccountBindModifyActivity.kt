/*
 * Lets the user prove they control their currently bound email or mobile with a one-time code
 * before changing it. onCreate reads the profile from the account manager and the mode from the
 * intent, and setupViews then fills the title, icon and current value for that mode and wires the
 * send, bottom-label and next-step buttons. A send requests an email code, or an SMS code that may
 * first pass a Geetest check through sessionHelper. Next step submits the typed code with the
 * verificationId from verifyCodeResult, and onLoginResult stores the new session and opens
 * AccountBindActivity for the next step. The overridden countdown callbacks relabel the send
 * button, and every view is looked up through findCachedView, which caches findViewById results.
 */
package com.sollenex.xueying.trade.account

import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINEditText
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.xueying.trade.R.anim as Anim
import com.sollenex.xueying.trade.R.attr as Attr
import com.sollenex.xueying.trade.R.color as Color
import com.sollenex.xueying.trade.R.id as Id
import com.sollenex.xueying.trade.R.layout as Layout2
import com.sollenex.xueying.trade.R.string as StringIds
import com.sollenex.xueying.trade.account.model.Profile
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.view.TextWatcherAdapter

/**
 * 修改绑定手机, 修改绑定邮箱验证旧邮箱
 */
class AccountBindModifyActivity : SessionBaseActivity() {
    /**
     * Filled in onCreate from the account manager; if it is null there, the screen closes before
     * any view is set up.
     */
    private var profile: Profile? = null
    /**
     * -1 is the default when the extra_modify_mode extra is absent. Any other value is accepted:
     * 1000 selects email and every other value is treated as mobile.
     */
    private var modifyMode = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layout2.activity_account_bind_modify)
        val accountManager = XYTradeAccountManager.getInstance()
        profile = accountManager.profile
        modifyMode = intent.getIntExtra("extra_modify_mode", -1)
        // Returning right after finish keeps setupViews and the keyboard listener from running on
        // a screen that has no profile or mode.
        if (profile == null || modifyMode == -1) {
            finish()
            return
        }
        addKeyboardScrollListener(
            findCachedView(Id.root) as LinearLayout,
            findCachedView(Id.account_modify_next_step) as XmlCustomTextView
        )
        setupViews()
    }

    // modifyMode 1000 changes the bound email, any other mode changes the bound mobile
    private fun setupViews() {
        (findCachedView(Id.root) as LinearLayout).setOnClickListener { hideKeyboard() }
        (findCachedView(Id.account_modify_verify_container) as LinearLayout).requestFocus()
        if (modifyMode == 1000) {
            setTitle(StringIds.account_change_email)
            (findCachedView(Id.account_modify_icon) as ImageView).setImageDrawable(
                ResourceUtil.getThemeDrawable(
                    Attr.attr_icon_account_modify_email, theme
                )
            )
            (findCachedView(Id.account_modify_current) as DINTextView).setText(profile?.email?.address)
            (findCachedView(Id.account_modify_label) as TextView).setText(getString(StringIds.account_current_email))
        } else {
            // Shows the area code, a space, then the number, e.g. 86 and 13800000000 give "86
            // 13800000000". If mobile is null, both halves become the text "null", because a null
            // toString and string concatenation of null both produce it.
            setTitle(StringIds.account_change_mobile)
            (findCachedView(Id.account_modify_icon) as ImageView).setImageDrawable(
                ResourceUtil.getThemeDrawable(
                    Attr.attr_icon_account_modify_phone, theme
                )
            )
            (findCachedView(Id.account_modify_current) as DINTextView).setText(
                profile?.mobile?.areaCode
                    .toString() + " " + profile?.mobile?.number
            )
            (findCachedView(Id.account_modify_label) as TextView).setText(getString(StringIds.account_change_bound_mobile))
        }
        (findCachedView(Id.account_modify_verify_number) as DINEditText).addTextChangedListener(object :
            TextWatcherAdapter() {
            // Next step is enabled only when the code is exactly 6 characters, so 5 or 7
            // characters, or a null Editable, disable it.
            override fun afterTextChanged(s: Editable?) {
                (findCachedView(Id.account_modify_next_step) as XmlCustomTextView).setEnabled(
                    s != null && 6 == s.length
                )
            }
        })
        (findCachedView(Id.account_modify_bottom_label) as TextView).setOnClickListener(
            object : View.OnClickListener {
                // In email mode the help link offers customer service, and in mobile mode it
                // offers voice verification.
                override fun onClick(v: View) {
                    if (modifyMode == 1000) {
                        showCustomerServiceDialog()
                    } else {
                        showVoiceVerifyDialog()
                    }
                }
            })
        (findCachedView(Id.account_modify_send_code) as XmlCustomTextView).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // An email code goes to the current address and needs no area code or number.
                    if (modifyMode == 1000) {
                        sendVerifyCode(
                            "EMAIL_CODE",
                            null,
                            null,
                            false,
                            profile?.email?.address
                        )
                    } else if (sessionHelper != null) {
                        // When a sessionHelper exists, the SMS is requested only from the Geetest
                        // callbacks below.
                        sessionHelper?.verify(this@AccountBindModifyActivity,
                            object : GeetestVerifier.VerifyListener {
                                override fun onVerified(
                                    challenge: String?,
                                    validate: String?,
                                    seccode: String?,
                                    processNum: String?
                                ) {
                                    // The Geetest results go along as extra request arguments,
                                    // together with client_type "native".
                                    val args: MutableMap<String, String?> = HashMap()
                                    args["client_type"] = "native"
                                    args["process_num"] = processNum
                                    args["seccode"] = seccode
                                    args["validate"] = validate
                                    args["challenge"] = challenge
                                    sendVerifyCode(
                                        "SMS_CODE", profile?.mobile?.areaCode,  // 国家码
                                        profile?.mobile?.number,
                                        false,
                                        null,
                                        args
                                    )
                                }

                                // A skipped check still sends the SMS, but without the extra
                                // arguments.
                                override fun onSkipped() {
                                    sendVerifyCode(
                                        "SMS_CODE", profile?.mobile?.areaCode,  // 国家码
                                        profile?.mobile?.number, false, null
                                    )
                                }

                                // On failure no code is requested.
                                override fun onFailed(e: Throwable?) {}
                            })
                    } else {
                        sendVerifyCode(
                            "SMS_CODE", profile?.mobile?.areaCode,  // 国家码
                            profile?.mobile?.number, false, null
                        )
                    }
                    // These two steps run as soon as the request is started, whatever the Geetest
                    // outcome turns out to be.
                    applyLineStyle(findCachedView(Id.verify_number_line)!!, true)
                    focusInput(this@AccountBindModifyActivity, findCachedView(Id.account_modify_verify_number) as DINEditText)
                }
            })
        (findCachedView(Id.account_modify_next_step) as XmlCustomTextView).setOnClickListener {
            // The countdown is cancelled on every press, even when the guard below submits
            // nothing.
            cancelCountdown()
            // Nothing is submitted until verifyCodeResult exists, which holds the verificationId
            // sent with the code.
            if (profile != null && verifyCodeResult != null) {
                //验证手机验证码     然后进行输入修改
                val verifyCode = (findCachedView(Id.account_modify_verify_number) as DINEditText).text.toString()
                // In email mode with no email on the profile, control falls to the mobile branch
                // instead.
                if (modifyMode == 1000 && profile?.email != null) {
                    loginXidWithEmailCode(
                        profile?.email!!.address,
                        verifyCode,
                        verifyCodeResult?.verificationId,
                        4
                    )
                } else { // modify mobile
                    if (profile?.mobile != null) {
                        loginXidWithPhoneCode(
                            profile?.mobile!!.areaCode,  // 国家码
                            profile?.mobile!!.number,
                            verifyCode,
                            verifyCodeResult?.verificationId,
                            4
                        )
                    }
                }
            }
        }
        // The send button starts enabled and shows its default label.
        setSendEnabled(true)
    }

    /**
     * When the countdown runs out without a code arriving, the user is offered a help dialog that
     * matches the mode.
     */
    override fun onCountdownEnd() {
        if (modifyMode == 1000) {
            showCustomerServiceDialog()
        } else {
            showUnableReceiveCodeDialog()
        }
    }

    /**
     * Disabling the button leaves its current text, such as the countdown label, in place. Only
     * enabling restores the send label.
     */
    override fun setSendEnabled(enabled: Boolean) {
        (findCachedView(Id.account_modify_send_code) as XmlCustomTextView).setEnabled(enabled)
        if (enabled) {
            (findCachedView(Id.account_modify_send_code) as XmlCustomTextView).setText(
                getString(
                    StringIds.account_send_verification_code
                )
            )
        }
    }

    /**
     * For example, a tick of 42 shows the regenerate text followed by "(42S)".
     */
    override fun onCountdownTick(tick: Int) {
        (findCachedView(Id.account_modify_send_code) as XmlCustomTextView).setText(
            String.format(
                "%s(%sS)",
                getString(StringIds.account_regenerate), tick
            )
        )
    }

    /**
     * A resend always asks for an SMS to the bound mobile, even in email mode, and passes true
     * where the first sends pass false.
     */
    override fun onResendCode() {
        sendVerifyCode(
            "SMS_CODE", profile?.mobile!!.areaCode,  // 国家码
            profile?.mobile!!.number, true, null
        )
    }

    override fun onCodeSent() {
    }

    /**
     * The session is stored before the next screen opens, so that screen can use it.
     */
    override fun onLoginResult(session: XidSession?) {
        XYTradeAccountManager.getInstance().updateSession(session, true)
        cancelCountdown()
        (findCachedView(Id.account_modify_verify_container) as LinearLayout).requestFocus()
        val mode: Int
        // The follow-up screen's mode is 1001 after email verification and 1004 after mobile
        // verification.
        mode = if (modifyMode == 1000) {
            1001
        } else {
            1004
        }
        val intent = Intent(this@AccountBindModifyActivity, AccountBindActivity::class.java)
        intent.putExtra("extra_mode", mode)
        startActivity(intent)
        // This activity is not finished here, so it stays on the back stack behind
        // AccountBindActivity.
        overridePendingTransition(Anim.push_right_in, Anim.push_left_out)
    }

    /**
     * Active lines are light blue and 1dp tall (3px at density 3). Inactive lines use the theme's
     * line color and are 1 pixel tall.
     */
    private fun applyLineStyle(line: View, active: Boolean) {
        val params = line.layoutParams
        if (active) {
            line.setBackgroundColor(ResourceUtil.getColor(Color.light_blue))
            params.height = DisplayUtils.dipToPx(this@AccountBindModifyActivity, 1f).toInt()
        } else {
            line.setBackgroundColor(ResourceUtil.getThemeColor(Attr.attr_edit_text_line, theme))
            params.height = 1
        }
        line.layoutParams = params
    }

    /**
     * Created on first lookup. It maps each view id to the view found for it.
     */
    private var viewCache: HashMap<Int?, View?>? = null
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is stored but does not count as a hit, so a view that was missing is
        // looked up again on the next call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object
}
