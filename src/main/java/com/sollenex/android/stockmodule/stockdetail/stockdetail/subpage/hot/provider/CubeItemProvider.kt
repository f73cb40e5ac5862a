/*
 * Binds a related-cube row in a multi-type list adapter, and this provider answers view type 1
 * with its own layout. convert fills a tag, a name, a change percent and a description from the
 * item's cube. applyCubeColors then tints the whole row and the tag by the sign of that percent.
 * Which sign counts as red or green depends on a shared StockColor flag.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RelatedItem
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils

class CubeItemProvider : BaseItemProvider<RelatedItem, BaseViewHolder>() {

    override fun layout(): Int {
        return R.layout.related_cube_item_view
    }

    /**
     * The adapter routes items of type 1 to this provider, while StockItemProvider answers type 0.
     */
    override fun viewType(): Int {
        return 1
    }

    /**
     * Only items with a non-null cube are bound. For a null cube no view is touched.
     */
    override fun convert(helper: BaseViewHolder, data: RelatedItem, position: Int) {
        data.cube?.let { cube ->
            val cubeTag = helper.getView<XmlCustomTextView>(R.id.cube_tag)
            // The tag shows one of two fixed labels: the first when the symbol contains the
            // substring SP anywhere, the second otherwise.
            cubeTag.text = if (cube.symbol.contains("SP")) "实盘" else "组合"

            val cubeName = helper.getView<TextView>(R.id.cube_name)
            cubeName.text = cube.name

            val cubePrice = helper.getView<TextView>(R.id.cube_price)
            // The percent is formatted by StockUtils and gets a literal % appended. The same
            // percent drives this text color and the row colors applied below.
            val changeText = StockUtils.formatNumber(cube.percent, 2, true, true) + "%"
            cubePrice.text = changeText
            cubePrice.setTextColor(StockColor.instance().resolveCode(cube.percent))

            val cubeDesc = helper.getView<TextView>(R.id.cube_desc)
            cubeDesc.text = cube.desc

            // Runs after the texts so the row background and tag colors follow the sign of the
            // percent just shown.
            applyCubeColors(helper.itemView, cubeTag, cube.percent)
        }
    }

    /**
     * Makes a three-way choice on the sign of percent, and exactly 0 goes gray in both branches.
     * With isVersionChanged true, positive takes the red background and red tag and negative takes
     * green. With it false the two are swapped, so percent 1.5 gives a green row and a green tag.
     * The tag's background and text color always come from the same color family as the row
     * background.
     */
    private fun applyCubeColors(view: View, tag: XmlCustomTextView, percent: Double) {
        val stockColor = StockColor.instance()

        if (stockColor.isVersionChanged) {
            // 遵循股价颜色切换
            if (percent > 0) {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_red, view.context
                )
                tag.setDefaultBackgroundColor(ResourceUtil.getColor(R.color.red_tran10))
                tag.setDefaultTextColor(ResourceUtil.getColor(R.color.red))
            } else if (percent < 0) {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_green, view.context
                )
                tag.setDefaultBackgroundColor(ResourceUtil.getColor(R.color.green_tran10))
                tag.setDefaultTextColor(ResourceUtil.getColor(R.color.grn))
            } else {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_gray, view.context
                )
                tag.setDefaultBackgroundColor(ResourceUtil.getColor(R.color.color_1955555))
                tag.setDefaultTextColor(ResourceUtil.getColor(R.color.blk_level2))
            }
        } else {
            if (percent > 0) {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_green, view.context
                )
                tag.setDefaultBackgroundColor(ResourceUtil.getColor(R.color.green_tran10))
                tag.setDefaultTextColor(ResourceUtil.getColor(R.color.grn))
            } else if (percent < 0) {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_red, view.context
                )
                tag.setDefaultBackgroundColor(ResourceUtil.getColor(R.color.red_tran10))
                tag.setDefaultTextColor(ResourceUtil.getColor(R.color.red))
            } else {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_gray, view.context
                )
                tag.setDefaultBackgroundColor(ResourceUtil.getColor(R.color.color_1955555))
                tag.setDefaultTextColor(ResourceUtil.getColor(R.color.blk_level2))
            }
        }
    }
}
