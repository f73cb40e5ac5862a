/*
 * Binds a related-stock row of view type 0 with its name, symbol, current price and change
 * percent. It then tints the row container by the sign of the percent, using the same
 * flag-dependent red/green swap as the cube row. The container is hidden before binding and shown
 * only once the item carries a stock.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RelatedItem
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils

class StockItemProvider : BaseItemProvider<RelatedItem, BaseViewHolder>() {

    override fun layout(): Int {
        return R.layout.related_stock_item_view
    }

    override fun viewType(): Int {
        return 0
    }

    override fun convert(helper: BaseViewHolder, data: RelatedItem, position: Int) {
        val container = helper.getView<RelativeLayout>(R.id.stock_container)
        // Hidden first so that a recycled row whose item has no stock shows nothing. INVISIBLE
        // keeps the row's space in the layout instead of collapsing it.
        container.visibility = View.INVISIBLE

        data.stock?.let { stock ->
            container.visibility = View.VISIBLE

            val name = helper.getView<TextView>(R.id.stock_name)
            name.text = stock.name

            val symbol = helper.getView<TextView>(R.id.stock_symbol)
            symbol.text = stock.symbol

            val currentPrice = helper.getView<TextView>(R.id.stock_price)
            // Price and percent both go through StockUtils.formatNumber but differ in its last
            // flag. Both texts take their color from the percent, not from the price.
            currentPrice.text = StockUtils.formatNumber(stock.current, 2, true, false)
            currentPrice.setTextColor(StockColor.instance().resolveCode(stock.percent))

            val percentage = helper.getView<TextView>(R.id.stock_percent)
            val changeText = StockUtils.formatNumber(stock.percent, 2, true, true) + "%"
            percentage.text = changeText
            percentage.setTextColor(StockColor.instance().resolveCode(stock.percent))

            applyStockBackground(container, stock.percent)
        }
    }

    /**
     * Only the container background changes here, unlike the cube row, which also recolors a tag.
     * With isVersionChanged true, positive is red and negative is green; with it false, positive
     * is green and negative is red. A percent of exactly 0 is gray either way.
     */
    private fun applyStockBackground(container: View, percent: Double) {
        val stockColor = StockColor.instance()

        if (stockColor.isVersionChanged) {
            if (percent > 0) {
                container.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_red, container.context
                )
            } else if (percent < 0) {
                container.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_green, container.context
                )
            } else {
                container.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_gray, container.context
                )
            }
        } else {
            if (percent > 0) {
                container.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_green, container.context
                )
            } else if (percent < 0) {
                container.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_red, container.context
                )
            } else {
                container.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_bg_stock_status_relate_gray, container.context
                )
            }
        }
    }
}
