/*
 * Shows a titled three-column grid of IndustryInStock entries for one industry class code. The
 * init block calls initInflater and then setup. createView builds the grid, sets the title from
 * the code and creates the adapter. setup requests one page sorted by "percent" in "desc" order,
 * with a page size chosen by code. On a response, an EmptyStateManager key picked by the code is
 * cancelled and the list is handed to the adapter. Tapping the title opens
 * QuoteCenterPlateFragment for the same code and reports a track event.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFRequestPolicy
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.model.IndustryInStock
import com.sollenex.android.stockmodule.quotecenter.adapter.IndustryRankAdapter
import com.sollenex.android.stockmodule.quotecenter.fragment.QuoteCenterPlateFragment
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.util.StockDataUtils

class IndustryListView(context: Context, private var indClass: String) :
        QuoteCenterModuleBaseView(context, false) {

    val indClazz: String
        get() = indClass
    /**
     * Set from the code in createView and null before that; plateName2 exposes it read-only.
     */
    private var plateName: String? = null
    val plateName2: String?
        get() = plateName
    /**
     * Null until createView runs; until then applyIndustryList does nothing.
     */
    private var adapter: IndustryRankAdapter? = null

    private val requestPolicy = SNBFRequestPolicy()

    init {

        initInflater(context)

        setup()
    }

    override fun createView(inflater: LayoutInflater, context: Context) {
        rootView = inflater.inflate(R.layout.quote_center_industry_view, null)
        val mRecyclerView = rootView.findViewById<View>(R.id.recycler_view) as RecyclerView

        // The span is fixed at 3, so a page of 6 fills two rows and a page of 3 fills one.
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.isNestedScrollingEnabled = false

        plateName = getPlateTitle(indClass)
        val titleTv: TextView = rootView.findViewById<TextView>(R.id.common_title)!!
        titleTv.text = plateName

        adapter = IndustryRankAdapter()
        // The board info uses the same title, the category name from StockDataUtils, and the raw
        // code.
        adapter?.setBoardInfo(plateName, StockDataUtils.getPlateCategoryName(indClass, false), indClass)
        mRecyclerView.adapter = adapter
        titleTv.setOnClickListener {
            // Guards the start of the activity; the track event below is reported on every tap
            // either way.
            if (rootView.context != null) {
                val bundle = Bundle()
                bundle.putString("arg_page_type", indClazz)
                bundle.putString("arg_order_by", "percent")
                // getMarketName maps the code to a market label; unknown codes give an empty
                // string.
                bundle.putString("arg_source", getMarketName(indClazz))
                rootView.context!!.startActivity(StockSingleFragmentActivity.createIntentWithParams(rootView.context, QuoteCenterPlateFragment::class.java, bundle))
            }

            // 增加track
            val trackEvent = TrackEvent(2800, 31)
            trackEvent.addProperty("board_type", plateName)
            trackEvent.addProperty("tab", StockDataUtils.getPlateCategoryName(indClazz, false))
            EventFacade.report(trackEvent)
        }
    }

    override fun setup() {
        // getSpanCount supplies the request's page size, not the grid's span.
        loadIndustryList(getSpanCount(indClass), indClass)
    }

    private fun loadIndustryList(pageSize: Int, clz: String?) {
        // An empty or null code sends no request, so the grid stays empty.
        if (TextUtils.isEmpty(clz)) return
        requestPolicy.setEnabled(true)

        StockClientManager.instance().getBasicApi().getIndustryStocks(1, pageSize, clz, "desc", "percent", requestPolicy,
                object : ResponseListener<ArrayList<IndustryInStock>> {
                    override fun onResponse(result: ArrayList<IndustryInStock>?) {
                        onListLoaded(result)
                    }

                    // Errors are ignored, and the grid keeps whatever it showed before.
                    override fun onErrorResponse(exception: SNBFClientException?) {

                    }

                    private fun onListLoaded(pageResult: ArrayList<IndustryInStock>?) {
                        // Also filters out a null result, which leaves the adapter untouched.
                        if (pageResult is ArrayList<*>) {
                            val industries: ArrayList<IndustryInStock> = pageResult
                            // The cancelled EmptyStateManager key depends on the code. Codes
                            // outside these six cancel nothing, but their list is still applied.
                            if (TextUtils.equals(clz, "SW2014") || TextUtils.equals(clz, "0003") || TextUtils.equals(clz, "AREA")) {
                                // cancle bankuai
                                EmptyStateManager.getInstance().cancel("BANKUAI")
                            } else if (TextUtils.equals(clz, "GICS") || TextUtils.equals(clz, "0004")) {
                                // cancle US
                                EmptyStateManager.getInstance().cancel("US")
                            } else if (TextUtils.equals(clz, "HS")) {
                                // cancle hk
                                EmptyStateManager.getInstance().cancel("HK")
                            }
                            applyIndustryList(industries)
                        }
                    }
                })
    }

    private fun applyIndustryList(industries: ArrayList<IndustryInStock>) {
        adapter?.setIndustries(industries)
    }

    /**
     * Unknown or null codes give an empty title.
     */
    private fun getPlateTitle(indClass: String?): String {
        indClass?.let {
            return when (indClass) {
                "SW2014", "HS", "GICS" -> {
                    "行业板块"
                }
                "0003", "0004" -> {
                    "概念板块"
                }
                "AREA" -> {
                    "地区板块"
                }
                else -> ""
            }
        }
        return ""
    }

    private fun getMarketName(indClass: String?): String {
        indClass?.let {
            return when (indClass) {
                "0004", "GICS" -> {
                    "美股"
                }
                "HS" -> {
                    "港股"
                }
                "SW2014", "0003", "AREA" -> {
                    "A股"
                }
                else -> ""
            }
        }
        return ""
    }

    /**
     * Returns the request page size: 6 for SW2014, 0003 and AREA, and 3 for every other code,
     * including null.
     */
    private fun getSpanCount(indClass: String?): Int {
        if (indClass != null) {
            return when (indClass) {
                "SW2014", "0003", "AREA" -> {
                    6
                }
                else -> {
                    3
                }
            }
        }
        return 3
    }

    companion object
}
