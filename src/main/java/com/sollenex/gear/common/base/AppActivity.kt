/*
 * Base activity that logs page events with cumulative visible time and restarts or recreates
 * itself on configuration changes. onResume stamps the start time and onPause adds the elapsed
 * span to a running total, logging events only when pageId is non-null. onConfigurationChanged
 * passes the night-mode bits to onThemeChanged, which subclasses can veto through
 * shouldRecreateOnThemeChange.
 */
package com.sollenex.gear.common.base

import android.content.Intent
import android.content.res.Configuration
import androidx.annotation.CallSuper
import com.rensara.design.toolbar.SnowballToolbar
import com.rensara.framework.base.mvp.BaseActivity
import com.rensara.framework.log.event.EventLogger
import com.rensara.framework.state.StateManager
import com.sollenex.gear.common.R
import com.sollenex.gear.common.event.EventSource
import com.sollenex.gear.common.event.PageEvent
import com.sollenex.gear.common.theme.NightModeHelper

abstract class AppActivity : BaseActivity(), EventSource {

    override val pageId: Int?
        get() = super<EventSource>.pageId

    override val pageKey: Long?
        get() = super<EventSource>.pageKey

    private var resumedAt: Long = -1
    private var pausedAt: Long = -1
    /**
     * Never reset, so it sums every resume-to-pause span for this instance.
     */
    private var totalVisibleMillis: Long = 0

    /**
     * The lookup runs once, on first access, and its result is kept; it is null whenever
     * hasToolbar returns false.
     */
    protected val mToolbar: SnowballToolbar? by lazy {
        if (hasToolbar()) findViewById<SnowballToolbar>(R.id.toolbar) else null
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

        resumedAt = System.currentTimeMillis()
        pageId?.let {
            EventLogger.log(PageEvent(it, 50, pageKey))
        }
    }

    @CallSuper
    override fun onPause() {
        super.onPause()

        pausedAt = System.currentTimeMillis()
        // Example: visible for 2000 ms, then 3000 ms, the second pause logs a duration of 5000.
        totalVisibleMillis += pausedAt - resumedAt

        pageId?.let {
            EventLogger.log(PageEvent(it, 51, pageKey))
            val duration = totalVisibleMillis.toString()
            EventLogger.log(PageEvent(it, 23, pageKey, "duration", duration))
        }
    }

    open fun shouldRecreateOnThemeChange(): Boolean {
        return true
    }

    @CallSuper
    open fun onThemeChanged(nightMode: Int, isNight: Boolean) {
        if (shouldRecreateOnThemeChange()) {
            // The current activity gets a full restart with a fade; any other instance is
            // recreated in place.
            if (StateManager.getCurrentActivity() == this) {
                restartActivity()
            } else {
                recreate()
            }
        }
    }

    fun restartActivity() {
        // The new Intent carries none of the original extras.
        startActivity(Intent(this, javaClass))
        overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out)
        finish()
    }

    @CallSuper
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Runs for every configuration change this activity handles itself, not only a theme
        // change.
        onThemeChanged(newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK,
                       NightModeHelper.isNightMode(this))
    }

    open fun hasToolbar(): Boolean = true
}
