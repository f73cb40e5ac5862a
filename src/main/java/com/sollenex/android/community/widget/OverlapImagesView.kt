/*
 * Draws a row of overlapping circular avatars from a list of image URLs next to a text label,
 * using a layout inflated into this FrameLayout. Callers first hand over the URL list (and
 * optionally a cap on how many to show), then call layoutImages or layoutImagesWithDefault, which
 * rebuilds the avatar container each time. Each avatar shows a placeholder drawable at once and
 * swaps in its bitmap when the load finishes. Every load subscription goes into one shared
 * CompositeDisposable, which is cleared when the view leaves the window.
 */
package com.sollenex.android.community.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.util.ResourceUtil
import io.reactivex.disposables.CompositeDisposable

class OverlapImagesView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.overlap_images_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.overlap_images_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.overlap_images_view, this)
    }

    private val mImagesContainer: RelativeLayout by bindView(R.id.over_lap_images)
    private val mDetailInfo: TextView by bindView(R.id.detail_info)
    /**
     * Stays null until setImagesUrls runs; while it is null or empty, layoutImages does nothing.
     */
    private var imagesUrls: ArrayList<String>? = null
    private val disposables = CompositeDisposable()
    /**
     * Cap on how many avatars are drawn; extra URLs are ignored.
     */
    private var imagesNum = 3
    /**
     * 0 means use the profile_blue_48 placeholder; once layoutImagesWithDefault sets it, it also
     * applies to later layoutImages calls.
     */
    private var defaultImage = 0

    /**
     * Only stores the list; nothing is drawn until layoutImages runs.
     */
    fun setImagesUrls(imagesUrlList: ArrayList<String>) {
        imagesUrls = imagesUrlList
    }

    /**
     * Takes effect on the next layoutImages call.
     */
    fun setImagesNum(mNum: Int) {
        imagesNum = mNum
    }

    fun setDetailInfo(info: String, textSize: Float, color: Int) {
        mDetailInfo.text = info
        // The TextView textSize property is in sp units.
        mDetailInfo.textSize = textSize
        mDetailInfo.setTextColor(color)
    }

    @SuppressLint("CheckResult")
    private fun createAvatar(url: String?, margin: Float, size: Float): CircleImageView {
        // size is in dp and is converted to pixels for both width and height, so every avatar is
        // square.
        var layoutParams = RelativeLayout.LayoutParams(DensityUtils.dip2px(size).toInt(), DensityUtils.dip2px(size).toInt())
        // Every avatar is aligned to the container's right edge, so the right margin alone sets
        // how far left each one sits.
        layoutParams.setMargins(0, 0, margin.toInt(), 0)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        val imageView = CircleImageView(context)
        // Requires the view's context to be an Activity for this cast.
        imageView.setBorderColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level9, context as Activity))
        imageView.setBorderWidth(DensityUtils.dip2px(2f).toInt())
        imageView.layoutParams = layoutParams
        var drawable: Drawable = ResourceUtil.getDrawable(R.drawable.profile_blue_48)
        if (defaultImage != 0) {
            drawable = ResourceUtil.getDrawable(defaultImage)
        }
        imageView.setImageDrawable(drawable)

        // A null or empty URL keeps the placeholder; a failed load is logged and also keeps it.
        url?.let {
            if (!TextUtils.isEmpty(url)) {
                disposables.add(
                    ImageLoader.loadBitmap(ImageRequest2().url(it))
                        .subscribe(imageView::setImageBitmap, LogManager::e)
                )
            }
        }

        return imageView
    }

    /**
     * With deltaOffset 20px and three avatars, right margins are 0, 20, 40 (reverse: 40, 20, 0).
     * Later children draw on top, so without reverse the leftmost avatar is on top; with reverse
     * the rightmost one is.
     */
    fun layoutImages(overlap: Float, size: Float, reverse: Boolean) {
        imagesUrls?.let {
            if (it.size > 0) {
                val deltaOffset = DensityUtils.dip2px(overlap)
                // showNum is the smaller of the list size and imagesNum.
                val showNum = if (it.size > imagesNum) {
                    imagesNum
                } else {
                    it.size
                }
                // Drops the avatars from any earlier call so repeated calls do not stack views.
                mImagesContainer.removeAllViews()
                // reverse 时第一张头像的右边距最大
                for (i in 0 until showNum) {
                    val avatar = createAvatar(it[i], if (reverse) deltaOffset * (showNum - i - 1) else deltaOffset * i, size)
                    mImagesContainer.addView(avatar as View?)
                }
                // The container is one avatar wide plus one offset per extra avatar: a 80px
                // avatar, 20px offset and 3 avatars give 120px.
                mImagesContainer.layoutParams.width = (DensityUtils.dip2px(size) + deltaOffset * (showNum - 1)).toInt()
            }
        }
    }

    fun layoutImagesWithDefault(overlap: Float, size: Float, reverse: Boolean, defaultImageRes: Int) {
        // Set before layoutImages so createAvatar picks it up.
        this.defaultImage = defaultImageRes
        layoutImages(overlap, size, reverse)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() cancels pending loads but keeps the container usable, so avatars built after
        // reattaching can still register their loads.
        if (!disposables.isDisposed) {
            disposables.clear()
        }
    }
}
