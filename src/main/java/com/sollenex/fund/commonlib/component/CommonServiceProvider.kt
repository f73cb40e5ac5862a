/*
 * Implements the AppBridge contract for the fund module, mostly by forwarding each call to a
 * fund-side singleton: LoginManager for identity, RouteManager for URLs, FundViewUtils for amount
 * text and FundHttpManager for requests. refreshSession loads four applike classes by name while
 * the ServiceRegistry is not ready, then initializes AppLifecycleManager once. Image picking
 * happens in two steps: a configured ImageSelector is held by StoragePermissionCallback, and
 * FundActivityCallbackRouter launches it only after the write-storage permission is granted.
 * Network results come back through ClientCallbackAdapter, which turns ApiCallback outcomes into
 * JsonCallback success or failure.
 */
package com.sollenex.fund.commonlib.component

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.volley.VolleyError
import com.google.gson.JsonElement
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.app.bridge.AppBridge
import com.sollenex.app.bridge.callback.JsonCallback
import com.sollenex.fund.commonlib.R
import com.sollenex.fund.commonlib.XQFundActivity
import com.sollenex.fund.commonlib.fundutils.EventUtils
import com.sollenex.fund.commonlib.fundutils.FundActivityCallbackRouter
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils
import com.sollenex.fund.commonlib.fundutils.FundViewUtils
import com.sollenex.fund.commonlib.http.ApiCallback
import com.sollenex.fund.commonlib.manager.FundHttpManager
import com.sollenex.fund.commonlib.manager.LoginManager
import com.sollenex.fund.commonlib.manager.ServiceRegistry
import com.sollenex.fund.commonlib.multiImageSelector.ImageSelector
import com.sollenex.fund.commonlib.statemachine.AppLifecycleManager
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager
import com.sollenex.fund.djbasiclib.utils.CacheManager

class CommonServiceProvider : AppBridge {

    /**
     * When AppLifecycleManager is not yet initialized, context must be non-null. It is initialized
     * with the application context, not the passed context, so it does not keep an activity alive.
     */
    override fun refreshSession(context: Context?) {
        if (!ServiceRegistry.getInstance().isReady) {
            ServiceRegistry.loadApplike("com.sollenex.fund.quoation.applike.QuotationApplike")
            ServiceRegistry.loadApplike("com.sollenex.fund.search.applike.SearchApplike")
            ServiceRegistry.loadApplike("com.sollenex.fund.trade.applike.TradeApplike")
            ServiceRegistry.loadApplike("com.sollenex.fund.account.applike.AccountApplike")
        }
        if (!AppLifecycleManager.getInstance().isInitialized) {
            AppLifecycleManager.getInstance().init(context!!.applicationContext)
        }
    }

    /**
     * Returns null whenever the user is logged out, even if LoginManager still holds a uid.
     * getAccessToken below makes no such check.
     */
    override fun getUserId(): String? {
        return if (LoginManager.getInstance().isLoggedIn) {
            LoginManager.getInstance().uid
        } else null
    }

    override fun getAccessToken(): String? {
        return LoginManager.getInstance().accessToken
    }

    override fun openUrl(context: Context?, s: String?): Boolean {
        return RouteManager.getInstance().openUrlFromContext(context, s)
    }

    override fun isUrlSupported(s: String?): Boolean {
        return RouteManager.getInstance().interceptUrl(s)
    }

    override fun setReferrer(s: String?) {
        RouteManager.getInstance().reportFundUrl(s)
    }

    /**
     * setTheme only affects views inflated afterwards, so this must run before the activity sets
     * its content view.
     */
    override fun applyTheme(activity: Activity?, night: Boolean) {
        if (night) {
            activity?.setTheme(R.style.SNB_FUND_Theme_Night)
        } else {
            activity?.setTheme(R.style.SNB_FUND_Theme)
        }
    }

    override fun trackEvent(category: Int, action: Int) {
        EventUtils.trackEvent(category, action)
    }

