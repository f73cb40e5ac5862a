/*
 * Shows a ViewPager that fills an aspect-ratio layout, with a CircleIndicator pinned at its bottom
 * centre, and advances the pager on a timer. Auto-play is a chain: a delayed post calls
 * scrollToNext, the pager settles, and the SETTLING callback posts the next step. Dragging cancels
 * the pending post, and the settle after release schedules a new one, while window visibility
 * pauses and resumes the chain. The indicator follows the selected page, mapped back to a real
 * item index.
 */
package com.rensara.design.banner

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.rensara.design.layout.AspectRatioLayout
import com.rensara.design.util.ResourceUtils

class SnowballBanner : AspectRatioLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        viewPager = ViewPager(context).also {
            it.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // The pager is added before the indicator, so the dots are drawn on top of the pages.
        addView(viewPager)
        indicator = CircleIndicator(context).also {
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.setMargins(0, 0, 0, ResourceUtils.dpToPxFloat(context, 5f).toInt())
            it.layoutParams = lp
        }
        addView(indicator)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateIndicator()
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        if (running)
                            stopAutoPlay()
                    }
                    // Each settle, whether from a swipe or from scrollToNext, posts the next step,
                    // and this is what keeps auto-play going.
                    ViewPager.SCROLL_STATE_SETTLING -> {
                        if (running)
                            startAutoPlay()
                    }
                }
            }
        })
    }
    /**
     * Bound to the looper of the thread that builds the view.
     */
    private val handler = Handler()
    private val scrollRunnable = object : Runnable {
        override fun run() {
            scrollToNext()
        }
    }
    private val indicator: CircleIndicator
    val viewPager: ViewPager
    /**
     * Delay between automatic steps, in milliseconds.
     */
    var interval = 3 * 1000L
    private var running: Boolean = false
    private var paused: Boolean = false
    private var adapter: BannerAdapter<*, *>? = null
    private var observer: SnowballBanner.BannerObserver? = null

    private fun updateIndicator() {
        val adapter = adapter ?: return
        // Maps the virtual page to a real item: page 7 with 3 items marks dot 1.
        indicator.setActivePosition(viewPager.currentItem % adapter.getRealCount())
    }

    private fun scrollToNext() {
        val adapter = adapter ?: return
        val count = adapter.count
        // With the adapter's 1000-page count, page 999 wraps to page 0; any other page moves one
        // forward.
        if (viewPager.currentItem < count - 1) {
            viewPager.currentItem = viewPager.currentItem + 1
        } else {
            viewPager.currentItem = 0
        }
    }

    fun setAdapter(adapter: BannerAdapter<*, *>) {
        observer = object : SnowballBanner.BannerObserver {

        }
        observer?.let { adapter.setBannerObserver(it) }
        this.adapter = adapter
        viewPager.adapter = adapter
        running = true
        // Clearing any pending post first keeps a second setAdapter call from running two chains
        // at once. While paused, the chain starts later from onWindowVisibilityChanged.
        stopAutoPlay()
        if (!paused)
            startAutoPlay()
    }

    private fun stopAutoPlay() {
        handler.removeCallbacks(scrollRunnable)
    }

    private fun startAutoPlay() {
        handler.postDelayed(scrollRunnable, interval)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> {
                // Restarting only when a pause was recorded avoids posting a second step on
                // repeated VISIBLE calls.
                if (running && paused)
                    startAutoPlay()
                paused = false
            }
            View.INVISIBLE, View.GONE -> {
                if (running)
                    stopAutoPlay()
                paused = true
            }
        }
    }

    interface BannerObserver {
    }
}
