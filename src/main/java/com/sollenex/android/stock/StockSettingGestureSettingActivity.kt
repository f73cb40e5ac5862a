/*
 * Lets the user choose between two gesture modes, group or index, and shows a matching animated
 * image with a check mark beside the chosen option. On create it reads the locally cached setting.
 * Anonymous accounts use that cache directly. Other accounts request the server copy and keep
 * whichever of the two has the later updateTime. Tapping an option refreshes the display at once,
 * then stamps the setting, caches it and uploads it, and on destroy the cached mode is reported as
 * a tracking event.
 */
package com.sollenex.android.stock

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.base.ApiManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.repository.GestureRepository
import com.sollenex.android.stockmodule.model.GestureSetting
import com.sollenex.gear.account.AccountSession as AccountManager
import com.sollenex.temp.AppBaseActivity
import pl.droidsonroids.gif.GifImageView

class StockSettingGestureSettingActivity : AppBaseActivity(), View.OnClickListener {

    private var groupView: TextView? = null
    private var indexView: TextView? = null
    private var displayImage: GifImageView? = null
    //自己缓存的设置信息
    private var localSetting: GestureSetting? = null
    //当前的设置信息
    private var setting: GestureSetting? = null
    companion object {
        /**
         * These values are stored in GestureSetting.value; refreshDisplay shows any value other
         * than SETTING_INDEX as group.
         */
        val SETTING_GROUP = 1
        val SETTING_INDEX = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_setting_gesture_setting)
        initViews()
        initData()
        // fetchServerData falls back on localSetting, so initData must run before it.
        fetchServerData()
    }

    private fun initViews() {
        title = getString(R.string.stock_setting_gesture_setting_title)
        groupView = findViewById(R.id.gesture_group) as TextView?
        indexView = findViewById(R.id.gesture_index) as TextView?
        displayImage = findViewById(R.id.display_pic) as GifImageView?

        groupView?.setOnClickListener(this)
        indexView?.setOnClickListener(this)

    }

    private fun initData(){
        localSetting = GestureRepository.getLocalSetting() //读取本地缓存值
    }

    private fun fetchServerData() {
        if (AccountManager.getInstance().isAnonymous()) {
            setting = localSetting
            refreshDisplay()
        } else {
            ApiManager.getStockApi().getGestureSetting("", object : HttpCallback<GestureSetting> {
                    //success
                    override fun onResponse(response: GestureSetting?) {
                        if (response != null) {
                            val newSetting = response
                            // setting is preferred over the cache because a tap made before the
                            // response arrives has already replaced it with a fresh timestamp.
                            val oldSetting = setting ?: localSetting

                            // Example: a server updateTime of 100 against a current 200 keeps the
                            // current setting, while equal times take the server copy because the
                            // comparison is strict.
                            if (oldSetting != null && newSetting.updateTime < oldSetting.updateTime) {
                                //以最近被更新的为准
                                setting = oldSetting
                                refreshDisplay()
                            } else {
                                setting = newSetting
                                refreshDisplay()
                            }
                        } else if (localSetting != null) {
                            setting = localSetting
                            refreshDisplay()
                        }
                    }

                    //error
                    override fun onErrorResponse(e: SNBFClientException?) {
                        //请求失败时使用本地缓存
                        if (setting == null && localSetting != null) {
                            setting = localSetting
                            refreshDisplay()
                        }
                    }
            })
        }
    }



    private fun refreshDisplay(){
        var currentState = setting
        // A null setting, as with an anonymous user who has no cache, is shown as group.
        if (currentState != null && (currentState.value == SETTING_INDEX)){
            showIndex()
        }else{
            showGroup()
        }
    }

    private fun showIndex(){
        if (ThemeManager.getInstance().isNightMode()){
            displayImage?.setImageResource(R.drawable.gesture_index_night)
        }else{
            displayImage?.setImageResource(R.drawable.gesture_index)
        }
        displayImage?.animation?.reset()
        // A zero resource id means no drawable, so this clears the check mark from the other
        // option.
        groupView?.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
        indexView?.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.nav_icon_check_new,0)
    }

    private fun showGroup(){
        if (ThemeManager.getInstance().isNightMode()){
            displayImage?.setImageResource(R.drawable.gesture_group_night)
        }else{
            displayImage?.setImageResource(R.drawable.gesture_group)
        }
        displayImage?.animation?.reset()
        groupView?.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.nav_icon_check_new,0)
        indexView?.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
    }

    /**
     * The current object is changed in place, so if setting came from localSetting, the same
     * instance is changed.
     */
    private fun saveSetting(value:Int){
        if (setting == null){
            setting = GestureSetting()
        }
        setting?.value = value
        // The fresh timestamp is what lets this choice win the updateTime comparison against an
        // older server copy.
        setting?.updateTime = System.currentTimeMillis()
        GestureRepository.saveLocal(setting)//本地更新
        GestureRepository.upload(setting)//服务器更新
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.gesture_group -> {
                // The display is updated before saving, so the tap shows whatever the save does.
                showGroup()
                saveSetting(SETTING_GROUP)
            }
            R.id.gesture_index -> {
                showIndex()
                saveSetting(SETTING_INDEX)
            }
        }
    }

    /**
     * Night mode uses the night style; otherwise the base theme is applied.
     */
    override fun applyTheme() {
        if (ThemeManager.getInstance().isNightMode()){
            setTheme(R.style.SNB_Theme_Night)
        }else {
            super.applyTheme()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The repository is read again, so the event reports the cached value, defaulting to group
        // when nothing is cached.
        var setting = GestureRepository.getLocalSetting()
        val trackEvent = TrackEvent(1204, 3)
        var state:Int = R.string.stock_setting_gesture_group
        if(setting != null && setting.value == SETTING_INDEX){
            state = R.string.stock_setting_gesture_index
        }
        trackEvent.addProperty("state",getString(state))
        EventTracker.track(trackEvent)
    }
}
