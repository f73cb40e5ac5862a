/*
 * Shows a confirmation screen before binding, either a community account to the trading account or
 * a mobile number to the U account. onCreate reads the Intent extras. loadBindInfo then picks the
 * number to display and may switch the mode using the relation JSON. renderBindInfo fills the
 * texts, wires the close, bind and "others" buttons, and adds the benefit rows. The mode, mobile,
 * area code and U account fields are set during loading and read later by the click handlers and
 * openAccountBindPage.
 */
package com.sollenex.xueying.trade.account

import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.message.MessageBus
import com.sollenex.android.client.HostBoundListener
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.theme2.StatusBarUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.common.AuthModels
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi
import com.sollenex.xueying.trade.base.XYModuleBaseActivity

class AccountBindPreviewActivity : XYModuleBaseActivity() {

    companion object {
        const val EXTRA_BIND_MODE = "extra_bind_mode"
        const val EXTRA_BIND_RELATION = "extra_bind_relation"
        const val EXTRA_U_ACCOUNT = "extra_u_account"

        // Binds the community account to the trading account
        private const val BIND_MODE_INIT = 1000
        // Binds a mobile number to the U account
        private const val BIND_MODE_NEW = 1001
    }

    private var relationJson: String? = null
    private var uAccount: String? = null
    private var bindMobile: String? = null
    /**
     * Stays "+86" unless the relation JSON carries a BIND_MOBILE area_code; it is forwarded only
     * when openAccountBindPage gets a non-null default account.
     */
    private var areaCode: String = "+86"
    /**
     * onCreate overwrites this with the Intent extra, whose missing-value default is 0, so an
     * absent extra matches neither mode constant.
     */
    private var bindMode: Int = BIND_MODE_INIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        StatusBarUtils.setFullscreenStatusBar(this, false)
        setContentView(R.layout.activity_account_bind_preview)

