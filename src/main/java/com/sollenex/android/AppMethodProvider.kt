/*
 * Implements AppService for the host app. Some getters return fixed values, and the rest forward
 * to ComponentLoader's app bridge, AppEngine, AccountSession and other app helpers, or start
 * activities directly. Every bridge call uses a safe call, so a missing bridge never throws there.
 * handleScheme uses toSlashPath and extractPathAfterHost to pull a user id out of a profile url,
 * and shareStock builds its payload through buildShareMessage. The class holds no state of its
 * own.
 */
package com.sollenex.android

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.rensara.framework.log.debug.LogManager
import com.xiaomi.mipush.sdk.MiPushClient
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.http.ThirdPartyAuthorize
import com.sollenex.android.base.util.AccountSettingsSync
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.base.AppInitializer
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.common.widget.ShareActionSheet
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.community.model.User
import com.sollenex.android.stock.privatedetail.feed.PrivateStatusFragment
import com.sollenex.gear.account.AccountSession
import com.sollenex.android.device.DeviceIdHelper
import com.sollenex.gear.util.DateUtil
import com.sollenex.methodProvider.AppService
import com.sollenex.temp.stock.StockQuote
import java.util.ArrayList
import java.util.Date

class AppMethodProvider : AppService {

    override fun getAppName(): String {
        return "xueqiu"
    }

    override fun getDeviceId(): String {
        // Returns a fixed string, the same one getAppName returns.
        return "xueqiu"
    }

    override fun getPushToken(): String {
        return "12.16"
    }

    override fun getToken(): String {
        return ""
    }

    override fun getServerUrl(): String {
        return "12.16"
    }

    override fun isLoggedIn(): Boolean {
        return false
    }

    override fun logout() {
    }

    override fun createNetworkReceiver(): BroadcastReceiver? {
        return null
    }

    override fun getVersionCode(): Int {
        return 0
    }

    /** The account's settings sync: it waits for a session's token, then syncs in three stages. */
    override fun startSync() {
        AccountSettingsSync().startSync()
    }

    override fun setDebugMode(isDebug: Boolean) {
        // Only a true flag does anything: with isDebug false, or with no bridge, the call has no
        // effect.
        ComponentLoader.getAppBridge()?.let {
            if (isDebug) {
                it.refreshSession(getAppContext())
            }
        }
    }

    override fun getAppContext(): Context {
        return AppEngine.getInstance().applicationContext
    }

    override fun onOutOfMemory(e: OutOfMemoryError?) {
        ComponentLoader.getAppBridge()?.run {
            this.releaseMemory(AppEngine.getInstance().applicationContext)
        }
    }

    override fun initialize() {
        AppInitializer.init(AppEngine.getInstance().applicationContext)
    }

    override fun setCookies(url: String?) {
        CookieSyncManager.createInstance(getAppContext())
        CookieManager.getInstance().setAcceptCookie(true)
        // The accesstoken cookie is written with an empty value and path=/.
        CookieManager.getInstance().setCookie(url, "accesstoken=;path=/")
        CookieManager.getInstance().setCookie(url, "dj-client=android")
        // With no bridge, the string template writes the text null into the dj-version and
        // Authorization values.
        CookieManager.getInstance().setCookie(url, "dj-version=${ComponentLoader.getAppBridge()?.getAppVersion()}")
        CookieManager.getInstance().setCookie(url, "dj-device-id=${getSessionId()}")
        CookieManager.getInstance().setCookie(url, "Authorization=OAuth2 ${ComponentLoader.getAppBridge()?.getAccessToken()}")
        // The same four cookies are set again with path=/ added, so each name is set once without
        // a path attribute and once with one.
        CookieManager.getInstance().setCookie(url, "dj-client=android;path=/")
        CookieManager.getInstance().setCookie(url, "dj-version=${ComponentLoader.getAppBridge()?.getAppVersion()};path=/")
        CookieManager.getInstance().setCookie(url, "dj-device-id=${getSessionId()};path=/")
        CookieManager.getInstance().setCookie(url, "Authorization=OAuth2 ${ComponentLoader.getAppBridge()?.getAccessToken()};path=/")

        // flush writes the cookies to persistent storage so that a WebView loaded right after this
        // call sees them.
        CookieManager.getInstance().flush()
        LogManager.debug("cookie injection：$url")
    }

