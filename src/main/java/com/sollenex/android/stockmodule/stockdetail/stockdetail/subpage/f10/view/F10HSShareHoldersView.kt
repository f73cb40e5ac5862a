/*
 * Shows a stock's shareholder section. A title opens a detail screen chosen by market, a three-tab
 * switch moves between shareholder count, top ten circulating holders and top ten holders, and a
 * panel shows restricted-share changes. Callers must call bind first; it stores the fragment and
 * quote, wires the listeners and calls reload. Each tab selection sends one request, parses the
 * JSON reply into a model and passes it to the matching child view, while visibility is toggled so
 * only that tab's view shows. Every request uses a HostBoundListener built with this view, whose
 * isAlive follows the bound fragment.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HSF10ShareHolderChange
import com.sollenex.android.stockmodule.model.HSF10ShareHolderModel
import com.sollenex.android.stockmodule.model.HSF10ShareHolderNumber
import com.sollenex.android.stockmodule.stockdetail.F10HKShareHolderDetailActivity
import com.sollenex.android.stockmodule.stockdetail.F10ShareHolderDetailActivity
import com.sollenex.android.stockmodule.stockdetail.F10USShareHolderDetailActivity
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderNumberView
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderRestrictsView
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderView
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

/**
 * Serves as the Liveness host for its own request listeners. fragment and stockQuote stay null
 * until bind, and every loader returns early while stockQuote is null.
 */
class F10HSShareHoldersView : FrameLayout, Liveness {

    private var fragment: AppBaseFragment? = null
    private var stockQuote: StockQuote? = null

