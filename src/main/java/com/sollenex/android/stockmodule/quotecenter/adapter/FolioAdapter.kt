/*
 * Shows a list of OldPortFolio beans in a RecyclerView, either as plain rows or, when type is
 * "repurchase", as two sections. In that mode each section starts with a section title row and a
 * column title row. getItemCount, getItemViewType and bindHolder all share one position scheme:
 * positions 0 and 1 head the first section, positions 2+header and 3+header head the second, and
 * toDataPosition maps every other row back into beanList. The header offset is the number of beans
 * in the first section and is read on every count, type and bind call, so it must agree with
 * beanList whenever the list binds. Tapping a bean row opens the stock detail screen over the
 * whole list and reports a tracking event.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import java.util.Locale

/**
 * type switches between the flat and sectioned layouts, title is sent as the tab property of the
 * tracking event, and listType is turned by StockCodeMapper into the list type code handed to the
 * detail screen.
 */
class FolioAdapter(
    private val beanList: ArrayList<OldPortFolio>,
    private val type: String?,
    private val title: String?,
    private val listType: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * With the default 0 the first section is empty, so every bean falls after the second pair of
     * title rows, starting at position 4.
     */
    private var header = 0

    /**
     * These view type ids are returned by getItemViewType and matched in createHolder.
     */
    private val titleViewType = 10
    private val contentTitleViewType = 1
    private val itemViewType = 2

    fun setHeaderOffset(offset: Int) {
        this.header = offset
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as FolioViewHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(group, viewType)
    }

    /**
     * The last branch inflates the same layout as itemViewType, so an id that matches none of the
     * three still yields a bean row.
     */
    fun createHolder(viewGroup: ViewGroup, viewType: Int): FolioViewHolder {
        val holder: FolioViewHolder
        if (viewType == titleViewType) {
            holder = FolioViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.quote_center_list_title_common, viewGroup, false))
        } else if (viewType == contentTitleViewType) {
            holder = FolioViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.quote_center_list_content_title_common, viewGroup, false))
        } else if (viewType == itemViewType) {
            holder = FolioViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.quote_center_list_content_item_common, viewGroup, false))
        } else {
            holder = FolioViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.quote_center_list_content_item_common, viewGroup, false))
        }
        return holder
    }

    /**
     * The position checks mirror getItemViewType, so a change to one must be made in the other;
     * section title rows fill titleView, column title rows fill the column headers, and every
     * other row is bound from beanList.
     */
    fun bindHolder(holder: FolioViewHolder, position: Int) {
        if (this.type == "repurchase") {
            if (position == 0) {
                holder.titleView?.text = holder.itemView.context.getString(R.string.buy_back_shen_min)
            } else if (position == 2 + this.header) {
                holder.titleView?.text = holder.itemView.context.getString(R.string.buy_back_hu_min)
            } else if (position == 1) {
                bindColumnTitles(holder, position)
            } else if (position == 3 + this.header) {
                bindColumnTitles(holder, position)
            } else {
                bindFolioItem(holder, position)
            }
        } else {
            bindFolioItem(holder, position)
        }
        // Only bean rows get a click listener. The index passed is the bean's data position, so
        // with header 3 a tap on position 7 opens index 3 of the list built from the whole
        // beanList.
        if (getItemViewType(position) == itemViewType) {
            holder.itemView.setOnClickListener {
                openStockPage(
                    StockDataUtils.portfolioToStocks(this.beanList)
                    , toDataPosition(position)
                )
            }
        }
    }

    /**
     * Passes Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
     * from a context that is not an activity.
     */
    private fun openStockPage(list: List<Stock>, index: Int) {
        StockDetailNavigator.openStockDetailList(
            AppContext.AppContextHolder as Context,
            list as ArrayList<Stock>,
            index,
            "extra_come_from_type",
            StockCodeMapper.getListTypeCode(listType),
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        // The event records the tab title, the tapped symbol from list[index], a fixed type label
        // and source "2".
        val trackEvent = TrackEvent(2800, 122)
        trackEvent.addProperty("tab", this.title)
        trackEvent.addProperty("symbol", list[index].symbol)
        trackEvent.addProperty("type", "\u503A\u5238")
        trackEvent.addProperty("source", "2")
        EventFacade.report(trackEvent)
    }

    // Maps an adapter position to an index in beanList, skipping the section and column title rows.
    private fun toDataPosition(viewPosition: Int): Int {
        // In repurchase mode, rows before 2+header skip only the first two title rows, and later
        // rows skip all four. With header 3, positions 2 to 4 map to 0 to 2, and position 7 maps
        // to 3. Only bean rows reach this, so title positions are never mapped.
        return if (this.type != "repurchase")
            viewPosition
        else
            if (viewPosition - 2 - this.header > -1)
                viewPosition - 4
            else
                viewPosition - 2
    }

    private fun bindFolioItem(holder: FolioViewHolder, position: Int) {
        val position2 = toDataPosition(position)
        // Skips rows whose data index runs past beanList. This happens, for example, with two
        // beans and header 5, where positions 4 and 5 map to indices 2 and 3.
        if (position2 < this.beanList.size) {
            val bean = this.beanList[position2]
            holder.nameView?.text = bean.name
            holder.codeView?.text = bean.symbol

            if (this.type == "repurchase") {
                // Both value columns take PrivilegeConfig's equalCode colour, whatever the bean's
                // values.
                holder.columnTwoView?.setTextColor(PrivilegeConfig.getInstance().equalCode)
                holder.columnThreeView?.setTextColor(PrivilegeConfig.getInstance().equalCode)

                // current is shown as a two-decimal percentage, so 3.1 becomes "3.10%", and
                // netProfit as a plain two-decimal number; Locale.CHINA keeps '.' as the decimal
                // separator.
                holder.columnTwoView?.text = String.format(Locale.CHINA, "%.2f%%", bean.current)
                holder.columnThreeView?.text = String.format(Locale.CHINA, "%.2f", bean.netProfit)

                // The margin is set or reset on every bind because holders are recycled. The last
                // bean of each section gets a 10dp bottom gap, so with header 3 and five beans
                // that is data indices 2 and 4.
                val params = holder.itemView.layoutParams
                if (params is ViewGroup.MarginLayoutParams) {
                    if (position2 == this.header - 1 || position2 == this.beanList.size - 1) {
                        params.bottomMargin = DisplayUtils.dipToPxFloat(10.0f).toInt()
                    } else {
                        params.bottomMargin = 0
                    }
                }
            } else {
                // Other types hand both text and colour to QuoteTextFormatter, naming the bean
                // field by key.
                QuoteTextFormatter.bindPortfolioValue(holder.columnTwoView, bean, "current")
                QuoteTextFormatter.bindPortfolioValue(holder.columnThreeView, bean, "percent")

                QuoteTextFormatter.bindPortfolioColor(holder.columnTwoView,
                    PrivilegeConfig.getInstance(),
                    bean,
                    "current")
                QuoteTextFormatter.bindPortfolioColor(holder.columnThreeView,
                    PrivilegeConfig.getInstance(),
                    bean,
                    "percent")

            }
        }
    }

    /**
     * position is unused because the header text depends only on type, so both column title rows
     * in repurchase mode read the same.
     */
    private fun bindColumnTitles(holder: FolioViewHolder, position: Int) {
        if (this.type == "repurchase") {
            holder.columnTwoView?.text = holder.itemView.context.getString(R.string.column_title_bond_buy_back_profit_rate)
            holder.columnThreeView?.text = holder.itemView.context.getString(R.string.column_title_bond_buy_back_profit_unit)
        } else {
            holder.columnTwoView?.text = holder.itemView.context.getString(R.string.latest_price)
            holder.columnThreeView?.text = holder.itemView.context.getString(R.string.stock_change_percentage)
        }
    }


    /**
     * Repurchase mode adds two section title rows and two column title rows around the beans.
     */
    override fun getItemCount(): Int {
        return if (this.type == "repurchase")
            this.beanList.size + 4
        else
            this.beanList.size
    }

    /**
     * Section titles sit at 0 and 2+header, column titles at 1 and 3+header, and beans everywhere
     * else. Outside repurchase mode every row is a bean row.
     */
    override fun getItemViewType(position: Int): Int {
        if (this.type != "repurchase")
            return itemViewType

        return if (!(position == 0 || position == 2 + this.header))
            if (!(position == 1
                    || position == 3 + this.header)
            )
                itemViewType
            else
                contentTitleViewType
        else
            titleViewType
    }

    /**
     * Returns the backing list itself, so edits made through it show only after the adapter is
     * notified.
     */
    fun getBeanList(): ArrayList<OldPortFolio> {
        return this.beanList
    }

    /**
     * One holder class serves all three layouts. Each lookup stays null when the inflated layout
     * lacks that id, which is why binding uses safe calls throughout.
     */
    inner class FolioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView? = itemView.findViewById(R.id.stock_name)
        val codeView: TextView? = itemView.findViewById(R.id.stock_code)

        val columnTwoView: TextView? = itemView.findViewById(R.id.column_two)
        val columnThreeView: TextView? = itemView.findViewById(R.id.column_three)

        val titleView: TextView? = itemView.findViewById(R.id.title)

        init {
            // Any show_more view in the inflated layout is hidden for every row type.
            itemView.findViewById<View>(R.id.show_more)?.setVisibility(View.GONE)

        }
    }


}
