/*
 * Shows a screen of on/off settings held as ItemSwitchBean objects and saves the user's choices
 * when the screen stops. The list comes from the local store. For a signed-in account it can
 * instead come from a remote request, used only when its newest updateTime is later than the local
 * list's. Beans of type dynamic_switch and notice are taken out of the list and bound to the two
 * header switches, while the rest fill the RecyclerView above a footer row. Switch changes only
 * set onOff on those bean objects; onStop merges the header beans back, stamps one time on all of
 * them and hands the list to AbnormalInfoSettings. The dynamic_switch header is held off while
 * system notifications are disabled, and is rechecked after returning from the system settings
 * screen.
 */
package com.sollenex.android.stockmodule.portfolio

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.ItemSwitchBean
import com.sollenex.android.stockmodule.portfolio.setting.AbnormalInfoSettings
import com.sollenex.android.stockmodule.util.RecyclerDecorations
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.gear.account.AccountSession as SNBAccountManager

class AbnormalInfoSettingActivity: StockModuleBaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var notificationSwitch: SwitchButton? = null
    private var redSpotSwitch: SwitchButton? = null
    private var adapter: ItemAdapter? = null

    /**
     * Beans removed from the displayed list by splitSwitchBeans; they back the two header
     * switches, and saveBeans adds them back.
     */
    private var dynamicSwitchBean: ItemSwitchBean? = null
    private var noticeBean: ItemSwitchBean? = null
    
    /**
     * Stays null until checkNotificationEnabled runs; splitSwitchBeans syncs the notification
     * switch only once this is known.
     */
    private var notificationEnabled: Boolean? = null

    /**
     * The list the adapter shows. refreshList points it at localBeanList or remoteBeanList itself
     * rather than a copy, so the header beans are removed from that source list too.
     */
    private var beanList = ArrayList<ItemSwitchBean>()
    /**
     * Filled once from the store by loadBeans and used as the fallback whenever the remote list is
     * missing, empty, failed or not newer.
     */
    private var localBeanList = arrayListOf<ItemSwitchBean>()
    private var remoteBeanList = arrayListOf<ItemSwitchBean>()

    /**
     * Matched in onActivityResult so that returning from the notification settings screen re-reads
     * the system state.
     */
    private val notificationRequestCode = 1

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abnormal_info_setting)
        // Views and the adapter must exist before loadBeans, because the anonymous path calls
        // refreshList synchronously.
        onRefreshRequested()
        // Runs before the beans load, so notificationEnabled is already set when splitSwitchBeans
        // meets the dynamic_switch bean.
        checkNotificationEnabled()
        loadBeans()
    }

    private fun onRefreshRequested() {
        setTitle("异动设置")
        adapter = ItemAdapter()
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.addItemDecoration(
            RecyclerDecorations.createDividerDecorationWithStart(
                this,
                DisplayUtils.dipToPxFloat(16f).toInt()
            )
        )
        notificationSwitch = findViewById(R.id.notification_switch)
        redSpotSwitch = findViewById(R.id.red_spot_switch)
        recyclerView?.adapter = adapter

        // Both header switches go through onSwitchChanged with fixed type keys, the same keys that
        // splitSwitchBeans uses to pull their beans from the list.
        notificationSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                onSwitchChanged("dynamic_switch", isChecked)
            }
        })

        redSpotSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                onSwitchChanged("notice", isChecked)
            }

        })
    }

    private fun loadBeans() {
        // The isEmpty check keeps repeated calls from adding the stored beans twice.
        if (localBeanList.isEmpty()) {
            localBeanList.addAll(getLocalBeans())
        }
        val session = SNBAccountManager.getInstance()
        // Anonymous sessions use only local settings. Otherwise the remote request decides, with
        // localBeanList as its fallback.
        if (session.isAnonymous()) {
            refreshList(localBeanList)
        } else {
            requestRemoteBeans()
        }
    }


    private fun getLocalBeans(): ArrayList<ItemSwitchBean> {
        // A null or empty user setting falls back to the default settings, so the list has content
        // for a first-time user.
        var beans = AbnormalInfoSettings.getUserSettings()
        if (beans == null || beans.isEmpty()) {
            beans = AbnormalInfoSettings.getDefaultSettings()
        }
        return beans
    }

    private fun requestRemoteBeans() {
        StockClientManager.instance().basicApi.getItemSwitchList(
            "", "dynamic", object : ResponseListener<ArrayList<ItemSwitchBean>> {
                override fun onResponse(response: ArrayList<ItemSwitchBean>?) {
                    val result = response
                    if (result != null && !result.isEmpty()) {
                        onRemoteBeansLoaded(result)
                    } else {
                        // Falls back to local data only if nothing is displayed yet, so an already
                        // filled list is not replaced.
                        if (beanList.isEmpty()) {
                            // 本地存储的 & 接口默认数据
                            refreshList(localBeanList)
                        }
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                    if (beanList.isEmpty()) {
                        // 本地存储的 & 接口默认数据
                        refreshList(localBeanList)
                    }
                }

            }
        )
    }

    private fun onRemoteBeansLoaded(result: ArrayList<ItemSwitchBean>) {
        remoteBeanList = result

        if (isRemoteNewer(remoteBeanList, localBeanList)) {
            refreshList(remoteBeanList)
        } else {
            refreshList(localBeanList)
        }
    }

    /**
     * Compares the largest updateTime on each side. Both maxima start at 0, so an empty remote
     * list or one with all zero times is never newer, and a tie keeps local. Example: remote times
     * 1200 and 1700 against local 1500 give 1700 > 1500, so remote wins.
     */
    private fun isRemoteNewer(
        remoteBeans: ArrayList<ItemSwitchBean>,
        localBeans: ArrayList<ItemSwitchBean>
    ): Boolean {
        var remoteMax = 0L
        var localMax = 0L
        for (bean in remoteBeans) {
            if (remoteMax < bean.updateTime) {
                remoteMax = bean.updateTime
            }
        }
        for (bean in localBeans) {
            if (localMax < bean.updateTime) {
                localMax = bean.updateTime
            }
        }
        return remoteMax > localMax
    }

    private fun refreshList(beans: ArrayList<ItemSwitchBean>) {
        // An empty list is ignored, which leaves the current display as it was.
        if (beans.isEmpty()) {
            return
        }
        beanList = beans
        splitSwitchBeans()
        adapter?.notifyDataSetChanged()
    }

    // 从变异设置开关列表中，取出dynamic（消息通知开关），notice（异动红点提示开关）单独显示
    private fun splitSwitchBeans() {
        // Removes with iterator.remove so the list can shrink while it is being walked. If a type
        // appears twice, the last bean wins, but both beans are removed.
        val iterator = beanList.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (bean.type == "dynamic_switch") {
                dynamicSwitchBean = bean
                iterator.remove()
                if (notificationEnabled != null) {
                    syncDynamicSwitch()
                }
            } else if (bean.type == "notice") {
                noticeBean = bean
                iterator.remove()
                redSpotSwitch?.setCheckedImmediately(noticeBean != null && noticeBean?.onOff == 1)
            }
        }
    }

    /**
     * Disabled system notifications force the switch off. Otherwise it follows the bean's onOff (1
     * means on) and defaults to on when no bean exists. Only the view changes; the bean's stored
     * onOff is kept.
     */
    private fun syncDynamicSwitch() {
        if (notificationEnabled == false) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else {
            if (dynamicSwitchBean != null) {
                notificationSwitch?.setCheckedImmediatelyNoEvent(dynamicSwitchBean!!.onOff == 1)
            } else {
                notificationSwitch?.setCheckedImmediatelyNoEvent(true)
            }
        }
    }

    private fun checkNotificationEnabled() {
        notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // When notifications are enabled, the switch is synced only if a bean has been loaded.
        // When they are disabled, it is forced off regardless.
        if (notificationEnabled == null || notificationEnabled == true) {
            if (dynamicSwitchBean != null) {
                syncDynamicSwitch()
            }
        } else {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        }
    }

    /**
     * The left button has no listener of its own. Only the right button leads on, to
     * openNotificationSettings.
     */
    private fun showPermissionDialog() {
        val dialog = AlertDialogBuilder.factory.create(this)
        dialog.setContentText("未开启系统通知权限，请前往系统设置中开启。")
        dialog.setLeftButton("暂不")
        dialog.setRightButton("去开启", object : OnViewClickListener {
            override fun onClick(view: View?) {
                openNotificationSettings()
            }
        })
    }

    private fun openNotificationSettings() {
        // API 26 and later pass the package by the standard extra. API 21 to 25 pass the package
        // and uid extras instead. API 19 and earlier open the app details page. Every branch uses
        // notificationRequestCode so that the result triggers a recheck.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = android.content.Intent()
            intent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
            startActivityForResult(intent, notificationRequestCode)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val intent = android.content.Intent()
            intent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivityForResult(intent, notificationRequestCode)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            val intent = android.content.Intent()
            intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT)
            intent.data = android.net.Uri.parse("package:$packageName")
            startActivityForResult(intent, notificationRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not inspected; the notification state is read again from the system
        // instead.
        if (requestCode == notificationRequestCode) {
            checkNotificationEnabled()
        }
    }

    // 消息通知、异动红点的开关合并回开关列表进行存储
    private fun saveBeans() {
        // Nothing is saved while the displayed list is empty, including before any load has
        // finished.
        if (beanList.isEmpty()) {
            return
        }
        // Copies beanList so that adding the header beans does not put them into the list the
        // adapter shows.
        val saveList = ArrayList(beanList)
        noticeBean?.let { saveList.add(0, it) }
        // Both inserts go to index 0, so the order becomes dynamic_switch, then notice, then the
        // rest. For example [a, b] becomes [dynamic, notice, a, b].
        dynamicSwitchBean?.let { saveList.add(0, it) }
        // Every bean gets the same timestamp, so the saved list's maximum is the save time and
        // isRemoteNewer prefers it over any remote list saved earlier.
        var updateTime = System.currentTimeMillis()
        for (ele: ItemSwitchBean in saveList) {
            ele.updateTime = updateTime
        }
        // The in-memory store gets copies, while persist and upload get the combined list itself.
        AbnormalInfoSettings.saveUserSettings(copyBeans(saveList))

        AbnormalInfoSettings.persistUserSettings(saveList)

        AbnormalInfoSettings.uploadSettings(saveList)
    }

    /**
     * Copies each bean with copy(), so that later onOff changes to the shown beans do not alter
     * the in-memory stored ones.
     */
    private fun copyBeans(beans: ArrayList<ItemSwitchBean>): ArrayList<ItemSwitchBean> {
        var result = ArrayList<ItemSwitchBean>()
        for (ele: ItemSwitchBean in beans) {
            result.add(ele.copy())
        }
        return result
    }

    /**
     * Only sets onOff on the bean objects in memory; nothing is stored until onStop calls
     * saveBeans.
     */
    private fun onSwitchChanged(type: String, open: Boolean) {
        if ("dynamic_switch" == type) {
            // Turning notifications on while the system blocks them is refused. The switch goes
            // back to off, the bean is left unchanged, and showPermissionDialog is called.
            if (notificationEnabled == false && open) {
                notificationSwitch?.setCheckedImmediatelyNoEvent(false)
                showPermissionDialog()
                return
            }
            dynamicSwitchBean?.onOff = if (open) 1 else 0
        } else if ("notice" == type) {
            noticeBean?.onOff = if (open) 1 else 0
        } else {
            // A type not present in the list gives -1 and is ignored.
            val index = indexOfType(type)
            if (index >= 0 && index < beanList.size) {
                beanList.get(index).onOff = if (open) 1 else 0
            }
        }
    }

    /**
     * Linear scan that returns the first match, or -1 when there is none.
     */
    private fun indexOfType(type: String): Int {
        var i = 0
        val length = beanList.size
        while (i < length) {
            if (beanList.get(i).type == type) {
                return i
            }
            i++
        }
        return -1
    }

    override fun onStop() {
        super.onStop()
        // Saving on every stop keeps changes when the user leaves or switches away from the
        // screen.
        saveBeans()
    }

    /**
     * Shows one row per list bean plus a trailing footer row. An empty list shows nothing at all,
     * not even the footer.
     */
    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        private var normalItemType = 0
        private val footItemType = 1

        /**
         * The views are nullable because the same holder also wraps the footer layout.
         */
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView?
            val switchView: SwitchButton?

            init {
                nameView = itemView.findViewById(R.id.item_name)
                switchView = itemView.findViewById(R.id.item_switch)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            var holder: ItemViewHolder
            if (viewType == footItemType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.abnormal_info_setting_list_foot, parent, false)
                holder = ItemViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.abnormal_info_setting_list_item, parent, false)
                holder = ItemViewHolder(view)
            }
            return holder
        }

        override fun getItemCount(): Int {
            // Example: 3 beans give 4 items, with positions 0 to 2 as beans and position 3 as the
            // footer.
            return if (beanList.isEmpty()) 0 else beanList.size + 1
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The footer position has no bean and binds nothing.
            if (position < beanList.size) {
                val bean = beanList[position]
                // Falls back to a label looked up from the type when the bean has no name.
                holder.nameView?.setText(if (bean.name != null) bean.name else AbnormalInfoSettings.getTypeLabel(bean.type))
                holder.switchView?.setCheckedImmediatelyNoEvent(bean.onOff == 1)
                // The checked state is set before a new listener is attached, and each bind
                // replaces the listener, so a recycled row reports the bean now bound to it.
                holder.switchView?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        onSwitchChanged(bean.type, isChecked)
                    }

                })
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last position is the footer.
            return if (position == itemCount - 1) {
                footItemType
            } else {
                normalItemType
            }
        }

    }
}
