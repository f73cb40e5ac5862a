/*
 * Shows a quote-center card with a 3-column grid of world indices, commodities or currency pairs,
 * picked by the type string, plus either a title row or a separate dollar-index line. The grid
 * starts with placeholder entries that hold only a name and a symbol, so every fixed slot exists
 * before any data arrives. setup requests quotes once; a non-empty reply goes through the filter
 * for the current mode, which writes each known symbol into its own slot of that mode's list. The
 * adapter is then refreshed with that same list. Each mode keeps its own list, and
 * populateDefaults fills only the one picked from the current type.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteCenterGlobalCommuditiesGridAdapter
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.util.PrivilegeConfig
import java.util.Locale

/**
 * Quote Center Global Commudities GridView
 *
 * @param type 列表模式，指数模式、外汇模式等
 * @param market 市场
 */
class GlobalMarketView(
        context: Context,
        private var type: String,
        private var market: String
) : QuoteCenterModuleBaseView(context, false) {

    private var titleView: TextView? = null
    private var titleRootView: View? = null
    private var titleString: String? = null
    /**
     * Filled only by bindPercentView, with the dollar-index price and change.
     */
    private var usIndexTextView: TextView? = null
    /**
     * Container for the dollar-index line; visible only in currency mode.
     */
    private var usIndex: LinearLayout? = null

    /**
     * Nullable, so updateAdapter does nothing until createView has set it.
     */
    private var quoteCenterGlobalCommoditiesGridAdapter: QuoteCenterGlobalCommuditiesGridAdapter? = null
    /**
     * Set in createView and dereferenced with !! in bindPercentView, so that path depends on
     * createView having run.
     */
    private var skinManager: PrivilegeConfig? = null
    /**
     * Nine index entries fill three rows; six commodity or currency entries fill two.
     */
    private val spanCount = 3

    /**
     * The constructor argument is only a capacity and the size starts at 0, so the slot
     * assignments in the filters need populateDefaults to add entries first.
     */
    private var indexStockList = ArrayList<OldPortFolio>(9)
    private var commodityStockList = ArrayList<OldPortFolio>(6)
    private var foreignCurrencyStockList = ArrayList<OldPortFolio>(6)

    /**
     * Properties above are declared before this block, so the lists exist when it runs; setup
     * follows initInflater, so the request starts as soon as the view is built.
     */
    init {
        initInflater(context)
        setup()
    }

    /**
     * market plays no part in the request; it is the key passed to EmptyStateManager.cancel after
     * data arrives.
     */
    fun getMarket() = market

    /**
     * Finds the views, sets up the grid, applies mode-based visibility, then seeds the adapter
     * with placeholders so the grid shows names before any quotes arrive.
     */
    override fun createView(themeInflater: LayoutInflater, context: Context) {
        skinManager = PrivilegeConfig.getInstance()
        contentView = themeInflater.inflate(R.layout.quote_center_global_commodity_currency_view, null)
        titleView = contentView.findViewById(R.id.global_title)
        titleRootView = contentView.findViewById(R.id.title_root)
        usIndexTextView = contentView.findViewById(R.id.us_index_percent)
        usIndex = contentView.findViewById(R.id.global_us_index_container)
        val globalCommoditiesRecyclerview = contentView.findViewById<View>(R.id.recycler_view) as RecyclerView
        globalCommoditiesRecyclerview.layoutManager = GridLayoutManager(context, spanCount)
        // Stops the grid from handling nested scrolling itself.
        globalCommoditiesRecyclerview.isNestedScrollingEnabled = false
        if (isIndexMode()) {
            // 指数模式加分隔线
            globalCommoditiesRecyclerview.addItemDecoration(ItemDividerDecoration.newInstance(context,
                    ResourceUtil.getThemeColor(R.attr.attr_bg_content, context.theme),
                    DisplayUtils.dipToPxFloat(10f).toInt()))
        }
        // Must run after the findViewById calls above, because updateVisibility dereferences those
        // views with !!.
        updateVisibility()
        quoteCenterGlobalCommoditiesGridAdapter = QuoteCenterGlobalCommuditiesGridAdapter(context)
        // populateDefaults adds to the list for the current mode and returns it, so the adapter
        // and the filters share that same list instance.
        quoteCenterGlobalCommoditiesGridAdapter?.setItems(populateDefaults())
        quoteCenterGlobalCommoditiesGridAdapter?.setType(type)
        globalCommoditiesRecyclerview.adapter = quoteCenterGlobalCommoditiesGridAdapter
    }

    /**
     * Index mode hides the title; any other mode shows it. The dollar-index line is independent of
     * this and appears only in currency mode.
     */
    private fun updateVisibility() {
        if (isIndexMode()) {
            titleRootView!!.visibility = View.GONE
        } else {
            titleRootView!!.visibility = View.VISIBLE
            // titleFor returns an empty string for unrecognized types, so the title row is still
            // shown but blank.
            titleString = titleFor(type)
            titleView!!.text = titleString
        }
        if (isCurrencyMode()) {
            usIndex!!.visibility = View.VISIBLE
        } else {
            usIndex!!.visibility = View.GONE
        }
    }

    /**
     * Shows one quote on the dollar-index line: an arrow by sign and color scheme, a "price
     * change" text, and a color from resolveCode.
     */
    private fun bindPercentView(oldPortFolio: OldPortFolio) {
        // Arrow colors follow the current up/down color scheme
        val drawable: Drawable = if (skinManager!!.isRedUp()) {
            when {
                oldPortFolio.percentage > 0 -> ResourceUtil.getDrawable(R.drawable.stock_icon_capital_analysis_up_red)
                oldPortFolio.percentage < 0 -> ResourceUtil.getDrawable(R.drawable.stock_icon_capital_analysis_down_grn)
                else -> ResourceUtil.getDrawable(R.drawable.stock_icon_capital_analysis_flat)
            }
        } else {
            when {
                oldPortFolio.percentage > 0 -> ResourceUtil.getDrawable(R.drawable.stock_icon_capital_analysis_up_grn)
                oldPortFolio.percentage < 0 -> ResourceUtil.getDrawable(R.drawable.stock_icon_capital_analysis_down_red)
                else -> ResourceUtil.getDrawable(R.drawable.stock_icon_capital_analysis_flat)
            }
        }

        // The arrow goes at the right end of the text.
        usIndexTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

        // A fixed locale keeps the decimal point regardless of device settings; 1.234 gives
        // "+1.23%", -0.5 gives "-0.50%", and 0 gives "0.00%" with no sign.
        var percentageString = String.format(Locale.CHINA, "%.2f%%", oldPortFolio.percentage)
        if (oldPortFolio.percentage > 0) {
            percentageString = "+" + percentageString
        }

        // The price uses four decimals, so current 103.5 with percentage 1.234 shows "103.5000
        // +1.23%".
        val currentString = String.format(Locale.CHINA, "%.4f", oldPortFolio.current)

        val changing = String.format(Locale.CHINA, "%s %s", currentString, percentageString)

        usIndexTextView!!.text = changing
        usIndexTextView!!.setTextColor(skinManager!!.resolveCode(oldPortFolio.percentage))
    }

    private fun titleFor(type: String): String {
        return when (type) {
            "COMMODITIES" -> "大宗商品"
            "FOREIGNCURRENCY" -> "外汇市场"
            else -> ""
        }
    }

    /**
     * An empty type returns before any request is made, so the placeholders stay. Otherwise it
     * picks a numeric code from the type and asks basicApi.screenFunds for quotes with fixed
     * arguments.
     */
    override fun setup() {
        if (TextUtils.isEmpty(type)) {
            return
        }

        // FOREIGNCURRENCY maps to 43, TYPE_GLOBALMARKETINDEX to 42, and every other type,
        // including COMMODITIES, to 45.
        val symbolStockType = if (TextUtils.equals(type, "FOREIGNCURRENCY")) 43
        else if (TextUtils.equals(type, "TYPE_GLOBALMARKETINDEX")) 42
        else 45
        val sb = StockClientManager.instance()
        sb.basicApi.screenFunds(4, symbolStockType,
                "percent", "desc", 1, 20,
                object : ResponseListener<ArrayList<OldPortFolio>> {
                    override fun onResponse(response: ArrayList<OldPortFolio>) {
                        // An empty reply changes nothing: placeholders stay, and the empty state
                        // for market is not cancelled.
                        if (response.size > 0) {
                            var data = response
                            if (isIndexMode()) {
                                data = filterIndices(data)
                            } else if (isCurrencyMode()) {
                                data = filterCurrencies(data)
                            } else if (isCommodityMode()) {
                                data = filterCommodities(data)
                            }
                            updateAdapter(data)
                            // Runs only after the adapter has been given data.
                            EmptyStateManager.getInstance().cancel(market)
                        }
                    }

                    // On error, the grid keeps whatever it last showed.
                    override fun onErrorResponse(exception: SNBFClientException) {
                        ErrorNotifier.showError(exception)
                    }
                })
    }

    /**
     * Overwrites slots by symbol. Unknown symbols are ignored, slots with no match keep their
     * placeholder, and a repeated symbol leaves the last one in its slot.
     */
    private fun filterCommodities(dataList: ArrayList<OldPortFolio>): ArrayList<OldPortFolio> {
        if (commodityStockList.size <= 0) {
            populateDefaults()
        }

        dataList.forEach {
            // Entries without a symbol are skipped.
            val symbol = it.symbol ?: return@forEach
            // Replace
            when (symbol) {
                "FT_GC" -> commodityStockList[0] = it
                "FT_SI" -> commodityStockList[1] = it
                "FT_CL" -> commodityStockList[2] = it
                "FT_AHD" -> commodityStockList[3] = it
                "FT_CAD" -> commodityStockList[4] = it
                "FT_ZSD" -> commodityStockList[5] = it
            }
        }
        // Returns the member list itself, not a copy.
        return commodityStockList
    }

    private fun filterCurrencies(dataList: ArrayList<OldPortFolio>): ArrayList<OldPortFolio> {
        if (foreignCurrencyStockList.size <= 0) {
            populateDefaults()
        }
        dataList.forEach {
            val symbol = it.symbol ?: return@forEach
            // 美元指数显示在顶部
            if (symbol == "FX_DINIW") {
                bindPercentView(it)
                return@forEach
            }
            // Replace
            when (symbol) {
                "FX_USDCNY" -> foreignCurrencyStockList[0] = it
                "FX_USDHKD" -> foreignCurrencyStockList[1] = it
                "FX_USDJPY" -> foreignCurrencyStockList[2] = it
                "FX_EURUSD" -> foreignCurrencyStockList[3] = it
                "FX_GBPUSD" -> foreignCurrencyStockList[4] = it
                "FX_AUDUSD" -> foreignCurrencyStockList[5] = it
            }
        }
        return foreignCurrencyStockList
    }

    /**
     * Same slot rule as the other filters across nine slots. Some entries get a fixed display name
     * before placement, so ".DJI" always shows as "道琼斯" in slot 2, whatever name the server sent.
     */
    private fun filterIndices(dataList: ArrayList<OldPortFolio>): ArrayList<OldPortFolio> {
        // Prevent Abnormal Exit
        if (indexStockList.size <= 0) {
            populateDefaults()
        }

        dataList.forEach {
            // Collect some index code
            val symbol = it.symbol ?: return@forEach
            // Replace
            when (symbol) {
            // HK
                "HKHSI" -> indexStockList[0] = it
            // UK
                "IDX_UKX" -> {
                    it.name = "英国富时"
                    indexStockList[1] = it
                }
            // US
                ".DJI" -> {
                    it.name = "道琼斯"
                    indexStockList[2] = it
                }
                "SH000001" -> indexStockList[3] = it
            // De
                "IDX_DAX" -> indexStockList[4] = it
            // US
                ".IXIC" -> {
                    it.name = "纳斯达克"
                    indexStockList[5] = it
                }
            // JP
                "IDX_NKY" -> indexStockList[6] = it
            // France
                "IDX_CAC" -> indexStockList[7] = it
            // US SNP500
                ".INX" -> {
                    it.name = "标普500"
                    indexStockList[8] = it
                }

            }
        }
        return indexStockList
    }

    /**
     * Inserts entries at positions 0 through n−1 of the list for the current mode and returns that
     * list. Types that are neither index nor commodity fall into the currency branch. The filters
     * call this only when the list is empty, so their fixed indices line up with these positions.
     */
    private fun populateDefaults(): ArrayList<OldPortFolio> {
        // Populate some before accepted
        return if (isIndexMode()) {
            indexStockList.add(0, OldPortFolio("恒生指数", "HKHSI"))
            indexStockList.add(1, OldPortFolio("英国富时", "IDX_UKX"))
            indexStockList.add(2, OldPortFolio("道琼斯", ".DJI"))
            indexStockList.add(3, OldPortFolio("上证指数", "SH000001"))
            indexStockList.add(4, OldPortFolio("德国DAX", "IDX_DAX"))
            indexStockList.add(5, OldPortFolio("纳斯达克", ".IXIC"))
            indexStockList.add(6, OldPortFolio("日经225", "IDX_NKY"))
            indexStockList.add(7, OldPortFolio("法国CAC", "IDX_CAC"))
            indexStockList.add(8, OldPortFolio("标普500", ".INX"))
            indexStockList
        } else if (isCommodityMode()) {
            commodityStockList.add(0, OldPortFolio("COMEX黄金", "FT_GC"))
            commodityStockList.add(1, OldPortFolio("COMEX白银", "FT_SI"))
            commodityStockList.add(2, OldPortFolio("NYMEX原油", "FT_CL"))
            commodityStockList.add(3, OldPortFolio("伦敦铝", "FT_AHD"))
            commodityStockList.add(4, OldPortFolio("伦敦铜", "FT_CAD"))
            commodityStockList.add(5, OldPortFolio("伦敦锌", "FT_ZSD"))
            commodityStockList
        } else {
            foreignCurrencyStockList.add(0, OldPortFolio("美元人民币", "FX_USDCNY"))
            foreignCurrencyStockList.add(1, OldPortFolio("美元港币", "FX_USDHKD"))
            foreignCurrencyStockList.add(2, OldPortFolio("美元日元", "FX_USDJPY"))
            foreignCurrencyStockList.add(3, OldPortFolio("欧元美元", "FX_EURUSD"))
            foreignCurrencyStockList.add(4, OldPortFolio("英镑美元", "FX_GBPUSD"))
            foreignCurrencyStockList.add(5, OldPortFolio("澳元美元", "FX_AUDUSD"))
            foreignCurrencyStockList
        }

    }

    /**
     * Hands over the same list instance the filter mutated, then triggers a full rebind.
     */
    private fun updateAdapter(responseList: ArrayList<OldPortFolio>) {
        quoteCenterGlobalCommoditiesGridAdapter?.setItems(responseList)
        quoteCenterGlobalCommoditiesGridAdapter?.notifyDataSetChanged()
    }

    /**
     * Index mode hides the title and adds a divider decoration to the grid.
     */
    private fun isIndexMode(): Boolean {
        return TextUtils.equals(type, "TYPE_GLOBALMARKETINDEX")
    }

    /**
     * Also controls whether the dollar-index line is visible and whether FX_DINIW is routed to it.
     */
    private fun isCurrencyMode(): Boolean {
        return TextUtils.equals(type, "FOREIGNCURRENCY")
    }

    /**
     * Selects the six commodity slots in populateDefaults and filterCommodities.
     */
    private fun isCommodityMode(): Boolean {
        return TextUtils.equals(type, "COMMODITIES")
    }

    companion object

}
