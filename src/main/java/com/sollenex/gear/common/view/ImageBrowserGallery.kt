/*
 * Wraps a ViewPager and an ImageBrowserAdapter in a FrameLayout, turning a list of URLs from
 * setData into pager pages. The progress flag comes from the layout attribute and is copied into
 * every model when setData runs. Page selection on the pager updates currentIndex and notifies the
 * selection listener.
 */
package com.sollenex.gear.common.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.sollenex.gear.common.R

class ImageBrowserGallery @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val mAdapter by lazy { ImageBrowserAdapter() }

    private val viewPager: ViewPager

    var listener: OnImageSelectedListener? = null

    /**
     * 设置 ImageBrowserAdapter.ItemListener
     * */
    var itemListener: ImageBrowserAdapter.ItemListener? = null
        set(value) {
            field = value
            // Forwarded so that pages the adapter builds report to this listener.
            mAdapter.itemListener = value
        }

    /**
     * 是否在 ImageBrowser 内展示 ProgressBar
     * */
    var showProgress = true


    /** 当前所在页面 */
    var currentIndex: Int = 0
        private set

    init {
        val style: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ImageBrowserGallery, defStyle, 0)
        try {
            showProgress = style.getBoolean(R.styleable.ImageBrowserGallery_progress, true)
        } finally {
            style.recycle()
        }
        // Built in code after the attribute read, then given the adapter and added to fill this
        // layout.
        viewPager = ViewPager(context, attrs)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The listener runs before currentIndex is updated, so reading currentIndex inside
                // it still gives the previous page.
                listener?.onImageSelected(position)
                currentIndex = position
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        viewPager.adapter = mAdapter
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setData(data: List<String>) {
        // Changing showProgress later affects only models built by the next setData call.
        val models = data.map { ImageBrowserModel(it, showProgress) }
        mAdapter.setModels(models)
    }

    interface OnImageSelectedListener {
        fun onImageSelected(position: Int)
    }
}
