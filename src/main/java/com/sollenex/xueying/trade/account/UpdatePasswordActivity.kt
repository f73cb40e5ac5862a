/*
 * Screen for changing the login password, or for setting one when the verification type isn't
 * "PASSWORD". onCreate picks the verification type and the xid/session pair. setupViews then shows
 * or hides the old-password cell, sets the title and wires every field so each focus or text
 * change reruns updateButtonState. Tapping the next-step button runs validateAndSubmit, which
 * checks the fields locally and only then calls requestPasswordChange; that call's listener closes
 * the screen on success. A global-layout listener from watchKeyboard scrolls the root so the
 * button stays above the soft keyboard.
 */
package com.sollenex.xueying.trade.account

import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.message.MessageBus
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINEditText
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.AuthModels.PlaceholderResult
import com.sollenex.xueying.trade.R.attr as Attr
import com.sollenex.xueying.trade.R.color as Color
import com.sollenex.xueying.trade.R.id as Id
import com.sollenex.xueying.trade.R.layout as Layout2
import com.sollenex.xueying.trade.R.string as StringIds
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.view.TextWatcherAdapter

class UpdatePasswordActivity : XYModuleBaseActivity() {
    /**
     * Account id sent with the request; stays 0 when there is no session and the intent carries no
     * "extra_xid".
     */
    private var xid: Long = 0
    private var sessionId: String? = null
    /**
     * Mode that drives the screen: "PASSWORD" shows and requires the old password, any other value
     * hides that cell, and "SET_PASSWORD_SMS_CODE" also skips the logout after success.
     */
    private var verificationType: String = "PASSWORD"
    /**
     * True while the root is unscrolled; watchKeyboard flips it so the root scrolls up once per
     * keyboard opening and back once per closing.
     */
    private var scrollReset = true
    /**
     * -1 until the first layout pass, then holds that pass's hidden-height difference, which
     * watchKeyboard treats as the closed-keyboard baseline rather than as the keyboard's size.
     */
    private var keyboardHeight = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setContentView(Layout2.account_update_password_v2)

        // Without this extra the mode stays "PASSWORD".
        if (intent.hasExtra("extra_verification_type")) {
            verificationType = intent.getStringExtra("extra_verification_type")
        }

        val accountManager: XYTradeAccountManager = XYTradeAccountManager.getInstance()
        // A live session supplies both xid and token; otherwise both come from the launching
        // intent, giving xid 0 and a null session id when those extras are absent.
        if (accountManager.session != null) {
            val xidManager: XYTradeAccountManager = XYTradeAccountManager.getInstance()
            xid = xidManager.xid
            val sessionManager = XYTradeAccountManager.getInstance()
            sessionId = sessionManager.sessionToken
        } else {
            xid = intent.getLongExtra("extra_xid", 0)
            sessionId = intent.getStringExtra("extra_session_id")
        }

