/*
 * Shows an ETF ranking screen for one parent fund type. It lists the parent's child fund types as
 * collapsible groups, each holding the top five portfolios by percent, descending. A
 * pull-to-refresh or onAction first fetches the child types into childTypeList and
 * remainingTypeList. It then sends one portfolio request per child. Each reply fills portfolioMap
 * and removes its type from remainingTypeList, and once that list is empty the adapter is redrawn
 * and the refresh spinner stops. RankAdapter holds the same list and map objects, so it sees these
 * changes on notify. Each group's open/closed state is stored per account and keyed by the parent
 * type name and group position.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.framework.AppContext
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.Callback
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.FundType
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.GroupedRecyclerAdapter
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.chartsetting.StockPreferences as StockStorageHelp
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock

/**
 * 按子类型分组展示的美股 ETF 榜单
 */
class USETFRankFragment : ThemedFragment(), Callback {
    //父类型
    private var parentEtfType: FundType? = null

    //数据是否过期
    private var needRefresh = false
    /**
     * Both views are looked up in initViews and stay null until onViewCreated has run, so every
     * use goes through safe calls.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RankAdapter? = null

    //初始打开时要展开的类型
    private var showType = -1
    //展开列表的索引
    private var expandedIndex = -1

    private val pageSize = 20

    /**
     * Throws if the fragment was created without an ETF type argument, because of the !! on
     * parentEtfType. It returns "" when the type name is empty, so the storage keys are still
     * built.
     */
    private fun parentTypeName(): String {
        return if (TextUtils.isEmpty(parentEtfType!!.typeName)) "" else parentEtfType!!.typeName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }


    /**
     * showType stays -1 when the argument is missing, as in the one-argument newInstance.
     * requestChildTypeData treats any value of 0 or less as "no group to force open".
     */
    private fun readArguments() {
        if (arguments != null) {
            parentEtfType = arguments!!.getParcelable("ARGUMENT_ETF_TYPE")
            showType = arguments!!.getInt("showType", -1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_us_etf_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Load-more is turned off, so pull-to-refresh is the only gesture that reloads data. The
     * adapter is built from the fragment's own childTypeList and portfolioMap, so later
     * clear/addAll and put calls reach it without being passed again.
     */
    private fun initViews() {
        refreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        recyclerView = view?.findViewById(R.id.recycler_view)
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                requestData()
            }
        })

        adapter = RankAdapter(childTypeList, portfolioMap)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        // A user expanding a group stores true for that position, and collapsing stores false.
        // showExpandStates reads these values back on the next load.
        adapter?.setOnGroupToggleListener(object : GroupedRecyclerAdapter.OnGroupToggleListener {
            override fun onGroupExpanded(groupPos: Int) {
                saveChecked(getStoredTypeName(groupPos), true)
            }

            override fun onGroupCollapsed(groupPos: Int) {
                setPositionChecked(groupPos, false)
            }
        })
        if (needRefresh) {
            refreshLayout?.autoRefresh()
        }
    }

    private fun requestData() {
        requestTypeList()
    }

    /**
     * Child types are asked for with parentEtfType.type. On error only a message is shown and
     * nothing already loaded is cleared.
     */
    private fun requestTypeList() {
        // 获取分组
        StockClientManager.instance().basicApi.getScreenerFundTypes(parentEtfType!!.type, object : ResponseListener<List<FundType>?> {
            override fun onResponse(response: List<FundType>?) {
                onTypeListLoaded(response)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                ErrorNotifier.showError(exception)
            }
        })
    }

    /**
     * A null reply leaves the current lists as they are. The order of the three calls matters:
     * requestChildTypeData sets expandedIndex while it scans for showType, and showExpandStates
     * reads that value right after.
     */
    private fun onTypeListLoaded(res: List<FundType>?) {
        if (res == null) return
        // Both lists get the same types. childTypeList feeds the adapter's group titles, and
        // remainingTypeList is drained as the portfolio replies arrive.
        childTypeList.clear()
        childTypeList.addAll(res)
        remainingTypeList.clear()
        remainingTypeList.addAll(res)

        notifyAdapter()
        requestChildTypeData()
        showExpandStates(childTypeList.size)
    }


    /**
     * Fires one portfolio request per child type, with no waiting between them. For example,
     * showType 7 with children of types [3, 7, 9] sets expandedIndex to 1.
     */
    private fun requestChildTypeData() {
        var i = 0
        val size = childTypeList.size
        while (i < size) {
            if (showType > 0 && childTypeList[i].type == showType) {
                expandedIndex = i
            }
            requestPortfolios(childTypeList[i])
            i++
        }
    }