        // With bindMode 0, loadBindInfo skips the community branch and falls through to the
        // relation JSON; with no JSON either, no number is found and the screen finishes.
        bindMode = intent.getIntExtra(EXTRA_BIND_MODE, 0)
        relationJson = intent.getStringExtra(EXTRA_BIND_RELATION)
        uAccount = intent.getStringExtra(EXTRA_U_ACCOUNT)
        loadBindInfo()
    }

    private fun loadBindInfo() {
        var accountNumber: String? = null
        val session = SNBAccountManager.getInstance()
        val logonUser = session.logonUser

        // Example: mode 1000 with a logged-in user shows that user's screenName; mode 1000 with no
        // logon user falls through to the relation JSON branch instead.
        if (bindMode == BIND_MODE_INIT && logonUser != null) {
            accountNumber = logonUser.screenName
        } else if (relationJson != null) {
            // A BIND_MOBILE object forces the mobile mode, whatever mode came in the extra, and
            // replaces the uAccount extra with the trading manager's fdAccountId.
            val jsonObject = GsonHolder.getGson().fromJson(relationJson, JsonObject::class.java)
            if (jsonObject.has("BIND_MOBILE")) {
                bindMode = BIND_MODE_NEW
                bindMobile = jsonObject["BIND_MOBILE"].asJsonObject["mobile"].asString
                areaCode = jsonObject["BIND_MOBILE"].asJsonObject["area_code"].asString
                uAccount = XYTradeAccountManager.getInstance().fdAccountId
                accountNumber = bindMobile
            } else {
                // JSON without BIND_MOBILE has nothing to show, so the screen closes and returns
                // before the null check below.
                finish()
                return
            }
        }

        // accountNumber is set only in the two branches above, so rendering happens only with
        // bindMode equal to BIND_MODE_INIT or BIND_MODE_NEW.
        if (accountNumber != null) {
            renderBindInfo(accountNumber)
        } else {
            finish()
        }
    }

    private fun renderBindInfo(accountNumber: String) {
        findViewById<DINTextView>(R.id.account_bind_account_number)!!.setText(accountNumber)
        findViewById<DINTextView>(R.id.account_bind_u_number)!!.setText(uAccount)
        findViewById<XmlCustomTextView>(R.id.account_bind_action)!!.setText("立即绑定")

        when (bindMode) {
            BIND_MODE_INIT -> {
                findViewById<TextView>(R.id.account_bind_header_label)!!.setText("绑定社区帐号")
                findViewById<TextView>(R.id.account_bind_header_description)!!.setText("请确认是否要将雪球帐号与雪盈账户进行绑定")
                findViewById<XmlCustomTextView>(R.id.account_bind_others_action)!!.setText("暂不绑定")
                // The avatar is loaded only in the community mode, which loadBindInfo reached with
                // a non-null logon user.
                loadAvatar()
            }
            BIND_MODE_NEW -> {
                val labelText = if (bindMode == BIND_MODE_NEW) "绑定手机号" else "绑定交易帐号"
                findViewById<TextView>(R.id.account_bind_header_label)!!.setText(labelText)
                findViewById<TextView>(R.id.account_bind_header_description)!!.setText("请确认是否要将以下手机号与U帐号进行绑定")
                val otherText = if (bindMode == BIND_MODE_NEW) "绑定其他手机号" else "绑定其他交易帐号"
                findViewById<XmlCustomTextView>(R.id.account_bind_others_action)!!.setText(otherText)
            }
        }

        // Closing posts PlaceholderResult only in the community mode, then slides the screen out
        // toward the bottom.
        findViewById<ImageView>(R.id.account_bind_close)!!.setOnClickListener {
            if (bindMode == BIND_MODE_INIT) {
                MessageBus.post(AuthModels.PlaceholderResult())
            }
            finish()
            overridePendingTransition(0, R.anim.push_bottom_out)
        }

        // In the community mode this calls the bind API directly; in the mobile mode it hands over
        // to AccountBindActivity prefilled with the parsed mobile.
        findViewById<XmlCustomTextView>(R.id.account_bind_action)!!.setOnClickListener {
            when (bindMode) {
                BIND_MODE_INIT -> submitCommunityBind()
                BIND_MODE_NEW -> openAccountBindPage(bindMobile)
            }
        }

        // In the community mode this declines the bind and posts PlaceholderResult; in the mobile
        // mode it opens the bind page with no prefilled number.
        findViewById<XmlCustomTextView>(R.id.account_bind_others_action)!!.setOnClickListener {
            when (bindMode) {
                BIND_MODE_INIT -> {
                    MessageBus.post(AuthModels.PlaceholderResult())
                    finish()
                }
                BIND_MODE_NEW -> openAccountBindPage(null)
            }
        }

        populateBenefits()
    }

    /**
     * Each benefit string is inflated as its own row with attachToRoot false and then added. The
     * rows are appended, so calling this again would add duplicates.
     */
    private fun populateBenefits() {
        val benefits = if (bindMode == BIND_MODE_INIT) {
            listOf("登录雪盈帐号后社区帐号会自动登录，无需重复登录", "可随时解绑雪球帐号或更换其他雪球帐号，提升账户安全性")
        } else {
            listOf("可使用手机验证码方式登录U帐号", "可使用手机验证码找回密码，提升账户安全性", "绑定后可随时更换其他手机号")
        }

        val container = findViewById<LinearLayout>(R.id.account_bind_benefit_container)
        val inflater = LayoutInflater.from(this)
        benefits.forEach { text ->
            val itemView = inflater.inflate(R.layout.activity_account_bind_preview_item, container, false)
            itemView.findViewById<TextView>(R.id.account_benefit_text).setText(text)
            container.addView(itemView)
        }
    }

    private fun loadAvatar() {
        val logonUser = SNBAccountManager.getInstance().logonUser
        val url = logonUser.profileLargeImageUrl
        findViewById<NetImageView>(R.id.account_bind_image)!!.loadImage(url)
    }

    /**
     * Sends the "XQ_COMMUNITY" type with the session's token time as a string and its access
     * token. On success it toasts, refreshes the trading session and closes; any client error
     * opens the abnormal-state dialog.
     */
    private fun submitCommunityBind() {
        val session = SNBAccountManager.getInstance()
        val tokenTime = session.tokenTime
        val accessToken = session.accessToken

        AccountApi.getInstance().bindExternalAccount("XQ_COMMUNITY", tokenTime.toString(), accessToken, listener = object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(response: JsonObject?) {
                ErrorNotifier.showToast("社区绑定成功")
                XYTradeAccountManager.getInstance().refreshSession()
                finish()
            }

            override fun onErrorResponse(error: SNBFClientException) {
                showAbnormalDialog()
            }
        })
    }

    /**
     * Passes the mode value 1003 under extra_mode. Area code goes with the default account only,
     * and finishing keeps this preview out of the back stack.
     */
    private fun openAccountBindPage(defaultAccount: String?) {
        val intent = Intent(this, AccountBindActivity::class.java)
        intent.putExtra("extra_mode", 1003)
        if (defaultAccount != null) {
            intent.putExtra("extra_default_account", defaultAccount)
            intent.putExtra("extra_default_area_code", areaCode)
        }
        startActivity(intent)
        finish()
    }

    private fun showAbnormalDialog() {
        CommonDialog.create(this)
                .setTitleText("提示")
                .setContent("抱歉，您的雪球帐号当前状态异常，无法进行绑定，请输入雪球帐号密码完成绑定 ")
                .setLeftButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                .setRightButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
                .setLeftButton("取消")
                .setRightButton("去绑定")
                .setListener(object : CommonDialog.OnItemClickListener {
                    // PlaceholderResult is posted for every button before branching. Button 0 just
                    // closes, and button 2 also posts a bind LoginAction before closing. Any other
                    // value only dismisses the dialog and leaves the screen open.
                    override fun click(dialog: CommonDialog, button: Int) {
                        dialog.dismiss()
                        MessageBus.post(AuthModels.PlaceholderResult())
                        when (button) {
                            0 -> finish()
                            2 -> {
                                MessageBus.post(AuthModels.LoginAction(AuthModels.LoginAction.BIND_ACTION))
                                finish()
                            }
                        }
                    }
                })
                .show()
    }
}
