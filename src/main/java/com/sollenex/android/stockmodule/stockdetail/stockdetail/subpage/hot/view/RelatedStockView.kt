/*
 * Loads stocks and cubes related to a given stock and lays them out in a two-column grid under a
 * title. refresh drives the flow: it shows the loading image, configures the grid with the quote
 * used for click tracking, then requests data whose callback builds a mixed item list and hands it
 * to the one lazily created adapter. Each grid item carries a stock, a cube or neither, the last
 * being a blank filler cell. A failed request hides the whole view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.base.SnowBall
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter.RelatedStockAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RelatedData
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RelatedItem
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

internal class RelatedStockView : FrameLayout {
    private val titleView: TextView
        get() = this.findViewById<TextView>(R.id.title)!!

    private val loadingView: ImageView
        get() = this.findViewById<ImageView>(R.id.loading_view)!!

    private val recyclerView: RecyclerView
        get() = this.findViewById<RecyclerView>(R.id.stock_list)!!

    /**
     * Created once and reused by every refresh, so new data replaces the old rows in the same
     * adapter.
     */
    private val adapter: RelatedStockAdapter by lazy { RelatedStockAdapter(emptyList()) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        inflate(context, R.layout.stock_detail_hot_related_stock_view, this)
    }

    fun refresh(stockQuote: StockQuote) {
        loadingView.visibility = View.VISIBLE
        titleView.visibility = View.GONE
        setupRecyclerView(stockQuote)
        loadRelatedStocks(stockQuote)
    }

    fun loadRelatedStocks(stockQuote: StockQuote) {
        StockClientManager.instance().getBasicApi().getRelevantQuote(stockQuote.symbol, object : ResponseListener<RelatedData> {
            override fun onResponse(response: RelatedData) {
                val items = ArrayList<RelatedItem>()
                for (stock in response.items) {
                    items.add(RelatedItem(stock, null))
                }
                // pad the stocks with empty cells so the cubes start on a new grid row
                val leftover = items.size % 2
                // With 3 stocks leftover is 1 and the loop runs once, giving 4 cells, so the first
                // cube lands at index 4, in column one of row three; with 4 stocks nothing is
                // added.
                if (leftover > 0) {
                    for (i in 1..2 - leftover) {
                        items.add(RelatedItem(null, null))
                    }
                }
                for (cube in response.cubes) {
                    items.add(RelatedItem(null, cube))
                }
                showItems(items)
            }

            // The loading image and title are left as they are, hidden along with this view.
            override fun onErrorResponse(exception: SNBFClientException?) {
                visibility = View.GONE
            }
        })
    }

    private fun setupRecyclerView(quote: StockQuote) {
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // refresh can run many times, so the spacing decoration is added only when none is
        // attached yet; otherwise the offsets would stack.
        if ((0 until recyclerView.itemDecorationCount).none { recyclerView.getItemDecorationAt(it) is ItemSpacingDecoration }) {
            recyclerView.addItemDecoration(ItemSpacingDecoration())
        }
        // The listener is replaced on every refresh, so tracking uses the latest quote.
        adapter.setOnItemClickListener(RelatedStockItemClickListener(adapter, this, quote))
        recyclerView.adapter = adapter
    }

    private class RelatedStockItemClickListener(private val adapter: RelatedStockAdapter, private val view: View, private val quote: StockQuote) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
            // Reads from the view's adapter field, not the callback's adapter argument.
            val item = this.adapter.data[i] as RelatedItem
            // Filler cells ignore taps and send no event.
            if (item.stock == null && item.cube == null) return
            val trackEvent = TrackEvent(1600, 199)
            trackEvent.addProperty("symbol", quote.symbol)
            trackEvent.addProperty("type", quote.type.toString())
            // Items are built with only one of stock or cube set, so a tap opens one destination
            // and state is "1" for a stock or "2" for a cube.
            if (item.stock != null) {
                StockDetailNavigator.openStockDetail(this.view.context, Stock(item.stock.symbol), "extra_come_from_type", "0712", null)
                trackEvent.addProperty("state", "1")
            }
            item.cube?.let {
                DefaultUrlOpener.open(this.view.context, SnowBall.snowballFullPath("/P/" + it.symbol))
                trackEvent.addProperty("state", "2")
            }
            EventFacade.report(trackEvent)
        }
    }

    /**
     * Ends the loading state and shows the title before swapping in the new rows.
     */
    private fun showItems(list: ArrayList<RelatedItem>) {
        loadingView.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        adapter.setNewData(list as List<Any>)
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Kotlin's indexed-set operator maps to Rect.set(left, top, right, bottom), giving
            // every cell a 10dp right gap, a 16dp bottom gap and no left or top gap.
            outRect[0, 0, DisplayUtils.dipToPxFloat(10.0f).toInt()] = DisplayUtils.dipToPxFloat(16.0f).toInt()
        }
    }
}