    override fun attachToActivity(activity: AppCompatActivity?) {
        // The theme call gets AppEngine's first-launch flag, the same value that isFirstLaunch
        // reports.
        ComponentLoader.getAppBridge()?.applyTheme(activity, AppEngine.getInstance().isFirstLaunch)
    }

    override fun isFirstLaunch(): Boolean {
        return AppEngine.getInstance().isFirstLaunch
    }

    override fun handleScheme(scheme: String?, activity: Activity?): Boolean {
        // Only both being null returns early; a null activity alone still reaches the branches
        // below.
        if (scheme == null && activity == null) {
            return false
        }

        // With no appBridge the check is false, so the url goes on to UrlRouter below.
        if (ComponentLoader.getAppBridge()?.isProfileUrl(scheme) == true) {
            try {
                val path = toSlashPath(scheme)!!
                // The last path segment is the user id
                val param = path.substring(path.lastIndexOf("/") + 1)
                val user = User()
                // From /u/123 this gives 123. A url with no path gives the text null, and an empty
                // or non-numeric segment makes toLong throw, which the catch turns into false.
                user.userId = param.toLong()
                val intent = Intent(activity, UserProfileActivity::class.java)
                intent.putExtra("extra_user", user)
                // With a null activity nothing starts, yet true is still returned.
                activity?.startActivity(intent)
                return true
            } catch (e: Exception) {
                LogManager.error(e)
                return false
            }
        }

        return UrlRouter.openUrl(scheme, activity, true)
    }

    override fun openActivityWithUrl(hostActivity: Activity, userId: String) {
        val intent = Intent()
        intent.setClass(hostActivity, UserProfileActivity::class.java)
        val user = User()
        // An empty id opens nothing; a non-numeric id makes toLong throw here, outside any catch.
        if (!userId.isNullOrEmpty()) {
            user.userId = userId.toLong()
            intent.putExtra("extra_user", user)
            hostActivity.startActivity(intent)
        }

    }

    override fun getAppKey(): String {
        // The channel passed in is the fixed value from getDeviceId.
        val appKey = ComponentLoader.getAppBridge()?.getAppKeyForChannel(
            getDeviceId()
        )
        // Empty when there is no appBridge or getAppKeyForChannel gives null.
        return appKey ?: ""
    }

    override fun getWeChatAppId(): String {
        return ThirdPartyAuthorize.wxAppId
    }

    override fun getAccessToken(): String {
        return AccountSession.getInstance().accessToken
    }

    override fun openImageSelector(
        context: Context?,
        showCamera: Boolean,
        multiMode: Boolean,
        maxCount: Int,
        selectedPaths: ArrayList<String>?,
        requestCode: Int
    ) {
        ComponentLoader.getAppBridge()?.openImageSelector(
            context,
            showCamera,
            multiMode,
            maxCount,
            selectedPaths,
            requestCode
        )
    }

    override fun openMainOnMessages(context: Activity?) {
        // The steps of H5IntentNavigationUtil.openMainWithMessages (that helper stays out of the
        // build: its other helpers open screens that stand nowhere): the main screen on its
        // messages.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("extra_notification", 13)
        // CLEAR_TOP removes any activities above an existing MainActivity, so that one comes back
        // to the front.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // context must not be null; !! throws otherwise.
        context!!.startActivity(intent)
    }

    override fun getSessionId(): String {
        return DeviceIdHelper.getShareId()
    }

    override fun applyStatusBarStyle(activity: Activity?) {
        // Makes the window transparent first, then switches the status bar to light mode; with a
        // null activity, the window passed on is null.
        StatusBarUtil2.applyTransparentWindow(activity, true)
        StatusBarUtil2.setStatusBarLightMode(activity?.window)
    }

    override fun openSearch(activity: Activity) {
        activity.startActivity(Intent(activity, USearchActivity::class.java))
    }

    override fun getMiPushRegId(context: Context): String? {
        return MiPushClient.getRegId(context)
    }

    override fun createFragment(context: Context?, symbol: String): Fragment {
        // context is not used; only symbol reaches the fragment.
        return PrivateStatusFragment.newInstance(symbol, 1, 1)
    }

    override fun shareStock(hostActivity: Activity, name: String?, symbol: String?) {
        // Only name and symbol are set, so quote.type keeps StockQuote's default, and that default
        // picks the branch in buildShareMessage.
        val quote = StockQuote()
        quote.name = name
        quote.symbol = symbol
        val share = ShareActionSheet(hostActivity)
        share.setActionType(17)
        share.setShareMessage(buildShareMessage(quote))
        share.show()
    }

