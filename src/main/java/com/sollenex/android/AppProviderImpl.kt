/*
 * Adapts the host app to several framework and module service interfaces by forwarding calls to
 * app-wide singletons such as AppEngine, the account session, shared preferences and the HTTP
 * client, or by returning fixed values. Network calls come back through anonymous listeners that
 * pass the result or error unchanged to the caller's listener. Provider getters cast existing
 * singletons to the interface the caller asks for. Theme and foreground state live in AppEngine
 * rather than here, so setters and getters stay in step through it.
 */
package com.sollenex.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.rensara.framework.AppContext as App
import com.rensara.framework.router.DefaultUrlOpener
import com.xiaomi.mipush.sdk.MiPushClient
import com.sollenex.android.base.AdClickReporter as AdvertisingManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.ApiManager as SNBClientManager
import com.sollenex.android.base.channel.ChannelInfo
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.base.util.RatingPrompt
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.HomeTabManager
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.common.session.SessionHelper
import com.sollenex.android.commonui.util.ResourceUtil as SNBResource
import com.sollenex.android.community.album.AudioServiceImpl
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.body.MultipartParams
import com.sollenex.android.stock.StockPageProvider as StockCommunityMethodProvider
import com.sollenex.android.stock.StockActionProvider as StockMethodProvider
import com.sollenex.android.stock.StockTradeProvider as StockTradeMethodProvider
import com.sollenex.android.stockchart.view.broker.BrokerDataManager as StockBrokerDataManager
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.common.service.AppService
import com.sollenex.general.AppComponent
import com.sollenex.general.audio.AudioPlayer
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.methodProvider.CoreMethodProvider.ActionCallback
import com.sollenex.methodProvider.QuoteMethodProvider
import com.sollenex.methodProvider.StockFragmentProvider
import com.sollenex.methodProvider.StockPageProvider
import com.sollenex.methodProvider.ViewProvider
import com.sollenex.util.PrivilegeIntentProvider
import com.sollenex.privilege.model.UserPrivilegeManager
import com.sollenex.stock.StockThemeManager
import com.sollenex.temp.stock.BrokerProvider
import com.sollenex.android.stockmodule.StockApi2
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.temp.stock.TradeCapabilities
import com.sollenex.xueying.trade.TradePage
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import rx.functions.Action0

/**
 * One instance answers for AppService, AppComponent, CoreMethodProvider, PrivilegeIntentProvider
 * and TradePage, and it holds no fields, so any state it reports comes from the singletons it
 * calls.
 */
