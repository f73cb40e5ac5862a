/*
 * Shows an authorization page on which the logged-in user lets a client app access their account.
 * onCreate reads the client id, scope, redirect URL and state from the launching intent, then
 * fills in the user's avatar and name and requests the client's page info. Only after that info
 * arrives does the confirm button get its click handler, which sends the same four values to
 * authorizeOauth and opens the returned redirect URL in another app. Confirming any error dialog
 * closes the activity with the same bottom slide animation as the close button.
 */
package com.sollenex.android.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountApi
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.temp.AppBaseActivity

class OauthActivity : AppBaseActivity() {
    companion object

    private val clientIcon: NetImageView by bindView(R.id.client_icon)
    private val clientName: TextView by bindView(R.id.client_name)
    private val userAvatar: NetImageView by bindView(R.id.user_avatar)
    private val userName: TextView by bindView(R.id.user_name)
    private val scopeTittle: TextView by bindView(R.id.scope_title)
    private val scopeText: TextView by bindView(R.id.scope_text)
    private val confirmOauth: TextView by bindView(R.id.confirm_oauth)
    private val actionClose: ImageView by bindView(R.id.action_close)

    /**
     * Kept as fields because both loadOauthInfo and authorize send all four again; onCreate checks
     * three of them, scope may stay null.
     */
    private var clientId: String? = null
    private var scope: String? = null
    private var redirectUrl: String? = null
    private var state: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBar = supportActionBar;
        actionBar?.hide()
        title = "示例账号授权"

        setContentView(R.layout.activity_oauth)

        // 获取启动Activity的Intent
        clientId = intent.getStringExtra("extra_client_id")
        scope = intent.getStringExtra("extra_scope")
        redirectUrl = intent.getStringExtra("extra_redirect_url")
        state = intent.getStringExtra("extra_state")

        // Bound before the parameter check, so the user can still close the page when setup stops
        // early.
        actionClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
            }
        })

        // A missing id, redirect URL or state stops setup here, so no request is sent and the
        // confirm button never gets a handler from this class.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUrl) || TextUtils.isEmpty(state)) {
            showMessageDialog("参数错误")
            return
        }

        fillAccountInfo()

        loadOauthInfo()
    }

    private fun fillAccountInfo() {
        val accountSession = AccountSession.getInstance()
        val user = accountSession.logonUser
        // With no logged-in user the avatar and name views keep what the layout gives them.
        if (user != null) {
            userAvatar.setImageUrl(user.profileLargeImageUrl)
            userName.text = user.screenName
        }
    }

    private fun loadOauthInfo() {
        // The confirm handler is set only on a non-null response, so before the page info arrives,
        // or after a failed load, tapping confirm does not call authorize.
        AccountApi.getInstance().getOauthPage(clientId, state, redirectUrl, scope, object : ResponseListener<JsonObject> {

            override fun onResponse(info: JsonObject?) {
                if (info != null) {
                    showClientInfo(info)
                    confirmOauth.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            authorize()
                        }
                    });
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                // Only an SNBFApiError shows a dialog; any other error leaves the page open
                // without a confirm handler.
                when (error) {
                    is SNBFApiError -> {
                        val errorDescription = (error as SNBFApiError).errorDescription
                        showMessageDialog(errorDescription)
                    }
                }
            }

        })
    }

    private fun showClientInfo(info: JsonObject) {
        val name: String? = JsonFieldReader.getString(info, "client_name")
        clientIcon.setImageUrl(JsonFieldReader.getString(info, "client_icon"))
        clientName.setText(name)
        // The client name is inserted into the HTML text and shown in bold.
        scopeTittle.setText(SNBHtmlUtil.fromHtml("你同意 <strong>$name</strong> 获取以下权限", this))

        // Each entry of client_scope becomes one bullet line from its scope_desc; for example two
        // entries give two lines, each starting with a bullet and ending with a newline.
        val scopeArray = info.getAsJsonArray("client_scope")
        val sb = StringBuilder()
        for (scope in scopeArray) {
            sb.append("\u2022 " + JsonFieldReader.getString(scope.asJsonObject, "scope_desc") + " \n")
        }
        scopeText.setText(sb)
    }

    private fun authorize() {
        AccountApi.getInstance().authorizeOauth(clientId, state, redirectUrl, scope, object : ResponseListener<JsonObject> {

            override fun onResponse(info: JsonObject?) {
                if (info != null) {
                    val location: String? = JsonFieldReader.getString(info, "redirect_url")
                    // A missing or empty redirect_url counts as failure and shows a dialog instead
                    // of finishing directly.
                    if (!location.isNullOrEmpty()) {
                        // If opening the URL throws, the exception is logged and the activity
                        // still finishes below.
                        try {
                            // 创建一个Intent，指定回退URL
                            val uri = Uri.parse(location)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        } catch (e: Exception) {
                            LogManager.error(e)
                        }

                        finish()
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
                    } else {
                        showMessageDialog("授权失败")
                    }
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                // Errors are handled as in loadOauthInfo: only an SNBFApiError shows its
                // description.
                when (error) {
                    is SNBFApiError -> {
                        val errorDescription = (error as SNBFApiError).errorDescription
                        showMessageDialog(errorDescription)
                    }
                }
            }

        })
    }

    /**
     * The positive button always finishes the activity, so every message shown here ends the flow.
     */
    fun showMessageDialog(message: String) {
        MaterialDialog.Builder(this)
                .content(message)
                .positiveText(R.string.confirm)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        finish()
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
                    }
                }).show()
    }
    
}
