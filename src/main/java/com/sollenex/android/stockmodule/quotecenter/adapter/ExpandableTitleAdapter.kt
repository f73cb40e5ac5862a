/*
 * Feeds a grouped, expandable RecyclerView in which each group header shows a title from
 * titleList, and that group's rows come from titleMap under the same title. Every group that has a
 * list starts with one column-caption row, followed by one row per OldPortFolio, so child
 * positions are one ahead of list indexes. Tapping a row turns the whole group into Stock objects,
 * opens the stock detail screen and reports a track event. Tapping a header's arrow view launches
 * PortfolioListFragment with a type code and sort order mapped from the title, then reports a tab
 * click.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.fragment.PortfolioListFragment
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import java.util.Locale

/**
 * The order of titleList defines group positions, and titleMap is looked up by title. tabTitle
 * goes into tracking and picks the event id in reportTabClick. listType is passed to
 * StockCodeMapper and to the fragment.
 */
class ExpandableTitleAdapter(val titleList: ArrayList<String>, private val titleMap: HashMap<String, ArrayList<OldPortFolio>>, private val tabTitle : String, private val listType: String) : GroupedRecyclerAdapter<ExpandableTitleAdapter.GroupViewHolder, ExpandableTitleAdapter.ChildViewHolder>() {
    /**
     * View type ids returned by getChildViewType: typeTitle for the caption row at child position
     * 0, typeItem for data rows.
     */
    private val typeTitle = 1
    private val typeItem = 2