    private fun buildShareMessage(quote: StockQuote?): ShareMessage? {
        // A null quote gives a null message.
        quote ?: return null
        val symbol = quote.symbol
        val type = quote.type
        // The url is a fixed site followed by /S/ and the symbol. For symbol ABC and name Foo, the
        // url ends in /S/ABC and the title is $Foo (ABC)$.
        val url = String.format("%s/S/%s", "https://stockforum.example", symbol)
        val title = "\$" + quote.name + " (" + quote.symbol + ")\$"
        var wxContent = ""
        var wxFriendTitle = ""
        var wxFriendContent = ""
        val wxTitle: String
        val shareMessage = ShareMessage()
        // These quote types are shared with their price details, all others with the plain text
        when (type) {
            0, 1, 2, 3, 11, 12, 13, 17, 30, 60, 61, 62 -> {
                // trimIndent drops the blank first and last lines and the shared indent, which
                // leaves the title and the formatted price line on two lines.
                wxTitle = ("\n                    " + title + "\n                    " + ResourceUtil.getFormattedString(
                    R.string.stock_wxtitie, quote.current.toString(),
                    quote.change.toString(), quote.percent.toString()
                ) + "\n                    ").trimIndent()
                wxContent = ResourceUtil.getFormattedString(
                    R.string.stock_share_content, quote.current.toString(),
                    quote.percent.toString()
                ) + ResourceUtil.getString(R.string.stock_share_content_postfix) + url
                wxFriendContent = ResourceUtil.getFormattedString(
                    R.string.stock_wxfriend_content,
                    quote.current.toString(),
                    quote.change.toString(),
                    quote.percent.toString(),
                    DateUtil.format(Date(System.currentTimeMillis()), "MM-dd HH:mm:ss")
                )
                wxFriendTitle = quote.name + "    " + quote.symbol
                // The plain text is the title followed directly by the WeChat content, which
                // already ends with the url.
                shareMessage.text = title + wxContent
            }
            else -> {
                // In this branch wxContent stays empty, and wxTitle ends up equal to the title.
                val unStockText = ResourceUtil.getFormattedString(R.string.unStock_content, title)
                        .toString() + url
                wxFriendContent = ResourceUtil.getFormattedString(
                    R.string.unstock_wxfriend_content, title
                )
                shareMessage.text = unStockText
                wxFriendTitle = title
                wxTitle = wxFriendTitle
            }
        }
        // Both branches reach here with all four values assigned, empty ones included.
        shareMessage.contentMap["wx_content_type"] = wxContent
        shareMessage.contentMap["wx_friend_content"] = wxFriendContent
        shareMessage.titleMap["wx_title"] = wxTitle
        shareMessage.titleMap["wx_friend_title"] = wxFriendTitle
        shareMessage.title = title
        shareMessage.url = url
        // The thumbnail is decoded from resources again on each call.
        shareMessage.thumbImage = BitmapFactory.decodeResource(
            ResourceUtil.getAppResources(),
            R.drawable.app_icon_rectangle
        )
        shareMessage.source = 3
        shareMessage.stock = quote
        return shareMessage
    }

    fun toSlashPath(scheme: String?): String? {
        val path = extractPathAfterHost(scheme)
        return "/$path"
    }

    // Returns the part of the url between the host and the query, or null when there is no path
    private fun extractPathAfterHost(urls: String?): String? {
        urls ?: return null
        if (urls.isEmpty()) {
            return null
        }
        // Without :// the search starts at index 0, so both host/a/b and /a/b yield a/b.
        val protocolIndex = urls.indexOf("://")
        var start = 0
        if (protocolIndex != -1) {
            start = protocolIndex + "://".length
        }
        var result: String? = null
        val firstSlashIndex = urls.indexOf('/', start)
        if (firstSlashIndex != -1) {
            // Only the query is cut off; a # part stays in the result unless a ? comes before it.
            val questionMarkIndex = urls.indexOf('?', firstSlashIndex)
            if (questionMarkIndex != -1) {
                result = urls.substring(firstSlashIndex + 1, questionMarkIndex)
            } else {
                result = urls.substring(firstSlashIndex + 1)
            }
        }
        return result

    }
}
