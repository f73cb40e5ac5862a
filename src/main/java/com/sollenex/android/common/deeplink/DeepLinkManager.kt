/*
 * Watches for the app coming to the foreground and for MainActivity being created. On each of
 * these it reads the clipboard, then a second later looks for a secret wrapped in ^^ pairs. A
 * found secret is reported. It is then handed to a SecretResolver if it starts with "active-", or
 * if it is a first-open secret seen in MainActivity; otherwise the clipboard is emptied. The
 * shared resolving flag is set here before a resolver starts and cleared by SecretResolver when it
 * finishes, so checks that arrive in between are dropped. Nothing is watched until init registers
 * both observers.
 */
package com.sollenex.android.common.deeplink

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.state.StateManager
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.splash.SplashActivity
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.util.ClipboardUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

object DeepLinkManager {

    /**
     * The private setter only stops the AtomicBoolean itself from being replaced. Its value is
     * flipped with set(), here to true and by SecretResolver back to false.
     */
    var resolving = AtomicBoolean(false)
        private set

    @JvmStatic
    fun init() {
        LogManager.debug("init()")
        // ON_START of the process lifecycle fires when the app's first activity starts, so this
        // runs each time the app comes back to the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())
        // Covers MainActivity.onCreate at cold start. Both triggers may schedule a check for the
        // same clipboard text; the later one returns early while the first resolver is still
        // running.
        AppContext.AppContextHolder.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        afterInit()
        SnowballPrefs.saveAppVersionName()
        LogManager.debug("init() over")
    }


    class AppLifecycleObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            LogManager.debug("onStart()")
            onForeground()
        }
    }

    /**
     * A SplashActivity is skipped, and a null current activity means no check at all.
     */
    private fun onForeground() {
        StateManager.getCurrentActivity()?.let {
            LogManager.debug("onForeground() currentActivity = ${it.javaClass.simpleName}")
            if (it !is SplashActivity) {
                LogManager.debug("onForeground() checkClipboard")
                scheduleClipboardCheck(it)
            }
        }
    }

    /**
     * Only the first ^^-wrapped secret is used. For example, "go ^^active-7^^ now" yields
     * "active-7" and takes the "active-" branch.
     */
    private fun handleClipboardText(clipText: String, activity: Activity) {
        LogManager.debug("checkClipboard()")
        LogManager.debug("checkClipboard() clipText = $clipText")
        val secrets = matchSecrets("(?<=\\^\\^).*?(?=\\^\\^)", clipText)
        if (secrets.isNotEmpty()) {
            if (resolving.get()) {
                LogManager.debug("checkClipboard() on resolving")
                return
            } else {
                val secret = secrets[0]
                if (secret.startsWith("active-")) {
                    trackSecretEvent(0, secret);
                    val resolver = SecretResolver(clipText, secret)
                    LogManager.debug("checkClipboard activity secret = $secret")
                    resolving.set(true)
                    resolver.resolve(activity)
                } else {
                    trackSecretEvent(1, secret);
                    LogManager.debug("checkClipboard new user secret = $secret")
                    if (SnowballPrefs.isFirstOpenApp()
                        && activity is MainActivity
                    ) {
                        resolving.set(true)
                        SecretResolver(clipText, secret).resolve(activity)
                    } else {
                        // A non-"active-" secret found after the first open, or outside
                        // MainActivity, is discarded by emptying the clipboard, and resolving
                        // stays false.
                        ClipboardUtils.setClipboardText(AppContext.AppContextHolder, "")
                    }
                }
            }

        }
        // Runs after every check, even one with no secret, so a new-user secret is only resolved
        // if it is present at the very first check handled.
        SnowballPrefs.markNotFirstOpenApp()
    }

    /**
     * Collects every non-overlapping match in order; a null text or any regex error gives an empty
     * list. The lookarounds keep the ^^ markers out of each match, so "^^a^^b^^" yields ["a", "b"]
     * because the middle marker serves both.
     */
    private fun matchSecrets(regex: String, clipText: CharSequence?): List<String> {
        var result:List<String>
        return try {
            if (clipText == null) {
                emptyList()
            } else {
                val list = ArrayList<String>()
                val matcher = Pattern.compile(regex).matcher(clipText)
                while (matcher.find()) {
                    list.add(matcher.group())
                }
                result = list.toList()
                result
            }
        } catch (e: Throwable) {
            LogManager.error(e)
            emptyList()
        }
    }

    /**
     * Type 0 marks an "active-" secret and 1 any other; both are reported under event 1000/71 with
     * the raw secret.
     */
    private fun trackSecretEvent(secretType: Int, secret: String) {
        val event = TrackEvent(1000, 71)
        event.addProperty("secret-type", secretType.toString())
        event.addProperty("secret", secret)
        EventFacade.report(event)

    }

    /**
     * 1秒后检测剪切板
     */
    private fun scheduleClipboardCheck(activity: Activity) {
        // The clipboard is read now, not when the task runs, so the delayed handler sees the text
        // as it was at the trigger. A null clipboard schedules nothing.
        ClipboardUtils.getClipboardText(AppContext.AppContextHolder)?.let {
            RxSchedulers.mainWorker.schedule({
                handleClipboardText(it, activity)
            }, 1, TimeUnit.SECONDS)
        }
    }

    private fun afterInit() {

    }

    class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

        /**
         * Only the creation of a MainActivity triggers a check; every other callback here is a
         * no-op.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            LogManager.debug("onActivityCreated() activity = ${activity.javaClass.simpleName}")
            if (activity is MainActivity) {
                LogManager.debug("onActivityCreated() checkClipboard")
                scheduleClipboardCheck(activity)
            }
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

}
