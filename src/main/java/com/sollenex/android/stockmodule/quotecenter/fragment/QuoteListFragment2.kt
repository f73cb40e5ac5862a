/*
 * Shows one page of dual-listed stocks in a RecyclerView, with each stock's H-share and A-share
 * price and change, the H/A premium, and a footer row at the end. onCreate reads market, source
 * and marketType from the arguments before any request is made. onViewCreated builds the list and
 * calls refreshData, which asks the basic API for up to pageSize rows sorted by premium. The
 * response fills quoteList, which the inner QuoteAdapter binds from, and the empty view follows
 * whether that list has rows. Tapping a row opens stock details, tapping the footer asks a
 * QuoteCenterItemFragment2 parent to open its full list, and a colour-change broadcast rebinds the
 * rows.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.AHStockQuote
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.util.RecyclerDecorations
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils
import rx.android.content.ContentObservable
import java.util.Locale

class QuoteListFragment2 : BaseLazyTabFragment() {

    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var titleColumn2: TextView? = null
    private var titleColumn3: TextView? = null
    private var titleColumn4: TextView? = null

    /**
     * The fragment and the adapter share this list: the adapter draws one row per element, and
     * click handlers use row positions as indexes into it.
     */
    private val quoteList = ArrayList<AHStockQuote>()
    /**
     * These defaults apply when the arguments lack the keys, and with both defaults isHkMarket
     * returns true.
     */
    private var market = "HK"
    private var source = "1"
    /**
     * readArguments sets this to "hk" or "cn", and it is then passed to the API request and to the
     * tracking tab lookup.
     */
    private var marketType : String? = null
    /**
     * This is true while a request is in flight, and onResume checks it so a second request does
     * not start.
     */
    private var isLoading: Boolean = false
    /**
     * While this is true, the next non-empty response clears quoteList before the new rows are
     * added.
     */
    private var refreshing: Boolean = false

    private val adapter = QuoteAdapter()

    companion object {
        val marketKey = "KEY_MARKET"
        fun newInstance(market: String, source: String): QuoteListFragment2 {
            val fragment = QuoteListFragment2()
            val bundle = Bundle()
            bundle.putString(marketKey, market)
            bundle.putString("KEY_GGT_SOURCE", source)
            fragment.arguments = bundle
            return fragment
        }

        // Rows asked for per request, and the shown requests always ask for page 1, so quoteList
        // holds at most one page.
        val pageSize = 50
    }

    private val HK_PERCENT_KEY = "percent_hk"
    private val CN_PERCENT_KEY = "percent_cn"
    /**
     * loadQuotes sends this as the sort field.
     */
    private val PRE_KEY = "premium"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the view exists, so marketType is set before onViewCreated starts the
        // first request.
        readArguments()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return themedInflater.inflate(R.layout.fragment_stock_one_top_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        refreshData()
    }

    override fun onFirstShow() {
        // The subscription is handed to addSubscription from the base class.
        registerColorReceiver()
    }

    override fun onResume() {
        super.onResume()
        // This retries when nothing has loaded yet, for example after an error or an empty
        // response, but not while a request is pending.
        if (quoteList.isEmpty() && !isLoading)  {
            refreshData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun readArguments() {
        // A market of "GGT" with source "2" is also treated as HK, as isHkMarket shows.
        market = arguments!!.getString(marketKey, "HK")
        source = arguments?.getString("KEY_GGT_SOURCE", "1") ?: source
        marketType = if(isHkMarket()) "hk" else "cn"
    }

    private fun registerColorReceiver() {
        // Each local broadcast with this action makes the adapter take a fresh colour source and
        // rebind its rows.
        val disposable = ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
            .subscribe {
                adapter.refreshColor()
            }
        addSubscription(disposable)
    }

    private fun setupRecyclerView() {
        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.addItemDecoration(RecyclerDecorations.createDividerDecoration(context))
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        emptyView = view?.findViewById(R.id.empty_view_for_list)
        view?.findViewById<View>(R.id.fund_type_explain)?.visibility= View.GONE
        setupTitleColumns()
    }

    private fun setupTitleColumns() {
        view?.findViewById<View>(R.id.place_holder)?.visibility= View.GONE
        titleColumn2  = view?.findViewById(R.id.title_column2)
        titleColumn3 = view?.findViewById(R.id.title_column3)
        titleColumn4 = view?.findViewById(R.id.title_column4)
        // The titles are fixed labels for the H-share price, the A-share price and the H/A
        // premium, in the same order bindItem fills columns two to four.
        titleColumn2?.text = "H股"
        titleColumn3?.text = "A股"
        titleColumn4?.text = "溢价(H/A)"
    }

    fun refreshData() {
        refreshing = true
        loadQuotes()
    }

    /**
     * Footer holders skip the view lookups, so all their fields stay null, and bindItem's position
     * guard keeps footers from being bound.
     */
    class QuoteViewHolder(itemView: View, isFooter: Boolean = false)
        : RecyclerView.ViewHolder(itemView) {

        var nameView: AutoAdjustSizeTextView? = null
            private set
        var codeView: TextView? = null
            private set

        var columnTwoUp: AutoAdjustSizeTextView ?= null
            private set
        var columnTwoDown: AutoAdjustSizeTextView ?= null
            private set
        var columnThreeUp: AutoAdjustSizeTextView ?= null
            private set
        var columnThreeDown: AutoAdjustSizeTextView ?= null
            private set
        var columnFour: AutoAdjustSizeTextView ?= null
            private set

        init {
            if (!isFooter) {
                nameView = itemView.findViewById(R.id.stock_name)
                codeView = itemView.findViewById(R.id.stock_code)
                columnTwoUp = itemView.findViewById(R.id.column_two_up)
                columnTwoDown = itemView.findViewById(R.id.column_two_down)
                columnThreeUp = itemView.findViewById(R.id.column_three_up)
                columnThreeDown = itemView.findViewById(R.id.column_three_down)
                columnFour = itemView.findViewById(R.id.column_four)
            }
        }

    }

    private fun requestQuotes(mParam: String, mSort: String) {
        // An empty sort field sends nothing and leaves isLoading unchanged.
        if (TextUtils.isEmpty(mParam)) return
        isLoading = true
        // This asks for page 1 with pageSize rows for marketType, sorted by mParam in mSort order.
        StockModuleManager.getInstance().basicApi.getAhStockCompare(marketType, mParam,
            mSort, 1, pageSize, object : ResponseListener<java.util.ArrayList<AHStockQuote>>{
                override fun onResponse(response: java.util.ArrayList<AHStockQuote>) {
                    isLoading = false
                    // This is called only on a successful response, keyed by market.
                    EmptyStateManager.getInstance().cancel(market)
                    // updateList runs first so that updateEmptyView sees the new rows.
                    updateList(response)
                    updateEmptyView()
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    // On an error the current rows stay, so the empty view appears only if nothing
                    // had loaded before.
                    isLoading = false
                    updateEmptyView()
                }
            })
    }

    /**
     * Sorts by premium, highest first.
     */
    private fun loadQuotes() = requestQuotes(PRE_KEY, "desc")

    private fun updateList(result: java.util.ArrayList<AHStockQuote>) {
        // An empty result keeps the old rows even while refreshing, so an empty reply never blanks
        // a list that already had data.
        if (result.isEmpty()) {
            return
        }
        if (refreshing) {
            quoteList.clear()
        }
        quoteList.addAll(result)
        adapter.notifyDataSetChanged()
    }

    private fun updateEmptyView() {
        if (quoteList.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    private fun isHkMarket(): Boolean {
        // Because && binds tighter than ||, this means HK, or GGT together with source "2". For
        // example, "GGT" with source "1" gives false, so names and symbols come from the A-share
        // side.
        return ("HK" == market || "GGT" == market && "2" == source)
    }

    private fun trackItemClick(position: Int) {
        val context = context!!
        // toStockList maps quoteList in order, so the tapped position points to the same quote in
        // the list handed to the detail screen.
        StockDetailNavigator.openStockDetailList(context, toStockList(quoteList), position,
            "extra_come_from_type", StockCodeMapper.getExchangeCode(market, source), null)
        val trackEvent = TrackEvent(2800, 122)
        trackEvent.addProperty("tab",TopListCache.getIndicatorName(marketType))
        // The reported symbol comes from the same side as the symbol the row shows.
        if(isHkMarket()) trackEvent.addProperty("symbol"
            , quoteList[position].symbolHk)
        else trackEvent.addProperty("symbol", quoteList[position].symbolCn)
        EventFacade.report(trackEvent)
    }

    private fun notifyParentFragment() {
        val parentFragment = parentFragment
        // Nothing happens unless the parent is a QuoteCenterItemFragment2.
        if (parentFragment is QuoteCenterItemFragment2) {
            parentFragment.openAllTopList(false)
        }
    }

    private fun toStockList(quotes: ArrayList<AHStockQuote>): java.util.ArrayList<Stock> {
        val stockList = ArrayList<Stock>()
        // The H-share or A-share side is chosen once for the whole list, by the same test that
        // bindItem uses.
        if(isHkMarket())for (quote in quotes) stockList.add(Stock(quote.nameHk, quote.symbolHk))
        else for (quote in quotes) stockList.add(Stock(quote.nameCn, quote.symbolCn))
        return stockList
    }

    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    inner class QuoteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * These are view type codes, and getItemViewType gives footerType only to the last
         * position.
         */
        private val normalType = 0
        private val footerType = 1

        /**
         * refreshColor replaces this, so bindItem always reads the current helper.
         */
        private var colorHelper: StockColor = StockColor.instance()!!

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because inflateViewHolder returns a QuoteViewHolder for both view
            // types.
            val itemViewHolder = holder as QuoteViewHolder
            bindItem(itemViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return inflateViewHolder(parent, viewType)
        }

        fun inflateViewHolder(parent: ViewGroup, i: Int): QuoteViewHolder {
            // Footer clicks are wired here once, since bindItem returns early for the footer.
            if (i == footerType) {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.stock_top_list_item_footer, parent, false)
                itemView.setOnClickListener {
                    notifyParentFragment()
                }
                return QuoteViewHolder(itemView, true)
            }
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ah_one_top_list_item, parent, false)
            return QuoteViewHolder(itemView)
        }

        /**
         * The row count is one row per loaded quote plus one footer.
         */
        override fun getItemCount() = quoteList.size + 1

        override fun getItemViewType(position: Int): Int {
            // The last position is the footer. With 3 quotes, itemCount is 4 and position 3 is the
            // footer; with no quotes, the footer is the only row.
            return if (position == itemCount - 1) {
                footerType
            } else normalType
        }

        fun bindItem(holder: QuoteViewHolder, position: Int) {
            // The footer's position equals quoteList.size, so this skips it.
            if (position >= quoteList.size) return
            val quote = quoteList[position]
            // The row shows the same side that toStockList and trackItemClick use, so the
            // displayed symbol and the opened stock match.
            if(isHkMarket()){
                holder.nameView?.text = quote.nameHk
                holder.codeView?.text = quote.symbolHk
                holder.codeView?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.tag_hk,
                    0, 0, 0)
            } else{
                holder.nameView?.text = quote.nameCn
                holder.codeView?.text = quote.symbolCn
                holder.codeView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, 0, 0)
            }

            //H股
            holder.columnTwoUp?.text = formatPrice(quote.tickSize, quote.currentHk)

            //A股
            holder.columnThreeUp?.text = formatPrice(quote.tickSize, quote.currentCn)

            //H股
            holder.columnTwoDown?.text = formatPercent(quote.percentHk, true)

            //A股
            holder.columnThreeDown?.text = formatPercent(quote.percentCn, true)

            //溢价(H/A)
            holder.columnFour?.text = formatPercent(quote.premium,true)


            //颜色
            holder.columnTwoUp?.setTextColor(colorHelper.resolveCode(quote.percentHk))
            // Each side's price and percentage take their colour from that side's percent value,
            // and the premium column takes its colour from the premium itself.
            holder.columnTwoDown?.setTextColor(colorHelper.resolveCode(quote.percentHk))
            holder.columnThreeUp?.setTextColor(colorHelper.resolveCode(quote.percentCn))
            holder.columnThreeDown?.setTextColor(colorHelper.resolveCode(quote.percentCn))
            holder.columnFour?.setTextColor(colorHelper.resolveCode(quote.premium))


            // The listener captures position at bind time and is set again on every bind, so a
            // recycled view clicks through to its current row.
            holder.itemView.setOnClickListener {
                trackItemClick(position)
            }
        }

        private fun formatPercent(percent: Double, forceSigned: Boolean): String? {
            // Locale.CHINA fixes "." as the decimal separator. For example, 1.234 gives "+1.23%",
            // -0.5 gives "-0.50%", and 0 gives "0.00%" with no plus sign, because only positive
            // values get one.
            var result = String.format(Locale.CHINA, "%.2f%%", percent)
            if (percent > 0 && forceSigned) {
                result = "+${result}"
            }
            return result
        }

        private fun formatPrice(tickSize: Double, lastCurrent: Double): String? {
            // StockUtils formats the price using the quote's tickSize, and bindItem passes the
            // same tickSize for both the H-share and the A-share price.
            return StockUtils.convertPriceWith(tickSize, lastCurrent)
        }

        fun refreshColor() {
            // The colour source is swapped and the rows are rebound, so rows on screen pick up the
            // new colours.
            colorHelper = StockColor.instance()
            notifyDataSetChanged()
        }
    }

}
