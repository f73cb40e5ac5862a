/*
 * Lets the user choose between two gesture modes, value 1 for group and value 2 for index, and
 * shows the matching animation and check mark. On creation the views are bound, the locally stored
 * setting is read into savedSetting, and then the remote setting is fetched unless the account is
 * anonymous. applyLoadedSetting reconciles the reply with whatever is already shown. Each tap
 * stamps currentSetting with the current time and writes it to StockSettingStore. When the screen
 * is destroyed, it reports a tracking event built from the value read back from the store.
 */
package com.sollenex.android.stockmodule.portfolio

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.GestureSetting
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.gear.account.AccountSession
import pl.droidsonroids.gif.GifImageView

class StockSettingGestureSettingActivity : StockModuleBaseActivity(), View.OnClickListener {
    private var groupText: TextView? = null
    private var indexText: TextView? = null
    private var displayPic: GifImageView? = null

    /**
     * Read once from the store in onCreate; it is the fallback whenever no remote setting can be
     * used.
     */
    private var savedSetting: GestureSetting? = null
    /**
     * Drives updateView, where null shows the group state. It may be the same instance as
     * savedSetting, so saveGestureValue then changes both.
     */
    private var currentSetting: GestureSetting? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_stock_setting_gesture_setting)
        // The views must be bound before loadSetting can call updateView, and loadLocalSetting
        // must run first so that the anonymous and error paths can see savedSetting.
        onRefreshRequested()
        loadLocalSetting()
        loadSetting()
    }

    private fun onRefreshRequested() {
        groupText = findViewById(R.id.gesture_group)
        indexText = findViewById(R.id.gesture_index)
        displayPic = findViewById(R.id.display_pic)
        findViewById<ImageView>(R.id.action_back)?.setOnClickListener(this@StockSettingGestureSettingActivity)
        groupText?.setOnClickListener(this)
        indexText?.setOnClickListener(this)
    }

    private fun loadSetting() {
        // Anonymous users never reach the network. With nothing stored, currentSetting stays null
        // and the group state is shown.
        if (AccountSession.getInstance().isAnonymous()) {
            currentSetting = savedSetting
            updateView()
            return
        }
        val api = StockModuleManager.getInstance().basicApi
        api.getGestureSetting("", object : ResponseListener<GestureSetting> {
            override fun onResponse(`object`: GestureSetting?) {
                handleSetting(`object`)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                // The fallback applies only if nothing is shown yet, so a choice tapped while the
                // request was pending is not overwritten.
                if (currentSetting == null && savedSetting != null) {
                    currentSetting = savedSetting
                    updateView()
                }
            }

            private fun handleSetting(obj: GestureSetting?) {
                if (obj is GestureSetting) {
                    val gestureSetting = obj
                    applyLoadedSetting(gestureSetting)
                } else {
                    if (savedSetting is GestureSetting) {
                        currentSetting = savedSetting
                        updateView()
                    }
                }
            }
        })
    }

    /**
     * 應用加載到的設置
     */
    private fun applyLoadedSetting(loadedSetting: GestureSetting) {
        // Prefers a setting already shown or tapped over the stored one, so taps made before the
        // reply take part in the time comparison.
        val saved = currentSetting ?: savedSetting
        // The shown or stored setting wins only when strictly newer, so a choice tapped before the
        // reply stays. If the remote updateTime is older it is ignored, and equal times take the
        // remote one.
        if (saved is GestureSetting && loadedSetting.updateTime < saved.updateTime) {
            currentSetting = saved
            updateView()
            return
        }
        currentSetting = loadedSetting
        updateView()
    }

    private fun loadLocalSetting() {
        val localSetting = StockSettingStore.getGestureSetting()
        if (localSetting is GestureSetting) {
            savedSetting = localSetting
        }
    }


    /**
     * 選擇指數模式並保存
     */
    private fun selectGestureIndex() {
        showIndexState()
        saveGestureValue(2)
    }

    /**
     * 選擇組合模式並保存
     */
    private fun selectGestureGroup() {
        showGroupState()
        saveGestureValue(1)
    }


    private fun updateView() {
        val setting = currentSetting
        // Any value other than 2, and a missing setting, fall through to the group state.
        if (setting != null && setting.value == 2) {
            showIndexState()
        } else {
            showGroupState()
        }
    }

    private fun showIndexState() {
        // When AppRouter.isAppReady() is true, the night drawable is used instead of the plain
        // one.
        if (AppRouter.isAppReady()) {
            displayPic?.setImageResource(R.drawable.gesture_index_night)
        } else {
            displayPic?.setImageResource(R.drawable.gesture_index)
        }
        displayPic?.animation?.reset()
        groupText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        indexText?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            ResourceUtil.getThemeResourceId(R.attr.attr_nav_icon_check_new, theme),
            0
        )

    }

    /**
     * 顯示組合模式狀態
     */
    private fun showGroupState() {
        if (AppRouter.isAppReady()) {
            displayPic?.setImageResource(R.drawable.gesture_group_night)
        } else {
            displayPic?.setImageResource(R.drawable.gesture_group)
        }
        displayPic?.animation?.reset()

        groupText?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            ResourceUtil.getThemeResourceId(R.attr.attr_nav_icon_check_new, theme),
            0
        )
        indexText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    /**
     * 保存設置
     */
    private fun saveGestureValue(value: Int) {
        // On a first tap with nothing loaded, a fresh GestureSetting is created. The timestamp set
        // below is what lets a later, older remote reply lose: a tap at time T beats a reply whose
        // updateTime is below T.
        if (currentSetting == null) {
            currentSetting = GestureSetting()
        }
        currentSetting?.value = value
        currentSetting?.updateTime = System.currentTimeMillis()

        // The same object goes to both the persistent store and the cache.
        StockSettingStore.saveGestureSetting(currentSetting)
        StockSettingStore.cacheGestureSetting(currentSetting)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gesture_group -> selectGestureGroup()
            R.id.gesture_index -> selectGestureIndex()
            R.id.action_back -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Read back from the store rather than from currentSetting, so the event reports what was
        // persisted. If nothing is stored, the group label is sent.
        val currentType = StockSettingStore.getGestureSetting()
        val trackEvent = TrackEvent(1204, 3)
        trackEvent.addProperty(
            "state",
            getString(
                if (currentType != null && currentType.value == 2) {
                    R.string.stock_setting_gesture_index
                } else {
                    R.string.stock_setting_gesture_group
                }
            )
        )
        EventFacade.report(trackEvent)
    }
}
