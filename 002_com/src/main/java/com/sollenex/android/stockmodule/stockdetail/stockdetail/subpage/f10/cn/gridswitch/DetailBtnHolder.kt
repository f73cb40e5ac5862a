package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.gridswitch

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.StockModuleResources
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn

/**
 * This uses the same selection styling as GridSwitchBtnHolder, plus a related label that is
 * toggled per item.
 */
internal class DetailBtnHolder(view: View) : BaseViewHolder(view) {

    private val itemBtn: TextView by bindView(StockModuleResources.IdRes2.item)
    private val related: TextView by bindView(StockModuleResources.IdRes2.concept_fitting_rank)

    /**
     * Every view touched here is set on both branches, so recycled rows carry no state over from
     * earlier items.
     */
    fun bind(itemData: GridSwitchBtn, mContext: Context) {
        itemBtn.text = if (TextUtils.isEmpty(itemData.tabName)) {
            "--"
        } else {
            itemData.tabName
        }
        if (itemData.isSelect) {
            itemBtn.setBackgroundResource(StockModuleResources.DrawableRes2.text_btn_mid_round_selected)
            itemBtn.setTextColor(ResourceUtil.getColor(StockModuleResources.ColorRes2.white))
        } else {
            itemBtn.setBackgroundResource(ResourceUtil.getThemeResourceId(StockModuleResources.Attr.text_btn_bg, mContext.theme))
            itemBtn.setTextColor(ResourceUtil.getThemeColor(StockModuleResources.Attr.attr_text_level3_color, mContext.theme))
        }
        // the related label is shown only for item type 2
        if (itemData.itemType == 2) {
            related.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the label takes no space for other item types.
            related.visibility = View.GONE
        }
    }
}
