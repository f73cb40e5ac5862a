/*
 * Builds and sends this trade account's REST requests. Each method fills a parameter map, picks a
 * parser for the expected reply type, formats a URL from the base URL and user id, and passes all
 * three plus the caller's listener to the foundation HTTP service, returning the request handle it
 * gets back. The fund account id comes from the optional account set at construction, so the
 * shared INSTANCE carries none while create() binds one. Base URL and user id are recomputed on
 * every call from the running app's package name. Results reach callers only through the listener,
 * and no response state is kept here.
 */
package com.sollenex.xueying.trade.dispatch

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.AppContext as App
import com.rensara.framework.router.RouterFacade
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.foundation.http.HttpRequest
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.gear.common.service.AppService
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

class TradeRemoteApi : TradeService2 {
    /**
     * Set only by the secondary constructor and never changed afterwards, so one instance always
     * queries the same fund account. When it is null, accountId falls back to an empty string
     * instead of leaving the parameter null.
     */
    private var account: TradeAccount? = null

    /**
     * Used by the companion INSTANCE, which therefore sends requests with no bound account.
     */
    constructor() {}

    constructor(account: TradeAccount) : this() {
        this.account = account
    }

    /**
     * The balance call sends the fund account as a query parameter, and the user id goes into the
     * path. The reply is parsed straight into AccountFundInfo through its class.
     */
    override fun getFundInfo(listener: ResponseListener<AccountFundInfo>): HttpRequest<AccountFundInfo> {
        val params = HashMap<String, String>()
        params["fund_account"] = accountId
        val parser = ResponseParser<AccountFundInfo>(AccountFundInfo::class.java)
        val url = String.format("%s%s/asset/%s/balance", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    /**
     * Always asks for the first page of 20 positions across the same five security types that the
     * group and order queries use, with no symbol filter.
     */
    override fun getPositions(listener: ResponseListener<ArrayList<TradePosition>>): HttpRequest<ArrayList<TradePosition>> {
        return getPositionPage("FUT,STK,IOPT,OPT,WAR", null, 1, 20, listener)
    }

    override fun getPositionsBySymbol(symbol: String?, listener: ResponseListener<ArrayList<TradePosition>>):
            HttpRequest<ArrayList<TradePosition>> {
        // Behaves like getPositions but narrows the query by symbol. With a null symbol the map
        // holds a null value, and how that is sent depends on the HTTP service.
        return getPositionPage("FUT,STK,IOPT,OPT,WAR", symbol, 1, 20, listener)
    }

    /**
     * The general paged form behind both position getters. The map is typed String? so that
     * callers may pass null for securityType or symbol.
     */
    fun getPositionPage(
        securityType: String?, symbol: String?,
        page: Int, size: Int,
        listener: ResponseListener<ArrayList<TradePosition>>
    ): HttpRequest<ArrayList<TradePosition>> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["security_type"] = securityType
        params["symbol"] = symbol
        params["page"] = page.toString()
        params["size"] = size.toString()
        // A list parser is built from the key "list" and a TypeToken subclass. The subclass is
        // needed because Gson can only read the ArrayList element type through a subclass, since
        // generics are erased at runtime.
        val parser =
            ResponseParser<ArrayList<TradePosition>>("list", TradePositionListToken().type)
        val url = String.format("%s%s/position/%s/position", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun getPositionGroups(listener: ResponseListener<ArrayList<PositionGroup>>):
            HttpRequest<ArrayList<PositionGroup>> {
        val params = HashMap<String, String>()
        params["fund_account"] = accountId
        // Grouping is fixed to currency here. The caller cannot choose another grouping.
        params["group_by"] = "CURRENCY"
        params["security_type"] = "FUT,STK,IOPT,OPT,WAR"
        val parser = ResponseParser<ArrayList<PositionGroup>>(
            "list",
            PositionGroupListToken().type
        )
        val url = String.format("%s%s/position/%s/position/group", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun getOrderCondition(orderInfo: HoldingInfo, listener: ResponseListener<OrderCondition>):
            HttpRequest<OrderCondition> {
        // This parser is built from the OrderConditionToken type, not from a Class as the other
        // single-object parsers are, though both describe OrderCondition.
        val parser = ResponseParser<OrderCondition>(OrderConditionToken().type)
        val params = HashMap<String, String>()
        params["etype"] = orderInfo.exchange
        params["fund_account"] = accountId
        params["order_type"] = orderInfo.currency
        params["symbol"] = orderInfo.symbol
        params["price"] = orderInfo.marketValue.toString()
        params["stop_price"] = orderInfo.profit.toString()
        // security_type is added only when StockUtils judges sortOrder to be a future. Otherwise
        // the key is absent rather than sent with another value.
        if (StockUtils.isFuture(orderInfo.sortOrder)) {
            params["security_type"] = "FUT"
        }

        val url = String.format("%s%s/order/%s/orders/query-all-action", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun placeOrder(orderInfo: HoldingInfo, listener: ResponseListener<OrderState>):
            HttpRequest<OrderState> {
        // A real order is just placeOrderWithOption with preview false.
        return placeOrderWithOption(orderInfo, false, listener)
    }

    override fun cancelOrder(orderId: String, listener: ResponseListener<OrderState>):
            HttpRequest<OrderState> {
        val params = HashMap<String, String>()
        params["order_id"] = orderId
        params["fund_account"] = accountId
        val parser = ResponseParser<OrderState>(OrderState::class.java)
        // The order id goes both into the URL path and into the POST parameters.
        val url = String.format("%s%s/order/%s/orders/%s/cancel", baseUrl, apiPrefix, userId, orderId)
        return FoundationManager.getInstance().httpService.post(url, params, listener, parser)
    }

    override fun queryOrder(orderId: String, listener: ResponseListener<OrderState>):
            HttpRequest<OrderState> {
        val params = HashMap<String, String>()
        params["fund_account"] = accountId
        val parser = ResponseParser<OrderState>(OrderState::class.java)
        // Goes out as an HTTP DELETE with the fund account as its only parameter, and the reply is
        // parsed as an OrderState.
        val url = String.format("%s%s/order/%s/orders/%s/delete", baseUrl, apiPrefix, userId, orderId)
        return FoundationManager.getInstance().httpService.delete(url, params, listener, parser)
    }

    /**
     * The preview flag is sent as the string "true" or "false" in the same POST to orders/place,
     * so a preview and a real order differ only in that parameter. Every numeric field of
     * HoldingInfo is turned into its string form; for example, a Double 12.5 becomes "12.5".
     */
    override fun placeOrderWithOption(orderInfo: HoldingInfo, preview: Boolean,
                                      listener: ResponseListener<OrderState>):
            HttpRequest<OrderState> {
        val parser = ResponseParser<OrderState>(OrderState::class.java)
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["currency"] = ""
        params["order_side"] = orderInfo.name
        params["symbol"] = orderInfo.symbol
        params["order_type"] = orderInfo.currency
        params["price"] = orderInfo.marketValue.toString()
        params["quantity"] = orderInfo.averageCost.toString()
        params["etype"] = orderInfo.exchange
        params["force_only_rth"] = orderInfo.isTradable.toString()
        params["stop_price"] = orderInfo.profit.toString()
        // At most one trailing parameter is sent, and profitRate wins. For example, profitRate 0.5
        // with dayProfit 2.0 sends only trail_amount "0.5". Both at 0.0 send neither key, while
        // modifyOrder always sends both.
        if (orderInfo.profitRate != 0.0) {
            params["trail_amount"] = orderInfo.profitRate.toString()
        } else if (orderInfo.dayProfit != 0.0) {
            params["trail_percent"] = orderInfo.dayProfit.toString()
        }

        params["limit_offset"] = orderInfo.holdingQuantity.toString()
        params["time_in_force"] = orderInfo.remark
        params["type"] = orderInfo.sortOrder.toString()
        // Same future check as in getOrderCondition. For other types no security_type key is
        // added, so the server receives none for stock orders.
        if (StockUtils.isFuture(orderInfo.sortOrder)) {
            params["security_type"] = "FUT"
        }

        params["exchange"] = orderInfo.tag
        // Written last; the map is unordered, so the order of these assignments does not set the
        // order of the parameters.
        params["preview"] = preview.toString()
        val url = String.format("%s%s/order/%s/orders/place", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.post(url, params, listener, parser)
    }

    override fun modifyOrder(orderInfo: HoldingInfo, listener: ResponseListener<OrderState>):
            HttpRequest<OrderState> {
        // Unlike placement, every optional field is sent here without a check, including both
        // trailing values and no security_type.
        val parser = ResponseParser<OrderState>(OrderState::class.java)
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["order_id"] = orderInfo.symbol
        params["action"] = orderInfo.name
        params["symbol"] = orderInfo.symbol
        params["order_type"] = orderInfo.currency
        params["price"] = orderInfo.marketValue.toString()
        params["quantity"] = orderInfo.averageCost.toString()
        params["etype"] = orderInfo.exchange
        params["force_only_rth"] = orderInfo.isTradable.toString()
        params["stop_price"] = orderInfo.profit.toString()
        params["trail_amount"] = orderInfo.profitRate.toString()
        params["trail_percent"] = orderInfo.dayProfit.toString()
        params["limit_offset"] = orderInfo.holdingQuantity.toString()
        params["time_in_force"] = orderInfo.remark
        params["type"] = orderInfo.sortOrder.toString()
        params["exchange"] = orderInfo.tag
        // The same symbol value fills the order_id parameter and the path segment, so both always
        // match.
        val url = String.format("%s%s/order/%s/orders/%s/replace", baseUrl, apiPrefix, userId, orderInfo.symbol)
        return FoundationManager.getInstance().httpService.post(url, params, listener, parser)
    }

    override fun getFilteredPage(orderListFilter: String, page: Int, size: Int,
                                 listener: ResponseListener<JsonObject>):
            HttpRequest<JsonObject> {
        val params = HashMap<String, String>()
        params["fund_account"] = accountId
        params["order_list_filter"] = orderListFilter
        params["page"] = page.toString()
        params["size"] = size.toString()
        params["security_type"] = "FUT,STK,IOPT,OPT,WAR"
        // The page comes back as a raw JsonObject, so callers must pull the list and paging data
        // out themselves.
        val parser = ResponseParser<JsonObject>(JsonObject::class.java)
        val url = String.format("%s%s/order/%s/orders", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    /**
     * Targets the same orders endpoint as getFilteredPage but parses the "list" key into TrustDeed
     * objects. Here page is taken as a String and passed through unchanged.
     */
    override fun getTrustDeeds(orderListFilter: String, symbol: String?,
                               statusCata: String?, page: String, size: Int,
                               listener: ResponseListener<ArrayList<TrustDeed>>):
            HttpRequest<ArrayList<TrustDeed>> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["symbol"] = symbol
        params["order_list_filter"] = orderListFilter
        params["status_cata"] = statusCata
        params["security_type"] = "FUT,STK,IOPT,OPT,WAR"
        params["page"] = page
        params["size"] = size.toString()
        val parser = ResponseParser<ArrayList<TrustDeed>>("list", TrustDeedListToken().type)
        val url = String.format("%s%s/order/%s/orders", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun getRecordsPage(orderSide: String?, page: Int, size: Int, start: Long?, end: Long?,
                                listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["order_side"] = orderSide
        params["page"] = page.toString()
        params["size"] = size.toString()
        // A time bound is sent only when it is present and positive. For example, start 0 or -1 is
        // left out, while start 5 becomes time_range_min "5". Open-ended ranges just omit the key.
        if (start != null && start > 0) {
            params["time_range_min"] = start.toString()
        }
        if (end != null && end > 0) {
            params["time_range_max"] = end.toString()
        }
        val parser = ResponseParser<JsonObject>(JsonObject::class.java)
        // getRecordsPage, getSymbolRecords and getTransactions all call this same transaction
        // path. They differ only in the parameters they send and in how the reply is parsed.
        val url = String.format("%s%s/statement/%s/transaction", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun getSymbolRecords(symbol: String, page: String, size: Int,
                                  listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val params = HashMap<String, String>()
        params["fund_account"] = accountId
        params["symbol"] = symbol
        params["page"] = page
        params["size"] = size.toString()
        val parser = ResponseParser<JsonObject>(JsonObject::class.java)
        val url = String.format("%s%s/statement/%s/transaction", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    /**
     * This call sends its page size under "count" rather than "size", and its bounds as begin_time
     * and end_time. Both bounds follow the same rule as getRecordsPage: only positive values are
     * sent.
     */
    override fun getFundTransfers(fundType: String, transferType: String, page: Int,
                                  count: Int, begin: Long?, end: Long?,
                                  symbol: String?, listener: ResponseListener<JsonObject>):
            HttpRequest<JsonObject> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["fund_type"] = fundType
        params["transfer_type"] = transferType
        params["page"] = page.toString()
        params["count"] = count.toString()
        if (begin != null && begin > 0) {
            params["begin_time"] = begin.toString()
        }
        if (end != null && end > 0) {
            params["end_time"] = end.toString()
        }
        params["symbol"] = symbol
        val parser = ResponseParser<JsonObject>(JsonObject::class.java)
        // The fund-transfer path differs in shape from the other statement calls: "order" comes
        // before the user id.
        val url = String.format("%s%s/statement/order/%s/report/statement-page", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    /**
     * Despite the method name, the request goes to the portfolio list path and is parsed as a
     * single AssetInfo.
     */
    override fun getFundTransferInfo(period: String?, currency: String?, index: String?,
                                     listener: ResponseListener<AssetInfo>): HttpRequest<AssetInfo> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["period"] = period
        params["currency"] = currency
        params["index"] = index
        val parser = ResponseParser<AssetInfo>(AssetInfo::class.java)
        val url = String.format("%s%s/analysis/%s/portfolio/list", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun getAssetRanks(type: String?, period: String?, currency: String?,
                               page: Int, size: Int, listener: ResponseListener<ArrayList<AssetRankInfo>>):
            HttpRequest<ArrayList<AssetRankInfo>> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["type"] = type
        params["period"] = period
        params["currency"] = currency
        params["page"] = page.toString()
        params["size"] = size.toString()
        // The rank list is read like the other paged lists, from the key "list" with a token type
        // for the elements.
        val parser =
            ResponseParser<ArrayList<AssetRankInfo>>("list", AssetRankListToken().type)
        val url = String.format("%s%s/analysis/%s/portfolio/rank", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun getAssetRank(currency: String?, symbol: String?,
                              listener: ResponseListener<AssetRankInfo>):
            HttpRequest<AssetRankInfo> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["currency"] = currency
        params["symbol"] = symbol
        val parser = ResponseParser<AssetRankInfo>(AssetRankInfo::class.java)
        // The single-rank lookup uses the bare portfolio path, unlike getAssetRanks, which appends
        // /rank.
        val url = String.format("%s%s/analysis/%s/portfolio", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    override fun getTransactions(symbol: String?, period: String?, page: Int, size: Int,
                                 listener: ResponseListener<ArrayList<Transaction>>):
            HttpRequest<ArrayList<Transaction>> {
        val params = HashMap<String, String?>()
        params["fund_account"] = accountId
        params["symbol"] = symbol
        params["period"] = period
        params["page"] = page.toString()
        params["size"] = size.toString()
        val parser =
            ResponseParser<ArrayList<Transaction>>("list", TransactionListToken().type)
        val url = String.format("%s%s/statement/%s/transaction", baseUrl, apiPrefix, userId)
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    /**
     * Gson TypeToken subclasses keep the full generic type of a parse target at runtime. Each one
     * here is used only to build the matching ResponseParser above.
     */
    internal class OrderConditionToken : TypeToken<OrderCondition>()

    internal class PositionGroupListToken : TypeToken<ArrayList<PositionGroup>>()

    internal class TradePositionListToken : TypeToken<ArrayList<TradePosition>>()

    internal class TrustDeedListToken : TypeToken<ArrayList<TrustDeed>>()

    internal class TransactionListToken : TypeToken<ArrayList<Transaction>>()

    internal class AssetRankListToken : TypeToken<ArrayList<AssetRankInfo>>()

    /**
     * The paper-account calls skip apiPrefix and put their own "/pt/boss-mock" segment right after
     * the base URL. They do not use accountId, so they work the same on INSTANCE.
     */
    fun openPaperAccount(accountCode: String?, listener: ResponseListener<PaperAccount>):
            HttpRequest<PaperAccount> {
        val parser = ResponseParser<PaperAccount>(PaperAccount::class.java)
        val url = String.format("%s/pt/boss-mock/account/%s/open", baseUrl, userId)
        val params = HashMap<String, String?>()
        params["account_class_code"] = accountCode
        return FoundationManager.getInstance().httpService.post(url, params, listener, parser)
    }

    /**
     * The status filter is required and sent as given, and the list comes back as a raw
     * JsonObject.
     */
    fun listPaperAccounts(status: String, listener: ResponseListener<JsonObject>): HttpRequest<JsonObject> {
        val parser = ResponseParser<JsonObject>(JsonObject::class.java)
        val url = String.format("%s/pt/boss-mock/account/%s/list", baseUrl, userId)
        val params = HashMap<String, String>()
        params["status"] = status
        return FoundationManager.getInstance().httpService.get(url, params, listener, parser)
    }

    /**
     * Read afresh on each request, so it always reflects the account given at construction.
     */
    private val accountId: String
        get() = account?.account ?: ""

    // Inside the main app the id comes from the routed app service, otherwise from the trade account manager.
    private val userId: String
        get() {
            // getUserId() and the App plugin must both be non-null in the main app. Either being
            // absent throws a NullPointerException from the !! on every request that builds a URL.
            return if ("com.sollenex.android" == App.INSTANCE.packageName) {
                (RouterFacade.getPlugin("App") as AppService?)!!.getUserId()!!
            } else {
                // Outside the main app the id is stringified from the account manager singleton's
                // xid on every request.
                XYTradeAccountManager.getInstance().xid.toString()
            }
        }

    /**
     * Uses the same package-name check as userId, so host and user id source always switch
     * together.
     */
    private val baseUrl: String
        get() {
            return if ("com.sollenex.android" == App.INSTANCE.packageName) {
                "https://paper.trading.example"
            } else {
                "https://api.brokerage.example"
            }
        }

    /**
     * Shared by all account, order, position, statement and analysis calls, but not by the two
     * paper-account methods.
     */
    private val apiPrefix: String
        get() = "/pt"

    companion object {
        @JvmField
        val INSTANCE = TradeRemoteApi()

        /**
         * Gives a new instance bound to the given account on each call; nothing is cached or
         * shared between them.
         */
        fun create(account: TradeAccount): TradeRemoteApi {
            return TradeRemoteApi(account)
        }
    }
}
