/*
 * Shows and edits the on/off settings for watchlist major events, plus two special switches: event
 * notifications and red-dot notices. onCreate binds the views, reads whether system notifications
 * are allowed, then loads settings. Anonymous users see the local copy. Signed-in users get the
 * server list, and whichever copy has the later update time is shown. The "event_switch" and
 * "notice" entries are taken out of the list into their own fields and driven by the top switches,
 * while the rest become adapter rows. Switch changes only edit the beans in memory; onStop puts
 * the special entries back, stamps one time on all entries and saves and uploads them.
 */
package com.sollenex.android.stockmodule.portfolio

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

import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.ItemSwitchBean
import com.sollenex.android.stockmodule.portfolio.setting.ImportantEventSettings
import com.sollenex.android.stockmodule.util.RecyclerDecorations
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.gear.account.AccountSession

/**
 * 自选大事设置页面
 */
class ImportantEventSettingActivity : StockModuleBaseActivity() {
    private var notificationSwitch: SwitchButton? = null
    private var redSpotSwitch: SwitchButton? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ImportantEventAdapter? = null
    private var eventBean: ItemSwitchBean? = null
    private var noticeBean: ItemSwitchBean? = null
    /**
     * Stays null until refreshNotificationState first runs, so filterSpecialBeans only applies the
     * event switch once the system state is known.
     */
    private var systemNotificationEnabled: Boolean? = null
    /**
     * Filled once from user settings, or the defaults when those are missing or empty, and used as
     * the fallback whenever the server gives nothing.
     */
    private var localBeanList = ArrayList<ItemSwitchBean>()
    /**
     * The list the adapter shows, with the two special entries already removed.
     */
    private var beanList = ArrayList<ItemSwitchBean>()
    private var serverBeanList = ArrayList<ItemSwitchBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_important_event_setting)

        // Views must exist before the switch states below are written to them.
        onRefreshRequested()
        // Runs before loadBeans, so eventBean is still null here and only a disabled system
        // setting changes the switch.
        refreshNotificationState()
        loadBeans()
    }

    private fun onRefreshRequested() {
        title = "大事设置"
        adapter = ImportantEventAdapter()
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(this@ImportantEventSettingActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(RecyclerDecorations.createDividerDecorationWithStart(this@ImportantEventSettingActivity, DisplayUtils.dipToPxFloat(16f).toInt()))
        }
        notificationSwitch = findViewById(R.id.notification_switch)
        redSpotSwitch = findViewById(R.id.red_spot_switch)
        recyclerView?.adapter = adapter

        notificationSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                updateSwitch("event_switch", isChecked)
            }
        })

        redSpotSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                updateSwitch("notice", isChecked)
            }
        })
    }

    private fun loadBeans() {
        if (localBeanList.isEmpty()) {
            localBeanList.addAll(loadLocalBeans())
        }
        if (AccountSession.getInstance().isAnonymous()) {
            displayBeans(localBeanList)
        } else {
            // Until the response arrives, nothing is displayed for signed-in users.
            fetchServerBeans()
        }
    }

    private fun loadLocalBeans(): ArrayList<ItemSwitchBean> {
        var beans = ImportantEventSettings.getUserSettings()
        if (beans == null || beans.isEmpty()) {
            beans = ImportantEventSettings.getDefaultSettings()
        }
        return beans
    }

    private fun fetchServerBeans() {
        StockModuleManager.getInstance().basicApi.getItemSwitchList("", "event", object : ResponseListener<ArrayList<ItemSwitchBean>> {
            override fun onResponse(beans: ArrayList<ItemSwitchBean>?) {
                // An empty or failed response falls back to the local list only if nothing is
                // shown yet, so a list already on screen is kept.
                if (beans != null && !beans.isEmpty()) {
                    handleServerBeans(beans)
                } else if (beanList.isEmpty()) {
                    displayBeans(localBeanList)
                }
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                if (beanList.isEmpty()) {
                    displayBeans(localBeanList)
                }
            }
        })
    }

    private fun handleServerBeans(beans: ArrayList<ItemSwitchBean>) {
        serverBeanList = beans
        if (isServerNewer(serverBeanList, localBeanList)) {
            displayBeans(serverBeanList)
        } else {
            displayBeans(localBeanList)
        }
    }

    // 比较两份设置中最新的更新时间
    private fun isServerNewer(serverBeans: ArrayList<ItemSwitchBean>, localBeans: ArrayList<ItemSwitchBean>): Boolean {
        var serverMax = 0L
        var localMax = 0L
        for (bean in serverBeans) {
            if (serverMax < bean.updateTime) {
                serverMax = bean.updateTime
            }
        }
        for (bean in localBeans) {
            if (localMax < bean.updateTime) {
                localMax = bean.updateTime
            }
        }
        return serverMax > localMax
    }

    private fun displayBeans(beans: ArrayList<ItemSwitchBean>) {
        if (beans.isEmpty()) {
            return
        }
        // beanList now refers to the given list object itself, so the removals below also change
        // that list.
        beanList = beans
        filterSpecialBeans()
        adapter?.notifyDataSetChanged()
    }

    private fun filterSpecialBeans() {
        val iterator = beanList.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (bean.type == "event_switch") {
                eventBean = bean
                iterator.remove()
                // Whenever refreshNotificationState has already run this is true; otherwise
                // onCreate's later refresh applies the state.
                if (systemNotificationEnabled != null) {
                    applyEventSwitchState()
                }
            } else if (bean.type == "notice") {
                noticeBean = bean
                iterator.remove()
                redSpotSwitch?.setCheckedImmediately(noticeBean != null && noticeBean!!.onOff == 1)
            }
        }
    }

    /**
     * Priority: system notifications off forces the switch off, then the saved bean value, then on
     * by default. It uses the NoEvent setter so updateSwitch is not called back.
     */
    private fun applyEventSwitchState() {
        if (systemNotificationEnabled == false) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else if (eventBean != null) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(eventBean!!.onOff == 1)
        } else {
            notificationSwitch?.setCheckedImmediatelyNoEvent(true)
        }
    }

    private fun refreshNotificationState() {
        // Re-read on each call, because the user may change the permission in system settings
        // while this screen is open.
        systemNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // Disabled wins over the saved value, so the switch cannot look on while the system blocks
        // notifications.
        if (systemNotificationEnabled != null && !systemNotificationEnabled!!) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else if (eventBean != null) {
            applyEventSwitchState()
        }
    }

    private fun showPermissionDialog() {
        AlertDialogBuilder.DialogBuilder.create(this)
            .setContentText("未开启系统通知权限，请前往系统设置中开启。")
            .setLeftButton("暂不")
            .setRightButton("去开启", object : OnViewClickListener {
                override fun onClick(view: View?) {
                    openNotificationSettings()
                }
            })
    }

    private fun openNotificationSettings() {
        val sdkInt = Build.VERSION.SDK_INT
        // Android O and later have public constants for the app notification page. Lollipop
        // through N use the literal action with the app_package and app_uid extras. KitKat and
        // below open the app details page by package URI.
        if (sdkInt >= Build.VERSION_CODES.O) {
            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
            startActivityForResult(intent, REQUEST_CODE)
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            val intent = Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", packageName)
                putExtra("app_uid", applicationInfo.uid)
            }
            startActivityForResult(intent, REQUEST_CODE)
        } else if (sdkInt <= Build.VERSION_CODES.KITKAT) {
            val intent = Intent().apply {
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                addCategory(Intent.CATEGORY_DEFAULT)
                data = Uri.parse("package:$packageName")
            }
            startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks the notification state again after returning from settings, whatever the result
        // code.
        if (requestCode == REQUEST_CODE) {
            refreshNotificationState()
        }
    }

    private fun saveBeans() {
        // Nothing was loaded, so there is nothing to save; this also stops an empty list from
        // replacing stored settings.
        if (beanList.isEmpty()) {
            return
        }
        val savedList = ArrayList(beanList)
        // Adding both at index 0 puts eventBean first and noticeBean second, before the regular
        // rows.
        noticeBean?.let { savedList.add(0, it) }
        eventBean?.let { savedList.add(0, it) }
        // One shared timestamp makes this copy win the later-update comparison against any list
        // stamped before it.
        val currentTime = System.currentTimeMillis()
        for (bean in savedList) {
            bean.updateTime = currentTime
        }
        // saveUserSettings receives copies made by copy(), while persistUserSettings and
        // uploadSettings receive the same objects held by this screen.
        ImportantEventSettings.saveUserSettings(copyBeans(savedList))
        ImportantEventSettings.persistUserSettings(savedList)
        ImportantEventSettings.uploadSettings(savedList)
    }

    private fun copyBeans(beans: ArrayList<ItemSwitchBean>): ArrayList<ItemSwitchBean> {
        val copy = ArrayList<ItemSwitchBean>()
        for (bean in beans) {
            copy.add(bean.copy())
        }
        return copy
    }

    private fun updateSwitch(type: String, isChecked: Boolean) {
        if ("event_switch" == type) {
            // Turning the event switch on while system notifications are off sets the switch back
            // to off without an event, leaves eventBean unchanged and offers to open settings.
            if (systemNotificationEnabled != null && !systemNotificationEnabled!! && isChecked) {
                notificationSwitch?.setCheckedImmediatelyNoEvent(false)
                showPermissionDialog()
            } else {
                eventBean?.onOff = if (isChecked) 1 else 0
            }
        } else if ("notice" == type) {
            noticeBean?.onOff = if (isChecked) 1 else 0
        } else {
            // Regular rows are found by type, and a missing type returns -1, which the range check
            // ignores.
            val index = indexOfType(type)
            if (index in 0..(beanList.size - 1)) {
                beanList[index].onOff = if (isChecked) 1 else 0
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose type matches.
     */
    private fun indexOfType(type: String): Int {
        val size = beanList.size
        for (i in 0 until size) {
            if (beanList[i].type == type) {
                return i
            }
        }
        return -1
    }

    override fun onStop() {
        super.onStop()
        saveBeans()
    }

    /**
     * Has one row per regular bean plus a trailing footer row. With three beans, getItemCount is 4
     * and position 3 uses the footer layout.
     */
    inner class ImportantEventAdapter : RecyclerView.Adapter<ImportantEventAdapter.ViewHolder>() {
        private val viewTypeNormal = 0
        private val viewTypeFooter = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return if (viewType == viewTypeFooter) {
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.important_event_setting_list_foot, parent, false))
            } else {
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.abnormal_info_setting_list_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The footer position is past the end of beanList, so it is not bound to any bean.
            if (position < beanList.size) {
                val bean = beanList[position]
                // A bean with no name shows the label for its type instead.
                holder.nameView?.text = if (bean.name == null) {
                    ImportantEventSettings.getTypeLabel(bean.type)
                } else {
                    bean.name
                }
                // Sets the state without an event before attaching this bean's listener, so
                // rebinding a recycled holder does not write into another bean.
                holder.switchView?.setCheckedImmediatelyNoEvent(bean.onOff == 1)
                holder.switchView?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        updateSwitch(bean.type, isChecked)
                    }
                })
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Uses itemCount, so the footer is always the last position, and there is none when
            // the list is empty.
            return if (position == itemCount - 1) viewTypeFooter else viewTypeNormal
        }

        // 列表末尾额外的一项为底部布局
        override fun getItemCount(): Int {
            return if (beanList.isEmpty()) {
                0
            } else {
                beanList.size + 1
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Nullable because the footer layout goes through this same holder.
             */
            val nameView: TextView? = itemView.findViewById(R.id.item_name)
            val switchView: SwitchButton? = itemView.findViewById(R.id.item_switch)
        }
    }

    companion object {
        /**
         * Marks the result coming back from the notification settings screen so onActivityResult
         * can recognise it.
         */
        private const val REQUEST_CODE = 1
    }
}
