/*
 * Shows a four-column fund table, titled either as holding stocks or as holders, with a selectable
 * report date above it. Callers set the header texts with bindStockHeaders or bindHolderHeaders,
 * then pass a model to the matching bind*Data method. That method rebuilds the rows in llContent
 * and stores the model's times list, which drives the date label. Tapping the label opens a popup
 * of those times. Picking one updates selectedIndex and the label, then hands the chosen time to
 * the listener set through setPopItemClickLinistener, so the caller can fetch data and bind again.
 */
package com.sollenex.android.stockmodule.stockdetail.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils as ThemeDisplayUtils
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10fundPositionHolderModel
import com.sollenex.android.stockmodule.model.F10fundPositionStockModel
import com.sollenex.android.stockmodule.util.NavigationBarUtils
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.temp.stock.Stock
import java.util.Locale

class F10FundPositionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val tvTitle: TextView by bindView(R.id.tv_title)
    private val tvTime: TextView by bindView(R.id.tv_time)
    private val ivArrow: ImageView by bindView(R.id.iv_arrow)
    private val tvPositionOne: TextView by bindView(R.id.tv_position_one)
    private val tvPositionTwo: TextView by bindView(R.id.tv_position_two)
    private val tvPositionThird: TextView by bindView(R.id.tv_position_third)
    private val tvPositionFour: TextView by bindView(R.id.tv_position_four)
    private val llContent: LinearLayout by bindView(R.id.ll_content)

    /**
     * Index into times for the date on the label. It survives rebinds and is clamped by
     * bindTimeSelector when a new list arrives, so 5 with a three-entry list becomes 2.
     */
    private var selectedIndex = 0
    /**
     * Report times from the last bound model. Null or empty disables the date selector.
     */
    private var times: List<Long>? = null
    /**
     * Called only when the user picks a date in the popup, never by the bind methods.
     */
    private var popItemClickListener: ((Long) -> Unit)? = null

    init {
        View.inflate(context, R.layout.f10_fund_position_view, this)
        // The placeholder stays until a bind call supplies a non-empty item list.
        showEmptyView()
    }

    fun bindStockHeaders() {
        tvTitle.text = "十大持仓股"
        tvPositionOne.text = "名称"
        tvPositionTwo.text = "持有量"
        tvPositionThird.text = "市值"
        tvPositionFour.text = "净值占比"
    }

    fun bindStockData(data: F10fundPositionStockModel) {
        // Drops the old rows, or the placeholder, before the new rows are added.
        llContent.removeAllViews()
        data.items?.let {
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    val one = item.stockName
                    val two = ChartUtils.formatNumGT100K(item.holdNum.toDouble())
                    val three = ChartUtils.formatNumGT100K(item.marketValue)
                    // Ratio to two decimals with a percent sign, so 3.456 shows as "3.46%".
                    // Locale.CHINA keeps '.' as the decimal separator.
                    val four = String.format(Locale.CHINA, "%.2f%%", item.holdRatio)
                    addRow(one, two, three, four, item.symbol)
                }
            } else {
                // An empty list and a null list both end in the placeholder.
                showEmptyView()
            }
        } ?: showEmptyView()
        // times is replaced even when there are no items, so the date selector stays usable for
        // choosing another period.
        this.times = data.times
        bindTimeSelector()
    }

    fun bindHolderHeaders() {
        tvTitle.text = "十大持有人"
        tvPositionOne.text = "持有人名称"
        tvPositionTwo.text = "持有份额"
        tvPositionThird.text = "占比"
        tvPositionFour.text = "持有人类型"
    }

    fun bindHolderData(data: F10fundPositionHolderModel) {
        llContent.removeAllViews()
        data.items?.let {
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    val one = item.holderName
                    val two = ChartUtils.formatNumGT100K(item.holdShare.toDouble())
                    val three = String.format(Locale.CHINA, "%.2f%%", item.holdRatio)
                    val four = item.holderType
                    // An empty symbol makes holder rows do nothing when tapped.
                    addRow(one, two, three, four, "")
                }
            } else {
                showEmptyView()
            }
        } ?: showEmptyView()
        this.times = data.times
        bindTimeSelector()
    }

    private fun bindTimeSelector() {
        // With dates present, the index is clamped into range and the label becomes clickable.
        // Otherwise the label is disabled and the arrow hidden.
        times?.takeIf { it.isNotEmpty() }?.let {
            selectedIndex = selectedIndex.coerceIn(0, it.size - 1)
            updateTimeText()
            tvTime.isEnabled = true
            tvTime.setOnClickListener { v -> showFilterPopup(v) }
        } ?: run {
            tvTime.isEnabled = false
            ivArrow.visibility = View.INVISIBLE
        }
    }

    private fun updateTimeText() {
        times?.let {
            // selectedIndex has already been clamped or set from a popup tag, so the lookup stays
            // inside the list.
            tvTime.text = ChartUtils.formatDate(null, it[selectedIndex])
            ivArrow.visibility = View.VISIBLE
        }
    }

    /**
     * Inflates one row with the four column texts. A non-empty symbol makes the row open that
     * stock's detail page.
     */
    private fun addRow(one: String, two: String, three: String, four: String, symbol: String?) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.f10_fund_position_view_item, llContent, false)
        val tvOne = itemView.findViewById<TextView>(R.id.tv_position_item_one)
        val tvTwo = itemView.findViewById<TextView>(R.id.tv_position_item_two)
        val tvThird = itemView.findViewById<TextView>(R.id.tv_position_item_third)
        val tvFour = itemView.findViewById<TextView>(R.id.tv_position_item_four)
        tvOne!!.text = one
        tvTwo!!.text = two
        tvThird!!.text = three
        tvFour!!.text = four
        itemView.setOnClickListener {
            // The stock is passed as a parcelable under "extra_stock" to the "/stock_detail"
            // route.
            symbol?.takeIf { it.isNotEmpty() }?.let {
                val bundle = Bundle().apply {
                    putParcelable("extra_stock", Stock(symbol))
                }
                DefaultUrlOpener.open(context, "/stock_detail", bundle)
            }
        }
        llContent.addView(itemView)
    }

    private fun showEmptyView() {
        // Clears any rows so the placeholder is the only child.
        llContent.removeAllViews()
        llContent.addView(
            StockEmptyView(context),
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    private fun showFilterPopup(view: View) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.menu_finance_indicator_list, null) as ViewGroup
        val financeFilterContainer = contentView.findViewById<ViewGroup>(R.id.finance_filter_container)
        val ivUp = contentView.findViewById<ImageView>(R.id.iv_up)
        val ivDown = contentView.findViewById<ImageView>(R.id.iv_down)

        // A focusable popup. The touch interceptor returns false, so touches go through normal
        // popup handling.
        val popupWindow = PopupWindowWithMask(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(0))
            isFocusable = true
            isOutsideTouchable = false
            setTouchInterceptor(object : OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return false
                }
            })
        }

        // Estimated height is 44dp per date plus 9dp; four dates give 185dp, converted to px.
        // Placement is right only if this matches the item layout.
        val popupWindowHeight = DisplayUtils.dpToPx(context, 44f) * (times?.size ?: 0) + ThemeDisplayUtils.dipToPxFloat(9f).toInt()
        val viewLocation = DisplayUtils.getWindowLocation(view)
        val navigationBarHeight = NavigationBarUtils.getNavigationBarInsetHeight(context)
        val screenHeight = ThemeDisplayUtils.getScreenHeightCompat(context)
        // Gap between the date label and the popup's arrow.
        val distanceWithArrow = DisplayUtils.dpToPx(context, 5f)
        // Open below the time label when the list fits above the navigation bar, otherwise above it
        if (screenHeight - viewLocation[1] - distanceWithArrow - navigationBarHeight > popupWindowHeight) {
            ivUp!!.visibility = View.VISIBLE
            ivDown!!.visibility = View.GONE
            popupWindow.showAsDropDown(view, 0, distanceWithArrow, Gravity.START)
        } else {
            ivUp!!.visibility = View.GONE
            ivDown!!.visibility = View.VISIBLE
            // showAsDropDown measures from the anchor's bottom. Shifting up by the popup height,
            // the anchor height and the gap places the popup above the label, with the down arrow
            // pointing at it.
            popupWindow.showAsDropDown(view, 0, -(popupWindowHeight + view.height) - distanceWithArrow, Gravity.START)
        }

        times?.forEachIndexed { index, time ->
            val listItemView = LayoutInflater.from(context).inflate(R.layout.item_finance_indicator, contentView, false) as ViewGroup
            // The tag holds the position so the click handler can read which date was chosen.
            listItemView.tag = index
            val checkedTextView = listItemView.findViewById<CheckedTextView>(R.id.tv_finance_indicator)
            checkedTextView!!.text = ChartUtils.formatDate(null, time)
            checkedTextView!!.isChecked = index == selectedIndex
            // The last item has no divider under it.
            if (index == (times?.size ?: 0) - 1) {
                listItemView.findViewById<View>(R.id.line)!!.visibility = View.GONE
            }
            financeFilterContainer!!.addView(listItemView)
            listItemView.setOnClickListener {
                // Dismiss first, then store the new index and refresh the label before telling the
                // listener, so a listener that rebinds sees the new selection.
                popupWindow.dismiss()
                selectedIndex = it.tag as Int
                updateTimeText()
                times?.let { popItemClickListener?.invoke(it[selectedIndex]) }
            }
        }
    }

    /**
     * Registers the callback that gets the chosen time. It replaces any earlier one.
     */
    fun setPopItemClickLinistener(linistener: ((Long) -> Unit)) {
        popItemClickListener = linistener
    }
}
