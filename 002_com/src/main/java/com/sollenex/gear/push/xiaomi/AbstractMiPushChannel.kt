package com.sollenex.gear.push.xiaomi

import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.xiaomi.a.a.a.a_2
import com.xiaomi.mipush.sdk.h
import com.xiaomi.mipush.sdk.i
import com.sollenex.gear.push.PushConfig

/**
 * Base for the "x_mi" handler. The id must match the key MiPushReceiver passes to findHandler, or
 * none of its callbacks arrive.
 */
abstract class AbstractMiPushChannel : MiPushListener {

    override val handlerId: String
        get() = "x_mi"

    /**
     * No-op by default, so subclasses override only the events they need.
     */
    override fun onToken(token: String) {
    }

    override fun onError(code: Long, error: String) {
    }

    override fun init(config: PushConfig) {
        // 用配置中的appId和appKey初始化小米推送
        i.a(AppContext.appContext, config.appId, config.appKey)
        // 设置小米推送SDK的日志输出
        h.a(AppContext.appContext, MiPushLogger())
    }

    // 小米推送SDK日志接口的实现，转发到应用日志
    class MiPushLogger : a_2 {

        override fun a(msg: String) {
            LogManager.instance.info(msg)
        }

        override fun a(msg: String, throwable: Throwable) {
            LogManager.instance.error(msg, throwable)
        }
    }

    companion object
}
