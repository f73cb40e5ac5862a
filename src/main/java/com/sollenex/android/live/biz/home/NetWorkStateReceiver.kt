/*
 * Shows a toast over the tracked current activity when a connectivity broadcast finds Wi-Fi down
 * but mobile data connected, unless 500 ms or less have passed since lastChangeTime.
 */
package com.sollenex.android.live.biz.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.sollenex.android.R
import com.sollenex.android.base.ActivityTracker
import com.sollenex.android.commonui.notice.SNBNoticeManager

class NetWorkStateReceiver : BroadcastReceiver() {

    private var lastChangeTime = System.currentTimeMillis()
    fun resetLastChangeTime() {
        lastChangeTime = System.currentTimeMillis()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val mobileInfo = manager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wifiInfo = manager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Example: with lastChangeTime at 1000, a broadcast at 1400 gives 400, not above 500, so
        // no toast; at 1501 it shows. onReceive never moves lastChangeTime, so only
        // resetLastChangeTime restarts the quiet window.
        if (wifiInfo != null
            && !wifiInfo.isConnected && mobileInfo != null && mobileInfo.isConnected
            && System.currentTimeMillis() - lastChangeTime > 500 // 切换一次后，500ms内不再出现弹窗
        ) {
            val activity = ActivityTracker.getInstance().currentActivity ?: return
            SNBNoticeManager.showToast(activity, 3, activity.getString(R.string.video_playing_with_mobile_data))
        }
    }
}