    override fun getAppVersion(): String? {
        return "6.42.0"
    }

    override fun isProfileUrl(s: String?): Boolean {
        return FundUrlUtils.isProfileUrl(s)
    }

    /**
     * Channel ids are matched exactly and case-sensitively. Any other id, including differently
     * cased ones, gets the default key.
     */
    override fun getAppKeyForChannel(channelId: String): String {
        return when (channelId) {
            "xueqiu" -> "APP_ID_PLACEHOLDER_XUEQIU"
            "monkey" -> "APP_ID_PLACEHOLDER_MONKEY"
            else -> "APP_ID_PLACEHOLDER_DEFAULT"
        }
    }

    override fun createIntent(context: Context, param: String): Intent {
        val intent = Intent(context, XQFundActivity::class.java)
        // The activity reads the page from the "key_open_url" extra. For example, param "abc"
        // becomes baseUrl + "/strategy/abc", and param is appended without encoding.
        intent.putExtra(
            "key_open_url",
            RouteManager.baseUrl + "/strategy/" + param
        )
        return intent
    }

    override fun openImageSelector(
        context: Context?,
        showCamera: Boolean,
        multiMode: Boolean,
        maxCount: Int,
        selectedPaths: ArrayList<String>?,
        requestCode: Int
    ) {
        // origin passes in paths that are already selected. count limits how many can be picked.
        var selector = ImageSelector.create().showCamera(showCamera).count(maxCount).origin(selectedPaths)

        // In multi mode the count is set again after switching modes.
        if (multiMode) {
            selector = selector.multi()
            selector.count(maxCount)
        } else {
            selector = selector.single()
        }
        (context as FragmentActivity?)?.let {
            FundActivityCallbackRouter(
                it,
                StoragePermissionCallback(selector, context, requestCode),
                11,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    override fun setPriceText(tv: TextView, d: Double) {
        FundViewUtils.setAmountText(tv, d)
    }

    override fun setPriceTextStyled(tv: TextView, d: Double, f: Float, f1: Float) {
        FundViewUtils.setAmountTextSized(tv, d, f, f1)
    }

    override fun postRequest(
        callback: JsonCallback,
        params: Map<String, String>,
        path: String,
        method: String
    ) {
        // Wraps the bridge callback, so the HTTP layer only works with its own ApiCallback type.
        val apiCallback = ClientCallbackAdapter(callback)
        FundHttpManager.getInstance().getUserApi().requestWithMethod(path, method, params, apiCallback)
    }

    /**
     * Requests garbage collection, then empties the in-memory cache.
     */
    override fun releaseMemory(context: Context?) {
        System.gc()
        CacheManager.getInstance(context).clearMemory()
    }

    /**
     * Holds the built selector until the permission result arrives. On grant it starts the
     * selector with the caller's requestCode; on denial it only logs.
     */
    private class StoragePermissionCallback(
        private val selector: ImageSelector,
        private val context: Context?,
        private val requestCode: Int
    ) : FundActivityCallbackRouter.PermissionCallback {
        override fun onGranted() {
            selector.start(context as Activity?, requestCode)
        }

        override fun onDenied() {
            LogManager.debug("no storage permission")
        }
    }

    private class ClientCallbackAdapter(private val callback: JsonCallback) :
        ApiCallback<JsonElement>() {

        /**
         * Both the error and the server failure end in the bridge callback's onFailure with an SNBFClientException.
         */
        override fun onError(error: VolleyError) {
            callback.onFailure(SNBFClientException(error.toString()))
        }

        /**
         * super.onFailure runs first so the base class keeps its handling. Only the message is
         * forwarded, and the numeric code is dropped.
         */
        override fun onFailure(code: Int, erro: String) {
            super.onFailure(code, erro)
            callback.onFailure(SNBFClientException(erro))
        }

        override fun onSuccess(response: JsonElement) {
            // The JSON response is passed on without conversion.
            callback.onSuccess(response)
        }
    }

}
