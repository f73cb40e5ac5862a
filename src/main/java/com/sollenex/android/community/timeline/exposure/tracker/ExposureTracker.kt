/*
 * Holds one item's exposure state: data and position from bind, plus attached, enabled and active
 * flags that the host view's lifecycle sets. checkVisibility turns per-frame visibility into one
 * reportExposure(true) per on-screen stretch, while detach, disable and deactivate force
 * reportExposure(false), resetting isVisible so a later visible check reports again. Subclasses
 * only choose what to post.
 */
package com.sollenex.android.community.timeline.exposure.tracker

import com.sollenex.android.community.timeline.exposure.Exposable

/**
 * 曝光上报代理封装器
 */
abstract class ExposureTracker {
    /**
     * 是否附着
     */
    private var attached = false

    /**
     * 是否可见
     */
    protected var isVisible: Boolean = false

    protected var data: Exposable? = null
        private set

    /**
     * 是否应该可曝光
     */
    private var enabled = true

    protected var position: Int = -1
        private set

    /**
     * 是否处于活动状态，即应该响应滚动事件，非活动状态，反应页面切换等隐藏操作
     */
    private var active = true

    /**
     * 视图附着到窗口
     */
    fun onAttach() {
        attached = true
        enabled = true
    }

    /**
     * 视图从窗口脱离
     */
    fun onDetach() {
        attached = false
        reportExposure(false)
    }

    /**
     * 设置状态值，是否应该响应曝光事件
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            reportExposure(false)
        }
    }

    /**
     * 设置是否处于活动状态，非活动状态下结束曝光
     */
    fun setActive(active: Boolean) {
        this.active = active
        if (!active) {
            reportExposure(false)
        }
    }

    /**
     * 绑定数据
     */
    fun bind(data: Exposable, position: Int) {
        this.data = data
        this.position = position
    }

    /**
     * 检查可见状态, 这里的可见状态是指该item区域内可见
     */
    fun checkVisibility(visible: Boolean): Boolean {
        if (!visible) {
            reportExposure(false)
        } else if (!isVisible && attached && visible && active && enabled) {
            reportExposure(true)
        }

        return true
    }

    abstract fun reportExposure(visible: Boolean)
    abstract val type: Int

    companion object
}
