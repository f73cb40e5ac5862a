/*
 * Carries related stocks and related cubes as two separate lists; stock entries may be null, but
 * cube entries may not.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose
import com.sollenex.android.stockmodule.model.ShortStock

data class RelatedData(
    @Expose var items: ArrayList<ShortStock?>,
    @Expose var cubes: ArrayList<RelatedCube>
)
