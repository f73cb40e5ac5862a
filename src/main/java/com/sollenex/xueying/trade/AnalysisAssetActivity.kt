/*
 * Shows an account's asset analysis screen for a chosen period. It fills in total profit and
 * return figures, a percentage chart of the account against an index, an asset value chart and a
 * five-item ranking of positions by profit or loss. The fields period, currency, indexId and
 * rankType hold the current selection. Tab, button and index taps change them and call
 * loadAssetData or loadRankLists, which fetch through TradeGateway and redraw views in their
 * callbacks. onCreate must run initView first, because initView fills periodNames and colorConfig
 * and may finish the activity before any tabs are built or requests sent. Sharing fetches both the
 * profit and loss rankings and opens a brokerage page only after both have arrived.
 */
package com.sollenex.xueying.trade

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.message.MessageBus
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.client.HostBoundListener
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.IndicatorTabLayout
import com.sollenex.android.commonui.widget.IndicatorTabView
import com.sollenex.android.commonui.widget.XmlCustomButton
import com.sollenex.android.commonui.widget.XmlCustomRelativeLayout
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.common.AuthModels
import com.sollenex.gear.common.HostUrls
import com.sollenex.fund.djbasiclib.utils.UrlUtils
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.account.AdvertisingStatusHelper
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.AssetInfo
import com.sollenex.xueying.trade.model.AssetRankInfo
import com.sollenex.xueying.trade.model.PointInfo
import com.sollenex.xueying.trade.util.TradeViewUtil
import com.sollenex.xueying.trade.view.AssetChartView
import com.sollenex.xueying.trade.view.AssetValueChartView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AnalysisAssetActivity : XYModuleBaseActivity(), OnClickListener, OrderActionListener {

    /**
     * Filled in initView in the same order the tabs are added, so tab position 1 is the month
     * label; setupPeriodTabs reads it and must run after initView.
     */
    private lateinit var periodNames: Array<String>
    /**
     * Assigned once in initView. The share color logic, bar gradients and rank text colors
     * dereference it with !!, while the asset callback checks it for null and skips the pnl and
     * twr text if it is missing.
     */
    private var colorConfig: PrivilegeConfig? = null

    /**
     * Starts at LAST_MONTH to match tab position 1, which setupPeriodTabs selects by default.
     */
    var period: String? = lastMonthPeriod
    /**
     * Replaced in initView by the intent's currency extra when one is present.
     */
    private var currency = usdCurrency
    /**
     * Changed only by updateIndexSelection, and sent with every asset request.
     */
    private var indexId = sp500Index

    /**
     * Decides which ranking loadRankLists shows; the profit and deficit buttons switch it.
     */
    private var rankType = profitType
    /**
     * The latest non-null asset response. loadRankData does nothing until it is set, and
     * shareProfit reads pnl and twr from it.
     */
    private var assetSummary: AssetInfo? = null
    /**
     * null means that ranking has not arrived yet for the current share; shareProfit waits until
     * both this and lossRanks are non-null.
     */
    private var profitRanks: ArrayList<AssetRankInfo>? = null
    private var lossRanks: ArrayList<AssetRankInfo>? = null

    /**
     * Read from the intent on every access, so each request and check sees the parcelable passed
     * in by the caller.
     */
    override val account: TradeAccount
        get() = intent.getParcelableExtra(OrderActionListener.EXTRA_ACCOUNT_VALUE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_analysis_asset)
        initView()
        // initView calls finish() when the account check fails; returning here skips tab setup and
        // both network loads.
        if (isFinishing) {
            return
        }
        setupPeriodTabs()
        bindListeners()
        // true lets the success callback show the fading update-date bar on first load.
        loadAssetData(period, currency, indexId, true)
        loadRankLists(rankType, period, currency)
    }

    private fun initView() {
        // If the account check fails, the activity closes before any view is configured.
        if (!TradeNavigator.isValidAccount(account)) {
            finish()
            return
        }

        setupActionBar()
        findViewById<RelativeLayout>(R.id.action_bar_back)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        findViewById<TextView>(R.id.action_bar_title)!!.text = this.getString(R.string.analysis_account_title)

        // 模拟交易需要有副标题覆盖
        if (account.isPtAccount()) {
            // Paper accounts get a smaller title, a visible subtitle with the account class name
            // and icon, and three action-bar items hidden.
            val paperAccount = account as PaperAccount
            findViewById<TextView>(R.id.action_bar_title)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            findViewById<LinearLayout>(R.id.subtitle)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.account_name)!!.text = paperAccount.accountClassName
            findViewById<ImageView>(R.id.account_icon)!!.setImageResource(paperAccount.accountIconResId())
            findViewById<ImageButton>(R.id.action_bar_order_description)?.visibility = View.GONE
            findViewById<ImageButton>(R.id.action_bar_trade_setting)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.margin_header)?.visibility = View.GONE
        }

        //设置右上角分享按钮
        findViewById<TextView>(R.id.assetRankMore)!!.visibility = View.VISIBLE
        // The right action-bar icon acts as the share button; its click starts loadRankData.
        findViewById<FrameLayout>(R.id.action_bar_right_container)!!.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.action_bar_right_icon)
            .setImageDrawable(DisplayUtils.getThemeDrawable(R.attr.attr_icon_position_list_item_share, this))
        findViewById<ImageButton>(R.id.action_bar_right_icon)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    EventFacade.reportPosition(28000, 3)
                    // loadRankData returns at once if no asset summary has loaded yet or the
                    // session is anonymous.
                    loadRankData()
                }
            })

        showActionBarMenu(false)

        //设置时间段列表
        periodNames = arrayOf(
            this.getString(R.string.analysis_week),
            this.getString(R.string.analysis_month),
            this.getString(R.string.analysis_season),
            this.getString(R.string.analysis_half_year),
            this.getString(R.string.analysis_year),
            this.getString(R.string.common_all)
        )

        // Must be set here, before any callback can reach the !! uses of colorConfig.
        colorConfig = PrivilegeConfig.getInstance()

        // chart
        findViewById<AssetChartView>(R.id.assetChartView)!!.setScrollView(findViewById(R.id.scrollViewContainer))
        // The trailing colon makes the chart label read as a prefix for the account value.
        findViewById<AssetChartView>(R.id.assetChartView).assetInfoName = this.getString(R.string.analysis_my_account) + ":"
        findViewById<AssetValueChartView>(R.id.assetValueChartView)!!.setScrollView(findViewById(R.id.scrollViewContainer))
        //设置百分比曲线
        findViewById<AssetChartView>(R.id.assetChartView)!!.setPercentageChart(true)
        //设置金额曲线
        findViewById<AssetValueChartView>(R.id.assetValueChartView)!!.setPercentageChart(false)

        //设置默认排行榜切换按钮为盈利
        findViewById<XmlCustomButton>(R.id.profitButton)!!.isSelected = true

        // A missing or blank extra falls back to USD; for example an empty string gives "USD".
        currency = intent.getStringExtra(extraCurrencyKey)?.takeIf { it.isNotBlank() } ?: usdCurrency

        // Preselects the index that matches the currency, so HKD selects the Hang Seng option. An
        // unknown code selects the S&P option. This also sets indexId and the chart colors before
        // the first asset request.
        when (currency) {
            usdCurrency -> updateIndexSelection(findViewById(R.id.assetIndexSNP500))
            hkdCurrency -> updateIndexSelection(findViewById(R.id.assetIndexHKHSI))
            chnCurrency -> updateIndexSelection(findViewById(R.id.assetIndexHS300))
            else -> updateIndexSelection(findViewById(R.id.assetIndexSNP500))
        }

        // track
        EventFacade.reportPosition(28000, 1)
    }

    /**
     * Sends two independent ranking requests, one for profit and one for loss. Each callback calls
     * shareProfit, which continues only when both lists are non-null, so the share page opens
     * once, after the second response, in either order. If one request fails, its list stays null
     * and nothing opens.
     */
    private fun loadRankData() {
        if (assetSummary == null) {
            return
        }

        // Anonymous users get an AuthModels.FeatureFlag message posted on the bus instead of a
        // share.
        if (AccountSession.getInstance().isAnonymous()) {
            MessageBus.post(AuthModels.FeatureFlag())
            return
        }

        // Clearing both lists stops results from an earlier share from letting shareProfit run
        // after only one new response.
        profitRanks = null
        lossRanks = null

        TradeGateway.getAssetRanks(account, profitType, period, currency, 1, 5,
            object : HostBoundListener<ArrayList<AssetRankInfo>>(this) {
                override fun onResponse(response: ArrayList<AssetRankInfo>?) {
                    profitRanks = response
                    shareProfit()
                }

                override fun onErrorResponse(error: SNBFClientException?) {
                    ErrorNotifier.reportError(error)
                }
            })

        TradeGateway.getAssetRanks(account, lossType, period, currency, 1, 5,
            object : HostBoundListener<ArrayList<AssetRankInfo>>(this) {
                override fun onResponse(response: ArrayList<AssetRankInfo>?) {
                    lossRanks = response
                    shareProfit()
                }

                override fun onErrorResponse(error: SNBFClientException?) {
                    ErrorNotifier.reportError(error)
                }
            })

    }

    /**
     * Uses the profit list if it is non-empty, otherwise the loss list, otherwise an empty list.
     * For example, no profit items and three loss items share the three loss items.
     */
    private fun shareProfit() {
        val loss = lossRanks ?: return
        val profit = profitRanks ?: return
        val rankList = if (profit.isNotEmpty()) {
            profit
        } else if (loss.isNotEmpty()) {
            loss
        } else {
            ArrayList<AssetRankInfo>()
        }


        // The color defaults to gray and stays gray when pnl is exactly 0. Otherwise
        // isVersionChanged flips the mapping: with it false, pnl 12.5 gives green and -3 gives
        // red; with it true, the colors swap.
        var stockColor = "gray"
        if (assetSummary != null) {
            if (!colorConfig!!.isVersionChanged() && assetSummary!!.pnl > 0) {
                stockColor = "green"
            } else if (colorConfig!!.isVersionChanged() && assetSummary!!.pnl < 0) {
                stockColor = "green"
            } else if (!colorConfig!!.isVersionChanged() && assetSummary!!.pnl < 0) {
                stockColor = "red"
            } else if (colorConfig!!.isVersionChanged() && assetSummary!!.pnl > 0) {
                stockColor = "red"
            }
        }
        val logonUser = AccountSession.getInstance().logonUser
        val screenName = logonUser.screenName
        val defaultImageUrl = logonUser.profileDefaultImageUrl
        // The chosen list is serialized to JSON and later URL-encoded into the stocks parameter.
        val rankListString = GsonHolder.defaultGson().toJson(rankList)
        // totalProfit is filled from twr, timeInterval from the current period, and account_type
        // is PAPER_TRADE when isPtAccount is true, otherwise FD_TRADE.
        val urlParams = String.format(
            "/event/profit-share?stockColor=%s&avatar=%s&username=%s&timeInterval=%s&totalProfit=%s&stocks=%s&account_type=%s",
            stockColor,
            defaultImageUrl?.let { UrlUtils.urlEncode(it) }, UrlUtils.urlEncode(screenName), period,
            assetSummary?.twr ?: 0,
            UrlUtils.urlEncode(rankListString),
            if (account.isPtAccount()) "PAPER_TRADE" else "FD_TRADE"
        )
        // The relative path is made absolute by HostUrls and opened through the router.
        val absUrl = HostUrls.buildBrokerageUrl(urlParams)
        DefaultUrlOpener.open(this, absUrl)
    }

    /**
     * Adds one tab per label in periodNames, then selects position 1, the month tab, to match the
     * default period.
     */
    private fun setupPeriodTabs() {
        for (periodName in periodNames) {
            findViewById<IndicatorTabLayout>(R.id.periodIndicator)!!.addView(createPeriodTab(periodName))
        }

        // 默认选中近一月
        findViewById<IndicatorTabLayout>(R.id.periodIndicator)!!.selectTab(1)
    }

    /**
     * Each tab's width comes from the length of its label over 0 width. A 4-character label gets
     * 4/15, a 3-character label 3/15 and any other length 2/15, so a 2-character label takes about
     * 0.133 of the row's weight.
     */
    private fun createPeriodTab(name: String): View {
        val context = this
        val tab = View.inflate(context, R.layout.xy_trade_widget_indicator_tab_view, null)
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        if (name.length == 4) {
            params.weight = 4 / 15f
        } else if (name.length == 3) {
            params.weight = 3 / 15f
        } else {
            params.weight = 2 / 15f
        }
        tab.layoutParams = params
        (tab.findViewById<View>(R.id.widget_indicator_tab_view) as IndicatorTabView).setText(name)
        return tab
    }

    private fun bindListeners() {
        findViewById<IndicatorTabLayout>(R.id.periodIndicator)
            .setOnTabChangeListener(object : IndicatorTabLayout.OnTabChangeListener {
                // The selected name is matched against the same strings used to build the tabs.
                // Any name that does not match falls back to ALL. Both the chart and the ranking
                // reload, and the update date is shown again.
                override fun onTabSelected(tabName: String?, position: Int) {
                    EventFacade.reportPosition(28000, 2)
                    period = when {
                        tabName == getString(R.string.analysis_week) -> lastWeekPeriod
                        tabName == getString(R.string.analysis_month) -> lastMonthPeriod
                        tabName == getString(R.string.analysis_season) -> last3MonthPeriod
                        tabName == getString(R.string.analysis_half_year) -> last6MonthPeriod
                        tabName == getString(R.string.analysis_year) -> thisYearPeriod
                        tabName == getString(R.string.common_all) -> allPeriod
                        else -> allPeriod
                    }
                    loadAssetData(period, currency, indexId, true)
                    loadRankLists(rankType, period, currency)
                }
            })


        // Selecting profit marks this button and makes it unclickable so the same list is not
        // refetched, and re-enables the deficit button.
        findViewById<XmlCustomButton>(R.id.profitButton)!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                rankType = profitType
                loadRankLists(rankType, period, currency)
                v.isSelected = true
                v.isClickable = false
                findViewById<XmlCustomButton>(R.id.deficitButton)!!.isSelected = false
                findViewById<XmlCustomButton>(R.id.deficitButton)!!.isClickable = true
                EventFacade.reportPosition(28000, 6)
            }
        })

        // Mirror of the profit button: it switches the ranking to losses and hands clickability
        // back to the profit button.
        findViewById<XmlCustomButton>(R.id.deficitButton)!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                rankType = lossType
                loadRankLists(rankType, period, currency)
                v.isSelected = true
                v.isClickable = false
                findViewById<XmlCustomButton>(R.id.profitButton)!!.isSelected = false
                findViewById<XmlCustomButton>(R.id.profitButton)!!.isClickable = true
                EventFacade.reportPosition(28000, 7)
            }
        })

        // Opens the full ranking screen with the current period, currency and account.
        findViewById<TextView>(R.id.assetRankMore)!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                EventFacade.reportPosition(28000, 4)
                val intent = Intent(this@AnalysisAssetActivity, AnalysisRankActivity::class.java)
                intent.putExtra(AnalysisRankActivity.extraPeriod, period)
                intent.putExtra(AnalysisRankActivity.extraCurrency, currency)
                intent.putExtra(OrderActionListener.EXTRA_ACCOUNT_VALUE, account)
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.assetGainExplain)!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                showAlgorithmDialog()
            }
        })

        // The three index labels use the activity itself as their click listener, which routes
        // them to onClick below.
        findViewById<TextView>(R.id.assetIndexHS300)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.assetIndexHKHSI)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.assetIndexSNP500)!!.setOnClickListener(this)
    }

    /**
     * Only the index labels reach here. The asset reload passes false, so changing the index does
     * not show the update-date bar again.
     */
    override fun onClick(v: View?) {
        updateIndexSelection(v)
        loadAssetData(period, currency, indexId, false)
    }

    /**
     * Resets all three radio icons to empty, then fills only the clicked one. A null view or
     * unmatched id leaves every icon empty and indexId unchanged. The track event still fires
     * either way, including the call made from initView.
     */
    private fun updateIndexSelection(v: View?) {
        findViewById<TextView>(R.id.assetIndexSNP500)
            .setCompoundDrawablesWithIntrinsicBounds(
                DisplayUtils.getThemeDrawable(R.attr.attr_icon_radio_button_empty, this),
                null,
                null,
                null
            )

        findViewById<TextView>(R.id.assetIndexHKHSI)
            .setCompoundDrawablesWithIntrinsicBounds(
                DisplayUtils.getThemeDrawable(R.attr.attr_icon_radio_button_empty, this),
                null,
                null,
                null
            )

        findViewById<TextView>(R.id.assetIndexHS300)
            .setCompoundDrawablesWithIntrinsicBounds(
                DisplayUtils.getThemeDrawable(R.attr.attr_icon_radio_button_empty, this),
                null,
                null,
                null
            )
        val assetChartView = findViewById<AssetChartView>(R.id.assetChartView)
        // Compares ids by reading each label's id back from its view, so each branch matches only
        // a tap on that label.
        when (v?.id) {
            findViewById<TextView>(R.id.assetIndexSNP500)!!.id -> {
                indexId = sp500Index

                findViewById<TextView>(R.id.assetIndexSNP500)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        DisplayUtils.getThemeDrawable(R.attr.attr_icon_radio_button_nasdaq, this),
                        null,
                        null,
                        null
                    )

                // Each index sets its own label, a two-color line and an area fill that fades into
                // the theme's chart background.
                assetChartView.indexInfoName = this.getString(R.string.market_snp_500) + ":"
                assetChartView.indexLineColor = intArrayOf(
                        Color.parseColor("#005CFF"),
                        Color.parseColor("#3AD0FF")
                    )
                assetChartView.indexAreaColor = intArrayOf(
                        Color.parseColor("#4D3799FC"),
                        ResourceUtil.getThemeColor(R.attr.attr_assetchart_bg, this)
                    )
            }
            findViewById<TextView>(R.id.assetIndexHKHSI)!!.id -> {
                indexId = hangSengIndex

                findViewById<TextView>(R.id.assetIndexHKHSI)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        DisplayUtils.getThemeDrawable(R.attr.attr_icon_radio_button_hangseng, this),
                        null,
                        null,
                        null
                    )

                assetChartView.indexInfoName = this.getString(R.string.market_hangseng_index_short) + ":"
                assetChartView.indexLineColor = intArrayOf(
                        Color.parseColor("#8E22FF"),
                        Color.parseColor("#E74CFF")
                    )
                assetChartView.indexAreaColor = intArrayOf(
                        Color.parseColor("#4DE74CFF"),
                        ResourceUtil.getThemeColor(R.attr.attr_assetchart_bg, this)
                    )
            }
            findViewById<TextView>(R.id.assetIndexHS300)!!.id -> {
                indexId = hs300Index

                findViewById<TextView>(R.id.assetIndexHS300)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        DisplayUtils.getThemeDrawable(R.attr.attr_icon_radio_button_hs300, this),
                        null,
                        null,
                        null
                    )

                assetChartView.indexInfoName = this.getString(R.string.market_hushen_300_short) + ":"
                assetChartView.indexLineColor = intArrayOf(
                        Color.parseColor("#FF1419"),
                        Color.parseColor("#FF5135")
                    )
                assetChartView.indexAreaColor = intArrayOf(
                        Color.parseColor("#4DFC3D41"),
                        ResourceUtil.getThemeColor(R.attr.attr_assetchart_bg, this)
                    )
            }
        }

        // The event records the chart's current index label, such as the S&P name with its colon.
        val trackEvent = TrackEvent(28000, 5)
        trackEvent.addProperty("type", assetChartView.indexInfoName)
        EventFacade.reportEvent(trackEvent)
    }

    /**
     * Shows loading and fetches the summary and daily points for the given period, currency and
     * index. Every callback path hides loading again. isVisibility only controls whether the
     * update date is shown.
     */
    private fun loadAssetData(period: String?, currency: String, indexCode: String, isVisibility: Boolean) {
        showLoading()
        TradeGateway.getFundTransferInfo(
            account, period, currency, indexCode,
            object : HostBoundListener<AssetInfo>(this) {
                override fun onResponse(response: AssetInfo?) {
                    // A null response hides loading and returns without changing any view or
                    // assetSummary.
                    val assetInfo = response ?: run {
                        hideLoading()
                        return
                    }

                    if (isVisibility) {
                        showUpdateDate(assetInfo.lastModify)
                    }

                    // Stored so a later share can read pnl and twr from it.
                    assetSummary = assetInfo

                    // Known currency codes get a localized label. Any other code is shown as it
                    // is, so "EUR" becomes the title followed by (EUR).
                    val categoryTitle = when (assetInfo.currency) {
                        usdCurrency -> String.format("%s(%s)", getString(R.string.analysis_total_pnl), getString(R.string.common_currency_usd))
                        hkdCurrency -> String.format("%s(%s)", getString(R.string.analysis_total_pnl), getString(R.string.common_currency_hkd))
                        chnCurrency -> String.format("%s(%s)", getString(R.string.analysis_total_pnl), getString(R.string.common_currency_cny))
                        else -> String.format("%s(%s)", getString(R.string.analysis_total_pnl), assetInfo.currency)
                    }
                    findViewById<DINTextView>(R.id.assetPnlTitle)!!.text = categoryTitle
                    val config = colorConfig
                    // Values use two decimals and a plus sign only when positive. A pnl of 1234.5
                    // shows "+1234.50", -3 shows "-3.00", 0 shows "0.00", and a twr of 5.2 shows
                    // "+5.20%".
                    if (config != null) {
                        findViewById<DINTextView>(R.id.assetPnlValue)!!.text =
                            String.format("%s%.2f", if (assetInfo.pnl > 0) "+" else "", assetInfo.pnl)
                        findViewById<DINTextView>(R.id.assetPnlValue)!!.setTextColor(config.resolveCode(assetInfo.pnl))

                        findViewById<DINTextView>(R.id.assetTwrValue)!!.text = String.format("%s%.2f%%", if (assetInfo.twr > 0) "+" else "", assetInfo.twr)
                        findViewById<DINTextView>(R.id.assetTwrValue)!!.setTextColor(config.resolveCode(assetInfo.twr))
                    }

                    //处理总资产数据和指数数据
                    var assetList = ArrayList<PointInfo>()
                    var indexList = ArrayList<PointInfo>()
                    // Points are parsed only when daily is a JsonObject holding "account" and
                    // "index" arrays. Otherwise both lists stay empty, the percentage chart is not
                    // refreshed, and the value chart still receives the empty list.
                    if (assetInfo.daily is JsonObject) {
                        assetList =
                            GsonHolder.defaultGson().fromJson(
                                (assetInfo.daily as JsonObject).getAsJsonArray("account"), AccountPointTypeToken().type
                            )
                        findViewById<AssetChartView>(R.id.assetChartView).assetInfoList = assetList
                        // The index series uses its own type token, which has the same element
                        // type as the account one.
                        indexList = GsonHolder.defaultGson().fromJson(
                            (assetInfo.daily as JsonObject).getAsJsonArray("index"),
                            IndexPointTypeToken().type
                        )
                        findViewById<AssetChartView>(R.id.assetChartView).indexInfoList = indexList
                        findViewById<AssetChartView>(R.id.assetChartView)!!.refreshChart()
                    }

                    // The index selector is shown only when both the account and index series have
                    // points.
                    if (indexList.isNotEmpty() && assetList.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.assetIndexLayout)!!.visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.assetIndexLayout)!!.visibility = View.GONE
                    }
                    findViewById<AssetValueChartView>(R.id.assetValueChartView).assetInfoList = assetList
                    findViewById<AssetValueChartView>(R.id.assetValueChartView)!!.invalidateGradient()

                    hideLoading()

                    // Here period is the loadAssetData parameter. The advertisement appears only
                    // for accounts where isPtAccount is true, viewing LAST_MONTH.
                    if (account.isPtAccount() && period == lastMonthPeriod) {
                        renderAdvertisement(assetInfo.twr)
                    } else {
                        findViewById<XmlCustomRelativeLayout>(R.id.advertising_view)!!.visibility = View.GONE
                    }
                }

                // On error, both charts are emptied and redrawn and the index selector is hidden.
                // assetSummary keeps its previous value, so sharing still uses the last good
                // summary.
                override fun onErrorResponse(error: SNBFClientException?) {
                    ErrorNotifier.reportError(error)
                    findViewById<AssetChartView>(R.id.assetChartView).assetInfoList = ArrayList()
                    findViewById<AssetChartView>(R.id.assetChartView).indexInfoList = ArrayList()
                    findViewById<AssetChartView>(R.id.assetChartView)!!.refreshChart()
                    findViewById<LinearLayout>(R.id.assetIndexLayout)!!.visibility = View.GONE
                    findViewById<AssetValueChartView>(R.id.assetValueChartView).assetInfoList = ArrayList()
                    findViewById<AssetValueChartView>(R.id.assetValueChartView)!!.invalidateGradient()
                    hideLoading()
                }
            })
    }

    /**
     * Fetches the ranking for the given type and renders it. On error the failure is only reported
     * and the rows already shown stay in place.
     */
    private fun loadRankLists(type: String, period: String?, currency: String) {
        TradeGateway.getAssetRanks(
            account, type, period, currency, 1, 5,
            object : HostBoundListener<ArrayList<AssetRankInfo>>(this) {
                override fun onResponse(response: ArrayList<AssetRankInfo>?) {
                    renderRankList(response)
                }

                override fun onErrorResponse(error: SNBFClientException?) {
                    ErrorNotifier.reportError(error)
                }
            })
    }

    /**
     * Rebuilds the rows from scratch. A null or empty list shows the empty view instead.
     */
    private fun renderRankList(ranks: List<AssetRankInfo>?) {
        findViewById<LinearLayout>(R.id.assetRankLayout)!!.removeAllViews()
        if (ranks == null || ranks.isEmpty()) {
            findViewById<TextView>(R.id.assetRankEmptyView)!!.visibility = View.VISIBLE
            return
        }
        findViewById<TextView>(R.id.assetRankEmptyView)!!.visibility = View.GONE
        var isFirst = true
        // Bars are scaled against the first item's totalPnl: weight = totalPnl / maxRank * 87.5 +
        // 12.5. With a first value of 200, that item gets 100 and an item of 100 gets 56.25.
        val maxRank = ranks[0].totalPnl
        for (item in ranks) {
            val context = this
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.xy_trade_widget_analysis_asset_item,
                null,
                false
            )

            (itemView.findViewById<View>(R.id.assetItemStockName) as TextView).text =
                StockUtils.formatName(item.name, item.type)

            // Only the first row hides its divider line.
            if (isFirst) {
                isFirst = false
                itemView.findViewById<View>(R.id.line).visibility = View.GONE
            }

            val itemSymbolTextView =
                (itemView.findViewById<View>(R.id.assetItemStockSymbol) as TextView)
            itemSymbolTextView.text = StockUtils.formatSymbol(item.name, item.symbol, item.type)

            // When no icon is returned, the symbol text is left without a drawable.
            val icon = TradeViewUtil.getSymbolIcon(item.etype, item.symbol, item.securityType, context)
            if (icon != null) {
                itemSymbolTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            }

            (itemView.findViewById<View>(R.id.assetItemChange) as TextView).also {
                it.text = String.format(
                    "%s%s", if (item.totalPnl > 0) "+" else "",
                    NumberFormatUtils.formatDouble(item.totalPnl)
                )
                it.setTextColor(colorConfig!!.resolveCode(item.totalPnl))
            }

            (itemView.findViewById<View>(R.id.assetItemBar) as XmlCustomTextView).also {
                // The bar's gradient follows the sign of totalPnl through getGradientRes.
                it.setBackgroundResource(getGradientRes(item.totalPnl))
                val weight = (item.totalPnl / maxRank * 87.5 + 12.5)
                //条形长度以12.5为基础，按与首项的比例增加
                it.layoutParams = LinearLayout.LayoutParams(
                    0,
                    DisplayUtils.dipToPx(context, 4f).toInt(),
                    weight.toFloat()
                )
            }

            findViewById<LinearLayout>(R.id.assetRankLayout)!!.addView(itemView)
        }


    }

    /**
     * Skips a timestamp of 0. Otherwise it shows the date as yyyy-MM-dd in GMT+8, fades the bar in
     * over 300 ms, and then fades it out and hides it.
     */
    fun showUpdateDate(timeStamp: Long) {
        if (timeStamp == 0L) {
            return
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+8:00")
        findViewById<TextView>(R.id.updateBar)!!.text = String.format(
            "%s: %s",
            this.getString(R.string.order_latest_update_date),
            dateFormat.format(Date(timeStamp))
        )

        val fadeIn = ValueAnimator.ofFloat(0f, 1f)
        fadeIn.duration = 300L
        fadeIn.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                findViewById<TextView>(R.id.updateBar)!!.alpha = value
                if (value == 1f) {
                    // The bar becomes VISIBLE only when the alpha reaches exactly 1.
                    findViewById<TextView>(R.id.updateBar)!!.visibility = View.VISIBLE
                }
            }
        })

        fadeIn.start()

        // The 1000 ms delay starts when the fade-in starts, so the bar stays fully opaque for
        // about 700 ms before the 300 ms fade-out.
        findViewById<TextView>(R.id.updateBar)!!.postDelayed(object : Runnable {
            override fun run() {
                val fadeOut = ValueAnimator.ofFloat(1f, 0f)
                fadeOut.duration = 300L
                fadeOut.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Float
                        findViewById<TextView>(R.id.updateBar)!!.alpha = value

                        if (value == 0f) {
                            findViewById<TextView>(R.id.updateBar)!!.visibility = View.GONE
                        }
                    }
                })
                fadeOut.start()
            }
        }, 1000L)
    }

    /**
     * A positive value gets the up gradient and a negative one the down gradient, with
     * isVersionChanged swapping the two. Zero always gets the default gradient.
     */
    fun getGradientRes(value: Double): Int {
        return when {
            value > 0.0 -> {
                if (colorConfig!!.isVersionChanged()) R.drawable.account_analysis_down_gradient
                else R.drawable.account_analysis_up_gradient
            }
            value < 0.0 -> {
                if (colorConfig!!.isVersionChanged()) R.drawable.account_analysis_up_gradient
                else R.drawable.account_analysis_down_gradient
            }
            else -> R.drawable.account_analysis_deault_gradient
        }
    }

    /**
     * A fixed-text dialog that explains how total profit and the return rate are computed.
     */
    private fun showAlgorithmDialog() {
        CommonDialog.create(this)
            .setTitleText("算法说明")
            .setContent(
                "总盈亏额是根据所选时间范围内，账户每天的资产变动值进行加总，并排除账户出入金对盈亏的影响。\n" +
                        "\n" +
                        "收益率采用了时间加权算法(TWR)，不受期间账户出入金的影响。\n" +
                        "\n" +
                        "某一天的收益率 = 当天结束的账户资产/(当前起始的账户资产+现金变动)-1。\n" +
                        "\n" +
                        "某一段时间内的收益率 = [(1+第一天的收益率)*(1+第二天的收益率)*…-1] * 100。"
            )
            .setMidButtonTextColor(ResourceUtil.getColor(R.color.light_blue))
            .setMidButton("我知道了")
            .show()
    }

    /**
     * Shows the advertisement only when AdvertisingStatusHelper finds an active item for the given
     * twr, using the item's "tip" as text and "link" as target. Event 6002/2 is reported when it
     * is shown and 6002/1 on each click, both with the same track params.
     */
    private fun renderAdvertisement(twr: Double) {
        val edgeInfo = AdvertisingStatusHelper.findActiveItem(1, twr)
        if (edgeInfo != null) {
            val link = JsonFieldReader.getString(edgeInfo, "link")
            val trackParams = AdvertisingStatusHelper.buildTrackParams(3, link)

            findViewById<XmlCustomRelativeLayout>(R.id.advertising_view)!!.visibility = View.VISIBLE
            findViewById<XmlCustomTextView>(R.id.advertising_text)!!.text = JsonFieldReader.getString(edgeInfo, "tip")
            findViewById<XmlCustomRelativeLayout>(R.id.advertising_view)
                .setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        DefaultUrlOpener.open(this@AnalysisAssetActivity, link)
                        val trackEvent = TrackEvent(6002, 1)
                        trackEvent.setAttach(trackParams)
                        EventFacade.reportEvent(trackEvent)
                    }
                })

            val trackEvent = TrackEvent(6002, 2)
            trackEvent.setAttach(trackParams)
            EventFacade.reportEvent(trackEvent)
        } else {
            findViewById<XmlCustomRelativeLayout>(R.id.advertising_view)!!.visibility = View.GONE
        }
    }

    /**
     * These string values are sent to TradeGateway and compared against response fields such as
     * AssetInfo.currency.
     */
    companion object {
        val extraCurrencyKey = "extra_currency"

        val lastWeekPeriod = "LAST_WEEK"
        val lastMonthPeriod = "LAST_MONTH"
        val last3MonthPeriod = "LAST_3_MONTH"
        val last6MonthPeriod = "LAST_6_MONTH"
        val thisYearPeriod = "THIS_YEAR"
        val allPeriod = "ALL"

        val profitType = "PROFIT"
        val lossType = "LOSS"

        private val sp500Index = "SP500"
        private val hangSengIndex = "HKHSI"
        private val hs300Index = "SH000300"

        val usdCurrency = "USD"
        val hkdCurrency = "HKD"
        val chnCurrency = "CHN"
    }
}
