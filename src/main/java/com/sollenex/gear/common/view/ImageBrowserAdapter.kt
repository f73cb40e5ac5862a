/*
 * Feeds a ViewPager one page per ImageBrowserModel, each page an inflated layout holding an
 * ImageBrowserView and a progress bar. setModels replaces the whole list and notifies the pager,
 * which then calls instantiateItem and destroyItem as pages come and go. Each page's view listener
 * forwards load results, taps and swipes to the shared itemListener with that page's position. It
 * also hides the bar once loading ends, whether it succeeded or failed.
 */
package com.sollenex.gear.common.view

import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.rensara.design.util.ResourceUtils
import com.rensara.design.util.inflate
import com.rensara.framework.image.view.zoom.ImageBrowserView
import com.sollenex.gear.common.R

class ImageBrowserAdapter : PagerAdapter() {

    /**
     * Owned copy of the caller's list; setModels clears and refills it rather than keeping the
     * passed reference.
     */
    private val models = mutableListOf<ImageBrowserModel>()

    /**
     * Read at callback time, so a listener set after pages exist still receives their events.
     */
    var itemListener: ItemListener? = null

    fun setModels(models: List<ImageBrowserModel>) {
        this.models.clear()
        this.models.addAll(models)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return models.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val model = models[position]

        // attachToRoot is false, so the view is added explicitly below, and that same view is
        // returned as the page key that isViewFromObject compares.
        val view = container.context.inflate<View>(R.layout.common_view_image_browser, container, false)
        container.addView(view)

        val imageView = view.findViewById<ImageBrowserView>(R.id.iv_image)
        val progressBar = view.findViewById<ContentLoadingProgressBar>(R.id.browser_progress)

        imageView.listener = object : ImageBrowserView.ImageBrowserListener {
            override fun onLoadSuccess() {
                itemListener?.onImageLoadSuccess(position)
                if (model.showProgress) {
                    progressBar.hide()
                }
            }

            override fun onLoadFailed(e: Throwable?) {
                itemListener?.onImageLoadFailed(position, e)
                if (model.showProgress) {
                    progressBar.hide()
                }
            }

            override fun onSingleTap(event: MotionEvent): Boolean {
                // With no listener set, the tap is reported as not handled.
                return itemListener?.onImageTouch(position, event) ?: false
            }

            override fun onSwipeDown() {
                itemListener?.onImageClick(position)
            }

            override fun onSwipeUp() {
                itemListener?.onImageLongClick(position)
            }
        }

        // The bar is tinted and shown only for models that ask for it, and the load callbacks
        // check the same flag before hiding it.
        if (model.showProgress) {
            progressBar.progressDrawable?.setColorFilter(
                ResourceUtils.getThemeColor(container.context, R.attr.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )
            progressBar.show()
        }
        imageView.setImageUrl(model.imageUrl)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View)
            container.removeView(obj)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    interface ItemListener {
        fun onImageTouch(position: Int, event: MotionEvent): Boolean
        fun onImageClick(position: Int)
        fun onImageLongClick(position: Int)
        fun onImageLoadSuccess(postion: Int)
        fun onImageLoadFailed(postion: Int, e: Throwable?)
    }
}
