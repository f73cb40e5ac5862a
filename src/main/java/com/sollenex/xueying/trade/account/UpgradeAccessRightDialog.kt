/*
 * Shows a dialog that asks for a six-digit SMS code and uses it to raise the current account's
 * access rights. On attach it requests a code, keeps the returned verification id, and starts a
 * 60-second countdown that locks the resend button. The code is submitted when the input completes
 * or on an IME done or enter action. Submission logs in with the code and id; either outcome is
 * reported to the registered listener and closes the dialog. A custom keyboard replaces the system
 * one and shifts the dialog up by half its height.
 */
package com.sollenex.xueying.trade.account

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.CustomKeyboardHelper
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.NumberFormatUtils
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi
import com.sollenex.xueying.trade.account.model.Mobile
import com.sollenex.xueying.trade.account.model.VerifyCodeResult
import com.sollenex.xueying.trade.account.model.XidSession
import com.sollenex.xueying.trade.base.ThemeManager as XYTradeModule
import com.sollenex.xueying.trade.view.RectInputView
import com.sollenex.xueying.trade.view.RectInputView as VerifyCodeInputView

/**
 * 短信验证码验证弹窗，用于升级访问权限
 */
class UpgradeAccessRightDialog(
    private val activity: Activity,
    val mobile: Mobile,
    private var geeTestParams: Map<String, String>?
) : CommonDialog(activity) {

    /**
     * Assigned only in setupKeyboard at the end of init, so nothing earlier in init may call
     * showKeyboard.
     */
    private lateinit var keyboard: CustomKeyboardHelper

    // views
    private val verifyCodeInput: VerifyCodeInputView
    private val titleView: TextView

    private val closeButton: ImageView
    /**
     * Latest code-request response, replaced by each successful request including the voice
     * resend; null until one succeeds, which makes submitVerifyCode report failure.
     */
    private var verifyCodeResult: VerifyCodeResult? = null
    /**
     * Created on the first startCountdown and reused afterwards, so stopCountdown and
     * onCountdownFinished do nothing before any code has been sent.
     */
    private var handler: Handler? = null
    private var countdownRunnable: Runnable? = null
    /**
     * Seconds left before resending is allowed, counted down from 60 by countdownRunnable.
     */
    private var countdown: Int = 0
    private var upgradeAccessRightListener: OnUpgradeAccessRightListener? = null

    init {
        val inflater = activity.layoutInflater.cloneInContext(
                ContextThemeWrapper(
                activity, XYTradeModule.getInstance().currentThemeRes)
        )
        // The layout inflater is cloned with the module's current theme so theme attributes in the
        // layout resolve against it rather than the activity's own theme.
        val contentView = inflater.inflate(R.layout.xy_trade_dialog_verify_code_view, null)

        // These fields must be assigned before setupKeyboard runs, because it builds the keyboard
        // around verifyCodeInput.
        verifyCodeInput = contentView.findViewById(R.id.password) as VerifyCodeInputView
        verifyCodeInput.setShowFixedLengthInput(true)
        verifyCodeInput.setPasswordLength(6)
        verifyCodeInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 检查actionId是否为IME_ACTION_DONE(6)或回车键
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event?.action == KeyEvent.ACTION_DOWN)) {
                    // 仅在输入框已填写验证码时触发
                    if (!TextUtils.isEmpty(verifyCodeInput.text!!.toString())) {
                        submitVerifyCode()
                        return true // 消耗事件
                    }
                }
                return false // 不处理
            }
        })

        titleView = contentView.findViewById(R.id.title) as TextView
        closeButton = contentView.findViewById(R.id.close_dialog) as ImageView

        titleView.text = activity.getString(R.string.account_enter_verification_code)

        val maskedPhone = NumberFormatUtils.maskSegment(mobile.number, 3, 7)
        val subtitleText = contentView.findViewById(R.id.order_broker_name) as TextView
        subtitleText.text = "验证码已发送至 $maskedPhone"

        // 设置对话框样式
        if (dialogLayout != null) {
            // dialogLayout comes from CommonDialog; the null check keeps the styling from running
            // when the base dialog has no such layout.
            dialogLayout.setBackgroundResource(R.color.transparent) // 透明底色
            setTitleLine2Visible(false)
            setTitleLineVisible(false)
        }

        val sendCodeView = contentView.findViewById(R.id.verify_code_send_code) as TextView
        // Manual resend as SMS; because withVoice is false, a successful reply restarts the
        // countdown and disables this view again.
        sendCodeView.setOnClickListener { _ -> requestVerifyCode("SMS_CODE", mobile.areaCode, mobile.number, false, null) }

        val unableReceiveCodeView = contentView.findViewById(R.id.unable_receive_code) as TextView
        unableReceiveCodeView.setOnClickListener { _ -> showUnableReceiveCodeDialog() }

        // Must precede setupKeyboard and any countdown update, since those look up views through
        // the dialog's findViewById, which only finds them once the content is attached.
        addContentView(contentView)
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        // Besides notifying the listener, the countdown callbacks are removed so none fire after
        // dismissal.
        closeButton.setOnClickListener { _ ->
            upgradeAccessRightListener?.onDialogCancelled()
            stopCountdown()
            dismiss()
        }

        // 密码输入完成监听
        verifyCodeInput.setPasswordInputListener(object :
            RectInputView.OnPasswordCompleteListener {
            override fun onComplete() {
                submitVerifyCode()
            }
        })

        // 初始化键盘
        setupKeyboard()
    }

    private fun showUnableReceiveCodeDialog() {
        val themeColor = DisplayUtils.getThemeColor(R.attr.attr_light_blue, context)
        val dialog = CommonDialog.create(context)
            .setTitleText(context.getString(R.string.account_unable_receive_code_title))
            .setContent(context.getString(R.string.account_unable_receive_text_message))
            .setLeftButton(context.getString(R.string.common_cancel))
            .setRightButton(context.getString(R.string.account_send_action))
            .setLeftButtonTextColor(themeColor)
            .setRightButtonTextColor(themeColor)
            .setListener(object :
            CommonDialog.OnItemClickListener {
            override fun click(dialog: CommonDialog, which: Int) {
                // Only which == 2 starts a request; it asks for a voice code, so no countdown
                // starts and the resend button keeps its current state.
                if (which == 2) {
                    requestVerifyCode("SMS_CODE", mobile.areaCode, mobile.number, true, null)
                }
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Runs each time the dialog's window is attached, so every show sends a fresh code
     * automatically.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 自动请求验证码
        requestVerifyCode("SMS_CODE", mobile.areaCode, mobile.number, false, null)
    }

    override fun onStop() {
        super.onStop()
        stopCountdown()
    }

    private fun submitVerifyCode() {
        if (verifyCodeResult != null) {
            val verifyCodeResult = verifyCodeResult!!
            // Uses the verification id from the most recent successful request, so a code from an
            // earlier SMS may no longer match.
            submitSmsCode(verifyCodeResult.verificationId, 4)
        } else {
            // The dialog stays open here, unlike the failure path in submitSmsCode.
            upgradeAccessRightListener?.onAccessRightUpgradeFailed()
        }
    }

    private fun requestVerifyCode(
        loginType: String,
        areaCode: String,
        mobile: String,
        withVoice: Boolean,
        appSource: String?
    ) {
        AccountApi.getInstance().requestVerificationCode(
            loginType,
            areaCode,
            mobile,
            withVoice,
            appSource,
            geeTestParams,
            object : ResponseListener<VerifyCodeResult> {
                override fun onResponse(response: VerifyCodeResult?) {
                    // Stored even when null, which sends later submissions down the failure
                    // branch.
                    verifyCodeResult = response
                    if (!withVoice) {
                        startCountdown(areaCode, mobile)
                        setSendCodeEnabled(false)
                    }
                }

                override fun onErrorResponse(error: SNBFClientException?) {
                    ErrorNotifier.showError(error, true)
                }
            })
    }

    private fun submitSmsCode(
        verifyCodeId: String,
        verifyType: Int
    ) {
        val verifyCode = verifyCodeInput.text.toString()
        // Logs in with the typed code and the verification id; the unused optional arguments are
        // passed as null or false.
        AccountApi.getInstance().login(
            "SNB_SMS",
            mobile.areaCode,
            mobile.number,
            verifyCode,
            verifyCodeId,
            null,
            null,
            null,
            verifyType,
            false,
            null,
            null,
            null,
            object : ResponseListener<XidSession> {
                override fun onResponse(response: XidSession?) {
                    // The new session is handed to AccountManager before the listener hears of
                    // success, so a listener that reads the session gets the upgraded one.
                    AccountManager.getInstance().updateSession(response, true)
                    upgradeAccessRightListener?.onAccessRightUpgraded()
                    stopCountdown()
                    dismiss()
                }

                override fun onErrorResponse(error: SNBFClientException?) {
                    // Any server error, including a wrong code, ends the flow: the dialog closes
                    // and the caller must open it again to retry.
                    ErrorNotifier.showError(error, true)
                    upgradeAccessRightListener?.onAccessRightUpgradeFailed()
                    stopCountdown()
                    dismiss()
                }
            })
    }

    /**
     * The listener is read only when a result arrives or the close button is pressed, so it can be
     * set after create but should be set before show.
     */
    fun setOnUpgradeAccessRightListener(onUpgradeAccessRightListener: OnUpgradeAccessRightListener) {
        this.upgradeAccessRightListener = onUpgradeAccessRightListener
    }

    private fun startCountdown(areaCode: String, mobile: String) {
        if (handler == null) {
            handler = Handler()
        }
        val h = handler
        val r = countdownRunnable
        // Removing the previous runnable first keeps a resend from running two countdowns that
        // would each tick once a second.
        if (r != null) {
            h?.removeCallbacks(r)
        }
        countdown = 60
        // Trace: the text shows 60 at once; each tick decrements and reposts, giving 59…1, and the
        // tick that reaches 0 re-enables the button and posts nothing more, about 60 s after the
        // start.
        countdownRunnable = object : Runnable {
            override fun run() {
                countdown--
                if (countdown < 0) {
                    stopCountdown()
                } else if (countdown == 0) {
                    onCountdownFinished()
                    setSendCodeEnabled(true)
                    handler?.removeCallbacks(this)
                } else {
                    setSendCodeEnabled(false)
                    updateSendCodeText(countdown)
                    // The next tick is scheduled only here, so the chain ends by itself at 0.
                    handler?.postDelayed(this, 1000L)
                }
            }
        }
        handler?.postDelayed(countdownRunnable, 1000)
        updateSendCodeText(countdown)
    }

    /**
     * Also run from onStop and every dismissal path, leaving the button enabled with its default
     * label.
     */
    private fun stopCountdown() {
        val h = handler
        val r = countdownRunnable
        if (r != null) {
            h?.removeCallbacks(r)
        }
        setSendCodeEnabled(true)
    }

    /**
     * Only shows the number; enabling or disabling is left to setSendCodeEnabled.
     */
    private fun updateSendCodeText(time: Int) {
        val sendCodeView = findViewById(R.id.verify_code_send_code) as XmlCustomTextView
        sendCodeView.text = "${time}S后重新获取"
    }

    private fun onCountdownFinished() {
        val h = handler
        val r = countdownRunnable
        if (r != null) {
            h?.removeCallbacks(r)
        }
        setSendCodeEnabled(true)
    }

    /**
     * Disabling keeps the current label so countdown text can show, and enabling restores the
     * default send label.
     */
    private fun setSendCodeEnabled(enabled: Boolean) {
        val sendCodeView = findViewById(R.id.verify_code_send_code) as XmlCustomTextView
        sendCodeView.isEnabled = enabled
        if (enabled) {
            val sendCodeView = findViewById(R.id.verify_code_send_code) as XmlCustomTextView
            sendCodeView.text = activity.getString(R.string.account_send_verification_code)
        }
    }

    /**
     * The keyboard is given the dialog's background frame as its container, so it is drawn inside
     * the dialog rather than the activity.
     */
    private fun setupKeyboard() {
        // 创建自定义键盘
        keyboard = CustomKeyboardHelper(activity, verifyCodeInput)
        // 获取对话框的根布局
        val dialogView =
            findViewById(R.id.common_dialog_background) as FrameLayout
        // 设置父容器（Dialog的根布局）
        keyboard.setParentContainer(dialogView)

        keyboard.setVisibilityListener(object :
            CustomKeyboardHelper.OnVisibilityChangeListener {
            override fun onVisibilityChanged(isVisible: Boolean) {
                // The shift does not depend on isVisible; it uses the measured keyboard height,
                // e.g. 600 px gives an offset of -300 px over 200 ms.
                val keyboardHeight = keyboard.getView().measuredHeight
                val offset = 0 - keyboardHeight / 2
                val animation = TranslateAnimation(
                    0f,
                    0f,
                    0f,
                    offset.toFloat()
                )
                animation.duration = 200
                dialogLayout.startAnimation(animation)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                    }

                    // After the slide, the final position is set by updateDialogPosition, and the
                    // zero translation keeps the finished animation from moving the layout again.
                    override fun onAnimationEnd(animation: Animation) {
                        val kh = keyboard.getView().measuredHeight
                        updateDialogPosition(kh)
                        val rawAnimation = TranslateAnimation(
                            0f,
                            0f,
                            0f,
                            0f
                        )
                        this@UpgradeAccessRightDialog.dialogLayout.setAnimation(rawAnimation)
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
            }
        })
        // 点击输入框显示键盘
        verifyCodeInput.setOnTouchListener(View.OnTouchListener { _, _ ->
            showKeyboard(verifyCodeInput)
            false
        })
        // 首次显示键盘
        showKeyboard(verifyCodeInput)
    }

    /**
     * Focus is requested first so the keyboard is attached to the focused input.
     */
    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        keyboard.show(5, editText,
            EmptyKeyboardListener
        )
    }

    /**
     * 访问权限升级结果监听器
     */
    interface OnUpgradeAccessRightListener {
        /**
         * 权限更新成功
         */
        fun onAccessRightUpgraded()

        /**
         * 权限更新失败
         */
        fun onAccessRightUpgradeFailed()

        /**
         * 对话框被取消
         */
        fun onDialogCancelled()
    }

    /**
     * Key callbacks are ignored; submission depends only on the completion and editor action
     * listeners set in init.
     */
    private object EmptyKeyboardListener :
        CustomKeyboardHelper.OnKeyInputListener {
        override fun onKeyInput(editText: EditText?, i: Int) {
        }
    }

    companion object {
        /**
         * 创建验证码对话框
         */
        fun create(
            activity: Activity,
            mobile: Mobile,
            geeTestParams: Map<String, String>?
        ): UpgradeAccessRightDialog {
            // Equivalent to calling the constructor; the caller still has to set the listener and
            // show the dialog.
            return UpgradeAccessRightDialog(activity, mobile, geeTestParams)
        }
    }
}
