/*
 * Routes trade requests for a TradeAccount to a TradeService2 backend and returns that backend's
 * HttpRequest unchanged. Every public method takes the account first, resolves a service through
 * getTradeService, and then forwards the other arguments in the same order along with the caller's
 * ResponseListener. Results and failures therefore reach the caller only through that listener.
 * The object keeps no state between calls, and the account is the only input to backend selection.
 * Adding an operation means declaring it on TradeService2 and adding a matching forwarder here.
 */
package com.sollenex.xueying.trade.dispatch

import com.google.gson.JsonObject
import com.sollenex.android.foundation.http.HttpRequest
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.xueying.trade.account.model.TradeAccount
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
 * A stateless singleton whose only field is the self reference for Java callers.
 */
object TradeGateway {

    /**
     * 获取当前用户持仓列表
     */
    fun getPositions(account: TradeAccount, listener: ResponseListener<ArrayList<TradePosition>>): HttpRequest<ArrayList<TradePosition>> {
        // Returns the request built by the selected service; the positions themselves arrive later
        // through listener.
        return getTradeService(account).getPositions(listener)
    }


    /**
     * 获取持仓列表
     */
    fun getPositionsBySymbol(
        account: TradeAccount,
        symbol: String?,
        listener: ResponseListener<ArrayList<TradePosition>>
    ): HttpRequest<ArrayList<TradePosition>> {
        // symbol may be null and is passed on as is, so handling of null is left to the service.
        return getTradeService(account).getPositionsBySymbol(symbol, listener)
    }

    fun getPositionGroups(account: TradeAccount, listener: ResponseListener<ArrayList<PositionGroup>>): HttpRequest<ArrayList<PositionGroup>> {
        // Uses the same account-only dispatch as getPositions, but is typed for PositionGroup
        // results.
        return getTradeService(account).getPositionGroups(listener)

    }

    /**
     * 获取（委托/持仓）下单条件
     */
    fun getOrderCondition(
        account: TradeAccount,
        orderInfo: HoldingInfo,
        listener: ResponseListener<OrderCondition>
    ): HttpRequest<OrderCondition> {
        // orderInfo is the same HoldingInfo type that placeOrder and modifyOrder take, so one
        // instance can be used to check conditions and then to submit.
        return getTradeService(account).getOrderCondition(orderInfo, listener)
    }


    /**
     * 委托交易
     */
    fun placeOrder(
        account: TradeAccount,
        orderInfo: HoldingInfo,
        listener: ResponseListener<OrderState>
    ): HttpRequest<OrderState> {
        // Submitting, cancelling, querying and modifying an order all return
        // HttpRequest<OrderState>, so one listener type can handle each of them.
        return getTradeService(account).placeOrder(orderInfo, listener)
    }

    /**
     * 取消订单
     */
    fun cancelOrder(account: TradeAccount, orderId: String, listener: ResponseListener<OrderState>): HttpRequest<OrderState> {
        // orderId must be non-null here, unlike the nullable symbol parameters.
        return getTradeService(account).cancelOrder(orderId, listener)
    }

    /**
     * 查询订单
     */
    fun queryOrder(account: TradeAccount, orderId: String, listener: ResponseListener<OrderState>): HttpRequest<OrderState> {
        return getTradeService(account).queryOrder(orderId, listener)
    }

    /**
     * 帐户信息
     */
    fun getFundInfo(account: TradeAccount, listener: ResponseListener<AccountFundInfo>): HttpRequest<AccountFundInfo> {
        return getTradeService(account).getFundInfo(listener)
    }

    fun placeOrderWithOption(
        account: TradeAccount,
        orderInfo: HoldingInfo,
        isRealTime: Boolean,
        listener: ResponseListener<OrderState>
    ): HttpRequest<OrderState> {
        // isRealTime is forwarded unchanged, and the gateway adds no default; placeOrder has no
        // way to set it.
        return getTradeService(account).placeOrderWithOption(orderInfo, isRealTime, listener)
    }


    /**
     * 修改订单
     */
    fun modifyOrder(
        account: TradeAccount,
        orderInfo: HoldingInfo,
        listener: ResponseListener<OrderState>
    ): HttpRequest<OrderState> {
        return getTradeService(account).modifyOrder(orderInfo, listener)
    }

