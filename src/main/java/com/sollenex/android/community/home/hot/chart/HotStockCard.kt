/*
 * Shows up to seven top-list quotes as tappable tiles, each with a name, a rolling rise value and
 * a background picked by rise band and the user's colour convention. On lazy load the fragment
 * wires its click listeners, then asks the presenter for quotes through one of two loaders chosen
 * by a remote config flag. The presenter answers through showQuotes, which stores the list and
 * binds every tile by index. Taps read that same stored list, so they do nothing until a non-empty
 * list has been bound. The colour convention read during binding is cached in redUp, so
 * refreshIfColorChanged can rebind only after it has flipped.
 */
package com.sollenex.android.community.home.hot.chart

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.ColorStyleUtil
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.common.widget.DINTextView
import com.sollenex.android.community.home.hot.toplist.contract.TopListContract
import com.sollenex.android.community.home.hot.toplist.presenter.TopListPresenter
import com.sollenex.android.community.home.hot.view.StockRollingView
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock

/**
 * Card showing seven hot stocks with their rise percent; the tile background
 * is coloured by the rise range and tapping a tile opens the stock detail.
 */
class HotStockCard : MVPFragment<TopListContract.HotStockPresenter, TopListContract.HotStockView>(), TopListContract.HotStockView {

    override fun getViewerContext(): Context? = context

    /**
     * The seven tile containers, name views and rolling views below are matched by position, so
     * tile N always shows the quote at index N-1.
     */
    private val stockOne: RelativeLayout by bindView(R.id.stock_one)
    private val stockTwo: RelativeLayout by bindView(R.id.stock_two)
    private val stockThree: RelativeLayout by bindView(R.id.stock_three)
    private val stockFour: RelativeLayout by bindView(R.id.stock_four)
    private val stockFive: RelativeLayout by bindView(R.id.stock_five)
    private val stockSix: RelativeLayout by bindView(R.id.stock_six)
    private val stockSeven: RelativeLayout by bindView(R.id.stock_seven)
    private val stockNameOne: DINTextView by bindView(R.id.stock_name_one)
    private val stockNameTwo: DINTextView by bindView(R.id.stock_name_two)
    private val stockNameThree: DINTextView by bindView(R.id.stock_name_three)
    private val stockNameFour: DINTextView by bindView(R.id.stock_name_four)
    private val stockNameFive: DINTextView by bindView(R.id.stock_name_five)
    private val stockNameSix: DINTextView by bindView(R.id.stock_name_six)
    private val stockNameSeven: DINTextView by bindView(R.id.stock_name_seven)
    private val stockRisePerOne: StockRollingView by bindView(R.id.stock_rise_per_one)
    private val stockRisePerTwo: StockRollingView by bindView(R.id.stock_rise_per_two)
    private val stockRisePerThree: StockRollingView by bindView(R.id.stock_rise_per_three)
    private val stockRisePerFour: StockRollingView by bindView(R.id.stock_rise_per_four)
    private val stockRisePerFive: StockRollingView by bindView(R.id.stock_rise_per_five)
    private val stockRisePerSix: StockRollingView by bindView(R.id.stock_rise_per_six)
    private val stockRisePerSeven: StockRollingView by bindView(R.id.stock_rise_per_seven)
    private val allStockTv: TextView by bindView(R.id.all_stock_tv)

    /**
     * The last non-empty list that was bound; both binding and click handling index into it, and
     * it stays null until the first non-empty response arrives.
     */
    private var topListQuotes: ArrayList<TopListQuote>? = null
    /**
     * The colour convention that was current at the last tile bind. It starts true and is
     * overwritten each time a background is set.
     */
    private var redUp: Boolean = true
    /**
     * Keeps every response, empty ones included, unlike topListQuotes.
     */
    private var latestResponse: ArrayList<TopListQuote>? = null

    override fun createPresenter(): TopListContract.HotStockPresenter {
        return TopListPresenter()
    }

    override fun getLayoutId(): Int = R.layout.widget_hot_stock

    /**
     * Click listeners are attached here, before the first load, so a tap that comes before data
     * arrives reaches onStockClicked and is ignored because the list is still null.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        allStockTv.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 7))
            QuoteCenterHotStockListActivity.launch(context!!, "source_community_hot")
        }
        stockOne.setOnClickListener { onStockClicked(0) }
        stockTwo.setOnClickListener { onStockClicked(1) }
        stockThree.setOnClickListener { onStockClicked(2) }
        stockFour.setOnClickListener { onStockClicked(3) }
        stockFive.setOnClickListener { onStockClicked(4) }
        stockSix.setOnClickListener { onStockClicked(5) }
        stockSeven.setOnClickListener { onStockClicked(6) }
        // Starts the first quote request once the views are wired.
        refreshLoginState()
    }

    /**
     * Picks the loader from the remote config flag on every call, so a changed flag takes effect
     * on the next refresh.
     */
    fun refreshLoginState() {
        if (RemoteConfigSync.getInstance().isHotTimelineStockEnabled) {
            presenter.loadQuotes()
        } else {
            presenter.loadHourlyQuotes()
        }
    }