    /**
     * Only the first page of five rows is fetched per group, sorted by the "percent" field in
     * descending order.
     */
    private fun requestPortfolios(fundType: FundType) {
        //按涨跌幅降序取第一页的 5 条
        requestPortfolioPage(fundType, "percent", "desc", 1, 5)
    }


    private val childTypeList: ArrayList<FundType> = ArrayList<FundType>()

    //待完成加载的type;type请求完成即从这里移除
    private val remainingTypeList = ArrayList<FundType>()

    //key是childType, value是二级分类下的portfolios
    private val portfolioMap: HashMap<FundType, ArrayList<OldPortFolio>> = HashMap<FundType, ArrayList<OldPortFolio>>()

    /**
     * Filters by the parent's parentType together with the child's type. A null fundType returns
     * before any request is made, so remainingTypeList is not touched for it.
     */
    private fun requestPortfolioPage(fundType: FundType?, sortField: String, sortOrder: String, page: Int, size: Int) {
        if (fundType == null) return
        StockClientManager.instance().basicApi.screenFunds(parentEtfType!!.parentType, fundType.type, sortField, sortOrder, page, size, object : ResponseListener<ArrayList<OldPortFolio>?> {
            // The type is marked loaded on error as well, so one failed group does not keep the
            // remaining-count from reaching zero.
            override fun onErrorResponse(exception: SNBFClientException) {
                ErrorNotifier.showError(exception)
                markTypeLoaded(fundType)
            }

            override fun onResponse(response: ArrayList<OldPortFolio>?) {
                cachePortfolios(response, fundType)
                markTypeLoaded(fundType)
            }
        })
    }

    /**
     * A null or empty reply leaves any earlier entry for this key in place, so that group keeps
     * showing its previous rows.
     */
    private fun cachePortfolios(portFolios: ArrayList<OldPortFolio>?, key: FundType) {
        if (portFolios != null && !portFolios.isEmpty()) {
            portfolioMap.put(key, portFolios)
        }
    }

    /**
     * finishLoading runs once the last outstanding type is removed. If remainingTypeList was
     * already empty, as in a reload from onAction, every reply calls it.
     */
    private fun markTypeLoaded(type: FundType) {
        if (remainingTypeList.contains(type)) remainingTypeList.remove(type)
        if (remainingTypeList.isEmpty()) {
            finishLoading()
        }
    }

    /**
     * If no child types are loaded yet, the whole chain runs again. Otherwise only the portfolio
     * requests are sent again, using the types already held.
     */
    override fun onAction() {
        if (childTypeList.isEmpty()) {
            //如果没数据就请求全部
            requestData()
        } else {
            requestChildTypeData()
        }
    }

    private fun notifyAdapter() {
        if (adapter != null) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Redraws every group with the cached portfolios and ends the pull-to-refresh animation.
     */
    private fun finishLoading() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        refreshLayout?.finishRefresh()
    }

    /**
     * A forced index overrides stored states. For example, expandedIndex 2 with size 4 gives
     * [false, false, true, false]. Without a forced index each position reads its stored flag, and
     * only position 0 defaults to open.
     */
    private fun showExpandStates(size: Int) {
        val expandedStates: ArrayList<Boolean> = ArrayList<Boolean>()
        if (expandedIndex >= 0) {
            for (i in 0..<size) {
                expandedStates.add(expandedIndex == i)
            }
        } else {
            for (i in 0..<size) {
                expandedStates.add(isChecked(getStoredTypeName(i), i == 0))
            }
        }
        adapter?.setExpandedStates(expandedStates)
    }

    private fun setPositionChecked(position: Int, flag: Boolean) {
        var key: String = getStoredTypeName(position)

        saveChecked(key, flag)
    }


    /**
     * The key depends on group position, not on the child type, so a stored state belongs to
     * whichever type sits at that index.
     */
    private fun getStoredTypeName(position: Int): String {
        return StockStorageHelp.formatRecordExpandedKey(parentTypeName(), position)
    }


    private fun saveChecked(typeName: String, flag: Boolean) {
        StockStorageHelp.getAccountStockStorage().putBoolean(typeName, flag)
    }


    private fun isChecked(typeName: String, defValue: Boolean): Boolean {
        return StockStorageHelp.getAccountStockStorage().getBoolean(typeName, defValue)
    }