    override fun createGroupViewHolder(viewGroup: ViewGroup): GroupViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.quote_center_list_title_common, viewGroup, false)
        return GroupViewHolder(view)
    }

    /**
     * Only typeTitle gets the caption layout; any other view type value falls through to the item
     * layout.
     */
    override fun createChildViewHolder(viewGroup: ViewGroup, viewType: Int): ChildViewHolder {
        return if (viewType == typeTitle) {
            val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.quote_center_list_content_title_common, viewGroup, false)
            ChildViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.quote_center_list_content_item_common, viewGroup, false)
            ChildViewHolder(view)
        }
    }

    override fun onGroupExpand(groupVH: GroupViewHolder, groupPosition: Int) {
        //展开收起Group样式
        setArrow(groupVH.titleView, true)
    }

    override fun onGroupCollapse(groupVH: GroupViewHolder, groupPosition: Int) {
        setArrow(groupVH.titleView, false)
    }

    /**
     * The arrow is set as the left compound drawable and resolved from a theme attribute, so it
     * follows the current theme; a null view does nothing.
     */
    private fun setArrow(view: TextView?, isExpand: Boolean) {
        if (isExpand) {
            view?.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getThemeResourceId(R.attr.attr_arrow_down, view.context.theme),0,0,0)
        } else {
            view?.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getThemeResourceId(R.attr.attr_arrow_right, view.context.theme),0,0,0)
        }
    }

    override fun bindGroupViewHolder(viewHolder: GroupViewHolder, groupPos: Int) {
        // A position past the end of titleList binds nothing.
        if (groupPos < titleList.size) {
            viewHolder.titleView?.text = titleList[groupPos]
            // The arrow is set from expandedStates here only when compoundDrawables slot 2 is
            // empty; after that, onGroupExpand and onGroupCollapse update it.
            val arrow = viewHolder.titleView?.compoundDrawables?.get(2)
            if (arrow == null) {
                setArrow(viewHolder.titleView, expandedStates[groupPos]!!)
            }
            // groupPos is captured at bind time, and the title is read from titleList again when
            // the click happens.
            viewHolder.arrowView?.setOnClickListener {
                val context = it.context
                openTitleList(context, titleList[groupPos], groupPos)
            }
        }
    }

    override fun bindChildViewHolder(viewHolder: ChildViewHolder, groupPos: Int, childPos: Int, viewType: Int) {
        // A group whose title has no entry in titleMap binds nothing.
        val list = getChildList(groupPos) ?: return
        // childPos counts the caption row, so the list index is childPos - 1; e.g. a group of 3
        // items has child positions 0..3, and position 3 reads list[2], passing 2 < 3.
        if (childPos - 1 < list.size) {
            if (viewType == typeItem) {
                val item = list[childPos - 1]
                viewHolder.stockName?.text = item.name
                viewHolder.stockCode?.text = item.symbol
                //设置两列数据根据涨跌幅变色
                if (titleList[groupPos] == "逆回购") {
                    viewHolder.columnTwo?.text = String.format(Locale.CHINA, "%.2f%%", item.current)
                    viewHolder.columnThree?.text = String.format(Locale.CHINA,"%.2f", item.netProfit)
                    viewHolder.columnTwo?.setTextColor(PrivilegeConfig.getInstance().getEqualCode())
                    viewHolder.columnThree?.setTextColor(PrivilegeConfig.getInstance().getEqualCode())
                } else {
                    // Other groups hand text and colour to QuoteTextFormatter, keyed by the field
                    // names "current" and "percent".
                    QuoteTextFormatter.bindPortfolioValue(viewHolder.columnTwo, item,"current")
                    QuoteTextFormatter.bindPortfolioValue(viewHolder.columnThree, item, "percent")
                    QuoteTextFormatter.bindPortfolioColor(viewHolder.columnTwo, PrivilegeConfig.getInstance(),item,"current")
                    QuoteTextFormatter.bindPortfolioColor(viewHolder.columnThree, PrivilegeConfig.getInstance(),item, "percent")
                }
                // The Stock list is built from the whole group at click time, so the detail screen
                // gets every sibling; the index passed is the list index, not the child position.
                viewHolder.itemView.setOnClickListener {
                    val stocks = StockDataUtils.portfolioToStocks(list)
                    onStockClick(stocks, groupPos, childPos - 1)
                }
            } else if (viewType == typeTitle){
                // This group gets literal caption texts; all other groups take theirs from string
                // resources.
                if (titleList[groupPos]== "逆回购") {
                    viewHolder.columnTwo?.text = "年收益率"
                    viewHolder.columnThree?.text = "收益/十万"
                } else {
                    viewHolder.columnTwo?.text = viewHolder.itemView.context.getString(R.string.latest_price)
                    viewHolder.columnThree?.text = viewHolder.itemView.context.getString(R.string.stock_change_percentage)
                }
            }
        }
    }


    /**
     * The detail screen is opened with the application context and FLAG_ACTIVITY_NEW_TASK, because
     * no Activity context is used. Event 2800/122 is then reported with the group title, the
     * tapped symbol, tabTitle and source "1".
     */
    private fun onStockClick(stocks: List<Stock>, tabIndex: Int, position: Int) {
        //跳转详情页时传递全部代码列表
        StockDetailNavigator.openStockDetailList(AppContext.AppContextHolder as Context,
                stocks as ArrayList<Stock>, position, "extra_come_from_type",StockCodeMapper.getListTypeCode(listType), Intent.FLAG_ACTIVITY_NEW_TASK)
        val trackEvent = TrackEvent(2800, 122)
        // An out-of-range tabIndex is reported as an empty tab.
        trackEvent.addProperty("tab", if (tabIndex < titleList.size) titleList[tabIndex] else "")
        trackEvent.addProperty("symbol", stocks[position].symbol)
        trackEvent.addProperty("type", tabTitle)
        trackEvent.addProperty("source", "1")
        EventFacade.report(trackEvent)
    }

    /**
     * 点击tab track
     */
    private fun reportTabClick(position: Int) {
        var event: TrackEvent? = null
        // The event id depends on which quote-center tab string tabTitle equals: 175 for one and
        // 177 for the other.
        if (TextUtils.equals(tabTitle, ResourceUtil.getString(R.string.quote_center_tab_title_oc))) {
            event = TrackEvent(2800, 175)
        } else if (TextUtils.equals(tabTitle, ResourceUtil.getString(R.string.quote_center_tab_title_bond))) {
            event = TrackEvent(2800, 177)
        }
        event?.addProperty("tab", titleList[position])
        EventFacade.report(event)
    }

    //打开tab二级页
    private fun openTitleList(context: Context, type: String, position: Int) {
        // The type code and sort order both come from the title; the fragment is launched before
        // the click is reported.
        PortfolioListFragment.launch(context, type, getTypeCode(type), getSortOrder(type), listType)
        reportTabClick(position)
    }

    /**
     * Loss boards sort "asc", and every other listed title sorts "desc"; an unknown title gives an
     * empty string.
     */
    private fun getSortOrder(type: String):String{
        return when(type){
            "协议股票涨幅榜"->"desc"
            "协议股票跌幅榜"->"asc"
            "企债"->"desc"
            "国债"->"desc"
            "可转债"->"desc"
            "逆回购"->"desc"
            "做市股票涨幅榜"->"desc"
            "做市股票跌幅榜"->"asc"
            else->""
        }
    }
    /**
     * Each pair of boards shares one code and differs only in the order from getSortOrder; an
     * unknown title gives an empty string.
     */
    private fun getTypeCode(type: String): String {
        return when (type) {
            "协议股票涨幅榜" -> "xsbno"
            "协议股票跌幅榜" -> "xsbno"
            "企债" -> "corp"
            "国债" -> "national"
            "可转债" -> "convert"
            "逆回购" -> "repurchase"
            "做市股票涨幅榜" -> "xsbin"
            "做市股票跌幅榜" -> "xsbin"
            else -> ""
        }
    }

    override fun getGroupCount(): Int {
        return titleList.size
    }

    /**
     * A group with no list returns 0, so not even its caption row is shown; e.g. 5 items give 6
     * children.
     */
    override fun getChildCount(groupPosition: Int): Int {
        //第一行展示列名称,固count + 1
        val list = getChildList(groupPosition)
        return list?.size?.plus(1) ?: 0
    }

    private fun getChildList(groupPos: Int): ArrayList<OldPortFolio>? {
        // The containsKey check makes a title without a map entry return null, which callers treat
        // as an empty group.
        return if (groupPos < titleList.size && titleMap.containsKey(titleList[groupPos])) {
            titleMap[titleList[groupPos]]
        } else {
            null
        }
    }

    /**
     * Only the position is checked, so the first child of every group is a caption row.
     */
    override fun getChildViewType(childPosition: Int): Int {
        return if (childPosition == 0) typeTitle else typeItem
    }

    /**
     * Views are looked up as nullable, so binding tolerates a layout that lacks one of these ids.
     */
    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById(R.id.title)
        val arrowView: ImageView? = itemView.findViewById(R.id.show_more)
    }

    inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stockName: TextView? = itemView.findViewById(R.id.stock_name)
        val stockCode: TextView? = itemView.findViewById(R.id.stock_code)
        val columnTwo: TextView? = itemView.findViewById(R.id.column_two)
        val columnThree: TextView? = itemView.findViewById(R.id.column_three)
    }
}
