/*
 * Builds query or form parameter maps for a brokerage HTTP API and hands each one, with a target
 * URL and a ResponseParser, to the shared foundation HTTP service, which reports to the caller's
 * ResponseListener. Most methods send fund_account from the bound TradeAccount and put the account
 * manager's xid into a path under basePath. Endpoints that return typed lists build their parser
 * from the field name "list" and one of the nested TypeToken subclasses, while untyped endpoints
 * parse into a raw JsonObject. The only state is the account fixed at construction. The companion
 * instance has none, so its requests carry an empty fund_account.
 */
package com.sollenex.xueying.trade.dispatch

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.foundation.http.HttpRequest
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.body.MultipartParams
import com.sollenex.temp.stock.TransactionDataOneDay
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.model.PaperAccount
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
 * Implementation of TradeService2 that calls the brokerage HTTP API for the bound trade account.
 */
class TradeApiImpl : TradeService2 {

    /**
     * Bound trade account, set only by the one-argument constructor; it is read only through
     * accountId.
     */
    private var account: TradeAccount? = null

    /**
     * Leaves account null, so every request built by this instance sends fund_account as an empty
     * string.
     */
    constructor()

    constructor(account: TradeAccount) {
        this.account = account
    }

    /**
     * Fetches one page of orders as raw JSON for the caller to interpret; page and size are sent
     * as decimal strings and the security type list is fixed.
     */
    override fun getFilteredPage(filter: String, page: Int, size: Int, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["order_list_filter"] = filter
        params["page"] = page.toString()
        params["size"] = size.toString()
        params["security_type"] = "FUT,STK,IOPT,OPT,WAR"
        val typeReference: ResponseParser<JsonObject> = ResponseParser(JsonObject::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        // The host is followed by basePath, then the xid, so an xid of 42 gives a path ending in
        // /fd/order/42/orders.
        val url = String.format("https://api.trade.example%s/order/%s/orders", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, typeReference)
    }

    /**
     * Requests the account balance with only fund_account as a parameter and parses the reply into
     * AccountFundInfo.
     */
    override fun getFundInfo(listener: ResponseListener<AccountFundInfo>): HttpRequest<AccountFundInfo> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        val typeReference: ResponseParser<AccountFundInfo> = ResponseParser(AccountFundInfo::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/asset/%s/balance", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, typeReference)
    }

    /**
     * Asks only for the first page of 20 positions with no symbol filter, so positions past the
     * twentieth are not requested by this call.
     */
    override fun getPositions(listener: ResponseListener<ArrayList<TradePosition>>): HttpRequest<ArrayList<TradePosition>> {
        return fetchPositionPage("FUT,STK,IOPT,OPT,WAR", null, 1, 20, listener)
    }

    /**
     * Same first page of 20 as getPositions, narrowed by symbol, which may be null.
     */
    override fun getPositionsBySymbol(symbol: String?, listener: ResponseListener<ArrayList<TradePosition>>): HttpRequest<ArrayList<TradePosition>> {
        return fetchPositionPage("FUT,STK,IOPT,OPT,WAR", symbol, 1, 20, listener)
    }

    /**
     * Shared by both position queries; the map accepts null values, so a null symbol is still
     * placed under its key.
     */
    fun fetchPositionPage(securityType: String?, symbol: String?, page: Int, size: Int, listener: ResponseListener<ArrayList<TradePosition>>): HttpRequest<ArrayList<TradePosition>> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["security_type"] = securityType
        params["symbol"] = symbol
        params["page"] = page.toString()
        params["size"] = size.toString()
        // The parser gets the field name "list" and the full generic type from the token, so the
        // element type is not lost to erasure.
        val responseParser: ResponseParser<ArrayList<TradePosition>> = ResponseParser("list", TradePositionListToken().type)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/position/%s/position", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Asks the server to group positions by currency and parses the grouped list into
     * PositionGroup items.
     */
    override fun getPositionGroups(listener: ResponseListener<ArrayList<PositionGroup>>): HttpRequest<ArrayList<PositionGroup>> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["group_by"] = "CURRENCY"
        params["security_type"] = "FUT,STK,IOPT,OPT,WAR"
        val responseParser: ResponseParser<ArrayList<PositionGroup>> = ResponseParser("list", PositionGroupListToken().type)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/position/%s/position/group", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Maps HoldingInfo fields onto order parameters: exchange to etype, currency to order_type,
     * market to symbol, marketValue to price and profit to stop_price.
     */
    override fun getOrderCondition(orderInfo: HoldingInfo, listener: ResponseListener<OrderCondition>): HttpRequest<OrderCondition> {
        val responseParser: ResponseParser<OrderCondition> = ResponseParser(OrderConditionToken().type)
        val params: MutableMap<String, String?> = HashMap()
        params["etype"] = orderInfo.exchange
        params["fund_account"] = accountId
        params["order_type"] = orderInfo.currency
        params["symbol"] = orderInfo.market
        params["price"] = orderInfo.marketValue.toString()
        params["stop_price"] = orderInfo.profit.toString()
        // security_type is added only when sortOrder counts as futures; otherwise the key is left
        // out entirely, unlike the list endpoints, which always send the fixed list.
        if (StockUtils.isFutures(orderInfo.sortOrder)) {
            params["security_type"] = "FUT"
        }
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/order/%s/orders/query-all-action", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Delegates with preview set to false, so the request is sent as a real order.
     */
    override fun placeOrder(orderInfo: HoldingInfo, listener: ResponseListener<OrderState>): HttpRequest<OrderState> {
        return placeOrderWithOption(orderInfo, false, listener)
    }

    /**
     * The order id is sent twice, once as the order_id form field and once in the cancel path, and
     * the request is a POST.
     */
    override fun cancelOrder(orderId: String, listener: ResponseListener<OrderState>): HttpRequest<OrderState> {
        val params: MutableMap<String, String?> = HashMap()
        params["order_id"] = orderId
        params["fund_account"] = accountId
        val responseParser: ResponseParser<OrderState> = ResponseParser(OrderState::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url =
            String.format("https://api.trade.example%s/order/%s/orders/%s/cancel", basePath, accountManager.xid, orderId)
        return FoundationManager.getInstance().httpService.post(url, params, listener, responseParser)
    }

    /**
     * Sends an HTTP DELETE to the order's delete path with fund_account as the only parameter and
     * parses the reply as OrderState.
     */
    override fun queryOrder(orderId: String, listener: ResponseListener<OrderState>): HttpRequest<OrderState> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        val responseParser: ResponseParser<OrderState> = ResponseParser(OrderState::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url =
            String.format("https://api.trade.example%s/order/%s/orders/%s/delete", basePath, accountManager.xid, orderId)
        return FoundationManager.getInstance().httpService.delete(url, params, listener, responseParser)
    }

    /**
     * Builds the order form from HoldingInfo: name becomes order_side, averageCost becomes
     * quantity, isTradable becomes force_only_rth, and preview is sent as the text "true" or
     * "false".
     */
    override fun placeOrderWithOption(orderInfo: HoldingInfo, preview: Boolean, listener: ResponseListener<OrderState>): HttpRequest<OrderState> {
        val responseParser: ResponseParser<OrderState> = ResponseParser(OrderState::class.java)
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["currency"] = ""
        params["order_side"] = orderInfo.name
        params["symbol"] = orderInfo.market
        params["order_type"] = orderInfo.currency
        params["price"] = orderInfo.marketValue.toString()
        params["quantity"] = orderInfo.averageCost.toString()
        params["etype"] = orderInfo.exchange
        params["force_only_rth"] = orderInfo.isTradable.toString()
        params["stop_price"] = orderInfo.profit.toString()
        // At most one trailing field is sent: a non-zero profitRate wins as trail_amount,
        // otherwise a non-zero dayProfit becomes trail_percent. For example, profitRate 0.0 with
        // dayProfit 1.5 sends trail_percent "1.5", and if both are zero neither key appears.
        if (orderInfo.profitRate != 0.0) params["trail_amount"] =
            orderInfo.profitRate.toString() else if (orderInfo.dayProfit != 0.0) params["trail_percent"] =
            orderInfo.dayProfit.toString()
        // holdingQuantity becomes limit_offset, remark becomes time_in_force and sortOrder's
        // string form becomes type.
        params["limit_offset"] = orderInfo.holdingQuantity.toString()
        params["time_in_force"] = orderInfo.remark
        params["type"] = orderInfo.sortOrder.toString()
        if (StockUtils.isFutures(orderInfo.sortOrder)) {
            params["security_type"] = "FUT"
        }
        // tag is sent as exchange, which is separate from the etype value taken from the exchange
        // field above.
        params["exchange"] = orderInfo.tag
        params["preview"] = preview.toString()
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/order/%s/orders/place", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.post(url, params, listener, responseParser)
    }

    /**
     * Replaces an existing order whose id is read from orderInfo.symbol and used both as order_id
     * and in the replace path.
     */
    override fun modifyOrder(orderInfo: HoldingInfo, listener: ResponseListener<OrderState>): HttpRequest<OrderState> {
        val responseParser: ResponseParser<OrderState> = ResponseParser(OrderState::class.java)
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["order_id"] = orderInfo.symbol
        params["action"] = orderInfo.name
        params["symbol"] = orderInfo.market
        params["order_type"] = orderInfo.currency
        params["price"] = orderInfo.marketValue.toString()
        params["quantity"] = orderInfo.averageCost.toString()
        params["etype"] = orderInfo.exchange
        params["force_only_rth"] = orderInfo.isTradable.toString()
        params["stop_price"] = orderInfo.profit.toString()
        // Unlike placeOrderWithOption, both trailing fields are always sent, so zero values go out
        // as "0.0". No preview flag or security_type is added here.
        params["trail_amount"] = orderInfo.profitRate.toString()
        params["trail_percent"] = orderInfo.dayProfit.toString()
        params["limit_offset"] = orderInfo.holdingQuantity.toString()
        params["time_in_force"] = orderInfo.remark
        params["type"] = orderInfo.sortOrder.toString()
        params["exchange"] = orderInfo.tag
        val accountManager = XYTradeAccountManager.getInstance()
        val url =
            String.format("https://api.trade.example%s/order/%s/orders/%s/replace", basePath, accountManager.xid, orderInfo.symbol)
        return FoundationManager.getInstance().httpService.post(url, params, listener, responseParser)
    }

    /**
     * Uses the same orders path as getFilteredPage but parses the "list" field into TrustDeed
     * items; page is taken as a string and passed through unchanged.
     */
    override fun getTrustDeeds(
        filter: String, symbol: String?, statusCata: String?,
        page: String, size: Int, listener: ResponseListener<ArrayList<TrustDeed>>
    ): HttpRequest<ArrayList<TrustDeed>> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["symbol"] = symbol
        params["order_list_filter"] = filter
        params["status_cata"] = statusCata
        params["security_type"] = "FUT,STK,IOPT,OPT,WAR"
        params["page"] = page
        params["size"] = size.toString()
        val responseParser: ResponseParser<ArrayList<TrustDeed>> = ResponseParser("list", TrustDeedListToken().type)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/order/%s/orders", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Pages through statement transactions as raw JSON, optionally filtered by order side and time
     * bounds.
     */
    override fun getRecordsPage(
        orderSide: String?, page: Int, size: Int,
        timeRangeMin: Long?, timeRangeMax: Long?,
        listener: ResponseListener<JsonObject>
    ): HttpRequest<JsonObject> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["order_side"] = orderSide
        params["page"] = page.toString()
        params["size"] = size.toString()
        // A bound is sent only when it is non-null and positive. For example, timeRangeMin 0 and
        // timeRangeMax 500 send only time_range_max "500".
        if (timeRangeMin != null && timeRangeMin > 0) {
            params["time_range_min"] = timeRangeMin.toString()
        }
        if (timeRangeMax != null && timeRangeMax > 0) {
            params["time_range_max"] = timeRangeMax.toString()
        }
        val typeReference: ResponseParser<JsonObject> = ResponseParser(JsonObject::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/statement/%s/transaction", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, typeReference)
    }

    /**
     * Hits the same transaction path as getRecordsPage and getTransactions, filtered by symbol
     * with no time bounds; page is passed as given.
     */
    override fun getSymbolRecords(symbol: String, page: String, size: Int, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["symbol"] = symbol
        params["page"] = page
        params["size"] = size.toString()
        val typeReference: ResponseParser<JsonObject> = ResponseParser(JsonObject::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/statement/%s/transaction", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, typeReference)
    }

    /**
     * Pages fund transfer statements; this endpoint takes count rather than size for the page
     * length.
     */
    override fun getFundTransfers(
        fundType: String, transferType: String, page: Int, count: Int,
        beginTime: Long?, endTime: Long?, symbol: String?,
        listener: ResponseListener<JsonObject>
    ): HttpRequest<JsonObject> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["fund_type"] = fundType
        params["transfer_type"] = transferType
        params["page"] = page.toString()
        params["count"] = count.toString()
        // Both time bounds follow the same rule as getRecordsPage, so zero or negative values
        // leave the key out.
        if (beginTime != null && beginTime > 0) {
            params["begin_time"] = beginTime.toString()
        }
        if (endTime != null && endTime > 0) {
            params["end_time"] = endTime.toString()
        }
        // symbol is always placed in the map, even when null.
        params["symbol"] = symbol
        val typeReference: ResponseParser<JsonObject> = ResponseParser(JsonObject::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        // This path adds an extra order segment before the xid and ends at report/statement-page.
        val url = String.format("https://api.trade.example%s/statement/order/%s/report/statement-page", basePath,
            accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, typeReference)
    }

    /**
     * Sends period, currency and index unchanged, including nulls, and parses the portfolio list
     * reply into a single AssetInfo.
     */
    override fun getFundTransferInfo(period: String?, currency: String?, index: String?, listener: ResponseListener<AssetInfo>): HttpRequest<AssetInfo> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["period"] = period
        params["currency"] = currency
        params["index"] = index
        val responseParser: ResponseParser<AssetInfo> = ResponseParser(AssetInfo::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/analysis/%s/portfolio/list", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Pages portfolio ranking entries, parsing the "list" field into AssetRankInfo items.
     */
    override fun getAssetRanks(
        type: String?, period: String?, currency: String?, page: Int, size: Int,
        listener: ResponseListener<ArrayList<AssetRankInfo>>
    ): HttpRequest<ArrayList<AssetRankInfo>> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["type"] = type
        params["period"] = period
        params["currency"] = currency
        params["page"] = page.toString()
        params["size"] = size.toString()
        val responseParser: ResponseParser<ArrayList<AssetRankInfo>> = ResponseParser("list", AssetRankListToken().type)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/analysis/%s/portfolio/rank", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Returns one ranking entry for a currency and symbol, parsed directly as AssetRankInfo
     * without a list field.
     */
    override fun getAssetRank(currency: String?, symbol: String?, listener: ResponseListener<AssetRankInfo>): HttpRequest<AssetRankInfo> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["currency"] = currency
        params["symbol"] = symbol
        val responseParser: ResponseParser<AssetRankInfo> = ResponseParser(AssetRankInfo::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/analysis/%s/portfolio", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Typed form of the transaction query: the "list" field is parsed into Transaction items,
     * filtered by symbol and period.
     */
    override fun getTransactions(
        symbol: String?, period: String?, page: Int, size: Int,
        listener: ResponseListener<ArrayList<Transaction>>
    ): HttpRequest<ArrayList<Transaction>> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = accountId
        params["symbol"] = symbol
        params["period"] = period
        params["page"] = page.toString()
        params["size"] = size.toString()
        val responseParser: ResponseParser<ArrayList<Transaction>> = ResponseParser("list", TransactionListToken().type)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example%s/statement/%s/transaction", basePath, accountManager.xid)
        return FoundationManager.getInstance().httpService.get(url, params, listener, responseParser)
    }

    /**
     * Differs from the other statement calls: fund_account comes from the account manager's
     * fdAccountId instead of the bound account, xid is sent as a query parameter, and the path is
     * fixed rather than built from basePath.
     */
    fun fetchDailyTransactions(symbol: String?, timeRangeMin: Long?, timeRangeMax: Long?,
        listener: ResponseListener<ArrayList<TransactionDataOneDay>>): HttpRequest<ArrayList<TransactionDataOneDay>> {
        val params: MutableMap<String, String?> = HashMap()
        params["fund_account"] = XYTradeAccountManager.getInstance().fdAccountId
        params["symbol"] = symbol
        params["time_range_min"] = timeRangeMin.toString()
        params["time_range_max"] = timeRangeMax.toString()
        params["xid"] = XYTradeAccountManager.getInstance().xid.toString()

        // This parser is built from the type alone, with no "list" field name, unlike the other
        // list endpoints.
        val responseParser: ResponseParser<ArrayList<TransactionDataOneDay>> =
            ResponseParser(TransactionDataListToken().type)
        return FoundationManager.getInstance()
            .httpService.get(
                "https://api.trade.example/fd/analysis/transaction-history",
                params,
                listener,
                responseParser
            )
    }

    /**
     * Each TypeToken subclass records a generic type that Gson can read at runtime; in this class
     * each one is used by exactly one request method.
     */
    class PositionGroupListToken : TypeToken<ArrayList<PositionGroup>>()

    class TransactionListToken : TypeToken<ArrayList<Transaction>>()

    class AssetRankListToken : TypeToken<ArrayList<AssetRankInfo>>()

    class TransactionDataListToken : TypeToken<ArrayList<TransactionDataOneDay>>()

    class TradePositionListToken : TypeToken<ArrayList<TradePosition>>()

    /**
     * OrderCondition is not generic, so this token yields the same type as the class itself;
     * getOrderCondition uses it to build its parser.
     */
    class OrderConditionToken : TypeToken<OrderCondition>()

    class TrustDeedListToken : TypeToken<ArrayList<TrustDeed>>()

    /**
     * Uploads multipart content to the storage path for storageId. It returns nothing, so the
     * caller gets no HttpRequest handle and sees the result only through the listener.
     */
    fun uploadStorage(
        entity: MultipartParams, storageId: Int,
        storageType: String?, listener: ResponseListener<JsonObject>
    ) {
        /**
         * The extra parameter map holds non-null strings only, so storage_type is added just when
         * it is given.
         */
        val additionalParams: MutableMap<String, String> = HashMap()
        if (storageType != null) {
            additionalParams["storage_type"] = storageType
        }
        val url = "https://api.trade.example/open/storage/$storageId"
        val responseParser: ResponseParser<JsonObject> = ResponseParser(JsonObject::class.java)
        FoundationManager.getInstance().httpService.upload(url, entity, additionalParams, listener, responseParser)
    }

    /**
     * 刷脸：获取人脸识别 token
     */
    fun fetchFaceIdToken(processId: String, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        // Requests a face recognition token for the process in the path; client_type is always
        // "APP", and no account or xid is sent.
        val params: MutableMap<String, String?> = HashMap()
        params["client_type"] = "APP"
        val typeReference: ResponseParser<JsonObject> = ResponseParser(JsonObject::class.java)
        val url = String.format("https://api.trade.example/open/facial-recognition/%s/faceid/token", processId)
        return FoundationManager.getInstance().httpService.post(url, params, listener, typeReference)
    }

    /**
     * 刷脸：提交人脸识别校验数据
     */
    fun verifyFaceId(processId: String, id: String, data: String, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        // Posts the verification data as the single form field, with both the process id and the
        // verification id placed in the path.
        val params: MutableMap<String, String?> = HashMap()
        params["data"] = data
        val typeReference: ResponseParser<JsonObject> = ResponseParser(JsonObject::class.java)
        val url = String.format("https://api.trade.example/open/facial-recognition/%s/faceid/%s/verification", processId, id)
        return FoundationManager.getInstance().httpService.post(url, params, listener, typeReference)
    }

    /**
     * Opens a paper trading account keyed by the account manager's xid; it posts with a null
     * parameter map and does not use fund_account or basePath.
     */
    fun fetchPaperAccount(listener: ResponseListener<PaperAccount>): HttpRequest<PaperAccount> {
        val responseParser: ResponseParser<PaperAccount> = ResponseParser(PaperAccount::class.java)
        val accountManager = XYTradeAccountManager.getInstance()
        val url = String.format("https://api.trade.example/pt/boss-mock/account/%s/open", accountManager.xid)
        return FoundationManager.getInstance().httpService.post(url, null, listener, responseParser)
    }

    /**
     * Path segment placed right after the host in most URLs; fetchDailyTransactions writes the
     * same segment into its fixed path instead.
     */
    private val basePath: String
        private get() = "/fd"

    /**
     * Returns the bound account's account value when both it and the account are non-null,
     * otherwise an empty string; it is read again on each request.
     */
    private val accountId: String
        private get() =
            if (account != null && account?.account != null) {
                account?.account!!
            } else ""

    /**
     * Holds a shared instance with no bound account, plus a factory for instances bound to one.
     */
    companion object {
        /**
         * Shared instance without a bound trade account.
         */
        @JvmField
        val instance : TradeApiImpl = TradeApiImpl()

        /**
         * Binds the given account, so every request built by the returned instance sends that
         * account's value as fund_account.
         */
        fun create(account: TradeAccount): TradeApiImpl = TradeApiImpl(account)
    }
}
