/*
 * Presenter for the live-room home screen: it turns user actions into HTTP calls and passes the
 * results to the view returned by getView(). The larger path is setSelectedProducts. It groups the
 * products by type, queries product cubes and fund cards at the same time, waits for both to
 * answer, then fetches short stocks and hands everything to the view through one StockCallback.
 * The requesting flag and the requestFinished counter are the shared state that controls this
 * path. openRoom is separate: it builds a ShareMessage and either shows the share sheet or
 * triggers one share target directly.
 */
package com.sollenex.android.live.biz.home

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.widget.ShareActionSheet
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.android.community.model.User
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.api.LiveApi
import com.sollenex.android.live.biz.home.LiveHomeContract.FollowResultListener
import com.sollenex.android.live.biz.home.LiveHomeContract.HomePresenter
import com.sollenex.android.live.biz.home.model.LiveRoomExtras
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.android.live.superplayer.bean.ProductCubeItems
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.model.ShortStock
import com.sollenex.android.stockmodule.model.SimplePrivateFund
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.gear.util.TextFormatter
import java.util.Locale

/**
 * Each callback checks getView() for null, so a response that arrives after the view has gone away
 * is dropped.
 */
class LiveHomePresenter : HomePresenter() {

    public override fun onUserClick(userIds: LongArray, v: View) {
        // The view is re-enabled on both success and error, so whatever disabled it gets it back.
        // On error the view receives null instead of a list.
        ApiManager.getHttpClient().fetchUsers(userIds.toList(), object : ResponseListener<ArrayList<User>> {
            override fun onResponse(data: ArrayList<User>?) {
                v.isEnabled = true
                getView()?.showUsers(data)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                v.isEnabled = true
                getView()?.showUsers(null)
            }
        })
    }

