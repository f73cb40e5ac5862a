/*
 * Binds one GridSwitchBtn onto a button cell that also carries a related label. The tab name
 * becomes the button text, the selection flag picks the background and text colour, and the item
 * type decides whether the label shows.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.gridswitch

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn

internal class DetailBtnHolder(view: View) : BaseViewHolder(view) {

    private val itemBtn: TextView by bindView(R.id.item)
    private val related: TextView by bindView(R.id.concept_fitting_rank)

    /**
     * Every property is set in both branches, so a recycled view never keeps the look of the item
     * it showed before.
     */
    fun bind(itemData: GridSwitchBtn, mContext: Context) {
        itemBtn.text = if (TextUtils.isEmpty(itemData.tabName)) {
            "--"
        } else {
            itemData.tabName
        }
        if (itemData.isSelect) {
            itemBtn.setBackgroundResource(R.drawable.text_btn_mid_round_selected)
            itemBtn.setTextColor(ResourceUtil.getColor(R.color.white))
        } else {
            // Unselected styling is read from theme attributes of the given context, so it follows
            // the active theme, while the selected look is fixed.
            itemBtn.setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr.text_btn_bg, mContext.theme))
            itemBtn.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, mContext.theme))
        }
        // the related label is shown only for item type 2
        if (itemData.itemType == 2) {
            related.visibility = View.VISIBLE
        } else {
            related.visibility = View.GONE
        }
    }
}
