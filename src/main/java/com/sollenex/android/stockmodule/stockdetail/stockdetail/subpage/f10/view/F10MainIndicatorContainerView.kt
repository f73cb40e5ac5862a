/*
 * Shows a stock's main F10 indicators in a child F10MainIndicatorView. bind stores the fragment
 * and quote, then loadConfig reads a bundled JSON asset, picks the cn, hk or us section by quote
 * type, and passes its "main_indicator" string to the child's bindUnit. loadConfig then calls
 * loadIndicators, which requests indicator data by symbol and market. parseResponse takes the
 * first element of data.items, deserializes it into F10MainIndicatorBean, and converts it with
 * toUiJson into display strings before calling bindData. Both loads read the stockQuote set by
 * bind, so bind must come before reload. Every parse or request failure is only logged.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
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
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.F10MainIndicatorBean
import com.sollenex.android.stockmodule.model.F10MainIndicatorUIBean
import com.sollenex.android.stockmodule.stockdetail.view.F10MainIndicatorView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils
import org.json.JSONObject
import rx.functions.Action0
import java.lang.reflect.Type

/**
 * 负责向接口请求主要指标相关数据, 并驱动下层的View展示的View
 */
class F10MainIndicatorContainerView : FrameLayout, Liveness {

    //声明View引用
    private val f10MainIndicatorUnitView: F10MainIndicatorView by bindView(R.id.f10_main_indicator_wrapper)
    //持有引用
    private var fragment: AppBaseFragment? = null
    //持有引用
    private var stockQuote: StockQuote? = null

    /**
     * False before bind has set a fragment; after that it mirrors the bound fragment's isAlive.
     */
    override fun isAlive(): Boolean =
        if (fragment == null) false else fragment!!.isAlive

    /**
     * All three constructors inflate the same layout into this FrameLayout, so the bindView lookup
     * of f10_main_indicator_wrapper can find the child.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.fragment_f10_main_indicator, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.fragment_f10_main_indicator, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.fragment_f10_main_indicator, this)
    }

    /**
     * Calling bind again replaces both references and repeats the config read and the first
     * request.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.stockQuote = stockQuote

        loadConfig()
    }

    /**
     * 从配置读取展示指标和展示名字
     */
    private fun loadConfig() {
        // The asset is read on the calling thread before scheduling; only JSON parsing, binding
        // and the request start run inside the scheduled action.
        val mainIndicatorConfigStr = AssetReader.readAsset(AppContext.application, "f10/f10_main_indicator_config.json")
        ThreadPools.mainWorker.schedule(Action0 {
            // An empty asset string skips everything below, so no request is made from this path.
            if (!TextUtils.isEmpty(mainIndicatorConfigStr)) {
                try {
                    val mainIndicatorConfigJsonObj = JSONObject(mainIndicatorConfigStr)

                    // Markets are tested in the order cn, hk, us. A type matching none of them
                    // skips bindUnit but still reaches loadIndicators.
                    if (StockUtils.isCn(stockQuote!!.type)) {
                        //A股
                        val cnJsonObj = JSONObject(mainIndicatorConfigJsonObj.getString("cn"))
                        f10MainIndicatorUnitView.bindUnit(cnJsonObj.getString("main_indicator"))
                    } else if (StockUtils.isHk(stockQuote!!.type)) {
                        //港股
                        val hkJsonObj = JSONObject(mainIndicatorConfigJsonObj.getString("hk"))
                        f10MainIndicatorUnitView.bindUnit(hkJsonObj.getString("main_indicator"))
                    } else if (StockUtils.isUs(stockQuote!!.type)) {
                        //美股
                        val usJsonObj = JSONObject(mainIndicatorConfigJsonObj.getString("us"))
                        f10MainIndicatorUnitView.bindUnit(usJsonObj.getString("main_indicator"))
                    }

                    // Reached only when the config parsed without error. A missing market key, bad
                    // JSON or a null stockQuote throws first, so the request is skipped and the
                    // error is only logged.
                    loadIndicators()
                } catch (e: Exception) {
                    LogManager.error(e)
                }

            }
        })
    }

