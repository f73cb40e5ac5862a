/*
 * Turns a push payload into a screen launch and records push tracking events. The payload is a
 * JSON string; extractUrl pulls a URL out of it, UrlRouter maps that to an Intent, and the Intent
 * is started with flags that depend on whether it targets MainActivity and on PushHelper's sent
 * flag. Both public methods wait for AppInitializer to finish, re-running themselves once
 * InitCompleteEvent is posted, and both swallow any exception after logging it.
 */
package com.sollenex.android.base.push

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.message.MessageBus
import com.sollenex.android.base.AppInitializer
import com.sollenex.android.base.InitCompleteEvent
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.push.PushHelper
import com.sollenex.gear.util.JsonFieldReader

object PushDispatcher {

    @SuppressLint("CheckResult")
    @JvmStatic
    fun dispatch(context: Context, param: String) {
        // Before initialization the call is replayed with the same arguments when
        // InitCompleteEvent arrives; the subscription is not kept or disposed here.
        if (!AppInitializer.initialized) {
            MessageBus.observe(InitCompleteEvent::class.java)
                .subscribe { dispatch(context, param) }
            return
        }
        try {
            val url = extractUrl(param)
            LogManager.debug("dispatch() param = $param")
            LogManager.debug("dispatch() url = $url")
            // An unknown URL yields no intent, and then no click event is logged either.
            val intent = UrlRouter.resolveIntent(url, context) ?: return
            intent.putExtra("extra_from_notification", true)
            val component = intent.component
            // A push aimed at MainActivity reuses the existing instance by clearing everything
            // above it.
            if (component != null && component.className == MainActivity::class.java!!.name) {
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                // When the sent flag is false, MainActivity is started under the target, so
                // backing out of the target lands on the home screen.
                if (PushHelper.getInstance().sent.get()) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else {
                    val homeIntent = Intent(context, MainActivity::class.java)
                    homeIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    homeIntent.putExtra("extra_notification", 6)
                    context.startActivities(arrayOf(homeIntent, intent))
                }
            }
            // Logged only after a successful start; any earlier exception skips it.
            logPushEvent(param, 9)
        } catch (e: Exception) {
            LogManager.error(e)
        }
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun logPushEvent(data: String, eventType: Int) {
        if (!AppInitializer.initialized) {
            MessageBus.observe(InitCompleteEvent::class.java).subscribe { logPushEvent(data, eventType) }
            return
        }
        try {
            LogManager.debug("logPushEvent() data = $data")
            val event = TrackEvent(1000, eventType)
            val gson = GsonHolder.gson()
            // Malformed JSON throws, and empty input yields null so has() throws; both end in the
            // catch and no event is reported.
            val jsonObject= gson.fromJson(data, JsonObject::class.java)
            if (jsonObject.has("")) {
                val element = jsonObject.get("")
                // A nested object cannot be read as a String map value, so it is replaced by its
                // JSON text. For example {"k":{"a":1}} becomes {"k":"{\"a\":1}"}.
                if (element.isJsonObject) {
                    val innerElement = jsonObject.get("")
                    val innerObject = gson.fromJson(innerElement.asJsonObject, JsonObject::class.java)
                    LogManager.debug("logPushEvent() ext = $innerObject")
                    jsonObject.remove("")
                    jsonObject.addProperty("", innerObject.toString())
                }
            }
            // Numbers and booleans become strings; a nested array still throws and is caught
            // below.
            val params = gson.fromJson<HashMap<String, String>>(jsonObject, object : TypeToken<HashMap<String, String>>() {}.type)
            LogManager.debug("logPushEvent() params = " + gson.toJson(params))
            event.setAttach(params)
            EventFacade.report(event)
        } catch (e: Exception) {
            LogManager.error(e)
        }
    }

    /**
     * Prefers a url inside the "plain" member, which holds JSON encoded as a string, and falls
     * back to a top-level url. For {"plain":"{\"url\":\"x\"}","url":"y"} the result is x; without
     * plain it is y. If neither is present the initial value is returned.
     */
    private fun extractUrl(param: String): String {
        var url = ""
        val gson = GsonHolder.gson()
        val jsonObject = gson.fromJson(param, JsonObject::class.java)
        if (!JsonFieldReader.isAbsent(jsonObject, "plain")) {
            val plainEle = jsonObject.get("plain")
            val plainData = plainEle.asString
            val extras = gson.fromJson(plainData, JsonObject::class.java)
            if (!JsonFieldReader.isAbsent(extras, "url")) {
                val urlEle = extras.get("url")
                url = urlEle.asString
            }
        }
        if (TextUtils.isEmpty(url)) {
            if (!JsonFieldReader.isAbsent(jsonObject, "url")) {
                val urlEle = jsonObject.get("url")
                url = urlEle.asString
            }
        }
        return url
    }
}
