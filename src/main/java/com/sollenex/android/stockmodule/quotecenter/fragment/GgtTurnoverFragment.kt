/*
 * Shows a ranked list of turnover records fetched from the basic API and sorted by net inflow in
 * descending order. The constructor arguments set the type, the date region and a source code.
 * onCreate reads them, and they then decide the title columns, the sort field, the page size and
 * which values each row shows. loadData picks the page size and calls requestData. The response
 * callback fills beanList through bindPack and toggles the empty view. TurnoverAdapter renders
 * beanList plus one trailing footer row, and a row click opens stock detail, reporting tracking
 * only when the grandparent fragment is a QuoteCenterItemFragment2.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.GGTTurnoverVolume
import com.sollenex.android.stockmodule.model.GGTTurnoverVolumePack
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.gear.util.DateUtil
import com.sollenex.util.PrivilegeConfig
import com.sollenex.privilege.model.UserPrivilegeManager
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import java.util.Locale
import rx.android.content.ContentObservable
import rx.functions.Action1

class GgtTurnoverFragment : BaseLazyTabFragment() {
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var listInfo: TextView? = null
    /**
     * Rows shown by the adapter; adapter positions 0 to size-1 map straight onto this list, and
     * position beanList.size is the footer.
     */
    private var beanList: ArrayList<GGTTurnoverVolume> = ArrayList()
    private var adapter: TurnoverAdapter = TurnoverAdapter()

    /**
     * True from requestData until either callback runs; onResume checks it so it does not start a
     * second request while one is pending.
     */
    private var requesting = false
    /**
     * Recomputed on every loadData: 20 for types 3 and 4 when the user is not logged in, otherwise
     * 50.
     */
    private var pageSize: Int = 50
    private var type: Int = 1
    /**
     * 1 selects the daily fields and the "net_inflow" sort; any other value selects the region
     * fields and "region_net_inflow". Only 1 and 30 change the title columns.
     */
    private var dateRegion: Int = 1
    private var ggtSource: String = "1"
    /**
     * Only ever set to true here, so every non-empty response replaces the current rows instead of
     * appending to them.
     */
    private var replaceOnLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // contentView is kept between view creations, so inflating, looking up views and
        // registering the color receiver happen only on the first call; later calls return the
        // same view.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_stock_ggt_one_top_list, container, false)
            initViews()
            registerColorReceiver()
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a view returned from the cache still triggers a fresh
        // request.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Retries after a failed or empty load, but not while a request is still pending.
        if (beanList.isEmpty() && !requesting) {
            loadData()
        }
    }

    private fun readArguments() {
        // Requires arguments such as those set by newInstance; a missing KEY_GGT_SOURCE throws at
        // the force-unwrap below.
        type = arguments!!.getInt("KEY_TYPE", type)
        dateRegion = arguments!!.getInt("KEY_DATE_REGION", dateRegion)
        ggtSource = arguments!!.getString("KEY_GGT_SOURCE")!!
    }

    private fun isInflowType(): Boolean {
        return type == 3 || type == 4
    }

    private fun isDailyRegion(): Boolean {
        return dateRegion == 1
    }

    private fun isGuest(): Boolean {
        return !UserPrivilegeManager.getInstance().isLoggedIn()
    }

    private fun registerColorReceiver() {
        // Each local broadcast of the stock color change action reloads the list, so the colours
        // from resolveCode are applied again; the subscription is passed to addSubscription.
        val colorReceiverSubscribe = ContentObservable.fromLocalBroadcast(
            context,
            IntentFilter("com.sollenex.android.action.stockColorChanged")
        ).subscribe(object : Action1<Intent> {
            override fun call(intent: Intent) {
                loadData()
            }
        })
        addSubscription(colorReceiverSubscribe)
    }

    private fun initViews() {
        setTitleColumns()

        recyclerView = contentView?.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter

        emptyView = contentView?.findViewById<View>(R.id.empty_view_for_list)
        listInfo = contentView?.findViewById<TextView>(R.id.list_info)
    }

    private fun setTitleColumns() {
        val columnTwo = contentView?.findViewById<TextView>(R.id.title_column2)
        val columnThree = contentView?.findViewById<TextView>(R.id.title_column3)
        // Other region values leave the layout's default column titles in place.
        when (dateRegion) {
            1 -> {
                columnTwo?.text = "当日涨跌幅"
                columnThree?.text = "当日净流向"
            }
            30 -> {
                val string1 = SpannableString("涨跌幅\n(30日)")
                val string2 = SpannableString("净流向\n(30日)")
                // Indices 4 to 8 cover "(30日)" after the newline at index 3, so only the period
                // suffix is drawn at 10dp and the three-character label keeps its normal size.
                string1.setSpan(AbsoluteSizeSpan(10, true), 4, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                string2.setSpan(AbsoluteSizeSpan(10, true), 4, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                columnTwo?.text = string1
                columnThree?.text = string2
            }
        }
    }

    fun loadData() {
        replaceOnLoad = true

        // Users without login get a shorter list for these types
        if (isInflowType() && isGuest()) {
            pageSize = 20
        } else {
            pageSize = 50
        }

        requestData()
    }

    private fun requestData() {
        requesting = true
        val api = StockModuleManager.getInstance().basicApi
        // dateRegion 1 sorts by "net_inflow"; for example, 30 sorts by "region_net_inflow".
        val orderType = if (dateRegion == 1) {
            "net_inflow"
        } else {
            "region_net_inflow"
        }
        // Always asks for page 1 in descending order, so the list holds at most pageSize rows.
        api.getTurnoverRank(type, orderType, "desc", 1, pageSize, object : ResponseListener<GGTTurnoverVolumePack> {
            override fun onResponse(result: GGTTurnoverVolumePack) {
                requesting = false
                // Called only on success; the error path leaves the "GGT" entry alone.
                EmptyStateManager.getInstance().cancel("GGT")
                bindPack(result)
                updateEmptyView()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                requesting = false
                // On error the existing rows stay, and the empty view appears only if nothing was
                // loaded before.
                updateEmptyView()
            }
        })
    }

    private fun bindPack(pack: GGTTurnoverVolumePack) {
        val updateDate = pack.updateDate
        // The date line is updated only when updateDate is a Long; otherwise the previous text
        // stays.
        if (updateDate is Long) {
            listInfo?.text = "更新于" + DateUtil.formatDate(updateDate, "yyyy-MM-dd")
        }
        val list = pack.turnovers
        // A null or empty result changes nothing, even with replaceOnLoad set, so earlier rows
        // remain visible.
        if (list != null && !list.isEmpty()) {
            if (replaceOnLoad) {
                beanList.clear()
            }
            beanList.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    private fun updateEmptyView() {
        if (beanList.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    /**
     * The whole list is converted, so the detail screen can page through every row starting at the
     * clicked position.
     */
    private fun openDetail(position: Int) {
        StockDetailNavigator.openStockDetailList(
            context!!,
            toStocks(beanList),
            position,
            "extra_come_from_type",
            StockCodeMapper.getSubMarketDetailCode(ggtSource),
            null
        )
        // Tracking needs this fragment nested two levels inside QuoteCenterItemFragment2. Under any other
        // parent only navigation happens.
        val quoteCenterFragment = parentFragment?.parentFragment as? QuoteCenterItemFragment2
        if (quoteCenterFragment != null) {
            // The position comes from the binding time, and beanList is only ever rebuilt together
            // with notifyDataSetChanged, so it indexes the same row.
            val item = beanList[position]
            val symbol = item.symbol
            val periodName = TopListCache.getTurnoverPeriodName(dateRegion)
            quoteCenterFragment.trackTopListClick(symbol, "1", periodName)
        }
    }

    private fun openTopList() {
        val quoteCenterFragment = parentFragment?.parentFragment as? QuoteCenterItemFragment2
        if (quoteCenterFragment != null) {
            quoteCenterFragment.openAllTopList(false)
        }
    }

    /**
     * Keeps the order of list so that indices match the position passed to the detail screen.
     */
    private fun toStocks(list: ArrayList<GGTTurnoverVolume>): ArrayList<Stock> {
        val stocks = ArrayList<Stock>()
        for (i in list.indices) {
            stocks.add(Stock(list[i].name, list[i].symbol))
        }
        return stocks
    }

    inner class TurnoverAdapter : RecyclerView.Adapter<TurnoverViewHolder>() {

        private val normalViewType = 0
        private val footerViewType = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TurnoverViewHolder {
            return if (viewType == footerViewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stock_top_list_item_footer, parent, false)
                view.setOnClickListener {
                    openTopList()
                }
                TurnoverViewHolder(view, true)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.one_top_list_item, parent, false)
                TurnoverViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            // The extra slot is the footer, so an empty list still shows one row, the footer.
            return beanList.size + 1
        }

        // The last row is the footer that opens the full list
        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) {
                footerViewType
            } else {
                normalViewType
            }
        }

        override fun onBindViewHolder(holder: TurnoverViewHolder, position: Int) {
            // The footer position has no data and its holder has null fields, so binding stops
            // here.
            if (position >= beanList.size) {
                return
            }

            val item = beanList[position]

            holder.stockName?.text = item.name
            holder.stockCode?.text = item.symbol

            // Types 3 and 4 show the tag_hk drawable at the start of the code; other types clear
            // it, because a recycled holder could still carry it.
            if (isInflowType()) {
                holder.stockCode?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0)
            } else {
                holder.stockCode?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            // The daily fields are used when dateRegion is 1 and the region fields otherwise, in
            // the same way as the column titles.
            val percent = if (isDailyRegion()) item.percent else item.regionPercent
            // Text and colour are set only when the helper returns false.
            if (!QuoteTextFormatter.showPlaceholderIfNotDouble(holder.columnTwo, percent)) {
                holder.columnTwo?.text = formatPercent(percent)
                holder.columnTwo?.setTextColor(PrivilegeConfig.getInstance().resolveCode(percent))
            }

            val netInflow = if (isDailyRegion()) item.netInflow else item.regionNetInflow
            if (!QuoteTextFormatter.showPlaceholderIfNotDouble(holder.columnThree, netInflow)) {
                holder.columnThree?.text = QuoteTextFormatter.run { netInflow!!.formatNumber(2) }
                holder.columnThree?.setTextColor(PrivilegeConfig.getInstance().resolveCode(netInflow))
            }

            // Listeners are reset on every bind, so a recycled view opens the row it currently
            // shows.
            holder.itemView.setOnClickListener {
                openDetail(position)
            }
        }

        /**
         * Two decimals with a plus sign for positive values: 1.234 gives "+1.23%", -0.5 gives
         * "-0.50%", and 0.0 gives "0.00%".
         */
        private fun formatPercent(percent: Double, autoWrap: Boolean = true): String {
            val str = String.format(Locale.CHINA, "%.2f%%", percent)
            return if (percent > 0 && autoWrap) "+$str" else str
        }

    }

    /**
     * For the footer, all four fields stay null, which is why onBindViewHolder never touches a
     * footer holder.
     */
    class TurnoverViewHolder(itemView: View, isFooter: Boolean = false) : RecyclerView.ViewHolder(itemView) {

        var stockName: AutoAdjustSizeTextView? = null
            private set
        var stockCode: TextView? = null
            private set
        var columnTwo: TextView? = null
            private set
        var columnThree: TextView? = null
            private set

        init {
            if (!isFooter) {
                stockName = itemView.findViewById<AutoAdjustSizeTextView>(R.id.stock_name)
                stockCode = itemView.findViewById<TextView>(R.id.stock_code)
                columnTwo = itemView.findViewById<TextView>(R.id.column_two)
                columnThree = itemView.findViewById<TextView>(R.id.column_three)

                // The shared item layout has extra columns that this list does not use, so they
                // are hidden.
                itemView.findViewById<View>(R.id.column_four)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.column_four_icon)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.place_holder)?.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * Writes the three keys that readArguments expects, so creating the fragment here meets
         * the precondition in onCreate.
         */
        fun newInstance(type: Int, region: Int, ggtSource: String): GgtTurnoverFragment {
            val fragment = GgtTurnoverFragment()
            val bundle = Bundle()
            bundle.putInt("KEY_TYPE", type)
            bundle.putInt("KEY_DATE_REGION", region)
            bundle.putString("KEY_GGT_SOURCE", ggtSource)
            fragment.arguments = bundle
            return fragment
        }

    }

}
