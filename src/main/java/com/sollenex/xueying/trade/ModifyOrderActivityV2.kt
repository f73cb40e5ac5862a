/*
 * Opens an existing order (the TrustDeed passed in the intent) for editing on the full order
 * screen. initFromIntent must run first, because it fills in the quote, side, type and per-type
 * field switches that the menu and fragments read. The order type popup offers only the types
 * listed in that config, and merges variants such as STOP_LIMIT and STOP under one menu key.
 * Picking a different key swaps the fragment through createOrderFragment, which reuses the current
 * fragment when the type is unchanged. The side cannot be changed here, and any error message
 * closes the screen.
 */
package com.sollenex.xueying.trade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.sollenex.android.common.format.AssetReader
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.AutoResizeTextView
import com.sollenex.android.commonui.widget.OrderSelectPopup
import com.sollenex.temp.stock.StockQuote
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.fragment.BaseOrderFragment
import com.sollenex.xueying.trade.model.TrustDeed
import com.sollenex.xueying.trade.view.TradeDataSource

class ModifyOrderActivityV2 : OrderFullActivityV2(), TradeDataSource {
    /**
     * Set from the intent. When it is absent, the activity finishes before any other setup reads
     * it.
     */
    override var trustDeed: TrustDeed? = null
    /**
     * Field switches for the deed's order type, parsed from the bundled config. Stays null when
     * the asset parses to null or has no entry for that type, and createOrderTypeMenu then refuses
     * type changes.
     */
    private var modifyConfig: OrderFieldSwitches? = null

    override fun initFromIntent() {
        trustDeed = intent.getParcelableExtra("extra_trust_deed")
        // The local copy lets the compiler smart-cast the mutable property to non-null for the
        // rest of the method.
        val trustDeed = this.trustDeed
        if (trustDeed == null) {
            finish()
            return
        }
        stockQuote = StockQuote(trustDeed.symbol, trustDeed.securityName, trustDeed.type)
        orderSide = trustDeed.orderSide
        orderType = trustDeed.orderType
        // The config asset is one JSON object keyed by order type. Only the entry for the type the
        // deed was placed with is kept.
        val jsonObject = GsonHolder.gson().fromJson(
                AssetReader.read(applicationContext, "order_place_config"),
                JsonObject::class.java)
        if (jsonObject != null) {
            val json = jsonObject[trustDeed.orderType]
            modifyConfig = GsonHolder.gson().fromJson(json, OrderFieldSwitches::class.java)
        }
    }

