/*
 * Shows a pie chart of business data, a list below it, and an optional drop-down selector that
 * switches between tabs. updateData is the entry point: it shows the empty view when there is no
 * chart or list data; otherwise it fills the chart centre, selector, column headers and list.
 * Tapping the selector opens a popup of options. Picking an option stores selectedIndex, reports
 * it through OnSwitchListener and dismisses the popup. The dismiss listener then rebinds the
 * selector so it shows the new option.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.rensara.framework.AppContext
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils as ScreenUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.android.stockchart.view.PieChart
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.base.util.DensityUtils

class F10CNBusinessPieChartView : FrameLayout {
    private val selectTextView: DINTextView by bindView(R.id.select_text_view)
    private val listView: F10CNRecyclerView by bindView(R.id.list_view)
    private val emptyView: StockEmptyView by bindView(R.id.empty_view)
    private val pieChart: PieChart by bindView(R.id.pie_chart)
    private val contentView: View by bindView(R.id.content)
    private val businessAnalysisHeaderView: View by bindView(R.id.business_analysis_header)
    private val businessCustomerSupplierHeaderView: View by bindView(R.id.business_customer_supplier_header)


    /**
     * Receives the index of the popup option the user picked, so the caller can reload data and
     * call updateData again.
     */
    interface OnSwitchListener {
        fun onTabSelected(position: Int)
    }

    private var popupWindow: PopupWindowWithMask? = null
    private var onSwitchListener: OnSwitchListener? = null

    /**
     * Index into the current options list of the checked option; it survives popup dismissal and
     * later updateData calls.
     */
    private var selectedIndex = 0

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_f10_cn_business, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_business, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_f10_cn_business, this)
    }

    fun updateData(
        options: List<String>?,
        hasTitle: Boolean,
        mActivity: Activity?,
        infoText: String,
        tabName: String,
        totalNumber: String,
        data: List<PieChart.Slice>?,
        listData: List<Any>?,
        tabIndex: Int
    ) {
        // 检查数据是否为空
        val isDataEmpty = (data == null || data.isEmpty()) && (listData == null || listData.isEmpty())
        // The view counts as empty only when both the slices and the list are null or empty, so
        // chart data alone still shows the content.
        if (isDataEmpty) {
            setEmptyState(true)
            return
        }
        
        // 数据不为空，设置正常状态
        setEmptyState(false)
        
        updatePieChart(infoText, totalNumber, data)
        refreshSelector(options, hasTitle, mActivity)
        updateHeaders(tabIndex, infoText, tabName)
        updateList(listData)
    }

    private fun updateHeaders(tabIndex: Int, infoText: String, tabName: String) {
        // Tab 5 uses the customer/supplier header and every other tab uses the analysis header;
        // only tabs 5 and 4 relabel a header column.
        businessAnalysisHeaderView.isVisible = tabIndex != 5

        businessCustomerSupplierHeaderView.isVisible = tabIndex == 5
        if (tabIndex == 5) {
            // The !! throws if the header layout has no view with this id.
            businessCustomerSupplierHeaderView.findViewById<TextView>(R.id.column_two)!!.text = infoText
        }
        if (tabIndex == 4) {
            businessAnalysisHeaderView.findViewById<TextView>(R.id.column_one)!!.text = tabName
        }
    }

    private fun refreshSelector(options: List<String>?, hasTitle: Boolean, mActivity: Activity?) {
        bindSelector(options, hasTitle, mActivity)
    }

    private fun updatePieChart(infoText: String, totalNumber: String, data: List<PieChart.Slice>?) {
        // The centre shows infoText above totalNumber, at 11dp text size in the level-1 text
        // colour with a 6dp gap.
        pieChart.setCenterTextStyled(
            true,
            infoText,
            totalNumber,
            DensityUtils.dpToPx(context, 11f).toInt(),
            ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme),
            ScreenUtils.dipToPxFloat(6f)
        )
        pieChart.setChartData(data)
    }


    private fun updateList(listData: List<Any>?) {
        listView.bindListWithoutTitle(listData)
    }

    /**
     * The selector is reset to "--" with no arrow and no click handler first, so an empty or null
     * options list leaves nothing from an earlier binding behind.
     */
    private fun bindSelector(options: List<String>?, hasTitle: Boolean, activity: Activity?) {
        selectTextView.isVisible = hasTitle
        selectTextView.text = "--"
        selectTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        selectTextView.setOnClickListener(null)
        selectTextView.isClickable = false
        if (!options.isNullOrEmpty()) {
            // selectedIndex is changed by a popup item click and is kept across updateData calls,
            // falling back to 0 when it no longer fits the options.
            if (selectedIndex >= options.size) selectedIndex = 0
            selectTextView.text = options[selectedIndex]
            selectTextView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_down),
                null
            )
            // Tapping switches the arrow to point up while the popup is open; rebinding on dismiss
            // restores the down arrow.
            selectTextView.setOnClickListener {
                selectTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_up),
                    null
                )
                showFilterPopup(options, hasTitle, activity)
            }
        }
    }

    private fun showFilterPopup(options: List<String>, hasTitle: Boolean, mActivity: Activity?) {
        // 加载弹出菜单布局
        val menuView =
            LayoutInflater.from(context).inflate(R.layout.menu_finance_indicator_list, null) as ViewGroup
        val filterContainer = menuView.findViewById<ViewGroup>(R.id.finance_filter_container)
        val up = menuView.findViewById<ImageView>(R.id.iv_up)
        val down = menuView.findViewById<ImageView>(R.id.iv_down)
        //动态添加指标
        options.forEachIndexed { index, title ->
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_finance_indicator, menuView, false) as ViewGroup
            // The tag holds each row's index so the shared click code can read which option was
            // chosen.
            itemView.tag = index
            val tvFinanceIndicator = itemView.findViewById<CheckedTextView>(R.id.tv_finance_indicator)
            tvFinanceIndicator!!.text = title
            tvFinanceIndicator!!.isChecked = index == selectedIndex
            // The last row hides its divider line.
            if (index == options.size - 1){
                itemView.findViewById<View>(R.id.line)!!.isVisible = false
            }
            filterContainer!!.addView(itemView)
            itemView.setOnClickListener {
                // The index is updated before the listener is called and before dismissal, so the
                // dismiss-time rebind already shows the new option.
                selectedIndex = it.tag as Int
                onSwitchListener?.onTabSelected(selectedIndex)
                popupWindow?.dismiss()
            }
        }

        val popupWindow = PopupWindowWithMask(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        // Stored in the field so the item click handlers above can dismiss the popup that is
        // currently shown.
        this.popupWindow = popupWindow
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.setTouchInterceptor(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }
        })

        // Every dismissal rebinds with hasTitle true, which makes the selector visible and puts
        // back the down arrow and click handler.
        popupWindow.setOnDismissListener {
            bindSelector(options, true, mActivity)
        }


        // Example: 3 options give 44dp × 3 plus 9dp, or 141dp converted to pixels.
        val popupHeight =
            DisplayUtils.dpToPx(AppContext.context,44f) * options.size + ScreenUtils.dipToPxFloat(
                9f
            ).toInt()

        val location = DisplayUtils.getWindowLocation(selectTextView)
        // mActivity must be non-null here, because the lookup result is cast to ViewGroup.
        val decorView = mActivity?.findViewById<View>(android.R.id.content) as ViewGroup
        val rootView: View = decorView.getChildAt(0)
        val xoff = DisplayUtils.dpToPx(AppContext.context,15f)
        val yoff = DisplayUtils.dpToPx(AppContext.context,15f)
        // With a title the popup is anchored to the left; without one it is anchored to the right.
        val gravity = if (hasTitle) Gravity.TOP or Gravity.LEFT else Gravity.TOP or Gravity.RIGHT
        // Space from the selector's top edge to the bottom of the screen decides where the popup
        // goes: if there is room it opens below with the up pointer shown, otherwise it opens
        // above the selector with the down pointer.
        val spaceN = ScreenUtils.getScreenHeightCompat(context) - location[1]
        if (spaceN > popupHeight) {
            up!!.visibility = View.VISIBLE
            down!!.visibility = View.GONE
            popupWindow.showAtLocation(rootView, gravity, xoff, location[1] + yoff)
        } else {
            up!!.visibility = View.GONE
            down!!.visibility = View.VISIBLE
            popupWindow.showAtLocation(
                rootView,
                gravity,
                xoff,
                location[1] - popupHeight - yoff
            )
        }
    }
    
    /**
     * 设置空状态
     */
    private fun setEmptyState(isEmpty: Boolean) {
        // The empty view and the content are always shown one at a time, never together.
        if (isEmpty) {
            // 显示空状态
            emptyView.isVisible = true
            contentView.isVisible = false
        } else {
            // 显示正常内容
            emptyView.isVisible = false
            contentView.isVisible = true
        }
    }
    
    /**
     * Without a listener, choosing an option still updates the selector but nothing reloads the
     * data.
     */
    fun setOnSwitchListener(onSwitchListener: OnSwitchListener){
        this.onSwitchListener = onSwitchListener
    }

}
