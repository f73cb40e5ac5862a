/*
 * Pages one ImageBrowseFragment per URL, each built by ImageBrowseFragmentFactory from its URL,
 * position, size and an "initial page" flag. It tracks the primary fragment as currentFragment,
 * which the activity reads when saving. When the primary page changes after the first one is set,
 * it asks the new fragment to load its original image.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseFragmentFactory
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.business.community.model.PicSize

internal class ImagePagerAdapter(
    fm: FragmentManager,
    private val imagePositions: List<ImageViewPosition>?,
    private val urls: List<String>,
    private val imageSizes: List<PicSize>?,
    private val isFromStatus: Boolean,
    private val initialPosition: Int
) :
    FragmentPagerAdapter(fm) {

    var currentFragment: ImageBrowseFragment? = null
        private set

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        // The first primary item is only recorded. Each later change starts loadOriginImage on the
        // newly shown fragment, so the initial page does not load its original through this path.
        if (item != currentFragment) {
            if (currentFragment != null) {
                (item as ImageBrowseFragment).loadOriginImage()
            }
            currentFragment = item as ImageBrowseFragment
        }
    }

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        val url = urls[position]
        // The view position is looked up by URL, not by index.
        val imgPos = ImageBrowseUtils.findPosition(imagePositions, urls[position])
        // A non-null imageSizes list is indexed by page position, so it needs at least as many
        // entries as urls. The last argument is true for exactly one page, the one at
        // initialPosition.
        return ImageBrowseFragmentFactory.createFragment(url, imgPos, imageSizes?.get(position), isFromStatus, position == initialPosition)
    }

    override fun getCount(): Int {
        return urls.size
    }
}
