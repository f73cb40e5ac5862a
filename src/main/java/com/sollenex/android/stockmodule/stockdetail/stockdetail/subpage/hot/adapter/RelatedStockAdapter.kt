/*
 * Shows a given list of RelatedItem entries as either stock rows or cube rows, with one registered
 * provider for each. init must call finishInitialize so the providers get registered.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RelatedItem
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider.CubeItemProvider
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider.StockItemProvider

/**
 *   相关个股、相关组合
 */
class RelatedStockAdapter(
    data: List<Any>
) : MultipleItemRvAdapter<Any, BaseViewHolder>(
    data
) {

    companion object {
        const val TYPE_STOCK = 0
        const val TYPE_CUBE = 1
    }

    init {
        finishInitialize()
    }

    override fun getViewType(t: Any): Int {
        return resolveViewType(t as RelatedItem)
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(StockItemProvider())
        mProviderDelegate.registerProvider(CubeItemProvider())
    }

    /**
     * Whether cube is null is the only test: any item with a non-null cube is a cube row, and
     * every other item is a stock row.
     */
    protected fun resolveViewType(item: RelatedItem): Int {
        return if (item.cube != null) {
            TYPE_CUBE
        } else {
            TYPE_STOCK
        }
    }


}
