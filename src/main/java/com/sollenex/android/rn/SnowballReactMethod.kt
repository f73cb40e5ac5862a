/*
 * Native module registered under the JS name "RNBridge". bridge takes a URL-like string from JS
 * and finds the ReactNativeFragment in the current activity. It then offers the string to
 * registered JsHandlers and the navigation listener, fires an Android intent, or forwards http/ftp
 * URLs to the fragment's JsBridge. The debug methods save a new bundle config, download it off the
 * calling thread and ask the fragment to tear down. Every rejection uses the same code, "80000",
 * with an empty message.
 */
package com.sollenex.android.rn

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.gear.common.js.JsBridgeHost
import com.sollenex.gear.common.js.JsHandler
import com.sollenex.gear.common.js.JsNavigationListener
import org.json.JSONObject

class SnowballReactMethod(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "RNBridge"
    }

    @ReactMethod
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun bridge(url: String, promise: Promise) {
        LogManager.debug("bridge() url = $url")
        // A null activity or a non-FragmentActivity is rejected; the cast below happens only after
        // this type check.
        if (currentActivity !is FragmentActivity) {
            promise.reject("80000", "", null as Throwable?)
            return
        }
        val activity = currentActivity as FragmentActivity
        if (activity.isFinishing || activity.isDestroyed) {
            LogManager.debug("bridge() reactNativePage destroyed")
            promise.reject("80000", "", null as Throwable?)
            return
        }
        // Without a ReactNativeFragment there is no handler table or JsBridge to dispatch to, so
        // the call is rejected before any URL handling.
        val reactFragment = getReactFragment(activity) ?: run {
            promise.reject("80000", "", null as Throwable?)
            return
        }
        // The delegate is built around this promise; when intercept returns true, bridge itself
        // neither resolves nor rejects it.
        val delegate: JsBridgeHost = reactFragment.JsBridgeDelegate(promise)
        val webHandler = reactFragment.webHandler
        val jsHandler = reactFragment.jsHandlers
        if (intercept(activity, webHandler, jsHandler, delegate, url)) {
            return
        }
        // For intent: URLs, component and selector are cleared and BROWSABLE is added, so the
        // parsed intent is resolved like a link rather than aimed at a named component.
        if (url.startsWith("intent:")) {
            // 打开第三方应用
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(intent)
                promise.resolve(true)
            } catch (e: Exception) {
                e.printStackTrace()
                promise.reject("80000", "", e)
            }
        } else if (url.startsWith("http") || url.startsWith("ftp")) {
            if (null != reactFragment) {
                val logUrl = url
                val helper = reactFragment.getJsBridge()
                if (null != helper) {
                    helper.onJsCall(logUrl, delegate)
                }
            }
        } else {
            // Any other scheme is opened with ACTION_VIEW; if no app can take it, the exception
            // rejects the promise.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(intent)
                promise.resolve(true)
            } catch (e: Exception) {
                e.printStackTrace()
                promise.reject("80000", "", e)
            }
        }
    }

    @ReactMethod
    fun getRNVersionsInfo(promise: Promise?) {
        // Resolves with the saved config parsed into a map under "snb_react_native". For example,
        // a config {"url":"a"} resolves as {snb_react_native: {url: "a"}}. An empty or null config
        // rejects.
        val mainJson = RnBundleManager.getConfig()
        if (TextUtils.isEmpty(mainJson)) {
            promise?.reject("80000", "", null as Throwable?)
        } else {
            val writableMap = Arguments.createMap().apply {
                putMap("snb_react_native", ReactJsonConverter.toWritableMap(JSONObject(mainJson!!)))
            }
            promise?.resolve(writableMap)
        }
    }

    @ReactMethod
    fun debugUpdateSourceBundle(
        readableMap: ReadableMap?,
        promise: Promise?
    ) {
        // The map is saved as the new config before "url" and "checksum" are read. A missing or
        // non-string value then throws inside the try and rejects.
        val map = readableMap ?: run {
            promise?.reject("80000", "", null as Throwable?)
            return
        }
        try {
            val hashMap = map.toHashMap()
            RnBundleManager.saveConfig(GsonHolder.getGson().toJson(hashMap))
            val url = hashMap["url"] as String
            val md5 = hashMap["checksum"] as String
            // The download runs on the IO worker, and its result is handed to the main worker,
            // which settles the promise.
            ThreadPools.ioWorker.schedule {
                val success = RnBundleManager.downloadModule(url, md5)
                ThreadPools.mainWorker.schedule {
                    if (success) {
                        promise?.resolve(true)
                        if (currentActivity is FragmentActivity) {
                            val activity = currentActivity as FragmentActivity
                            // Runs only after a successful download and after the promise has
                            // resolved.
                            getReactFragment(activity)?.requestReactDestroy()
                        }
                    } else {
                        promise?.reject("80000", "", null as Throwable?)
                    }
                }
            }
        } catch (e: Exception) {
            LogManager.error(e)
            promise?.reject("80000", "", null as Throwable?)
        }
    }

    /**
     * Searches up to three levels: each top-level fragment, then its children and grandchildren
     * via findChildFragmentTwice. The first match in list order wins.
     */
    private fun getReactFragment(activity: FragmentActivity): ReactNativeFragment? {
        val fragments = activity.supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is ReactNativeFragment) {
                return fragment
            }
            val nested = findChildFragmentTwice(fragment)
            if (nested != null) {
                return nested
            }
        }
        return null
    }

    private fun findChildFragmentTwice(fragment: Fragment): ReactNativeFragment? {
        val children = fragment.childFragmentManager.fragments
        for (child in children) {
            if (child is ReactNativeFragment) {
                return child
            }
            val inners = child.childFragmentManager.fragments
            for (inner in inners) {
                if (inner is ReactNativeFragment) {
                    return inner
                }
            }
        }
        return null
    }

    @ReactMethod
    fun debugOpenModule(moduleName: String?, promise: Promise?) {
        if (currentActivity is FragmentActivity) {
            val activity = currentActivity as FragmentActivity
            val reactFragment = getReactFragment(activity)
            if (reactFragment != null) {
                reactFragment.getJsBridge()?.onTitleChanged(currentActivity, moduleName)
            }
        }
        promise?.resolve(true)
    }

    @ReactMethod
    fun debugSwitch(
        promise: Promise?
    ) {
        promise?.resolve(true)
    }

    /**
     * 拦截JS执行行为
     *
     * @return true：拦截网页，false：不拦截网页
     */
    private fun intercept(
        context: FragmentActivity,
        navigationListener: JsNavigationListener?,
        handlers: androidx.collection.ArrayMap<String, JsHandler>?,
        jsBridgeDelegate: JsBridgeHost,
        url: String
    ): Boolean {
        // Check order: strings starting with "{" go only to handlers, keyed by the "name" field or
        // by the whole string when there is no name, and never reach the navigation listener.
        // "tel:" strings always count as handled, even if the dialer fails. Anything else tries a
        // handler keyed by the full string, then the listener. For example, {"name":"share"} goes
        // to handlers["share"], and returns false if that handler is unmatched.
        LogManager.debug("intercept() data = $url")
        val data = url
        if (data.startsWith("{")) {
            // 约定的请求方法，须为JsonObject格式
            val jsonObject = Gson().fromJson(data, JsonObject::class.java)
            if (jsonObject.has("name")) {
                // 注册的JSHandler方法
                val name = jsonObject["name"].asString
                if (null != handlers) {
                    val handler = handlers[name]
                    if (null != handler) {
                        return handler.handle(jsBridgeDelegate, data)
                    }
                }
            } else {
                // 注册的JSHandler方法
                if (handlers != null) {
                    val handler = handlers[data]
                    if (null != handler) {
                        return handler.handle(jsBridgeDelegate, data)
                    }
                }
            }
            return false
        } else if (data.startsWith("tel:")) {
            try {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(data))
                context.startActivity(intent)
            } catch (ignored: Exception) {
            }
            return true
        }
        if (handlers != null) {
            val handler = handlers[data]
            if (null != handler && handler.handle(jsBridgeDelegate, data)) {
                return true
            }
        }
        return navigationListener?.shouldOverrideUrlLoading(jsBridgeDelegate, data) == true
    }

    /**
     * Sends "hardwareBackPress" with no payload through this module's device event emitter.
     */
    fun emitHardwareBackPress() {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("hardwareBackPress", null)
    }
}