    /**
     * Callback from the presenter; it saves the raw response before binding.
     */
    override fun showQuotes(response: ArrayList<TopListQuote>) {
        latestResponse = response
        bindTopList(response)
    }

    /**
     * Rebinds all seven tiles from the given list. Tiles past the end of the list are cleared, so
     * a list of three fills tiles one to three and blanks tiles four to seven.
     */
    fun bindTopList(topListQuote: ArrayList<TopListQuote>) {
        // An empty list leaves both the stored quotes and the tiles as they were, instead of
        // blanking them.
        if (topListQuote.isEmpty()) {
            return
        }

        this.topListQuotes = topListQuote
        bindStockItem(stockOne, stockNameOne, stockRisePerOne, 0)
        bindStockItem(stockTwo, stockNameTwo, stockRisePerTwo, 1)
        bindStockItem(stockThree, stockNameThree, stockRisePerThree, 2)
        bindStockItem(stockFour, stockNameFour, stockRisePerFour, 3)
        bindStockItem(stockFive, stockNameFive, stockRisePerFive, 4)
        bindStockItem(stockSix, stockNameSix, stockRisePerSix, 5)
        bindStockItem(stockSeven, stockNameSeven, stockRisePerSeven, 6)
    }

    /**
     * Passes the rise straight to the rolling view; null is used for a tile with no quote.
     */
    private fun setRisePercent(view: StockRollingView, rise: Double?, needSymbol: Boolean) {
        view.setRise(rise)
    }

    /**
     * Picks one of five fixed colours by rise band. The up and down colours swap when the
     * convention is not red-up. Bands are inclusive at plus and minus five: 5.0 takes the 0-to-5
     * colour and 5.01 takes the above-5 colour.
     */
    private fun setStockBackground(stockWrapper: RelativeLayout, rise: Double?) {
        // Refreshed here so refreshIfColorChanged compares against the convention the tiles were
        // last painted with.
        redUp = ColorStyleUtil.isRedUpGreenDown()
        // Null and exactly zero share the neutral colour, which also marks a cleared tile.
        if (rise == null || rise == 0.0) {
            stockWrapper.setBackgroundColor(Color.parseColor("#666666"))
        } else if (rise > 5) {
            stockWrapper.setBackgroundColor(if (redUp) Color.parseColor("#E52D2D") else Color.parseColor("#3CA26A"))
        } else if (rise > 0 && rise <= 5) {
            stockWrapper.setBackgroundColor(if (redUp) Color.parseColor("#F54346") else Color.parseColor("#14BB71"))
        } else if (rise < -5) {
            stockWrapper.setBackgroundColor(if (redUp) Color.parseColor("#3CA26A") else Color.parseColor("#E52D2D"))
        } else if (rise < 0 && rise >= -5) {
            stockWrapper.setBackgroundColor(if (redUp) Color.parseColor("#14BB71") else Color.parseColor("#F54346"))
        }
    }

    /**
     * Opens the detail page for the quote at this tile's position, guarding against a list shorter
     * than seven.
     */
    private fun onStockClicked(index: Int) {
        topListQuotes?.let { quotes ->
            if (quotes.isNotEmpty() && quotes.size >= index + 1) {
                val quote = quotes[index]
                // Only the symbol is copied into the Stock passed to the detail page.
                val stock = Stock().apply { setSymbol(quote.symbol) }
                EventManager.getInstance().report(
                    TrackEvent(3700, 6).apply {
                        // The tracking event records the zero-based tile position and the symbol.
                        addProperty("pos", index.toString())
                        addProperty("symbol", quote.symbol)
                    }
                )
                StockDetailNavigator.openStockDetail(
                    context!!,
                    stock,
                    "extra_come_from_type",
                    StockCodeMapper.getRangeCode(9),
                    null
                )
            }
        }
    }

    /**
     * Fills one tile from topListQuotes at the given index, or clears it when the list is too
     * short.
     */
    private fun bindStockItem(stockWrapper: RelativeLayout, nameView: TextView, rollingView: StockRollingView, index: Int) {
        topListQuotes?.let { quotes ->
            if (quotes.size >= index + 1) {
                val quote = quotes[index]
                nameView.text = quote.name
                setRisePercent(rollingView, quote.percent, true)
                setStockBackground(stockWrapper, quote.percent)
            } else {
                nameView.text = ""
                setRisePercent(rollingView, null, true)
                setStockBackground(stockWrapper, null)
            }
        }
    }

    /**
     * Rebinds only if some quotes are stored and the current convention differs from the one
     * cached at the last bind; otherwise it costs nothing.
     */
    fun refreshIfColorChanged() {
        topListQuotes?.let { quotes ->
            if (quotes.isNotEmpty() && redUp != ColorStyleUtil.isRedUpGreenDown()) {
                bindTopList(quotes)
            }
        }
    }

    companion object
}
