/*
 * Tracks startup loaders by ID and the most recently created or resumed activity. startLoader
 * wraps the caller's callback in a proxy and starts the loader with the app context. The proxy
 * then updates the running, finished and registered sets and posts a LoaderId on success. A loader
 * that succeeded cannot start again; one that failed can. Activity tracking needs register to be
 * called first.
 */
package com.rensara.framework.state

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.SparseArray
import com.rensara.framework.AppContext as App
import com.rensara.framework.IllegalParamsException
import com.rensara.framework.NotExistException
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.message.MessageBus
import io.reactivex.Observable
import java.lang.ref.WeakReference

object StateManager : Application.ActivityLifecycleCallbacks {

    /**
     * Registered loaders keyed by ID; append replaces any earlier loader with the same ID.
     */
    private val loaders: SparseArray<Loader> = SparseArray()
    private val runningLoaders: MutableSet<Loader> = HashSet()
    /**
     * IDs of loaders that succeeded; no shown code removes entries, so success lasts for the life
     * of the process.
     */
    private val finishedIds: MutableList<Int> = ArrayList()
    /**
     * Held weakly so a destroyed activity can still be garbage collected.
     */
    private var currentActivity: WeakReference<Activity>? = null

    fun register() {
        App.INSTANCE.registerActivityLifecycleCallbacks(this)
    }

    fun addLoader(loader: Loader) {
        loaders.append(loader.id, loader)
    }

    /**
     * The checks run in this order: finished, unknown, then running. Each reports its own error
     * code and returns. The loader is marked running before start, because start runs
     * synchronously and its callback clears that mark; adding afterwards would leave it stuck as
     * running.
     */
    @Synchronized
    fun startLoader(id: Int, callback: LoaderCallback?) {
        if (finishedIds.contains(id)) {
            callback?.onError(IllegalParamsException(103,
                    "StateManager Error: loader is finished."))
            return
        }
        val loader = loaders[id]
        if (loader == null) {
            callback?.onError(NotExistException(101,
                    "StateManager Error: loader not exist."))
            return
        }

        if (runningLoaders.contains(loader)) {
            callback?.onError(IllegalParamsException(102,
                    "StateManager Error: loader is already running"))
            return
        }

        loader.setup(App.INSTANCE, ProxyLoaderCallback(callback, loader, id))
        runningLoaders.add(loader)
        loader.start()
    }

    fun isFinished(id: Int): Boolean {
        return finishedIds.contains(id)
    }

    fun observeLoaded(): Observable<LoaderId> {
        return MessageBus.observe(LoaderId::class.java)
    }

    fun getCurrentActivity(): Activity? {
        return currentActivity?.get()
    }

    private class ProxyLoaderCallback internal constructor(private val callback: LoaderCallback?,
                                                           private val loader: Loader,
                                                           private val loaderId: Int) : LoaderCallback {

        override fun onSuccess() {
            callback?.onSuccess()
            finishedIds.add(loader.id)
            runningLoaders.remove(loader)
            // After success the loader is dropped from the registry, so only finishedIds rejects a
            // repeat start.
            loaders.remove(loaderId)
            MessageBus.post(LoaderId(loaderId))
        }

        override fun onError(e: Exception) {
            callback?.onError(e)
            LogManager.error(e)
            // Only the running mark is cleared, so the loader stays registered and can be started
            // again.
            runningLoaders.remove(loader)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class StateLoaderType
}
