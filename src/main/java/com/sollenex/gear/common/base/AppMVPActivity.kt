/*
 * MVP counterpart of AppActivity with the same page event logging and cumulative visible time.
 * Every configuration change it handles is passed to onThemeChanged. The activity then restarts as
 * a fresh instance unless resolvePresenter returns false.
 */
package com.sollenex.gear.common.base

import android.content.Intent
import android.content.res.Configuration
import androidx.annotation.CallSuper
import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.MVPActivity
import com.rensara.framework.base.mvp.Viewer
import com.rensara.framework.log.event.EventLogger
import com.sollenex.gear.common.R
import com.sollenex.gear.common.event.EventSource
import com.sollenex.gear.common.event.PageEvent
import com.sollenex.gear.common.theme.NightModeHelper

abstract class AppMVPActivity<P : BasePresenter<V>, V : Viewer> : MVPActivity<P, V>(), EventSource {

    override val pageId: Int?
        get() = super<EventSource>.pageId

    override val pageKey: Long?
        get() = super<EventSource>.pageKey

    private var resumedAt: Long = -1
    private var pausedAt: Long = -1
    /**
     * Accumulates across all resume and pause cycles and is never cleared.
     */
    private var totalVisibleMillis: Long = 0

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
        // Each pause adds the span since the last resume, so the logged duration is the total time
        // visible so far.
        totalVisibleMillis += pausedAt - resumedAt

        // Without a pageId nothing is logged, but the timing is still updated.
        pageId?.let {
            EventLogger.log(PageEvent(it, 51, pageKey))
            val duration = totalVisibleMillis.toString()
            EventLogger.log(PageEvent(it, 23, pageKey, "duration", duration))
        }
    }

    /**
     * Returning false stops onThemeChanged from restarting.
     */
    open fun resolvePresenter(): Boolean {
        return true
    }

    @CallSuper
    open fun onThemeChanged(nightMode: Int, isNight: Boolean) {
        if (resolvePresenter()) {
            // Unlike AppActivity, this never calls recreate and always restarts, whichever
            // activity is current.
            restartActivity()
        }
    }

    fun restartActivity() {
        // Starts a new instance of the same class with a bare Intent and no extras, then finishes
        // this one.
        startActivity(Intent(this, javaClass))
        overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out)
        finish()
    }

    @CallSuper
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Night-mode bits of uiMode are passed along with NightModeHelper's own night flag.
        onThemeChanged(newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK, NightModeHelper.isNightMode(this))
    }

}
