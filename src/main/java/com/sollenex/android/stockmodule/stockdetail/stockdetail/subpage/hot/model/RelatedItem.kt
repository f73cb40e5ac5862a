/*
 * Pairs an optional stock with an optional cube; either may be null.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.sollenex.android.stockmodule.model.ShortStock

data class RelatedItem(val stock: ShortStock?, val cube: RelatedCube?)
