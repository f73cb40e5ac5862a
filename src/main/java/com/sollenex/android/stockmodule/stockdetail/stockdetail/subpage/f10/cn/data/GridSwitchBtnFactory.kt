/*
 * Builds the lists of GridSwitchBtn items used as switch buttons for the F10 sections. One list
 * comes from correlation data and the others from fixed label sets. Every method returns a new
 * list on each call. In each list only the first button gets true as its third constructor
 * argument, and a list only gets more than one true if that changes. Only fromCorrelations passes
 * a span other than 1 as the second argument.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data

import com.sollenex.android.stockmodule.model.f10.ConceptSubjectCorrelation
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

object GridSwitchBtnFactory {

    fun fromCorrelations(sourceData: List<ConceptSubjectCorrelation>): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        // An empty source gives an empty list, so no button is flagged.
        if (sourceData.isEmpty()) return buttons

        for (i in sourceData.indices) {
            val item = sourceData[i]
            // Items ranked first take two grid cells.
            val spanSize = if (item.fittingRank == 1) 2 else 1
            // The flag follows position rather than rank. For example, ranks [3, 1, 2] give spans
            // [1, 2, 1] and flags [true, false, false]. A list with no item ranked 1 keeps every
            // span at 1.
            buttons.add(
                GridSwitchBtn(
                    item.indName,
                    spanSize,
                    i == 0
                )
            )
        }
        return buttons
    }

    /**
     * The fixed-label methods differ only in their labels and counts, from two buttons in
     * ratingForecastButtons to six in stageGrowthButtons and institutionalHoldersButtons.
     */
    fun productIndustryRegionButtons(): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("产品", 1, true))
        buttons.add(GridSwitchBtn("行业", 1, false))
        buttons.add(GridSwitchBtn("地区", 1, false))
        return buttons
    }

    fun profitRevenueCashDebtButtons(): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("净利润", 1, true))
        buttons.add(GridSwitchBtn("营业收入", 1, false))
        buttons.add(GridSwitchBtn("现金流", 1, false))
        buttons.add(GridSwitchBtn("资产负债", 1, false))
        return buttons
    }

    fun shareholderButtons(): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("股东人数", 1, true))
        buttons.add(GridSwitchBtn("十大股东", 1, false))
        buttons.add(GridSwitchBtn("十大流通股东", 1, false))
        return buttons
    }

    fun perShareProfitButtons(): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("每股收益", 1, true))
        buttons.add(GridSwitchBtn("净利润", 1, false))
        buttons.add(GridSwitchBtn("营业收入", 1, false))
        return buttons
    }

    fun ratingForecastButtons(): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("评级统计", 1, true))
        buttons.add(GridSwitchBtn("业绩预测", 1, false))
        return buttons
    }

    fun stageGrowthButtons(): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("阶段涨幅", 1, true))
        buttons.add(GridSwitchBtn("总市值", 1, false))
        buttons.add(GridSwitchBtn("净利润", 1, false))
        buttons.add(GridSwitchBtn("营业收入", 1, false))
        buttons.add(GridSwitchBtn("净资产收益率", 1, false))
        buttons.add(GridSwitchBtn("市盈率", 1, false))
        return buttons
    }

    fun peRatioButtons(stockQuote: StockQuote): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("市盈率", 1, true))
        // The 市净率 button is added only when StockUtils.hasPbRatio accepts the quote's type. The
        // list therefore has four or three entries, and 市销率 and 市现率 move up one position when it
        // is left out. Callers that map clicks by index must allow for this.
        if (StockUtils.hasPbRatio(stockQuote.type)) {
            buttons.add(GridSwitchBtn("市净率", 1, false))
        }
        buttons.add(GridSwitchBtn("市销率", 1, false))
        buttons.add(GridSwitchBtn("市现率", 1, false))
        return buttons
    }

    /**
     * Six fixed entries with 基金 first and flagged. The order here is the order the buttons appear
     * in.
     */
    fun institutionalHoldersButtons(): List<GridSwitchBtn> {
        val buttons = mutableListOf<GridSwitchBtn>()
        buttons.add(GridSwitchBtn("基金", 1, true))
        buttons.add(GridSwitchBtn("社保", 1, false))
        buttons.add(GridSwitchBtn("保险", 1, false))
        buttons.add(GridSwitchBtn("QFII", 1, false))
        buttons.add(GridSwitchBtn("券商", 1, false))
        buttons.add(GridSwitchBtn("其他", 1, false))
        return buttons
    }
}
