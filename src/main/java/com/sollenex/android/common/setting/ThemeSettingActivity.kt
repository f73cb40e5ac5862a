/*
 * Offers three theme modes: day, night, and a "capacity" mode that follows a night time range. On
 * create it reads the current theme from ThemeManager and marks the matching button. Taps go
 * through switchTheme, which persists the mode and restarts the screen via restartWithTheme when
 * the shown night state must flip. The range text in mTvTime is what saveNightTimeAndApply stores;
 * it comes from the saved value or from TimeSelectorDialog. A restart carries
 * extra_is_theme_changed and activity_from, which then control swipe-back and where back
 * navigation goes.
 */
package com.sollenex.android.common.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ActivityTracker
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.event.AppForegroundEvent as AppEnterForegroundEvent
import com.sollenex.android.commonui.theme.SNBThemeType
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.WebViewPool
import com.sollenex.temp.AppBaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThemeSettingActivity : AppBaseActivity(), View.OnClickListener, TimeSelectorDialog.OnTimeSelectedListener {
    /**
     * The views are bound lazily by id from activity_theme_setting, so they can only be touched
     * after setContentView.
     */
    private val mDayPattern by bindView<ImageButton>(R.id.day_pattern)
    private val mNightPattern by bindView<ImageButton>(R.id.night_pattern)
    private val mCapacityPattern : ImageButton by bindView<ImageButton>(R.id.capacity_pattern)
    private val mNightTimeLayout : LinearLayout by bindView<LinearLayout>(R.id.night_time_layout)
    private val mTvTime : TextView by bindView<TextView>(R.id.tv_time)
    private val mLine : View by bindView<View>(R.id.line)

    /**
     * Created on the first tap of the time text and reused afterwards.
     */
    private var timeSelectorDialog : TimeSelectorDialog? = null
    /**
     * This is true only when the screen was relaunched by restartWithTheme; it disables swipe-back
     * and makes back rebuild the parent screen.
     */
    private var isThemeChanged : Boolean = false
    private var currentTheme : SNBThemeType? = null
    /**
     * The initial 1 is overwritten in readIntent, which uses 0 when the extra is missing. In
     * onBackPressed, 1 returns to NewSettingActivity and any other value goes to MainActivity.
     */
    private var activityFrom = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_setting)
        setTitle(R.string.theme_settings)
        // Must be paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Requires an action bar, because the non-null assertion throws without one.
        supportActionBar!!.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_bg_selector, theme))
        readIntent()
        bindClickListeners()
    }

    /**
     * Once the theme changed, swipe-back is off, so leaving goes through onBackPressed and its
     * parent-screen relaunch.
     */
    override fun shouldSwipeBack(): Boolean {
        return !isThemeChanged
    }

    private fun readIntent() {
        isThemeChanged = intent.getBooleanExtra("extra_is_theme_changed", false)
        activityFrom = intent.getIntExtra("activity_from", 0)
        currentTheme = ThemeManager.getInstance().getCurrentTheme(this)
        // For CAPACITY, updateSelection also shows the time row and may already apply the range
        // and restart.
        updateSelection(currentTheme!!)
    }

    private fun setLineVisible(visible: Boolean){
        if(visible){
            mLine.visibility = View.VISIBLE
        }else{
            mLine.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppEnterForegroundEvent(event: AppEnterForegroundEvent) {
        val activity: Activity? = ActivityTracker.getInstance().currentActivity
        // Reacts only while this screen is the foreground activity.
        if (activity == null || activity !is ThemeSettingActivity) {
            return
        }
        // Time may have crossed the range boundary while the app was in the background, so the
        // range is re-applied on return.
        if (ThemeManager.getInstance().isCapacityMode(this)) {
            saveNightTimeAndApply()
        }
    }

    private fun bindClickListeners(){
        mDayPattern.setOnClickListener(this)
        mNightPattern.setOnClickListener(this)
        mCapacityPattern.setOnClickListener(this)
        mTvTime.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.day_pattern -> {
                switchTheme(SNBThemeType.DAY)
                // Day and night modes have no time range, so the row is hidden.
                mNightTimeLayout.visibility = View.GONE
            }
            R.id.night_pattern -> {
                switchTheme(SNBThemeType.NIGHT)
                mNightTimeLayout.visibility = View.GONE
            }
            R.id.capacity_pattern -> {
                switchTheme(SNBThemeType.CAPACITY)
                updateNightTimeView()
                // updateNightTimeView returns early when the row is already visible, so this call
                // still applies the range in that case.
                saveNightTimeAndApply()
            }
            R.id.tv_time -> {
                if (timeSelectorDialog == null) {
                    timeSelectorDialog = TimeSelectorDialog(this)
                }
                timeSelectorDialog?.setOnTimeSelectedListener(this)
                // The dialog is shown before setTime. A text like "22:00-6:30" gives "22:00" and
                // "6:30". Text that does not split into exactly two parts falls back to 20:00 and
                // 7:00. Empty text leaves the dialog's own values.
                timeSelectorDialog?.show()
                val time = getTimeText()
                if (!TextUtils.isEmpty(time)) {
                    val times = time.split("-").toTypedArray()
                    if (times.size == 2) {
                        timeSelectorDialog?.setTime(times[0], times[1])
                    } else {
                        timeSelectorDialog?.setTime("20:00", "7:00")
                    }
                }
            }
        }
    }

    /**
     * Runs only when the row is hidden, so once the range is on screen it is not re-read from
     * storage. A stored "21:00-6:00" is shown as is, and an empty value shows "20:00-7:00". A
     * stored value without exactly two parts leaves the text unchanged, and that text is then
     * saved.
     */
    private fun updateNightTimeView() {
        if (mNightTimeLayout.visibility == View.VISIBLE) {
            return
        }
        mNightTimeLayout.visibility = View.VISIBLE
        val time = ThemeManager.getInstance().getCapacityModeTime(this)
        if (!TextUtils.isEmpty(time)) {
            val times = time.split("-").toTypedArray()
            if (times.size == 2) {
                mTvTime.text = times[0] + "-" + times[1]
            }
        } else {
            mTvTime.text = "20:00-7:00"
        }
        saveNightTimeAndApply()
    }

    /**
     * Saves capacity mode and the displayed range, then compares whether the current time falls in
     * the range against the night flag in effect. A restart happens only when they differ, e.g. in
     * range while the day theme shows.
     */
    private fun saveNightTimeAndApply() {
        val timeText = mTvTime.text.toString()
        ThemeManager.getInstance().setCapacityMode(this, true)
        ThemeManager.getInstance().setCapacityModeTime(this, timeText)
        val isEnableNightMode = ThemeManager.getInstance().isInCapacityTimeRange(this)
        val isNightMode = ThemeManager.getInstance().isNightModeLegacy(this)
        if (isEnableNightMode != isNightMode) {
            restartWithTheme()
        }
    }

    private fun updateSelection(type: SNBThemeType){
        when(type){
            SNBThemeType.DAY -> {
                mDayPattern.isSelected = true
                mNightPattern.isSelected = false
                mCapacityPattern.isSelected = false
                setLineVisible(true)
            }
            SNBThemeType.NIGHT -> {
                mNightPattern.isSelected = true
                mDayPattern.isSelected = false
                mCapacityPattern.isSelected = false
                setLineVisible(true)
            }
            SNBThemeType.CAPACITY -> {
                mCapacityPattern.isSelected = true
                mDayPattern.isSelected = false
                mNightPattern.isSelected = false
                updateNightTimeView()
                setLineVisible(false)
            }
        }
    }

    private fun switchTheme(type: SNBThemeType) {
        // Reselecting the current theme does nothing.
        if (type == ThemeManager.getInstance().getCurrentTheme(this)) {
            return
        }
        when (type) {
            SNBThemeType.DAY -> {
                mDayPattern.isSelected = true
                mNightPattern.isSelected = false
                mCapacityPattern.isSelected = false
                setLineVisible(true)
                // Leaving capacity mode matters first; a restart is needed only if night is
                // currently on.
                ThemeManager.getInstance().setCapacityMode(this, false)
                if (ThemeManager.getInstance().isNightModeLegacy(this)) {
                    restartWithTheme()
                }
            }
            SNBThemeType.NIGHT -> {
                mNightPattern.isSelected = true
                mDayPattern.isSelected = false
                mCapacityPattern.isSelected = false
                setLineVisible(true)
                ThemeManager.getInstance().setCapacityMode(this, false)
                if (!ThemeManager.getInstance().isNightModeLegacy(this)) {
                    restartWithTheme()
                }
            }
            // This branch only updates the buttons; the caller persists capacity mode through
            // saveNightTimeAndApply.
            SNBThemeType.CAPACITY -> {
                mCapacityPattern.isSelected = true
                mDayPattern.isSelected = false
                mNightPattern.isSelected = false
                setLineVisible(false)
            }
        }
    }

    private fun restartWithTheme() {
        // The web view pool is cleared before the night mode toggle and the relaunch. CLEAR_TOP
        // removes activities above the existing instance, and the extras hand the changed flag and
        // origin to the new instance.
        WebViewPool.getInstance().clearPool()
        ThemeManager.toggleNightMode(this)
        val intent = Intent(this, ThemeSettingActivity::class.java)
        intent.putExtra("extra_is_theme_changed", true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("activity_from", activityFrom)
        startActivity(intent)
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out)
    }


    /**
     * The minute arguments are unused; the stored text is built from the two strings, e.g. "21:00"
     * and "6:00" give "21:00-6:00".
     */
    override fun onTimeSelected(startTime: String?, startMinute: Int, endTime: String?, endMinute: Int) {
        val timeText = "$startTime-$endTime"
        mTvTime.text = timeText
        saveNightTimeAndApply()
    }

    private fun getTimeText(): String {
        return mTvTime.text.toString()
    }

    override fun applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    override fun onBackPressed() {
        // Without a theme change, back just finishes. Otherwise the parent is started by class
        // name with CLEAR_TOP before finishing, either NewSettingActivity with the changed flag or
        // MainActivity with notification extra 11.
        if(isThemeChanged){
            if (activityFrom == 1) {
                val intent = Intent().setClassName(this, "com.sollenex.android.common.setting.NewSettingActivity")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("extra_is_theme_changed", isThemeChanged)
                startActivity(intent)
            } else {
                val intent = Intent().setClassName(this, "com.sollenex.android.common.MainActivity")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("extra_notification", 11)
                startActivity(intent)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out)
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops foreground events from reaching this destroyed instance.
        EventBus.getDefault().unregister(this)
    }

    companion object
}
