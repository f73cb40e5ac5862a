/*
 * Lays out a table of applied listings from a list of KCBAppliedBean rows, giving each of six
 * columns a pixel width, header text, cell text and padding. Widths are computed once in init from
 * the screen width, and getColumnWidth, getRowCount and getColumnCount hand that geometry to the
 * ScrollableTableAdapter base. The base's create and bind callbacks cast their holders and forward
 * to the public create and bind helpers here. The prospectus column shows an icon that opens the
 * bean's URL, and the first header shows selectedStatus instead of a fixed title.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.FontManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.KCBAppliedBean
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView
import com.sollenex.gear.util.DateUtil

class KcbAppliedTableAdapter(val beanList: ArrayList<KCBAppliedBean>, private val selectedStatus: String, private val context: Context) : ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {
    /**
     * Header texts indexed by column; their count is the table's column count, and bindHeader
     * replaces the text of the first column with selectedStatus.
     */
    private val headers = arrayOf("全部", "所属行业", "招股书", "审核状态", "更新日期", "受理日期")
    /** Column of the review status in headers; a click on its header opens the status filter. */
    val statusColumnIndex = headers.indexOf("审核状态")

    /**
     * Filled entirely in init; getColumnWidth unwraps each entry with !!, so every one of the six
     * indices must be set there.
     */
    private val columnWidths = arrayOfNulls<Int>(6)

    private var horizontalPadding = 0
    private var smallPadding = 0

    /**
     * Example at 3px per dp on a 1080px screen: leftToRight = 1080-48-48-210 = 774, giving widths
     * 258, 429, 152, 192, 312 and 360.
     */
    init {
        columnWidths[0] = DisplayUtils.dipToPxFloat(70f).toInt()
        horizontalPadding = DisplayUtils.dipToPxFloat(16f).toInt()
        smallPadding = DisplayUtils.dipToPxFloat(6f).toInt()
        val rightMargin = DisplayUtils.dipToPxFloat(16f).toInt()
        // Columns 1 to 3 split this remainder as 152:54:68, which sums to 274, so columns 0 to 3
        // span the screen less the right margin and columns 4 and 5 extend past it.
        val leftToRight =  DisplayUtils.getScreenWidth(AppContext.application) - horizontalPadding - rightMargin - columnWidths[0]!!
        columnWidths[1] = leftToRight*152/274
        columnWidths[2] = leftToRight*54/274
        columnWidths[3] = leftToRight*68/274
        columnWidths[4] = DisplayUtils.dipToPxFloat(88f).toInt()
        columnWidths[5] = columnWidths[4]
        // Padding is added only after leftToRight has been computed, so the proportional split is
        // taken from the width without it.
        columnWidths[0] = columnWidths[0]?.plus(horizontalPadding)
        columnWidths[4] = columnWidths[4]?.plus(rightMargin)
        columnWidths[5] = columnWidths[5]?.plus(horizontalPadding*2)

    }

    /**
     * The cast holds only because onCreateHeaderViewHolder returns a HeaderHolder.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindHeader(holder as ScrollableTableAdapter2.HeaderHolder, position)
    }

    /**
     * The cast relies on onCreateCellViewHolder building every cell as an AppliedItemHolder.
     */
    override fun bindCellViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
        bindItem(holder as AppliedItemHolder,row,column)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return createHeaderHolder(parent,viewType)
    }

    override fun onCreateCellViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent,viewType)
    }

    fun createItemHolder(parent: ViewGroup?, viewType: Int): AppliedItemHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_applied_table_item, parent, false)
        return AppliedItemHolder(itemView)
    }

    fun bindItem(holder: AppliedItemHolder, row: Int, column: Int) {
        // Rows past the end of beanList are left unbound rather than indexed.
        if (row >= beanList.size) return
        // set item style
        if (column == getFirstColumn()) {
            // Style is reset on every bind because a recycled holder may carry the style of a
            // different column.
            holder.text?.gravity = Gravity.CENTER_VERTICAL
            holder.text?.setDinType(1)
            holder.text?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            holder.text?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
            if(holder.text is AutoAdjustSizeTextView){
                (holder.text as? AutoAdjustSizeTextView)?.setMaxTextSize(DisplayUtils.dipToPxFloat(14f))
            }
        } else {
            holder.text?.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            holder.text?.setDinType(2)
            holder.text?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            holder.text?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, context))
            if(holder.text is AutoAdjustSizeTextView){
                (holder.text as? AutoAdjustSizeTextView)?.setMaxTextSize(DisplayUtils.dipToPxFloat(13f))
            }
        }
        // This column shows either a dash or the icon. The listener is cleared in the dash case so
        // that a recycled cell cannot keep opening the URL of the row it last showed.
        if (column == getFirstColumn()+2) {       // 招股书列数据
            if (TextUtils.isEmpty(beanList[row].prospectusUrl)) {
                holder.image?.visibility = View.GONE
                holder.text?.visibility = View.VISIBLE
                holder.text?.text = "--     "
                holder.itemView.setOnClickListener(null)
            } else {
                holder.image?.visibility = View.VISIBLE
                holder.text?.visibility = View.GONE
                // The bean is read from beanList when the click happens, not when the cell is
                // bound.
                holder.itemView.setOnClickListener {
                    openProspectus(beanList[row])
                }
            }
        } else {
            val bean = beanList[row]
            // Visibility is restored here because the same holder may last have shown the
            // prospectus icon.
            holder.image?.visibility = View.GONE
            holder.text?.visibility = View.VISIBLE
            // Only literal column 1 may wrap to two lines; every other column gets a single line.
            holder.text?.setMaxLines(if(column == 1) 2 else 1)
            when {
                column == getFirstColumn()+0 -> holder.text?.text = bean.name
                column == getFirstColumn()+1 -> setTextOrDash(holder.text, bean.csrcIndustry)
                column == getFirstColumn()+3 -> setTextOrDash(holder.text, bean.auditStatus)
                column == getFirstColumn()+4 -> setDateOrDash(holder.text, bean.updateDate)
                column == getFirstColumn()+5 -> setDateOrDash(holder.text, bean.acceptDate)
            }
        }
        // set padding
        when {
            // These padding rules mirror bindHeader, so header and cell text line up in each
            // column.
            column == 1 || column == 2 || column == 3 -> {
                holder.itemView.setPadding(smallPadding, 0, 0, 0)
            }
            column == getColumnCount() - 1 -> {
                //最后一列右侧也留出padding
                holder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            }
            else -> {
                holder.itemView.setPadding(horizontalPadding, 0, 0, 0)
            }
        }
        // set date typeface
        if (column == 4 || column == 5) {
            holder.text?.typeface = FontManager.mediumTypeface
        } else {
            holder.text?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    /**
     * Null and empty strings both become "--".
     */
    private fun setTextOrDash(textView: TextView?, value: String?) {
        if (TextUtils.isEmpty(value)) {
            textView?.text = "--"
        } else {
            textView?.text = value
        }
    }

    /**
     * Only null shows a dash; any other timestamp, including zero, goes through DateUtil as
     * yyyy-MM-dd.
     */
    private fun setDateOrDash(textView: TextView?, value: Long?) {
        if (value == null) {
            textView?.text = "--"
        } else {
            textView?.text = DateUtil.formatDate(value,"yyyy-MM-dd")
        }
    }

    /**
     * The click listener is attached only when the URL is non-empty, and this check repeats that
     * condition before opening it.
     */
    private fun openProspectus(bean: KCBAppliedBean?) {
        if (TextUtils.isEmpty(bean?.prospectusUrl)) return
        val url = bean?.prospectusUrl ?: ""
        DefaultUrlOpener.open(context, url)
    }

    /**
     * Built on the header holder type, and holds the layout's text view and icon; either may be
     * null if the inflated layout lacks that id.
     */
    inner class AppliedItemHolder(itemView: View) : ScrollableTableAdapter2.HeaderHolder(itemView) {
        val text: AutoAdjustSizeTextView? = itemView.findViewById(R.id.text)
        val image: ImageView? = itemView.findViewById(R.id.image)
    }

    fun createHeaderHolder(parent: ViewGroup?, viewType: Int): ScrollableTableAdapter2.HeaderHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.kcb_applied_table_head_item, parent, false)
        return ScrollableTableAdapter2.HeaderHolder(itemView)
    }

    /**
     * Does nothing unless the inflated header root is itself a TextView.
     */
    fun bindHeader(holder: ScrollableTableAdapter2.HeaderHolder?, column: Int) {
        if (holder?.itemView is TextView) {
            val tv = holder.itemView as TextView
            // The first column shows the current status with a down arrow and left alignment; the
            // others show their header text, right-aligned, with no drawable.
            if (column == getFirstColumn()) {
                // bind first column
                tv.text = selectedStatus
                tv.gravity = Gravity.CENTER_VERTICAL
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_highlight_new, 0)
                tv.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
            } else {
                tv.text = headers[column]
                tv.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                // The drawable is cleared explicitly because a recycled header view may have
                // served as the first column.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tv.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level2_color, context))
            }

            // set padding
            when {
                1 <= column && 3 >= column -> {
                    // [1, 3] set small padding left
                    holder.itemView.setPadding(smallPadding, 0, 0, 0)
                }
                column == getColumnCount() - 1 -> {
                    //最后一列右侧也留出padding
                    holder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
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
        // One table row per bean, with no extra rows added.
        return beanList.size
    }

    //函数，获取表格的列数
    override fun getColumnCount(): Int {
        return headers.size
    }

    companion object
}
