/*
 * Checks a version endpoint for a newer APK, downloads it with progress shown in a notification,
 * and offers to install it. checkUpdate asks the server when showMsg is set or two days have
 * passed since the user last declined. A qualifying response is stored through saveVersionInfo,
 * and the stored info then chooses between an install dialog and the update activity.
 * startDownload streams the file on the IO worker into the app's external downloads directory.
 * onDownloadFinished marks the stored info as downloaded and prompts installation. The updating
 * flag and the notification manager and builder are state shared across these steps.
 */
package com.sollenex.android.base.update

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.rensara.framework.AppContext as App
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.ActivityTracker
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.UpdateDialogActivity
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.js.H5ModuleManager

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlin.math.min

object UpdateManager {

    /**
     * Set by startDownload and cleared by onDownloadFinished or resetNotification; while it is
     * set, checkUpdate shows a toast and returns at once.
     */
    private var updating = false

    private var notificationManager: NotificationManager? = null

    private var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * Runs once, on first access to the object. When the stored version code differs from the
     * fixed one, it stores the new code and schedules the H5 module upgrade, so this happens once
     * per code change.
     */
    init {
        val oldVersion = SnowballPrefs.getCurrentVersionCode(App.INSTANCE)
        if (275 != oldVersion) {
            LogManager.debug("updating " + oldVersion + "")
            SnowballPrefs.setCurrentVersionCode(App.INSTANCE, 275)
            // H5模块升级逻辑
            H5ModuleManager.getInstance().scheduleUpgrade()
        }
    }

    fun checkUpdate(activity: Activity, showMsg: Boolean) {

        if (updating) {
            ToastUtils.show("")
            return
        }

        // The default is 0 when the user has never declined, so the elapsed time is huge and the
        // check goes ahead.
        val time: Long = SnowballPrefs.getAndroidApkVersionCancelTime(activity, 0)
        val delt = System.currentTimeMillis() - time

        // 24 * 3600 * 1000 is 86,400,000 ms, one day, and twice that is 172,800,000 ms, which
        // still fits in an Int. showMsg skips this wait.
        if (delt > (24 * 3600 * 1000) * 2 || showMsg) {

            val currVersionName = AppEnv.versionName
            ApiManager.getHttpClient().fetchVersionInfo(currVersionName,
                    object : ResponseListener<VersionInfo> {
                        override fun onResponse(response: VersionInfo) {
                            // 灰度开关
                            if (response.isGray && isNewerVersion(currVersionName, response.apkVersion) && !response.downloadUrl.isNullOrEmpty()) {
                                // The response is kept only if it is gray-flagged, newer than the
                                // running version and has a download URL. saveVersionInfo also
                                // rejects versions that are not newer than the one already stored.
                                saveVersionInfo(response)
                            }

                            // Reads back from prefs rather than using the response, so a version
                            // stored earlier is still offered when this response is not saved, and
                            // it keeps its hasDownloaded flag.
                            val versionInfo = loadVersionInfo()

                            if (versionInfo != null && isNewerVersion(currVersionName, versionInfo.apkVersion)) {
                                // Both the file at the derived path and the stored flag must hold.
                                // A leftover file without the flag leads to the update activity
                                // instead.
                                if (isApkDownloaded(versionInfo)) {
                                    showUpdateDialog(versionInfo, activity)
                                } else {
                                    showUpdateActivity(versionInfo, activity)
                                }
                            } else if (showMsg) {
                                ToastUtils.show("没有发现新版本")
                            }
                        }

                        override fun onErrorResponse(error: SNBFClientException) {
                            LogManager.error(error)
                        }
                    })
        }
    }

    /**
     * Builds the path from the external downloads dir and the URL's last path segment: a URL whose
     * path ends in app.apk gives <downloads dir>/app.apk. isApkDownloaded and installApk rebuild
     * the same path from the URL.
     */
    private fun getDownloadPath(downloadUrl: String): String {
        return StringBuilder().run {
            append(App.INSTANCE.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath).append("/")
            append(Uri.parse(downloadUrl).lastPathSegment)
            toString()
        }
    }

    private fun isApkDownloaded(info: VersionInfo): Boolean {
        return File(getDownloadPath(info.downloadUrl)).exists() && info.hasDownloaded
    }

