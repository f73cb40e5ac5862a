/*
 * Shows a post's images as a grid. bind splits the comma-separated picture field into sized URLs
 * and picks a column count from the number of images. It then attaches an adapter whose click
 * handler collects each grid cell's screen position and opens the image browser at the tapped URL.
 * createImagePosition and buildImageUrls serve that path only, and bind does nothing when the
 * status has no pictures.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.sollenex.android.R
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.imagebrowse.ImageBrowse
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.common.widget.NoScrollGridView
import com.sollenex.android.community.adapter.StatusImageAdapter
import com.sollenex.business.community.model.PicSize
import com.sollenex.android.community.model.Status
import com.sollenex.gear.util.TextFormatter

class PDMultipleImageView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.cmy_status_detail_multi_image, this)
    }

    /**
     * Records the cell's on-screen rectangle, which goes to the image browser with its URL.
     */
    private fun createImagePosition(url: String, v: View): ImageViewPosition {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val screenX = location[0]
        val screenY = location[1]

        return ImageViewPosition(url, screenX, screenY, v.width, v.height)
    }

    private fun buildImageUrls(pic: String, picSizes: List<PicSize>): List<String> {
        // Index i of the split list pairs with picSizes[i]; images past the end of picSizes get
        // the small suffix. For example, "a,b" with one large size gives a's built URL with
        // !custom660.jpg and b's with !custom300.jpg.
        return pic.split(",").mapIndexed { idx, url ->
            var picUrl = StatusUtil.buildImageUrl(url)
            picUrl += if (idx < picSizes.size && StatusUtil.isLargePic(picSizes[idx])) {
                "!custom660.jpg"
            } else {
                "!custom300.jpg"
            }
            picUrl
        }
    }

    fun bind(status: Status, activity: Activity) {
        /**
         * 状态详情页图片列表
         */
        if (status.pic != null) {
            val pic = status.pic
            val picSizes = status.picSizes
            val list = buildImageUrls(pic, picSizes)
            if (list.isEmpty()) {
                return
            }
            val gvImage = findViewById<NoScrollGridView>(R.id.gv_images)!!
            // One image uses one column, two or four use two (four become a 2x2 grid), and any
            // other count uses three.
            when (list.size) {
                1 -> gvImage.numColumns = 1
                2, 4 -> gvImage.numColumns = 2
                else -> gvImage.numColumns = 3
            }
            val adapter = StatusImageAdapter(activity, list, status.picSizes)
            adapter.setListener(object : StatusImageAdapter.ImageClickListener {
                override fun onImageClicked(imageView: FrameLayout, url: String) {
                    val positions = ArrayList<ImageViewPosition>()
                    // Positions are read at click time, so they match where the cells sit on
                    // screen when tapped.
                    for (i in list.indices) {
                        val childAt = gvImage.getChildAt(i)
                        positions.add(createImagePosition(list[i], childAt))
                    }

                    // The browser gets all URLs joined with commas and their positions in the same
                    // order, and starts at the tapped URL.
                    ImageBrowse.fromContext(context).builder()
                            .setCurrentUrl(url)
                            .setUrl(TextFormatter.join(list, ","))
                            .setPositions(ArrayList<ImageViewPosition?>(positions))
                            .setAnimResIds(R.anim.default_fade_in, 0)
                            .start()
                }
            })
            gvImage.adapter = adapter
            gvImage.isFocusable = false
        }
    }
}
