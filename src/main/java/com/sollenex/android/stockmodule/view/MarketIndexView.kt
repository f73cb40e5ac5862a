/*
 * Shows market index quotes as swipeable pages, where each page is a grid RecyclerView of up to
 * three index cards. Construction fixes the number of cards per page from the symbol list and then
 * starts loading. With symbols, it asks for realtime quotes directly. With none, it first fetches
 * the KCB or CN index list, appends those symbols and then asks for realtime quotes. Every
 * response passes through updateQuotes, which orders quotes to follow symbolList and pushes each
 * page's slice into the page adapters cached in pageViews.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.viewpagerindicator.CirclePageIndicator
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.quotecenter.fragment.QuoteCenterItemFragment2
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.util.RecyclerDecorations
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.ceil

class MarketIndexView(
    context: Context,
    val symbolList: List<String>,
    val market: String,
    private val topGap: Int = 0,
    val marketTag: String = ""
) : QuoteCenterModuleBaseView(context, false) {

    /**
     * Holds fixed symbol lists per market and two values shared by all instances; market and
     * itemCountParPage are overwritten by whichever view was constructed last.
     */
    companion object MarketIndexSymbols {
        private var market: String? = null

        // Number of placeholder items shown while no quotes are available
        private var itemCountParPage: Int = 3

        /**
         * Each getter builds a new list on every call, so a caller may change its result without
         * affecting later calls.
         */
        fun getHkIndices(): List<String> {
            val symbols = ArrayList<String>()
            symbols.add("HKHSI")
            symbols.add("HKHSCEI")
            symbols.add("HKHSCCI")
            return symbols
        }

        fun getUsIndices(): List<String> {
            val symbols = ArrayList<String>()
            symbols.add(".DJI")
            symbols.add(".IXIC")
            symbols.add(".INX")
            return symbols
        }

        fun getOcIndices(): List<String> {
            val symbols = ArrayList<String>()
            symbols.add("OC899002")
            symbols.add("OC899001")
            return symbols
        }

        fun getCnIndices(): List<String> {
            val symbols = ArrayList<String>()
            symbols.add("SH000011")
            symbols.add("SZ399103")
            symbols.add("SZ399306")
            return symbols
        }

        fun getBkIndices(): List<String> {
            val symbols = ArrayList<String>()
            symbols.add("BK0472")
            symbols.add("BK0547")
            symbols.add("CSIH50069")
            return symbols
        }

        /**
         * Every QuoteListAdapter reads this for its placeholder count, so it reflects the most
         * recently constructed view.
         */
        fun getColumnCount(): Int = itemCountParPage
    }

    private var pager: MultiPurposeViewPager? = null
    private var indicator: CirclePageIndicator? = null
    /**
     * Columns per page and the slice size used by getPageQuotes; it is fixed at construction and
     * stays 3 for a list that starts empty, even after symbols are appended later.
     */
    var itemsParPage: Int = 3
        private set
    /**
     * Latest quotes in symbolList order; updateQuotes empties and refills it.
     */
    val quotes: ArrayList<StockQuote> = ArrayList()
    private var pagerAdapter: PagerAdapter? = null
    /**
     * Page views keyed by pager position: instantiateItem fills it, destroyItem clears entries,
     * and updateQuotes walks it to push new slices.
     */
    val pageViews: SparseArray<View> = SparseArray()

    /**
     * For example, 2 symbols give itemsParPage 2 and 2 placeholders, and 5 symbols give 3 and 3.
     * An empty list keeps itemsParPage at 3 but sets placeholders to 2. Loading starts only after
     * the inflater is initialised.
     */
    init {
        MarketIndexSymbols.market = market
        if (this.symbolList.isNotEmpty()) {
            itemsParPage = if (this.symbolList.size >= 3) 3 else this.symbolList.size
        }
        itemCountParPage = if (this.symbolList.size <= 2) 2 else 3
        this.initInflater(context)
        this.setup()
    }

    private fun setupPagerAdapter() {
        // Pages are built lazily and cached. isViewFromObject compares identity because
        // instantiateItem returns the page view itself as its key object.
        pagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return getPageCount()
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val pageView: View
                // A cached page is returned after its adapter is asked to rebind, without being
                // added to the container again.
                if (pageViews.get(position) != null) {
                    pageView = pageViews.get(position)
                    if (pageView is RecyclerView) {
                        pageView.adapter?.notifyDataSetChanged()
                    }
                    return pageView
                }

                val recyclerView = RecyclerView(container.context)
                val itemSpacing = DisplayUtils.dipToPxFloat(10.0f).toInt()
                // The grid's span count equals itemsParPage, so one row holds the whole page.
                recyclerView.layoutManager = GridLayoutManager(container.context, itemsParPage)
                recyclerView.addItemDecoration(RecyclerDecorations.createLinearSpacingDecoration(0, itemSpacing))
                // Without quotes, the adapter gets null and shows placeholder cards. Otherwise it
                // gets this page's slice; for example, page 1 of 5 quotes at 3 per page holds
                // quotes 3 and 4.
                recyclerView.adapter = if (quotes.isEmpty()) QuoteListAdapter(null, symbolList) else QuoteListAdapter(
                    getPageQuotes(position),
                    symbolList
                )
                container.addView(recyclerView)
                recyclerView.setPadding(itemSpacing, 0, 0, 0)
                pageViews.put(position, recyclerView)
                return recyclerView
            }

            // Dropping the cache entry means a page that scrolls back into range is rebuilt from
            // the current quotes.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                if (pageViews.get(position) != null) {
                    container.removeView(pageViews.get(position))
                    pageViews.remove(position)
                }
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return obj === view
            }
        }
    }

    private fun getPageCount(): Int {
        // For example, 5 symbols at 3 per page give ceil(1.67) = 2 pages. An empty list gives 0,
        // which is raised to 1 so the pager always has a page for placeholders.
        val pageCount = ceil(symbolList.size.toDouble() / itemsParPage).toInt()
        return if (pageCount <= 0) 1 else pageCount
    }

    override fun createView(inflater: LayoutInflater, context: Context) {
        // The adapter is created before it is set on the pager, and the indicator is bound only
        // after the pager has its adapter. An offscreen limit of 2 keeps up to two pages on each
        // side alive in pageViews.
        contentView = inflater.inflate(R.layout.market_index, null as ViewGroup?)
        setupPagerAdapter()
        indicator = contentView?.findViewById(R.id.indices_pager_indicator)
        pager = contentView?.findViewById(R.id.indices_pager)
        pager?.offscreenPageLimit = 2
        updatePagerSwipeMode()
        pager?.adapter = pagerAdapter
        indicator?.setViewPager(pager)
        if (topGap > 0) {
            contentView?.setPadding(0, topGap, 0, 0)
        }
        updateIndicatorVisibility()
    }

    private fun updatePagerSwipeMode() {
        // With more than one page the pager is switched into its multi-page swipe mode; with one
        // page only setOnlySwipeOutNeverSwipeInner(true) is called. updateQuotes reruns this
        // because the page count can grow once symbols are appended.
        if (getPageCount() > 1) {
            pager?.setOnlySwipeOutNeverSwipeInner(false)
            pager?.setSwipeInnerOnly(true)
        } else {
            pager?.setOnlySwipeOutNeverSwipeInner(true)
        }
    }

    private fun updateIndicatorVisibility() {
        // Hidden at three symbols or fewer, which fit on a single page at up to three per page.
        indicator?.visibility = if (symbolList.size <= 3) View.GONE else View.VISIBLE
    }

    override fun setup() {
        // An empty symbol list means the symbols must first come from the market's index list. Any
        // market other than KCB or CN loads nothing, leaving the placeholders.
        if (symbolList.isEmpty()) {
            loadQuotesForMarket()
        } else {
            loadSymbolQuotes()
        }
    }

    private fun loadQuotesForMarket() {
        when (market) {
            "KCB" -> loadKcbQuotes()
            "CN" -> loadCnQuotes()
        }
    }

    private fun loadKcbQuotes() {
        // Requests the KCB index list. When the list passed in is an ArrayList, the returned
        // symbols are appended to it, so the caller's list object grows too. The returned quotes
        // are shown at once, and loadSymbolQuotes then refreshes them with realtime data for the
        // grown list. A null response or an error changes nothing, leaving the placeholders and
        // empty state in place.
        StockModuleManager.getInstance().basicApi.getKcbIndexList("3", object : ResponseListener<List<StockQuote>> {
            override fun onResponse(response: List<StockQuote>?) {
                if (response != null) {
                    if (symbolList is ArrayList<*>) {
                        for (quote in response) {
                            (symbolList as ArrayList<String>).add(quote.symbol)
                        }
                    }
                    EmptyStateManager.getInstance().cancel(marketTag)
                    updateQuotes(response)
                    updateIndicatorVisibility()
                    loadSymbolQuotes()
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
            }
        })
    }

    private fun loadCnQuotes() {
        // Same flow as loadKcbQuotes, but with the CN index list request.
        StockModuleManager.getInstance().basicApi.getCnIndexList("2", object : ResponseListener<List<StockQuote>> {
            override fun onResponse(response: List<StockQuote>?) {
                if (response != null) {
                    if (symbolList is ArrayList<*>) {
                        for (quote in response) {
                            (symbolList as ArrayList<String>).add(quote.symbol)
                        }
                    }
                    EmptyStateManager.getInstance().cancel(marketTag)
                    updateQuotes(response)
                    updateIndicatorVisibility()
                    loadSymbolQuotes()
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
            }
        })
    }

    private fun loadSymbolQuotes() {
        // Fetches realtime quotes for every symbol in symbolList. Only a non-null response cancels
        // the empty state for marketTag and updates the pages; errors are ignored.
        StockModuleManager.getInstance().basicApi.getRealtimeQuotes(symbolList, false, false, object : ResponseListener<List<StockQuote>> {
            override fun onResponse(response: List<StockQuote>?) {
                if (response != null) {
                    EmptyStateManager.getInstance().cancel(marketTag)
                    updateQuotes(response)
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
            }
        })
    }

    private fun updateQuotes(value: List<StockQuote>) {
        // Swipe mode is refreshed first, even for an empty response, because symbolList may have
        // grown. An empty response keeps the old quotes.
        updatePagerSwipeMode()
        if (value.isEmpty()) {
            return
        }

        // Names must be copied before quotes is cleared, since the earlier quotes are the source
        // of the names.
        fillNamesFrom(value)
        quotes.clear()
        var index = 0

        // Rebuilds quotes in symbolList order. With symbols [A, B, C] and a response [C, A],
        // quotes becomes [A, C], so a missing symbol moves later quotes one slot earlier, and a
        // symbol returned twice is added twice.
        while (index < symbolList.size) {
            for (targetIndex in value.indices) {
                if (symbolList[index] == value[targetIndex].getSymbol()) {
                    quotes.add(value[targetIndex])
                }
            }
            index++
        }

        // When fewer pages are cached than needed, the pager adapter is told its count changed so
        // it can add pages. Otherwise each cached page gets its new slice.
        if (pageViews.size() < getPageCount()) {
            pagerAdapter?.notifyDataSetChanged()
        } else {
            // Walks page keys from 0 up to and including the page count
            val lastIndex = pageViews.size()
            // Keys 0 through pageViews.size() are visited. A key with no cached page yields null
            // and is skipped.
            if (lastIndex >= 0) {
                var i = 0
                while (true) {
                    val pageView = pageViews.get(i)
                    if (pageView is RecyclerView) {
                        val adapter = pageView.adapter
                        if (adapter is QuoteListAdapter) {
                            adapter.setQuotes(getPageQuotes(i))
                            adapter.notifyDataSetChanged()
                        }
                    }
                    if (i == lastIndex) {
                        break
                    }
                    i++
                }
            }
        }
    }

    private fun fillNamesFrom(quotes: List<StockQuote>) {
        // For each new quote, an earlier quote with the same symbol and a non-empty name
        // overwrites the new quote's name, even when the new one already has a name. On the first
        // response quotes is still empty, so nothing is copied.
        if (this.quotes.isEmpty() || quotes.isEmpty()) {
            return
        }
        for (i in quotes.indices) {
            var j = 0
            while (j < this.quotes.size) {
                if (TextUtils.equals(this.quotes[j].symbol, quotes[i].getSymbol())) {
                    if (!TextUtils.isEmpty(this.quotes[j].name)) {
                        quotes[i].name = this.quotes[j].name
                    }
                }
                j++
            }
        }
    }

    private fun getPageQuotes(index: Int): CopyOnWriteArrayList<StockQuote>? {
        if (quotes.isEmpty()) {
            return null
        }

        // Slices [index * itemsParPage, end), with end capped at the quote count. For 5 quotes at
        // 3 per page, page 1 gets [3, 5), and page 2 gets start min(6, 5) = 5 and therefore an
        // empty list rather than an out-of-range error.
        var end = (index + 1) * itemsParPage
        if (end > quotes.size) {
            end = quotes.size
        }
        val pageQuotes = CopyOnWriteArrayList<StockQuote>()
        pageQuotes.addAll(quotes.subList(minOf(index * itemsParPage, end), end))
        return pageQuotes
    }

    /**
     * Binds one page's slice. With a null or empty slice it reports itemCountParPage placeholder
     * cards, which get only their width and the gray background set at creation.
     */
    private inner class QuoteListAdapter(
        q: CopyOnWriteArrayList<StockQuote>?,
        val symbols: List<String>
    ) : RecyclerView.Adapter<IndexItemViewHolder>() {

        private var quotes: CopyOnWriteArrayList<StockQuote>? = null
        /**
         * Screen width and a 10dp margin, each measured on the first view holder created and
         * reused by every later bind.
         */
        private var itemMinWidth: Int = 0
        private var itemMargin: Int = 0

        init {
            quotes = q
        }

        fun setQuotes(quotes: CopyOnWriteArrayList<StockQuote>?) {
            this.quotes = quotes
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexItemViewHolder {
            val context = parent.context
            if (itemMinWidth == 0) {
                itemMinWidth = DisplayUtils.getScreenWidthCompat(context)
            }
            if (itemMargin == 0) {
                itemMargin = DisplayUtils.dipToPxFloat(10.0f).toInt()
            }

            val itemView = LayoutInflater.from(context).inflate(
                R.layout.market_index_item,
                parent,
                false
            )
            val holder = IndexItemViewHolder(itemView)
            // New cards start with the neutral gray background, as if the change were zero.
            applyChangeBackground(holder.itemView, 0.0)
            return holder
        }

        override fun onBindViewHolder(holder: IndexItemViewHolder, position: Int) {
            val itemView = holder.itemView
            if (itemView.width <= 0) {
                // Sizes an unmeasured card so the cards and their margins fill the screen. For
                // example, a 1080px screen with a 30px margin at 3 per page gives (1080 - 4 * 30)
                // / 3 = 320px.
                itemView.layoutParams.width = (itemMinWidth - (itemsParPage + 1) * itemMargin) / itemsParPage
            }

            val currentQuotes = quotes
            // Placeholder positions past the slice keep their empty card.
            if (position >= (currentQuotes?.size ?: 0)) {
                return
            }

            val quote = quotes?.get(position)
            if (quote is StockQuote) {
                // The name from StockUtils wins; if it is empty, the quote's own name is used, and
                // if that is empty too, "--" is shown.
                var name = StockUtils.getStockName(quote.symbol)
                if (TextUtils.isEmpty(name)) {
                    name = if (TextUtils.isEmpty(quote.name)) "--" else quote.name
                }
                holder.nameView?.text = name
                holder.priceView?.text = StockUtils.formatNumber(quote.getCurrent(), 2)

                // Shows the signed change and signed percent, each to two decimals, joined by two
                // spaces with a percent sign after the second.
                val changeText = ChartUtils.formatMessage(
                    "{0}  {1}",
                    arrayOf(StockUtils.formatSignedNumber(quote.getChange(), 2, true, true), StockUtils.formatSignedNumber(quote.getPercent().toDouble(), 2, true, true) + "%")
                )
                holder.changeView?.text = changeText

                val privilegeConfig = PrivilegeConfig.getInstance()
                // Price and change text both take their color from PrivilegeConfig, based on the
                // sign of the change.
                holder.priceView?.setTextColor(privilegeConfig.resolveCode(quote.getChange()))
                holder.changeView?.setTextColor(privilegeConfig.resolveCode(quote.getChange()))
                applyChangeBackground(itemView, quote.getChange())

                holder.itemView.setOnClickListener(object : DebouncedClickListener() {
                    override fun onSingleClick(view: View) {
                        val context = holder.itemView.context!!
                        // symbols.indexOf gives the tapped card's position in the full list that
                        // getStockList builds in the same order, or -1 when the symbol is not in
                        // symbols.
                        StockDetailNavigator.openStockDetailList(
                            context,
                            getStockList(),
                            symbols.indexOf(quote.getSymbol()),
                            "extra_come_from_type",
                            StockCodeMapper.getMarketCode(marketTag),
                            null
                        )

                        val event = TrackEvent(2800, 26)
                        event.addProperty("symbol", quote.symbol)
                        // The tab label comes from the fragment's title for marketTag, except in
                        // the GGT market, where TopListCache supplies it.
                        var tabName = QuoteCenterItemFragment2.titleFor(marketTag)
                        if (TextUtils.equals(market, "GGT")) {
                            tabName = TopListCache.getMarketLabel(market, marketTag)
                        }
                        event.addProperty("tab", tabName)
                        EventFacade.report(event)
                    }
                })
            }
        }

        /**
         * Returns the slice size when quotes exist; otherwise it returns the shared placeholder
         * count, so an empty page still shows cards.
         */
        override fun getItemCount(): Int {
            val currentQuotes = quotes
            return if (currentQuotes != null && currentQuotes.isNotEmpty()) {
                currentQuotes.size
            } else {
                itemCountParPage
            }
        }

        private fun applyChangeBackground(view: View, change: Double) {
            val config = PrivilegeConfig.getInstance()
            // When isVersionChanged is true, a rise gets the red background and a fall gets the
            // green one. Otherwise the two are swapped. A zero change is gray either way.
            if (config.isVersionChanged()) {
                if (change > 0) {
                    view.background = DisplayUtils.getThemeDrawable(
                        R.attr.attr_quote_center_market_index_red_bg,
                        view.context
                    )
                } else if (change < 0) {
                    view.background = DisplayUtils.getThemeDrawable(
                        R.attr.attr_quote_center_market_index_grn_bg,
                        view.context
                    )
                } else {
                    view.background = DisplayUtils.getThemeDrawable(
                        R.attr.attr_quote_center_market_index_gray_bg,
                        view.context
                    )
                }
            } else if (change > 0) {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_quote_center_market_index_grn_bg,
                    view.context
                )
            } else if (change < 0) {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_quote_center_market_index_red_bg,
                    view.context
                )
            } else {
                view.background = DisplayUtils.getThemeDrawable(
                    R.attr.attr_quote_center_market_index_gray_bg,
                    view.context
                )
            }
        }

        private fun getStockList(): ArrayList<Stock> {
            // Builds one Stock per symbol in symbols order, so positions match the index passed to
            // the detail screen.
            val stocks = ArrayList<Stock>()
            var index = 0
            while (index < symbols.size) {
                stocks.add(Stock(StockUtils.getStockName(symbols[index]), symbols[index]))
                index++
            }
            return stocks
        }
    }

    /**
     * Each field is null when the inflated layout lacks that id, and binding skips it through safe
     * calls.
     */
    class IndexItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView? = itemView.findViewById(R.id.index_name)
        val priceView: TextView? = itemView.findViewById(R.id.index_price)
        val changeView: TextView? = itemView.findViewById(R.id.index_current_change)
    }
}
