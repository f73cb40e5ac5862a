/*
 * Groups the callback interfaces used by the image browser with two adapters that give empty
 * bodies to every method of the platform ViewPager and Animator listeners.
 */
package com.sollenex.android.common.imagebrowse.inner

import android.animation.Animator
import android.graphics.Bitmap
import androidx.viewpager.widget.ViewPager

interface Callbacks {

    interface Callback {
        fun onAction()
    }

    interface ActionListener {
        fun onShown()
        fun onHidden()
        fun onDismissed()
    }

    interface ImageLoadListener {
        fun onImageLoaded(url: String?, bitmap: Bitmap?)
        fun onImageFileReady(url: String?, path: String?)
    }

    /**
     * Every method is a no-op, so a subclass overrides only the page events it needs.
     */
    open class PageChangeAdapter : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * ImageBrowseUtils subclasses this to pass on only onAnimationEnd.
     */
    open class AnimatorAdapter : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
