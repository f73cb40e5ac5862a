/*
 * Reads the APK's Walle channel and its "event" value through AppContext.app, falling back to
 * "exampleapp" and "none" when a value is absent.
 */
package com.sollenex.android.base.channel

import android.content.Context
import com.meituan.android.walle.WalleChannelReader
import com.rensara.framework.AppContext

class ChannelInfo {
    companion object {
        // 获取渠道号
        @JvmStatic
        fun getChannel(): String {
            return WalleChannelReader.getChannel(AppContext.app as Context) ?: "exampleapp"
        }
        // 获取渠道号 event
        @JvmStatic
        fun getChannelEvent(): String {
            return WalleChannelReader.get(AppContext.app as Context, "event") ?: "none"
        }
    }
}