    fun saveVersionInfo(versionInfo: VersionInfo) {
        val oldVersion = loadVersionInfo()?.apkVersion ?: ""
        // With none stored yet ("") any version newer than the app's is kept: isNewerVersion reads
        // "" as no number and answers false.
        if ((oldVersion.isEmpty() || isNewerVersion(oldVersion, versionInfo.apkVersion)) && isNewerVersion(AppEnv.versionName, versionInfo.apkVersion)) {
            // Replaces the whole stored JSON, including hasDownloaded, with the new response.
            SnowballPrefs.setAndroidApkVersionConfig(App.INSTANCE, GsonHolder.gson.toJson(versionInfo))
        }
    }

    fun startDownload(versionInfo: VersionInfo) {
        // Set before the work is scheduled, so a checkUpdate made during the download is turned
        // away.
        updating = true
        initNotification()
        RxSchedulers.ioWorker.schedule {
            try {
                val url = versionInfo.downloadUrl
                val urlConnection = URL(url).openConnection() as HttpURLConnection

                val lenghtOfFile = urlConnection.contentLength

                val inputStream = BufferedInputStream(urlConnection.inputStream)

                val apkPath = getDownloadPath(url)
                val outputStream = FileOutputStream(File(apkPath))

                val BUFFER_SIZE = 1024
                val data = ByteArray(BUFFER_SIZE)

                var total = 0L
                var count = inputStream.read(data)

                while (count != -1) {
                    total += count
                    // total is a Long, so total * 100 does not overflow on large files. For
                    // example, 512,000 of 1,024,000 bytes gives 50.
                    val progress = (total * 100 / lenghtOfFile).toInt() // percent

                    // Posts a notification update after every chunk of up to 1024 bytes.
                    updateProgress(progress)

                    outputStream.write(data, 0, count)

                    count = inputStream.read(data)
                }

                outputStream.flush()
                outputStream.close()
                inputStream.close()

                // Reached only after every byte is written and the streams are closed.
                onDownloadFinished(versionInfo, apkPath)
            } catch (e: Exception) {
                LogManager.error(e)
                // Any exception, from the network or from the file, clears updating so that a
                // later checkUpdate can proceed.
                resetNotification()
            }
        }
    }

    private fun onDownloadFinished(info: VersionInfo, apkPath: String) {
        updating = false

        // Runs 500 ms later on the IO worker and reuses the progress notification's id, so the
        // finished text replaces the progress entry. Tapping it sends a broadcast that carries the
        // APK path.
        RxSchedulers.ioWorker.schedule({
            val nb = notificationBuilder
            if (nb != null) {
                nb.setContentText("下载完成, 点击安装")
                nb.setAutoCancel(true)

                val intent = Intent("com.sollenex.android.action.NOTIFICATION")
                intent.putExtra("intent_apk_path", apkPath)
                val pi = PendingIntent.getBroadcast(App.INSTANCE, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                nb.setContentIntent(pi)

                notificationManager?.notify(10086, nb.build())
            }
        }, 500, TimeUnit.MILLISECONDS)


        // mark that the user has downloaded it
        loadVersionInfo()?.let {
            // Persisting the flag lets a later checkUpdate go straight to the install dialog
            // through isApkDownloaded.
            it.hasDownloaded = true
            SnowballPrefs.setAndroidApkVersionConfig(App.INSTANCE, GsonHolder.gson.toJson(it))
        }

        // prompt installation
        RxSchedulers.mainWorker.schedule {
            // The dialog needs an Activity on the main thread. If none is tracked, no prompt
            // appears, but the notification still offers the install.
            val activity = ActivityTracker.getInstance().currentActivity
            if (activity != null) {
                showUpdateDialog(info, activity)
            }
        }
    }

    /**
     * Called on download failure. It only changes the text and auto-cancel; the progress bar stays
     * as it was.
     */
    private fun resetNotification() {
        updating = false

        notificationBuilder?.run {
            setContentText("")
            setAutoCancel(true)
            notificationManager?.notify(10086, build())
        }
    }

    fun updateProgress(progress: Int) {
        notificationBuilder?.run {
            // The maximum of 100 matches the percent computed in startDownload.
            setProgress(100, progress, false)
            setContentText(progress.toString() + "%")
            notificationManager?.notify(10086, build())
        }
    }

    private fun initNotification() {
        notificationManager = App.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationBuilder = NotificationCompat.Builder(App.INSTANCE, "com.sollenex.android.MessageService.channel.id")

        notificationBuilder?.run {
            setContentTitle(ResourceUtil.getString(R.string.app_name))
            setLargeIcon(ResourceUtil.getBitmap(R.drawable.ic_launcher))
            setSmallIcon(R.drawable.logo_icon_statusbar)
            setAutoCancel(false)
            setContentText("")

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                //适配 Android 8.0
                val notificationChannel = NotificationChannel("com.sollenex.android.ApkDownload.channel.id", "示例后台更新服务", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(false)
                notificationChannel.enableVibration(false)
                notificationChannel.vibrationPattern = longArrayOf(0)
                notificationChannel.setSound(null, null)
                notificationManager?.createNotificationChannel(notificationChannel)
                setChannelId("com.sollenex.android.ApkDownload.channel.id")
            }
        }
    }

    /**
     * A missing or empty stored string returns null; anything else is parsed by Gson.
     */
    private fun loadVersionInfo(): VersionInfo? {
        val versionInfoString = SnowballPrefs.getAndroidApkVersionConfig(App.INSTANCE, "")
        if (TextUtils.isEmpty(versionInfoString)) {
            return null
        } else {
            return GsonHolder.gson.fromJson(versionInfoString, VersionInfo::class.java)
        }
    }

    fun showUpdateActivity(versionInfo: VersionInfo, activity: Activity) {
        val intent = Intent(activity, UpdateDialogActivity::class.java)
        // VersionInfo travels as a Parcelable extra, through its writeToParcel and CREATOR.
        intent.putExtra("extra_version", versionInfo)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out)
    }