    private fun loadIndicators() {
        // Returns silently if bind has not run or the symbol is empty, so reload before bind does
        // nothing.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote!!.symbol)) {
            return
        }
        val market = StockUtils.getMarketType(stockQuote!!.type)

        // This view is passed to the listener as its host; the response is parsed in
        // parseResponse.
        StockModuleManager.getInstance().getBasicApi().getIndicatorF10(stockQuote!!.symbol, market, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(jsonObject: JsonObject?) {
                parseResponse(jsonObject)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                LogManager.error(error)
            }

            // Walks response.data.items[0]. A missing level at any step leaves itemsObject null,
            // and nothing is bound. For a type outside the three markets, items is never read.
            private fun parseResponse(indicatorResponse: JsonObject?) {
                try {
                    var dataObject: JsonObject? = null
                    var itemsObject: JsonObject? = null
                    var items: JsonArray? = null
                    if (indicatorResponse != null) {
                        // Gson's getAsJsonObject returns null when "data" is absent and throws
                        // when it is present but not an object; the throw lands in the catch
                        // below.
                        dataObject = indicatorResponse.getAsJsonObject("data")
                    }
                    if (StockUtils.isCn(stockQuote!!.type) || StockUtils.isHk(stockQuote!!.type) || StockUtils.isUs(stockQuote!!.type)) {
                        if (dataObject != null) {
                            items = dataObject.getAsJsonArray("items")
                        }
                        if (items != null && items.size() > 0) {
                            itemsObject = items.get(0).asJsonObject
                        }
                    }
                    // An empty first item serializes to "{}". For example, {"data":{"items":[{}]}}
                    // binds nothing rather than binding a bean with every field unset.
                    if (itemsObject != null && !TextUtils.equals(itemsObject.toString(), "{}")) {
                        val type: Type = object : TypeToken<F10MainIndicatorBean>() {}.type
                        val bean = GsonHolder.get().fromJson<F10MainIndicatorBean>(itemsObject.toString(), type)
                        // toUiJson checks the quote type again, so the formatted fields follow the
                        // same market branch as the config.
                        val uiJson = toUiJson(bean)
                        // The child gets both the formatted JSON and the raw bean.
                        f10MainIndicatorUnitView.bindData(uiJson, bean, false)
                    }
                } catch (e: Exception) {
                    LogManager.error(e)
                }

            }
        })
    }

    /**
     * 向下级和字段对应, 根据字段可以活在UI层解析出最终数据对象
     */
    private fun toUiJson(bean: F10MainIndicatorBean?): JsonObject? {
        // A null bean yields a null JSON object, which is passed on to bindData as is.
        if (bean == null) {
            return null
        }
        val uiBean = F10MainIndicatorUIBean()
        // Each market fills its own subset of UI fields; fields not set keep
        // F10MainIndicatorUIBean's defaults. A missing number becomes "--", and a missing
        // reportDate or currency becomes an empty string.
        if (StockUtils.isCn(stockQuote!!.type)) {
            //区分A股，港股，美股
            uiBean.reportDate = if (bean.reportDate == null || TextUtils.isEmpty(bean.reportDate)) "" else bean.reportDate
            // A negative PE is shown as the loss label instead of a number. For example, -3.5
            // gives 亏损, while 0 is not negative and goes to formatFixed with precision 2.
            uiBean.peTTM = if (bean.peTTM == null) "--" else if (bean.peTTM < 0)
                "亏损"
            else
                TextFormatter.formatFixed(bean.peTTM, 2)
            uiBean.pb = if (bean.pb == null) "--" else TextFormatter.formatFixed(bean.pb, 2)
            uiBean.basicEps = if (bean.basicEps == null) "--" else TextFormatter.formatFixed(bean.basicEps, 2)
            uiBean.npPerShare = if (bean.npPerShare == null) "--" else TextFormatter.formatFixed(bean.npPerShare, 2)
            uiBean.dividend = if (bean.dividend == null) "--" else TextFormatter.formatFixed(bean.dividend, 2)
            // Dividend yield goes through formatPercentZero, while the other ratios use
            // formatPercentOrDash.
            uiBean.dividendYield = if (bean.dividendYield == null) "--" else TextFormatter.formatPercentZero(bean.dividendYield, 2)
            uiBean.totalRevenue = if (bean.totalRevenue == null) "--" else TextFormatter.formatLargeNumber(bean.totalRevenue)
            //营业总收入同比
            uiBean.operatingIncomeYoy = if (bean.operatingIncomeYoy == null) "--" else TextFormatter.formatPercentOrDash(bean.operatingIncomeYoy, 2)
            uiBean.netProfitAtsopc = if (bean.netProfitAtsopc == null) "--" else TextFormatter.formatLargeNumber(bean.netProfitAtsopc)
            uiBean.netProfitAtsopcYoy = if (bean.netProfitAtsopcYoy == null) "--" else TextFormatter.formatPercentOrDash(bean.netProfitAtsopcYoy, 2)
            //毛利率
            uiBean.grossSellingRate = if (bean.grossSellingRate == null) "--" else TextFormatter.formatPercentOrDash(bean.grossSellingRate, 2)
            //净利率
            uiBean.netSellingRate = if (bean.netSellingRate == null) "--" else TextFormatter.formatPercentOrDash(bean.netSellingRate, 2)
            //加权平均ROE
            uiBean.avgRoe = if (bean.avgRoe == null) "--" else TextFormatter.formatPercentOrDash(bean.avgRoe, 2)
            //资产负债比
            uiBean.assetLiabRatio = if (bean.assetLiabRatio == null) "--" else TextFormatter.formatPercentOrDash(bean.assetLiabRatio, 2)
            //总股本
            uiBean.totalShares = if (bean.totalShares == null) "--" else TextFormatter.formatLargeCount(bean.totalShares!!.toLong())
            // The share counts nearby are passed through toLong before formatLargeCount. For a
            // floating-point value this drops the fraction, so 1234.9 is formatted as 1234.
            uiBean.marketCapital = if (bean.marketCapital == null) "--" else TextFormatter.formatLargeNumber(bean.marketCapital)
            uiBean.floatShares = if (bean.floatShares == null) "--" else TextFormatter.formatLargeCount(bean.floatShares!!.toLong())
            uiBean.floatMarketCapital = if (bean.floatMarketCapital == null) "--" else TextFormatter.formatLargeNumber(bean.floatMarketCapital)
            uiBean.currency = if (bean.currency == null) "" else bean.currency

            //质押比例
            uiBean.pledgeRatio = if (bean.pledgeRatio == null) "--" else TextFormatter.formatPercentOrDash(bean.pledgeRatio, 2)
            //商誉占比
            uiBean.goodwillInNetAssets = if (bean.goodwillInNetAssets == null) "--" else TextFormatter.formatPercentOrDash(bean.goodwillInNetAssets, 2)
        } else if (StockUtils.isHk(stockQuote!!.type)) {
            //区分A股，港股，美股
            uiBean.reportDate = if (bean.reportDate == null || TextUtils.isEmpty(bean.reportDate)) "" else bean.reportDate
            // Hong Kong uses pePyr instead of peTTM, with the same negative-means-loss rule.
            uiBean.pePyr = if (bean.pePyr == null) "--" else if (bean.pePyr < 0)
                "亏损"
            else
                TextFormatter.formatFixed(bean.pePyr, 2)
            uiBean.pb = if (bean.pb == null) "--" else TextFormatter.formatFixed(bean.pb, 2)
            uiBean.bepsAnrpt = if (bean.bepsAnrpt == null) "--" else TextFormatter.formatFixed(bean.bepsAnrpt, 2)
            uiBean.navps = if (bean.navps == null) "--" else TextFormatter.formatFixed(bean.navps, 2)
            // Hong Kong revenue comes from tto, profit from plocyr, EPS from bepsAnrpt and book
            // value per share from navps. None of the margin, ROE or debt-ratio fields are set
            // here.
            uiBean.tto = if (bean.tto == null) "--" else TextFormatter.formatLargeNumber(bean.tto)
            //营业总收入同比
            uiBean.operatingIncomeYoy = if (bean.operatingIncomeYoy == null) "--" else TextFormatter.formatPercentOrDash(bean.operatingIncomeYoy, 2)
            uiBean.plocyr = if (bean.plocyr == null) "--" else TextFormatter.formatLargeNumber(bean.plocyr)
            uiBean.netProfitAtsopcYoy = if (bean.netProfitAtsopcYoy == null) "--" else TextFormatter.formatPercentOrDash(bean.netProfitAtsopcYoy, 2)
            uiBean.totalShares = if (bean.totalShares == null) "--" else TextFormatter.formatLargeCount(bean.totalShares!!.toLong())
            uiBean.marketCapital = if (bean.marketCapital == null) "--" else TextFormatter.formatLargeNumber(bean.marketCapital)
            uiBean.floatShares = if (bean.floatShares == null) "--" else TextFormatter.formatLargeCount(bean.floatShares!!.toLong())
            uiBean.floatMarketCapital = if (bean.floatMarketCapital == null) "--" else TextFormatter.formatLargeNumber(bean.floatMarketCapital)
            uiBean.currency = if (bean.currency == null) "" else bean.currency

        } else if (StockUtils.isUs(stockQuote!!.type)) {
            //区分A股，港股，美股
            uiBean.reportDate = if (bean.reportDate == null || TextUtils.isEmpty(bean.reportDate)) "" else bean.reportDate
            uiBean.peTTM = if (bean.peTTM == null) "--" else if (bean.peTTM < 0)
                "亏损"
            else
                TextFormatter.formatFixed(bean.peTTM, 2)
            uiBean.pb = if (bean.pb == null) "--" else TextFormatter.formatFixed(bean.pb, 2)
            // US reads the snake_case bean fields eps_dlt, nav_ps and roe_avg into camelCase UI
            // fields. Unlike cn and hk, no float shares or float market cap are set.
            uiBean.epsDlt = if (bean.eps_dlt == null) "--" else TextFormatter.formatFixed(bean.eps_dlt, 2)
            uiBean.navUsPs = if (bean.nav_ps == null) "--" else TextFormatter.formatFixed(bean.nav_ps, 2)
            uiBean.totalRevenue = if (bean.totalRevenue == null) "--" else TextFormatter.formatLargeNumber(bean.totalRevenue)
            //营业总收入同比
            uiBean.operatingIncomeYoy = if (bean.operatingIncomeYoy == null) "--" else TextFormatter.formatPercentOrDash(bean.operatingIncomeYoy, 2)
            uiBean.netProfitAtsopc = if (bean.netProfitAtsopc == null) "--" else TextFormatter.formatLargeNumber(bean.netProfitAtsopc)
            uiBean.netProfitAtsopcYoy = if (bean.netProfitAtsopcYoy == null) "--" else TextFormatter.formatPercentOrDash(bean.netProfitAtsopcYoy, 2)
            uiBean.grossSellingRate = if (bean.grossSellingRate == null) "--" else TextFormatter.formatPercentOrDash(bean.grossSellingRate, 2)
            uiBean.netSalesRate = if (bean.netSalesRate == null) "--" else TextFormatter.formatPercentOrDash(bean.netSalesRate, 2)
            uiBean.roeAvg = if (bean.roe_avg == null) "--" else TextFormatter.formatPercentOrDash(bean.roe_avg, 2)
            uiBean.assetLiabRatio = if (bean.assetLiabRatio == null) "--" else TextFormatter.formatPercentOrDash(bean.assetLiabRatio, 2)
            //总股本
            uiBean.totalShares = if (bean.totalShares == null) "--" else TextFormatter.formatLargeCount(bean.totalShares!!.toLong())
            uiBean.marketCapital = if (bean.marketCapital == null) "--" else TextFormatter.formatLargeNumber(bean.marketCapital)
            uiBean.currency = if (bean.currency == null) "" else bean.currency
        }

        // The UI bean is serialized with the shared GsonHolder instance, then parsed back with a
        // new Gson, so the child receives a JsonObject tree rather than the bean itself.
        val uiJsonStr = GsonHolder.get().toJson(uiBean)
        return Gson().fromJson(uiJsonStr, JsonObject::class.java)
    }

    /**
     * Repeats only the network request and parse. It does not re-read the asset config, so the
     * unit labels from the last bind stay in place.
     */
    fun reload() {
        loadIndicators()
    }
}
