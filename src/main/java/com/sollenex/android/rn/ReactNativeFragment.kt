/*
 * Shows one React Native module inside a fragment whose page chrome and callbacks come from the
 * web session that is current when the fragment is constructed. The factory methods pack module
 * name, title, mode and props into the arguments. onCreateView then builds the container view
 * once, passes the title to the session callback and starts the named module on the shared
 * instance manager from ReactNativeHolder. Lifecycle, menu, activity-result and permission events
 * are forwarded to that callback, and JsBridgeDelegate turns bridge callbacks into resolution or
 * rejection of a React promise.
 */
package com.sollenex.android.rn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.common.js.ContentViewProvider
import com.sollenex.gear.common.js.JsBridgeHost
import com.sollenex.gear.common.js.JsHandler
import com.sollenex.gear.common.js.JsNavigationListener
import com.sollenex.gear.common.js.SnowballWebCallback
import com.sollenex.gear.common.js.SnowballWebSessionManager
import com.sollenex.gear.common.js.UrlSession
import com.sollenex.temp.AppBaseFragment
import org.json.JSONException
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

class ReactNativeFragment : AppBaseFragment(),
        DefaultHardwareBackBtnHandler,
        EasyPermissions.PermissionCallbacks {
    private var reactRootView: ReactRootView? = null
    /**
     * Set by requestReactDestroy and read in onDestroy to decide whether the bundle is loaded
     * again after this page tears down.
     */
    private var reactDestroyRequested: Boolean = false
    private var moduleName: String? = null
    /**
     * Cached content view: onCreateView builds it only while null, so a second view creation on
     * the same fragment returns the same view without restarting the React app.
     */
    private var rootView: View? = null
    /**
     * Read once when the fragment object is constructed, so the fragment stays tied to the session
     * current at that moment. The two fields below come from it and are null whenever it is.
     */
    private val webParams: UrlSession? = SnowballWebSessionManager.getInstance().getCurrentSession()
    private val jsBridge: SnowballWebCallback? = webParams?.callback
    private val viewProvider: ContentViewProvider? = webParams?.containerProvider

    companion object Factory {
        @JvmStatic
        fun create(moduleName: String, moduleTitle: String, module: String, map: Map<String, String>?): ReactNativeFragment {
            val fragment = ReactNativeFragment()
            fragment.setHasOptionsMenu(true)

            val args = Bundle()
            args.putString("module_name", moduleName)
            args.putString("module_title", moduleTitle)
            args.putString("mode", module)

            val bundle = Bundle()
            if (map != null) {
                for ((key, value) in map) {
                    bundle.putString(key, value)
                }
            }

            args.putBundle("props", bundle)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun createWithBundle(moduleName: String?, moduleTitle: String?, module: String?, props: Bundle?): ReactNativeFragment {
            val fragment = ReactNativeFragment()
            fragment.setHasOptionsMenu(true)

            val args = Bundle()
            args.putString("module_name", moduleName)
            args.putString("module_title", moduleTitle)
            args.putString("mode", module)
            args.putBundle("props", props)
            fragment.arguments = args

            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a session, callback and container provider the page cannot be built, so the host
        // activity is closed and no view is returned.
        if (webParams == null || jsBridge == null || viewProvider == null) {
            activity?.finish()
            return null
        }

        if (rootView == null) {
            jsBridge.onActivityCreated(activity)
            jsBridge.onLowMemory()
            // The provider must be a ReactPageView; any other ContentViewProvider throws
            // ClassCastException here.
            val provider = viewProvider as ReactPageView
            rootView = provider.createContentView(layoutInflater)
            jsBridge.onPause()
            jsBridge.onViewCreated(provider.topView)
            jsBridge.onActionBarReady(supportBar)
            // Title and module name come from the arguments written by the factory methods, and a
            // missing title leaves the title untouched.
            arguments?.getString("module_title")?.let { setTitleText(it) }
            moduleName = arguments?.getString("module_name")
            reactRootView = provider.reactRootView
            // A failure to start the React app is only logged. The inflated root view is still
            // returned, so the page shows without its React content.
            try {
                reactRootView?.startReactApplication(ReactNativeHolder.getReactInstanceManager(), moduleName, arguments?.getBundle("props"))
            } catch (e: Throwable) {
                LogManager.error(e)
            }
        }
        return rootView
    }

    override fun setTitleText(title: CharSequence) {
        jsBridge?.onSubtitleChanged(title)
    }

    override fun setTitleRes(resId: Int) {
        jsBridge?.onPageProgress(resId)
    }

    /**
     * React Native calls this when JS does not consume the back press; it hands the press to the
     * activity's normal back handling.
     */
    override fun invokeDefaultOnBackPressed() {
        activity?.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The module name is the payload, so JS can tell which page is leaving. emitEvent drops
        // the event silently when no React context exists yet.
        emitEvent("viewWillDisappear", moduleName)
        jsBridge?.onStop()
        try {
            val instanceManager = ReactNativeHolder.getReactInstanceManager()
            instanceManager?.onHostPause(activity)
        } catch (e: Throwable) {
            LogManager.error(e)
        }

    }

    override fun onResume() {
        super.onResume()
        emitEvent("viewWillAppear", moduleName)
        jsBridge?.onStart()
        val instanceManager = ReactNativeHolder.getReactInstanceManager()
        // Passing this fragment as the back-button handler is what lets React Native call
        // invokeDefaultOnBackPressed.
        instanceManager?.onHostResume(activity, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        jsBridge?.onDestroy()
        val instanceManager = ReactNativeHolder.getReactInstanceManager()
        instanceManager?.onHostDestroy(activity)
        // The shared instance manager is told the host is gone before this page's React app is
        // unmounted.
        reactRootView?.unmountReactApplication()
        // Only after that teardown, and only if requestReactDestroy ran earlier, is the bundle
        // loaded again.
        if (reactDestroyRequested) {
            RnBundleManager.loadBundle()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        try {
            super.onSaveInstanceState(outState)
            jsBridge?.onCreate(outState)
        } catch (e: Throwable) {
            LogManager.error(e)
        }

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        try {
            super.onViewStateRestored(savedInstanceState)
            if (savedInstanceState != null) {
                jsBridge?.onSaveInstanceState(savedInstanceState)
            }
        } catch (e: Throwable) {
            LogManager.error(e)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        jsBridge?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The bridge adds its items before the superclass sees the menu.
        jsBridge?.onCreateOptionsMenu(menu, inflater)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button is treated as a back press and never reaches the bridge.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        jsBridge?.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        jsBridge?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        jsBridge?.onPermissionsGranted(requestCode, perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        jsBridge?.onPermissionsDenied(requestCode, perms)
    }

    /**
     * Both getters read through the session on every access and yield null when no session was
     * current at construction.
     */
    val jsHandlers: androidx.collection.ArrayMap<String, JsHandler>?
        get() = webParams?.handlers

    val webHandler: JsNavigationListener?
        get() = webParams?.navigationListener

    fun getJsBridge(): SnowballWebCallback? {
        return jsBridge
    }

    /**
     * Uses the shared instance manager's current React context. With none the event is dropped;
     * otherwise it goes out through the device event emitter with the given name and string
     * payload.
     */
    fun emitEvent(handlerName: String, `object`: String?) {
        val instanceManager = ReactNativeHolder.getReactInstanceManager()
        val context = instanceManager?.currentReactContext ?: return
        val jsModule = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        jsModule?.emit(handlerName, `object`)
    }

    /**
     * Settles the promise with a value derived from data. Null or empty data resolves as is, a
     * JSON object string resolves as a WritableMap, and any other text resolves as the raw string.
     * Example: {"a":1} resolves a map with key a, while ok fails parsing, is logged, and resolves
     * "ok".
     */
    private fun resolvePromise(promise: Promise?, methodName: String?, data: String?) {
        try {
            LogManager.debug("evaluateJavascript() data = " + data)
            if (TextUtils.isEmpty(data)) {
                promise?.resolve(data)
                return
            }

            try {
                val obj = JSONObject(data)
                val map = ReactJsonConverter.toWritableMap(obj)
                promise?.resolve(map)
            } catch (e: JSONException) {
                LogManager.error(e)
                promise?.resolve(data)
            }

        } catch (e: Throwable) {
            // Any other failure while resolving is logged, and the promise is left unsettled.
            val s = String.format("evaluate:%s", methodName, data)
            LogManager.error(s, e)
        }

    }

    /**
     * Rejects with the fixed code "80000" and data as the message, with no throwable attached.
     */
    private fun rejectPromise(promise: Promise?, methodName: String?, data: String?) {
        try {
            LogManager.debug("rejectJavascript() data = " + data)
            promise?.reject("80000", data, null as Throwable?)
        } catch (e: Throwable) {
            val s = String.format("evaluate:%s", methodName, data)
            LogManager.error(s, e)
        }

    }

    fun requestReactDestroy() {
        reactDestroyRequested = true
    }

    /**
     * Adapts the bridge host interface to a single React promise. The title and script-result
     * callbacks resolve it through resolvePromise, and the two error callbacks reject it through
     * rejectPromise.
     */
    internal inner class JsBridgeDelegate(private val promise: Promise) : JsBridgeHost {
        override fun getActivity(): Activity? = this@ReactNativeFragment.activity

        /**
         * No web view exists in this host, so each call returns a fresh empty View built from the
         * fragment's context.
         */
        override fun getWebView(): View {
            return View(context)
        }

        /**
         * Loading state has no effect here, and loadUrl below only logs the URL.
         */
        override fun setLoading(show: Boolean) {

        }

        override fun loadUrl(url: String) {
            LogManager.debug("delegate loadUrl() url = $url")
        }

        override fun setPageTitle(handlerName: String) {
            resolvePromise(promise, handlerName, null)
        }

        override fun callJs(methodName: String?, data: String?) {
            resolvePromise(promise, methodName, data)
        }

        override fun showToast(errMsg: String) {
            rejectPromise(promise, errMsg, null)
        }

        /**
         * errMsg becomes the rejection message, and errno appears only in the log if the rejection
         * itself fails.
         */
        override fun runScript(errno: String, errMsg: String) {
            rejectPromise(promise, errno, errMsg)
        }
    }
}
