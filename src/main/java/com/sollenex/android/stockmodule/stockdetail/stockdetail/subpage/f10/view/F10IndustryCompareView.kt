/*
 * Shows a stock's industry-comparison card: a title bar and a radar chart that plots the stock
 * against its industry average, or an empty view when no usable data arrives. setData stores the
 * hosting fragment and quote, sets a placeholder title, then calls loadData, which requests the
 * comparison data. A non-empty "data" object is parsed into F10IndustryCompareBean, which rebuilds
 * the title and feeds showRadar. refresh repeats the request with the stored quote, so setData
 * must come first, and the view passes itself to the request listener as the Liveness whose
 * isAlive defers to the fragment.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean
import com.sollenex.android.stockmodule.model.RadarBean
import com.sollenex.android.stockmodule.stockdetail.fragment.IndustryCompareFragment
import com.sollenex.android.stockmodule.stockdetail.view.RadarView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

/**
 * F10 - 行业对比
 */
class F10IndustryCompareView : FrameLayout, Liveness {

    /**
     * Every constructor inflates the same layout into this frame, which is where the bindView
     * fields below find their views.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_industry_compare, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_industry_compare, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_industry_compare, this)
    }

    private val f10IndustryCompareTitleView: TabTitleView by bindView(R.id.f10_industry_compare_title)
    private val f10IndustryCompareRadarView: RadarView by bindView(R.id.f10_industry_compare_radar)
    private val emptyView: View by bindView(R.id.empty_view_for_all)

    /**
     * Null until setData runs; while it is null, loadData sends nothing.
     */
    private var stockQuote: StockQuote? = null

    private var f10IndustryCompareBean: F10IndustryCompareBean? = null

    /**
     * Kept only so isAlive can report the host fragment's state.
     */
    private var fragment: AppBaseFragment? = null

    fun setData(fragment: AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        showTitle("行业对比", "")
        loadData()
    }

    private fun loadData() {
        stockQuote?.let {
            // A quote without a symbol sends no request and leaves the view as it is.
            if (it.symbol.isNullOrEmpty()) return
            val market = StockUtils.getMarket(it.type)
            val basicApi = StockModuleManager.getInstance().basicApi
            basicApi.getIndustryCompareF10(it.symbol, market, "single", object : HostBoundListener<JsonObject>(this@F10IndustryCompareView), ResponseListener<JsonObject> {
                override fun onResponse(data: JsonObject?) {
                    val dataJson: JsonObject? = data?.getAsJsonObject("data")
                    // A missing "data" object, or one that serializes to "{}", is treated as no
                    // data.
                    if (dataJson == null || TextUtils.equals("{}", dataJson.toString())) {
                        showEmpty(true)
                        return
                    }
                    showEmpty(false)
                    val type = object : TypeToken<F10IndustryCompareBean>() {}.type
                    f10IndustryCompareBean = GsonHolder.provider.getGson().fromJson(dataJson.toString(), type)
                    // The title comes from the resource string with the industry name filled in;
                    // the report name, or an empty string, becomes the bottom text.
                    val title = String.format(context.getString(R.string.f10_industry_compare_title), f10IndustryCompareBean?.indName)
                    val bottomText = f10IndustryCompareBean?.reportName ?: ""
                    showTitle(title, bottomText)
                    showRadar(f10IndustryCompareBean)
                }

                // On failure the error is logged and the empty view replaces the radar.
                override fun onErrorResponse(error: SNBFClientException) {
                    LogManager.error(error)
                    showEmpty(true)
                }
            })
        }
    }

    /**
     * The empty view and the radar are always toggled opposite each other, so only one is visible.
     */
    private fun showEmpty(show: Boolean) {
        emptyView.visibility = if (show) View.VISIBLE else View.GONE
        f10IndustryCompareRadarView.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun showTitle(title: String, bottomText: String) {
        // The click handler reads stockQuote when it is clicked, not when the title is bound.
        // setData sets the quote before the first showTitle call. The handler opens
        // IndustryCompareFragment with that quote and then reports a tracking event carrying the
        // stock type.
        f10IndustryCompareTitleView.bind(title, bottomText, true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("extra_type", "type_new_industry_compare")
                bundle.putParcelable("extra_stock", stockQuote)
                val intent = StockSingleFragmentActivity.createIntentWithParams(context, IndustryCompareFragment::class.java, bundle)
                context.startActivity(intent)
                val trackEvent = TrackEvent(1600, 89)
                trackEvent.addProperty("bar_name", "行业对比")
                trackEvent.addProperty("type", stockQuote!!.type.toString())
                EventFacade.report(trackEvent)
            }
        })
    }

    private fun showRadar(f10IndustryCompareBean: F10IndustryCompareBean?) {
        // Without max or min the radar has no range, and without avg it lacks the industry series, so the empty view is shown instead.
        if (null == f10IndustryCompareBean || null == f10IndustryCompareBean.max || null == f10IndustryCompareBean.min || null == f10IndustryCompareBean.avg) {
            showEmpty(true)
            return
        }

        val maxList: List<Double> = f10IndustryCompareBean.max.dataList
        val minList: List<Double> = f10IndustryCompareBean.min.dataList
        val avgDataList: List<Double> = f10IndustryCompareBean.avg.dataList
        // With no items, the stock series falls back to five zeros, one per axis in itemList, so
        // the radar still draws a shape.
        val dataList = if (null != f10IndustryCompareBean.items && f10IndustryCompareBean.items.size > 0) {
            f10IndustryCompareBean.items[0].dataList
        } else {
            val zeroDataList = ArrayList<Double>()
            for (i in 0..4) {
                zeroDataList.add(0.0)
            }
            zeroDataList
        }

        // Group order matches the series passed to RadarBean: the stock's name first, then the
        // industry average.
        val groupList = arrayOf(stockQuote!!.name, "行业平均").asList()
        val itemList = listOf("每股收益", "净资产收益率", "营业收入", "净利润", "每股净资产")
        // Type 0 gets dollar units and every other type gets yuan. The second axis is a percentage
        // in both cases, matching the five labels in itemList.
        val unitList = if (stockQuote != null && stockQuote!!.type == 0) {
            listOf("美元", "%", "美元", "美元", "美元")
        } else {
            listOf("元", "%", "元", "元", "元")
        }

        // Arguments go in as groups, labels, units, then min, max, industry average and stock
        // series.
        val radarBean = RadarBean(groupList, itemList, unitList, minList, maxList, avgDataList, dataList)
        f10IndustryCompareRadarView.setRadarData(radarBean)
    }

    /**
     * Reissues the request using the quote stored by setData and does nothing before that.
     */
    fun refresh() {
        loadData()
    }

    override fun isAlive(): Boolean {
        // Returns false until setData supplies a fragment; after that it mirrors the fragment's
        // own isAlive.
        return if (fragment == null) false else fragment?.isAlive()!!
    }

}
