/*
 * Settings screen where the user turns a top index entry and a bottom index bar on or off, with a
 * preview image showing the result. onCreate binds the views, loads the stored layout into
 * cachedIndexBeans and requests the layout from the API. The fetched or stored list then goes
 * through applyRemoteIndexes or applyCachedIndexes to renderIndexBeans, which fills indexBeans and
 * sets the switches. Clicking a switch only changes the preview and the bottom row. Each onPause
 * writes the switch states back into indexBeans, stamps and stores them, and reports a tracking
 * event.
 */
package com.sollenex.android.stockmodule.portfolio

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.IndexBean
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.gear.account.AccountSession
import pl.droidsonroids.gif.GifImageView

class StockSettingLayoutSettingActivity : StockModuleBaseActivity(), View.OnClickListener {
    private var topSwitch: SwitchButton? = null
    private var topIndexLabel: TextView? = null
    private var bottomLayout: RelativeLayout? = null
    private var bottomSwitch: SwitchButton? = null
    private var bottomIndexLabel: TextView? = null
    private var displayPic: GifImageView? = null
    private val defaultTag = "default"
    /**
     * The list currently shown, filled only by renderIndexBeans and changed in place by
     * saveIndexSettings.
     */
    private var indexBeans = ArrayList<IndexBean>()
    /**
     * Stored layout read once in onCreate; it stays empty when the store has nothing.
     */
    private var cachedIndexBeans = ArrayList<IndexBean>()
    private var pendingIndexBeans = ArrayList<IndexBean>()
    /**
     * Label reported on pause; it keeps this starting value when indexBeans is empty and
     * saveIndexSettings returns early.
     */
    private var stateText: String? = "顶部信息入口打开"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_setting_layout_setting)
        getSupportActionBar()?.hide()
        bindViews()
        loadCachedIndexes()
        // An empty tag never equals onRefreshRequested(), so this first response is rendered
        // without forcing and may lose to the cached layout.
        requestIndexes("")
    }

    private fun bindViews() {
        topIndexLabel = findViewById<TextView>(R.id.layout_index_top)
        topSwitch = findViewById<SwitchButton>(R.id.item_switch_top)
        bottomLayout = findViewById<RelativeLayout>(R.id.layout_bottom)
        bottomIndexLabel = findViewById<TextView>(R.id.layout_index_bottom)
        bottomSwitch = findViewById<SwitchButton>(R.id.item_switch_bottom)
        findViewById<ImageView>(R.id.action_back)?.setOnClickListener(this)
        displayPic = findViewById<GifImageView>(R.id.display_pic)
        topSwitch?.setOnClickListener(this)
        bottomSwitch?.setOnClickListener(this)
    }

    private fun requestIndexes(tag: String) {
        val account = AccountSession.getInstance()
        // Anonymous users skip the network for the empty tag and see only the cached or default
        // layout.
        if (account.isAnonymous() && "" == tag) {
            applyCachedIndexes()
            return
        }

        StockModuleManager.getInstance().getBasicApi().getIndexGroupLayout(tag, object : ResponseListener<ArrayList<IndexBean>> {
            override fun onResponse(response: ArrayList<IndexBean>?) {
                applyRemoteIndexes(response, onRefreshRequested() == tag)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                ErrorNotifier.showError(exception)
                // A failed request falls back to the cache only if nothing has been rendered yet,
                // so a list already on screen is kept.
                if (getIndexBeans().isEmpty()) {
                    applyCachedIndexes()
                }
            }
        })
    }

    /**
     * Supplies the tag that forces a fetched layout to be rendered without comparing it with the
     * cache.
     */
    fun onRefreshRequested(): String {
        return defaultTag
    }

    fun getIndexBeans(): ArrayList<IndexBean> {
        return indexBeans
    }

    private fun applyCachedIndexes() {
        // The cache is used only before anything is rendered; after that, or with no cache, the
        // store's default list is used.
        val indexes = if (cachedIndexBeans.isNotEmpty() && indexBeans.isEmpty()) {
            cachedIndexBeans
        } else {
            StockSettingStore.getDefaultLayoutList()
        }
        // A null or empty default list leaves the screen unchanged.
        if (indexes != null && indexes.size > 0) {
            renderIndexBeans(copyIndexBeans(indexes))
        }
    }

    /**
     * Builds a new list from each bean's copy() instead of handing the cached list to
     * renderIndexBeans, whose list saveIndexSettings later edits in place.
     */
    private fun copyIndexBeans(source: ArrayList<IndexBean>): ArrayList<IndexBean> {
        val out = ArrayList<IndexBean>()
        for (index in source.indices) {
            out.add(source[index].copy())
        }
        return out
    }

    private fun applyRemoteIndexes(beans: ArrayList<IndexBean>?, forceRender: Boolean) {
        // An empty or missing response keeps what is shown, or falls back to the cache when
        // nothing is shown yet.
        if (beans == null || beans.isEmpty()) {
            if (indexBeans.isEmpty()) {
                applyCachedIndexes()
            }
            return
        }

        // Unless forced, render whichever of the fetched and the cached layout was updated last
        if (!forceRender && beans.size <= cachedIndexBeans.size) {
            pendingIndexBeans.clear()
            pendingIndexBeans.addAll(beans)
            if (cachedIndexBeans.isNotEmpty()) {
                // Example: fetched latest updateTime 1700 against cached 1500 renders the fetched
                // list; on a tie the cached copy is shown.
                if (isRemoteNewer(pendingIndexBeans, cachedIndexBeans)) {
                    renderIndexBeans(pendingIndexBeans)
                } else {
                    renderIndexBeans(copyIndexBeans(cachedIndexBeans))
                }
            } else {
                renderIndexBeans(pendingIndexBeans)
            }
        } else {
            renderIndexBeans(beans)
        }
    }

    private fun renderIndexBeans(beans: ArrayList<IndexBean>) {
        // An empty list is ignored, so indexBeans and the switches keep their previous state.
        if (beans.isEmpty()) {
            return
        }
        indexBeans.clear()
        indexBeans.addAll(beans)
        for (index in beans.indices) {
            val bean = beans[index]
            // The top switch is only ever turned on here; an off top bean leaves it as it was.
            if (bean.type == "index_top" && bean.onOff == 1) {
                topSwitch?.setChecked(if (bean.onOff == 1) true else false)
                updateLayoutVisibility()
            }
            if (bean.type == "index_bottom") {
                val on: Boolean = bean.onOff == 1
                bottomSwitch?.setChecked(on)
                // updateBottomIcon returns at once if the top switch is already checked, so the
                // top preview stays.
                updateBottomIcon()
            }
        }
    }

    /**
     * Compares the largest updateTime on each side; an empty list counts as 0, and only a strictly
     * larger fetched value wins.
     */
    private fun isRemoteNewer(remote: ArrayList<IndexBean>, local: ArrayList<IndexBean>): Boolean {
        var localLatest = 0L
        var remoteLatest = 0L
        for (bean in remote) {
            if (remoteLatest < bean.updateTime) {
                remoteLatest = bean.updateTime
            }
        }
        for (bean in local) {
            if (localLatest < bean.updateTime) {
                localLatest = bean.updateTime
            }
        }
        return remoteLatest > localLatest
    }

    private fun loadCachedIndexes() {
        val list: ArrayList<IndexBean>? = StockSettingStore.getLayoutList()
        if (list != null && list.isNotEmpty()) {
            cachedIndexBeans.clear()
            cachedIndexBeans.addAll(list)
        }
    }

    private fun onBottomSwitchToggled() {
        updateBottomIcon()
    }

    private fun onTopSwitchToggled() {
        updateLayoutVisibility()
    }

    private fun updateBottomIcon() {
        // With the top entry on, the preview already shows the top image from
        // updateLayoutVisibility.
        if (topSwitch!!.isChecked()) {
            return
        }
        if (bottomSwitch!!.isChecked()) {
            displayPic?.setImageDrawable(
                ResourceUtil.getThemeDrawable(R.attr.attr_icon_index_on_bottom, this@StockSettingLayoutSettingActivity)
            )
        } else {
            displayPic?.setImageDrawable(
                ResourceUtil.getThemeDrawable(R.attr.attr_icon_index_none, this@StockSettingLayoutSettingActivity)
            )
        }
    }

    private fun updateLayoutVisibility() {
        if (topSwitch!!.isChecked()) {
            // Values 8 and 0 are View.GONE and View.VISIBLE: turning the top entry on hides the
            // bottom row and unchecks its switch.
            bottomLayout?.setVisibility(8)
            bottomSwitch?.setChecked(false)
            displayPic?.setImageDrawable(
                ResourceUtil.getThemeDrawable(R.attr.attr_icon_index_on_top, this@StockSettingLayoutSettingActivity)
            )
            return
        }
        // Turning the top entry off shows the bottom row with its switch checked and the bottom
        // preview.
        bottomLayout?.setVisibility(0)
        bottomSwitch?.setChecked(true)
        displayPic?.setImageDrawable(
            ResourceUtil.getThemeDrawable(R.attr.attr_icon_index_on_bottom, this@StockSettingLayoutSettingActivity)
        )
    }

    private fun saveIndexSettings() {
        // Nothing has been rendered yet, so nothing is stored or uploaded.
        if (indexBeans.isEmpty()) {
            return
        }
        // First pass copies the switch states into onOff and picks the state label; each bottom
        // bean sets the label from both switches.
        var index = 0
        while (index < indexBeans.size) {
            val bean = indexBeans.get(index)
            if (bean.type == "index_top") {
                bean.onOff = if (topSwitch!!.isChecked()) 1 else 0
                if (topSwitch!!.isChecked()) {
                    stateText = "顶部信息入口打开"
                }
            }
            if (bean.type == "index_bottom") {
                bean.onOff = if (bottomSwitch!!.isChecked()) 1 else 0
                if (topSwitch!!.isChecked()) {
                    stateText = "顶部信息入口打开"
                } else if (bottomSwitch!!.isChecked()) {
                    stateText = "顶部信息入口关闭&底部指数条打开"
                } else {
                    stateText = "顶部信息入口关闭&底部指数条关闭"
                }
            }
            index++
        }

        // Second pass gives every bean the same save time and its list position as orderId.
        // Example: three beans get orderId 0, 1, 2 and one shared updateTime, which isRemoteNewer
        // later compares.
        val updateTime = System.currentTimeMillis()
        index = 0
        while (index < indexBeans.size) {
            val bean = indexBeans.get(index)
            bean.updateTime = updateTime
            bean.orderId = index
            index++
        }

        // The same list is stored locally, uploaded and set in the store, in that order.
        StockSettingStore.saveLayoutListLocal(indexBeans)
        StockSettingStore.uploadLayoutList(indexBeans)
        StockSettingStore.setLayoutList(indexBeans)
    }

    public override fun onClick(v: View?) {
        // The id is null when v is null, which matches no branch.
        val id = v?.id
        if (id == R.id.item_switch_top) {
            onTopSwitchToggled()
        } else if (id == R.id.item_switch_bottom) {
            onBottomSwitchToggled()
        } else if (id == R.id.action_back) {
            finish()
        }
    }

    protected override fun onPause() {
        super.onPause()
        // Saving runs on every pause, not only on leaving via the back button, and it runs before
        // the event so the reported label matches the stored switches.
        saveIndexSettings()
        val event = TrackEvent(1204, 5)
        event.addProperty("state", stateText)
        EventFacade.report(event)
    }

    protected override fun onDestroy() {
        super.onDestroy()
    }
}
