/*
 * Shows a screen of on/off switches (ItemSwitchBean) and keeps them in sync with the local store,
 * the server and the system notification permission. onCreate builds the views and reads whether
 * system notifications are enabled. It then loads the local switches and, for a signed-in account,
 * the server's, and shows whichever set has the newer updateTime. showBeans pulls the
 * "dynamic_switch" and "notice" entries out into two fixed switches and leaves the rest as
 * RecyclerView rows. Toggles change onOff only in memory; onStop merges the fixed entries back,
 * stamps the time and writes everything to LocalSwitchStore.
 */
package com.sollenex.android.stock

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.base.util.DisplayUtil
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.data.LocalSwitchStore
import com.sollenex.android.stockmodule.util.ItemDecorationFactory
import com.sollenex.android.stockmodule.model.ItemSwitchBean
import com.sollenex.gear.account.AccountSession as AccountManager
import com.sollenex.temp.AppBaseActivity

class AbnormalInfoSettingActivity : AppBaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var notificationSwitch: SwitchButton? = null
    private var redSpotSwitch: SwitchButton? = null

    private var adapter: SwitchAdapter? = null
    private var dynamicSwitchBean: ItemSwitchBean? = null
    private var noticeBean: ItemSwitchBean? = null
    /**
     * Stays null until refreshNotificationState runs. splitSwitchBeans checks `is Boolean` so it
     * only syncs the notification switch once the system state is known.
     */
    private var notificationEnabled: Boolean? = null

    /**
     * Holds the list passed to showBeans itself, not a copy, so the removals in splitSwitchBeans
     * also shrink localBeans or remoteBeans.
     */
    private var beanList = ArrayList<ItemSwitchBean>()
    private val localBeans = ArrayList<ItemSwitchBean>()
    private var remoteBeans = ArrayList<ItemSwitchBean>()

    /**
     * Marks the settings-screen launch, so onActivityResult re-reads the permission only when
     * returning from it.
     */
    private val requestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abnormal_info_setting)
        initViews()
        // Runs before loadBeans so notificationEnabled is already set when the list is split.
        // dynamicSwitchBean is still null here, so only a disabled permission changes the switch
        // now.
        refreshNotificationState()
        loadBeans()
    }

    private fun initViews() {
        title = "异动设置"

        adapter = SwitchAdapter()

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(this@AbnormalInfoSettingActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addItemDecoration(ItemDecorationFactory.create(this@AbnormalInfoSettingActivity, DisplayUtil.dpToPx(16f).toInt()))
        notificationSwitch = findViewById(R.id.notification_switch)
        redSpotSwitch = findViewById(R.id.red_spot_switch)

        recyclerView?.adapter = adapter

        // Both fixed switches go through updateSwitch with their type keys, the same path the list
        // rows use.
        notificationSwitch?.setOnCheckedChangeListener { _, isChecked -> updateSwitch("dynamic_switch", isChecked) }
        redSpotSwitch?.setOnCheckedChangeListener { _, isChecked -> updateSwitch("notice", isChecked) }
    }

    private fun loadBeans() {
        // Fills localBeans only while it is empty, so a repeat call keeps the in-memory list.
        if (localBeans.isEmpty()) {
            localBeans.addAll(loadLocalBeans())
        }
        val accountManager = AccountManager.getInstance()
        // Anonymous users see only the local set; signed-in users wait for the server, with the
        // local set as fallback.
        if (accountManager.isAnonymous()) {
            showBeans(localBeans)
        } else {
            requestRemoteBeans()
        }
    }

    private fun loadLocalBeans(): ArrayList<ItemSwitchBean> {
        var list = LocalSwitchStore.getLocalSwitches()
        // A missing or empty stored list falls back to the default switches.
        if (list == null || list.isEmpty()) {
            list = LocalSwitchStore.getDefaultSwitches()
        }
        return list
    }

    private fun requestRemoteBeans() {
        ApiManager.getInstance().getSwitchConfig("", "dynamic", object : HttpCallback<ArrayList<ItemSwitchBean>>() {
            override fun onSuccess(result: ArrayList<ItemSwitchBean>?) {
                if (result == null || result.isEmpty()) {
                    // On an empty result the local set is shown only if nothing is on screen yet,
                    // so a list already shown is not replaced.
                    if (beanList.isEmpty()) {
                        showBeans(localBeans)
                    }
                    return
                }
                applyBeans(result)
            }

            override fun onFailure(error: SNBFClientException?) {
                // A failed request falls back to the local set under the same rule as an empty
                // result.
                if (beanList.isEmpty()) {
                    showBeans(localBeans)
                }
            }
        })
    }

    private fun applyBeans(value: ArrayList<ItemSwitchBean>) {
        remoteBeans = value
        // The remote set wins only when it is strictly newer; otherwise the local set is shown
        // even though the request succeeded.
        if (isRemoteNewer(remoteBeans, localBeans)) {
            showBeans(remoteBeans)
        } else {
            showBeans(localBeans)
        }
    }

    /**
     * Takes the largest updateTime in each list, starting from 0, and returns true only if the
     * remote maximum is greater. For example, remote 1700 against local 1500 gives true. Equal
     * maxima or an empty remote list give false, so ties favour local.
     */
    private fun isRemoteNewer(remoteBeans: ArrayList<ItemSwitchBean>, localBeans: ArrayList<ItemSwitchBean>): Boolean {
        var remoteUpdate: Long = 0
        var localUpdate: Long = 0

        for (f in remoteBeans) {
            if (remoteUpdate < f.updateTime) {
                remoteUpdate = f.updateTime
            }
        }
        for (f in localBeans) {
            if (localUpdate < f.updateTime) {
                localUpdate = f.updateTime
            }
        }
        return remoteUpdate > localUpdate
    }

    private fun showBeans(value: ArrayList<ItemSwitchBean>) {
        // An empty list is ignored, so the screen keeps whatever it showed before.
        if (value.isEmpty()) return
        beanList = value
        splitSwitchBeans()
        adapter?.notifyDataSetChanged()
    }

    private fun splitSwitchBeans() {
        // Removes through the iterator so the list can shrink during the walk. Afterwards beanList
        // holds only the rows the adapter lists.
        val iterator = beanList.iterator()
        while (iterator.hasNext()) {
            val f = iterator.next()
            if (f.type == "dynamic_switch") {
                dynamicSwitchBean = f
                iterator.remove()
                // The notification switch is synced only once the system permission state has been
                // read.
                if (notificationEnabled is Boolean) {
                    applyNotificationSwitch()
                }
            } else if (f.type == "notice") {
                noticeBean = f
                iterator.remove()
                redSpotSwitch?.setCheckedImmediately(noticeBean != null && noticeBean?.onOff == 1)
            }
        }
    }

    /**
     * A disabled system permission forces the switch off. Otherwise the switch follows the bean's
     * onOff, or is on when there is no bean.
     */
    private fun applyNotificationSwitch() {
        if (notificationEnabled == false) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else {
            if (dynamicSwitchBean != null) {
                notificationSwitch?.setCheckedImmediatelyNoEvent(dynamicSwitchBean?.onOff == 1)
            } else {
                notificationSwitch?.setCheckedImmediatelyNoEvent(true)
            }
        }
    }

    /**
     * Runs at creation and after returning from the settings screen. With notifications enabled
     * but no dynamic bean yet, the switch is left for splitSwitchBeans to set.
     */
    private fun refreshNotificationState() {
        notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (notificationEnabled == false) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else if (dynamicSwitchBean != null) {
            applyNotificationSwitch()
        }
    }

    private fun showPermissionDialog() {
        MaterialDialog.Builder(this@AbnormalInfoSettingActivity)
                .content("未开启系统通知权限，请前往系统设置中开启。")
                .cancelable(false)
                .positiveText("去开启")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        openNotificationSettings()
                    }
                })
                .negativeText("暂不")
                .show()
    }

    /**
     * SDK 26 and above passes EXTRA_APP_PACKAGE. SDK 21 to 25 passes "app_package" and "app_uid".
     * SDK 19 and below opens the app details screen instead. SDK 20 matches no branch, so nothing
     * is opened.
     */
    private fun openNotificationSettings() {
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= 26) {
            // Android 8.0以上
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            startActivityForResult(intent, requestCode)
        } else if (sdkVersion >= 21) {
            // Android 5.0 - Android 7.1
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivityForResult(intent, requestCode)
        } else if (sdkVersion <= 19) {
            // 4.4及以下
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            refreshNotificationState()
        }
    }

    /**
     * Returns early when there are no list rows, so nothing is written in that case.
     */
    private fun saveBeans() {
        if (beanList.isEmpty()) return
        // 在副本中合并两个开关项，列表本身保持不变
        val saveList = ArrayList(beanList)
        if (noticeBean != null) {
            saveList.add(0, noticeBean!!)
        }
        if (dynamicSwitchBean != null) {
            saveList.add(0, dynamicSwitchBean!!)
        }
        // All entries get one shared timestamp; isRemoteNewer compares it with the server's on the
        // next load.
        val updateTime = System.currentTimeMillis()
        for (f in saveList) {
            f.updateTime = updateTime
        }
        // The cache gets the list built by copyBeans, while the save and update calls get the same
        // instances held in memory.
        LocalSwitchStore.setCachedSwitches(copyBeans(saveList))
        LocalSwitchStore.saveLocalSwitches(saveList)
        LocalSwitchStore.updateSwitches(saveList)
    }

    private fun copyBeans(value: ArrayList<ItemSwitchBean>): ArrayList<ItemSwitchBean> {
        val copy = ArrayList<ItemSwitchBean>()
        for (f in value) {
            copy.add(f.copy())
        }
        return copy
    }

    private fun updateSwitch(type: String, isChecked: Boolean) {
        // Turning the notification switch on while the system permission is off reverts it and
        // opens the permission dialog, leaving the bean unchanged.
        when {
            "dynamic_switch" == type -> if (notificationEnabled == false && isChecked) {
                notificationSwitch?.setCheckedImmediatelyNoEvent(false)
                showPermissionDialog()
            } else {
                dynamicSwitchBean?.onOff = if (isChecked) 1 else 0
            }
            "notice" == type -> noticeBean?.onOff = if (isChecked) 1 else 0
            else -> {
                // Other types are matched to a row by type; an unknown type gives -1 and changes
                // nothing.
                val index = indexOfType(type)
                if (index >= 0 && index < beanList.size) {
                    beanList[index].onOff = if (isChecked) 1 else 0
                }
            }
        }
    }

    /**
     * Returns the index of the first row with this type, or -1 if none has it.
     */
    private fun indexOfType(type: String): Int {
        val size = beanList.size
        for (index in 0 until size) {
            if (beanList[index].type == type) {
                return index
            }
        }
        return -1
    }


    override fun onStop() {
        super.onStop()
        // Saving on every onStop persists toggles whenever the screen is left or sent to the
        // background.
        saveBeans()
    }

    override fun applyTheme() {
        val themeManager = ThemeManager.getInstance()
        if (themeManager.isNightMode()) setTheme(R.style.SNB_Theme_Night) else super.applyTheme()
    }

    /**
     * Lists every row of beanList plus one footer. For example, 3 rows give a count of 4:
     * positions 0 to 2 are rows and 3 is the footer. An empty list shows nothing, not even the
     * footer.
     */
    inner class SwitchAdapter : RecyclerView.Adapter<SwitchAdapter.SwitchViewHolder>() {

        private val itemType: Int = 0
        private val footType: Int = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchViewHolder {
            return if (viewType == footType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.abnormal_info_setting_list_foot, parent, false)
                SwitchViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.abnormal_info_setting_list_item, parent, false)
                SwitchViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return if (beanList.isEmpty()) 0 else beanList.size + 1
        }

        override fun onBindViewHolder(holder: SwitchViewHolder, position: Int) {
            // The footer position has no bean to bind.
            if (position >= beanList.size) return
            val bean = beanList[position]
            holder.nameView?.text = bean.name
            holder.switchView?.setCheckedImmediatelyNoEvent(bean.onOff == 1)
            // A new listener replaces the one left by a recycled holder, so toggles update this
            // row's type.
            holder.switchView?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
                    updateSwitch(bean.type, isChecked)
                }
            })
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last position is the footer.
            return if (position == itemCount - 1) footType else itemType
        }

        inner class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView? = itemView.findViewById(R.id.item_name)
            val switchView: SwitchButton? = itemView.findViewById(R.id.item_switch)
        }
    }


}