    /**
     * These child views come from the layout inflated in the constructors, so each constructor
     * must keep its inflate call.
     */
    private val title: TabTitleView by bindView(R.id.shareholder_title)
    private val switchBtn: SNBTabSwitchButtonGroup by bindView(R.id.switch_button)
    private val circulaView: F10ShareHolderView by bindView(R.id.shareholder_circula)
    private val top10View: F10ShareHolderView by bindView(R.id.shareholder_top10)
    private val shareholderNumberView: F10ShareHolderNumberView by bindView(R.id.shareholder_number)
    private val restrictsView: F10ShareHolderRestrictsView by bindView(R.id.shareholder_restricts)

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_shareholders, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_shareholders, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_shareholders, this)
    }

    /**
     * The fields are set before bindListeners and reload because both read stockQuote and
     * fragment. Calling bind again replaces the listeners and loads everything again.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        bindListeners()
        reload()
    }

    private fun bindListeners() {
        title.bind(
                ResourceUtil.getString(R.string.share_holder_title),
                "",
                true,
                object : TabTitleView.ClickListener {
                    override fun onClick(view: View) {
                        // A click before bind does nothing. A quote in none of the three markets
                        // opens no screen but still reports the event below.
                        val quote = stockQuote ?: return
                        if (StockUtils.isHSStock(quote.type)) {
                            F10ShareHolderDetailActivity.start(context, quote)
                        } else if (StockUtils.isHKStock(quote.type)) {
                            F10HKShareHolderDetailActivity.start(context, quote)
                        } else if (StockUtils.isUSStock(quote.type)) {
                            F10USShareHolderDetailActivity.start(context, quote)
                        }
                        // The tracking event is reported after any navigation, whichever market
                        // matched.
                        val event = TrackEvent(1600, 89)
                        event.addProperty("bar_name", "股本股东")
                        event.addProperty("type", quote.type.toString())
                        EventFacade.report(event)
                    }
                }
        )
        switchBtn.setOnSwitchButtonClickListener(object : SNBTabSwitchButtonGroup.OnSwitchButtonClickListener {
            override fun onSwitchButtonClick(s: String, position: Int) {
                // A position outside 0..2 makes selectTab do nothing, and the event is still
                // reported with an empty tab_name.
                selectTab(position)
                var tab_name: String? = ""
                when (position) {
                    0 -> tab_name = "股东人数"
                    1 -> tab_name = "十大流通股东"
                    2 -> tab_name = "十大股东"
                }
                val event = TrackEvent(1600, 91)
                event.addProperty("tab_name", tab_name)
                EventFacade.report(event)
            }
        })
    }

    private fun selectTab(index: Int) {
        // With no fragment, or a fragment that is no longer alive, no request is made and
        // visibility stays as it was.
        if (fragment?.isAlive != true) {
            return
        }
        when (index) {
            0 -> {
                // The request starts before the view is shown, so the view appears at once and its
                // data arrives later through the listener.
                loadShareholderNumbers()
                shareholderNumberView.visibility = View.VISIBLE
                circulaView.visibility = View.GONE
                top10View.visibility = View.GONE
            }
            1 -> {
                // Category 1 asks for circulating holders and 0 for the top ten holders. The tag
                // routes the reply to the right view. Every switch fetches again, with no caching.
                loadHolders(1, "type_circula")
                shareholderNumberView.visibility = View.GONE
                circulaView.visibility = View.VISIBLE
                top10View.visibility = View.GONE
            }
            2 -> {
                loadHolders(0, "type_top10")
                shareholderNumberView.visibility = View.GONE
                circulaView.visibility = View.GONE
                top10View.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns silently when there is no quote or the symbol is empty. Request errors are shown
     * through ErrorNotifier, unlike the other two loaders.
     */
    private fun loadHolders(category: Int, tag: String) {
        if (stockQuote == null || TextUtils.isEmpty(stockQuote!!.symbol)) {
            return
        }

        StockModuleManager.getInstance().getBasicApi().getCnTopHolders(
                stockQuote!!.symbol,
                category,
                null,
                object : HostBoundListener<JsonObject>(this) {
                    override fun onResponse(obj: JsonObject?) {
                        parseResponse(obj)
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                        ErrorNotifier.showError(error)
                    }

                    fun parseResponse(obj: JsonObject?) {
                        if (obj == null) {
                            return
                        }
                        // If "data" is missing or is not an object, no view is updated and the
                        // previous content stays.
                        val data = obj.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
                        val listType = object : TypeToken<HSF10ShareHolderModel>() {}.type
                        val response = GsonHolder.instance.getGson().fromJson<HSF10ShareHolderModel>(data.toString(), listType)

                        // The tag is fixed when the request is made, so a late reply still reaches
                        // the view for the tab that asked for it, even if the user has switched
                        // tabs since.
                        if (TextUtils.equals(tag, "type_circula")) {
                            circulaView.setData(response, "type_circula", true)
                        } else if (TextUtils.equals(tag, "type_top10")) {
                            top10View.setData(response, "type_top10", true)
                        }
                    }
                }
        )
    }

    private fun loadShareholderNumbers() {
        if (stockQuote == null || TextUtils.isEmpty(stockQuote!!.symbol)) {
            return
        }

        // The market type is derived from the quote's type and sent with the symbol.
        val type = StockUtils.getMarketType(stockQuote!!.type)
        StockModuleManager.getInstance().getBasicApi().getHoldersF10(
                stockQuote!!.symbol,
                type,
                object : HostBoundListener<JsonObject>(this) {
                    override fun onResponse(obj: JsonObject?) {
                        parseResponse(obj)
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                        // A failure shows the empty state instead of an error message.
                        shareholderNumberView.setEmptyState(false, true)
                    }

                    fun parseResponse(obj: JsonObject?) {
                        // A body that prints as "{}" counts as no data and shows the empty state.
                        if (obj == null || TextUtils.equals(obj.toString(), "{}")) {
                            shareholderNumberView.setEmptyState(false, true)
                            return
                        }
                        val data = obj.getAsJsonObject("data")
                        val items = data?.getAsJsonArray("items")
                        // A missing "data" or "items", or an empty list such as "items": [], ends
                        // in the empty state. Only a non-empty list is parsed and shown.
                        if (items != null && items.size() > 0) {
                            val listType = object : TypeToken<List<HSF10ShareHolderNumber>>() {}.type
                            val response = GsonHolder.instance.getGson().fromJson<List<HSF10ShareHolderNumber>>(items.toString(), listType)
                            shareholderNumberView.setNumberList(response)
                        } else {
                            shareholderNumberView.setEmptyState(false, true)
                        }
                    }
                }
        )
    }

    /**
     * Fetches restricted-share changes independently of the selected tab. Errors are ignored, and
     * an empty or null list leaves restrictsView unchanged.
     */
    private fun loadRestrictsData() {
        if (stockQuote == null || TextUtils.isEmpty(stockQuote!!.symbol)) {
            return
        }

        StockModuleManager.getInstance().getBasicApi().getCnShareChanges(
                stockQuote!!.symbol,
                object : HostBoundListener<HSF10ShareHolderChange>(this) {
                    override fun onResponse(shareholderChange: HSF10ShareHolderChange?) {
                        parseResponse(shareholderChange)
                    }

                    override fun onErrorResponse(error: SNBFClientException?) {
                        // 限售股变动数据加载失败不提示报错
                    }

                    fun parseResponse(shareholderChange: HSF10ShareHolderChange?) {
                        if (shareholderChange?.restrictsItemList == null || shareholderChange.restrictsItemList!!.isEmpty()) {
                            return
                        }
                        // Only the first entry is shown. With three entries, only entry 0 is
                        // bound, together with the current quote.
                        val restricts = shareholderChange.restrictsItemList!![0]
                        restrictsView.bindHSRestricts(restricts, stockQuote)
                    }
                }
        )
    }

    /**
     * Public entry point that does the same as reload.
     */
    fun refresh() {
        reload()
    }

    /**
     * Always returns to tab 0, whichever tab was showing. This method does not change the switch
     * group's own selected state.
     */
    private fun reload() {
        selectTab(0)
        loadRestrictsData()
    }

    /**
     * True only after bind, and only while the bound fragment reports that it is alive.
     */
    override fun isAlive(): Boolean {
        return fragment?.isAlive == true
    }
}
