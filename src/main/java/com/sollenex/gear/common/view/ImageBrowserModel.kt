/*
 * Holds one page's image URL and whether a loading bar is shown for it.
 */
package com.sollenex.gear.common.view

data class ImageBrowserModel(
    @JvmField var imageUrl: String,
    /** 是否显示 ProgressBar */
    @JvmField var showProgress: Boolean
)
