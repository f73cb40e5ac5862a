/*
 * Shows a pager with one chart page per industry class listed in indClasses, plus a circle
 * indicator bound to the pager. The init block runs configureRequests, initInflater and setup, in
 * that order. setup fires one request per class. Each response is parsed into a reversed list of
 * IndustryItem and stored in a shared map under the class read from that list's first item. Once
 * the map holds as many entries as indClasses, it is copied in indClasses order and passed to the
 * pager adapter.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.viewpagerindicator.CirclePageIndicator
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFRequestPolicy
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.IndustryItem
import com.sollenex.android.stockmodule.model.IndustryPlateBean
import com.sollenex.android.stockmodule.quotecenter.adapter.IndustryChartPagerAdapter
import com.sollenex.android.stockmodule.util.StockDataUtils
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

/**
 * 行情中心行业板块排行图表，每个 indClass 一页
 */
class IndustryChartView(context: Context, private var swipeInnerOnly: Boolean) : QuoteCenterModuleBaseView(context, false) {
    /**
     * One policy, enabled and set to high priority, is shared by all three requests.
     */
    private val requestPolicy = SNBFRequestPolicy()
    /**
     * The order here fixes the page order, and the size is the number of responses needed before
     * the pager is filled.
     */
    private val indClasses = ArrayList<String>()

    /**
     * Created with no data; pages appear only after updatePagerData runs.
     */
    private val pagerAdapter = IndustryChartPagerAdapter(null)

    init {

        // Must run before setup, which loops over indClasses and uses requestPolicy.
        configureRequests()

        initInflater(context)

        setup()
    }

    override fun createView(inflater: LayoutInflater, context: Context) {
        rootView = inflater.inflate(R.layout.stock_rank_industry_chart, null)

        val viewPager = rootView.findViewById<MultiPurposeViewPager>(R.id.viewPager)!!
        // Set only when true; otherwise the pager keeps its default swipe behaviour.
        if (swipeInnerOnly) {
            viewPager.setSwipeInnerOnly(true)
        }
        viewPager.adapter = pagerAdapter

        (rootView.findViewById<View>(R.id.pager_indicator) as CirclePageIndicator).setViewPager(viewPager)
    }

    private fun configureRequests() {
        requestPolicy.setEnabled(true)
        requestPolicy.setPriority(SNBFRequestPolicy.Priority.HIGH)

        // These three codes are also the only keys that parseIndustryResponse stores. Adding a
        // class here without a matching branch there keeps the map short of full, and the pager
        // never fills.
        indClasses.add("SW2014")
        indClasses.add("0003")
        indClasses.add("AREA")
    }

    override fun setup() {
        // This map is shared by all three callbacks and fills as responses arrive. It is copied in
        // the order of indClasses before the pager is filled.
        val indus = LinkedHashMap<String, List<IndustryItem>>()
        for (indClass in indClasses) {
            // Asks for page 1 with 3 items for each class; the other string arguments are passed
            // through unchanged.
            StockClientManager.instance().basicApi.getIndustryStocksJson(1, 3, indClass, "insuboutl", "all", requestPolicy,
                    object : ResponseListener<JsonObject> {
                        override fun onResponse(response: JsonObject?) {
                            parseIndustryResponse(response)
                        }

                        override fun onErrorResponse(exception: SNBFClientException) {
                            // Errors are only shown. A failed class never enters the map, so this
                            // setup call never fills the pager.
                            ErrorNotifier.showError(exception)
                        }

                        private fun parseIndustryResponse(obj: JsonObject?) {
                            // Null or JSON-null responses return before the completeness check and
                            // also leave the map short.
                            if (obj == null || obj!!.isJsonNull()) {
                                return
                            }

                            try {
                                // The Gson object is reserialized and reparsed with org.json to
                                // pull out "data", which Gson then maps to IndustryPlateBean. A
                                // missing "data" throws JSONException, which is logged, and
                                // control falls through to the completeness check.
                                var jsonObj = JSONObject(obj!!.toString())
                                jsonObj = jsonObj.getJSONObject("data")
                                val gson = Gson()
                                val industryPlateBean = gson.fromJson(jsonObj!!.toString(),
                                        IndustryPlateBean::class.java)

                                if (industryPlateBean != null && industryPlateBean.items != null) {
                                    val industryPlates = industryPlateBean.items
                                    val industryItems = ArrayList<IndustryItem>()
                                    for (i in industryPlates.indices) {
                                        industryItems.add(StockDataUtils.toIndustryItem(industryPlates[i]))
                                    }
                                    // The parsed list is reversed before it is stored.
                                    Collections.reverse(industryItems)
                                    // The key comes from the first item's indClass, not from the
                                    // requested class. An empty list gives null, matches no branch
                                    // and stores nothing.
                                    val clz = industryItems.firstOrNull()?.indClass
                                    if (TextUtils.equals(clz, "SW2014")) {
                                        indus["SW2014"] = industryItems
                                    } else if (TextUtils.equals(clz, "0003")) {
                                        indus["0003"] = industryItems
                                    } else if (TextUtils.equals(clz, "AREA")) {
                                        indus["AREA"] = industryItems
                                    }
                                }

                            } catch (e: JSONException) {
                                LogManager.error(e)
                            }

                            // Runs after every response, including those that stored nothing. A
                            // repeated response for the same key overwrites it without growing the
                            // map.
                            if (indus.size == indClasses.size) {
                                // Responses may arrive in any order, and LinkedHashMap keeps
                                // insertion order, so the map is rebuilt in indClasses order.
                                // Example: arrivals AREA, SW2014, 0003 give pages SW2014, 0003,
                                // AREA.
                                val ordered = LinkedHashMap<String, List<IndustryItem>>()
                                for (c in indClasses) {
                                    indus[c]?.let { ordered[c] = it }
                                }
                                updatePagerData(ordered)
                            }
                        }
                    })
        }

    }

    /**
     * Replaces the adapter's whole data set with the ordered map.
     */
    private fun updatePagerData(indus: LinkedHashMap<String, List<IndustryItem>>) {
        pagerAdapter.setData(indus)
    }
}
