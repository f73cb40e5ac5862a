/*
 * Runs the main startup chain when the loader fires, in a fixed order: logging first, then context
 * setup, push, UI and engine registration, the default EventBus with generated subscriber indexes,
 * and finally plugin sync and React Native setup. Every step sits inside a null check on the
 * loader's context, so nothing runs without one. That context must be an Application, because it
 * is cast to one for the engine and lifecycle registrations. Elapsed times for three groups of
 * steps are written to the debug log, and an EventBus install failure is logged and skipped so the
 * rest of the chain still runs.
 */
package com.sollenex.android.base

import android.app.Application
import android.content.Context
import com.android.volley.VolleyLog
import com.rensara.framework.base.swipe.SwipeManager
import com.rensara.framework.log.debug.AndroidLogger
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.log.debug.LogOptions
import com.rensara.framework.router.RouterFacade
import com.rensara.framework.state.Loader
import com.sollenex.android.base.channel.ChannelInfo
import com.sollenex.android.base.key.AppKeys
import com.sollenex.android.base.legacy.LegacyStorageInitializer
import com.sollenex.android.base.push.PushManager
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventSubscriberIndex
import com.sollenex.android.event.PankouSubscriberIndex
import com.sollenex.android.event.StockEventSubscriberIndex
import com.sollenex.android.event.StockSubscriberIndex
import com.sollenex.android.foundation.log.Logger
import com.sollenex.android.rn.ReactNativeConfigBuilder
import com.sollenex.android.rn.RnBundleManager
import com.sollenex.android.rn.RnConfigHolder
import com.sollenex.gear.common.event.logger.BuglyLogger
import com.sollenex.gear.common.event.logger.XdcDebugLogTree
import com.sollenex.methodProvider.AppService
import org.greenrobot.eventbus.EventBus

/**
 * 启动时初始化日志、推送、EventBus 等组件
 */
class AppInitTask: Loader() {
    override val id: Int
        get() = 0

    /**
     * Logging is set up first so that later steps can already write to LogManager.
     * ContextInitializer.init falls between the first two timed windows and is not counted in
     * either.
     */
    override fun onLoad() {
        context?.also {
            var time = System.currentTimeMillis()
            initLogging(it)
            var interval = System.currentTimeMillis() - time
            LogManager.debug("execute() initDebugLog interval = $interval")
            ContextInitializer.init(it)
            // 初始化推送服务
            time = System.currentTimeMillis()
            // Only delegates to PushManager.init; its time is logged on its own.
            initPush()
            interval = System.currentTimeMillis() - time
            LogManager.debug("execute() initPush interval = $interval")
            // This resets the timer, so the "bundles interval" logged below covers ResourceUtil
            // through the EventBus install.
            time = System.currentTimeMillis()

            // 初始化引擎
            ResourceUtil.init(it)
            // If the context is not an Application this cast throws ClassCastException. After the
            // cast, Kotlin smart-casts it, which lets the later calls take it as an Application.
            AppEngine.init(it as Application);
            SwipeManager.getInstance().registerLifecycle(it)
            (it as Application).registerActivityLifecycleCallbacks(ActivityTracker.getInstance())
            LegacyStorageInitializer.initContexts(it)

            // installDefaultEventBus throws if a default EventBus already exists. In that case the
            // earlier bus stays in use without these indexes, and startup carries on.
            try {
                // 初始化EventBus
                EventBus.builder()
                        .logSubscriberExceptions(false)
                        .addIndex(EventSubscriberIndex())
                        .addIndex(PankouSubscriberIndex())
                        .addIndex(StockEventSubscriberIndex())
                        .addIndex(StockSubscriberIndex())
                        .installDefaultEventBus()
            } catch (e: Exception) {
                LogManager.debug("EventBus installDefaultEventBus init fail")
            }

            interval = System.currentTimeMillis() - time
            LogManager.debug("execute() bundles interval = $interval")

            StartupHelper.checkTopActivity()

            // 音频
            com.sollenex.general.audio.ActivityTracker.registerLifecycle(it)
            // Runs last, after the default EventBus is installed and the lifecycle callbacks are
            // registered.
            onBundlesReady(it)
        }
    }

    private fun initLogging(ctx: Context) {
        // Release builds use the plain version name. Other builds join the parts with dashes, so
        // major 5, minor 2 and build 118 give "5-2-118".
        var versionName = if(AppEnv.isRelease) {
            AppEnv.versionName
        } else {
            "${AppEnv.majorVersion()}-${AppEnv.minorVersion()}-${AppEnv.buildNumber()}"
        }
        // Output is enabled only for internal builds. The Bugly logger also gets the app id, the
        // packaged channel and the version string built above.
        LogManager.init(ctx, LogOptions()
                .setEnabled(AppEnv.isInternal())
                .addLogger(BuglyLogger(AppKeys.buglyAppId, ChannelInfo.getChannel(), versionName))
                .addLogger(XdcDebugLogTree())
                .addLogger(AndroidLogger())
        )

        Logger.enabled = AppEnv.isInternal()

        VolleyLog.setTag("ExampleApp")
        VolleyLog.DEBUG = AppEnv.isInternal()
    }
    /**
     * 初始化推送
     */
    private fun initPush() {
        PushManager.init()
    }

    /**
     * After the init chain: the "Fund" plugin's provider starts the account's settings sync, and
     * RnBundleManager (on its config) loads the React Native bundle and the route table it holds.
     */
    private fun onBundlesReady(application: Application) {
        (RouterFacade.getPlugin("Fund") as AppService?)?.startSync()
        // The config has to be set before RnBundleManager.getInstance, which is called only for
        // its side effect. The package name serves as the app key.
        RnConfigHolder.setConfig(ReactNativeConfigBuilder().setAppKey(application.packageName).setVersion(AppEnv.versionName))
        RnBundleManager.getInstance()
    }
}
