/*
 * Shows a list of GridSwitchBtn items in a multi-type RecyclerView adapter. Each item's itemType
 * decides which of the two registered providers draws it, and registerItemProvider puts those
 * providers into mProviderDelegate.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.gridswitch.DetailBtnProvider
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.gridswitch.GridSwitchBtnProvider

class GridSwitchBtnAdapter(data: List<GridSwitchBtn>) : MultipleItemRvAdapter<GridSwitchBtn, BaseViewHolder>(data) {
    init {
        // Runs in init so that provider registration finishes during construction, before any item
        // is bound.
        finishInitialize()
    }

    /**
     * The empty-list constructor relies on the primary constructor to call finishInitialize and complete provider setup.
     */
    constructor() : this(ArrayList())

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(GridSwitchBtnProvider())
        mProviderDelegate.registerProvider(DetailBtnProvider())
    }

    /**
     * Returns the item's own itemType, so choosing a provider depends only on the model.
     */
    override fun getViewType(item: GridSwitchBtn): Int {
        return item.itemType
    }
}
