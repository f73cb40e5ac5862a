/*
 * Collects the viewer's launch options through chained setters and turns them into an Intent for
 * ImageBrowseActivity in start. Setters only store values, so they may be called in any order
 * before start; unset options either keep the defaults here or are left out of the Intent.
 */
package com.sollenex.android.common.imagebrowse.inner

import android.content.Intent
import com.sollenex.android.R
import com.sollenex.android.common.imagebrowse.ImageBrowse
import com.sollenex.android.common.imagebrowse.inner.ui.ImageBrowseActivity
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.business.community.model.PicSize

class ImageBrowseBuilder(private val mImageBrowse: ImageBrowse) {

    private var positions: ArrayList<ImageViewPosition?>? = null
    private var url: String? = null
    private var currentUrl: String? = null
    private var originSizes: List<PicSize>? = null
    private var fromStatus: Boolean = false
    private var showNumber: Boolean? = null

    /**
     * Enter and exit transition resources applied after the launch; setAnimResIds replaces both at
     * once.
     */
    private var animResIds: IntArray = intArrayOf(
        R.anim.default_fade_in,
        R.anim.default_fade_out
    )

    fun setPositions(positions: ArrayList<ImageViewPosition?>?): ImageBrowseBuilder {
        this.positions = positions
        return this
    }

    fun setUrl(url: String?): ImageBrowseBuilder {
        this.url = url
        return this
    }

    fun setCurrentUrl(currentUrl: String?): ImageBrowseBuilder {
        this.currentUrl = currentUrl
        return this
    }

    fun setFromStatus(fromStatus: Boolean): ImageBrowseBuilder {
        this.fromStatus = fromStatus
        return this
    }

    fun setAnimResIds(inAnimResId: Int, outAnimResId: Int): ImageBrowseBuilder {
        this.animResIds = intArrayOf(inAnimResId, outAnimResId)
        return this
    }

    fun setShowNumber(showNumber: Boolean): ImageBrowseBuilder {
        this.showNumber = showNumber
        return this
    }

    fun setOriginSizes(originSizes: List<PicSize>): ImageBrowseBuilder {
        this.originSizes = originSizes
        return this
    }

    fun start() {
        // Nothing launches when the weakly held activity has been collected or was never given.
        if (mImageBrowse.getActivity() == null) {
            return
        }
        // Both url strings must be non-empty, otherwise the call returns without any message.
        if (url.isNullOrEmpty() || currentUrl.isNullOrEmpty()) {
            return
        }

        val intent = Intent(mImageBrowse.getActivity(), ImageBrowseActivity::class.java)
        intent.putExtra("extra_urls", url)
        intent.putExtra("extra_current_url", currentUrl)
        intent.putExtra("extra_is_from_status", fromStatus)
        intent.putExtra("extra_image_position", positions)
        // The list is copied into an ArrayList because putParcelableArrayListExtra takes only that
        // type; a null list adds no extra.
        originSizes?.let {
            intent.putParcelableArrayListExtra("extra_image_size", ArrayList(it))
        }
        // An unset showNumber writes no key, so the receiving side finds it absent rather than
        // false.
        showNumber?.let { intent.putExtra("extra_show_number", it) }

        mImageBrowse.getActivity()?.startActivity(intent)
        // overridePendingTransition has to follow startActivity to apply to this launch.
        mImageBrowse.getActivity()?.overridePendingTransition(animResIds[0], animResIds[1])
    }
}