        this.setupViews()
    }

    private fun setupViews() {
        val rootView = findViewById<View>(Id.root) as LinearLayout
        val nextStepButton = findViewById<View>(Id.account_next_step) as XmlCustomTextView
        // The listener is attached before the fields are wired, so the button is tracked from the
        // first layout pass.
        this.watchKeyboard(rootView, nextStepButton)

        // The old-password cell appears only in "PASSWORD" mode; updateButtonState and the
        // old-versus-new check in validateAndSubmit also consider that field only in this mode.
        if (verificationType == "PASSWORD") {
            val oldPasswordCell = findViewById<View>(Id.update_password_old_cell) as LinearLayout
            oldPasswordCell.visibility = View.VISIBLE
        } else {
            val oldPasswordCell = findViewById<View>(Id.update_password_old_cell) as LinearLayout
            oldPasswordCell.visibility = View.GONE
        }
        (findViewById<View>(Id.nav_back) as ImageView).setOnClickListener { onBackPressed() }
        (findViewById<View>(Id.forget_password) as TextView).setOnClickListener { startActivity(Intent(this@UpdatePasswordActivity, RetrievePasswordActivity::class.java)) }
        val oldPasswordEdit = findViewById<View>(Id.update_password_old_password) as DINEditText
        // A focus change restyles the field's underline and also rechecks the button, because
        // which delete icon is shown depends on the focused field.
        oldPasswordEdit.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            this@UpdatePasswordActivity.updateFocusLine(findViewById(Id.update_password_old_password_line), hasFocus)
            this@UpdatePasswordActivity.updateButtonState()
        }
        val newPasswordEdit = findViewById<View>(Id.update_password_first) as DINEditText
        newPasswordEdit.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            this@UpdatePasswordActivity.updateFocusLine(findViewById(Id.update_password_first_line), hasFocus)
            this@UpdatePasswordActivity.updateButtonState()
        }
        val confirmPasswordEdit = findViewById<View>(Id.update_password_twice) as DINEditText
        confirmPasswordEdit.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            this@UpdatePasswordActivity.updateFocusLine(findViewById(Id.update_password_twice_line), hasFocus)
            this@UpdatePasswordActivity.updateButtonState()
        }
        // Text watchers keep button enablement and delete-icon visibility in step with every edit.
        oldPasswordEdit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                this@UpdatePasswordActivity.updateButtonState()
            }
        })
        newPasswordEdit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                this@UpdatePasswordActivity.updateButtonState()
            }
        })
        confirmPasswordEdit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                this@UpdatePasswordActivity.updateButtonState()
            }
        })
        (findViewById<View>(Id.old_password_delete) as ImageView).setOnClickListener {
            (this@UpdatePasswordActivity.findViewById<View>(Id.update_password_old_password) as DINEditText).setText("")
            // setText also fires the field's text watcher, so this call repeats the same update
            // right away.
            this@UpdatePasswordActivity.updateButtonState()
        }
        (findViewById<View>(Id.update_password_first_delete) as ImageView).setOnClickListener {
            (this@UpdatePasswordActivity.findViewById<View>(Id.update_password_first) as DINEditText).setText("")
            this@UpdatePasswordActivity.updateButtonState()
        }
        (findViewById<View>(Id.update_password_twice_delete) as ImageView).setOnClickListener {
            (this@UpdatePasswordActivity.findViewById<View>(Id.update_password_twice) as DINEditText).setText("")
            this@UpdatePasswordActivity.updateButtonState()
        }
        (findViewById<View>(Id.account_next_step) as XmlCustomTextView).setOnClickListener { this@UpdatePasswordActivity.validateAndSubmit() }
        // The title reads as a reset in "PASSWORD" mode and as a first-time set in every other
        // mode.
        if (verificationType == "PASSWORD") {
            (findViewById<View>(Id.update_password_title) as TextView).text = getString(StringIds.account_reset_login_password)
        } else {
            (findViewById<View>(Id.update_password_title) as TextView).text = getString(StringIds.account_set_login_password)
        }
    }

    /**
     * The button is enabled only when the new and confirm fields are non-empty after trimming; in
     * "PASSWORD" mode the old field must also be non-empty. For example, old "x", new "abc",
     * confirm "" leaves it disabled.
     */
    private fun updateButtonState() {
        val oldPassword = (findViewById<View>(Id.update_password_old_password) as DINEditText).text.toString().trim()
        val newPassword = (findViewById<View>(Id.update_password_first) as DINEditText).text.toString().trim()
        val confirmPassword = (findViewById<View>(Id.update_password_twice) as DINEditText).text.toString().trim()

        val confirmButton = findViewById<View>(Id.account_next_step) as XmlCustomTextView
        confirmButton.isEnabled = newPassword.isNotEmpty() && confirmPassword.isNotEmpty()

        if (verificationType == "PASSWORD") {
            val confirmButton = findViewById<View>(Id.account_next_step) as XmlCustomTextView
            // ANDs into the value set just above, so this step can only disable the button, never
            // enable it.
            confirmButton.isEnabled = confirmButton.isEnabled && oldPassword.isNotEmpty()
        }

        (findViewById<View>(Id.old_password_delete) as ImageView).visibility = View.GONE
        (findViewById<View>(Id.update_password_first_delete) as ImageView).visibility = View.GONE
        (findViewById<View>(Id.update_password_twice_delete) as ImageView).visibility = View.GONE

        // All delete icons are hidden first, then at most one is shown: the icon of the focused
        // field if that field has text, checked in the order old, first, twice.
        if (((findViewById<View>(Id.update_password_old_password) as DINEditText).hasFocus()) && oldPassword.isNotEmpty()) {
            (findViewById<View>(Id.old_password_delete) as ImageView).visibility = View.VISIBLE
        } else if (((findViewById<View>(Id.update_password_first) as DINEditText).hasFocus()) && newPassword.isNotEmpty()) {
            (findViewById<View>(Id.update_password_first_delete) as ImageView).visibility = View.VISIBLE
        } else if (((findViewById<View>(Id.update_password_twice) as DINEditText).hasFocus()) && confirmPassword.isNotEmpty()) {
            (findViewById<View>(Id.update_password_twice_delete) as ImageView).visibility = View.VISIBLE
        }
    }

    /**
     * A focused underline is light blue and 1dp tall (3px at density 3); an unfocused one uses the
     * theme's edit-text line colour and exactly 1px at any density.
     */
    private fun updateFocusLine(focusLine: View, hasFocus: Boolean) {
        val layoutParams = focusLine.layoutParams
        if (hasFocus) {
            focusLine.setBackgroundColor(ResourceUtil.getColor(Color.light_blue))
            layoutParams.height = DisplayUtils.dipToPx(this, 1f).toInt()
        } else {
            focusLine.setBackgroundColor(ResourceUtil.getThemeColor(Attr.attr_edit_text_line, theme))
            layoutParams.height = 1
        }
        // Assigning layoutParams back makes the view re-layout with the new height.
        focusLine.layoutParams = layoutParams
    }

    /**
     * All three fields are trimmed before checking, so leading or trailing spaces never count
     * toward length or equality.
     */
    private fun validateAndSubmit() {
        val oldPassword = (findViewById<View>(Id.update_password_old_password) as DINEditText).text.toString().trim()
        val newPassword = (findViewById<View>(Id.update_password_first) as DINEditText).text.toString().trim()
        val confirmPassword = (findViewById<View>(Id.update_password_twice) as DINEditText).text.toString().trim()
        if (verificationType == "PASSWORD" && oldPassword == "") {
            ErrorNotifier.showToast("旧密码不能为空")
        }
        // The chain runs in this order: confirm field empty, confirm equal to old (only in
        // "PASSWORD" mode), confirm failing the pattern, new field empty, then the two new entries
        // differing. The request is sent only when none of these apply; for example, old "xyz",
        // new "abc12345" and confirm "abc12345" passes every check.
        if (confirmPassword == "") {
            ErrorNotifier.showToast("新密码不能为空")
        } else if (verificationType == "PASSWORD" && oldPassword == confirmPassword) {
            ErrorNotifier.showToast("新旧密码不能相同")
        } else if (!confirmPassword.matches("(?=^.{8,16}$)(?=.*\\d)(?=.*[a-zA-Z]).*$".toRegex())) {
            // 8 to 16 characters with at least one digit and one letter
            ErrorNotifier.showToast(StringIds.account_login_password_rule_tip)
        } else if (newPassword == "") {
            ErrorNotifier.showToast("确认密码不能为空")
        } else if (confirmPassword != newPassword) {
            ErrorNotifier.showToast("两次输入的密码不一致")
        } else {
            requestPasswordChange(oldPassword, newPassword)
        }

        // Runs on every tap, whether validation passed or not.
        hideKeyboard()
    }

    private fun requestPasswordChange(oldPassword: String, newPassword: String) {
        // The loading indicator stays up until one of the two callbacks below hides it.
        showLoading()
        AccountRepository.getInstance().loginAuthWithPassword(xid, sessionId, oldPassword, newPassword, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(response: JsonObject?) {
                this@UpdatePasswordActivity.hideLoading()
                ErrorNotifier.showToast(StringIds.account_reset_login_password_success)
                // Outside "SET_PASSWORD_SMS_CODE" mode the account is logged out with code 1005
                // and a PlaceholderResult is posted on MessageBus before the screen closes.
                if (verificationType != "SET_PASSWORD_SMS_CODE") {
                    XYTradeAccountManager.getInstance().logoutWithNotification(1005)
                    MessageBus.post(PlaceholderResult())
                }
                finish()
            }

            // On failure the screen stays open with its fields intact, so the user can correct
            // them and tap again.
            override fun onErrorResponse(exception: SNBFClientException?) {
                this@UpdatePasswordActivity.hideLoading()
                ErrorNotifier.showError(exception, true)
            }
        })
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view, a new View is used so the call still has a view to read a window
        // token from.
        val localView: View = currentFocus ?: View(this@UpdatePasswordActivity)
        inputMethodManager.hideSoftInputFromWindow(localView.windowToken, 0)
    }

    // Scrolls the root so that the given view stays above the soft keyboard, and back once it closes.
    private fun watchKeyboard(rootView: View, v: View) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val screenHeight = rootView.rootView.height
                // Height of the window hidden below the visible frame; it grows by the keyboard's
                // height while the keyboard is open.
                val heightDiff = screenHeight - r.bottom
                val pos = IntArray(2)
                v.getLocationInWindow(pos)
                // How far the button's bottom edge sits below the visible frame, where a positive
                // value means it is covered. For example, with screen 2000, visible bottom 1200
                // and button bottom 1300, heightDiff is 800 and top is 100, so the root scrolls to
                // 120.
                val top = pos[1] + v.height - r.bottom
                // Only the first layout pass records the baseline; later passes compare against
                // it.
                if (keyboardHeight == -1) {
                    keyboardHeight = heightDiff
                }
                // Scrolls up at most once per opening: the hidden height must exceed 200 px, the
                // button must be covered and the root must still be at rest.
                if (scrollReset && heightDiff > 200 && top > 0) {
                    rootView.scrollTo(0, top + 20)
                    scrollReset = false
                } else if (!scrollReset && heightDiff == keyboardHeight) {
                    rootView.scrollTo(0, 0)
                    scrollReset = true
                }
            }
        })
    }

    companion object
}
