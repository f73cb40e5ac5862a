/*
 * Hosts a zoomable Fresco drawee that fills the frame and passes its gestures and load results to
 * one optional listener. A URI given before the view has a positive measured size is only stored,
 * and onMeasure loads it once width and height are both above zero. Each load builds a new
 * controller that reuses the old one and asks for the image resized to the current measured size.
 * Swipe-down progress and its end become onSwipeDown and onSwipeUp, and failed loads are logged
 * through LogManager before the listener hears of them.
 */
package com.rensara.framework.image.view.zoom

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.rensara.framework.R
import com.rensara.framework.image.view.zoom.zoomable.ZoomGestureListener
import com.rensara.framework.image.view.zoom.zoomable.ZoomableController
import com.rensara.framework.image.view.zoom.zoomable.ZoomableDraweeView
import com.rensara.framework.log.debug.LogManager

/**
 * desc: 图片浏览器视图
 */
class ImageBrowserView : FrameLayout {
    /**
     * Last requested URI. It is kept even before the view is sized so onMeasure can load it later,
     * and setImageUrl compares against it to skip repeats.
     */
    private var imageUri: Uri? = null
    /**
     * Set on the first measure pass with positive width and height and never reset, so every later
     * loadImage call goes straight to Fresco.
     */
    private var sized: Boolean = false
    private val zoomableView: ZoomableDraweeView
    /**
     * Every call on it is a safe call, so while it is null the events are dropped, except taps,
     * which fall back to the default handling.
     */
    var listener: ImageBrowserListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Constructor
     *
     * @param context The context
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.NetImageView,
                defStyle, 0).recycle()

        zoomableView = ZoomableDraweeView(context, attrs, defStyle)
        zoomableView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        zoomableView.setIsLongpressEnabled(false)
        // Each scale change reports onSwipeDown and the end of the gesture reports onSwipeUp; the
        // scale factor itself is not passed on.
        zoomableView.setSwipeDownListener(object : ZoomableController.ScaleListener {

            // 下拉程度变化
            override fun onScaleChanged(scaleFactor: Float) {
                listener?.onSwipeDown()
            }

            override fun onScaleEnd(scaleFactor: Float) {
                listener?.onSwipeUp()
            }

        })
        zoomableView.setTapListener(object : ZoomGestureListener(zoomableView) {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                // With no listener the elvis falls back to ZoomGestureListener's own handling;
                // with one, the listener's return value decides.
                return listener?.onSingleTap(event) ?: super.onSingleTapConfirmed(event)
            }
        })
        addView(zoomableView)

        // The image is fitted to the centre with a 300 ms fade, using the zoomable view's colour
        // filter for the actual image.
        val hierarchy = GenericDraweeHierarchyBuilder.newInstance(resources)
                .setActualImageColorFilter(zoomableView.colorFilter)
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build()
        zoomableView.hierarchy = hierarchy
    }

    /**
     * As soon as the size is known, load the image
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = measuredHeight
        val width = measuredWidth
        // Every measure pass with a positive size and a stored URI calls loadImage again, each
        // time building a new controller.
        if (height > 0 && width > 0) {
            sized = true
            if (imageUri != null) {
                // The width and height defaults are read here, so the request uses the size just
                // measured.
                loadImage(imageUri!!)
            }
        }
    }

    fun setImageUrl(imageUrlStr: String?) {
        // A null or empty string returns early and leaves the current image in place.
        if (imageUrlStr.isNullOrEmpty()) return
        val imageUri = Uri.parse(imageUrlStr)
        // The same URI as the stored one returns early, so repeated calls with an identical string
        // build no new controller.
        if (this.imageUri == imageUri) return
        loadImage(imageUri, measuredWidth, measuredHeight)
    }

    /**
     * The default width and height are evaluated when the call is made, so they reflect the
     * measured size at that moment.
     */
    fun loadImage(
            imageUri: Uri,
            width: Int = measuredWidth,
            height: Int = measuredHeight
    ) {
        // Stored before the sized check, so a call made before layout is kept and replayed from
        // onMeasure.
        this.imageUri = imageUri
        if (!sized) {
            return
        }
        // For a view measured at 1080 by 1920, the request asks Fresco to decode the image at
        // about that size rather than its full size.
        val request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(ResizeOptions(width, height))
                .build()
        // setOldController lets Fresco reuse the existing controller instead of creating a fresh
        // one for every load.
        val controller = Fresco.newDraweeControllerBuilder()
                .setTapToRetryEnabled(false)
                .setOldController(zoomableView.controller)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                        listener?.onLoadSuccess()
                    }

                    // This goes through LogManager.error(Throwable), which passes fatal as false
                    // to every logger.
                    override fun onFailure(id: String?, throwable: Throwable?) {
                        LogManager.error(throwable)
                        listener?.onLoadFailed(throwable)
                    }
                })
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
        zoomableView.controller = controller.build()
    }

    interface ImageBrowserListener {
        // 单击
        fun onSingleTap(event: MotionEvent): Boolean

        // 下拉
        fun onSwipeDown()

        // 手指抬起
        fun onSwipeUp()

        // 图片加载成功
        fun onLoadSuccess()

        // 图片加载失败
        fun onLoadFailed(throwable: Throwable?)
    }
}
