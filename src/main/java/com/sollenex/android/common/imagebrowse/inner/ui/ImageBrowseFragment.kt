/*
 * Shows one image: a preview bitmap first, then either a full-size bitmap in a zoomable, draggable
 * view or an animated GIF in a network image view. The arguments give the image URL and the
 * on-screen rectangle of the thumbnail it was opened from. parseArguments turns these into the
 * origin URL, a center point and scale factors, which the enter animation and the drag-to-close
 * view use. After the view is created, startImageLoad picks a path and drives an
 * ImageLoadPresenter, whose start, error and success callbacks come back through
 * OriginLoadCallbacks.Listener; taps, long presses and drag exits are forwarded to the host
 * activity.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.rensara.framework.image.SizedTransformer
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.PicUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.imagebrowse.inner.Callbacks
import com.sollenex.android.common.imagebrowse.inner.Constants
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.common.widget.DragSubsamplingScaleImageView
import com.sollenex.business.community.model.PicSize
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.temp.AppBaseFragment
import java.util.concurrent.atomic.AtomicBoolean

class ImageBrowseFragment : AppBaseFragment(), OriginLoadCallbacks.Listener {
    /**
     * URL used for the preview or GIF; parseArguments may rewrite it with StatusUtil.toLargeUrl.
     */
    private var mUrl: String? = null
    /**
     * Derived from the unmodified extra_url before any rewrite, and used for every full-size and
     * GIF load.
     */
    private var mOriginUrl: String? = null
    private var mOriginLeft: Int = 0
    private var mOriginTop: Int = 0
    private var mOriginWidth: Float = 0.toFloat()
    private var mOriginHeight: Float = 0.toFloat()
    private var mOriginCenterX: Float = 0.toFloat()
    private var mOriginCenterY: Float = 0.toFloat()
    /**
     * Ratio of the thumbnail width to the screen width, e.g. 360 / 1080 = 0.333; recomputed in
     * showOriginalScaleImage once the real bitmap size is known.
     */
    private var mScaleX: Float = 0.toFloat()
    private var mScaleY: Float = 0.toFloat()
    /**
     * Decides whether a tap or drag exit animates back to the thumbnail rectangle or dismisses the
     * page; read from arguments, then recomputed by showOriginalImage when a position is present.
     */
    private var mShouldMoveToOrigin: Boolean = false
    private var mIsFromStatus: Boolean = false
    private var mPosition: ImageViewPosition? = null

    private val mScaleImageView: DragSubsamplingScaleImageView by bindView(R.id.pic)
    private val mSmallImageView: ImageView by bindView(R.id.small_pic)
    private val mGifImageView: NetImageView by bindView(R.id.gif)
    private val mImageFailed: ImageView by bindView(R.id.failed)
    private val mRootView: RelativeLayout by bindView(R.id.root_view)
    private val mProgressView: ProgressBar by bindView(R.id.progress)

    /**
     * Makes the GIF view's height be set only on the first onLoaded after each showOriginalGif
     * call.
     */
    private var isSizeAdjusted: Boolean = false
    /**
     * Read from extra_default; when true the load starts without delay, the preview may run the
     * enter animation, and the full-size load is started once after the preview.
     */
    private val mDefaultFlag = AtomicBoolean(false)

    /**
     * 是否正在加载原图
     */
    var isLoadingOrigin: Boolean = false
        private set
    /**
     * Size from extra_image_size, used only by mLoadImageSize.
     */
    private var mImageSize: PicSize? = null

    /**
     * Requires arguments to be set; when extra_url is null or empty, the host activity is finished
     * and parseArguments is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments!!
        val url = bundle.getString("extra_url")
        if (url.isNullOrEmpty()) {
            this.activity!!.finish()
            return
        }
        parseArguments()
    }

    private fun parseArguments() {
        val bundle = arguments
        if (bundle != null) {
            mUrl = bundle.getString("extra_url")
            mPosition = bundle.getParcelable<Parcelable>("extra_position") as ImageViewPosition?
            mImageSize = bundle.getParcelable<Parcelable>("extra_image_size") as PicSize?
            mOriginLeft = bundle.getInt("extra_position_left")
            mOriginTop = bundle.getInt("extra_position_top")
            mOriginWidth = bundle.getInt("extra_position_width").toFloat()
            mOriginHeight = bundle.getInt("extra_position_height").toFloat()
            mShouldMoveToOrigin = bundle.getBoolean("extra_should_move_to_origin")
            mIsFromStatus = bundle.getBoolean("extra_is_from_status", false)
            mDefaultFlag.set(bundle.getBoolean("extra_default", false))
        }

        /**
         * 原始尺寸图 url 地址
         */
        mOriginUrl = StatusUtil.getOriginImageUrl(mUrl!!)

        // Center of the thumbnail rectangle, e.g. left 100 and width 360 give x = 280.
        mOriginCenterX = (mOriginLeft + mOriginWidth / 2).toFloat()
        mOriginCenterY = (mOriginTop + mOriginHeight / 2).toFloat()

        val screenWidth = DensityUtils.getScreenWidth(context!!).toFloat()
        val scaleHeight = mOriginHeight
        val scaleWidth = mOriginWidth
        mScaleX = scaleWidth / screenWidth
        // Thumbnail height over its height when fitted to screen width; algebraically this equals
        // mScaleX when both origin sizes are non-zero, e.g. 360 / (1080 × 360 / 360) = 0.333.
        mScaleY = scaleHeight / (screenWidth * scaleHeight / scaleWidth)

        // 按链接类型决定是否换成大图地址
        val url = mUrl
        // Either it is a GIF or it is not from a status: then only GIF or thumbnail-style URLs are
        // swapped for the large URL. Otherwise (a non-GIF status image) the swap always happens.
        if (StatusUtil.isGifUrl(url!!) || !mIsFromStatus) {
            val isModifyUrl = url.endsWith("gif", true)
                    || url.contains("thumb.jpg")
                    || url.contains("!w450x300.jpg")
                    || url.contains("!h300x450.jpg")
            if (isModifyUrl) {
                mUrl = StatusUtil.toLargeUrl(url)
            }
        } else {
            mUrl = StatusUtil.toLargeUrl(url)
        }

        LogManager.debug(
                "mUrl:" + mUrl
                        + "\nmOriginUrl:" + mOriginUrl
                        + "\nmPosition:" + mPosition
                        + "\nmOriginLeft:" + mOriginLeft
                        + "\nmOriginTop:" + mOriginTop
                        + "\nmOriginWidth:" + mOriginWidth
                        + "\nmOriginHeight:" + mOriginHeight
                        + "\nmShouldMoveToOrigin:" + mShouldMoveToOrigin
                        + "\nmIsFromStatus:" + mIsFromStatus
                        + "\nmOriginCenterX:" + mOriginCenterX
                        + "\nmOriginCenterY:" + mOriginCenterY
                        + "\nmScaleX:" + mScaleX
                        + "\nmScaleY:" + mScaleY
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_image_view, container, false)
    }

    /**
     * Scale view and listeners are configured before loading starts, so the origin geometry is
     * already in the view when the first image arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogManager.debug("onViewCreated")
        setupScaleView()
        setupListeners()
        // The load is posted with a 0 ms or 500 ms delay, and the isAdded check drops it if the
        // fragment was detached while it waited.
        mRootView.postDelayed({
            if (isAdded) startImageLoad()
        }, if (mDefaultFlag.get()) 0L else 500L)
    }

    /**
     * Host activity cast on each access; null when detached, and the cast fails if the activity
     * does not implement Callbacks.ActionListener.
     */
    private val listener: Callbacks.ActionListener?
        get() = activity as Callbacks.ActionListener?

    private fun startImageLoad() {
        // Resets the status first so that showImage's IMAGE_LOAD_ORIGIN_END check starts from a
        // clean state.
        mPresenter.loadStatus = Constants.ImageLoadStatus.IMAGE_LOAD_DEFAULT
        // Status GIFs and GIFs matched by isSnowballImageUrl go straight to the GIF view; other
        // isSnowballImageUrl images, and URLs already equal to the origin URL, skip the preview;
        // everything else shows the preview first.
        if (mIsFromStatus && StatusUtil.isGifUrl(mUrl!!)) {
            showOriginalGif()
        } else if (ImageBrowseUtils.isSnowballImageUrl(mUrl!!)) {
            if (StatusUtil.isGifUrl(mUrl!!)) {
                showOriginalGif()
            } else {
                mPresenter.loadOriginImage(mOriginUrl!!, mLoadImageSize)
            }
            LogManager.debug("beginLoad ->  isIMUrl")
        } else if (mOriginUrl == mUrl) {
            mPresenter.loadOriginImage(mOriginUrl!!, mLoadImageSize)
        } else {
            loadSmallImage()
            LogManager.debug("beginLoad ->  loadSmallImage")
        }
    }

    /**
     * 页面被选中时加载原图
     */
    fun loadOriginImage() {
        // Public entry for when the page is selected; it uses mOriginUrl, not mUrl, to choose
        // between GIF and bitmap.
        LogManager.debug("loadOriginImageWhenSelected")
        //如果不是个gif，则显示这个页面的原图
        if (StatusUtil.isGifUrl(mOriginUrl!!)) {
            showOriginalGif()
        } else {
            mPresenter.loadOriginImage(mOriginUrl!!, mLoadImageSize)
        }
    }

    private fun setupScaleView() {
        // These zoom limits are replaced in showOriginalScaleImage by values relative to the
        // fit-to-width scale.
        mScaleImageView.setMinimumScaleType(3)
        mScaleImageView.setMinScale(1f)
        mScaleImageView.setMaxScale(3f)
        mScaleImageView.setDoubleTapZoomDuration(200)
        mScaleImageView.setDoubleTapZoomScale(1.5f)
        mScaleImageView.setOriginLeft(mOriginLeft)
        mScaleImageView.setOriginTop(mOriginTop)
        mScaleImageView.setOriginWidth(mOriginWidth)
        mScaleImageView.setOriginHeight(mOriginHeight)
        mScaleImageView.setOriginCenterX(mOriginCenterX)
        mScaleImageView.setOriginCenterY(mOriginCenterY)
        // Passes the thumbnail aspect ratio, width over height.
        mScaleImageView.setOriginScale(mOriginWidth / mOriginHeight)
        // A long press flags the view's long-click state, asks the host to hide, and consumes the
        // event.
        mScaleImageView.setOnLongClickListener {
            mScaleImageView.setOnLongClickState(true)
            listener?.onHidden()
            true
        }
    }

    private fun setupListeners() {
        mGifImageView.setOnClickListener { listener?.onShown() }
        mGifImageView.setOnLongClickListener {
            listener?.onHidden()
            true
        }

        mRootView.setOnClickListener { listener?.onShown() }

        mScaleImageView.setOnAnimationFinishListener(object : DragSubsamplingScaleImageView.AnimationFinishListener {
            override fun onAnimationFinish(finished: Boolean) {
                listener?.onShown()
            }
        })

        mScaleImageView.setOnClickListener {
            // A click only forwards onShown while zoomed away from the minimum scale.
            if (mScaleImageView.scale != mScaleImageView.minScale) {
                listener?.onShown()
            }
        }

        mScaleImageView.setOnTapListener(object : DragSubsamplingScaleImageView.TapListener {
            override fun onTap(view: DragSubsamplingScaleImageView) {
                // Returns to the thumbnail only if mShouldMoveToOrigin holds and one of three
                // cases applies: not from a status, the image is not taller than the view, or the
                // thumbnail top is on screen (>= 0). Otherwise the page is dismissed.
                if (mShouldMoveToOrigin && (!mIsFromStatus || !mScaleImageView.isTallerThanView() || mOriginTop >= 0)) {
                    resetScaleView(view)
                } else {
                    listener?.onDismissed()
                }
            }
        })

        mScaleImageView.setOnExitListener(object : DragSubsamplingScaleImageView.ExitListener {
            override fun onExit(scaleView: DragSubsamplingScaleImageView, finalX: Float, finalY: Float, scale: Float, duration: Float) {
                // Same test as the tap handler, but a drag exit that does not return to the
                // thumbnail only tells the host to show.
                if (mShouldMoveToOrigin && (!mIsFromStatus || !mScaleImageView.isTallerThanView() || mOriginTop >= 0)) {
                    resetScaleView(scaleView)
                } else {
                    listener?.onShown()
                }
            }
        })
    }

    /**
     * This callback and the two below do nothing once the fragment is detached, so views are not
     * touched after detach.
     */
    override fun onLoadStart(imageUri: String) {
        if (isAdded) {
            LogManager.debug("开始加载原始图片loadOriginImage -> onLoadingOriginalStarted")
            isLoadingOrigin = true
            ImageBrowseUtils.setViewVisible(mProgressView, true)
        }
    }

    override fun onLoadError(imageUri: String, reason: String?) {
        if (isAdded) {
            LogManager.debug("开始加载原始图片loadOriginImage -> onLoadingOriginalFailed")
            isLoadingOrigin = false
            ImageBrowseUtils.setViewVisible(mProgressView, false)
            showFailed()
        }
    }

    override fun onLoadSuccess(imageUri: String, loadedImage: Bitmap) {
        if (isAdded) {
            LogManager.debug("开始加载原始图片loadOriginImage -> onLoadingOriginalComplete")
            isLoadingOrigin = false
            ImageBrowseUtils.setViewVisible(mProgressView, false)
            showOriginalImage(loadedImage)
        }
    }

    /**
     * Shows the progress bar and loads mUrl through the presenter as a preview before any
     * full-size load.
     */
    private fun loadSmallImage() {
        ImageBrowseUtils.setViewVisible(mProgressView, true)
        mPresenter.loadImage(mUrl!!, object : Callbacks.ImageLoadListener {
            override fun onImageLoaded(url: String?, bitmap: Bitmap?) {
                LogManager.debug("loadSmallImage -> onLoadingComplete")
                ImageBrowseUtils.setViewVisible(mProgressView, false)
                showImage(bitmap, object : Callbacks.Callback {
                    override fun onAction() {
                        // getAndSet makes the full-size load start only for the first callback
                        // while the flag is true. showImage has already read the flag before
                        // calling back, so the enter animation still sees it as true.
                        if (mDefaultFlag.getAndSet(false)) {
                            if (StatusUtil.isGifUrl(mUrl!!)) {
                                showOriginalGif()
                            } else {
                                mPresenter.loadOriginImage(mOriginUrl!!, mLoadImageSize)
                            }
                        }
                    }
                })
            }

            // When a file path arrives instead of a bitmap, the preview is skipped and the
            // full-size load starts right away.
            override fun onImageFileReady(uri: String?, path: String?) {
                LogManager.debug("loadSmallImage -> onLoadingFailed")
                ImageBrowseUtils.setViewVisible(mProgressView, false)
                mPresenter.loadOriginImage(mOriginUrl!!, mLoadImageSize)
            }

        })
    }

    /**
     * Computed once, on first use. It is null unless the estimated bitmap memory for mImageSize
     * exceeds 80% of available memory; then it is screen width by the proportional height, e.g.
     * 8000×6000 on a 1080 screen gives 1080 × 6000 / 8000 = 810.
     */
    private val mLoadImageSize: PicSize? by lazy {
        var ret: PicSize? = null
        val size = mImageSize
        if (size != null
                && PicUtil.estimateBitmapSize(size.width.toInt(), size.height.toInt()) > PicUtil.getAvailableMemory() * 0.8f) {
            val screenWidth = DensityUtils.getScreenWidth(context)
            ret = PicSize(screenWidth, screenWidth * size.height / size.width)
        }
        ret
    }

    private fun showImage(bitmap: Bitmap?, callback: Callbacks.Callback) {
        // Not attached, missing or recycled bitmap, or full-size image already shown: skip the
        // preview and just run the callback.
        if (!isAdded || bitmap == null || bitmap.isRecycled
                || mPresenter.loadStatus == Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_END) {
            callback.onAction()
            return
        }
        mSmallImageView.visibility = View.VISIBLE
        mSmallImageView.setOnClickListener { listener?.onShown() }
        mScaleImageView.visibility = View.GONE
        // The enter animation runs only for a bitmap that does not fit the screen, when a position
        // exists and mDefaultFlag is set; otherwise the bitmap is shown in place and the callback
        // runs at once.
        if (!ImageBrowseUtils.isFitInScreen(context, bitmap)
                && mPosition != null && mDefaultFlag.get()) {
            val largeParams = mSmallImageView.layoutParams as RelativeLayout.LayoutParams
            largeParams.width = mOriginWidth.toInt()
            // The preview starts at the thumbnail width with the bitmap's aspect ratio, e.g. width
            // 360 and a 1000×2000 bitmap give height 720.
            largeParams.height = (largeParams.width * bitmap.height / bitmap.width)
            largeParams.leftMargin = mOriginLeft
            // Centers the preview vertically on the thumbnail, e.g. top 500, height 360 and
            // preview height 720 give 500 + 180 − 360 = 320.
            largeParams.topMargin = (mOriginTop + mOriginHeight / 2 - largeParams.height / 2).toInt()
            if (mIsFromStatus) {
                // For status images, the bottom margin takes whatever screen height remains below
                // the preview.
                largeParams.bottomMargin = DensityUtils.getScreenHeight(context) - largeParams.height - largeParams.topMargin
            }
            mSmallImageView.layoutParams = largeParams
            mSmallImageView.setImageBitmap(bitmap)
            ImageBrowseUtils.animateToPosition(mRootView, mSmallImageView, mOriginCenterX, mOriginCenterY, mScaleX, mScaleY, object : Callbacks.AnimatorAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The callback runs only after the animation ends, so the full-size load
                    // follows the enter animation.
                    callback?.onAction()
                }
            })
        } else {
            mSmallImageView.setImageBitmap(bitmap)
            callback?.onAction()
        }
        mRootView.setBackgroundColor(ResourceUtil.getColor(R.color.black))
    }

    /**
     * Hides both bitmap views and shows the failure icon; tapping it asks the host to show.
     */
    private fun showFailed() {
        mRootView.setBackgroundColor(resources.getColor(R.color.black))
        mScaleImageView.visibility = View.GONE
        mSmallImageView.visibility = View.GONE
        mImageFailed.visibility = View.VISIBLE
        mImageFailed.setOnClickListener {
            listener?.onShown()
        }
        LogManager.debug("showFailed -> mLoadStatus = IMAGE_LOAD_ORIGIN_FAIL")
    }

    private fun showOriginalImage(loadedImage: Bitmap?) {
        if (!isAdded || loadedImage == null || loadedImage.isRecycled) {
            return
        }
        // Even after a bitmap has loaded, a GIF URL is passed to the GIF view so it animates.
        if (StatusUtil.isGifUrl(mUrl!!)) {
            showOriginalGif()
            LogManager.debug("showOriginalImage -> showOriginalGifImage")
        } else {
            showOriginalScaleImage(loadedImage)
            LogManager.debug("showOriginalImage -> showOriginalScaleImage")
        }
        // Fitted height = image height / width × screen width, e.g. 1000×2000 on a 1080 screen
        // gives 2160. This runs after showOriginalScaleImage, so the drag scale chosen there used
        // the earlier flag, while later taps and exits use this value.
        mPosition?.let {
            val calculateHeight = loadedImage.height.toFloat() / loadedImage.width * DensityUtils.getScreenWidth(context)
            LogManager.debug("show height $calculateHeight, origin height ${it.height}")
            //判断原图按屏宽显示的高度是否大于原始位置的高度
            mShouldMoveToOrigin = (calculateHeight > it.height)
        }
        // From now on, showImage ignores any late preview bitmap and only runs its callback.
        mPresenter.loadStatus = Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_END
        LogManager.debug("showOriginalImage -> mLoadStatus = IMAGE_LOAD_ORIGIN_END")
    }

    private fun showOriginalGif() {
        mGifImageView.visibility = View.VISIBLE
        mScaleImageView.visibility = View.GONE
        // Cleared so the first onLoaded of this load resizes the GIF view.
        isSizeAdjusted = false
        try {
            ImageBrowseUtils.setViewVisible(mProgressView, true)
            mGifImageView.transformer = SizedTransformer(0, 0)
            mGifImageView.setListener(object : NetImageView.LoadListener {
                override fun onFailed(e: Throwable?) {
                    ImageBrowseUtils.setViewVisible(mProgressView, false)
                    showFailed()
                }

                override fun onLoaded(width: Int?, height: Int?, isGif: Boolean) {
                    // The preview stays visible for 200 ms after the GIF arrives, then is hidden.
                    mSmallImageView.postDelayed({ mSmallImageView.visibility = View.GONE }, 200)
                    ImageBrowseUtils.setViewVisible(mProgressView, false)
                    if (!isSizeAdjusted) {
                        val layoutParams = mGifImageView.layoutParams
                        // GIF view height = screen width × height / width, e.g. 1080 × 300 / 400 =
                        // 810.
                        layoutParams.height = (DensityUtils.getScreenWidth(context).toFloat() * height!! / width!!).toInt()
                        mGifImageView.layoutParams = layoutParams
                        isSizeAdjusted = true
                    }
                }
            })
            mGifImageView.setAutoPlay(true)
            // The loader method depends on ImageBrowseUtils.containsSlash(mUrl); both load
            // getLoadUrl().
            if (ImageBrowseUtils.containsSlash(mUrl)) {
                mGifImageView.loadImage(getLoadUrl())
            } else {
                mGifImageView.load(getLoadUrl())
            }
        } catch (e: Exception) {
            // Load errors thrown here are only printed; the black background is still set below.
            e.printStackTrace()
        }

        mRootView.setBackgroundColor(ResourceUtil.getColor(R.color.black))
    }

    /**
     * The GIF path always loads the origin URL after the presenter resolves it.
     */
    fun getLoadUrl(): String {
        return mPresenter.resolveUrl(mOriginUrl!!)
    }

    private fun showOriginalScaleImage(bitmap: Bitmap) {
        mGifImageView.visibility = View.GONE
        mSmallImageView.visibility = View.GONE
        mScaleImageView.visibility = View.VISIBLE
        val imageWidth = bitmap.width.toFloat()
        val imageHeight = bitmap.height.toFloat()
        mScaleImageView.setImageWidth(imageWidth)
        mScaleImageView.setImageHeight(imageHeight)

        val screenWidth = DensityUtils.getScreenWidth(context!!).toFloat()
        // Fit-to-width scale, e.g. 1080 / 2160 = 0.5; zoom limits below are multiples of it.
        val minScale = screenWidth / imageWidth
        // Thumbnail height over the fitted image height, e.g. 360 / (1080 × 4320 / 2160) = 360 /
        // 2160 = 0.167.
        val dragColseScaleY = mOriginHeight / (screenWidth * imageHeight / imageWidth)
        mScaleX = mOriginWidth / screenWidth
        mScaleY = dragColseScaleY
        //设置等比截取缩放到全屏时候的mode
        mScaleImageView.setMinScale(minScale)

        if (mShouldMoveToOrigin) {
            // Square thumbnail: use the larger of the two ratios. Tall image, or image narrower
            // than the thumbnail's aspect: use the width ratio. Otherwise: use the height ratio.
            if (mOriginHeight == mOriginWidth) {
                mScaleImageView.setMinScaleForDrag(if (mScaleX >= mScaleY) mScaleX else mScaleY)
            } else if (imageHeight > imageWidth
                    || imageWidth / imageHeight < mOriginWidth / mOriginHeight) {
                mScaleImageView.setMinScaleForDrag(mScaleX)
            } else {
                mScaleImageView.setMinScaleForDrag(mScaleY)
            }
        } else {
            // Without a return to the thumbnail, dragging can shrink the image to half size.
            mScaleImageView.setMinScaleForDrag(0.5f)
        }

        // Double tap zooms to 1.5× and the maximum zoom is 3× the fit-to-width scale, e.g. 0.75
        // and 1.5 for a minScale of 0.5.
        mScaleImageView.setDoubleTapZoomScale(minScale * 1.5f)
        mScaleImageView.maxScale = minScale * 3f
        // Starts at the fit-to-width scale with the top-left corner as the center point.
        mScaleImageView.setImage(ImageSource.bitmap(bitmap), ImageViewState(minScale, PointF(0f, 0f), 0))

        // 稍后将根布局背景设为透明
        Handler().postDelayed( {
            mRootView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent))
        }, 10)
    }

    private fun resetScaleView(view: DragSubsamplingScaleImageView) {
        // Hands the return-to-thumbnail animation to the drag view; its finish listener then calls
        // onShown.
        view.animateFinish()
    }

    override fun onDestroy() {
        // The presenter is released before the superclass teardown; because it is lazy, it is
        // created here if no load ever used it.
        mPresenter.release()
        super.onDestroy()
    }

    /**
     * Created on first access and bound to this fragment as its listener.
     */
    private val mPresenter: ImageLoadPresenter by lazy {
        ImageLoadPresenter(this@ImageBrowseFragment)
    }

    companion object {

        private val TAG = ImageBrowseFragment::class.java.simpleName
    }
}
