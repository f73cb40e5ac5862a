/*
 * Shows the bound community account's name and avatar, lists five consequences of unbinding, and
 * asks the user to confirm before calling AccountApi.getBindings with "XQ_COMMUNITY". Control runs
 * from onCreate to setupViews, then a button click opens showConfirmDialog, and confirming calls
 * requestUnbind. boundAccount is the only shared state, and onCreate finishes before filling any
 * view when it is null. A successful response broadcasts AccountUnbindEvent on the message bus and
 * closes the screen, while an error only shows a toast.
 */
package com.sollenex.xueying.trade.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.message.MessageBus as MessageCenter
import com.sollenex.android.client.ApiCallback
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.model.UserInfo2
import com.sollenex.gear.common.event.AccountUnbindEvent
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.api.AccountApi
import com.sollenex.xueying.trade.base.XYModuleBaseActivity

class AccountUnBindActivity : XYModuleBaseActivity() {

    companion object

    /**
     * This is the account shown on the screen. onCreate closes the activity when it is null, and
     * setupViews reads it through null-checked calls.
     */
    private var boundAccount: UserInfo2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_unbind)
        setTitle(R.string.my_community_account)
        // Returning right after finish skips setupViews, so no views are filled and no listeners
        // are attached to a closing activity.
        if (boundAccount == null) {
            finish()
            return
        }
        setupViews()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.name_label)!!.text = boundAccount?.getScreenName()

        findViewById<NetImageView>(R.id.profile_image)!!.visibility = View.VISIBLE
        // The same theme drawable serves as both the failure image and the placeholder, so the
        // avatar shows it while loading and when loading fails.
        val defaultSmall = ResourceUtil.getAttrDrawable(R.attr.attr_user_profile_default_small, theme)
        findViewById<NetImageView>(R.id.profile_image)!!.setFailImage(defaultSmall)
        findViewById<NetImageView>(R.id.profile_image)!!.setPlaceHolderImage(defaultSmall)
        // The 28 dp radius rounds the avatar, and dp2px converts it to pixels for the screen
        // density, for example 56 px at density 2.0.
        findViewById<NetImageView>(R.id.profile_image)!!.setRadius(ResourceUtil.dp2px(this, 28F).toFloat())
        findViewById<NetImageView>(R.id.profile_image)!!.load(boundAccount?.getProfileDefaultImageUrl())


        val tips = listOf(
            getString(R.string.account_change_bound_affect_portfolio),
            getString(R.string.account_change_bound_affect_feed),
            getString(R.string.account_change_bound_affect_community),
            getString(R.string.account_change_bound_affect_price_alert),
            getString(R.string.account_change_bound_affect_advanced_quote)
        )

        // Each tip is inflated with the cell as its parent, so it gets the cell's layout params.
        // attachToRoot is false, so only the addView below attaches it.
        tips.forEach { tip ->
            val subView = LayoutInflater.from(this).inflate(
                R.layout.activity_account_unbind_tip_item,
                findViewById<LinearLayout>(R.id.unbind_tip_cell),
                false
            )
            val subText = subView.findViewById<TextView>(R.id.account_unbind_tip)
            subText.text = tip
            findViewById<LinearLayout>(R.id.unbind_tip_cell)!!.addView(subView)
        }


        findViewById<XmlCustomTextView>(R.id.account_unbind_action)!!.setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        var theme = ResourceUtil.getAttrColor(R.attr.attr_light_blue, this)
        var dialog = CommonDialog.createWithListener(this, object : CommonDialog.OnItemClickListener {
                // which is the index of the tapped button, and any value other than 2, cancel
                // included, is ignored.
                override fun click(dialog: CommonDialog, which: Int) {
                    // 2 is the confirm button
                    if (which == 2) {
                        requestUnbind()
                    }
                }
            }).setTitleText(getString(R.string.account_unbind_community))
            .setContent(getString(R.string.account_unbind_affect))
            .setLeftButton(getString(R.string.common_cancel)).setRightButton(getString(R.string.account_unbind))
            .setLeftButtonTextColor(theme)
            .setRightButtonTextColor(theme)
        // The confirm label is drawn in fake bold to set it apart from Cancel, since both buttons
        // share one colour.
        dialog.rightButton.paint.isFakeBoldText = true
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    private fun requestUnbind() {
        AccountApi.getInstance().getBindings("XQ_COMMUNITY", object : ApiCallback<JsonObject>(this) {
            override fun onResponse(result: JsonObject?) {
                // The event is posted before finish so other listeners learn of the unbind as this
                // screen closes. The result itself is never inspected.
                MessageCenter.post(AccountUnbindEvent())
                ErrorNotifier.showToast(R.string.account_unbind_success)
                finish()
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                // On failure the screen stays open, so the user can tap the action button again. e
                // may be null, which gives a null message.
                ErrorNotifier.showToast(e?.message)
            }
        })


    }
}
