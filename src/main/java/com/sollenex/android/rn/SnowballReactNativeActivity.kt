/*
 * Hosts one ReactNativeFragment for a module launched by startModule. The intent carries the
 * module name, title, the "module" mode and a Bundle of string props, which onCreate passes to
 * ReactNativeFragment.createWithBundle. The activity needs the current UrlSession from
 * SnowballWebSessionManager and its callback: it closes at once without them, and calls the
 * callback's onResume when finishing. emitEvent pushes named events to JS through the shared
 * instance manager.
 */
package com.sollenex.android.rn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.sollenex.gear.common.js.SnowballWebCallback
import com.sollenex.gear.common.js.SnowballWebSessionManager
import com.sollenex.gear.common.js.UrlSession
import com.sollenex.temp.AppBaseActivity

class SnowballReactNativeActivity : AppBaseActivity() {
    /**
     * Read during construction, so the session must already be current when the activity is
     * created.
     */
    private val paramManager: UrlSession? = SnowballWebSessionManager.getInstance().getCurrentSession()
    private val jsHelper: SnowballWebCallback? = paramManager?.callback
    private var reactFragment: ReactNativeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null == paramManager || null == jsHelper) {
            finish()
            return
        }
        setContentView(R.layout.common_activity_snowball_webview)
        val appName = intent.getStringExtra("module_name")
        val title = intent.getStringExtra("module_title")
        val mode = intent.getStringExtra("mode")
        val props = intent.getBundleExtra("props")

        reactFragment = ReactNativeFragment.createWithBundle(appName, title, mode, props)
        reactFragment?.let {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.container, it)
            ft.commit()
        }
    }

    /**
     * On the early finish from onCreate, jsHelper is always null, so only a page that was set up
     * notifies the callback, and only after super.finish.
     */
    override fun finish() {
        super.finish()
        if (jsHelper != null) {
            jsHelper.onResume()
        }
    }

    fun emitEvent(handlerName: String, params: String?) {
        // Returns silently when there is no instance manager or React context yet;
        // getReactInstanceManager may first run config setup.
        val instanceManager = ReactNativeHolder.getReactInstanceManager() ?: return
        val reactContext = instanceManager.currentReactContext ?: return
        val event = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        event?.emit(handlerName, params)
    }

    companion object {
        /**
         * start SnowballReactNativeActivity
         *
         * props: 为组件相关的参数
         */
        @JvmStatic
        fun startModule(context: Context, moduleName: String, moduleTitle: String, props: Map<String, String>?) {
            val intent = Intent(context, SnowballReactNativeActivity::class.java)
            intent.putExtra("module_name", moduleName)
            intent.putExtra("module_title", moduleTitle)
            intent.putExtra("mode", "module")
            val args = Bundle()
            // Only string values are carried; a null props map still yields an empty Bundle extra,
            // never a missing one.
            props?.forEach { (key, value) ->
                args.putString(key, value)
            }
            intent.putExtra("props", args)
            context.startActivity(intent)
        }

        @JvmStatic
        fun createModuleFragment(moduleName: String, moduleTitle: String, props: Map<String, String>?): ReactNativeFragment {
            return ReactNativeFragment.create(moduleName, moduleTitle, "module", props)
        }
    }
}
