/*
 * Shows a stock's popularity panel: a ranking summary, a rank trend line, discussion tags, an
 * award row and follower info. bindStockQuote shows a loading indicator and starts two independent
 * loads: the realtime hot request and a plugin content fetch. The hot response goes through
 * renderHot; when the response is missing or fails, a zero-filled placeholder is used instead.
 * renderHot sets a color level and then calls the renderers for rank info, the line chart, the
 * tags and the award. The content fetch adds views supplied by the provider and a follower
 * message. Each click handler opens a page and reports a tracking event that carries the
 * stockQuote stored at bind time.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.router.RouterFacade
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.Award
import com.sollenex.android.stockmodule.model.RankHistory
import com.sollenex.android.stockmodule.model.StockRealtimeHot
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.temp.stock.StockQuote

class StockHotTrendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Kept so that later clicks can put the symbol and type in tracking events and pass the quote
     * to the followers page.
     */
    private var stockQuote: StockQuote? = null
    /**
     * The last hot data rendered. renderRankInfo reads visitors and discussions from this field
     * rather than from its parameter, so renderHot must assign it before calling the renderers.
     */
    private var realtimeHot: StockRealtimeHot? = null

    private val stockLineView: StockHotTrendLineView by bindView(R.id.stock_hot_trend_line_view)

    private val awardInfoView: RelativeLayout by bindView(R.id.award_info_layout)

    private val awardDescription: TextView by bindView(R.id.award_description)

    private val lineMaxTextView: DINTextView by bindView(R.id.tv_line_max)

    private val lineMinTextView: DINTextView by bindView(R.id.tv_line_min)

    private val loadingView: ImageView by bindView(R.id.loading_view)
    private val stockHotLayout: LinearLayout by bindView(R.id.stock_hot_data_layout)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_stock_hot_trend, this)
        // Tapping the tip saves a draft of the tip text through the App plugin's stock page
        // provider; nothing happens if that provider is null.
        val tipView: ImageView = findViewById(R.id.hot_trend_tip)!!
        tipView.setOnClickListener {
            (RouterFacade.getPlugin<CoreMethodProvider>("App")!!).stockPageProvider?.saveDraft(tipView.context, tipView.context.getString(R.string.stock_hot_trend_tip_words))
        }
        val linkView: ImageView = findViewById(R.id.stock_hot_link_view)!!
        // A tap anywhere on the data layout opens the hot stock list with the source
        // "source_stock_hot_rank" and reports state "1".
        stockHotLayout.setOnClickListener {
            QuoteCenterHotStockListActivity.launch(context, "source_stock_hot_rank")
            trackEvent("1")
        }
    }

    /**
     * Hides the data layout and shows the loading view until renderHot runs from the request
     * callback.
     */
    fun bindStockQuote(quote: StockQuote?) {
        this.stockQuote = quote
        stockHotLayout.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        loadHotData(quote)
    }

    fun loadHotData(quote: StockQuote?) {
        requestRealtimeHot(quote)



        // Needs a non-null quote: the hot request tolerates null through ?., but this dereference
        // throws on null.
        loadContentViews(quote!!.symbol)
    }

    private fun requestRealtimeHot(quote: StockQuote?) {
        // Parses the "data" member into StockRealtimeHot. A missing body, a missing "data" or an
        // error response all call renderHot(null), which renders the placeholder.
        StockClientManager.instance().basicApi.getHotRealtime(quote?.symbol, object : ResponseListener<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                val obj: JsonObject? = response
                if (obj != null && obj.has("data")) {
                    val hot: StockRealtimeHot? = GsonHolder.gson.fromJson(obj.getAsJsonObject("data"), StockRealtimeHotTypeToken().type)
                    renderHot(hot)
                } else {
                    renderHot(null)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                renderHot(null)
            }
        })
    }

    // 0: blue, 1: orange, 2: red
    private fun getHotLevel(hot: StockRealtimeHot): Int {
        // Level from the rank fraction: rank 30 of 100 gives 0.3 < .33, so 2; rank 50 gives 1;
        // rank 80 gives 0. A zero total, which also avoids dividing by zero, or a zero rank such
        // as the placeholder's yields 2.
        val total = hot.total
        return if (total == 0 || hot.rank == 0) {
            2
        } else if (hot.rank / total.toFloat() < .33) {
            2
        } else if (hot.rank / total.toFloat() < 0.66) {
            1
        } else {
            0
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderHot(hot: StockRealtimeHot?) {
        loadingView.visibility = View.GONE
        stockHotLayout.visibility = View.VISIBLE
        this.realtimeHot = hot
        if (realtimeHot == null) {
            // Zero counts and empty lists make the renderers show "- -" text and skip the chart,
            // instead of each renderer handling null.
            realtimeHot = StockRealtimeHot(0, 0, "", 0, 0, 0, arrayListOf(), arrayListOf(), null)
        }
        val hotLevel = getHotLevel(realtimeHot!!)
        renderRankInfo(realtimeHot!!, hotLevel)
        renderLineChart(realtimeHot!!, hotLevel)
        renderRankTags(realtimeHot!!, hotLevel)
        renderAward(realtimeHot?.award)
    }


    @SuppressLint("SetTextI18n")
    private fun renderRankInfo(hot: StockRealtimeHot, hotLevel: Int) {
        val textRankTotal = findViewById<TextView>(R.id.total_rank)
        val textRankTop: ImageView = findViewById(R.id.iv_top)!!
        // The top badge shows for rank ≤ 100, which includes the placeholder's rank 0.
        textRankTop.visibility = if (hot.rank <= 100) View.VISIBLE else View.GONE
        textRankTotal!!.text = " / " + if (hot.total == 0) "- -" else hot.total.toString()

        val rankUpCount= findViewById<TextView>(R.id.rank_up_count)
        // Only the magnitude is shown; the direction comes from the color and the arrow drawable
        // set below.
        rankUpCount!!.text = Math.abs(hot.rankChange).toString()
        val textRank = findViewById<TextView>(R.id.current_rank)
        textRank!!.text = if (hot.rank == 0) "- -" else hot.rankString
        // A zero change gets the up styling, but the check below hides the view anyway.
        if (hot.rankChange >= 0) {
            rankUpCount!!.setTextColor(ResourceUtil.getColor(R.color.org))
            rankUpCount!!.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_stock_hot_trend_up), null, null, null)
        } else {
            rankUpCount!!.setTextColor(ResourceUtil.getColor(R.color.color3B7EEE))
            rankUpCount!!.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_stock_hot_trend_down), null, null, null)
        }
        if ( hot.rankChange == 0) {
            rankUpCount!!.visibility = View.GONE
        } else {
            rankUpCount!!.visibility = View.VISIBLE
        }

        val visitCount = findViewById<TextView>(R.id.visit_count)
        // Reads realtimeHot rather than hot; both refer to the same object when called from
        // renderHot.
        visitCount!!.text = if (realtimeHot!!.visitors == 0) "- -" else realtimeHot!!.visitors.toString()

        val discussCount= findViewById<TextView>(R.id.discuss_count)
        discussCount!!.text = if (realtimeHot!!.discussions==0) "- -" else realtimeHot!!.discussions.toString()

    }

    private fun renderLineChart(hot: StockRealtimeHot, hotLevel: Int) {
        when(hotLevel) {
            0 -> {
                stockLineView.setPaintColor(Color.parseColor("#3B7EEE"))
                stockLineView.setShadeStartColor(Color.parseColor(if (AppRouter.isAppReady()) "#80077DF6" else "#3307C0F6"))
                stockLineView.setShadeEndColor(Color.parseColor(if (AppRouter.isAppReady()) "#00161A22" else "#00FFFAF4"))
            }

            1 -> {
                stockLineView.setPaintColor(Color.parseColor("#FF7700"))
                stockLineView.setShadeStartColor(Color.parseColor(if (AppRouter.isAppReady()) "#4cFF7700" else "#33F6AD00"))
                stockLineView.setShadeEndColor(Color.parseColor(if (AppRouter.isAppReady()) "#00161A22" else "#00FFFAF4"))
            }

            2 -> {
                stockLineView.setPaintColor(Color.parseColor("#F54346"))
                stockLineView.setShadeStartColor(Color.parseColor("#33FF263B"))
                stockLineView.setShadeEndColor(Color.parseColor(if (AppRouter.isAppReady()) "#00161A22" else "#00FFFAF4"))
            }
        }

        // The chart needs at least 3 history points; with fewer, the colors are set but no data is
        // drawn.
        val rankHistory = hot.rankHistory
        if (rankHistory.isNullOrEmpty()) {
            return
        }
        if (rankHistory!!.size < 3) {
            return
        }

        // 开始绘制
        var max: Int = Int.MAX_VALUE
        // max collects the smallest non-zero rank (the best position) and min collects the largest
        // rank (the worst). A rank of 0 counts as missing for max.
        var min: Int = 0
        for (item: RankHistory in rankHistory!!) {
            if (item.rank < max && item.rank != 0) max = item.rank
            if (item.rank > min) min = item.rank
        }
        // Every rank was 0, so no best rank exists.
        if (max == Int.MAX_VALUE) {
            max = 0
        }

        var lineChartData = arrayListOf<Int>()

        for (item: RankHistory in rankHistory!!) {
            if (item.rank != 0) {
                // Flips ranks so better ranks plot higher. For ranks 5, 20, 10: max=5 and min=20,
                // giving 20, 5 and 15, so the best rank maps to the top value.
                lineChartData.add(min - item.rank + max)
            } else {
                // Missing ranks plot at 0, or at 1 when every rank was missing.
                lineChartData.add(if (min == 0 && max == 0) {
                    1
                } else {
                    0
                })
            }
        }
        stockLineView.setData(lineChartData)
        // The labels show the best rank (max) and the worst rank (min) through the format strings.
        lineMaxTextView.text = String.format(ResourceUtil.getString(R.string.stock_hot_trend_line_max), max)
        lineMinTextView.text = String.format(ResourceUtil.getString(R.string.stock_hot_trend_line_min), min)
    }

    private fun renderRankTags(hot: StockRealtimeHot, hotLevel: Int) {
        val discussTag1: XmlCustomTextView = findViewById(R.id.stock_trend_tag1)!!
        val discussTag2: XmlCustomTextView = findViewById(R.id.stock_trend_tag2)!!
        val discussTag3: XmlCustomTextView = findViewById(R.id.stock_trend_tag3)!!
        val tagLayout: LinearLayout = findViewById(R.id.discuss_tag_layout)!!

        // Replaces a null tag list on the data object itself, so later reads see an empty list.
        if (hot.rankTag == null) {
            hot.rankTag = arrayListOf()
        }
        val tagList = hot.rankTag!!
        // The first tag is shown whenever a tag exists; with no tags the whole tag layout is
        // hidden.
        if (tagList.size > 0) {
            tagLayout.visibility = View.VISIBLE
            discussTag1.text = tagList[0].tag
            discussTag1.visibility = View.VISIBLE
            discussTag1.setOnClickListener {
                openHotRankListPage()
            }
        } else {
            tagLayout.visibility = View.GONE
        }
        if (tagList.size > 1) {
            discussTag2.text = tagList[1].tag
            // hide the tag once it is laid out past the end of the tag layout
            discussTag2.post {
                // Runs after layout so that x and width are measured; the tag is hidden when its
                // right edge reaches the layout's width.
                val width2 = discussTag2.x + discussTag2.width.toFloat()
                if (width2 >= tagLayout.width) {
                    discussTag2.visibility = View.GONE
                } else {
                    discussTag2.visibility = View.VISIBLE
                    discussTag2.setOnClickListener {
                        openHotRankListPage()
                    }
                }
            }
        }
        if (tagList.size > 2) {
            discussTag3.text = tagList[2].tag
            // The same overflow test as tag 2, but run 100 ms later through postDelayed.
            discussTag3.postDelayed( {
                val width2 = discussTag3.x + discussTag3.width.toFloat()
                if (width2 >= tagLayout.width) {
                    discussTag3.visibility = View.GONE
                } else {
                    discussTag3.visibility = View.VISIBLE
                    discussTag3.setOnClickListener {
                        openHotRankListPage()
                    }
                }
            }, 100)
        }


    }
    /**
     * Shows the award row only for a non-empty awardName and never hides it here. A tap opens
     * awardLink and reports "4" only when the link is non-empty.
     */
    private fun renderAward(award: Award?) {
        if (award != null) {
            if (!TextUtils.isEmpty(award.awardName)) {
                awardInfoView.visibility = View.VISIBLE
                awardDescription.text = award.awardName
                awardInfoView.setOnClickListener {
                    if (!TextUtils.isEmpty(award.awardLink)) {
                        DefaultUrlOpener.open(context, award.awardLink)
                        trackEvent("4")
                    } else {
                        return@setOnClickListener
                    }
                }
                return
            } else {
                return
            }
        } else {
            return
        }
    }

    private fun addContentViews(views: ArrayList<View>) {
        // Shows the container only when the list has views, then adds each supplied view in order.
        var hotContentImg: RelativeLayout = findViewById(R.id.stock_hot_content_img_rl)!!
        hotContentImg.visibility = if (!views.isEmpty()) View.VISIBLE else View.GONE
        for (view: View in views) {
            hotContentImg.addView(view)
        }
    }

    private fun loadContentViews(code: String?) {
        val provider = RouterFacade.getPlugin<CoreMethodProvider>("App")!!
        // The provider gets two listeners: one for the content views and one for the follower
        // description string. Errors are ignored by both. Nothing is fetched when
        // stockPageProvider is null.
        provider.stockPageProvider?.fetchContent(context, code, object : ResponseListener<ArrayList<View>> {
            override fun onResponse(response: ArrayList<View>?) {
                if (response?.size!! > 0) {
                    addContentViews(response)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
            }

        }, object : ResponseListener<String> {
            override fun onResponse(response: String?) {
                setFollowUserMessage(response)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
            }
        })
    }

    private fun setFollowUserMessage(description: String?) {
        var attentionUserDescription: TextView = findViewById(R.id.attention_user_description)!!
        var followUserLayout: RelativeLayout = findViewById(R.id.follow_user_layout)!!
        // An empty or null description falls back to the no-follow-user string; the layout is
        // shown on every response.
        attentionUserDescription.text = if (TextUtils.isEmpty(description)) context.getString(R.string.stock_hot_trend_no_follow_user) else description
        followUserLayout.visibility = View.VISIBLE
        followUserLayout.setOnClickListener {
            var bundle = Bundle()
            // The stored quote travels as the "extra_stock" parcelable to the "/stock_followers"
            // route, and the tap reports "3".
            bundle.putParcelable("extra_stock", stockQuote)
            DefaultUrlOpener.open(context, "/stock_followers", bundle)
            trackEvent("3")
        }
    }

    private fun openHotRankListPage() {
        // Unlike the data layout click, this starts the list activity with no source extra, then
        // reports "2".
        context.startActivity(Intent(context, QuoteCenterHotStockListActivity::class.java))
        trackEvent("2")
    }

    private fun trackEvent(state: String?) {
        // Every click reports this same event with the quote's symbol and type, plus a state code:
        // "1" for the data layout, "2" for a tag, "3" for followers and "4" for the award.
        var trackEvent = TrackEvent(1600, 197)
        trackEvent.addProperty("symbol", stockQuote?.symbol)
        trackEvent.addProperty("type", stockQuote?.type?.toString())
        trackEvent.addProperty("state", state)
        EventFacade.report(trackEvent)
    }

    companion object {
    }
}
