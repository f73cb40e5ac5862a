/*
 * Registers the button cell with the multi-type adapter as view type 2, inflating its own layout
 * and handing each non-null item to DetailBtnHolder for binding.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.gridswitch

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn

class DetailBtnProvider : BaseItemProvider<GridSwitchBtn, BaseViewHolder>() {

    override fun layout(): Int {
        return R.layout.widget_f10_cn_detail_btu_item_view
    }

    override fun viewType(): Int {
        return 2
    }

    /**
     * A new holder wraps the row's itemView on every call, and a null item skips binding.
     */
    override fun convert(helper: BaseViewHolder?, data: GridSwitchBtn?, position: Int) {
        data?.let { DetailBtnHolder(helper!!.itemView).bind(it, mContext) }
    }

}
