/*
 * Does the splash-time setup when the loader fires: it runs common initialisation, starts the
 * analytics SDK, warms up and starts the app engine's services, configures the downloader and
 * registers the notification channels. As in AppInitTask, the work runs only when the loader has a
 * context. The analytics channel depends on the build type, while the downloader's logging follows
 * the internal-build flag.
 */
package com.sollenex.android.base

import android.content.Context
import android.util.Log
import com.rensara.framework.downloader.DownloadManager2
import com.rensara.framework.downloader.DownloadOptions
import com.rensara.framework.message.notification.NotificationManager2
import com.rensara.framework.message.notification.NotifyChannel
import com.rensara.framework.message.notification.NotifyConfig
import com.rensara.framework.state.Loader
import com.umeng.analytics.MobclickAgent
import com.sollenex.android.R
import com.sollenex.android.base.channel.ChannelInfo
import com.sollenex.android.base.key.AppKeys
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.common.initializer.CommonInitializer

/**
 * Reports id 1 to the loader framework.
 */
class SplashLoadTask : Loader() {

    companion object {
    }

    override val id: Int
        get() = 1

    /**
     * The only step that runs without a context is the verbose log line. CommonInitializer runs
     * before analytics and the engine, and channels are registered last.
     */
    override fun onLoad() {
        Log.v("SplashLoader", "splash loader execute")
        context?.let {
            CommonInitializer.init(it)
            // 初始化友盟
            initUmeng(it)

            // warmUp is called before startServices on the same AppEngine instance.
            AppEngine.getInstance().warmUp()
            AppEngine.getInstance().startServices()

            DownloadManager2.init(DownloadOptions()
                    .setLoggingEnabled(AppEnv.isInternal()))
            // 通知中心的 Channels 在 Splash 时初始化
            initNotificationChannels(it)

        }

    }

    /**
     * The key is always the release key, whatever the build type. The channel is chosen in order:
     * internal builds report "debug", otherwise RC builds report "rc", otherwise the packaged
     * channel is used. A build that is both internal and RC therefore reports "debug".
     */
    private fun initUmeng(ctx: Context) {
        Log.v("SplashLoader", "init umeng")
        var umengAppKey = AppKeys.umengReleaseKey
        val channelId = when {
            AppEnv.isInternal() -> "debug"
            AppEnv.isRc() -> "rc"
            else -> ChannelInfo.getChannel()
        }
        Log.v("SplashLoader", "umeng key " + umengAppKey)
        Log.v("SplashLoader", "channel id" + channelId)
        // 初始化 UMeng，以便使用其统计功能
        MobclickAgent.startWithConfigure(MobclickAgent.UMAnalyticsConfig(ctx, umengAppKey, channelId))
        // Turns off the SDK's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false)
    }

    /**
     * Builds five channels with fixed ids and localised names, then registers them together in one
     * call.
     */
    private fun initNotificationChannels(ctx: Context) {
        val newsName = ctx.getString(R.string.channel_news_name)
        val newsDesc = ctx.getString(R.string.channel_news_desc)
        // News and stock share the same settings: importance 4, lights, vibration and badge. Only
        // their ids and strings differ.
        val newsChannel = NotifyChannel("snowball.community", newsName)
                .setDescription(newsDesc)
                .setImportance(4)
                .setLights(true)
                .setVibration(true)
                .setBadge(true)

        val stockName = ctx.getString(R.string.channel_stock_name)
        val stockDesc = ctx.getString(R.string.channel_stock_desc)
        val stockChannel = NotifyChannel("snowball.stock", stockName)
                .setDescription(stockDesc)
                .setImportance(4)
                .setLights(true)
                .setVibration(true)
                .setBadge(true)

        val downloadName = ctx.getString(R.string.channel_download_name)
        val downloadDesc = ctx.getString(R.string.channel_download_name)
        val updateChannel = NotifyChannel("snowball.downloader", downloadName)
                .setDescription(downloadDesc)
                .setImportance(3)
                .setLights(true)
                .setVibration(false)
                .setBadge(true)
        val otherName = ctx.getString(R.string.channel_other_name)
        val otherDesc = ctx.getString(R.string.channel_other_name)
        val otherChannel = NotifyChannel("snowball.other", otherName)
                .setDescription(otherDesc)
                .setImportance(2)
                .setLights(false)
                .setVibration(false)
                .setBadge(false)
        val audioName = ctx.getString(R.string.channel_audio_name)
        val audioDesc = ctx.getString(R.string.channel_audio_name)
        val audioChannel = NotifyChannel("snowball.audio", audioName)
                .setDescription(audioDesc)
                .setImportance(3)
                .setLights(false)
                .setVibration(false)
                .setBadge(false)

        // The channels are added in this order, with audio before other, which differs from the
        // order they are built in.
        val notifyConfig = NotifyConfig()
                .addChannel(newsChannel)
                .addChannel(stockChannel)
                .addChannel(updateChannel)
                .addChannel(audioChannel)
                .addChannel(otherChannel)

        NotificationManager2.register(ctx, notifyConfig)
    }
}
