/*
 * Manages the trade account's time-based password: it generates a secret key, shows it and copies
 * it to the clipboard for a token app, deletes it, and switches the time-based password on or off.
 * Two pieces of state drive the click handlers: `settings`, which comes from getGlobalSettings,
 * and `generated`, which comes from checkSecretKeyValid. Both are reloaded by refreshAccountState
 * in onResume and after each successful server call. Turning the switch on goes through
 * TradeAuthManager.authenticate. Turning it off, and returning from RetrievePasswordActivity, both
 * end in createToken, which sends false to enableTimebasedPassword.
 */
package com.sollenex.xueying.trade.token

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.SwitchView
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.base.SnowBall
import com.sollenex.xueying.trade.OrderActionHelper
import com.sollenex.xueying.trade.OrderActionListener
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.TradeAuthHelper
import com.sollenex.xueying.trade.TradeAuthManager
import com.sollenex.xueying.trade.account.RetrievePasswordActivity
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.account.model.AccountSettings
import com.sollenex.xueying.trade.account.model.Profile
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.account.model.VerifyCodeResult
import com.sollenex.xueying.trade.base.XYModuleBaseActivity

/**
 * Also serves as an OrderActionListener, so it exposes the trade `account` that OrderActionHelper
 * needs when it handles expired-token errors.
 */
class TokenActivity : XYModuleBaseActivity(), OrderActionListener {