    /**
     * 获取委托或成交分页列表
     *
     * @param filter 查询参数
     */
    fun getFilteredPage(account: TradeAccount, filter: String, pageIndex: Int, pageSize: Int, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        // The page comes back as a raw JsonObject, so turning it into rows is left to the
        // listener.
        return getTradeService(account).getFilteredPage(filter, pageIndex, pageSize, listener)
    }

    fun getTrustDeeds(
        account: TradeAccount,
        filter: String,
        startDate: String?,
        endDate: String?,
        page: String,
        pageSize: Int,
        listener: ResponseListener<ArrayList<TrustDeed>>
    ): HttpRequest<ArrayList<TrustDeed>> {
        // Here the page is a String and the dates are nullable Strings, while getRecordsPage uses
        // an Int index and Long? dates, so each call must match its own signature.
        return getTradeService(account).getTrustDeeds(filter, startDate, endDate, page, pageSize, listener)
    }

    /**
     * 交割记录（设置日期）
     */
    fun getRecordsPage(account: TradeAccount, symbol: String?, pageIndex: Int, pageSize: Int, sdate: Long?, edate: Long?, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        // symbol comes first here but last in getFundTransfers, so keep each call matched to its
        // own parameter list.
        return getTradeService(account).getRecordsPage(symbol, pageIndex, pageSize, sdate, edate, listener)
    }

    fun getSymbolRecords(account: TradeAccount, symbol: String, page: String, pageSize: Int, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        return getTradeService(account).getSymbolRecords(symbol, page, pageSize, listener)
    }


    fun getFundTransfers(account: TradeAccount, fundType: String, transferType: String, pageIndex: Int, pageSize: Int, sdate: Long?, edate: Long?, symbol: String?, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        // Seven values plus the listener are passed by position. fundType, transferType and symbol
        // are all Strings, and sdate and edate are both Long?, so swapping two of them still
        // compiles.
        return getTradeService(account).getFundTransfers(fundType, transferType, pageIndex, pageSize, sdate, edate, symbol, listener)
    }

    /**
     * 资产信息
     */
    fun getFundTransferInfo(account: TradeAccount, type: String?, symbol: String?, queryType: String?, listener: ResponseListener<AssetInfo>): HttpRequest<AssetInfo> {
        // All three filters are nullable and are forwarded without defaults.
        return getTradeService(account).getFundTransferInfo(type, symbol, queryType, listener)
    }


    /**
     * 比赛排行列表
     *
     */
    fun getAssetRanks(
        account: TradeAccount,
        match: String?,
        profitDate: String?,
        queryType: String?,
        page: Int,
        size: Int,
        listener: ResponseListener<ArrayList<AssetRankInfo>>
    ): HttpRequest<ArrayList<AssetRankInfo>> {
        // page and size are Ints here, unlike the String page in getTrustDeeds and
        // getSymbolRecords.
        return getTradeService(account).getAssetRanks(match, profitDate, queryType, page, size, listener)
    }

    /**
     * 比赛详情
     *
     */
    fun getAssetRank(account: TradeAccount, match: String?, profitDate: String?, listener: ResponseListener<AssetRankInfo>): HttpRequest<AssetRankInfo> {
        // The single-item counterpart of getAssetRanks, keyed by the same match and profitDate
        // values.
        return getTradeService(account).getAssetRank(match, profitDate, listener)
    }

    /**
     * 大赛流水
     */
    fun getTransactions(account: TradeAccount, profitDate: String?, queryType: String?, page: Int, size: Int, listener: ResponseListener<ArrayList<Transaction>>): HttpRequest<ArrayList<Transaction>> {
        return getTradeService(account).getTransactions(profitDate, queryType, page, size, listener)
    }

    /**
     * Chooses the backend anew on every call, so a change to the account's type affects the very
     * next request. Only "fd" goes to TradeApiImpl.create. "pt" and every other value, unknown
     * ones included, go to TradeRemoteApi.create. Adding a backend therefore needs its own branch
     * here; otherwise it silently falls through to the remote backend.
     */
    private fun getTradeService(account: TradeAccount) : TradeService2 {
        // Matching uses exact string equality, so a value that differs only in case, such as "FD",
        // takes the else branch.
        return when (account.accountType) {
            "fd" -> TradeApiImpl.create(account)
            "pt" -> TradeRemoteApi.create(account)
            else -> TradeRemoteApi.create(account)
        }
    }

    /**
     * Java callers write TradeGateway.instance, Kotlin callers call the object itself.
     */
    @JvmField
    val instance: TradeGateway = this
}
