/*
 * Adapts the SmartRefreshLayout footer interface to a smaller set of abstract hooks for a
 * load-more view. The footer object forwards the layout's callbacks to the subclass. State changes
 * become onIdle, onReleaseToLoad or onLoading, drags become onMoving, release becomes
 * onStartAnimator, and finish returns the subclass's delay. A private loadMoreEnabled flag,
 * changed only through setNoMoreData, blocks state callbacks while no more data is signalled; the
 * other callbacks still pass through.
 */
package com.rensara.design.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 底部刷新加载组件
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseLoadMoreView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * 加载更多的 footer
     */
    val footer = object : RefreshFooter {
        override fun getSpinnerStyle(): SpinnerStyle {
            return SpinnerStyle.Translate
        }

        override fun getView(): View {
            return this@BaseLoadMoreView.getLoadMoreView()
        }

        // The subclass updates its view first; the returned value is the delay, in milliseconds,
        // before the layout closes the footer.
        override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
            this@BaseLoadMoreView.onFinish(success)
            return this@BaseLoadMoreView.getFinishDelay()
        }

        // The library's flag means "no more data", so it is inverted: true from the layout reaches
        // the subclass as false and disables state callbacks. Returning true reports the call as
        // handled.
        override fun setNoMoreData(success: Boolean): Boolean {
            this@BaseLoadMoreView.loadMoreEnabled = success.not()
            this@BaseLoadMoreView.setNoMoreData(success.not())
            return true
        }

        override fun onReleased(refreshLayout: RefreshLayout, maxDragHeight: Int, frameRate: Int) {
            this@BaseLoadMoreView.onStartAnimator()
        }

        override fun onStateChanged(
                refreshLayout: RefreshLayout, oldState: RefreshState,
                newState: RefreshState
        ) {
            // While disabled, onIdle and the others are skipped, so the text set by setNoMoreData
            // is not replaced.
            if (this@BaseLoadMoreView.loadMoreEnabled.not()) return

            when (newState) {
                // PullUpToLoad and None both reset to idle; other states, such as the finish
                // states, reach the subclass only through onFinish.
                RefreshState.PullUpToLoad, RefreshState.None -> this@BaseLoadMoreView.onIdle()
                RefreshState.ReleaseToLoad -> this@BaseLoadMoreView.onReleaseToLoad()
                RefreshState.Loading -> this@BaseLoadMoreView.onLoading()
                else -> {}
            }
        }

        override fun onMoving(
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                layoutHeight: Int,
                maxDragHeight: Int
        ) {
            this@BaseLoadMoreView.onMoving(isDragging, percent, offset)
        }

        override fun onStartAnimator(refreshLayout: RefreshLayout, maxDragHeight: Int, frameRate: Int) {
        }

        override fun setPrimaryColors(vararg colors: Int) {
        }

        override fun isSupportHorizontalDrag(): Boolean {
            return false
        }

        override fun onHorizontalDrag(
                percent: Float,
                offset: Int,
                layoutHeight: Int
        ) {
        }

        override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        }
    }

    /**
     * Starts true and is read only by onStateChanged.
     */
    private var loadMoreEnabled = true

    abstract fun getFinishDelay(): Int

    abstract fun getLoadMoreView(): View

    /**
     * The parameter is true when more data can load, the opposite of the library's meaning.
     */
    abstract fun setNoMoreData(success: Boolean)

    abstract fun onIdle()

    abstract fun onMoving(isDragging: Boolean, percent: Float, offset: Int)

    abstract fun onFinish(success: Boolean)

    abstract fun onReleaseToLoad()

    abstract fun onStartAnimator()

    abstract fun onLoading()
}
