package com.sollenex.xueying.trade.bundle

import android.content.Context
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.PositionAdapter
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.PositionGroup

/**
 * The holdings tab: the account's positions grouped by currency; the title counts the positions.
 */
class HoldingsSection(context: Context?, listView: HostProvider?, bundleHost: OrderBundleHost, tradeAccount: TradeAccount, showEmptyView: Boolean) :
    TradeListSection(context, listView, bundleHost, tradeAccount, showEmptyView) {

    override val adapter = PositionAdapter(context, tradeAccount)

    override fun titleText(): String = context?.getString(R.string.trade_position) ?: ""

    override fun load() {
        TradeGateway.getPositionGroups(tradeAccount, object : HostBoundListener<ArrayList<PositionGroup>>(bundleHost.clientHost) {
            override fun onResponse(groups: ArrayList<PositionGroup>?) {
                adapter.setPositionGroups(groups)
                onLoaded(groups?.sumOf { it.positionList?.size ?: 0 } ?: 0)
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                onFailed(e)
            }
        })
    }

    /**
     * The host passes its hide-account flag: group amounts are masked while it is set.
     */
    override fun setEnabled(enabled: Boolean) {
        adapter.setShowAmount(enabled)
    }

    /**
     * Drops the selected row, so its action strip closes.
     */
    override fun hide() {
        adapter.setSelectedCode(null)
    }

    /**
     * The stock colours changed: rows are drawn again with the new rise/fall colours.
     */
    override fun release() {
        adapter.loadThemeColors()
        adapter.notifyDataSetChanged()
    }
}