class AppProviderImpl : AppService,
        AppComponent, CoreMethodProvider, PrivilegeIntentProvider, TradePage {

    override fun getAppName(): String {
        return "YOUR_APP_KEY"
    }

    override fun reloadConfig() {
    }

    override fun getRoutePath(): String {
        // Gives the default locale's lowercase ISO 639 language code, e.g. "en" on an English
        // device, read at call time so it follows changes to the device setting.
        return Locale.getDefault().language
    }

    override fun getAppVersion(): String? {
        return AppEnv.versionName
    }

    override fun getToken(): String? {
        return NetworkUtil.getToken()
    }

    override fun refreshSession(context: Context?) {
        // The context argument is ignored; the refresh always runs against the application
        // instance.
        SessionHelper.refreshSession(App.INSTANCE)
    }

    override fun openUrl(url: String?, context: Context?){
        UrlRouter.route(url, context)
    }


    override fun getUserId(): String? {
        return SNBAccountManager.getInstance().tokenTime.toString()
    }

    override fun getIconResId(): Int {
        // Reads the stock colour setting, stored as a string under the key named by
        // R.string.key_stock_color, and falls back to "1" when unset; a stored non-numeric value
        // makes toInt throw NumberFormatException, and a null from the editor makes !! throw.
        return SnowballPrefs.getEditor().getString(App.INSTANCE.resources.getString(R.string.key_stock_color), "1")!!.toInt()
    }

    override fun isNightTheme(): Boolean {
        return AppEngine.getInstance().isNightTheme
    }

    override fun getWeChatAppId(): String {
        return SNBResource.getString(R.string.WX_APP_ID)
    }

    override fun getChannelId(): String {
        return ChannelInfo.getChannel()
    }

    override fun uploadFile(zipFile: File, listener: ResponseListener<JsonObject>) {

        // A missing or unreadable file throws FileNotFoundException from the constructor before
        // any request is built, and use closes the stream once the block exits.
        FileInputStream(zipFile).use { inputStream ->
            val params = MultipartParams()
            params.addFile("file", zipFile.name, inputStream, true)
            // The anonymous listener relays success and failure unchanged, so the caller sees
            // exactly what the HTTP client reports.
            SNBClientManager.getHttpClient().upload(params,
                    object : ResponseListener<JsonObject> {
                        override fun onResponse(jsonObject: JsonObject?) {
                            listener.onResponse(jsonObject)
                        }

                        override fun onErrorResponse(exception: SNBFClientException?) {
                            listener.onErrorResponse(exception)
                        }
                    })
        }
    }

    override fun post(runnable: Runnable) {
        // A new Handler on the main looper queues the runnable on the main thread; a caller
        // already on that thread still gets it run later, not inline.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    override fun initialize(context: Context): String? {
        return MiPushClient.getRegId(context)
    }

    override fun getStockManager(): StockApi2 {
        return StockModuleManager.getInstance().basicApi
    }

    override fun fetchJson(key: String, listener: ResponseListener<JsonObject>) {
        SNBClientManager.getHttpClient().fetchMpaasConfig(key, "0", object : ResponseListener<JsonObject> {
            override fun onResponse(jsonObject: JsonObject?) {
                listener.onResponse(jsonObject)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                listener.onErrorResponse(error)
            }
        })
    }

    /**
     * Each provider getter returns an existing singleton through an unchecked cast, which throws
     * ClassCastException if that singleton does not implement the requested interface.
     */
    override fun getBrokerProvider(): BrokerProvider{
        return StockBrokerDataManager.getInstance() as BrokerProvider
    }

    override fun getTradeCapabilities(): TradeCapabilities {
        return UserPrivilegeManager.getInstance() as TradeCapabilities
    }

    override fun getViewProvider(): ViewProvider {
        return AdvertisingManager.getInstance() as ViewProvider
    }

    override fun getQuoteMethodProvider(): QuoteMethodProvider {
        return StockTradeMethodProvider.getInstance() as QuoteMethodProvider
    }

    override fun getStockPageProvider(): StockPageProvider {
        return StockMethodProvider.getInstance() as StockPageProvider
    }

    override fun getFragmentProvider(): StockFragmentProvider{
        return StockCommunityMethodProvider.getInstance() as StockFragmentProvider
    }


    override fun bindActivity(context: Activity) {
        RatingPrompt.maybeShowRatingPrompt(context)
    }

    override fun getRouteHost(): String {
        return "12.16"
    }

    /**
     * Returns nothing; the call only makes the API manager refresh its cookie.
     */
    override fun getDeviceId() {
        SNBClientManager.getInstance().updateCookie()
    }

    override fun getRouteName(): String {
        return SNBClientManager.buildCookie()
    }

    override fun setNightMode(nightMode: Boolean) {
        AppEngine.getInstance().setNightMode(nightMode)
    }

    override fun isNightMode(): Boolean {
        return AppEngine.getInstance().isNightModeOn
    }

    override fun applyTheme(context: Context) {
        // The style choice reads isNightTheme, not the isNightModeOn flag that setNightMode and
        // isNightMode work with.
        var themeId: Int = R.style.SNB_Theme;
        if (AppEngine.getInstance().isNightTheme) {
            themeId = R.style.SNB_Theme_Night;
        }

        // setTheme only affects views inflated afterwards, so this must run before the activity
        // sets its content.
        context.setTheme(themeId)
    }

    /**
     * Stores the foreground flag in AppEngine.active, the same flag isPortfolioTabVisible returns.
     */
    override fun setForeground(foreground: Boolean) { AppEngine.getInstance().active = foreground }

    override fun applyTheme(theme: Resources.Theme?) {
    }

    override fun createQuoteServiceIntent(): Intent {
       return StockThemeManager.getInstance().listener.createIntent()
    }

    override fun getAudioPlayer(): AudioPlayer {
        return AudioServiceImpl as AudioPlayer
    }

    override fun initSdk(context: Context) {
    }

    /**
     * The lambda calls getStockPageProvider on each evaluation, so the config reflects the current
     * isPageVisible value rather than one captured when getAppConfig ran.
     */
    override fun getAppConfig(): CoreMethodProvider.AppConfig {
        // The calendar entrance is the remote switch the stock page provider reads.
        return CoreMethodProvider.AppConfig { getStockPageProvider().isPageVisible }
    }

    override fun isPortfolioTabVisible(activity: Activity): Boolean {
        // Ignores the activity and reports whether setForeground last marked the app as active.
        return AppEngine.getInstance().active
    }

    override fun getLaunchTab(): Int {
        return HomeTabManager.getStockDefaultTabIndex()
    }

    override fun openMessageCenter(activity: Activity) {
        DefaultUrlOpener.open(activity, "/recent_talk")
    }

    override fun handleRestrictedUser(activity: Activity) {
        LoginHelper.showLogin(activity, false)
    }

    override fun registerAction(actionCallback: ActionCallback?) {
        // Schedules the callback on RxSchedulers.ioWorker instead of running it on the caller's
        // thread; a null callback leaves the scheduled action doing nothing.
        RxSchedulers.ioWorker.schedule(Action0 {
            actionCallback?.doAction()
        })
    }
}