    /**
     * Comes from the launching intent and may be null; its email feeds the reset screen and its
     * mobile number feeds the clipboard text.
     */
    private var profile: Profile? = null
    /**
     * Stays null until the first getGlobalSettings response, so the `== true` checks in the click
     * handlers treat "not loaded yet" as disabled.
     */
    private var settings: AccountSettings? = null
    /**
     * Whether a valid secret key exists on the server; it is set only through updateCreateState.
     */
    private var generated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_token)
        // The profile is read before any listener can use it.
        profile = intent.getParcelableExtra("extra_profile")
        // finish() here does not return from onCreate, so the listeners below are still bound
        // while the activity closes.
        ensureAccount()
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns, including after RetrievePasswordActivity, so the
        // switch and the labels reflect the server state.
        refreshAccountState()
    }

    /**
     * The cast assumes the manager's fdAccount is a TradeAccount; this getter is passed to
     * handleApiError on retries.
     */
    override val account: TradeAccount
        get() = XYTradeAccountManager.getInstance().fdAccount as TradeAccount

    fun ensureAccount() {
        setupActionBar()
        val tradeBinding = XYTradeAccountManager.getInstance().session?.getBinding()
        // The screen closes when there is no session binding or its fdTrade is null or empty.
        if (tradeBinding == null || TextUtils.isEmpty(tradeBinding.fdTrade)) {
            finish()
        }
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.tokenCreateLayout)!!.setOnClickListener {
            // The enabled check comes first, so an active time-based password blocks regeneration
            // even when a key already exists.
            when {
                settings?.enalbeTimebasedPassword == true -> {
                    showInactiveDialog()
                }

                generated -> {
                    showRegenerateDialog()
                }

                else -> {
                    fetchSecretKey()
                }
            }
        }
        findViewById<View>(R.id.tokenDelete)!!.setOnClickListener {
            when {
                settings?.enalbeTimebasedPassword == true -> {
                    showInactiveDialog()
                }

                // When no key has been generated, tapping delete does nothing.
                generated -> {
                    showDeleteDialog()
                }

                else -> {

                }
            }
        }
        findViewById<SwitchView>(R.id.tokenEnableState).setOnClickListener {
            // 立即恢复原状态，通过各种api成功后再改成点击后的状态
            findViewById<SwitchView>(R.id.tokenEnableState).isOpened = !findViewById<SwitchView>(
                    R.id.tokenEnableState
            ).isOpened
            // Uses the state from before the tap. With a key, toggleToken authenticates; without
            // one, the user is only told to generate a key first.
            if (generated) {
                toggleToken()
            } else {
                showGenerateDialog()
            }
        }
        findViewById<ImageView>(R.id.backButton)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.tokenHelp)!!.setOnClickListener {
            DefaultUrlOpener.open(
                    this,
                    SnowBall.buildUrl("/help/detail/safty/xykey")
            )
        }

        // Starts the retrieve-password flow with request code 1000, which onActivityResult
        // matches. A null profile or email sends a null account extra.
        findViewById<TextView>(R.id.tokenReset)!!.setOnClickListener {
            val intent = Intent(this, RetrievePasswordActivity::class.java)
            intent.putExtra(
                    "extra_mode",
                    1007
            )
            intent.putExtra("extra_account", profile?.email?.address)
            startActivityForResult(intent, 1000)
        }
    }

    private fun showGenerateDialog() {
        CommonDialog.createWithMessage(
                this,
                getString(R.string.auth_need_generate_title),
                getString(R.string.auth_need_generate_desc),
                getString(R.string.common_ok),
                null
        ).setDialogCancelable(true).show()
    }

    /**
     * Deletion only goes ahead through the confirm button; cancelling or dismissing the dialog
     * leaves the key in place.
     */
    private fun showDeleteDialog() {
        CommonDialog.createWithMessage(
                this,
                getString(R.string.auth_delete_title),
                getString(R.string.auth_delete_desc),
                getString(R.string.common_cancel),
                getString(R.string.common_confirm)
        ).setDialogCancelable(true).setListener { _, clickButton ->
            // 2: confirm button
            if (clickButton == 2) {
                deleteToken()
            }
        }.show()
    }

    /**
     * Regenerating replaces the existing key by calling fetchSecretKey again, but only after
     * confirmation.
     */
    private fun showRegenerateDialog() {
        CommonDialog.createWithMessage(
                this,
                getString(R.string.auth_regenerate_title),
                getString(R.string.auth_regenerate_desc),
                getString(R.string.common_cancel),
                getString(R.string.common_confirm)
        ).setDialogCancelable(true).setListener { _, clickButton ->
            // 2: confirm button
            if (clickButton == 2) {
                fetchSecretKey()
            }
        }.show()
    }

    private fun showInactiveDialog() {
        CommonDialog.createWithMessage(
                this,
                getString(R.string.auth_inactive_title),
                getString(R.string.auth_inactive_desc),
                getString(R.string.common_ok),
                null
        ).setDialogCancelable(true).show()
    }

    /**
     * The token may be null when the response has no "secret_key" field; the dialog then shows
     * empty text.
     */
    private fun showTokenDialog(token: String?) {
        val contentView = LayoutInflater.from(this).inflate(
                R.layout.xy_trade_widget_token_dialog_content,
                null
        )
        contentView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        contentView.findViewById<TextView>(R.id.token_show_number).text = token
        val dialog =
                CommonDialog.create(this)
                        .setTitleText(getString(R.string.auth_generate_succeed))
                        .addContentView(contentView)
                        .setLeftButton(getString(R.string.auth_open_token_app))
                        .setListener { _, clickButton ->
                            // 0: left button
                            if (clickButton == 0) {
                                copyToken(token)
                            }
                        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * The clipboard text is the key, '#', the profile's mobile number, then fixed text. With key
     * "K1" and no mobile, String.format gives "K1#null from acmefin …", because a null argument
     * prints as "null".
     */
    private fun copyToken(token: String?) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip =
                ClipData.newPlainText(
                        "acmefin-token",
                        String.format(
                                "%s#%s from acmefin 若使用其他令牌验证程序请删除#之后的文字",
                                token,
                                profile?.mobile?.number
                        )
                )

        // When the named token app is installed, the user is sent straight to it to bind the
        // copied key; otherwise a dialog tells them no token app is available.
        if (TokenAppLauncher.isPackageInstalled(this, "com.zalrino.android.token")) {
            TokenAppLauncher.launchBind(this)
        } else {
            CommonDialog.createWithMessage(
                    this,
                    getString(R.string.auth_no_token_app),
                    getString(R.string.auth_token_app_download),
                    getString(R.string.common_ok),
                    null
            ).setDialogCancelable(true).show()
        }
    }

    /**
     * The switch was already flipped back in the click handler, so isOpened still holds the old
     * state. If it was off, enable is true and success opens it; if it was on, enable is false and
     * success runs createToken to turn it off on the server.
     */
    private fun toggleToken() {
        val enable = !findViewById<SwitchView>(R.id.tokenEnableState).isOpened
        TradeAuthManager.getInstance()
                .authenticate(
                        this,
                        enable,
                        object : TradeAuthManager.AuthResultCallback {
                            override fun onSuccess() {
                                if (enable) {
                                    findViewById<SwitchView>(R.id.tokenEnableState).isOpened = enable
                                    refreshAccountState()
                                } else {
                                    createToken()
                                }
                            }

                            // A failed or cancelled authentication leaves the switch in its
                            // restored state.
                            override fun onFailure() {

                            }
                        }
                )
    }

    /**
     * All three values default to null on the toggle path. Only onActivityResult supplies the
     * email, code and verification id from the reset flow.
     */
    private fun createToken(
            email: String? = null,
            verifyCode: String? = null,
            verificationId: String? = null
    ) {
        // The false argument asks the server to turn the time-based password off, whichever path
        // led here.
        AccountRepository.getInstance().enableTimebasedPassword(
                XYTradeAccountManager.getInstance().xid,
                false,
                email,
                verifyCode,
                verificationId,
                null,
                object : HostBoundListener<JsonObject?>(this) {
                    override fun onResponse(result: JsonObject?) {
                        // The switch is closed right away, before refreshAccountState brings back
                        // the confirmed settings.
                        findViewById<SwitchView>(R.id.tokenEnableState).isOpened = false
                        refreshAccountState()
                    }

                    override fun onErrorResponse(error: SNBFClientException?) {
                        ErrorNotifier.showError(error, true)
                    }
                }
        )
    }

    /**
     * Sets `generated` to true before refreshing, so the delete row and the label change at once
     * without waiting for checkSecretKeyValid.
     */
    private fun fetchSecretKey() {
        AccountRepository.getInstance().createSecretKey(
                XYTradeAccountManager.getInstance().xid,
                object : HostBoundListener<JsonObject?>(this) {
                    override fun onResponse(result: JsonObject?) {
                        val secretKey = result?.get("secret_key")?.asString
                        updateCreateState(true)
                        refreshAccountState()
                        showTokenDialog(secretKey)
                    }

                    override fun onErrorResponse(error: SNBFClientException?) {
                        // For an expired-token API error, OrderActionHelper re-authenticates and
                        // then this same request runs again; any other error goes to
                        // ErrorNotifier.
                        if(error is SNBFApiError && TradeAuthHelper.isTokenExpiredCode(error.errorCode) ){
                            OrderActionHelper.instance.handleApiError(this@TokenActivity, account, error, object: OrderActionHelper.OrderResultListener{
                                override fun onResult(success: Boolean) {
                                    if(success){
                                        fetchSecretKey()
                                    }
                                }
                            })
                        }else{
                            ErrorNotifier.showError(error, false)
                        }
                    }
                }
        )
    }

    /**
     * Unlike fetchSecretKey, success does not clear `generated` directly. The delete row hides
     * only when the checkSecretKeyValid call inside refreshAccountState answers false.
     */
    private fun deleteToken() {
        AccountRepository.getInstance().deleteSecretKey(
                XYTradeAccountManager.getInstance().xid,
                object : HostBoundListener<JsonObject?>(this) {
                    override fun onResponse(result: JsonObject?) {
                        refreshAccountState()
                    }

                    override fun onErrorResponse(error: SNBFClientException?) {
                        // Uses the same expired-token retry as fetchSecretKey, calling deleteToken
                        // again once the helper reports success.
                        if(error is SNBFApiError && TradeAuthHelper.isTokenExpiredCode(error.errorCode)){
                            OrderActionHelper.instance.handleApiError(this@TokenActivity, account, error, object: OrderActionHelper.OrderResultListener{
                                override fun onResult(success: Boolean) {
                                    if(success){
                                        deleteToken()
                                    }
                                }
                            })
                        }else{
                            ErrorNotifier.showError(error, false)
                        }
                    }
                }
        )
    }

    /**
     * Sends two independent requests whose replies can arrive in either order. Each updates a
     * separate part of the screen: settings drive the switch, icon and reset row, and validity
     * drives the generated label and delete row.
     */
    private fun refreshAccountState() {
        AccountRepository.getInstance().getGlobalSettings(
                XYTradeAccountManager.getInstance().xid,
                object : HostBoundListener<AccountSettings>(this) {
                    override fun onResponse(result: AccountSettings) {
                        applySettings(result)
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                        // A failed settings load shows a toast only for API errors; other client
                        // errors are not shown.
                        if (error is SNBFApiError) {
                            ErrorNotifier.showToast(error.message)
                        }
                    }
                }
        )
        AccountRepository.getInstance().checkSecretKeyValid(
                XYTradeAccountManager.getInstance().xid,
                object : HostBoundListener<Boolean>(this) {
                    override fun onResponse(valid: Boolean) {
                        updateCreateState(valid)
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                        ErrorNotifier.showError(error, true)
                    }
                }
        )
    }

    private fun applySettings(settings: AccountSettings) {
        this.settings = settings
        // Clickability and visibility are set here, so the switch is usable only after settings
        // have loaded at least once.
        findViewById<SwitchView>(R.id.tokenEnableState).isOpened = settings.enalbeTimebasedPassword
        findViewById<SwitchView>(R.id.tokenEnableState).isClickable = true
        findViewById<SwitchView>(R.id.tokenEnableState).visibility = View.VISIBLE
        findViewById<View>(R.id.tokenCreateLayout)!!.isClickable = true

        findViewById<ImageView>(R.id.tokenIcon)
                .setImageResource(
                        if (settings.enalbeTimebasedPassword) R.drawable.icon_token_used else R.drawable.icon_token_not_used
                )

        // The reset entry and its divider show only while the time-based password is enabled.
        findViewById<TextView>(R.id.tokenReset)!!.visibility =
                if (settings.enalbeTimebasedPassword) View.VISIBLE else View.GONE

        findViewById<View>(R.id.divider)!!.visibility =
                if (settings.enalbeTimebasedPassword) View.VISIBLE else View.GONE
    }

    /**
     * The parameter has the same name as the field, so `this.` is needed to store it.
     */
    private fun updateCreateState(generated: Boolean) {
        this.generated = generated
        findViewById<TextView>(R.id.tokenCreateState).setText(
                if (generated) {
                    R.string.auth_generated
                } else {
                    R.string.auth_ungenerated
                }
        )
        // The delete row is visible only when a key exists, which matches the no-op delete branch
        // in bindClickListeners.
        findViewById<View>(R.id.tokenDeleteLayout)!!.visibility =
                if (generated) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tokenDeleteDesc)!!.text =
                String.format("(%s)", getString(R.string.auth_delete_explain))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the reset flow started with request code 1000 is handled.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            val email = data?.getStringExtra("extra_email")
            val verifyCode = data?.getStringExtra("extra_verify_code")
            // A null data intent makes every value null, so createToken is then called with no
            // verification details.
            val verifyResult = data?.getParcelableExtra<VerifyCodeResult>("extra_verify_code_result")
            createToken(email, verifyCode, verifyResult?.verificationId)
        }
    }

    companion object {
    }

}
