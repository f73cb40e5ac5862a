/*
 * Turns touch and scroll callbacks into a three-value scroll state and reports it to one listener
 * only when the value changes. A touch down seen in onInterceptTouchEvent sets touching, and an up
 * or cancel clears it and schedules a delayed check on a main-looper handler. Scrolling while
 * touching gives state 1, and scrolling without a touch gives 2. The repeated 80 ms check sets 0
 * once scrollY is unchanged between two checks with no touch. Detaching stops pending checks and
 * drops the listener.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent

import com.sollenex.community.bottomSheet.SNBNestedScrollView

class SNBObservableNestedScrollView : SNBNestedScrollView {

    fun interface ScrollStateListener {
        fun onScrollStateChanged(scrollView: SNBObservableNestedScrollView?, state: Int)
    }

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private var touching = false
    private var scrollState = 0
    private var scrollListener: ScrollStateListener? = null
    /**
     * Each check compares scrollY with the previous sample. For example, a release at Y 300 stores
     * 300, and if the check 80 ms later still reads 300 the state becomes 0; otherwise it samples
     * again.
     */
    private val scrollHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what == MSG_SCROLL_CHECK) {
            val currentY = scrollY
            if (!touching && lastScrollY == currentY) {
                // Reset so that the next settle detection needs two fresh samples.
                lastScrollY = Int.MIN_VALUE
                setScrollState(0)
            } else {
                lastScrollY = currentY
                scheduleScrollCheck()
            }
            return@Callback true
        }
        false
    })
    private var lastScrollY = Int.MIN_VALUE

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun scheduleScrollCheck() {
        // Removing first keeps at most one check pending, so repeated scheduling only postpones
        // it.
        scrollHandler.removeMessages(MSG_SCROLL_CHECK)
        scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_CHECK, SCROLL_CHECK_INTERVAL_MS)
    }

    fun setOnScrollListener(scrollListener: ScrollStateListener?) {
        this.scrollListener = scrollListener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        this.onTouchDown(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        this.onTouchUp(ev)
        return super.onTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Dispatch sees the release even when a child handles the gesture.
        this.onTouchUp(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        if (touching) {
            setScrollState(1)
        } else {
            setScrollState(2)
            scheduleScrollCheck()
        }
    }

    private fun onTouchDown(ev: MotionEvent) {
        // 0 is MotionEvent.ACTION_DOWN.
        if (ev.action == 0) {
            touching = true
        }
    }

    private fun onTouchUp(ev: MotionEvent) {
        val action = ev.action
        // 1 and 3 are ACTION_UP and ACTION_CANCEL. onTouchEvent and dispatchTouchEvent may both
        // call this for one event, which only reschedules the same check.
        if (action == 1 || action == 3) {
            touching = false
            scheduleScrollCheck()
        }
    }

    /**
     * Dispatch the new scroll state to any attached [setOnScrollListener]
     * listener if the state has actually changed.
     */
    private fun setScrollState(state: Int) {
        if (scrollState == state) return
        scrollState = state
        scrollListener?.onScrollStateChanged(this, state)
    }

    override fun onDetachedFromWindow() {
        // Pending checks are dropped so the handler does not run against a detached view.
        scrollHandler.removeMessages(MSG_SCROLL_CHECK)
        scrollListener = null
        setBottomSheetBehavior(null)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val MSG_SCROLL_CHECK = 1
        private const val SCROLL_CHECK_INTERVAL_MS = 80L
    }
}
