/*
 * Shows the trade settings screen, with an entry to the order page preview plus two switches for
 * market depth (pankou) and the broker list. Each switch toggle goes through setSwitchState, which
 * uploads the value to the "FD_TRADE" settings via AccountApi and marks settingChanged. A failed
 * toggle upload caches the value in trade storage. The next onCreate resends it through
 * restoreSwitchStates, which removes the cache entry once the server accepts it. onBackPressed
 * returns RESULT_OK when a switch was toggled or the side mode differs from its value when the
 * activity was constructed.
 */
package com.sollenex.xueying.trade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.AppContext as App
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.widget.SwitchView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp
import com.sollenex.xueying.trade.util.TradeViewUtil

/**
 * 交易设置界面。
 */
class OrderSettingActivity : XYModuleBaseActivity() {
    /*设置前下单双向交易是否可用*/
 private val initialSideState : Boolean = TradeNavigator.isSideEnabled()
    /**
     * Set only by setSwitchState, whether or not the upload succeeds; onBackPressed reads it to
     * decide on RESULT_OK.
     */
    private var settingChanged = false
    /**
     * The cache keys exist only after a failed upload in uploadSetting, so the getBoolean default
     * of true is never used; each present key is resent with its stored value.
     */
    private fun restoreSwitchStates() {
        if (XYTradeStorageHelp.getTradeStorage().contains("key_display_pankou")) {
            uploadSettingAndCacheKey("key_display_pankou", "enable-market-depth", XYTradeStorageHelp.getTradeStorage().getBoolean("key_display_pankou", true))
        }
        if (XYTradeStorageHelp.getTradeStorage().contains("key_display_broker_list")) {
            uploadSettingAndCacheKey("key_display_broker_list", "enable-broker-seat", XYTradeStorageHelp.getTradeStorage().getBoolean("key_display_broker_list", true))
        }
        // This flag is written false on every creation of the screen, unconditionally.
        XYTradeStorageHelp.getTradeStorage().putBoolean("xy_display_switch_order_tip_key", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_order_setting)

        setActionBarShadowVisible(false)
        setTitle(getString(R.string.common_transaction_setting))


        // Runs once per creation, after the layout is set, so pending uploads are retried even if
        // the user never touches a switch.
        restoreSwitchStates()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume picks up a side mode changed in OrderPagePreviewActivity,
        // which affects the label, the broker list visibility and whether its switch is wired.
        refreshViews()
    }

    private fun refreshViews() {
        val sideEnabled = TradeNavigator.isSideEnabled()

        val sideLabel = findViewById<TextView>(R.id.order_setting_order_side_label)
        sideLabel.text = getString(if (sideEnabled) R.string.xy_trade_order_with_side else R.string.xy_trade_order_without_side)
        findViewById<View>(R.id.order_setting_order_side)!!.setOnClickListener { v ->
            val intent = Intent(this, OrderPagePreviewActivity::class.java)
            startActivity(intent)
            // Once the entry is tapped, the tip stays hidden on the next refreshViews, since the
            // key then reads false instead of its default true.
            XYTradeStorageHelp.getTradeStorage().putBoolean("key_order_setting_tip", false)
        }

        val appContext = App.INSTANCE
        // In the com.sollenex.android package, the side entry is always hidden.
        if ("com.sollenex.android" == appContext.packageName) {

            findViewById<View>(R.id.order_setting_order_side)?.visibility = View.GONE
        }
        findViewById<View>(R.id.broker_list_container)!!.visibility = if (sideEnabled) View.GONE else View.VISIBLE
        initPanKouSwitch()
        if (!sideEnabled) initBrokerListSwitch()

        // An absent key defaults to true, so the tip shows until the preview entry has been tapped
        // once.
        if (XYTradeStorageHelp.getTradeStorage().getBoolean("key_order_setting_tip", true)) {
            findViewById<XmlCustomTextView>(R.id.order_setting_tip)!!.visibility = View.VISIBLE
        } else {
            findViewById<XmlCustomTextView>(R.id.order_setting_tip)!!.visibility = View.GONE
        }
    }

