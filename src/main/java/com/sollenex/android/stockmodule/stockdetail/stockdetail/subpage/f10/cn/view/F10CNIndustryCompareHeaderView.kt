/*
 * A FrameLayout header for an industry comparison card that shows the stock's rank among the
 * industry items, the industry name, the reporting period and an industry-average bar row. bind
 * stores the quote, the activity and the selected metric column, then fills the header, the report
 * time and the average row in that order. For columns where IndustryCompareUtil.isPtMetric is
 * true, the report time becomes a clickable label that opens a popup of fixed period options.
 * Picking an option records selectedIndex and passes the option text to SwitchReportTimeListener,
 * while the arrow icon flips up on open and is redrawn on dismiss.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rensara.framework.AppContext
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.stockchart.util.DisplayUtils as ChartDisplayUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean
import com.sollenex.android.stockmodule.quotecenter.extension.setThrottledClickListener
import com.sollenex.android.stockmodule.util.IndustryCompareUtil
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

class F10CNIndustryCompareHeaderView : FrameLayout {
    //header title
    private val headerTitleTv: TextView by bindView(R.id.header_industry_title)
    private val headerRankTv: TextView by bindView(R.id.header_rank)
    //header report time
    private val headerReportTimeTv: TextView by bindView(R.id.header_report_time)
    //header RankTitle
    private val headerRankTitleTv: TextView by bindView(R.id.header_rank_title)
    private val headerIndustryTv: TextView by bindView(R.id.header_industry)
    //average item
    private val industryAverageBarTv: View by bindView(R.id.item_ratio_view)
    private val industryAverageValueTv: TextView by bindView(R.id.item_value)
    private val industryNameTv: TextView by bindView(R.id.item_stock_name)
    private val industryRankTv: TextView by bindView(R.id.item_rank)
    //颜色工具
    private val stockColor = StockColor.instance()

    /**
     * This is the metric key handed to IndustryCompareUtil for value formatting, colouring and the
     * period-selector decision; it stays empty until bind runs.
     */
    private var currentColumn = ""
    //窗口
    private var popupWindow: PopupWindowWithMask? = null
    //当前activity
    private var hostActivity: Activity? = null
    //修改财报时间
    private var selectedIndex = 0       //当前选中的报告时间
    private var switchReportTimeListener: SwitchReportTimeListener? = null
    /**
     * The option order matters because the selection is stored as an index into this array and the
     * menu is built in this order.
     */
    private val reportTimeOptions = arrayOf("今年以来", "近1月", "近3月", "近6月", "近1年", "近2年", "近5年", "上市以来")
    interface SwitchReportTimeListener {
        fun onReportTimeSelected(value: String)
    }

    /**
     * This is replaced in bind; buildRankText matches its symbol against the industry items.
     */
    private var stockQuote = StockQuote()
    /**
     * All three constructors inflate the same layout into this view, so the bindView fields
     * resolve whichever constructor is used.
     */
    constructor(ctx: Context) : super(ctx) {
        View.inflate(context, R.layout.widget_f10_cn_industry_compare_header, this)
    }

    constructor(ctx: Context, attr: AttributeSet?) : super(ctx, attr) {
        View.inflate(context, R.layout.widget_f10_cn_industry_compare_header, this)
    }

    constructor(ctx: Context, attr: AttributeSet?, defStyle: Int) : super(ctx, attr, defStyle) {
        View.inflate(context, R.layout.widget_f10_cn_industry_compare_header, this)
    }

    /**
     * 配置行业卡数据
     */
    fun bind(stockQuote: StockQuote, bean: F10IndustryCompareBean?, selectColumn: String, mActivity: Activity?) {
        this.stockQuote = stockQuote
        this@F10CNIndustryCompareHeaderView.hostActivity = mActivity
        this@F10CNIndustryCompareHeaderView.currentColumn = selectColumn
        // The quote, activity and column are stored before this check, so a null bean leaves the
        // views showing their previous content.
        if(bean == null) return
        // fillHeader must run after stockQuote is assigned above, because the rank text looks up
        // the current symbol.
        fillHeader(bean)
        updateReportTime(bean)
        fillIndustryAverage(bean)
    }

    /**
     * 绑定行业数据
     */
    private fun fillIndustryAverage(bean: F10IndustryCompareBean) {
        val avgBean = bean.avg
        //设置图标和行业文字
        industryRankTv.visibility = View.INVISIBLE
        industryNameTv.text = context.resources.getString(R.string.stock_f10_industry_compare)
        //动态计算图表长度
        val minWidth = context.resources.getDimension(R.dimen.stock_f10_cn_industry_compare_bar_min)
        val maxWidth = context.resources.getDimension(R.dimen.stock_f10_cn_industry_compare_bar_max)
        // The bar scales the max width by the average's ratio and is clamped only from below; for
        // example, with max 200px and min 20px, a ratio of 0.3 gives 60px, while 0.05 gives 10px,
        // which becomes 20px.
        var barWidth = (maxWidth * avgBean.compareRatio).toInt()
        if ((barWidth < minWidth)) barWidth = minWidth.toInt()
        val lp: ViewGroup.LayoutParams = industryAverageBarTv.layoutParams
        lp.width = barWidth
        industryAverageBarTv.layoutParams = lp
        //设置柱状条的颜色
        industryAverageBarTv.background = context.resources.getDrawable(R.drawable.bg_industry_compare_yellow)
        //设置行业平均值数字
        industryAverageValueTv.text = IndustryCompareUtil.formatMetricValue(currentColumn, avgBean)
        // The colour follows the same shared rule that getCompareColor applies to any DataBean.
        industryAverageValueTv.setTextColor(getCompareColor(currentColumn, avgBean))
    }

    //对比颜色统一规则
    private fun getCompareColor(metric: String, dataBean: F10IndustryCompareBean.DataBean): Int {
        // Only trend metrics with a non-null value get a colour from resolveCode; every other case
        // falls back to equalCode.
        val value = IndustryCompareUtil.getMetricValue(metric, dataBean)
        if (IndustryCompareUtil.isTrendMetric(metric)) {
            if (value != null) {
                return stockColor.resolveCode(value)
            }
        }
        return stockColor.equalCode
    }
    private fun fillHeader(bean: F10IndustryCompareBean) {
        headerRankTv.text =  buildRankText(bean)
        // A null or empty industry name shows "--".
        headerIndustryTv.text = if (TextUtils.isEmpty(bean.indName))
            "--"
        else
            bean.indName
        headerTitleTv.text = context.resources.getString(R.string.stock_f10_cn_industry_compare_header_title)
        headerRankTitleTv.text = context.resources.getString(R.string.stock_f10_cn_industry_compare_header_rank_title)
        // A click opens the industry itself as a Stock built from indName and indCode; each bind
        // installs a new listener in place of the old one.
        headerIndustryTv.setThrottledClickListener {
            context?.let {
                val stock = Stock(bean.indName, bean.indCode)
                StockDetailNavigator.openStockDetail(context, stock, "extra_come_from_type", StockCodeMapper.getSortCode(4), null)
            }
        }
    }

    //构建排名文字 --/243  || 3/243
    private fun buildRankText(bean: F10IndustryCompareBean): String {
        //位置未知
        if (bean.items.isNullOrEmpty()) {
            // Both a null list and an empty list yield "--/0".
            return "--/" + (bean.items?.size ?: 0)
        }
        //构造排名
        var position = -1
        // The loop does not break, so if a symbol appears twice, the last matching index sets the
        // rank.
        bean.items.forEachIndexed { index, itemBean ->
            if (TextUtils.equals(itemBean.symbol, stockQuote.symbol)) {
                position = index
            }
        }
        if (position < 0) return "--/" + bean.items.size
        val rankPattern = context.resources.getString(R.string.stock_f10_cn_industry_compare_rank)
        // For example, a match at index 2 among 243 items passes 3 and 243 to the rank pattern,
        // giving text like "3/243".
        return String.format(rankPattern, position + 1, bean.items.size)
    }


    /**
     * ***************************************************************************
     *
     * 修改财报时间
     *
     * ***************************************************************************
     */
    //根据数据更新制定的会计年度
    private fun updateReportTime(bean: F10IndustryCompareBean) {
        // Period-type metrics show the chosen option in blue with an arrow and can be clicked;
        // other metrics show the bean's reportName in the theme colour, with no icon and no click.
        if (IndustryCompareUtil.isPtMetric(currentColumn)) {
            //根据当前选中的日期index绑定数据
            headerReportTimeTv.text = reportTimeOptions[selectedIndex]
            headerReportTimeTv.setTextColor(context.resources.getColor(R.color.blue))
            updateReportTimeArrow()
            headerReportTimeTv.isClickable = true
        } else {
            headerReportTimeTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level2, context.theme))
            headerReportTimeTv.text = if (TextUtils.isEmpty(bean.reportName))
                "--"
            else
                bean.reportName
            headerReportTimeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            headerReportTimeTv.isClickable = false
        }
    }

    //根据当前状态更新箭头
    private fun updateReportTimeArrow() {
        val isPt = IndustryCompareUtil.isPtMetric(currentColumn)
        // The icon is cleared first, so a column that is no longer a period metric at dismiss time
        // ends up with no arrow.
        headerReportTimeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        if (reportTimeOptions.isNotEmpty() && isPt) {
            headerReportTimeTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_down), null)
            // A click swaps in the up arrow and opens the menu; the popup's dismiss listener calls
            // this method again to restore the down arrow.
            headerReportTimeTv.setOnClickListener {
                headerReportTimeTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ResourceUtil.getDrawable(R.drawable.icon_big_blue_arrow_up), null)
                showReportTimeMenu(isPt)
            }
        }
    }

    //弹出 查看 设置财报时间的PopWindow框
    private fun showReportTimeMenu(isPt: Boolean) {
        //指标选择框弹窗
        val inflater = LayoutInflater.from(context)
        // A new menu view and a new popup are built on every open, and popupWindow is reassigned
        // each time.
        val menuView: ViewGroup = inflater.inflate(R.layout.menu_finance_indicator_list, null) as ViewGroup
        val filterContainer: ViewGroup = menuView.findViewById(R.id.finance_filter_container)!!
        val ivUp: ImageView = menuView.findViewById(R.id.iv_up)!!
        val ivDown: ImageView = menuView.findViewById(R.id.iv_down)!!
        for (i in reportTimeOptions.indices) {
            //添加选项
            val view: ViewGroup = LayoutInflater.from(context).inflate(R.layout.item_finance_indicator, menuView, false) as ViewGroup
            // The tag carries the option index so the shared click handler can read back which row
            // was tapped.
            view.tag = i
            val tv: CheckedTextView = view.findViewById(R.id.tv_finance_indicator)!!
            tv.text = reportTimeOptions[i]
            tv.isChecked = i == selectedIndex
            // The last row hides its divider line.
            if (i == reportTimeOptions.size - 1) {
                val line: View = view.findViewById(R.id.line)!!
                line.visibility = View.GONE
            }
            filterContainer.addView(view)
            //监听
            view.setOnClickListener{
                //更新当前的选中项
                selectedIndex = it.tag as Int
                // Dismissing fires the dismiss listener, which redraws the arrow; the label text
                // itself is refreshed from selectedIndex only the next time bind runs.
                popupWindow?.dismiss()
                //切换到设置的财务时间
                switchReportTimeListener?.onReportTimeSelected(reportTimeOptions[selectedIndex])
            }
        }
        // 设置menu，宽度、高度、获取焦点
        popupWindow = PopupWindowWithMask(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) // 如果宽满屏，宽度传值为 屏幕的宽
        val window: PopupWindowWithMask = popupWindow!!
        // The popup gets a transparent ColorDrawable background.
        window.setBackgroundDrawable(ColorDrawable(0x0000000))
        // 设置可以获取集点
        window.isFocusable = true
        window.isOutsideTouchable = false
        window.setTouchInterceptor(NoOpTouchListener)
        window.setOnDismissListener { updateReportTimeArrow() }
        // 获取要显示的位置，显示popupWindow
        val popupHeight = ChartDisplayUtil.dpToPx(AppContext.application, 44f) * reportTimeOptions.size + DisplayUtils.dipToPxFloat(9f).toInt()
        // position[1] is compared against the screen height below, so it serves as the label's
        // vertical coordinate.
        val position = ChartDisplayUtil.getWindowLocation(headerReportTimeTv)
        // This relies on the activity passed to bind; the popup is shown relative to the first
        // child of that activity's content view.
        val container: ViewGroup = hostActivity?.findViewById<View>(android.R.id.content) as ViewGroup
        val parent: View = container.getChildAt(0)
        // Despite its name, marginLeft (15dp) is used as the vertical gap between the label and
        // the popup.
        val marginLeft = ChartDisplayUtil.dpToPx(AppContext.application, 15f)
        // This method is only reached from the listener set while isPt is true, so the shown
        // callers always get LEFT|TOP.
        val gravity = if(isPt) Gravity.LEFT or Gravity.TOP else Gravity.RIGHT or Gravity.TOP
        // If there is more room below the label than the popup needs, the menu opens below with
        // the up indicator; otherwise it opens above. For example, with a 2000px screen, a label
        // at y 1500 and a 1083px popup, 500 is not more than 1083, so the popup is placed at 1500
        // - 1083 - margin.
        if (DisplayUtils.getScreenHeightCompat(context) - position[1] > popupHeight) {
            ivUp.visibility = View.VISIBLE
            ivDown.visibility = View.GONE
            window.showAtLocation(parent, gravity,
                    position[0],
                    position[1] + marginLeft)
        } else {
            ivUp.visibility = View.GONE
            ivDown.visibility = View.VISIBLE
            window.showAtLocation(parent, gravity,
                    position[0],
                    position[1] - popupHeight - marginLeft)
        }
    }

    /**
     * Without a listener, a menu selection only updates selectedIndex and closes the popup.
     */
    fun setSwitchReportTimeListener(switchReportTimeListener: SwitchReportTimeListener) {
        this.switchReportTimeListener = switchReportTimeListener
    }
}