    /**
     * The only effect is to store the qualified-investor flag. The fund-card loaders later read it
     * through StockPreferences. Errors are ignored, so the stored value stays as it was.
     */
    public override fun onRefresh() {
        ApiManager.getHttpClient().getQualifiedInvestorStatus(object : ResponseListener<JsonObject> {
            override fun onResponse(logonUser: JsonObject?) {
                // The check passes whenever logonUser is non-null, because isJsonNull then yields
                // a non-null Boolean.
                if (logonUser?.isJsonNull != null) {
                    saveConfirmedState(logonUser)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {}
        })
    }

    /**
     * context must be an Activity, because the cast in the ShareActionSheet constructor throws
     * otherwise. Every channel text is built from screenName, title and the url chosen here.
     */
    public override fun openRoom(context: Context, liveRoomDetail: LiveRoomDetail, isDefault: Boolean, defaultIndex: Int) {
        val shareMessage = ShareMessage()
        // Live rooms link by roomCode and recorded videos link by videoFileId, so the link depends
        // on isLive.
        val url = if (liveRoomDetail.isLive) {
            "https://livefinance.example/live/${liveRoomDetail.roomCode}"
        } else {
            "https://livefinance.example/video/${liveRoomDetail.videoFileId}"
        }
        shareMessage.url = url
        // The general share text embeds the url as its last format argument, after screenName and
        // title.
        val content = if (liveRoomDetail.isLive) {
            String.format(
                    Locale.CHINA, "@%s 正在直播【%s】%s，速来围观！", liveRoomDetail.screenName,
                    liveRoomDetail.title, url)
        } else {
            String.format(
                    Locale.CHINA, "分享主播@%s 的视频【%s】%s", liveRoomDetail.screenName,
                    liveRoomDetail.title, url)
        }
        shareMessage.text = content

        // set image
        if (!TextUtils.isEmpty("")) {
            shareMessage.thumbImageUrl = ""
        } else {
            // The thumbnail is decoded from the app launcher icon.
            shareMessage.setThumbImage(BitmapFactory.decodeResource(ResourceUtil.getAppResources(), R.drawable.ic_launcher))
        }

        // 微信
        shareMessage.titleMap.put("wx_title", if (liveRoomDetail.isLive) {
            String.format(Locale.CHINA, "主播%s正在直播【%s】", liveRoomDetail.screenName,
                    liveRoomDetail.title)
        } else {
            String.format(Locale.CHINA, "分享云帆主播%s的视频【%s】",
                    liveRoomDetail.screenName, liveRoomDetail.title)
        })
        // The friend content is a single space, not empty, and the friend title reuses the same
        // template as wx_title.
        shareMessage.contentMap.put("wx_friend_content", " ")
        shareMessage.titleMap.put("wx_friend_title", if (liveRoomDetail.isLive) {
            String.format(Locale.CHINA, "主播%s正在直播【%s】", liveRoomDetail.screenName,
                    liveRoomDetail.title)
        } else {
            String.format(Locale.CHINA, "分享云帆主播%s的视频【%s】",
                    liveRoomDetail.screenName, liveRoomDetail.title)
        })
        // 微博
        val weiboContent = if (liveRoomDetail.isLive) {
            String.format(Locale.CHINA,
                    "主播%s正在直播【%s】（分享自@云帆）%s", liveRoomDetail.screenName,
                    liveRoomDetail.title, url)
        } else {
            String.format(Locale.CHINA,
                    "分享云帆主播%s的视频【%s】（分享自@云帆）%s",
                    liveRoomDetail.screenName, liveRoomDetail.title, url)
        }
        // The weibo text carries the url inline. The qq entry further down holds only the url.
        shareMessage.contentMap.put("wb_content_type", weiboContent)
        //qq
        shareMessage.contentMap.put("qq_content_type", url)


        val shareActionSheet = ShareActionSheet(context as Activity)
        shareActionSheet.setActionType(16)
        shareActionSheet.setShareMessage(shareMessage)
        // When isDefault is true the user picks a target from the sheet. Otherwise defaultIndex 1
        // to 6 clicks that target's action view directly, and any other value does nothing.
        if (isDefault) {
            shareActionSheet.show()
        } else {
            when (defaultIndex) {
                1 -> {
                    shareActionSheet.findActionView(R.id.share_to_wechat).performClick()
                }

                2 -> {
                    shareActionSheet.findActionView(R.id.share_to_wechat_timeline).performClick()
                }
                3 -> {
                    shareActionSheet.findActionView(R.id.share_to_weibo).performClick()
                }
                4 -> {
                    shareActionSheet.findActionView(R.id.share_to_qq).performClick()
                }
                5 -> {
                    shareActionSheet.findActionView(R.id.share_to_xueqiu_timeline).performClick()
                }
                6 -> {
                    shareActionSheet.findActionView(R.id.copy_link).performClick()
                }
            }
        }
    }

    /**
     * Guards setSelectedProducts against overlapping loads. It is set before any request starts
     * and cleared only in the StockCallback or when there is nothing to request.
     */
    private var requesting: Boolean = false

    /**
     * The listener always learns the follow state the user should now see. On success that is
     * isFollow. On failure it is the opposite state, so isFollow=true failing reports (false,
     * false).
     */
    public override fun onFollowRequest(isFollow: Boolean, userId: Long, listener: FollowResultListener) {
        val resultListener = object : ResponseListener<RequestResult2> {
            override fun onResponse(result: RequestResult2?) {
                if (result != null && result.success) {
                    listener.onFollowResult(true, isFollow)
                } else {
                    // A failed result with no message passes an empty message. A transport error
                    // uses the three-argument call with no message at all.
                    val message = result?.message ?: ""
                    listener.onFollowResult(false, !isFollow, message)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                listener.onFollowResult(false, !isFollow)
            }
        }

        // The same resultListener serves both the follow call and the unfollow call.
        if (isFollow) {
            ApiManager.getHttpClient().followUser(userId, resultListener)
        } else {
            ApiManager.getHttpClient().unfollowUser(userId, resultListener)
        }
    }

    /**
     * Unlike onUserClick, a null user leaves the view untouched, and only the button state is
     * restored.
     */
    public override fun onFollowClick(userId: Long, v: View) {
        ApiManager.getHttpClient().getUser(userId, object : ResponseListener<User> {
            override fun onResponse(data: User?) {
                v.isEnabled = true
                if (data != null) {
                    getView()?.showUser(data)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                v.isEnabled = true
            }
        })
    }


    /**
     * Only the first product or the first stock code is loaded, and products take priority. With
     * products [A, B] and stocks [X], only A is requested.
     */
    public override fun setProducts(products: List<LiveRoomDetail.Product>?, stocks: Array<String>?) {
        if (products != null && products.isNotEmpty()) {
            loadProductFund(products[0])
        } else if (stocks != null && stocks.isNotEmpty()) {
            fetchShortStocksByCode(stocks[0])
        }
    }

    /**
     * A second call made while a load is running is dropped, not queued, so its arguments are
     * lost.
     */
    public override fun setSelectedProducts(products: List<LiveRoomDetail.Product>?, stocks: Array<String>?) {
        if (requesting) {
            return
        }
        requesting = true
        val stockCallback = object : StockCallback {
            override fun onStocksLoaded(productFunds: LiveRoomExtras, shortStocks: List<ShortStock>) {
                getView()?.showRoomStocks(productFunds, shortStocks)
                requesting = false
            }
        }

        if (products != null && products.isNotEmpty()) {
            // A null stocks array becomes empty, so the final short-stock query still runs and the
            // callback still fires.
            loadProductsAndFunds(products, stocks ?: emptyArray(), stockCallback)
        } else if (stocks != null && stocks.isNotEmpty()) {
            // A fresh LiveRoomExtras is passed here, so the view gets empty products and funds
            // alongside the stocks.
            fetchFundsByCodes(LiveRoomExtras(), stocks, stockCallback)
        } else {
            // nothing to request, so allow later calls again
            requesting = false
        }
    }

    /**
     * Only the first returned ShortStock is shown. An empty result or an error shows nothing.
     */
    private fun fetchShortStocksByCode(stockCode: String) {

        ApiManager.getHttpClient().getShortStocks(stockCode, object : ResponseListener<List<ShortStock>> {
            override fun onResponse(data: List<ShortStock>?) {
                if (data != null && data.isNotEmpty()) {
                    getView()?.showStock(data[0])
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {

            }
        })
    }

    /**
     * Single-product path used by setProducts. Type 2 loads a fund card and type 1 loads product
     * cubes. Any other type sends no request and leaves the view unchanged.
     */
    private fun loadProductFund(b: LiveRoomDetail.Product) {
        val extras = LiveRoomExtras()
        if (b.type == 2) {
            LiveApi.getInstance().queryFundCard(b.code, object : ResponseListener<String> {
                override fun onResponse(result: String?) {
                    // The fund-card response is a raw JSON string, parsed here as a list of
                    // SimplePrivateFund.
                    val privateFunds = GsonHolder.getGson().fromJson<List<SimplePrivateFund>>(result,
                            object : TypeToken<List<SimplePrivateFund>>() {

                            }.type) as ArrayList<SimplePrivateFund>?
                    if (privateFunds != null && privateFunds.isNotEmpty()) {
                        val shortStock = privateFunds[0]
                        val engine = AppEngine.getInstance()
                        // The stored certification flag defaults to false when onRefresh has never
                        // saved one.
                        val isQualified = StockPreferences.isPrivateFundCertified(engine.context, false)
                        shortStock.isQualifiedInvestor = isQualified
                        shortStock.frontName = b.frontName
                        extras.funds.add(shortStock)
                        getView()?.showRoomInfo(extras)
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException?) {

                }
            })
        } else if (b.type == 1) {
            // b.code is sent as a single code, so at most one product is looked up on this path.
            LiveApi.getInstance().queryProductCubes(b.code, object : ResponseListener<ProductCubeItems> {
                override fun onResponse(result: ProductCubeItems?) {
                    if (result != null) {
                        val items = result.items
                        if (items != null) {
                            extras.products = items
                            // show product
                            getView()?.showRoomInfo(extras)
                        }
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException?) {

                }
            })
        }

    }

    /**
     * Writes the confirmed flag to StockPreferences only when the key is present, so a response
     * without it keeps the earlier value.
     */
    private fun saveConfirmedState(logonUser: JsonObject) {
        // 保存私募基金的认证状态
        if (!JsonFieldReader.isAbsent(logonUser, "confirmed")) {
            val jsonElement = logonUser.get("confirmed")
            val confirmed = jsonElement.asBoolean
            val engine = AppEngine.getInstance()
            StockPreferences.setPrivateFundCertified(engine.context, confirmed)
        }
    }

    /**
     * Multi-product path. It fans out to up to two parallel requests, then always finishes through
     * fetchFundsByCodes, which always invokes the callback.
     */
    private fun loadProductsAndFunds(products: List<LiveRoomDetail.Product>, stocks: Array<String>, callback: StockCallback) {

        val extras = LiveRoomExtras()
        val type2Array = mutableListOf<LiveRoomDetail.Product>()
        val type1Array = mutableListOf<LiveRoomDetail.Product>()

        // Every product code goes into extras.names, including types other than 1 or 2, which are
        // sent nowhere else.
        products.forEach {
            extras.names.add(it.code)
            if (it.type == 2) {
                type2Array.add(it)
            } else if (it.type == 1) {
                type1Array.add(it)
            }
        }

        // When no product is type 1 or 2, the stock query runs directly, because no onPartLoaded
        // would ever fire.
        if (type1Array.isEmpty() && type2Array.isEmpty()) {
            fetchFundsByCodes(extras, stocks, callback)
            return
        }

        // Shared by both listeners' onPartLoaded. Each listener increments it once on response or
        // on error. This relies on the callbacks being delivered one at a time.
        var requestFinished = 0


        if (type1Array.size > 0) {
            // The codes are joined with commas, so products A, B and C go out as one request with
            // "A,B,C".
            val buffer = StringBuffer()
            type1Array.forEachIndexed { index, product ->
                if (index != 0) {
                    buffer.append(",")
                }
                buffer.append(product.code)
            }
            LiveApi.getInstance().queryProductCubes(buffer.toString(),
                    object : ResponseListener<ProductCubeItems> {
                        override fun onResponse(result: ProductCubeItems?) {
                            if (result != null) {
                                val items = result.items
                                if (items != null) {
                                    extras.products = items
                                }
                            }
                            onPartLoaded()
                        }

                        override fun onErrorResponse(exception: SNBFClientException?) {
                            onPartLoaded()
                        }

                        // The expected count is 1, plus 1 if a fund-card request was also sent.
                        // With both groups non-empty, the second completion makes requestFinished
                        // equal 2 and triggers the stock fetch exactly once.
                        private fun onPartLoaded() {
                            requestFinished++
                            val count = 1 + (if (type2Array.size > 0) {
                                1
                            } else {
                                0
                            })

                            // Equality rather than greater-or-equal means the stock fetch starts
                            // on the last completion only.
                            if (requestFinished == count) {
                                fetchFundsByCodes(extras, stocks, callback)
                            }
                        }
                    })
        }

        // The fund-card request mirrors the cube request, joining type-2 codes with commas.
        if (type2Array.size > 0) {
            val buffer = StringBuffer()
            type2Array.forEachIndexed { index, product ->
                if (index != 0) {
                    buffer.append(",")
                }
                buffer.append(product.code)
            }
            LiveApi.getInstance().queryFundCard(buffer.toString(), object : ResponseListener<String> {
                override fun onResponse(result: String?) {
                    val shortStocks = GsonHolder.getGson()
                            .fromJson<List<SimplePrivateFund>>(result, object : TypeToken<List<SimplePrivateFund>>() {
                            }.type) as ArrayList<SimplePrivateFund>?

                    if (shortStocks != null && shortStocks.isNotEmpty()) {
                        // Each fund gets the current certification flag from StockPreferences.
                        shortStocks.forEachIndexed { index, shortStock ->
                            val engine = AppEngine.getInstance()
                            val isQualified = StockPreferences.isPrivateFundCertified(engine.context, false)
                            shortStock.isQualifiedInvestor = isQualified
                            // Front names are paired by position with type2Array, so the response
                            // is assumed to follow request order. Funds beyond type2Array.size
                            // keep their own frontName.
                            if (index < type2Array.size) {
                                shortStock.frontName = type2Array[index].frontName
                            }
                        }
                        // The parsed list replaces extras.funds. An empty or null parse leaves
                        // funds as constructed.
                        extras.funds = shortStocks
                    }
                    onPartLoaded()
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                    onPartLoaded()
                }

                // This mirrors the cube listener's counter, with the extra request counted when
                // type1Array is non-empty.
                private fun onPartLoaded() {
                    requestFinished++
                    val count = 1 + (if (type1Array.size > 0) {
                        1
                    } else {
                        0
                    })

                    if (requestFinished == count) {
                        fetchFundsByCodes(extras, stocks, callback)
                    }
                }
            })
        }
    }

    /**
     * The stocks array is joined with commas into a single query.
     */
    private fun fetchFundsByCodes(extras: LiveRoomExtras, stocks: Array<String>, callback: StockCallback) {
        val joined = TextFormatter.join(stocks.toList(), ",")
        ApiManager.getHttpClient().getShortStocks(joined, object : ResponseListener<List<ShortStock>> {
            override fun onResponse(data: List<ShortStock>?) {
                // A null body becomes an empty list, so the callback always receives a non-null
                // list.
                callback.onStocksLoaded(extras, data ?: ArrayList())
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                // Errors also complete the callback. This is what guarantees that requesting is
                // cleared after every load started by setSelectedProducts.
                callback.onStocksLoaded(extras, ArrayList())
            }
        })
    }
}