    override fun initViews() {
        super.initViews()
        findViewById<TextView>(R.id.order_title_default_text).setText(getString(R.string.order_edit))
        // Paper accounts get a smaller title plus a subtitle showing the account class name and
        // icon. Other accounts keep the default title.
        if (account.isPtAccount()) {
            val account = this.account as PaperAccount
            findViewById<TextView>(R.id.order_title_default_text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            findViewById<LinearLayout>(R.id.subtitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.account_name).text = account.accountClassName
            findViewById<ImageView>(R.id.account_icon).setImageResource(account.accountIconResId())
        }
        // Symbol search is disabled and the order list and settings buttons are hidden, so the
        // page stays on the deed's own security.
        findViewById<RelativeLayout>(R.id.order_search_container).isEnabled = false
        findViewById<LinearLayout>(R.id.order_list_button).visibility = View.GONE
        findViewById<ImageButton>(R.id.action_bar_trade_setting).visibility = View.GONE
        // Tapping the side only shows a toast, and orderSide keeps the deed's side.
        findViewById<LinearLayout>(R.id.order_side_container).setOnClickListener(SideClickListener)
    }

    override fun createOrderTypeMenu(currentFragment: BaseOrderFragment?): OrderSelectPopup? {
        if (modifyConfig?.typeList != null) {
            val typeList = modifyConfig?.typeList
            if (typeList != null && typeList.isNotEmpty()) {
                val menuItems = ArrayList<OrderSelectPopup.MenuItem2>()
                // Example: typeList "LIMIT,STOP_LIMIT," splits into LIMIT, STOP_LIMIT and an empty
                // last token, which dropLastWhile removes. The result is a LIMIT item and a STOP
                // item. Unknown tokens add nothing, and a list naming both STOP and STOP_LIMIT
                // yields two items with the same key.
                for (s in typeList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                    val menuItem = OrderSelectPopup.MenuItem2()
                    if ("MARKET" == s) {
                        menuItem.key = s
                        menuItem.title = getString(R.string.order_mkt)
                        menuItem.setDefaultSelected(TextUtils.equals(orderType, "MARKET"))
                        menuItem.textColor = resources.getColor(R.color.xy_primary_blue)
                        menuItem.itemId = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this)
                        menuItems.add(menuItem)
                    } else if ("LIMIT" == s) {
                        menuItem.key = s
                        menuItem.title = getString(R.string.order_lmt)
                        menuItem.setDefaultSelected(TextUtils.equals(orderType, "LIMIT"))
                        menuItem.textColor = resources.getColor(R.color.xy_primary_blue)
                        menuItem.itemId = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this)
                        menuItems.add(menuItem)
                    } else if ("STOP_LIMIT" == s || "STOP" == s) {
                        // Both stop variants share the menu key STOP, which createOrderFragment
                        // also accepts. menuKeyOf maps the current type the same way.
                        menuItem.key = "STOP"
                        menuItem.title = getString(R.string.order_stp)
                        menuItem.setDefaultSelected(TextUtils.equals(orderType, "STOP") || TextUtils.equals(orderType, "STOP_LIMIT"))
                        menuItem.textColor = resources.getColor(R.color.xy_primary_blue)
                        menuItem.itemId = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this)
                        menuItems.add(menuItem)
                    } else if ("TRAIL_LIMIT" == s || "TRAIL" == s) {
                        menuItem.key = "TRAIL"
                        menuItem.title = getString(R.string.order_trail_stp)
                        menuItem.setDefaultSelected(TextUtils.equals(orderType, "TRAIL") || TextUtils.equals(orderType, "TRAIL_LIMIT"))
                        menuItem.textColor = resources.getColor(R.color.xy_primary_blue)
                        menuItem.itemId = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this)
                        menuItems.add(menuItem)
                    } else if ("MARKET_ON_OPENING" == s || "LIMIT_ON_OPENING" == s || "MARKET_ON_CLOSE" == s || "LIMIT_ON_CLOSE" == s || "AUCTION" == s) {
                        // All opening and closing auction types collapse into one AUCTION entry.
                        menuItem.key = "AUCTION"
                        menuItem.title = getString(R.string.order_auction)
                        menuItem.setDefaultSelected(TextUtils.equals(orderType, "LIMIT_ON_OPENING") || TextUtils.equals(orderType, "LIMIT_ON_CLOSE") || TextUtils.equals(orderType, "MARKET_ON_OPENING") || TextUtils.equals(orderType, "MARKET_ON_CLOSE"))
                        menuItem.textColor = resources.getColor(R.color.xy_primary_blue)
                        menuItem.itemId = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this)
                        menuItems.add(menuItem)
                    }
                }
                return OrderSelectPopup(this, menuItems).apply {
                    this.setSingleSelect(true)
                    this.setItemClickListener(object : OrderSelectPopup.OnItemClickListener {
                        override fun onPopMenuItemClick(key: String) {
                            // Compares menu keys rather than raw types, so choosing Stop while
                            // editing a STOP_LIMIT order does nothing instead of rebuilding the
                            // fragment.
                            if (key != menuKeyOf(orderType)) {
                                setEditable(false)
                                setHistoryVisible(false)
                                // The menu key is passed on, so the new order type becomes, for
                                // example, STOP rather than STOP_LIMIT.
                                switchOrderFragment(key)
                            }
                        }
                    })
                }
            }
        }
        // Reached when there is no config or its typeList is null or empty. Returning null means
        // no popup is shown.
        ErrorNotifier.showToast(R.string.tip_not_support_change_order_type)
        return null
    }

    override fun createOrderFragment(newOrderType: String): BaseOrderFragment {
        // Reuses the existing fragment when the type is unchanged, which keeps its inputs.
        if (orderType == newOrderType && orderFragment != null) {
            return orderFragment!!
        }
        // orderFragment is not reassigned in this method, so the reads below still see the
        // previous fragment. Its balance info is carried into the new arguments, and then its
        // inputs are cleared.
        orderType = newOrderType
        val args = Bundle()
        args.putInt("extra_order_version", 1001)
        args.putString("extra_order_side", orderSide)
        args.putParcelable(OrderActionListener.EXTRA_ACCOUNT, account)
        if (orderFragment?.orderCondition != null) {
            args.putParcelable("extra_account_balance_info", orderFragment?.orderCondition)
        }
        orderFragment?.clearInputs()
        when (newOrderType) {
            "MARKET" -> {
                val orderType = findViewById<AutoResizeTextView>(R.id.order_type_text)
                orderType.text = getString(R.string.order_mkt)
                // Market orders use SimpleLimitOrderFragment with the market label.
                return SimpleLimitOrderFragment.newInstance(args)
            }

            "MARKET_ON_OPENING", "LIMIT_ON_CLOSE", "AUCTION", "MARKET_ON_CLOSE", "LIMIT_ON_OPENING" -> {
                val textView = findViewById<AutoResizeTextView>(R.id.order_type_text)
                textView.text = getString(R.string.order_auction)
                return AdvancedOrderFragment.newInstance(args)
            }

            "TRAIL_LIMIT", "TRAIL" -> {
                val textView = findViewById<AutoResizeTextView>(R.id.order_type_text)
                textView.text = getString(R.string.order_trail_stp)
                return ModifyOrderFragment.newInstance(args)
            }

            "STOP_LIMIT", "STOP" -> {
                val textView = findViewById<AutoResizeTextView>(R.id.order_type_text)
                textView.text = getString(R.string.order_stp)
                return StopLimitOrderFragment.newInstance(args)
            }

            else -> {
                // LIMIT and any unrecognised type fall back to the limit fragment and label.
                val textView = findViewById<AutoResizeTextView>(R.id.order_type_text)
                textView.text = getString(R.string.order_lmt)
                return LimitOrderFragment.newInstance(args)
            }
        }
    }

    /**
     * Maps a raw order type to its menu key. LIMIT_ON_CLOSE gives AUCTION and STOP_LIMIT gives
     * STOP, while MARKET, LIMIT, STOP, TRAIL, AUCTION and null pass through unchanged.
     */
    private fun menuKeyOf(type: String?): String? = when (type) {
        "STOP_LIMIT" -> "STOP"
        "TRAIL_LIMIT" -> "TRAIL"
        "MARKET_ON_OPENING", "LIMIT_ON_OPENING", "MARKET_ON_CLOSE", "LIMIT_ON_CLOSE" -> "AUCTION"
        else -> type
    }

    /**
     * Exposes the per-type switches through TradeDataSource. The value is null when initFromIntent
     * found no matching config.
     */
    override val tradeDetail: OrderFieldSwitches?
        get() = modifyConfig

    /**
     * Any error closes the editor, and the message itself is not shown.
     */
    override fun showErrorMessage(message: String?) {
        finish()
    }

    companion object {
        /**
         * Stores the deed under the key initFromIntent reads, and the account under EXTRA_ACCOUNT.
         */
        fun newIntent(context: Context, tradeAccount: TradeAccount, trustDeed: TrustDeed): Intent {
            return Intent(context, ModifyOrderActivityV2::class.java).apply {
                this.putExtra("extra_trust_deed", trustDeed)
                this.putExtra(OrderActionListener.EXTRA_ACCOUNT, tradeAccount)
            }
        }
    }
}
