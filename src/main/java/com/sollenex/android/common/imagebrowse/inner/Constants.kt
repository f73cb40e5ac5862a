/*
 * Holds the load states of the original image, each carrying an index equal to its declaration
 * order.
 */
package com.sollenex.android.common.imagebrowse.inner

internal object Constants {

    /**
     * 原图加载状态
     */
    enum class ImageLoadStatus(val index: Int) {
        IMAGE_LOAD_DEFAULT(0),
        IMAGE_LOAD_ORIGIN_START(1),
        IMAGE_LOAD_ORIGIN_END(2),
        IMAGE_LOAD_ORIGIN_FAIL(3);
    }

}
