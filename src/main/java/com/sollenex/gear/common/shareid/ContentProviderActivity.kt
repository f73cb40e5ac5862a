/*
 * A display-less Activity that finishes itself about 10 ms after creation and logs each lifecycle
 * callback.
 */
package com.sollenex.gear.common.shareid

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.rensara.framework.log.debug.LogManager

import java.lang.ref.WeakReference

class ContentProviderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Posting the finish through a handler, instead of calling finish() here, defers it until
        // after onCreate returns. The handler acts only on what code 2.
        FinishHandler(this).sendEmptyMessageDelayed(2, 10)
        LogManager.debug("onCreate()")
    }

    companion object {
        class FinishHandler(activity: ContentProviderActivity) : Handler() {
            /**
             * The weak reference keeps a pending message from holding the activity alive. If the
             * activity is already collected, the message does nothing.
             */
            private val activityRef = WeakReference(activity)
            override fun dispatchMessage(msg: Message) {
                // dispatchMessage is overridden directly, so handleMessage and message callbacks
                // are bypassed.
                if (msg?.what == 2) {
                    activityRef.get()?.finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        LogManager.debug("onPause()")
    }

    override fun onStop() {
        super.onStop()
        LogManager.debug("onStop()")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogManager.debug("onDestroy()")
    }
}
