/*
 * Lets the user choose between an order page with or without a separate order side control, and
 * shows a theme-dependent animated preview of the current choice. onCreate reads the current
 * choice from TradeNavigator and draws it. Tapping either option sends the new value to the server
 * setting. On success the screen is redrawn and the account settings are refreshed; on failure the
 * old value is restored and a toast is shown.
 */
package com.sollenex.xueying.trade

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.JsonObject
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.base.XYModuleBaseActivity

class OrderPagePreviewActivity : XYModuleBaseActivity() {

    /**
     * The choice being shown. updatePreviewImage reads it, and saveOrderSideSetting changes it
     * before its request completes.
     */
    private var withOrderSide: Boolean = false

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_order_page_preview)
        setTitle(getString(R.string.xy_trade_order_preview_title))
        withOrderSide = TradeNavigator.isOrderSideEnabled()
        updatePreviewImage()
    }

    private fun updatePreviewImage() {
        val orderTypeIcon = findViewById<ImageView>(R.id.order_type_without_order_side_icon)
        // Exactly one of the two option icons is visible, marking the current choice.
        orderTypeIcon.visibility = if (this.withOrderSide) View.GONE else View.VISIBLE
        val orderTypeIconWithOrderSide =
                findViewById<ImageView>(R.id.order_type_with_order_side_icon)
        orderTypeIconWithOrderSide.visibility = if (this.withOrderSide) View.VISIBLE else View.GONE

        // The preview comes from a theme attribute, so each theme can supply its own image for
        // each choice.
        val imageRequest: ImageRequest = ImageRequestBuilder.newBuilderWithResourceId(
                if (withOrderSide) ResourceUtil.getThemeResourceId(R.attr.attr_trade_with_order_side, theme)
                else ResourceUtil.getThemeResourceId(R.attr.attr_trade_without_order_side, theme)).build()
        // Auto-play lets an animated preview start without further calls.
        val controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .build()

        val simpleDraweeView = findViewById<SimpleDraweeView>(R.id.order_page_preview)
        simpleDraweeView.controller = controller


        val withoutOrderSideContainer = findViewById<RelativeLayout>(R.id.order_type_without_order_side_container)
        // Listeners are set again on each redraw, replacing the earlier ones. Tapping the option
        // already chosen still sends a request.
        withoutOrderSideContainer.setOnClickListener { saveOrderSideSetting(false) }

        val withOrderSideContainer = findViewById<RelativeLayout>(R.id.order_type_with_order_side_container)
        withOrderSideContainer.setOnClickListener { saveOrderSideSetting(true) }
    }

    private fun saveOrderSideSetting(withOrderSide: Boolean) {
        // Set before the request so that the redraw on success shows the new choice. On error,
        // the previous choice is restored.
        val previousWithOrderSide = this.withOrderSide
        this.withOrderSide = withOrderSide
        showLoading()
        val accountManager = XYTradeAccountManager.getInstance()
        // The setting is saved for the account manager's current xid, using the FD_TRADE and
        // enable-order-direction-plus identifiers.
        val xid = accountManager.getXid()
        AccountRepository.getInstance().updateSetting(
                xid,
                "FD_TRADE",
                "enable-order-direction-plus",
                withOrderSide,
                object : HostBoundListener<JsonObject?>(this@OrderPagePreviewActivity) {
                    override fun onResponse(response: JsonObject?) {
                        hideLoading()
                        // Only now is the preview redrawn with the new value.
                        updatePreviewImage()
                        // Asks the account manager to reload its settings after the server has
                        // accepted the change.
                        XYTradeAccountManager.getInstance().refreshSettings()
                    }

                    override fun onErrorResponse(exception: SNBFClientException?) {
                        hideLoading()
                        // The preview was never redrawn for the failed choice, so restoring the
                        // field keeps it matching the screen.
                        this@OrderPagePreviewActivity.withOrderSide = previousWithOrderSide
                        // No toast appears when the exception or its message is null.
                        exception?.message?.let {
                            Toast.makeText(this@OrderPagePreviewActivity, it, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
        )
    }

}