    private fun initPanKouSwitch() {
        val displayed = TradeViewUtil.isPankouDisplayed()
        // The initial state is applied before this listener is attached, so it does not reach this
        // listener; each resume replaces the listener again.
        findViewById<SwitchView>(R.id.panKouSwitchView).setOpened(displayed)
        findViewById<SwitchView>(R.id.panKouSwitchView).setOnStateChangedListener(object : SwitchView.SwitchStateListener {
            override fun onSwitchOn(view: SwitchView) {
                setSwitchState(view, true, "enable-market-depth")

                // On and off report the same position (26000, 32); the broker list switch uses 33.
                EventFacade.reportPosition(26000, 32)
            }

            override fun onSwitchOff(view: SwitchView) {
                setSwitchState(view, false, "enable-market-depth")

                EventFacade.reportPosition(26000, 32)
            }
        })
    }

    private fun initBrokerListSwitch() {
        val displayed = TradeViewUtil.isBrokerListDisplayed()
        findViewById<SwitchView>(R.id.brokerListSwitchView).setOpened(displayed)
        findViewById<SwitchView>(R.id.brokerListSwitchView).setOnStateChangedListener(object : SwitchView.SwitchStateListener {
            override fun onSwitchOn(view: SwitchView) {
                setSwitchState(view, true, "enable-broker-seat")

                EventFacade.reportPosition(26000, 33)
            }

            override fun onSwitchOff(view: SwitchView) {
                setSwitchState(view, false, "enable-broker-seat")

                EventFacade.reportPosition(26000, 33)
            }
        })
    }

    /**
     * 把盘口和经纪商开关的状态保存到本地内存，然后上传服务端保存
     *
     * @param view switchView
     * @param opened 开关打开关闭状态
     * @param key 开关关键字
     */
    private fun setSwitchState(view: SwitchView, opened: Boolean, key: String) {
        view.setOpened(opened)
        // The server key is "enable-market-depth" or "enable-broker-seat"; uploadSetting maps it
        // back to a cache key only on failure.
        uploadSetting(key, opened)
        settingChanged = true
    }

    /**
     * 上传设置到服务端保存
     *
     * @param key 需要保存的设置
     * @param value value
     */
    private fun uploadSetting(key: String, value: Boolean) {
        val uid = XYTradeAccountManager.getInstance().xid
        // Both callbacks hide the loading indicator, so it stays up exactly until the request
        // ends.
        showLoading()
        AccountRepository.getInstance()
                .updateSetting(uid, "FD_TRADE", key, value, object : HostBoundListener<JsonObject?>(this@OrderSettingActivity) {
                    override fun onResponse(response: JsonObject?) {

                        hideLoading()
                        // After success the account manager reloads its settings, so readers such
                        // as TradeViewUtil can see the new value.
                        XYTradeAccountManager.getInstance().refreshSettings()
                    }

                    // The mapping sends "enable-market-depth" to "key_display_pankou" and any
                    // other key to "key_display_broker_list".
                    override fun onErrorResponse(exception: SNBFClientException?) {

                        hideLoading()
                        // Keep the value locally so restoreSwitchStates sends it again later.
                        XYTradeStorageHelp.getTradeStorage().putBoolean(if (key == "enable-market-depth") "key_display_pankou" else "key_display_broker_list", value)
                    }
                })
    }

    /**
     * 上传设置服务端。成功后删除本地key的缓存
     *
     * @param cacheKey 设置的key
     * @param updateKey update key
     * @param enabled is enabled
     */
    private fun uploadSettingAndCacheKey(cacheKey: String, updateKey: String, enabled: Boolean) {
        val uid = XYTradeAccountManager.getInstance().xid
        // No loading indicator here, because this runs from onCreate as a background resend.
        AccountRepository.getInstance()
                .updateSetting(uid, "FD_TRADE", updateKey, enabled, object : HostBoundListener<JsonObject?>(this@OrderSettingActivity) {
                    override fun onResponse(response: JsonObject?) {

                        // Removing the cache key on success stops later creations from resending
                        // it; on error the key stays for the next attempt.
                        XYTradeStorageHelp.getTradeStorage().remove(cacheKey)
                    }

                    override fun onErrorResponse(exception: SNBFClientException?) {}
                })
    }

    override fun onBackPressed() {
        // Example: side mode off at construction, switched on in the preview screen, then back
        // pressed with no toggles: the comparison differs, so RESULT_OK is set.
        if (settingChanged || TradeNavigator.isSideEnabled() != initialSideState) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        super.onBackPressed()
    }
}
