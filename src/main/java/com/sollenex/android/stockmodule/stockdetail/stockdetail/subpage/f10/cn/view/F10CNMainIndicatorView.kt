/*
 * Shows a stock's main financial indicators by filling a child view with a unit config and
 * formatted values. updateStockQuote stores the quote and calls refresh. refresh reads a bundled
 * JSON config on the IO pool, then switches to the main thread to bind the CN unit config and send
 * the indicator request. The response is checked against the current symbol, its first item is
 * parsed into F10MainIndicatorBean, turned into display strings and bound to the child view. The
 * stockQuote field is shared state that the response callback reads again later, so a newer quote
 * replaces the older one.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.rensara.framework.AppContext
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.common.format.AssetReader
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.F10MainIndicatorBean
import com.sollenex.android.stockmodule.model.F10MainIndicatorUIBean
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils
import org.json.JSONObject

class F10CNMainIndicatorView : FrameLayout, Liveness {

    /**
     * Replaced by updateStockQuote. Callbacks read this field when they run, not when they were
     * scheduled.
     */
    var stockQuote: StockQuote = StockQuote()
    private val mainIndicatorView by bindView<F10CNMainIndicatorChildrenView>(R.id.f10_cn_main_indicator_wrapper)

    /**
     * Each of the three constructors inflates the same layout into this frame, so the child with
     * the wrapper id exists whichever constructor the framework uses.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_main_indicator_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_main_indicator_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.widget_f10_cn_main_indicator_view, this)
    }

    /**
     * Set the quote before refreshing, because loadConfig and requestMainIndicator both read it.
     */
    fun updateStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
        refresh()
    }

    fun refresh() {
        // Only the asset read runs here. loadConfig moves JSON parsing, binding and the request
        // onto the main thread.
        ThreadPools.ioWorker.schedule { loadConfig() }
    }

    // Reads the indicator config from assets, binds it, then requests the indicator data.
    private fun loadConfig() {
        val config = AssetReader.readAsset(
            AppContext.context,
            "f10/cn/f10_cn_main_indicator_config.json"
        )
        // The config string read on the IO thread is captured here, so binding the view touches it
        // only on the main thread.
        ThreadPools.mainWorker.schedule {
            try {
                // An empty or missing config stops everything here: nothing is bound and no
                // request is sent.
                if (!TextUtils.isEmpty(config)) {
                    val jsonObject = JSONObject(config)
                    // Only CN stocks get a unit config, but every type still goes on to the
                    // request. If the "cn" or "main_indicator" key is missing, an exception is
                    // thrown and caught below, which also skips the request.
                    if (StockUtils.isCnStock(stockQuote.type)) {
                        val jsonObjectCn = JSONObject(jsonObject.getString("cn"))
                        mainIndicatorView.bindUnit(jsonObjectCn.getString("main_indicator"))
                    }
                    requestMainIndicator()
                }
            } catch (e: Exception) {
                LogManager.error(e)
            }
        }

    }

    private fun requestMainIndicator() {
        // With no symbol there is nothing to query, so the view keeps whatever it showed before.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }
        val market = StockUtils.getMarketCode(stockQuote.type)
        // This snapshot is compared with the live field in onResponse to drop stale replies.
        val requestedSymbol = stockQuote.symbol
        StockClientManager.instance().api.getIndicatorF10(
            stockQuote.symbol, market,
            object : HostBoundListener<JsonObject>(this) {
                override fun onResponse(response: JsonObject) {
                    // A response for a stock that is no longer shown is ignored.
                    if (!TextUtils.equals(requestedSymbol, stockQuote.symbol)) {
                        return
                    }
                    try {
                        val data = response.getAsJsonObject("data")
                        if (data != null) {
                            var jsonObject: JsonObject? = null
                            // Only CN, HK and US types read items[0]. Any other market leaves
                            // jsonObject null, so nothing is bound.
                            if(StockUtils.isCnStock(stockQuote.type)||StockUtils.isHkStock(stockQuote.type)||StockUtils.isUsStock(stockQuote.type)){
                                val items = data.getAsJsonArray("items")
                                if (items != null && items.size() > 0) {
                                    jsonObject = items[0].asJsonObject
                                }
                            }

                            // An empty first item serialises as "{}". It is skipped, so the old
                            // content stays on screen rather than showing blanks.
                            if (jsonObject != null && TextUtils.equals(jsonObject.toString(),"{}").not()) {
                                val type = object : TypeToken<F10MainIndicatorBean>(){}.type
                                val f10MainIndicatorBean: F10MainIndicatorBean?= GsonHolder.getGson().fromJson(jsonObject.toString(), type)
                                // For HK and US stocks convertToJson fills no fields, so the JSON
                                // holds only the UI bean's defaults.
                                val json = f10MainIndicatorBean?.let { convertToJson(bean = it) }
                                mainIndicatorView.bindData(json,f10MainIndicatorBean, true)
                            }

                        }
                    } catch (e: Exception) {
                        LogManager.error(e)
                    }
                }

                override fun onErrorResponse(error: SNBFClientException) {
                    LogManager.error(error)
                }
            }
        )
    }

    /**
     * Returns null only when the bean is null. Otherwise each CN field becomes a display string.
     * Example: peTTM -3.2 becomes "亏损", peTTM null becomes "--", and a positive peTTM goes through
     * formatFixed with 2 decimals.
     */
    private fun convertToJson(bean: F10MainIndicatorBean?) : JsonObject? {

        if (bean == null) {
            return null
        }

        val f10MainIndicatorUIBean = F10MainIndicatorUIBean()

        if(StockUtils.isCnStock(stockQuote.type)){
            // A null or empty report date becomes "" rather than "--", unlike the numeric fields.
            f10MainIndicatorUIBean.reportDate = if (bean.reportDate.isNullOrEmpty().not()) bean.reportDate else ""

            val peTTM = bean.peTTM
            f10MainIndicatorUIBean.peTTM = when {
                peTTM == null -> "--"
                peTTM < 0 -> "亏损"
                else -> TextFormatter.formatFixed(peTTM, 2)
            }

            val pb = bean.pb
            f10MainIndicatorUIBean.pb = when(pb) {
                null -> "--"
                else -> TextFormatter.formatFixed(pb,2)
            }

            val basicEps = bean.basicEps
            f10MainIndicatorUIBean.basicEps = when(basicEps) {
                null -> "--"
                else -> TextFormatter.formatFixed(basicEps, 2)
            }

            val npPerShare = bean.npPerShare
            f10MainIndicatorUIBean.npPerShare = when(npPerShare) {
                null -> "--"
                else -> TextFormatter.formatFixed(npPerShare, 2)
            }

            // Absolute amounts such as revenue and net profit go through formatLargeNumber. Growth
            // and ratio fields use formatPercentOrDash with 2 decimals. Per-share and valuation
            // figures use formatFixed.
            val totalRevenue = bean.totalRevenue
            f10MainIndicatorUIBean.totalRevenue = when (totalRevenue) {
                null -> "--"
                else -> TextFormatter.formatLargeNumber(totalRevenue)
            }

            val operatingIncomeYoy = bean.operatingIncomeYoy
            f10MainIndicatorUIBean.operatingIncomeYoy = when (operatingIncomeYoy) {
                null -> "--"
                else -> TextFormatter.formatPercentOrDash(operatingIncomeYoy, 2)
            }

            val netProfitAtsopc = bean.netProfitAtsopc
            f10MainIndicatorUIBean.netProfitAtsopc = when (netProfitAtsopc) {
                null -> "--"
                else -> TextFormatter.formatLargeNumber(netProfitAtsopc)
            }

            val netProfitAtsopcYoy = bean.netProfitAtsopcYoy
            f10MainIndicatorUIBean.netProfitAtsopcYoy = when (netProfitAtsopcYoy) {
                null -> "--"
                else -> TextFormatter.formatPercentOrDash(netProfitAtsopcYoy, 2)
            }

            val avgRoe = bean.avgRoe
            f10MainIndicatorUIBean.avgRoe = when (avgRoe) {
                null -> "--"
                else -> TextFormatter.formatPercentOrDash(avgRoe, 2)
            }

            val assetLiabRatio = bean.assetLiabRatio
            f10MainIndicatorUIBean.assetLiabRatio = when (assetLiabRatio) {
                null -> "--"
                else -> TextFormatter.formatPercentOrDash(assetLiabRatio, 2)
            }

            // A missing currency becomes an empty string, not "--".
            f10MainIndicatorUIBean.currency = bean.currency ?: ""

            val pledgeRatio = bean.pledgeRatio
            f10MainIndicatorUIBean.pledgeRatio = when (pledgeRatio) {
                null -> "--"
                else -> TextFormatter.formatPercentOrDash(pledgeRatio, 2)
            }

            val goodwill = bean.goodwillInNetAssets
            f10MainIndicatorUIBean.goodwillInNetAssets = when (goodwill) {
                null -> "--"
                else -> TextFormatter.formatPercentOrDash(goodwill, 2)
            }
        }

        // The bean is written to a JSON string and parsed back into a JsonObject tree, because
        // bindData takes a JsonObject. The write uses the shared Gson and the parse uses a new
        // Gson.
        val gsonString: String = GsonHolder.getGson().toJson(f10MainIndicatorUIBean)

        return Gson().fromJson(gsonString, JsonObject::class.java)
    }

    /**
     * Reports alive no matter whether the view is attached or visible.
     */
    override fun isAlive(): Boolean = true
}
