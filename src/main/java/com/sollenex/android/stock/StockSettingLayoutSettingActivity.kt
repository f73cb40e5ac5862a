/*
 * Shows a screen where the user chooses between a top information entry and a bottom index bar,
 * with a preview image for the choice. On create it reads the stored index list into tabIndicator,
 * then loads settings from the server through fetchIndexes, or uses defaults for anonymous users.
 * onIndexesLoaded picks between the server list and the stored list by size and update time, and
 * applyIndexes copies each bean's onOff into the two switches. Clicks only change the switches and
 * preview. onDestroy writes the switch states back into pageKeys, persists them through
 * GestureRepository and sends a tracking event labelled by headerView.
 */
package com.sollenex.android.stock

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.base.ApiManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.base.util.ErrorHandler2
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.storage.GestureRepository
import com.sollenex.android.stockmodule.model.IndexBean
import com.sollenex.gear.account.AccountSession as AccountManager
import com.sollenex.temp.AppBaseActivity
import pl.droidsonroids.gif.GifImageView

class StockSettingLayoutSettingActivity : AppBaseActivity(), View.OnClickListener {

    private var page: TextView? = null
    private var bottomSwitch: SwitchButton? = null
    private var bottomLayout: RelativeLayout? = null
    private var topSwitch: SwitchButton? = null
    private var topic: TextView? = null
    private var displayPic: GifImageView? = null
    /**
     * fetchIndexes passes true to onIndexesLoaded only when its type equals this key, which skips
     * the comparison with the stored list.
     */
    val defaultKey = "default"
    /**
     * The list currently applied and later saved; applyIndexes never empties it, so an empty list
     * means nothing has been applied yet.
     */
    val pageKeys = ArrayList<IndexBean>()
    private val tabIndicator = ArrayList<IndexBean>()
    /**
     * Scratch copy of a server result while it is compared against tabIndicator.
     */
    private val loadingView = ArrayList<IndexBean>()
    /**
     * Label sent with the tracking event in onDestroy; saveIndexes overwrites it from the final
     * switch states.
     */
    private var headerView: String? = "顶部信息入口打开"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_setting_layout_setting)
        initViews()
        // The stored list must be loaded before fetching, because both the default fallback and
        // onIndexesLoaded compare against it.
        loadTabIndicators()
        fetchIndexes("")
    }

    private fun initViews() {
        setTitle("页面布局")
        topic = findViewById<TextView>(R.id.layout_index_top)
        topSwitch = findViewById<SwitchButton>(R.id.item_switch_top)
        bottomLayout = findViewById<RelativeLayout>(R.id.layout_bottom)
        page = findViewById<TextView>(R.id.layout_index_bottom)
        bottomSwitch = findViewById<SwitchButton>(R.id.item_switch_bottom)
        displayPic = findViewById<GifImageView>(R.id.display_pic)
        topSwitch?.setOnClickListener(this)
        bottomSwitch?.setOnClickListener(this)
    }

    private fun fetchIndexes(type: String) {
        // Anonymous users with this request type get defaults without a network call.
        if (AccountManager.getInstance().isAnonymous() && "" == type) {
            applyDefaultIndexes()
            return
        }
        ApiManager.getInstance().fetchIndexSettings(type, object : HttpCallback<ArrayList<IndexBean>>() {
            override fun onResponse(beans: ArrayList<IndexBean>?) {
                onIndexesLoaded(beans, defaultKey == type)
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                ErrorHandler2.handle(e)
                // An error only falls back to defaults if no list has been applied yet.
                if (pageKeys.isEmpty()) applyDefaultIndexes()
            }
        })
    }

    private fun applyDefaultIndexes() {
        // The stored list is preferred only while nothing is applied; otherwise packaged defaults
        // are used. Either way the beans are copied, because saveIndexes later changes the beans
        // held in pageKeys.
        val beans = if (tabIndicator.isNotEmpty() && pageKeys.isEmpty()) tabIndicator else GestureRepository.getDefaultIndexes()
        if (beans != null && beans.size > 0) {
            applyIndexes(copyBeans(beans))
        }
    }

    private fun copyBeans(source: ArrayList<IndexBean>): ArrayList<IndexBean> {
        val out = ArrayList<IndexBean>()
        for (i in 0 until source.size) {
            out.add(source[i].copy())
        }
        return out
    }

    private fun onIndexesLoaded(beans: ArrayList<IndexBean>?, isSameKey: Boolean) {
        if (beans == null || beans.isEmpty()) {
            if (pageKeys.isEmpty()) applyDefaultIndexes()
            return
        }
        // A server list is taken as is when the key matches or it has more beans than the stored
        // list. Otherwise update times decide. For example, stored max 100 and server max 150
        // applies the server list, while a server max of 100 applies a copy of the stored one.
        if (!isSameKey && beans.size <= tabIndicator.size) {
            loadingView.clear()
            loadingView.addAll(beans)
            if (tabIndicator.isNotEmpty()) {
                if (isNewer(loadingView, tabIndicator)) {
                    applyIndexes(loadingView)
                    return
                }
                applyIndexes(copyBeans(tabIndicator))
            } else {
                applyIndexes(loadingView)
            }
        } else {
            applyIndexes(beans)
        }
    }

    private fun applyIndexes(beans: ArrayList<IndexBean>) {
        // Ignoring an empty list keeps the previous pageKeys.
        if (beans.isEmpty()) return
        pageKeys.clear()
        pageKeys.addAll(beans)
        for (bean in beans) {
            // The top switch is set only when the bean says on; updateTopState then hides and
            // unchecks the bottom option.
            if (bean.type == "index_top" && bean.onOff == 1) {
                topSwitch?.setChecked(bean.onOff == 1)
                updateTopState()
            }
            if (bean.type == "index_bottom") {
                bottomSwitch?.setChecked(bean.onOff == 1)
                updateBottomImage()
            }
        }
    }

    // True when the first list carries a later update time than the second.
    private fun isNewer(remote: ArrayList<IndexBean>, local: ArrayList<IndexBean>): Boolean {
        // Both maxima start at 0, so lists whose times are all zero or negative compare equal and
        // count as not newer.
        var remoteMax: Long = 0
        var localMax: Long = 0
        for (bean in remote) {
            if (remoteMax < bean.updateTime) {
                remoteMax = bean.updateTime
            }
        }
        for (bean in local) {
            if (localMax < bean.updateTime) {
                localMax = bean.updateTime
            }
        }
        return remoteMax > localMax
    }

    private fun loadTabIndicators() {
        val gestures = GestureRepository.getLocalIndexes()
        if (gestures != null && gestures.isNotEmpty()) {
            tabIndicator.clear()
            tabIndicator.addAll(gestures)
        }
    }

    private fun refreshBottom() {
        updateBottomImage()
    }

    private fun refreshTop() {
        updateTopState()
    }

    private fun updateBottomImage() {
        // With the top entry on, the preview stays as updateTopState set it.
        if (topSwitch?.isChecked!!) return
        if (bottomSwitch?.isChecked!!) {
            displayPic?.setImageDrawable(ResourceUtil.getDrawableByAttr(R.attr.attr_icon_index_on_bottom, this))
        } else {
            displayPic?.setImageDrawable(ResourceUtil.getDrawableByAttr(R.attr.attr_icon_index_none, this))
        }
    }

    private fun updateTopState() {
        // The two options are exclusive: top on hides and unchecks the bottom row, top off shows
        // and checks it.
        if (topSwitch?.isChecked!!) {
            bottomLayout?.visibility = View.GONE
            bottomSwitch?.isChecked = false
            displayPic?.setImageDrawable(ResourceUtil.getDrawableByAttr(R.attr.attr_icon_index_on_top, this))
        } else {
            bottomLayout?.visibility = View.VISIBLE
            bottomSwitch?.isChecked = true
            displayPic?.setImageDrawable(ResourceUtil.getDrawableByAttr(R.attr.attr_icon_index_on_bottom, this))
        }
    }

    private fun saveIndexes() {
        if (pageKeys.isEmpty()) return
        for (i in pageKeys.indices) {
            val bean = pageKeys[i]
            // When both types are present, headerView ends as set by whichever matching bean comes
            // last in the list.
            if (bean.type == "index_top") {
                bean.onOff = if (topSwitch?.isChecked!!) 1 else 0
                if (topSwitch?.isChecked!!) {
                    headerView = "顶部信息入口打开"
                }
            }
            if (bean.type == "index_bottom") {
                bean.onOff = if (bottomSwitch?.isChecked!!) 1 else 0
                headerView = if (bottomSwitch?.isChecked!!) "顶部信息入口关闭&底部指数条打开" else "顶部信息入口关闭&底部指数条关闭"
            }
        }

        // Every bean gets the same timestamp, so the saved list wins later isNewer checks against
        // older server data, and orderId records the list position.
        val now = System.currentTimeMillis()
        for (i in pageKeys.indices) {
            val bean = pageKeys[i]
            bean.updateTime = now
            bean.orderId = i
        }
        GestureRepository.syncIndexes(pageKeys)
        GestureRepository.cacheIndexes(pageKeys)
        GestureRepository.saveLocalIndexes(pageKeys)
    }

    override fun onClick(v: View?) {
        // Switch clicks only update the preview; nothing is saved until onDestroy.
        if (v?.id == R.id.item_switch_top) {
            refreshTop()
        } else if (v?.id == R.id.item_switch_bottom) {
            refreshBottom()
        }
    }

    override fun applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyTheme()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saving runs before tracking, so the event carries the label from the final switch
        // states.
        saveIndexes()
        val track = TrackEvent(1204, 5)
        track.addProperty("state", headerView)
        EventTracker.track(track)
    }
}
