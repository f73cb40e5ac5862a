/*
 * Shows the account's device-lock switch and the list of devices tied to the account, and lets the
 * user change both. onCreate takes any settings passed in the intent, and initUI shows that state,
 * requests fresh settings and attaches the adapter. onResume refreshes the mobile hint and the
 * device list each time the screen returns. Switch changes go through toggleDeviceLock, which
 * needs a bound mobile before applyDeviceLock sends the update; a successful update or removal
 * refetches server state. On failure the switch is reset from the stored settings, and
 * token-expired errors go to TradeAuthHelper, whose success callback repeats the same request.
 */
package com.sollenex.xueying.trade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.SwitchView
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.account.AccountBindModifyActivity
import com.sollenex.xueying.trade.account.api.AccountApi as AccountRepository
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.model.AccountSettings
import com.sollenex.xueying.trade.account.model.DeviceInfo
import com.sollenex.xueying.trade.adapter.DeviceListAdapter
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import java.util.Locale

class DeviceLockActivity : XYModuleBaseActivity() {
    /**
     * Last known settings: seeded from the intent, overwritten by every fetchSettings response
     * (even a null one), and read to put the switch back after any failed or refused change.
     */
    private var settings: AccountSettings? = null
    /**
     * Handed to DeviceListAdapter once in initUI; later refreshes edit the adapter's own list in
     * place rather than reassigning this field.
     */
    private var devices: MutableList<DeviceInfo> = ArrayList<DeviceInfo>()

