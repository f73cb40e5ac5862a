/*
 * Provides a titled list card that can collapse long lists to their first few rows. initRecycler
 * builds the adapter once, at construction. bindData stores the list, replaces the header by type,
 * adds an expand footer when the list is long enough, and submits either the trimmed list or the
 * full list. A click on the footer, or on an item while a footer exists, flips expanded and
 * resubmits. bindListWithoutTitle hides the title and submits the list as given, without trimming.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.F10CNRecyclerAdapter
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote

/**
 * 基于RecyclerView的F10列表控件。
 */
class F10CNRecyclerView : FrameLayout {

    private var expanded = false
    private var expandNameView: TextView? = null
    private var expandArrowView: ImageView? = null
    private var adapter: F10CNRecyclerAdapter? = null
    private var dataList: List<Any>? = null
    /**
     * Rows shown while collapsed: a list of 8 shows rows 0..4 until it is expanded, then all 8.
     */
    private var collapsedCount = 5
    /**
     * The adapter receives this default StockQuote at construction.
     */
    private var stockQuote = StockQuote()

    private val titleView by bindView<TabTitleView>(R.id.recycler_title)
    private val recyclerView by bindView<RecyclerView>(R.id.recycler_view)

    constructor(context: Context) : super(context) {
        // 从XML解析布局并添加到自身，使 bindView 可以找到子视图
        View.inflate(context, R.layout.widget_f10_cn_recycler, this)
        initRecycler()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // 从XML解析布局并添加到自身，使 bindView 可以找到子视图
        View.inflate(context, R.layout.widget_f10_cn_recycler, this)
        initRecycler()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // 从XML解析布局并添加到自身，使 bindView 可以找到子视图
        View.inflate(context, R.layout.widget_f10_cn_recycler, this)
        initRecycler()
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycler() {
        val linearLayoutManager = CommonLinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusable = false
        adapter = F10CNRecyclerAdapter(stockQuote)
        // With setHeaderFooterEmpty(true, true), the header and footer stay visible alongside the
        // empty view.
        adapter!!.setEmptyView(R.layout.empty_view, recyclerView)
        adapter!!.setHeaderFooterEmpty(true, true)
        recyclerView.adapter = adapter
        // An item click toggles only when a footer exists, which means addExpandFooter accepted
        // the list; it uses the stored dataList.
        adapter!!.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, _: Int -> if (adapter!!.footerLayoutCount > 0) setExpandOrCollapse(dataList) }
    }

    /**
     * Header and footer are set before the data. expanded keeps its value from earlier toggles
     * across rebinds.
     */
    fun bindData(title: String, headerType: Int, dataList: List<Any>?) {
        this.dataList = dataList
        titleView.bind(title, "", false, null)
        addHeaderForType(headerType, dataList)
        addExpandFooter(dataList)
        setDisplayedData(dataList)
    }

    /**
     * Headers and footers from an earlier bindData call are left in place.
     */
    fun bindListWithoutTitle(dataList: List<Any>?) {
        this.dataList = dataList
        titleView.visibility = View.GONE
        submitData(dataList)
    }

    /**
    数据集
     */
    private fun setDisplayedData(dataList: List<Any>?) {
        val displayData: MutableList<Any> = ArrayList()
        if (dataList != null && !dataList.isEmpty()) {
            // A list of exactly 5 gets a footer but is shown whole either way, because trimming
            // needs more than 5 items.
            if (dataList.size > 5 && !expanded) {
                displayData.addAll(dataList.subList(0, collapsedCount))
            } else {
                displayData.addAll(dataList)
            }
        }
        submitData(displayData)
    }

    private fun submitData(dataList: List<Any>?) {
        // The adapter receives either a fresh trimmed list or the list as passed in.
        adapter!!.setNewData(dataList)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * 根据类型添加头部
     */
    private fun addHeaderForType(headerType: Int, dataList: List<Any>?) {
        // An empty or null list returns before anything is removed, so any earlier header stays.
        if (dataList == null || dataList.isEmpty()) return
        // Removing the old header views makes a rebind replace the header instead of stacking it;
        // a type other than 1 to 3 leaves the header empty.
        if (adapter!!.headerLayoutCount > 0) {
            adapter!!.headerLayout.removeAllViews()
        }
        var headerView: View? = null
        when (headerType) {
            1 -> headerView = LayoutInflater.from(context).inflate(R.layout.item_f10_dividend_header, recyclerView, false)
            2 -> headerView = LayoutInflater.from(context).inflate(R.layout.item_f10_additional_header, recyclerView, false)
            3 -> headerView = LayoutInflater.from(context).inflate(R.layout.item_f10_allotted_header, recyclerView, false)
        }
        if (headerView != null) {
            adapter!!.addHeaderView(headerView)
        }
    }

    /**
     * 添加底部脚部扩展
     */
    private fun addExpandFooter(dataList: List<Any>?) {
        // A footer needs at least collapsedCount items.
        if (dataList == null || dataList.isEmpty() || dataList.size < collapsedCount) return
        if (adapter!!.footerLayoutCount > 0) {
            adapter!!.footerLayout.removeAllViews()
        }
        val footerView = LayoutInflater.from(context).inflate(R.layout.item_f10_cn_hold_change_expand, recyclerView, false)
        expandNameView = footerView.findViewById(R.id.expand_name)
        expandArrowView = footerView.findViewById(R.id.expand_arrow)
        adapter!!.addFooterView(footerView)
        // This listener captures the list from this call, not the field.
        adapter!!.footerLayout.setOnClickListener { setExpandOrCollapse(dataList) }
    }

    private fun setExpandOrCollapse(dataList: List<Any>?) {
        // The flag flips first, because both the button text and the trimming read it.
        expanded = !expanded
        updateExpandButton()
        setDisplayedData(dataList)
    }

    /**
     * 更新展开/折叠按钮
     */
    private fun updateExpandButton() {
        // If no footer was ever built, the views are null and only the list is redrawn.
        if (expandArrowView == null) return
        expandNameView!!.text = context.resources.getString(if (expanded) R.string.stock_f10_collapse else R.string.stock_f10_expand)
        expandArrowView!!.setImageResource(if (expanded) R.drawable.expand_arrow_up else R.drawable.expand_arrow_down)
    }
}
