/*
 * Fills the orders tab by fetching the account's orders through TradeGateway into
 * TrustDeedAdapter, and reports the count or the error to TradeListSection through onLoaded or
 * onFailed. A tap on an order goes to OrderActionHelper for cancelling, and only a cancel that
 * succeeds triggers load again.
 */
package com.sollenex.xueying.trade.bundle

import android.content.Context
import android.app.Activity
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.OrderActionHelper
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.TrustDeedAdapter
import com.sollenex.xueying.trade.model.TrustDeed
import com.sollenex.xueying.trade.dispatch.TradeGateway

/**
 * The orders tab: the account's orders of all states and sides in one page, as the order list
 * screen loads them; a tapped order is cancelled through OrderActionHelper and the list reloaded.
 */
class EntrustSection(context: Context?, listView: HostProvider?, bundleHost: OrderBundleHost, tradeAccount: TradeAccount, showEmptyView: Boolean) :
    TradeListSection(context, listView, bundleHost, tradeAccount, showEmptyView) {

    override val adapter = TrustDeedAdapter(context, tradeAccount).also {
        it.setListener(object : TrustDeedAdapter.TrustDeedListener {
            override fun onDeedClick(deed: TrustDeed?) {
                // When the context is not an Activity, the safe cast passes null to cancelOrder.
                OrderActionHelper.instance.cancelOrder(context as? Activity, tradeAccount, deed, object : OrderActionHelper.OrderResultListener {
                    override fun onResult(success: Boolean) {
                        // A failed cancel leaves the list as it was shown.
                        if (success) load()
                    }
                })
            }

            override fun onDeedAction(deed: TrustDeed?) {
            }
        })
    }

    override fun titleText(): String = context?.getString(R.string.xy_trade_list_title_orders) ?: ""

    override fun load() {
        // This is a single request for page 1 of up to 1000 orders under the "ALL" filter, so any
        // further orders are not fetched.
        TradeGateway.getFilteredPage(tradeAccount, "ALL", 1, 1000, object : HostBoundListener<JsonObject>(bundleHost.clientHost) {
            override fun onResponse(response: JsonObject?) {
                val list = response?.get("list")
                // A response with no "list" field, or one that is not an array, falls back to an
                // empty list, so onLoaded receives 0.
                val deeds: ArrayList<TrustDeed> = if (list != null && list.isJsonArray)
                    GsonHolder.getGson().fromJson(list, object : TypeToken<ArrayList<TrustDeed>>() {}.type) else ArrayList()
                adapter.setDeeds(deeds)
                onLoaded(deeds.size)
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                onFailed(e)
            }
        })
    }

    /**
     * Drops the selected order, so its action row closes.
     */
    override fun hide() {
        adapter.onItemSelected("-1")
        // The adapter's rows are redrawn so the changed selection shows.
        adapter.notifyDataSetChanged()
    }
}
