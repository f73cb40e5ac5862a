/*
 * Runs app initialization synchronously on the calling thread, which its log line names as the app
 * UI thread. Before that, on Android M and later, it walks the app's tasks and checks each task's
 * top activity.
 */
package com.sollenex.android.base

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.rensara.framework.AppContext as App
import com.rensara.framework.log.debug.LogManager

object StartupHelper {

    @JvmStatic
    fun checkTopActivity() {
        val ctx = App.INSTANCE
        val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks = activityManager.appTasks

        // appTasks is fetched on every version, but each task's taskInfo.topActivity is read only
        // from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appTasks.forEach { task ->
                val mTopActivity = task.taskInfo.topActivity
                if (mTopActivity != null && "" != mTopActivity.className) {
                    if ("com.sollenex.android.view.WelcomeActivityAlias" == mTopActivity.className
                            || "com.sollenex.android.common.splash.SplashActivity" == mTopActivity.className) {
                        // no action is taken for the welcome or splash screen
                    }
                }
            }
        }
        LogManager.debug("start() init in app ui thread")
        // Unlike AppInitService, this runs init directly, so the caller blocks until every init
        // step has finished.
        AppInitializer.init(ctx)
    }

}
