package com.rensara.framework.utils.ext

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Null and empty lists return false without calling block. A matching null element also gives
 * false, because a match is detected by a non-null firstOrNull.
 */
fun <T> List<T>?.anyMatch(block: (T) -> Boolean): Boolean {
    if (this.isNullOrEmpty()) return false
    return this.firstOrNull {
        block(it)
    } != null
}

fun Context.runOnMainThread(action: Context.() -> Unit) {
    val mainThread = Looper.getMainLooper().thread
    // On the main thread the action runs synchronously; from other threads it is posted and runs
    // later.
    if (mainThread === Thread.currentThread()) {
        action()
    } else {
        Handler(Looper.getMainLooper()).post { action() }
    }
}


fun Long.longEquals(other: Int) = this == other.toLong()

fun io.reactivex.disposables.Disposable?.safeDispose() {
    // Intentionally does nothing.
}

/** Like [safeDispose], a hand-off point for a subscription that runs to its end: it does nothing. */
fun dispose(disposable: io.reactivex.disposables.Disposable?) {
}
