/*
 * Registers the plain switch button as view type 1 with its own layout, and binds each non-null
 * item through a fresh GridSwitchBtnHolder over the row's itemView.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.gridswitch

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn

class GridSwitchBtnProvider : BaseItemProvider<GridSwitchBtn, BaseViewHolder>() {

    override fun layout(): Int {
        return R.layout.item_grid_switch_btn
    }

    override fun viewType(): Int {
        return 1
    }

    /**
     * Null data leaves the row as it was.
     */
    override fun convert(helper: BaseViewHolder?, data: GridSwitchBtn?, position: Int) {
        data?.let { GridSwitchBtnHolder(helper!!.itemView).bind(it, mContext) }
    }

}
