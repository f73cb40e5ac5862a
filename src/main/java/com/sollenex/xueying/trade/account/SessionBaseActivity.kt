/*
 * Base activity for account login screens that sends verification codes, runs a 60-second resend
 * countdown and performs every login variant through AccountApi. The public loginXidWith* methods
 * all funnel into loginXid. When force binding is enabled, a successful login may first go through
 * bindXueqiuAccount, with dialogs for the bind error codes, before the result reaches
 * onLoginResult. A kick-out error opens a device-lock web page with request code 1000, and its
 * result comes back through onActivityResult. Subclasses supply the abstract callbacks that react
 * to code sending, countdown ticks, send-button state, resend requests and the final login result.
 */
package com.sollenex.xueying.trade.account

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.google.gson.JsonObject
import com.sollenex.android.client.HostBoundListener
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.android.base.SnowBall
import com.sollenex.gear.common.js.H5Event
import com.sollenex.gear.common.service.AppService
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.TradeAuthHelper
import com.sollenex.xueying.trade.TradePage
import com.sollenex.xueying.trade.account.api.AccountApi
import com.sollenex.xueying.trade.account.model.VerifyCodeResult
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.rensara.framework.AppContext as App
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.router.RouterFacade
import java.util.Locale

abstract class SessionBaseActivity : XYModuleBaseActivity() {

    /**
     * Overwritten with each successful sendVerifyCode response, just before onCodeSent runs; stays
     * null until the first success and is left unchanged when a request fails.
     */
    protected var verifyCodeResult: VerifyCodeResult? = null
    /**
     * Created lazily by the first startCountdown call, on the thread making that call; only this
     * class can replace it.
     */
    protected var handler: Handler? = null
        private set
    /**
     * The tick runnable currently scheduled on handler; startCountdown replaces it, while
     * cancelCountdown and onDestroy remove it from the queue.
     */
    private var countdownTask: Runnable? = null
    /**
     * Seconds remaining: set to 60 by startCountdown and decremented once per tick.
     */
    protected var countdown: Int = 0
    /**
     * Fixed once in onCreate, so a login or logout later in this activity's life does not change
     * it; isForceBindEnabled also requires a package-name match.
     */
    private var forceBindEnabled: Boolean = false
    /**
     * Created and initialised in onCreate, so it is null before that point.
     */
    protected var sessionHelper: GeetestVerifier? = null
        private set

