/*
 * Describes one debug log entry for JSON, with SerializedName fixing the key of each field. The
 * constructor takes the level, and the init block fills the app, user, device and time fields, so
 * each instance is stamped when it is created. error, message, thread and location start as null
 * and must be set by the caller.
 */
package com.sollenex.gear.common.event.logger

import android.annotation.SuppressLint
import android.os.Build
import com.google.gson.annotations.SerializedName
import com.rensara.framework.AppContext as App
import com.sollenex.gear.common.service.ServiceLocator
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class XDCDebugLogModel(@JvmField @SerializedName("level") var logLevel: String) : Serializable {

    @JvmField
    @SerializedName("app_id")
    var appID: String? = null

    @JvmField
    @SerializedName("app_version")
    var appVersion: String? = null

    @JvmField
    @SerializedName("date")
    var date: String? = null

    @JvmField
    @SerializedName("uid")
    var uid: String? = null

    @JvmField
    @SerializedName("os")
    var os: String

    @JvmField
    @SerializedName("device_id")
    var deviceID: String? = null

    @JvmField
    @SerializedName("device_model")
    var deviceModel: String? = null

    @JvmField
    @SerializedName("error")
    var error: String? = null

    @JvmField
    @SerializedName("message")
    var msg: String? = null

    @JvmField
    @SerializedName("thread")
    var thread: String? = null

    @JvmField
    @SerializedName("location")
    var info: String? = null

    init {
        appID = App.INSTANCE.packageName
        // Each ServiceLocator lookup is null-safe, so the version, uid and device id stay null
        // when no app service is returned.
        appVersion = ServiceLocator.getAppService()?.getAppVersion()
        date = getFormattedTime()
        uid = ServiceLocator.getAppService()?.getUserId()
        os = "android ${Build.VERSION.RELEASE}"
        // deviceID is filled from the app service's token.
        deviceID = ServiceLocator.getAppService()?.getToken()
        deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    /**
     * 获取格式化后的时间: UTC time
     */
    private fun getFormattedTime(): String {
        // The 'Z' in the pattern is a literal, which is correct only because the next line sets
        // the zone to UTC. A new formatter is built per call rather than shared.
        @SuppressLint("SimpleDateFormat") val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date())
    }

}
