/*
 * Sets up Xiaomi push for this app. init registers with MiPushClient using the config's appId and
 * appKey, then routes SDK logging into LogManager through MiPushLogger. The "x_mi" handler id is
 * the key MiPushReceiver uses to look this handler up. onToken and onError do nothing here, so
 * subclasses override them to react to registration.
 */
package com.sollenex.gear.push.xiaomi

import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient
import com.sollenex.gear.push.PushConfig

abstract class AbstractMiPushChannel : MiPushListener {

    override val handlerId: String
        get() = "x_mi"

    override fun onToken(token: String) {
    }

    override fun onError(code: Long, error: String) {
    }

    override fun init(config: PushConfig) {
        // 用配置中的appId和appKey初始化小米推送
        MiPushClient.registerPush(AppContext.appContext, config.appId, config.appKey)
        // 设置小米推送SDK的日志输出
        Logger.setLogger(AppContext.appContext, MiPushLogger())
    }

    // 小米推送SDK日志接口的实现，转发到应用日志
    class MiPushLogger : LoggerInterface {

        override fun setTag(tag: String) {
        }

        override fun log(msg: String) {
            LogManager.instance.info(msg)
        }

        override fun log(msg: String, throwable: Throwable) {
            LogManager.instance.error(msg, throwable)
        }
    }

    companion object
}
