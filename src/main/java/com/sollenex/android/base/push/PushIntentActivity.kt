/*
 * Short-lived activity started from a push link. It takes the text after "param=" in the intent's
 * URI, hands it to PushDispatcher (waiting for app initialization if needed), and finishes at once
 * without showing UI.
 */
package com.sollenex.android.base.push

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.rensara.framework.message.MessageBus
import com.sollenex.android.base.AppInitializer
import com.sollenex.android.base.InitCompleteEvent
import io.reactivex.disposables.CompositeDisposable

class PushIntentActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val url = intent.data?.toString()
        // The text after param= is passed on unchanged, without URL decoding.
        val split = url?.split("param=")

        Log.d(TAG, "onCreate() url = $url")
        if (split == null || split.size != 2) {
            finish()
            return
        }

        val param = split[1]
        Log.d(TAG, "onCreate() param = $param")
        when {
            TextUtils.isEmpty(param) -> {
                finish()
            }
            !AppInitializer.initialized -> {
                Log.d(TAG, "onCreate() 111")
                // The activity still finishes at once. This subscription is kept in disposables,
                // and after the first InitCompleteEvent it runs dispatch once and then disposes
                // itself, so later events do not repeat it.
                disposables.add(MessageBus.observe(InitCompleteEvent::class.java)
                        .subscribe {
                            Log.d(TAG, "onCreate() 222")
                            PushDispatcher.dispatch(this, param)
                            if (!disposables.isDisposed) {
                                disposables.dispose()
                            }
                        })
                finish()
            }
            else -> {
                Log.d(TAG, "onCreate() 333")
                PushDispatcher.dispatch(this, param)
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "PushIntentActivity"
    }
}
