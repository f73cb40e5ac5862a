/*
 * Declares the operations every trade backend supplies; TradeGateway obtains one per account and
 * calls one method at a time. Each method takes a ResponseListener last and returns an HttpRequest
 * with the same type parameter, so the result arrives through the listener while the caller keeps
 * the returned request. No method takes an account, so the implementation resolved from an account
 * carries that context.
 */
package com.sollenex.xueying.trade.dispatch

import com.google.gson.JsonObject
import com.sollenex.android.foundation.http.HttpRequest
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.xueying.trade.model.AccountFundInfo
import com.sollenex.xueying.trade.model.AssetInfo
import com.sollenex.xueying.trade.model.AssetRankInfo
import com.sollenex.xueying.trade.model.HoldingInfo
import com.sollenex.xueying.trade.model.OrderCondition
import com.sollenex.xueying.trade.model.OrderState
import com.sollenex.xueying.trade.model.PositionGroup
import com.sollenex.xueying.trade.model.TradePosition
import com.sollenex.xueying.trade.model.Transaction
import com.sollenex.xueying.trade.model.TrustDeed

/**
 * TradeGateway obtains implementations from TradeApiImpl.create or TradeRemoteApi.create, so any
 * method added here must be supplied by every implementation.
 */
interface TradeService2 {

    fun getPositions(listener: ResponseListener<ArrayList<TradePosition>>): HttpRequest<ArrayList<TradePosition>>

    fun getPositionsBySymbol(symbol: String?, listener: ResponseListener<ArrayList<TradePosition>>): HttpRequest<ArrayList<TradePosition>>

    fun getPositionGroups(listener: ResponseListener<ArrayList<PositionGroup>>): HttpRequest<ArrayList<PositionGroup>>

    fun getOrderCondition(orderInfo: HoldingInfo, listener: ResponseListener<OrderCondition>): HttpRequest<OrderCondition>

    fun placeOrder(orderInfo: HoldingInfo, listener: ResponseListener<OrderState>): HttpRequest<OrderState>

    fun cancelOrder(orderId: String, listener: ResponseListener<OrderState>): HttpRequest<OrderState>

    fun queryOrder(orderId: String, listener: ResponseListener<OrderState>): HttpRequest<OrderState>

    fun getFundInfo(listener: ResponseListener<AccountFundInfo>): HttpRequest<AccountFundInfo>

    fun placeOrderWithOption(orderInfo: HoldingInfo, isRealTime: Boolean, listener: ResponseListener<OrderState>): HttpRequest<OrderState>

    fun modifyOrder(orderInfo: HoldingInfo, listener: ResponseListener<OrderState>): HttpRequest<OrderState>

    fun getFilteredPage(filter: String, pageIndex: Int, pageSize: Int, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject>

    /**
     * page is a String and the dates are nullable Strings here, while getRecordsPage uses Int and
     * Long?; implementations receive these values exactly as the gateway got them.
     */
    fun getTrustDeeds(filter: String, startDate: String?, endDate: String?, page: String, pageSize: Int, listener: ResponseListener<ArrayList<TrustDeed>>): HttpRequest<ArrayList<TrustDeed>>

    fun getRecordsPage(symbol: String?, pageIndex: Int, pageSize: Int, sdate: Long?, edate: Long?, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject>

    fun getSymbolRecords(symbol: String, page: String, pageSize: Int, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject>

    fun getAssetRanks(match: String?, profitDate: String?, queryType: String?, page: Int, size: Int, listener: ResponseListener<ArrayList<AssetRankInfo>>): HttpRequest<ArrayList<AssetRankInfo>>

    fun getAssetRank(match: String?, profitDate: String?, listener: ResponseListener<AssetRankInfo>): HttpRequest<AssetRankInfo>

    fun getTransactions(profitDate: String?, queryType: String?, page: Int, size: Int, listener: ResponseListener<ArrayList<Transaction>>): HttpRequest<ArrayList<Transaction>>

    /**
     * Parameter order here matches TradeGateway.getFundTransfers exactly, and several neighbouring
     * parameters share a type, so reordering one side would still compile but would send the wrong
     * values.
     */
    fun getFundTransfers(fundType: String, transferType: String, pageIndex: Int, pageSize: Int, sdate: Long?, edate: Long?, symbol: String?, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject>

    fun getFundTransferInfo(type: String?, symbol: String?, queryType: String?, listener: ResponseListener<AssetInfo>): HttpRequest<AssetInfo>

    /**
     * Empty, but it still lets code declare extensions on TradeService2.Companion.
     */
    companion object {}
}