    private fun showUpdateDialog(info: VersionInfo, activity: Activity) {
        MaterialDialog.Builder(activity).title(info.apkVersion)
                .content(info.changeLog).positiveText("")
                .negativeText("").onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    installApk(getDownloadPath(info.downloadUrl), activity)
                })
                .onNegative(MaterialDialog.SingleButtonCallback { dialog, which ->
                    ToastUtils.show(R.string.manual_install_apk)
                    // Records when the user declined; checkUpdate then waits two days unless
                    // showMsg is set.
                    SnowballPrefs.setAndroidApkVersionCancelTime(activity, System.currentTimeMillis())
                }).show()
    }

    fun installApk(apkPath: String, context: Context) {
        val apkFile = File(apkPath)
        // If the file is missing, nothing happens.
        if (apkFile.exists()) {
            val uri: Uri
            // Below API 24 a file Uri is used. From 24 on, a FileProvider content Uri with
            // authority "<package>.fileProvider" is used, and the read-grant flag lets the
            // installer open it.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(apkFile)
            } else {
                uri = FileProvider.getUriForFile(App.INSTANCE, "%s.fileProvider".format(App.INSTANCE.packageName), apkFile)
            }

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        }
    }

    /**
     * 当前版本是否小于服务器版本
     */
    private fun isNewerVersion(currVersion: String, serverVersion: String): Boolean {
        if (TextUtils.isEmpty(serverVersion)) {
            return false
        }

        try {
            // Compares the dot-separated parts as integers from left to right, and the first part
            // that differs decides. "7.2" vs "7.10" is true because 10 > 2.
            val currVersionArray = currVersion.split(".")
            val nextVesionArray = serverVersion.split(".")

            (0 until min(currVersionArray.size, nextVesionArray.size)).forEach {
                if (Integer.parseInt(nextVesionArray[it]) > Integer.parseInt(currVersionArray[it])) {
                    return true
                } else if (Integer.parseInt(nextVesionArray[it]) < Integer.parseInt(currVersionArray[it])) {
                    return false
                }
            }

            // When all shared parts are equal, a longer server version wins: "7.2" vs "7.2.1" is
            // true, and "7.2.1" vs "7.2" is false.
            return nextVesionArray.size > currVersionArray.size
        } catch (e: Exception) {
            // Any part that is not a number throws NumberFormatException and ends up here as
            // false.
            return false
        }
    }
}
