/*
 * Collects screen, status bar and device helpers for the audio module. These cover dp conversion
 * and screen size queries, status bar styling chosen by API level and manufacturer, and a playing
 * check through the App plugin's audio player. They also open a Huawei startup-manager screen and
 * format milliseconds as minutes and seconds. The methods keep no state of their own and read
 * Build, the given Context or the application resources on each call.
 */
package com.sollenex.general.audio

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.rensara.framework.AppContext
import com.rensara.framework.router.RouterFacade
import com.sollenex.general.AppComponent
import com.sollenex.general.R

/**
 * 音频模块使用的系统及界面工具类
 */
object SystemUiUtils {

    private val summaryViewId = android.R.id.summary

    /**
     * dp to px
     */
    fun dpToPx(dpValue: Float): Int {
        // Uses the application's display metrics, not a caller's context, and toInt truncates.
        // Example: 10dp at density 2.75 gives 27.5, which becomes 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpValue,
            AppContext.AppContextHolder.resources.displayMetrics
        )
            .toInt()
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Below API 19 the result is 0 and no resource is looked up.
        if (Build.VERSION.SDK_INT >= 19) {
            val resourceId = context.resources
                .getIdentifier("status_bar_height", "dimen", "android")
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 获得屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // Both branches read the default display of the window manager in the given context.
        return if (Build.VERSION.SDK_INT >= 13) {
            val size = Point()
            display.getSize(size)
            size.x
        } else {
            display.width
        }
    }

    /**
     * 获得屏幕高度
     */
    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return if (Build.VERSION.SDK_INT >= 13) {
            val size = Point()
            display.getSize(size)
            size.y
        } else {
            display.height
        }
    }

    /**
     * 设置沉浸式状态栏。
     * 如果系统版本在Android5.X以上，调用setStatusBarColor实现沉浸。
     * 如果系统版本在Android4.X以上，调用setFlags实现沉浸。
     *
     * @param activity
     * @param visible  活动是否占用状态栏
     */
    fun setStatusBarStyle(activity: Activity, visible: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = activity.window
            val decorView = window.decorView
            // These flags let content lay out under the status bar.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added and FLAG_TRANSLUCENT_STATUS cleared
            // for statusBarColor to take effect.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            var color: Int =
                activity.resources.getColor(R.color.status_bar_color)
            if (visible) {
                // 状态栏占用活动
                color = Color.TRANSPARENT
            }
            // This check runs after the visible check, so it wins: with visible true and
            // shouldUseGrayStatusBar false, the bar ends up with gray_status_bar_color, not
            // transparent.
            if (!shouldUseGrayStatusBar()) {
                // 不支持黑色状态栏
                color = activity.resources.getColor(R.color.gray_status_bar_color)
            }
            window.statusBarColor = color
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat only the translucent flag is set, and visible has no effect.
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    /**
     * @return 是否为小米、OPPO、魅族或 Android 6.0 及以上系统
     */
    fun shouldUseGrayStatusBar(): Boolean {
        // Any device on API 23 or later returns true whatever its manufacturer.
        return isXiaomi() || isOppo() || isMeizu()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }


    /**
     * @return 是否是小米
     */
    fun isXiaomi(): Boolean {
        // A case-insensitive substring match, while isMeizu needs an exact match of the uppercased
        // name.
        return manufacturer.contains("XIAOMI", true)
    }

    /**
     * @return 是否是魅族
     */
    fun isMeizu(): Boolean {
        return "MEIZU" == manufacturer
    }

    /**
     * @return 是否是oppo
     */
    fun isOppo(): Boolean {
        return "OPPO".contains(manufacturer, true)
    }

    /**
     * @return 大写的厂商名
     */
    private val manufacturer: String
        get() = Build.MANUFACTURER.uppercase()

    fun isAudioPlaying(): Boolean {
        // Requires the App plugin to be registered, since a null lookup throws at the !!.
        val appComponent: AppComponent? = RouterFacade.getPlugin("App") as AppComponent?
        return appComponent!!.getAudioPlayer().isPlaying()
    }

    private fun startComponent(context: Context, packageName: String, componentName: String) {
        val intent = Intent()
        intent.component = ComponentName(packageName, componentName)
        // NEW_TASK allows starting from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun isHuaweiOrHonor(): Boolean {
        // The brand is compared in lowercase, so "HUAWEI" and "Honor" both match.
        return if (Build.BRAND == null) {
            false
        } else Build.BRAND.lowercase() == "huawei" || Build.BRAND
            .lowercase() == "honor"
    }

    fun openStartupManager(context: Context) {
        // If launching the first component throws, the second is tried. An exception from the
        // second launch reaches the caller.
        try {
            startComponent(
                context,
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
        } catch (e: java.lang.Exception) {
            startComponent(
                context,
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"
            )
        }
    }

    fun formatTime(time: Int): String? {
        // Integer division drops any leftover milliseconds. Example: 754000 gives 754 s, which is
        // 12 min 34 s, shown as "12:34"; 65000 gives "01:05". Minutes are not capped, so 3600000
        // gives "60:00".
        val totalSeconds = time / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60

        return (if (minutes >= 10) minutes else "0$minutes").toString() + if (seconds >= 10) ":$seconds" else ":0$seconds"
    }
}
