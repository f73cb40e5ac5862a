/*
 * Runs the app's one-time startup. init calls initModules, which sets up, in a fixed order, the
 * router groups and module components, a fresh session, the API and login managers, the device id
 * provider, the HTTP client with its headers, event tracking, the theme, stock colours, Soter, the
 * Rx and uncaught-exception handlers, version migration and deep links, logging how long each step
 * took. init then marks the object initialized and posts InitCompleteEvent on MessageBus. The
 * nested types are callbacks handed to those libraries along the way. initImageLoader is separate,
 * and init does not call it.
 */
package com.sollenex.android.base

import com.sollenex.android.ComponentLoader
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.rensara.framework.image.ImageCacheConfig
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.message.MessageBus
import com.rensara.framework.interceptor.CustomInterceptor
import com.rensara.framework.router.RouterFacade
import com.rensara.framework.state.StateManager
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.SessionTracker
import com.sollenex.android.base.util.StockColorConfig
import com.sollenex.android.client.ErrorInterceptor
import com.sollenex.android.client.SNBFClientImpl
import com.sollenex.android.common.deeplink.DeepLinkManager
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.android.commonui.theme.ThemeManager as SNBThemeManager
import com.sollenex.android.commonui.theme.SNBThemeType
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.LogTrackConfig
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.foundation.StringProvider
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.HttpService
import com.sollenex.android.trade.security.FingerprintHelper2 as SoterHelper
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.common.base.CacheManager
import com.sollenex.gear.common.event.logger.BuglyLogger
import com.sollenex.temp.AppBaseActivity
import com.sollenex.util.PrivilegeConfig
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import io.reactivex.functions.Consumer
import rx.functions.Action0
import rx.plugins.RxJavaErrorHandler
import rx.plugins.RxJavaPlugins
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object AppInitializer {

    @JvmField
    var initialized = false

    @JvmStatic
    fun init(context: Context) {
        // Any Exception from a step stops the remaining steps and is logged, and init still marks
        // itself done and posts the event. A Throwable that is not an Exception escapes and skips
        // both.
        try {
            initModules(context)
        } catch (e: Exception) {
            LogManager.error(e)
        }
        initialized = true

        // Posted after the flag is set, so subscribers reacting to InitCompleteEvent already see
        // initialized as true.
        MessageBus.post(InitCompleteEvent())
    }

    private fun initModules(context: Context) {
        // Each step below is timed the same way: read the clock, run the step, then log the
        // elapsed milliseconds under the step's label.
        var startTime: Long
        var timeInterval: Long

        //init plugins
        startTime = System.currentTimeMillis()
        // The three router groups are registered before ComponentLoader.initModules runs.
        RouterFacade.init("App")
        RouterFacade.init("Fund")
        RouterFacade.init("Account")
        // The fund module's components (its app bridge, which loads the fund applikes and their
        // routes, and its fragment holder), which the fund and trade tabs look up.
        ComponentLoader.initModules()

        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() ModulePluginManager interval = $timeInterval")


        startTime = System.currentTimeMillis()
        // Starts a new session here; TraceIdProvider later builds the client's trace ids from
        // SessionTracker.
        SessionTracker.resetSession()
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() TraceID interval = $timeInterval")


        // The nullable cast lets a missing logger through, and it is then skipped. If the logger
        // registered as bugly has another type, the cast throws, and init's catch stops the
        // remaining steps. Its user id is the account's tokenTime, as in initTrackLogger.
        val buglyLogger = LogManager.getLogger("bugly") as BuglyLogger?
        if (buglyLogger != null) {
            buglyLogger.setUserId(SNBAccountManager.getInstance().tokenTime.toString())
        }

        startTime = System.currentTimeMillis()
        // Creates the ApiManager instance whose updateCookie is called in the network step, so
        // this must stay ahead of that step.
        ApiManager.createInstance()
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() SNBClientManager interval = $timeInterval")

        startTime = System.currentTimeMillis()
        LoginHelper.init()
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() SNBUserManager interval = $timeInterval")


        startTime = System.currentTimeMillis()
        // Registers DeviceIdProvider before initNetwork reads FoundationManager's token for the
        // X-Device-ID header.
        FoundationManager.getInstance().setTokenProvider(DeviceIdProvider)
        LogManager.verbose("set device id")
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() setDeviceIdGenerator interval = $timeInterval")

        startTime = System.currentTimeMillis()
        initNetwork(context)
        // Runs only after initNetwork has built the client and passed it to FoundationManager.
        ApiManager.getInstance().updateCookie()
        // The like button's configuration, which the timeline reads from the preferences.
        LikeConfigManager.getInstance().refresh()
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() initNetwork interval = $timeInterval")

        startTime = System.currentTimeMillis()
        initTrackLogger(context)
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() setupTrackLogger interval = $timeInterval")


        /* 根据白天/黑夜模式切换主题 */

        startTime = System.currentTimeMillis()
        val themeManager = SNBThemeManager.getInstance()
        // Day or night theme is chosen once here, from isNightModeLegacy.
        val themeType = if (SNBThemeManager.getInstance().isNightModeLegacy(context)) SNBThemeType.NIGHT else SNBThemeType.DAY
        themeManager.setTheme(themeType)
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() SNBThemeManager interval = $timeInterval")

        startTime = System.currentTimeMillis()
        PrivilegeConfig.getInstance().setSource(StockColorConfig.buildStockColorConfig())
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() StockColor interval = $timeInterval")

        // 加载Soter KeyStore
        startTime = System.currentTimeMillis()
        SoterHelper.initSoter()
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("initSoterAndKeyStore interval = $timeInterval")

        try {
            // Installs error handlers for both RxJava 2 (io.reactivex) and RxJava 1 (rx), so Rx
            // errors reaching these global hooks are logged with the current page. It also wraps
            // whatever uncaught-exception handler was installed before. A failure in this block is
            // logged, and the later steps still run.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(RxErrorConsumer)
            RxJavaPlugins.getInstance().registerErrorHandler(RxErrorHandler())
            Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()))
        } catch (e: Throwable) {
            LogManager.error(e)
        }

        // 版本逻辑
        startTime = System.currentTimeMillis()
        // Dispatches version migrations starting from the version stored in MigrationPrefs.
        AppMigrator().dispatchRange()
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() AppMigrateHelper interval = $timeInterval")

        // 初始化 DeepLinkManager
        startTime = System.currentTimeMillis()
        DeepLinkManager.init()
        timeInterval = System.currentTimeMillis() - startTime
        LogManager.info("init() DeepLinkManager init interval = $timeInterval")
    }

    @JvmStatic
    fun initImageLoader(context: Context) {
        var config = ImageCacheConfig()
                .setCacheDirName(CacheManager.imageCachePath)
                .setSmallCacheDirName(CacheManager.smallImageCachePath)
                .setHeaderInterceptor(object : CustomInterceptor {
                    override fun getHeaders(url: URL): Map<String, String>? {
                        // Token cookies are attached only for the app's own image URLs (over http or https)
                        // carrying AppConstants.tokenQuery. Null means no extra headers.
                        if (url.toString().contains(AppConstants.tokenQuery) && (ImageBrowseUtils.isSnowballImageUrl(url.toString())
                                || ImageBrowseUtils.isSnowballImageUrl(url.toString().replace("https://", "http://")))) {
                            val headers = HashMap<String, String>()
                            // Tokens are read from the account session on each getHeaders call, so
                            // a login after startup is reflected in later image requests.
                            val cookie = String.format("xq_a_token=%s;xq_id_token=%s",
                                    SNBAccountManager.getInstance().accessToken,
                                    SNBAccountManager.getInstance().idToken)
                            headers["Cookie"] = cookie
                            return headers
                        }
                        return null
                    }
                })
                .setCacheEnabled(true)
                .setSmallCacheEnabled(false)
        ImageLoader.init(context, config)
    }

    /**
     * Builds the HTTP client for the fixed host list and hands it to FoundationManager. The
     * environment comes from the saved preference, and is production when none is set.
     */
    private fun initNetwork(context: Context) {
        val hosts = listOf("tc.company.example", "company.example", "cloud.partner.example", "api.broker.example", "tc.broker.example", "data.securities.example")
        val userAgent = "SampleApp Android ${AppEnv.versionName}"
        val environment = SnowballPrefs.getEditor().getString(ResourceUtil.getString(R.string.key_environment_setting), "production")

        val apiErrorInterceptor = ApiErrorInterceptor()
        val client = SNBFClientImpl.Builder(context)
                .setAppName("sampleapp")
                .setEnvironment(environment)
                .setUserAgent(userAgent)
                .setHosts(hosts)
                .setConfig(apiErrorInterceptor)
                .build()

        val accountSession = SNBAccountManager.getInstance()
        // This cookie is built once, from the account session as it stands during startup, unlike
        // the image headers, which are rebuilt on each call.
        val headerCookie = String.format("xq_a_token=%s;xq_id_token=%s,u=%s",
                accountSession.accessToken,
                accountSession.idToken,
                accountSession.tokenTime)
        client.setHeader("Cookie", headerCookie)
        TraceIdProvider.apply {
            client.setTraceIdProvider(this)
        }
        // The device headers are set after FoundationManager.init, and X-Device-ID reads
        // FoundationManager's token only at that point.
        FoundationManager.getInstance().init(context, client)
        client.setHeader("X-Device-OS", "Android ${Build.VERSION.RELEASE}")
        client.setHeader("X-Device-Model-Name", NetworkUtil.getDeviceModelName())
        client.setHeader("X-Device-ID", FoundationManager.getInstance().token)
    }

    private fun initTrackLogger(context: Context) {
        val config = LogTrackConfig(0, 2, false)

        EventFacade.start(context, config)
        // The user id is the account's tokenTime.
        EventFacade.setUserId(SNBAccountManager.getInstance().tokenTime.toString())
        EventFacade.setSource("SampleApp Android ${AppEnv.versionName}")
        EventFacade.setExtraProvider(EventInfoProvider())
        // The broker account's xid is logged as a custom event right after tracking starts and its
        // user id and source are set.
        val broker = XYTradeAccountManager.getInstance()
        EventFacade.logCustom("xid", broker.xid.toString())
        val reporter = UserBehaviorReporter()
        EventFacade.setHttpHandler(reporter)
        // Tracking's enabled state follows the show-log-on-screen preference, and is off when that
        // preference is unset.
        EventFacade.setEnabled(SnowballPrefs.getEditor().getBoolean(ResourceUtil.getString(R.string.key_show_log_on_screen), false))
    }

    /**
     * Gives FoundationManager the device id from NetworkUtil.getDeviceId on each provide call.
     */
    object DeviceIdProvider : StringProvider {
        override fun provide(): String {
            return NetworkUtil.getDeviceId()
        }
    }

    /**
     * Global RxJava 2 error consumer. It logs the error together with the class name of the
     * current activity, which shows as null when there is none.
     */
    object RxErrorConsumer : Consumer<Any> {

        fun logRxError(error: Throwable?) {
            val activity = StateManager.getCurrentActivity()
            LogManager.error("Page ${activity?.javaClass?.name} does not handle rx error", error)
        }

        override fun accept(error: Any) {
            logRxError(error as Throwable?)
        }
    }

    /**
     * Applies the same logging to RxJava 1's global error hook.
     */
    class RxErrorHandler : RxJavaErrorHandler() {
        override fun handleError(error: Throwable?) {
            val activity = StateManager.getCurrentActivity()
            LogManager.error("Page ${activity?.javaClass?.name} does not handle rx error", error)
        }
    }

    /**
     * Wraps the previous default handler. A TimeoutException on the FinalizerWatchdogDaemon thread
     * is only logged and never reaches that handler; anything else is passed on. With no previous
     * handler, those other exceptions are dropped.
     */
    class DefaultExceptionHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

        override fun uncaughtException(t: Thread, e: Throwable) {
            if (t.name == "FinalizerWatchdogDaemon" && e is TimeoutException) {
                LogManager.error(e)
            } else {
                defaultHandler?.uncaughtException(t, e)
            }
        }
    }

    /**
     * Supplies the client's trace id from SessionTracker.buildSessionId.
     */
    object TraceIdProvider : HttpService.Traceable {
        override fun traceId(): String {
            return SessionTracker.buildSessionId()
        }
    }

    /**
     * Marks five API error codes for interception and reacts to each of them in onErrorIntercept.
     */
    class ApiErrorInterceptor : ErrorInterceptor {

        /**
         * Only the five listed codes return true; a null or any other code returns false. For
         * example, "400016" is intercepted and "400014" is not.
         */
        override fun shouldIntercept(errorCode: String?): Boolean {
            LogManager.warn("isNeedInterceptError() errorCode = $errorCode")
            return TextUtils.equals(errorCode, "400012") ||
                    TextUtils.equals(errorCode, "400016") ||
                    TextUtils.equals(errorCode, "400013") ||
                    TextUtils.equals(errorCode, "70007") ||
                    TextUtils.equals(errorCode, "70015")
        }

        override fun onErrorIntercept(apiError: SNBFApiError) {
            // 400012 sets relogin on LoginHelper. 400016, 400013 and 70007 replace the description
            // with a fixed message and show the refresh dialog. 70015 schedules ErrorRetryAction.
            // Every intercepted error is logged afterwards.
            if (TextUtils.equals(apiError.errorCode, "400012")) {
                LoginHelper.getInstance().isRelogin = true
            } else if (TextUtils.equals(apiError.errorCode, "400016") ||
                    TextUtils.equals(apiError.errorCode, "400013") ||
                    TextUtils.equals(apiError.errorCode, "70007")) {
                apiError.errorDescription = "遇到错误，请刷新页面重试"
                LoginHelper.getInstance().showRefreshDialog()
            } else if (TextUtils.equals(apiError.errorCode, "70015")) {
                // With no current activity the retry waits 3 seconds; otherwise it is scheduled
                // with no delay on the main worker. For example, if the error arrives before any
                // activity exists, the action fires 3 s later.
                val delay = if (AppBaseActivity.getCurrentActivity() == null) 3L else 0L
                RxSchedulers.mainWorker.schedule(ErrorRetryAction(apiError), delay, TimeUnit.SECONDS)
            }
            LogManager.warn("onErrorIntercept() apiError = $apiError")
        }

        override fun onError(e: Throwable) {
            LogManager.error(e)
        }

        override fun onGc() {
            System.gc()
        }

        /**
         * When it runs, it silently logs the trade account out and shows the logged-out dialog
         * with the error message, but only if an activity exists at that moment. Otherwise it does
         * nothing.
         */
        class ErrorRetryAction(private val apiError: SNBFApiError) : Action0 {

            override fun call() {
                if (AppBaseActivity.getCurrentActivity() != null) {
                    XYTradeAccountManager.getInstance().logoutSilently()
                    XYTradeAccountManager.getInstance().showLoggedOutDialog(AppBaseActivity.getCurrentActivity(), apiError.message)
                }
            }
        }
    }
}
