package com.sollenex.android.common

import android.app.ActivityManager
import android.content.Context
import com.rensara.framework.AppContext

/**
 * How many pages (activities) the app's task holds: the stock page provider's page count.
 */
object PageCounter {

    /** 0 while the app has no task. */
    fun getCount(): Int {
        val manager = AppContext.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.appTasks.firstOrNull()?.taskInfo?.numActivities ?: 0
    }
}