    /**
     * One filter instance is shared by all three arrays below.
     */
    private val spaceFilter = SpaceInputFilter()
    val spaceFilters: Array<InputFilter> = arrayOf(spaceFilter)
    /**
     * The length limit is listed first, so input is capped at 20 characters and a lone space is
     * also dropped; lengthFilters6 applies the same rule with a cap of 6.
     */
    val lengthFilters20: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(20), spaceFilter)
    val lengthFilters6: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(6), spaceFilter)

    /**
     * Gate for addKeyboardScrollListener: false while the root is scrolled up, and set true again
     * once the keyboard height returns to the baseline.
     */
    private var scrollAllowed: Boolean = true
    /**
     * A value of -1 means no layout has been measured yet; the first measured height difference
     * becomes the baseline.
     */
    private var keyboardHeight: Int = -1

    /**
     * 过滤单独输入的空格。
     */
    private class SpaceInputFilter : InputFilter {
        /**
         * Only an insertion that is exactly one space is removed, by returning an empty
         * replacement. Typing " " is dropped, while pasting "1 2" keeps its inner space because
         * the source is not equal to " ".
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            if (" " == source) return ""
            return source
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True only when the account session holds an access token and is not anonymous.
        forceBindEnabled = SNBAccountManager.getInstance().hasAccessToken() && !SNBAccountManager.getInstance().isAnonymous()
        sessionHelper = GeetestVerifier()
        sessionHelper?.init(this)
    }

    /**
     * 请求验证码。
     *
     * @param verificationType 验证码用途
     * @param mobileAreaCode   手机区号
     * @param mobile           手机号
     * @param hideProgressDialog 为 false 时发送成功后开始倒计时
     * @param extra            行为参数
     * @param extraParams      行为参数
     */
    protected fun sendVerifyCode(
        verificationType: String,
        mobileAreaCode: String?, mobile: String?,
        hideProgressDialog: Boolean = false,
        extra: String? = null,
        extraParams: Map<String, String?>? = null
    ) {
        // A success stores the result and calls onCodeSent. When hideProgressDialog is false, it
        // also starts the countdown and then disables sending. Errors are only shown through
        // ErrorNotifier, so no countdown starts and verifyCodeResult keeps its previous value.
        AccountApi.getInstance()
            .requestVerificationCode(
                verificationType, mobileAreaCode, mobile, hideProgressDialog, extra, extraParams,
                object : HostBoundListener<VerifyCodeResult>(this) {
                    override fun onResponse(result: VerifyCodeResult?) {
                        verifyCodeResult = result
                        this@SessionBaseActivity.onCodeSent()
                        if (!hideProgressDialog) {
                            startCountdown(mobileAreaCode, mobile)
                            this@SessionBaseActivity.setSendEnabled(false)
                        }
                    }

                    override fun onErrorResponse(error: SNBFClientException?) {
                        ErrorNotifier.showError(error, true)
                    }
                })
    }

    /**
     * Single request path for all login variants; each public wrapper passes null for the
     * credentials its login type does not use.
     */
    private fun loginXid(
        loginType: String,
        mobileAreaCode: String? = null, mobile: String? = null,
        verifyCodeId: String? = null, verifyCode: String? = null,
        account: String? = null, password: String? = null,
        email: String?, loginIntoXueqiu: Int,
        devId: String?, hashCode: String?, rememberDevice: Boolean = false
    ) {
        val headers = HashMap<String, String>()

        // Only loginIntoXueqiu == 2 attaches the filtered Cookie header. The wrappers default to
        // 2, except the OAuth variant, which passes the caller's value through.
        if (loginIntoXueqiu == 2) {
            val cookie = buildCookie()
            headers["Cookie"] = cookie
        }
        AccountApi.getInstance().login(loginType, mobileAreaCode, mobile, verifyCodeId, verifyCode, account,
            password, email, loginIntoXueqiu, devId, hashCode, rememberDevice, headers,
            object : HostBoundListener<XidSession>(this) {
                override fun onResponse(xidSession: XidSession?) {
                    // The loading indicator is hidden before any branch, so both the bind path and
                    // the direct result path start with it closed.
                    this@SessionBaseActivity.hideLoading()

                    // With force binding on, a bind is required when the session is null, has no
                    // auth info, or its uid differs from the current account's tokenTime. For
                    // example, a uid of 42 against a tokenTime of 42 skips the bind. In that case
                    // onLoginResult is only reached later, from the bind's success.
                    if (this@SessionBaseActivity.isForceBindEnabled()) {
                        val bindAccountThenLogin: Boolean
                        if (xidSession == null)
                            bindAccountThenLogin = true
                        else {
                            val tokenInfo = xidSession.getXueqiuAuth()
                            if (tokenInfo == null) bindAccountThenLogin = true
                            else if (tokenInfo.uid != SNBAccountManager.getInstance().tokenTime) {
                                bindAccountThenLogin = true
                            } else {
                                bindAccountThenLogin = false
                            }
                        }
                        if (bindAccountThenLogin) {
                            this@SessionBaseActivity.bindXueqiuAccount(xidSession, false)
                            return
                        }
                    }
                    this@SessionBaseActivity.onLoginResult(xidSession)
                }

                // onRequestError runs before any dialog or toast. A kick-out code whose data holds
                // both area_code and mobile opens device-lock verification. A kick-out without
                // those fields returns without showing anything. Every other error goes to
                // ErrorNotifier.
                override fun onErrorResponse(error: SNBFClientException?) {
                    this@SessionBaseActivity.hideLoading()
                    this@SessionBaseActivity.onRequestError()
                    if (error is SNBFApiError) {
                        val snbfApiError = error as SNBFApiError
                        if (TradeAuthHelper.isKickOutCode(snbfApiError.errorCode)) {
                            // Gson returns null for a null data string, which the json != null
                            // check covers.
                            val json = GsonHolder.gson.fromJson(snbfApiError.data, JsonObject::class.java)
                            if (json != null && json.has("area_code") && json.has("mobile")) {
                                val areaCode = json.get("area_code").asString
                                val mobile = json.get("mobile").asString
                                this@SessionBaseActivity.openDeviceLockVerify(areaCode, mobile)
                            }
                            return
                        }
                    }

                    ErrorNotifier.showError(error, true)
                }
            })
    }

    /**
     * Binds the current account under the type "XQ_COMMUNITY", sending tokenTime as a string
     * together with the access token. isForceBind is false on the first attempt and true only
     * after the user confirms the force-bind dialog. On success the original xidSession is
     * delivered to onLoginResult.
     */
    private fun bindXueqiuAccount(xidSession: XidSession?, isForceBind: Boolean) {
        val appService = RouterFacade.getPlugin("App") as AppService?
        val uid = SNBAccountManager.getInstance().tokenTime
        val token = SNBAccountManager.getInstance().accessToken
        val appName = appService?.getAppName()
        AccountApi.getInstance().bindExternalAccount("XQ_COMMUNITY", uid.toString(), token, isForceBind,
            xidSession, appName, object : HostBoundListener<JsonObject>(this) {
                override fun onResponse(result: JsonObject?) {
                    this@SessionBaseActivity.onLoginResult(xidSession)
                    val track = TrackEvent(7100, 7)
                    track.addProperty("status", "success")
                    EventFacade.reportEvent(track)
                }

                override fun onErrorResponse(error: SNBFClientException) {
                    // 74007 leads to the force-bind dialog, and 74006 shows the server's
                    // description in the cannot-bind dialog. The "failed" event is reported after
                    // any branch, so a confirmed forced retry can report "failed" and then
                    // "success".
                    if (error is SNBFApiError && TextUtils.equals("74007", (error as SNBFApiError).errorCode))
                        this@SessionBaseActivity.showForceBindDialog(xidSession)
                    else if (error is SNBFApiError && TextUtils.equals("74006", (error as SNBFApiError).errorCode)) {
                        val apiError = error as SNBFApiError
                        val eMsg = apiError.errorDescription
                        this@SessionBaseActivity.showCannotBindDialog(eMsg)
                    } else
                        ErrorNotifier.showError(error)

                    val track = TrackEvent(7100, 7)
                    track.addProperty("status", "failed")
                    EventFacade.reportEvent(track)
                }
            })
    }

    /**
     * The dialog text includes the current account's userName. Only position 2 retries the bind
     * with isForceBind set to true; any other position does nothing here.
     */
    private fun showForceBindDialog(xidSession: XidSession?) {
        CommonDialog.create(this).setTitleText(getString(R.string.force_bind_prompt_title))
            .setContent(getString(R.string.force_bind_prompt_content, SNBAccountManager.getInstance().userName))
            .setRightButton(getString(R.string.force_bind_prompt_confirm))
            .setLeftButton(getString(R.string.common_close))
            .setDialogCancelable(false)
            .setListener { dialog, position ->
                if (position == 2) {
                    this@SessionBaseActivity.bindXueqiuAccount(xidSession, true)
                }
            }
            .apply {
                setCanceledOnTouchOutside(true)
            }
            .show()
    }

    /**
     * Shows the server-provided message with a single OK button and no further action.
     */
    private fun showCannotBindDialog(eMsg: String) {
        CommonDialog.create(this).setTitleText(getString(R.string.can_not_bind_prompt_title))
            .setContent(eMsg)
            .setMidButton(getString(R.string.account_ok))
            .setDialogCancelable(false)
            .apply {
                setCanceledOnTouchOutside(true)
            }
            .show()
    }

    /**
     * Splits the App plugin's routeName on ';' and keeps every segment that does not contain "xid"
     * or "session_id", each followed by ';'. For example, "a=1;xid=2;b=3" becomes "a=1;b=3;". The
     * check is a substring match, and a missing plugin or routeName yields an empty string, which
     * loginXid still sends as the header.
     */
    private fun buildCookie(): String {
        val tradePage = RouterFacade.getPlugin("App") as TradePage?
        val trimCookies = tradePage?.routeName?.split(";")
        val newCookie = StringBuilder()
        if (trimCookies != null) {
            for (cookie_ in trimCookies) {
                if (!cookie_.contains("xid") && !cookie_.contains("session_id")) {
                    newCookie.append(cookie_).append(";")
                }
            }
        }
        return newCookie.toString()
    }

    /**
     * 手机密码登录雪球
     */
    fun loginXidWithPhonePassword(areaCode: String, mobile: String, password: String, loginIntoXueqiu: Int = 2) {
        // The password goes in the password slot and the area code and mobile in the phone slots;
        // remembering the device is always false here.
        loginXid("SNB_MOBILE_PASSWORD", areaCode, mobile, null, null, null, password, null, loginIntoXueqiu, null, null, false)
    }

    /**
     * 手机验证登录雪球
     */
    fun loginXidWithPhoneCode(areaCode: String, mobile: String, codeKey: String?, code: String?, loginIntoXueqiu: Int = 2, rememberDevice: Boolean = false) {
        // codeKey is sent as verifyCodeId; rememberDevice is passed through only by the code-based
        // variants.
        loginXid("SNB_SMS", areaCode, mobile, codeKey, code, null, null, null, loginIntoXueqiu, null, null, rememberDevice)
    }

    /**
     * 邮箱密码登录雪球
     */
    fun loginXidWithEmailPassword(email: String, password: String, loginIntoXueqiu: Int = 2) {
        loginXid("SNB_EMAIL_PASSWORD", null, null, null, null, null, password, email, loginIntoXueqiu, null, null, false)
    }

    /**
     * 邮箱验证登录雪球
     */
    fun loginXidWithEmailCode(email: String, codeKey: String?, code: String?, loginIntoXueqiu: Int = 2, rememberDevice: Boolean = false) {
        loginXid("SNB_EMAIL", null, null, codeKey, code, null, null, email, loginIntoXueqiu, null, null, rememberDevice)
    }

    /**
     * 用户名密码登录雪球。
     */
    fun loginXidWithAccountPassword(account: String, password: String, loginIntoXueqiu: Int = 2) {
        loginXid("SNB_ACCOUNT_PASSWORD", null, null, null, null, account, password, null, loginIntoXueqiu, null, null, false)
    }

    /**
     * OAuth Code 登录雪球。
     * @param code OAuth Code
     */
    fun loginXidWithOAuthCode(code: String, loginIntoXueqiu: Int) {
        // The OAuth code is sent in the hashCode position, alongside a fixed devId value;
        // loginIntoXueqiu has no default here.
        loginXid("XQ_OAUTH", null, null, null, null, null, null, null, loginIntoXueqiu, "YOUR_CLIENT_ID", code, false)
    }

    /**
     * 开始倒计时：开始时会回调 [.onCountdownTick]，倒计时结束时回调 [.onCountdownEnd]。
     *
     * @param areaCode 区号
     * @param mobile   手机号，可选参数
     */
    fun startCountdown(areaCode: String?, mobile: String?) {
        // Any earlier tick is removed first, so restarting never runs two countdowns.
        // onCountdownTick(60) fires at once, and each tick one second later reports 59 down to 1
        // while keeping send disabled. At 0 it calls onCountdownEnd and re-enables send without
        // rescheduling, about 60 seconds after the start. The countdown < 0 branch is reached only
        // if run executes again after zero.
        if (handler == null) handler = Handler()
        if (countdownTask != null && handler != null) {
            handler!!.removeCallbacks(countdownTask)
        }
        countdown = 60
        countdownTask = object : Runnable {
            override fun run() {
                countdown--
                if (countdown < 0) {
                    cancelCountdown()
                } else if (countdown == 0) {
                    this@SessionBaseActivity.onCountdownEnd()
                    this@SessionBaseActivity.setSendEnabled(true)
                    handler?.removeCallbacks(this)
                } else {
                    this@SessionBaseActivity.setSendEnabled(false)
                    this@SessionBaseActivity.onCountdownTick(countdown)
                    handler?.postDelayed(this, (1 * 1000).toLong())
                }
            }
        }
        if (null != handler) {
            handler!!.postDelayed(countdownTask, (1 * 1000).toLong())
        }
        this.onCountdownTick(countdown)
    }

    /**
     * 终止倒计时。注意：如果终止，则倒计时的回调 [.onCountdownTick] 和 [.onCountdownEnd] 不再调用！
     */
    open fun cancelCountdown() {
        // Removes the pending tick and re-enables sending, but leaves countdown at its current
        // value; a later startCountdown resets it to 60.
        if (countdownTask != null && handler != null) {
            handler!!.removeCallbacks(countdownTask)
        }
        this.setSendEnabled(true)
    }

    /**
     * Called after each successful code request, whether or not a countdown follows.
     */
    abstract fun onCodeSent()

    /**
     * 登录请求失败时回调。
     */
    open fun onRequestError() {}

    /**
     * Reached from a direct login, after a successful bind, and from the device-lock result; the
     * session may be null.
     */
    abstract fun onLoginResult(xidSession: XidSession?)


    /**
     * Invoked by the resend and voice-verification dialog buttons.
     */
    abstract fun onResendCode()

    /**
     * 倒计时变化时会触发此方法。
     *  @param second 剩余秒数
     */
    abstract fun onCountdownTick(second: Int)

    /**
     * 倒计时结束时会触发此方法。
     */
    abstract fun onCountdownEnd()

    /**
     * 设置按钮是否可以点击，当倒计时开始时会触发此方法。
     */
    abstract fun setSendEnabled(sendEnabled: Boolean)

    /**
     * The countdown is cancelled after the default back handling, which also re-enables sending.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelCountdown()
    }

    /**
     * 登录成功后跳转到主页面，并finish当前页面。
     */
    protected fun openMainAfterLogin() {
        // Passes extra_notification = 1007 in a Bundle to the router with FLAG_ACTIVITY_CLEAR_TOP,
        // shows the success toast, then finishes this page.
        val intent = Bundle()
        intent.putInt("extra_notification", 1007)
        DefaultUrlOpener.open(this, "/main_activity", "", Intent.FLAG_ACTIVITY_CLEAR_TOP, null, intent)
        ErrorNotifier.showToast(R.string.tip_login_success)
        finish()
    }

    /**
     * 跳转到账户管理页面，并finish当前页面。
     */
    protected fun openAccountManage() {
        // The KEY extra is set to true and CLEAR_TOP is used before this page finishes.
        val intent = Intent(this, AccountManageActivity::class.java)
        intent.putExtra(AccountManageActivity.KEY, true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Skipped while finishing, so no dialog is attached to a closing window. Position 2 asks the
     * subclass to resend the code.
     */
    protected fun showUnableReceiveCodeDialog() {
        if (isFinishing) return
        val linkColor = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this)
        CommonDialog.create(this).setTitleText(getString(R.string.account_unable_receive_code_title))
            .setContent(getString(R.string.account_unable_receive_text_message))
            .setLeftButton(getString(R.string.common_cancel))
            .setRightButton(getString(R.string.account_send_action))
            .setLeftButtonTextColor(linkColor)
            .setRightButtonTextColor(linkColor)
            .setListener(object : CommonDialog.OnItemClickListener {
                override fun click(dialog: CommonDialog, position: Int) {
                    if (position == 2) {
                        this@SessionBaseActivity.onResendCode()
                    }
                }
            })
            .apply {
                setCanceledOnTouchOutside(true)
            }
            .show()
    }

    /**
     * Position 2 opens the customer-service page built by SnowBall.buildUrl.
     */
    protected fun showCustomerServiceDialog() {
        if (isFinishing) {
            return
        }
        val linkColor = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this)
        CommonDialog.create(this).setTitleText(getString(R.string.account_unable_receive_code_title))
            .setContent(getString(R.string.account_check_junk_box))
            .setLeftButton(getString(R.string.common_cancel))
            .setRightButton(getString(R.string.account_customer_service))
            .setLeftButtonTextColor(linkColor)
            .setRightButtonTextColor(linkColor)
            .setListener {
                _, position ->
                if (position == 2) {
                    val url = SnowBall.buildUrl("/service/customservice")
                    DefaultUrlOpener.open(this, url)
                }
            }
            .apply {
                setCanceledOnTouchOutside(true)
            }
            .show()
    }

    /**
     * Position 2 opens customer service and position 0 asks the subclass to resend; other
     * positions are ignored.
     */
    protected fun showVoiceVerifyDialog() {
        if (isFinishing()) return
        val linkColor = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this)
        CommonDialog.create(this).setTitleText(getString(R.string.account_voice_verify))
            .setContent(getString(R.string.account_unable_receive_code_description))
            .setLeftButton(getString(R.string.account_voice_verification))
            .setRightButton(getString(R.string.account_customer_service))
            .setLeftButtonTextColor(linkColor)
            .setRightButtonTextColor(linkColor)
            .setDialogCancelable(true)
            .setListener { _, position ->
                if (position == 2) {
                    val url = SnowBall.buildUrl("/service/customservice")
                    DefaultUrlOpener.open(this, url)
                } else if (position == 0) {
                    this@SessionBaseActivity.onResendCode()
                }
            }
            .apply {
                setCanceledOnTouchOutside(true)
            }
            .show()
    }

    /**
     * Formats the path with Locale.CHINA; for example, area code "86" and mobile "123" give
     * "/devicelock/verify?phone=123&area_code=86". Request code 1000 is the one onActivityResult
     * checks.
     */
    private fun openDeviceLockVerify(areaCode: String, mobile: String) {
        val intent = Bundle()
        val pathFormat = String.format(Locale.CHINA, "/devicelock/verify?phone=%s&area_code=%s", mobile, areaCode)
        val url = SnowBall.buildUrl(pathFormat)
        intent.putParcelable("extra_event", H5Event())
        DefaultUrlOpener.openForResult(this, url, 1000)
    }

    /**
     * Makes the field focusable in both modes before requesting focus, then sets the given
     * activity's window to keep the soft keyboard visible.
     */
    protected fun focusInput(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // Opens the keyboard for the focused field.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Uses the focused view's window token, or the token of a new View when nothing has focus.
     */
    protected fun hideKeyboard() {
        val mgr = getSystemService("input_method") as InputMethodManager
        val currentFocusView = getCurrentFocus()
        mgr.hideSoftInputFromWindow((currentFocusView ?: View(this)).windowToken, 0)
    }

    /**
     * True only in the app whose package is "com.sollenex.android" and when the onCreate flag is
     * set.
     */
    protected fun isForceBindEnabled(): Boolean {
        return "com.sollenex.android" == App.INSTANCE.packageName && forceBindEnabled
    }

    /**
     * On every layout pass, heightDiff is the root view height minus the visible frame bottom, and
     * gap is how far the button's bottom extends below that frame. With a root height of 2000 and
     * a frame bottom of 1200, heightDiff is 800. If the button ends at 1300, gap is 100 and the
     * root scrolls to 120. Scrolling then stays locked until heightDiff equals the baseline again,
     * when it resets to 0.
     */
    protected fun addKeyboardScrollListener(root: View, button: View) {
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            root.getWindowVisibleDisplayFrame(r)
            val heightDiff = root.rootView.height - r.bottom
            val location = IntArray(2)
            button.getLocationInWindow(location)
            val gap = location[1] + button.height - r.bottom

            // The first measurement becomes the baseline that the reset branch compares against.
            if (keyboardHeight == -1) keyboardHeight = heightDiff

            if (scrollAllowed && heightDiff > 200 && gap > 0) {
                root.scrollTo(0, (gap + 20))
                scrollAllowed = false
            } else if (!scrollAllowed && heightDiff == keyboardHeight) {
                root.scrollTo(0, 0)
                scrollAllowed = true
            }
        }
    }

    /**
     * Handles only request 1000 with RESULT_OK and data. The H5Event params are parsed as an
     * XidSession and passed to onLoginResult. A missing event, bad JSON, or an exception thrown
     * inside onLoginResult all end in the same toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            val event = data.getParcelableExtra<H5Event>("extra_event")
            try {
                val session = GsonHolder.gson.fromJson(event.params, XidSession::class.java)
                this@SessionBaseActivity.onLoginResult(session)
            } catch (e: Exception) {
                ErrorNotifier.showToast("验证失败，请重新尝试")
            }

        }
    }

    override fun onStop() {
        // Hides any loading indicator when the page leaves the foreground, before the default stop
        // handling.
        this@SessionBaseActivity.hideLoading()
        super.onStop()
    }

    override fun onDestroy() {
        // Removes the pending tick so it cannot call into a destroyed activity; unlike
        // cancelCountdown, this does not touch the send button.
        countdownTask?.let { handler?.removeCallbacks(it) }
        super.onDestroy()
    }

    companion object
}
