/*
 * Lays out a six-column table of KCBQualifiedBean rows, with the name and symbol in the first
 * column and five numeric figures after it. Widths are fixed in init from the screen width, and
 * the ScrollableTableAdapter base reads them through getColumnWidth alongside the row and column
 * counts. Cells use a single layout, and QualifiedItemHolder.setColumnMode switches between its
 * two-line first-column area and its single text area before bindItem fills whichever is visible.
 * Numbers are shortened by StockDataUtils, and null values show as a dash.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.KCBQualifiedBean
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2
import com.sollenex.android.stockmodule.util.StockDataUtils

class KcbQualifiedTableAdapter(private val beanList: ArrayList<KCBQualifiedBean>, private val context: Context) : ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {
    /**
     * Header texts by column; their count is what getColumnCount reports.
     */
    private val headers = arrayOf("名称", "最新市值", "近两年净利润", "近一年营收", "近三年研发", "近三年经营现金流")

    /**
     * Every index must be set in init, because getColumnWidth unwraps each entry with !!.
     */
    private val columnWidths = arrayOfNulls<Int>(6)

    private var horizontalPadding = 0
    private var smallPadding = 0

    init {
        columnWidths[0] = DisplayUtils.dipToPxFloat(70f).toInt()
        horizontalPadding = DisplayUtils.dipToPxFloat(16f).toInt()
        smallPadding = DisplayUtils.dipToPxFloat(8f).toInt()
        // Padding is subtracted twice, for the left of column 0 and the right of the last column.
        // At 3px per dp on a 1080px screen this gives 1080-96-210 = 774, then columns of 243, 286
        // and 243.
        val leftToRight =  DisplayUtils.getScreenWidth(AppContext.application) - horizontalPadding * 2 - columnWidths[0]!!
        columnWidths[1] = leftToRight*85/270
        columnWidths[2] = leftToRight*100/270
        columnWidths[3] = leftToRight*85/270
        // Column 4 takes the same width as column 2 rather than a share of its own.
        columnWidths[4] = columnWidths[2]
        // Multiplication runs before the integer division. A 286px column 2 therefore gives
        // 286*195/100 + 48 = 557 + 48 = 605. The added padding matches the right padding set on
        // the last column's cells.
        columnWidths[5] = columnWidths[2]!!*195/100+horizontalPadding
        // Padding is added to column 0 only after the split, so it does not enlarge leftToRight.
        columnWidths[0] = columnWidths[0]?.plus(horizontalPadding)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindHeader(holder as ScrollableTableAdapter2.HeaderHolder, position)
    }

    override fun bindCellViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
        bindItem(holder as QualifiedItemHolder, row, column)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return createHeaderHolder(parent,viewType)
    }

    override fun onCreateCellViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent,viewType)
    }

    fun createItemHolder(parent: ViewGroup?, viewType: Int): QualifiedItemHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_qualified_table_item, parent, false)
        return QualifiedItemHolder(itemView)
    }

    fun bindItem(holder: QualifiedItemHolder, row: Int, column: Int) {
        // Rows past the end of beanList are ignored.
        if (row >= beanList.size) return
        // This must run before the data is bound, because it decides which of the holder's two
        // areas is visible.
        holder.setColumnMode(column)
        val bean = beanList[row]
        val text = holder.text
        // bind item data
        when {
            column == getFirstColumn() + 0 -> {
                // The first column fills the two-line area with the name and the symbol, not the
                // shared text view.
                holder.text1?.text = bean.name
                holder.text2?.text = bean.symbol
            }
            column == getFirstColumn() + 1 -> setNumberOrDash(text, bean.marketCapital)
            column == getFirstColumn() + 2 -> setNumberOrDash(text, bean.netProfit2y)
            column == getFirstColumn() + 3 -> setNumberOrDash(text, bean.revenue1y)
            column == getFirstColumn() + 4 -> setNumberOrDash(text, bean.researchFee3y)
            column == getFirstColumn() + 5 -> setNumberOrDash(text, bean.operatingCashFlow3y)
        }

        // set padding
        if (holder.itemView is View) {
            // Cells use the wide left padding in every column and add right padding only on the
            // last, unlike the headers, which use the small padding for columns 1 to 3.
            when {
                column == getColumnCount() - 1 -> {
                    //最后一列右侧也留出padding
                                                        holder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                }
                else -> {
                    holder.itemView.setPadding(horizontalPadding, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Only null shows a dash; any number, zero included, is formatted with two decimals by
     * StockDataUtils.
     */
    private fun setNumberOrDash(textView: TextView?, value: Double?) {
        if (value == null) {
            textView?.text = "--"
        } else {
            textView?.text = StockDataUtils.formatCompactNumber(value, 2)
        }
    }

    /**
     * One inflated layout holds both a two-line first-column block and a single-text content
     * frame; any view missing from the layout is null and is skipped.
     */
    inner class QualifiedItemHolder(itemView: View) : ScrollableTableAdapter2.HeaderHolder(itemView) {
        val text1: TextView? = itemView.findViewById(R.id.table_item_first_column_text1)
        val text2: TextView? = itemView.findViewById(R.id.table_item_first_column_text2)

        private val firstColumn: LinearLayout? = itemView.findViewById(R.id.table_item_first_column)
        private val content: FrameLayout? = itemView.findViewById(R.id.table_item_content)
        val text: TextView? = itemView.findViewById(R.id.table_item_text)

        /**
         * Compares against literal column 0, while bindItem uses getFirstColumn() offsets to
         * choose the content.
         */
        fun setColumnMode(column: Int) {
            if (column == 0) {
                content?.visibility = View.GONE
                firstColumn?.visibility = View.VISIBLE
            } else {
                content?.visibility = View.VISIBLE
                firstColumn?.visibility = View.GONE
            }
        }
    }

    /**
     * Reuses the applied table's header layout, so bindHeader expects a TextView root.
     */
    fun createHeaderHolder(parent: ViewGroup?, viewType: Int): ScrollableTableAdapter2.HeaderHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_applied_table_head_item, parent, false)
        return ScrollableTableAdapter2.HeaderHolder(itemView)
    }

    /**
     * Skips binding when the header root is not a TextView. The first column is left-aligned and
     * all others are right-aligned.
     */
    fun bindHeader(holder: ScrollableTableAdapter2.HeaderHolder?, column: Int) {
        if (holder?.itemView is TextView) {
            val tv = holder.itemView as TextView
            tv.text = headers[column]
            if (column == getFirstColumn()) {
                // bind first column
                tv.gravity = Gravity.CENTER_VERTICAL
            } else {
                tv.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }

            // set padding
            when {
                column == getColumnCount() - 1 -> {
                    //最后一列右侧也留出padding
                                                        holder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                }
                1 <= column && 3 >= column -> {
                    // [1, 3] set small padding left
                    holder.itemView.setPadding(smallPadding, 0, 0, 0)
                }
                else -> {
                    // other columns set larger padding
                    holder.itemView.setPadding(horizontalPadding, 0, 0, 0)
                }
            }
        }
    }

    //函数，计算表格中每一项的实际宽度
    override fun getColumnWidth(row: Int, column: Int): Int {
        // Throws if a column has no width set in init.
        return columnWidths[column]!!
    }

    //函数，获取表格的行数
    override fun getRowCount(): Int {
        // Each bean is one table row.
        return beanList.size
    }

    //函数，获取表格的列数
    override fun getColumnCount(): Int {
        return headers.size
    }

    companion object
}
