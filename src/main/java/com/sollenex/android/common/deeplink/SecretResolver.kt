/*
 * Turns one secret word into an action. With no network it waits for a connectivity broadcast
 * through NetStateChangeReceiver; otherwise it asks the server and retries failures after a
 * 3-second delay. A successful reply is reported, then either opens SecretOrderDialogActivity
 * ("modal") or routes to the url ("jump"). When a request succeeds or retries run out,
 * onResolveFinished empties the clipboard and releases DeepLinkManager.resolving, which
 * DeepLinkManager set before calling resolve.
 */
package com.sollenex.android.common.deeplink

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.model.DeepLinkData
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.ClipboardUtils
import com.rensara.framework.base.GsonHolder as GsonUtils
import java.util.concurrent.TimeUnit

/**
 * 激活单获取失败时尝试三次
 */
class SecretResolver(private val clipText: String, private val secretWord: String) : Resolver {

    /**
     * Counts retries since the last success. With MAX_RETRY_COUNT 3, the word is requested at most
     * four times in a row: failures at counts 0, 1 and 2 each schedule one more request, and the
     * fourth failure sees 3 < 3 false and finishes.
     */
    private var retryCount = 0

    override fun resolve(activity: Activity) {
        doResolve(activity)
    }

    fun doResolve(activity: Activity) {
        // Re-checked on every retry, so a retry that finds the network gone falls back to waiting
        // for the broadcast. The resolving flag stays set while it waits.
        if (!NetworkUtil.isNetworkAvailable()) {
            LogManager.info("doResolve() network is unavailable!")
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            AppContext.AppContextHolder.registerReceiver(NetStateChangeReceiver(this), filter)
        } else {
            ApiManager.getHttpClient().resolveSecretWord(secretWord, object : ResponseListener<DeepLinkData> {

                override fun onResponse(response: DeepLinkData?) {
                    LogManager.debug("resolveSecretWord() response data = " + response?.toString())
                    retryCount = 0
                    // A null reply dispatches nothing but still finishes the resolve.
                    response?.let {
                        dispatchResolved(activity, it)
                    }
                    onResolveFinished()
                }

                override fun onErrorResponse(e: SNBFClientException?) {
                    LogManager.error(e)
                    if (retryCount < MAX_RETRY_COUNT) {
                        // The retry runs doResolve on the io worker three seconds later, with the
                        // same activity.
                        retryCount++
                        RxSchedulers.ioWorker.schedule({ doResolve(activity) }, 3, TimeUnit.SECONDS)
                    } else {
                        onResolveFinished()
                    }
                }
            })
        }
    }

    private fun onResolveFinished() {
        LogManager.debug("onResolveFinished() clipText = $clipText")
        // Emptying the clipboard on the main worker means the next foreground check finds no
        // secret in it.
        RxSchedulers.mainWorker.schedule { ClipboardUtils.setClipboardText(AppContext.AppContextHolder, "") }
        DeepLinkManager.resolving.set(false)
    }

    private fun dispatchResolved(activity: Activity, data: DeepLinkData) {
        data.secret = secretWord
        trackResolvedData(data)
        // The reply is reported before it is validated, so replies with no usable type or url are
        // still tracked. data.secret is filled first so the report includes it.
        if (TextUtils.isEmpty(data.type)) {
            LogManager.error("onResolved() type is null or empty!")
            return
        }
        // Any type other than these two does nothing.
        when (data.type) {
            "modal" -> if (TextUtils.isEmpty(data.url)) {
                LogManager.error("onResolved() should show dialog but imageUrl is null or empty")
                return
            } else {
                val intent = Intent(activity, SecretOrderDialogActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("extra_data", data.covertToSerializable(secretWord))
                intent.putExtras(bundle)
                // Started from the application context, which opens an Activity only in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContext.AppContextHolder.startActivity(intent)
            }
            "jump" -> if (TextUtils.isEmpty(data.url)) {
                LogManager.error("onResolved() should jump but url is null or empty")
                return
            } else {
                UrlRouter.openUrl(data.url, activity)
            }
        }
    }

    private fun trackResolvedData(data: DeepLinkData) {
        val event = TrackEvent(1000, 54)
        event.addProperty("data", GsonUtils.getGson().toJson(data))
        event.addProperty("secret", data.secret)
        EventFacade.report(event)
    }

    companion object {

        private const val MAX_RETRY_COUNT = 3
    }
}
