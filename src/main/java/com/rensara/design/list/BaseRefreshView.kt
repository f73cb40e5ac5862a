/*
 * Does for the pull-down header what BaseLoadMoreView does for the footer: the header object turns
 * RefreshHeader callbacks into abstract hooks. State changes map to onIdle, onReleased or
 * onRefreshing, drags to onMoving, the release gesture to onStartAnimator, and finish to onFinish
 * plus the subclass's close delay. There is no enable flag here, so every state change reaches the
 * subclass.
 */
package com.rensara.design.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 刷新组件
 */
abstract class BaseRefreshView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    val header = object : RefreshHeader {
        override fun getSpinnerStyle(): SpinnerStyle {
            return SpinnerStyle.Translate
        }

        override fun getView(): View {
            return this@BaseRefreshView.getRefreshView()
        }

        // The names cross over: the library's onReleased calls onStartAnimator, while the
        // subclass's onReleased fires on the ReleaseToRefresh state.
        override fun onReleased(refreshLayout: RefreshLayout, maxDragHeight: Int, frameRate: Int) {
            this@BaseRefreshView.onStartAnimator()
        }

        override fun onStateChanged(
                refreshLayout: RefreshLayout, oldState: RefreshState,
                newState: RefreshState
        ) {
            when (newState) {
                // PullDownToRefresh and None both reset to idle; other states, such as the finish
                // states, reach the subclass only through onFinish.
                RefreshState.PullDownToRefresh, RefreshState.None -> this@BaseRefreshView.onIdle()
                RefreshState.ReleaseToRefresh -> this@BaseRefreshView.onReleased()
                RefreshState.Refreshing -> this@BaseRefreshView.onRefreshing()
                else -> {}
            }
        }

        override fun onMoving(
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headHeight: Int,
                maxDragHeight: Int
        ) {
            // The header height and maximum drag height are dropped; the subclass gets only the
            // drag flag, ratio and offset.
            this@BaseRefreshView.onMoving(isDragging, percent, offset)
        }

        override fun onStartAnimator(refreshLayout: RefreshLayout, maxDragHeight: Int, frameRate: Int) {
        }

        override fun setPrimaryColors(vararg colors: Int) {
        }

        override fun isSupportHorizontalDrag(): Boolean {
            return false
        }

        // Returns the delay, in milliseconds, that the layout waits before closing the header.
        override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
            this@BaseRefreshView.onFinish(success)
            return this@BaseRefreshView.getFinishDelay()
        }

        override fun onHorizontalDrag(
                percent: Float,
                offset: Int,
                headHeight: Int
        ) {
        }

        override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        }
    }

    /**
     * Returned to the layout through header.getView as the view to place.
     */
    abstract fun getRefreshView(): View

    abstract fun getFinishDelay(): Int

    abstract fun onFinish(success: Boolean)

    abstract fun onReleased()

    abstract fun onStartAnimator()

    abstract fun onMoving(isDragging: Boolean, percent: Float, offset: Int)

    abstract fun onRefreshing()

    abstract fun onIdle()
}