    /**
     * Opened by the first button (which == 0) of the dialog shown when no mobile is bound.
     */
    private val helpUrl: String = "https://help.example/device-lock"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_lock)
        this.setTitle(R.string.account_device_lock)
        // If the extra is absent this stays null, so initUI skips the early switch update and the
        // switch waits for fetchSettings.
        settings = getIntent().getParcelableExtra("extra_device_state")
        initUI()
    }

    override fun onResume() {
        super.onResume()
        val mobile = XYTradeAccountManager.getInstance().getProfile()?.mobile
        bindMobileHint(mobile?.number)
        // Runs after onCreate and again on every return, for example after
        // AccountBindModifyActivity opened from the hint link, so a newly bound number and the
        // device list show up without reopening the screen.
        fetchDeviceList()
    }

    private fun initUI() {
        if (settings != null) {
            // Shows the passed-in state at once, so the switch is not left unset while
            // fetchSettings is still pending.
            updateSwitch(settings!!.enableDeviceLock)
        }

        fetchSettings()
        (findViewById<View?>(R.id.deviceLockList) as RecyclerView).setLayoutManager(LinearLayoutManager(this))
        // The foundation token serves as this device's id: it is compared with deviceId here, when
        // removing and when sorting the list.
        val selfId: String = FoundationManager.getInstance().getToken()
        (findViewById<View?>(R.id.deviceLockList) as RecyclerView).setAdapter(
            DeviceListAdapter(
                devices, selfId, this
            ) { device -> showRemoveDeviceDialog(device) })
    }

    /**
     * Called from the adapter's row action. The current device returns early with no dialog, and
     * in the dialog only which == 2 removes the device; 0 and any other value do nothing.
     */
    private fun showRemoveDeviceDialog(device: DeviceInfo) {
        val selfId: String = FoundationManager.getInstance().getToken()
        // The current device cannot be removed
        if (device.deviceId == selfId) return
        CommonDialog.createWithListener(this, object : CommonDialog.OnItemClickListener {
            override fun click(dialog: CommonDialog, which: Int) {
                when (which) {
                    0 -> {}
                    2 -> removeDevice(device)
                }
            }
        })
            .setRightButton(getString(R.string.common_confirm))
            .setLeftButton(getString(R.string.common_cancel))
            .setContent("删除后，在所删除设备上登录将需要通过手机号验证")
            .setDialogCancelable(true)
            .show()
    }

    /**
     * A null flag leaves both the switch state and its listener untouched. Every other call sets
     * the state and installs a new listener that replaces the one before.
     */
    private fun updateSwitch(enabled: Boolean?) {
        if (enabled == null) return
        (findViewById<View?>(R.id.deviceLockSwitch) as SwitchView).setOpened(enabled)
        (findViewById<View?>(R.id.deviceLockSwitch) as SwitchView).setOnStateChangedListener(object : SwitchView.SwitchStateListener {
            override fun onSwitchOn(sv: SwitchView?) {
                toggleDeviceLock(true)
            }

            override fun onSwitchOff(sv: SwitchView?) {
                toggleDeviceLock(false)
            }
        })
    }

    /**
     * Without a bound mobile no request is sent; instead a prompt is shown and the switch is
     * reset, because the user's tap has already moved it.
     */
    private fun toggleDeviceLock(enabled: Boolean) {
        val mobile = XYTradeAccountManager.getInstance().getProfile()?.mobile
        if (mobile == null) {
            CommonDialog.createWithListener(this, object : CommonDialog.OnItemClickListener {
                override fun click(dialog: CommonDialog, which: Int) {
                    when (which) {
                        0 -> DefaultUrlOpener.open(
                            this@DeviceLockActivity,
                            helpUrl
                        )
                    }
                }
            })
                .setRightButton(getString(R.string.cancel))
                .setLeftButton(getString(R.string.to_bind))
                .setContent("当前账户未绑定手机号，请先去完成绑定")
                .setDialogCancelable(true)
                .show()
            // Restore the switch to the last known state
            updateSwitch(settings?.enableDeviceLock)
        } else {
            // Only reached when the profile's mobile is not null.
            applyDeviceLock(enabled)
        }
    }

    /**
     * Inner class, so onClick starts the activity from the enclosing screen; the context given to
     * it is only used to resolve the theme colour.
     */
    private inner class ModifyMobileSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(
                this@DeviceLockActivity,
                AccountBindModifyActivity::class.java
            )
            intent.putExtra(
                "extra_modify_mode",
                1001
            )
            startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Themed blue with no underline, so the link stands out from the hint text without the
            // default underline.
            ds.color = DisplayUtils.getThemeColor(R.attr.attr_blue, context)
            ds.isUnderlineText = false
        }
    }

    /**
     * The span always covers the last phoneArea.length characters, so each hint must end with its
     * phoneArea text. Example: the unbound hint is 16 characters and "去绑定" is 3, so the link
     * covers 13 to 16; the bound hint ends with "更改", so the link covers its last 2 characters.
     */
    private fun bindMobileHint(phone: String?) {
        val hint: String
        val phoneArea: String
        if (phone.isNullOrEmpty()) {
            hint = "当前账户未绑定手机号，请先去绑定"
            phoneArea = "去绑定"
        } else {
            val maskedPhone: String = NumberFormatUtils.maskSegment(phone, 3, 7)
            hint = String.format(
                Locale.CHINA,
                "开启设备锁后，在不常用的设备上登录，需要验证你的手机号码。当前绑定的手机号:%s  更改",
                maskedPhone
            )
            phoneArea = "更改"
        }
        // Make the trailing action text clickable
        val string = SpannableString(hint)
        // string and hint hold the same text, so mixing their lengths gives the same offsets.
        val st = string.length - phoneArea.length
        val ed = hint.length
        string.setSpan(ModifyMobileSpan(this), st, ed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (findViewById<View?>(R.id.deviceLockText) as TextView).setText(string)
        (findViewById<View?>(R.id.deviceLockText) as TextView).setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Rebuilds the list with the current device first and the others in server order. Example: [A,
     * S, B] where S matches the token becomes [S, A, B]. If several entries match, the last one
     * ends up on top.
     */
    private fun updateDeviceList(list: MutableList<DeviceInfo>) {
        val listWithSelfFirst: MutableList<DeviceInfo> = ArrayList<DeviceInfo>()
        val selfId: String = FoundationManager.getInstance().getToken()
        // Put the current device at the top of the list
        for (info in list) {
            if (info.deviceId == selfId) {
                listWithSelfFirst.add(0, info)
            } else {
                listWithSelfFirst.add(info)
            }
        }
        ((findViewById<View?>(R.id.deviceLockList) as RecyclerView).adapter as DeviceListAdapter).list.clear()
        ((findViewById<View?>(R.id.deviceLockList) as RecyclerView).adapter as DeviceListAdapter).list
            .addAll(listWithSelfFirst)

        ((findViewById<View?>(R.id.deviceLockList) as RecyclerView).adapter as DeviceListAdapter).notifyDataSetChanged()
    }

    /**
     * Errors leave settings and the switch unchanged and go to ErrorNotifier.reportError instead
     * of the showError used by the other requests.
     */
    private fun fetchSettings() {
        val xid = XYTradeAccountManager.getInstance().getXid()

        AccountRepository.getInstance().getGlobalSettings(xid, object :
            HostBoundListener<AccountSettings>(this@DeviceLockActivity) {
            override fun onResponse(accountSettings: AccountSettings?) {
                settings = accountSettings
                // A null response clears settings, and updateSwitch then leaves the switch as it
                // was.
                updateSwitch(settings?.enableDeviceLock)
            }

            override fun onErrorResponse(e: SNBFClientException) {
                ErrorNotifier.reportError(e)
            }
        })
    }

    private fun fetchDeviceList() {
        val xid = XYTradeAccountManager.getInstance().getXid()

        AccountRepository.getInstance().getDevices(xid, object :
            HostBoundListener<List<DeviceInfo?>?>(this@DeviceLockActivity) {
            override fun onResponse(list: List<DeviceInfo?>?) {
                // Null entries are dropped, and a null list becomes an empty one, so the list
                // shown is cleared instead of left stale.
                updateDeviceList(list?.filterNotNull()?.toMutableList() ?: ArrayList<DeviceInfo>())
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                ErrorNotifier.showError(e, true)
            }
        })
    }

    /**
     * Sends the "enable-device-lock" setting on the GLOBAL channel with a loading dialog shown;
     * every path out of the response hides it first.
     */
    private fun applyDeviceLock(enabled: Boolean) {
        val xid = XYTradeAccountManager.getInstance().getXid()
        showRequestingDialog()

        AccountRepository.getInstance().updateSetting(
            xid,
            SETTING_CHANNEL_GLOBAL,
            "enable-device-lock",
            enabled,
            object : HostBoundListener<JsonObject?>(this@DeviceLockActivity) {
                override fun onResponse(jsonObject: JsonObject?) {
                    hideLoading()
                    // On success the screen reads back both settings and devices from the server
                    // instead of trusting the local toggle.
                    fetchSettings()
                    fetchDeviceList()
                }

                override fun onErrorResponse(e: SNBFClientException?) {
                    hideLoading()
                    if (e is SNBFApiError && TradeAuthHelper.isTokenExpiredCode(e.getErrorCode())) {
                        TradeAuthHelper.handleErrorCode(
                            this@DeviceLockActivity,
                            e.getErrorCode(),
                            object : TradeAuthHelper.TradeAuthCallback {
                                override fun onSuccess() {
                                    // After re-authentication the same enabled value is sent
                                    // again, which shows a new loading dialog.
                                    applyDeviceLock(enabled)
                                }

                                override fun onFailure() {
                                    updateSwitch(settings?.enableDeviceLock)
                                }
                            })
                        return
                    }
                    // Any other error puts the switch back to the stored value before showing the
                    // error.
                    updateSwitch(settings?.enableDeviceLock)
                    ErrorNotifier.showError(e, true)
                }
            })
    }

    /**
     * Sends the delete with no loading dialog; a success only refetches the device list, which
     * drops the removed row.
     */
    private fun removeDevice(device: DeviceInfo) {
        val xid = XYTradeAccountManager.getInstance().getXid()

        AccountRepository.getInstance().deleteDevice(
            xid,
            device.deviceId,
            object : HostBoundListener<JsonObject?>(this@DeviceLockActivity) {
                override fun onResponse(jsonObject: JsonObject?) {
                    fetchDeviceList()
                }

                override fun onErrorResponse(e: SNBFClientException?) {
                    // Token-expired errors go through re-authentication, after which the same
                    // device is removed again; any other error is shown to the user.
                    if (e is SNBFApiError && TradeAuthHelper.isTokenExpiredCode(e.getErrorCode())) {
                        TradeAuthHelper.handleErrorCode(
                            this@DeviceLockActivity,
                            e.getErrorCode(),
                            object : TradeAuthHelper.TradeAuthCallback {
                                override fun onSuccess() {
                                    removeDevice(device)
                                }

                                override fun onFailure() {
                                    updateSwitch(settings?.enableDeviceLock)
                                }
                            })
                    } else {
                        ErrorNotifier.showError(e, true)
                    }
                }
            })
    }

    companion object {
        /**
         * Passed as the channel argument of updateSetting in applyDeviceLock.
         */
        private val SETTING_CHANNEL_GLOBAL: String = "GLOBAL"
    }
}
