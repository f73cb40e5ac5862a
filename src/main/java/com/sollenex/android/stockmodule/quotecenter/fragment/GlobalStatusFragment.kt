/*
 * Shows whether the Asia-Pacific, European and North American markets are trading and hosts a
 * GlobalMarketView for the market passed in the arguments. The root view is inflated once and the
 * market argument is read at that point. Each time the view is created, the market view is added
 * to its container if the container is empty, and a status request is started. The asynchronous
 * response fills the status view, updates the three region labels and cancels the
 * EmptyStateManager entry for this market. refresh repeats the request and refreshes the market
 * view.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.QuoteCenterGlobalStatusBean
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.view.GlobalMarketView
import com.sollenex.android.stockmodule.view.QuoteCenterGlobalStatusView

class GlobalStatusFragment : ThemedFragment() {
    private val globalStatusView: QuoteCenterGlobalStatusView by bindView(R.id.global_status_view)
    private val globalMarketIndexContainer: FrameLayout by bindView(R.id.global_market_index_container)
    private val tvAp: TextView by bindView(R.id.tv_ap)
    private val tvEu: TextView by bindView(R.id.tv_eu)
    private val tvNa: TextView by bindView(R.id.tv_na)
    /**
     * Read from the "market" argument and defaults to empty; used for the market view and for the
     * EmptyStateManager cancel call.
     */
    private var market = ""
    private var marketIndexView: GlobalMarketView? = null

    /**
     * Index 0 is the closed colour and index 1 the trading colour. It is lazy so resources are
     * read only after the fragment is attached.
     */
    val textColors by lazy {
        arrayListOf(resources.getColor(R.color.blk_level3),
                resources.getColor(R.color.blu_level3))
    }

    companion object {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflates only once, so the contentView, its market view and the market value survive
        // when the view is recreated.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_global_status_container, container, false)
            readMarketArgument()
            onRootViewCreated(contentView!!)
        }
        return contentView
    }

    private fun readMarketArgument() {
        arguments?.let { market = it.getString("market", "") }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-container check stops a second GlobalMarketView from being added when the
        // retained view is shown again.
        if (globalMarketIndexContainer.childCount == 0) {
            marketIndexView = GlobalMarketView(context!!, "TYPE_GLOBALMARKETINDEX", market)
            globalMarketIndexContainer.addView(marketIndexView!!.contentView)
            marketIndexView!!.contentView.setPadding(0, 0, 0, 0)
        }
        fetchStatus()
    }

    fun fetchStatus() {
        StockModuleManager.getInstance().basicApi.getGlobalMarketStatus(object : ResponseListener<QuoteCenterGlobalStatusBean> {
            override fun onResponse(response: QuoteCenterGlobalStatusBean?) {
                handleStatus(response)
            }

            // Errors are only printed, so the labels keep whatever text they last had.
            override fun onErrorResponse(exception: SNBFClientException?) {
                exception?.printStackTrace()
            }

            private fun handleStatus(bean: QuoteCenterGlobalStatusBean?) {
                // Drops responses that arrive with no response body or after the fragment's view
                // is gone.
                if (bean == null || view == null) {
                    return
                }
                globalStatusView.setData(bean)
                bindStatus(bean)
                EmptyStateManager.getInstance().cancel(market)
            }
        })
    }

    private fun bindStatus(bean: QuoteCenterGlobalStatusBean) {
        var apStatusOpen = false
        var chinaOpen = false

        // Null items are skipped, and ids other than HK, CN, UK and US are ignored; if an id
        // repeats, the last item with that id wins.
        bean.items.forEach { item ->
            if (item == null) return@forEach

            when (item.id) {
                "HK" -> apStatusOpen = item.open
                "CN" -> chinaOpen = item.open
                "UK" -> {
                    // The European label is driven only by the UK item. If no UK item arrives, the
                    // text and colour stay as they were.
                    tvEu.text = "欧洲市场${if (item.open) "交易中" else "收盘"}"
                    tvEu.setTextColor(textColors[if (item.open) 1 else 0])
                }
                "US" -> {
                    tvNa.text = "北美市场${if (item.open) "交易中" else "收盘"}"
                    tvNa.setTextColor(textColors[if (item.open) 1 else 0])
                }
            }
        }
        // Asia-Pacific counts as trading if either HK or CN is open. For example, HK closed and CN
        // open gives the trading text and colour index 1; only when both are closed does it show
        // closed.
        tvAp.text = "亚太市场".plus(if (!apStatusOpen && !chinaOpen) "收盘" else "交易中")
        tvAp.setTextColor(textColors[if (apStatusOpen || chinaOpen) 1 else 0])
    }

    fun refresh() {
        fetchStatus()
        marketIndexView?.refresh()
    }

    fun onRootViewCreated(view: View) {

    }
}
