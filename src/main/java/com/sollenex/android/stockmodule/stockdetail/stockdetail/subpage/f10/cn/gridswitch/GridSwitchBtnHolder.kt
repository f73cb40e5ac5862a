/*
 * Styles a single switch button from a GridSwitchBtn. Empty or null tab names show "--", and the
 * selection flag chooses between a fixed selected drawable with white text and a theme-resolved
 * background and text colour.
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

internal class GridSwitchBtnHolder(view: View) : BaseViewHolder(view) {

    private val itemBtn: TextView by bindView(R.id.switch_button_item)

    fun bind(itemData: GridSwitchBtn, mContext: Context) {
        itemBtn.text = if (TextUtils.isEmpty(itemData.tabName)) {
            "--"
        } else {
            itemData.tabName
        }
        // Both branches set background and colour, so a recycled view never keeps the previous
        // item's state.
        if (itemData.isSelect) {
            itemBtn.setBackgroundResource(R.drawable.text_btn_mid_round_selected)
            itemBtn.setTextColor(ResourceUtil.getColor(R.color.white))
        } else {
            itemBtn.setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr.text_btn_bg, mContext.theme))
            itemBtn.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, mContext.theme))
        }
    }
}
