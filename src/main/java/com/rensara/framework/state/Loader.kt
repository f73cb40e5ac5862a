/*
 * Base for one-time startup tasks: the caller passes a context and a callback to setup, then calls
 * start. start runs the subclass's onLoad and reports either success or the caught exception to
 * the callback. Calling start before setup instead reports an IllegalParamsException with code
 * 100.
 */
package com.rensara.framework.state

import android.content.Context
import com.rensara.framework.IllegalParamsException
import com.rensara.framework.utils.ProcessUtils

/**
 * 负责初始化SDK底层的相关操作,主要包括初始化程序的一些底层SDK依赖.
 */
abstract class Loader {

    protected var context: Context? = null
        private set
    private var callback: LoaderCallback? = null

    private var supported: Boolean = false

    /**
     * Key under which StateManager stores and starts this loader.
     */
    abstract val id: Int

    open fun setup(context: Context, callback: LoaderCallback) {
        this.context = context
        this.callback = callback
    }

    open fun start() {
        if (context == null) {
            callback?.onError(IllegalParamsException(100,
                    "Base loader get context return null"))
            return
        }
        try {
            supported = ProcessUtils.isMainProcess(context!!)
            onLoad()
            notifySuccess()
        } catch (e: Exception) {
            callback?.onError(e)
        }
    }

    protected abstract fun onLoad()

    protected fun notifySuccess() {
        callback?.onSuccess()
    }
}
