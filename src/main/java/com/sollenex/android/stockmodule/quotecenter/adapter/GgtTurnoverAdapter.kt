/*
 * Supplies headers and cells for a scrollable table of turnover records, with a name column
 * followed by five value columns. The table base calls the create and bind overrides, which hand
 * off to buildHeaderHolder/bindHeader and buildRowHolder/bindRow. Each cell shows one field of one
 * record, picked by column index. isRegionOneDay chooses between one-day fields and region fields
 * for columns 1 to 4. selectedColumn and sortOrder are shared: nextSort advances them and
 * bindHeader draws the matching arrow.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.DrawableUtil
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.GGTTurnoverVolume
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter
import com.sollenex.util.PrivilegeConfig as StockColor

class GgtTurnoverAdapter(beanList: ArrayList<GGTTurnoverVolume>, isHK: Boolean, isRegionOneDay: Boolean, orderByArray: List<String>, selectedColumn: Int, sort: String, headerList: ArrayList<String>) : ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {

    private val turnoverList = beanList
    private val isHK: Boolean
    private val isRegionOneDay: Boolean
    private val orderByList: List<String>
    private var selectedColumn: Int
    private var sortOrder: String
    private val headerList: ArrayList<String>

    private val nameColumnWidth: Int
    private val firstColumnWidth: Int
    private val secondColumnWidth: Int
    private val thirdColumnWidth: Int
    private val cellPadding: Int

    init {
        this.isHK = isHK
        this.isRegionOneDay = isRegionOneDay
        this.headerList = headerList
        this.orderByList = orderByArray
        this.selectedColumn = selectedColumn
        this.sortOrder = sort

        // Taking the shorter screen edge keeps column widths the same in portrait and landscape.
        val screenWidth = Math.min(DisplayUtils.getScreenWidthCompat(AppContext.instance), DisplayUtils.getScreenHeightCompat(AppContext.instance))
        this.nameColumnWidth = DisplayUtils.getAppDimenPixelSize(R.dimen.quote_center_top_list_item_name_width)
        // Example: with a 1080 px short edge and a 300 px name column, 780 px remain, so
        // firstColumnWidth is 240 and secondColumnWidth is 300.
        this.firstColumnWidth = (screenWidth - this.nameColumnWidth) * 4 / 13
        this.secondColumnWidth = (screenWidth - this.nameColumnWidth) * 5 / 13
        // Dividing before multiplying truncates first. A secondColumnWidth of 300 gives 420, but
        // 304 also gives 60*7=420.
        this.thirdColumnWidth = this.secondColumnWidth / 5 * 7
        this.cellPadding = DisplayUtils.getAppDimenPixelSize(R.dimen.quote_center_padding)
    }

    override fun getRowCount(): Int = turnoverList.size

    override fun getColumnCount(): Int = headerList.size

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHeader(holder as HeaderViewHolder, position)
    }

    override fun bindCellViewHolder(holder: RecyclerView.ViewHolder, position: Int, column: Int) {
        bindRow(holder as RowViewHolder, position, column)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return buildHeaderHolder(parent, viewType)
    }

    override fun onCreateCellViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return buildRowHolder(parent, viewType)
    }

    /**
     * Columns 1 and 2 get the narrow width, 3 and 5 the medium one, and 4 the widest. With the
     * widths above, a row totals 1800 px, so it is wider than the screen.
     */
    override fun getColumnWidth(position: Int, column: Int): Int {
        return when (column) {
            0 -> nameColumnWidth
            3, 5 -> secondColumnWidth
            4 -> thirdColumnWidth
            else -> firstColumnWidth
        }
    }

    fun buildRowHolder(parent: ViewGroup?, viewType: Int): RowViewHolder {
        val context = parent?.context
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.all_top_list_table_item, parent, false)
        return RowViewHolder(v, isHK)
    }

    fun bindRow(holder: RowViewHolder, position: Int, column: Int) {
        // Positions past the list leave the holder as it was.
        if (turnoverList.size <= position) return
        // The holder's views must be switched before binding, so that column 0 shows the name
        // block and other columns show the single text.
        holder.setContentMode(column)

        val turnover = turnoverList[position]
        bindRowCell(holder, turnover, column)
    }

    private fun bindRowCell(holder: RowViewHolder, turnover: GGTTurnoverVolume, column: Int) {
        // If the layout has no single text view, nothing is bound, not even the name column.
        if (holder.singleText == null) return
        when (column) {
            0 -> {
                holder.primaryText.text = turnover.name
                holder.secondaryText.text = turnover.symbol
            }
            1 -> {
                // For columns 1 and 2 the text and its color come from the same chosen value, so
                // one-day and region figures are never mixed in a cell.
                with(QuoteTextFormatter) { holder.singleText.setSignedPercent(if (isRegionOneDay) turnover.percent else turnover.regionPercent) }
                with(QuoteTextFormatter) { holder.singleText.setColorByValue(StockColor.instance(), if (isRegionOneDay) turnover.percent else turnover.regionPercent) }
            }
            2 -> {
                QuoteTextFormatter.setNumberText(holder.singleText!!, if (isRegionOneDay) turnover.netInflow else turnover.regionNetInflow)
                with(QuoteTextFormatter) { holder.singleText.setColorByValue(StockColor.instance(), if (isRegionOneDay) turnover.netInflow else turnover.regionNetInflow) }
            }
            3 -> {
                QuoteTextFormatter.setNumberText(holder.singleText!!, if (isRegionOneDay) turnover.netDealShares else turnover.regionNetDealShares)
                // Columns 3 to 5 always use the neutral equalCode color, whatever their value.
                holder.singleText?.setTextColor(StockColor.instance().equalCode)
            }
            4 -> {
                with(QuoteTextFormatter) { holder.singleText.setPercentText(if (isRegionOneDay) turnover.floatSharesRatio else turnover.regionFloatSharesRatio, false) }
                holder.singleText?.setTextColor(StockColor.instance().equalCode)
            }
            5 -> {
                QuoteTextFormatter.setNumberText(holder.singleText!!, turnover.marketValue)
                holder.singleText?.setTextColor(StockColor.instance().equalCode)
            }
        }
    }

    fun buildHeaderHolder(parent: ViewGroup?, viewType: Int): HeaderViewHolder {
        val context = parent?.context
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.ggt_top_list_table_header, parent, false)
        return HeaderViewHolder(v)
    }

    fun bindHeader(holder: HeaderViewHolder, position: Int) {
        // Header positions past headerList are skipped.
        if (headerList.size <= position) return
        holder.titleView.text = headerList[position]

        // The header at getFirstColumn is left-aligned with left padding; all others are
        // right-aligned with right padding, matching the numeric cells.
        val leftColumn = getFirstColumn()
        if (position == leftColumn) {
            holder.titleView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            holder.titleView.setPadding(cellPadding, 0, 0, 0)
        } else {
            holder.titleView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            holder.titleView.setPadding(0, 0, cellPadding, 0)
        }

        // Position 0 is matched before selectedColumn, so the name header never shows an arrow.
        // The selected column shows the arrow for sortOrder, and the rest get the neutral arrow.
        when (position) {
            0 -> clearArrow(holder.titleView)
            selectedColumn -> setArrow(sortOrder, holder.titleView)
            else -> setArrow("", holder.titleView)
        }

        // 添加标题30日的文字
        if (!isRegionOneDay && position != 0 && position != 5) {
            // The header gains six characters, a newline and "(30日)". For a header of length n,
            // the text has length n+6 and the span covers n+1 to n+6, so only the five characters
            // of "(30日)" are shrunk.
            val str = SpannableString(headerList[position] + "\n(30日)")
            // The true flag makes the size 10 in dip rather than pixels.
            val absoluteSizeSpan = AbsoluteSizeSpan(10, true)
            str.setSpan(absoluteSizeSpan, str.length - 5, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.titleView.text = str
        }
    }

    /**
     * Column 0 leaves the state untouched and returns the current order. Tapping the selected
     * column again switches desc and asc, and any other value becomes desc. A new column starts at
     * desc. Example: column 2 desc, tap 2 gives asc, tap 2 again gives desc, then tap 3 gives desc
     * with selectedColumn 3.
     */
    fun nextSort(column: Int): String {
        if (column == 0) {
            return sortOrder
        }
        if (selectedColumn == column) {   //选择同一列
            if ("desc" == sortOrder) { //先降序
                sortOrder = "asc"
            } else if ("asc" == sortOrder) { //先升序
                sortOrder = "desc"
            } else {
                sortOrder = "desc"
            }
        } else {                  //选择另一列
            sortOrder = "desc"
        }
        selectedColumn = column
        return sortOrder
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView

        init {
            titleView = itemView.findViewById<TextView>(R.id.table_item_text)!!
            // Storing the title view as the item tag lets code holding only the header view reach
            // its text.
            itemView.tag = titleView
        }
    }

    /**
     * isHkStock decides once, at creation, whether the symbol line shows the HK tag drawable at
     * its start.
     */
    inner class RowViewHolder(itemView: View, isHkStock: Boolean) : RecyclerView.ViewHolder(itemView) {
        private val isHk: Boolean

        val primaryText: TextView
        val secondaryText: TextView
        private val firstColumnContainer: LinearLayout
        private val contentContainer: FrameLayout
        val singleText: TextView?
        private val imageView: ImageView

        init {
            isHk = isHkStock
            primaryText = itemView.findViewById<TextView>(R.id.table_item_first_column_text1)!!
            secondaryText = itemView.findViewById<TextView>(R.id.table_item_first_column_text2)!!
            firstColumnContainer = itemView.findViewById<LinearLayout>(R.id.table_item_first_column)!!
            contentContainer = itemView.findViewById<FrameLayout>(R.id.table_item_content)!!
            // This is the only lookup left nullable, and bindRowCell checks it before binding.
            singleText = itemView.findViewById<TextView>(R.id.table_item_text)
            imageView = itemView.findViewById<ImageView>(R.id.table_item_image)!!
            // The image view stays hidden; setContentMode hides it again in both modes.
            imageView.visibility = View.GONE

            if (isHk) {
                secondaryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0)
            } else {
                secondaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        /**
         * Mode 0 shows only the two-line first-column block. Any other mode shows only the content
         * frame with its single text. A recycled holder can move between columns, so both branches
         * set every view.
         */
        fun setContentMode(mode: Int) {
            if (mode == 0) {
                singleText!!.visibility = View.GONE
                imageView.visibility = View.GONE
                contentContainer.visibility = View.GONE
                firstColumnContainer.visibility = View.VISIBLE
            } else {
                singleText!!.visibility = View.VISIBLE
                imageView.visibility = View.GONE
                contentContainer.visibility = View.VISIBLE
                firstColumnContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Empty or unknown types map to the neutral arrow, which sits at the right end of the text.
     */
    private fun setArrow(type: String, textView: TextView?) {
        val id = when (type) {
            "asc" -> R.drawable.arrow_up_sort_new
            "desc" -> R.drawable.arrow_down_sort_new
            else -> R.drawable.arrow_no_sort_new
        }

        val drawable = DrawableUtil.getDrawable(ResourceUtil.getAppResources(), id)
        textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    private fun clearArrow(textView: TextView?) {
        // Clearing all four drawables also removes the arrow a recycled header may still carry.
        textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

}
