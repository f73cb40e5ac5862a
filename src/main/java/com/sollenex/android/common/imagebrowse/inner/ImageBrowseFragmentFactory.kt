/*
 * Builds an ImageBrowseFragment whose arguments bundle carries the image url, its size, the status
 * and default flags, and, when known, the on-screen geometry of the thumbnail it opens from.
 */
package com.sollenex.android.common.imagebrowse.inner

import android.os.Bundle
import com.sollenex.android.common.imagebrowse.inner.ui.ImageBrowseFragment
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.business.community.model.PicSize

object ImageBrowseFragmentFactory {

    fun createFragment(
        url: String,
        position: ImageViewPosition?,
        size: PicSize?,
        fromStatus: Boolean,
        aDefault: Boolean
    ): ImageBrowseFragment {
        val bundle = Bundle()
        val fragment = ImageBrowseFragment()
        bundle.putString("extra_url", url)
        bundle.putBoolean("extra_is_from_status", fromStatus)
        bundle.putBoolean("extra_default", aDefault)
        bundle.putParcelable("extra_image_size", size)
        // A height of zero or less counts as no usable geometry, so none of the position keys nor
        // the move-to-origin flag are written.
        if (position != null && position.height > 0) {
            bundle.putInt("extra_position_left", position.left)
            bundle.putInt("extra_position_top", position.top)
            bundle.putInt("extra_position_width", position.width)
            bundle.putInt("extra_position_height", position.height)
            bundle.putParcelable("extra_position", position)
            bundle.putBoolean("extra_should_move_to_origin", true)
        }
        fragment.arguments = bundle
        return fragment
    }

}