    /**
     * Each group shows one child-type title, then a header row at child position 0, then one row
     * per cached portfolio.
     */
    inner class RankAdapter(
        val titleList: ArrayList<FundType>,
        private val groupPortfolioMap: HashMap<FundType, ArrayList<OldPortFolio>>) : GroupedRecyclerAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {

        /**
         * Row types are chosen by getChildViewType and sent back to createContentViewHolder to
         * pick the layout.
         */
        private val TYPE_TITLE = 1
        private val TYPE_CONTENT = 2

        override fun createGroupViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return createGroupTitleViewHolder(parent)
        }

        override fun createChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createContentViewHolder(parent, viewType)
        }


        override fun onGroupExpand(groupVH: RecyclerView.ViewHolder, groupPos: Int) {
            expandGroup(groupVH as GroupViewHolder, groupPos)
        }


        override fun bindChildViewHolder(childVH: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
            bindContentItem(childVH as ContentViewHolder, groupPosition, childPosition, viewType)
        }

        override fun onGroupCollapse(groupVH: RecyclerView.ViewHolder, groupPos: Int) {
            collapseGroup(groupVH as GroupViewHolder, groupPos)
        }

        override fun bindGroupViewHolder(groupVH: RecyclerView.ViewHolder, groupPos: Int) {
            bindGroupTitle(groupVH as GroupViewHolder, groupPos)
        }


        override fun getChildViewType(childPosition: Int): Int {
            return if (childPosition == 0) TYPE_TITLE else TYPE_CONTENT
        }

        fun createGroupTitleViewHolder(parent: ViewGroup): GroupViewHolder {
            return GroupViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.quote_center_list_title_common, parent, false)
            )
        }

        fun createContentViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            if (viewType == TYPE_TITLE) {
                return ContentViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.quote_center_list_content_title_common, parent, false)
                )
            } else {
                return ContentViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.quote_center_list_content_item_common, parent, false)
                )
            }
        }

        /**
         * The bound check skips positions beyond the loaded titles. Tapping the "more" icon opens
         * the full ranking for that child type and reports an event.
         */
        private fun bindGroupTitle(viewHolder: GroupViewHolder, groupPos: Int) {
            if (groupPos < titleList.size) {
                val titleText = viewHolder.titleView
                titleText?.text = titleList.get(groupPos).getTypeName()
                //尚未设置箭头时才设置
                if (viewHolder.titleView?.getCompoundDrawables()?.get(2) == null) {
                    updateArrowIcon(viewHolder.titleView, expandedStates[groupPos])
                }
                viewHolder.moreIcon?.setOnClickListener(View.OnClickListener { v: View ->
                    trackGroupClick(v.context, titleList.get(groupPos), groupPos)
                })
            }
        }


        /**
         * Only TYPE_CONTENT rows are filled, because the header row keeps its inflated layout.
         * Child position is shifted by one for the header, so childPos 3 reads pv[2].
         */
        private fun bindContentItem(viewHolder: ContentViewHolder, groupPos: Int, childPos: Int, viewType: Int) {
            if (viewType == TYPE_CONTENT) {
                val pv = ensureGroupStates(groupPos)

                // The size check guards against the list being replaced by a shorter one between
                // counting and binding.
                if (pv != null && childPos - 1 < pv.size) {
                    val portFolio = pv.get(childPos - 1)
                    viewHolder.nameView?.text = portFolio.name
                    viewHolder.codeView?.text = portFolio.symbol
                    QuoteTextFormatter.bindPortfolioValue(viewHolder.columnTwoView, portFolio, "current")
                    QuoteTextFormatter.bindPortfolioValue(viewHolder.columnThreeView, portFolio, "percent")

                    //设置颜色
                    QuoteTextFormatter.bindPortfolioColor(viewHolder.columnTwoView, StockColor.instance(), portFolio, "current")
                    QuoteTextFormatter.bindPortfolioColor(viewHolder.columnThreeView, StockColor.instance(), portFolio, "percent")

                    // The click handler builds a stock list from the whole group, so the detail
                    // screen starts at the tapped row and can move through its siblings.
                    viewHolder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
                        val stockList = pv.mapTo(ArrayList<Stock>()) { Stock(it.name, it.symbol) }
                        openStockPage(stockList, groupPos, childPos - 1)
                    })
                }
            }
        }


        /**
         * The tracked "tab" value joins the parent and child type names with no separator. For
         * example, "A" and "B" give "AB".
         */
        private fun trackGroupClick(context: Context, type: FundType, groupPos: Int) {
            EtfRankFragment.launch(context, type)

            val e = TrackEvent(2800, 166)
            e.addProperty("tab", (parentEtfType?.typeName ?: "") + titleList.get(groupPos).getTypeName())

            EventFacade.report(e)
        }

        /**
         * Opens the detail list from the AppContext holder. FLAG_ACTIVITY_NEW_TASK lets an
         * activity start from a context that is not an Activity.
         */
        private fun openStockPage(stocks: List<Stock>, groupPos: Int, childPos: Int) {
            StockDetailNavigator.openStockDetailList(
                AppContext.AppContextHolder, stocks as ArrayList<Stock>, childPos,
                "extra_come_from_type", "030705", Intent.FLAG_ACTIVITY_NEW_TASK
            )
        }

        fun expandGroup(groupVH: GroupViewHolder, groupPos: Int) {
            updateArrowIcon(groupVH.titleView, true)
        }

        fun collapseGroup(groupVH: GroupViewHolder, groupPos: Int) {
            updateArrowIcon(groupVH.titleView, false)
        }

        /**
         * Sets the arrow as the left compound drawable. The down or right icon is resolved from a
         * theme attribute of the view's own theme, so it follows the current theme.
         */
        private fun updateArrowIcon(textView: TextView?, arrowDown: Boolean) {
            if (arrowDown) {
                textView?.setCompoundDrawablesWithIntrinsicBounds(
                    ResourceUtil.getThemeResourceId(
                        R.attr.attr_arrow_down,
                        textView.context.theme
                    ),
                    0,
                    0,
                    0
                )
            } else {
                textView?.setCompoundDrawablesWithIntrinsicBounds(
                    ResourceUtil.getThemeResourceId(R.attr.attr_arrow_right, textView.context.theme),
                    0,
                    0,
                    0
                )
            }
        }

        override fun getGroupCount(): Int = titleList.size

        /**
         * The extra 1 is the header row. A group with five portfolios has six children, and a
         * group with no cached entry has none, so no header is shown for it.
         */
        override fun getChildCount(groupPosition: Int): Int {
            //多加一行标题
            return if (ensureGroupStates(groupPosition) != null) ensureGroupStates(groupPosition)?.size!! + 1 else 0
        }


        /**
         * 取该组的组合列表，没有时返回 null
         */
        private fun ensureGroupStates(i: Int): ArrayList<OldPortFolio>? {
            // Returns null both for an index past the titles and for a type with no cached
            // portfolios. Callers treat both as an empty group.
            return if ((i < titleList.size) && groupPortfolioMap.containsKey(titleList.get(i)))
                groupPortfolioMap.get(titleList.get(i))
            else
                null
        }
    }


    /**
     * findViewById returns null when the inflated layout lacks an id, so both views are nullable
     * and used through safe calls.
     */
    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView?
        val moreIcon: ImageView?

        init {
            this.titleView = itemView.findViewById<TextView?>(R.id.title)
            this.moreIcon = itemView.findViewById<ImageView?>(R.id.show_more)
        }
    }


    /**
     * Both the header layout and the item layout use this holder, so any of its views may be null
     * in a given row.
     */
    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView?
        val codeView: TextView?
        val columnTwoView: TextView?
        val columnThreeView: TextView?

        init {
            this.nameView = itemView.findViewById<TextView?>(R.id.stock_name)
            this.codeView = itemView.findViewById<TextView?>(R.id.stock_code)
            this.columnTwoView = itemView.findViewById<TextView?>(R.id.column_two)
            this.columnThreeView = itemView.findViewById<TextView?>(R.id.column_three)

            // The tag drawable is set once, when the holder is created. Recycled rows keep it
            // without being set again.
            codeView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0)
        }
    }

    /**
     * Both factories store the ETF type under the key that readArguments reads. Only the second
     * also sets showType, so one group can be forced open.
     */
    companion object {
        fun newInstance(type: FundType?): USETFRankFragment {
            val fragment = USETFRankFragment()
            val args = Bundle()
            args.putParcelable("ARGUMENT_ETF_TYPE", type)
            fragment.setArguments(args)
            return fragment
        }


        fun newInstance(type: FundType?, showType: Int): USETFRankFragment {
            val fragment = USETFRankFragment()
            val args = Bundle()
            args.putParcelable("ARGUMENT_ETF_TYPE", type)
            args.putInt("showType", showType)
            fragment.setArguments(args)
            return fragment
        }
    }
}
