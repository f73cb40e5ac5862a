/*
 * Holds one banner's image address and link address, either of which may be null.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose

data class Banner (
    @Expose var imageUrl: String?,
    @Expose var linkUrl: String?
)
