/*
 * Runs the order entry screen for one trading account. It shows the chosen instrument's quote,
 * depth bar, margin, preview and option payoff sections, and swaps an order-type fragment into a
 * container that takes the order inputs. Intent extras seed the starting quote, depth, type, side
 * and amount. From then on, presenter callbacks such as onQuoteUpdated, onStockInfo and
 * onDeedsLoaded replace that state and redraw the views. Two heartbeat pollers fetch quote and
 * depth for the held quote, and EventBus subscribers apply pushed quotes, depth and order status.
 * onResume starts a one-second presenter refresh and the pollers, and onPause stops both.
 */
package com.sollenex.xueying.trade

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rensara.framework.router.DefaultUrlOpener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.GsonHolder
import com.sollenex.gear.common.HostUrls
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AutoResizeTextView
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.commonui.widget.OrderSelectPopup
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.view.pankou.HorizontalPankouBar
import com.sollenex.temp.stock.HeartbeatController
import com.sollenex.temp.stock.PankouLoader
import com.sollenex.temp.stock.PankouRequestParams
import com.sollenex.temp.stock.QuoteRequestParams
import com.sollenex.temp.stock.QuoteUpdateEvent
import com.sollenex.temp.stock.QuoteUpdateHours
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.StockTradePankou
import com.sollenex.temp.stock.TradeDetailLoader
import com.sollenex.temp.stock.tradedata.PankouHolder
import com.sollenex.util.StockUtils
import com.sollenex.privilege.model.UserPrivilegeManager
import com.sollenex.android.base.util.ChartScaler
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.XYModuleMVPBaseActivity
import com.sollenex.xueying.trade.callback.TradeCallbacks
import com.sollenex.xueying.trade.fragment.BaseOrderFragment
import com.sollenex.xueying.trade.fragment.OrderListBottomFragment
import com.sollenex.xueying.trade.model.HoldingInfo
import com.sollenex.xueying.trade.model.IbMargin
import com.sollenex.xueying.trade.model.OrderPageSetting
import com.sollenex.xueying.trade.model.Preview
import com.sollenex.xueying.trade.model.SymbolRequest
import com.sollenex.xueying.trade.model.TradableStockInfo
import com.sollenex.xueying.trade.model.TrustDeed
import com.sollenex.xueying.trade.order.OrderPresenterImpl
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp
import com.sollenex.xueying.trade.util.StockConverter
import com.sollenex.xueying.trade.util.TradeViewUtil
import com.sollenex.xueying.trade.view.OptionBenefitLineChart
import com.sollenex.xueying.trade.view.OrderTitleBar
import com.sollenex.xueying.trade.view.ReminderMessageStateBar
import com.sollenex.xueying.trade.view.TradeOrderView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription
import rx.functions.Action0

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * 下单页（v2）
 */
open class OrderFullActivityV2 : XYModuleMVPBaseActivity<TradeCallbacks.TradeViewCallback>(), View.OnClickListener, TradeCallbacks.TradeDataListener, TradeOrderView, OrderActionListener {

    /**
     * Handle of the one-second refresh tick started in onResume; kept so onPause and the next
     * onResume can cancel it, which keeps at most one tick running.
     */
    private var subscription: Subscription? = null

    // 订单类型下拉菜单
    private var orderTypePopMenu: OrderSelectPopup? = null

    //v2下单页面
    protected var orderFragment: BaseOrderFragment? = null

    // 卖出买入下拉菜单
    private var orderSidePopMenu: OrderSelectPopup? = null

    // 深度屏档位下拉列表
    private var pankouSizePopMenu: OrderSelectPopup? = null

    // 订单列表页面
    private var orderListFragment: Fragment? = null

    /**
     * Looked up at the end of initViews; updateReminderBar skips loading while this is still null.
     */
    private var reminderMessageStateBar: ReminderMessageStateBar? = null

    /**
     * Current instrument quote. It is null until one comes from the intent or onQuoteUpdated, and
     * while it is null most sections hide or tapping them shows a choose-stock toast.
     */
    protected var stockQuote: StockQuote? = null
    /**
     * Depth snapshot from the launching intent; it is only passed on when switchOrder opens the
     * other order screen.
     */
    private var pankouData: StockTradePankou? = null
    private var tradableStockInfo: TradableStockInfo? = null
    /**
     * Whether the action button is drawn enabled; set by setLoadingVisible and reused by
     * updateOrderSide so a side change keeps the button's state.
     */
    private var actionEnabled = false
    /**
     * Set once the symbol has been sent to the presenter from onResume; after that, onResume only
     * restarts polling.
     */
    private var symbolSent = false

    // 从其他页面传过来的交易数量
    private var pendingAmount: Int = 0

    /**
     * Both pollers are built with a 2000 ms loader and need params from requestQuotes before they
     * fetch anything for a symbol; updatePolling(true) clears those params.
     */
    private val pankouPoller = HeartbeatController(PankouLoader(2000L))
    private val quotePoller = HeartbeatController(TradeDetailLoader(2000L))
    /**
     * Reused request whose symbol is reset on every refreshQuoteViews and then serialized to JSON
     * for the reminder bar.
     */
    private val reminderModel: SymbolRequest = SymbolRequest()
    private val tradeConfig: ChartScaler = ChartScaler.getInstance()

    /**
     * Current order type key. createOrderFragment compares against it to decide whether to reuse
     * the fragment, and initFromIntent falls back to LIMIT when the intent has none.
     */
    protected var orderType: String = "LIMIT"
    /**
     * Current side key; updateOrderSide and updateActionButton treat anything other than BUY as
     * sell.
     */
    protected var orderSide: String = "BUY"

    /**
     * Parsed once, on first use in updateOrderType, from stored JSON. A missing or empty value
     * yields an empty list, so the preview header stays hidden. Storage changes made later are not
     * seen while this activity lives.
     */
    private val orderPageSettings: List<OrderPageSetting> by lazy {
        val json = XYTradeStorageHelp.getInstance().getString("order_page_setting", "")
        if (!TextUtils.isEmpty(json)) {
            GsonHolder.get().fromJson<List<OrderPageSetting>>(json, object : TypeToken<ArrayList<OrderPageSetting>>() {}.type)
        } else {
            ArrayList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_order_full_v2)
        // Intent fields must be read before initViews, which builds the first fragment from
        // orderType, orderSide and pendingAmount.
        initFromIntent()
        initViews()
        // Registration comes after the views exist, so a sticky depth event delivered at
        // registration finds the depth bar and fragment in place.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistered before super so no pushed event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Read from the intent on every access; the !! throws if the extra is missing, so the
     * launching intent must always carry the account.
     */
    override val account: TradeAccount
        get() = intent.getParcelableExtra(OrderActionListener.EXTRA_ACCOUNT_VALUE)!!

    override fun onPause() {
        super.onPause()
        // Stops both pollers but keeps their params, then cancels the refresh tick; onResume
        // restarts both.
        updatePolling(false)
        subscription?.unsubscribe()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume that has a quote, the symbol goes to the presenter and polling is
        // not started here. Later resumes restart polling with the held quote. With no quote at
        // all, neither happens.
        if (symbolSent) {
            startPolling()
        } else {
            stockQuote?.let {
                (presenter as TradeCallbacks.TradeViewCallback?)?.onSymbolChanged(it.symbol)
                symbolSent = true
            }
        }
        // Any earlier tick is cancelled first so repeated resumes never stack ticks. The new one
        // fires at once and then every second on the io worker, so onRefresh is called off the
        // main thread.
        subscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }
        subscription = ThreadPools.ioWorker.schedulePeriodically(Action0 {
            (presenter as TradeCallbacks.TradeViewCallback).onRefresh()
        }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Replaces the held quote, redraws the quote-dependent views and forwards the quote to the
     * presenter. It then stops both pollers, clears their params and starts them again, so
     * requestQuotes rebuilds the params from the new quote.
     */
    override fun onQuoteUpdated(q: StockQuote, stock: ChartStock) {
        hideLoading()
        stockQuote = q
        refreshQuoteViews()
        (presenter as TradeCallbacks.TradeViewCallback).onQuote(q)
        updatePolling(true)
        startPolling()
    }

    override fun createPresenter(): TradeCallbacks.TradeViewCallback {
        return OrderPresenterImpl(this, this, account)
    }

    /**
     * Cached for getTradableStockInfo, then pushed to the current fragment together with the
     * latest quote so it can redraw with both.
     */
    override fun onStockInfo(tradeInfo: TradableStockInfo) {
        tradableStockInfo = tradeInfo
        orderFragment?.setStockInfo(tradeInfo)
        orderFragment?.onQuoteUpdated(stockQuote)
    }

    override fun onDeedsLoaded(list: ArrayList<TrustDeed>) {
        val unfinishedCount = list.count { trustDeed -> !trustDeed.isFinished }
        var text = getString(R.string.order_orderlist)
        // Example: five deeds of which two are unfinished append (2/5) to the label text.
        text += "(" + unfinishedCount + "/" + list.size + ")"
        findViewById<TextView>(R.id.order_history_text)!!.text = text
        // Updates the list only if it exists; the cast assumes it is an OrderListBottomFragment.
        orderListFragment?.let { (it as OrderListBottomFragment).setTrustDeeds(list) }
    }

    /**
     * A null value leaves the three margin fields as they are and only toggles the section.
     * downArrow true shows the margin cell with the up arrow; false hides it with the down arrow.
     */
    override fun onDeedChanged(value: IbMargin?, downArrow: Boolean) {
        value?.let {
            // A null long or short margin figure is shown as --.
            findViewById<TextView>(R.id.margin_trade_value)!!.text = "${value.longMaintenanceMargin
                    ?: "--"}(做多)/${value.shortMargin
                    ?: "--"}(做空)"
            findViewById<TextView>(R.id.short_available_value)!!.text = NumberFormatUtils.formatInteger(value.shortAvailable)
            findViewById<TextView>(R.id.short_fee_rate_value)!!.text = value.shortFeeRate ?: "--"
        }
        val arrow = ResourceUtil.getThemeDrawable(if (downArrow) R.attr.attr_arrow_up else R.attr.attr_arrow_down, theme)
        findViewById<LinearLayout>(R.id.margin_cell)!!.visibility = if (downArrow) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.margin_header_arrow)!!.setImageDrawable(arrow)
    }

    /**
     * Opens the other order screen, passing the quote and depth when a quote is known and only the
     * account otherwise, then finishes this one with a fade. When TradeNavigator reports a
     * paper-trading account, nothing happens.
     */
    open fun switchOrder() {
        if (!TradeNavigator.isPtAccount()) {
            val stock = stockQuote
            val orderIntent: Intent = if (stock == null) {
                OrderFullActivity.newAccountIntent(this, account)
            } else {
                OrderFullActivity.newOrderIntent(this,
                        stock,
                        pankouData,
                        null,
                        null,
                        null,
                        0,
                        account)
            }
            startActivity(orderIntent)
            finish()
            overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out)
        }
    }

    /**
     * The message itself is not shown; an error only triggers another presenter refresh.
     */
    override fun showErrorMessage(message: String?) {
        (presenter as TradeCallbacks.TradeViewCallback?)?.onRefresh()
    }

    override fun getTradableStockInfo(): TradableStockInfo? {
        return tradableStockInfo
    }

    /**
     * Only records whether the action button is enabled and redraws it for the current side.
     */
    override fun setLoadingVisible(value: Boolean) {
        actionEnabled = value
        updateActionButton(orderSide, actionEnabled)
    }

    /**
     * Opens the preview section first, then fills it. Any null figure shows as --, and the error
     * banner appears only when the preview carries text.
     */
    override fun showAccountInfo(accountInfo: Preview) {
        setEditable(true)
        findViewById<TextView>(R.id.initmargin_change)!!.text = accountInfo.initMarginDiff ?: "--"
        findViewById<TextView>(R.id.initmargin)!!.text = accountInfo.initMargin ?: "--"
        findViewById<TextView>(R.id.maintmargin_change)!!.text = accountInfo.maintMarginDiff ?: "--"
        findViewById<TextView>(R.id.maintmargin)!!.text = accountInfo.maintMargin ?: "--"
        if (accountInfo.text != null) {
            findViewById<TextView>(R.id.preview_error_text)!!.text = accountInfo.text
            findViewById<RelativeLayout>(R.id.preview_error)!!.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.preview_error)!!.visibility = View.GONE
        }
    }

    override fun showOrderInfo(orderInfo: HoldingInfo) {
        // Opens the payoff section first, which also scrolls it into view. stockQuote is read with
        // !! below, so this must only run while a quote is held.
        setHistoryVisible(true)
        val marketValue = orderInfo.marketValue
        val multiplier = stockQuote!!.contractSize.toDouble()
        val totalCost = orderInfo.averageCost
        val strikePrice = stockQuote!!.strikePrice
        val benefitBalancePrice: Double
        val putIndicator = stockQuote!!.putCallInd
        val symbol = orderInfo.symbol
        val mostObtain: String
        val mostLoss: String
        val lossPoint: String
        // The branch is chosen by comparing BUY with orderInfo.symbol; any other value takes the
        // sell layout and formulas.
        if (TextUtils.equals("BUY", symbol)) {
            findViewById<ImageView>(R.id.category_image_view)!!.setImageResource(R.drawable.icon_circle_blue)
            findViewById<TextView>(R.id.most_obtain_loss_text)!!.text = "最大亏损点(正股股价)"
            findViewById<TextView>(R.id.category_text_name)!!.text = "盈亏曲线"
            val categoryText = if (TextUtils.equals("C", putIndicator)) {
                "买入看涨期权"
            } else {
                "买入看跌期权"
            }
            findViewById<TextView>(R.id.category_text)!!.text = categoryText
            // Break-even is strike plus marketValue for C and strike minus marketValue otherwise.
            // With strike 100 and marketValue 5, that gives 105 or 95.
            benefitBalancePrice = if (TextUtils.equals("C", putIndicator)) {
                strikePrice + marketValue
            } else {
                strikePrice - marketValue
            }
            lossPoint = StockUtils.formatNumber(strikePrice)
            // Buy side: gain is unbounded for C; otherwise it is multiplier × averageCost ×
            // (strike − marketValue). For example, 100 × 2 × 95 gives 19000.0.
            mostObtain = if (TextUtils.equals("C", putIndicator)) {
                "+∞"
            } else {
                (multiplier * totalCost * (strikePrice - marketValue)).toString()
            }
            // Loss text is a minus sign followed by averageCost × multiplier × marketValue. For
            // example, 2 × 100 × 5 gives -1000.0.
            mostLoss = if (TextUtils.equals("C", putIndicator)) {
                "-${(totalCost * multiplier * marketValue).toString()}"
            } else {
                "-${(totalCost * multiplier * marketValue).toString()}"
            }
        } else {
            findViewById<TextView>(R.id.most_obtain_loss_text)!!.text = "最大盈利点(正股股价)"
            findViewById<ImageView>(R.id.category_image_view)!!.setImageResource(R.drawable.icon_circle_orange)
            findViewById<TextView>(R.id.category_text_name)!!.text = "盈亏收益曲线"
            val categoryText = if (TextUtils.equals("C", putIndicator)) {
                "卖出看涨期权"
            } else {
                "卖出看跌期权"
            }
            findViewById<TextView>(R.id.category_text)!!.text = categoryText
            // Same break-even rule as the buy side: strike plus marketValue for C, minus it
            // otherwise.
            benefitBalancePrice = if (TextUtils.equals("C", putIndicator)) {
                strikePrice + marketValue
            } else {
                strikePrice - marketValue
            }
            lossPoint = StockUtils.formatNumber(strikePrice)
            // Sell side: gain is multiplier × averageCost × marketValue. Loss is unbounded for C;
            // otherwise it is minus averageCost × multiplier × (strike − marketValue).
            mostObtain = (multiplier * totalCost * marketValue).toString()
            mostLoss = if (TextUtils.equals("C", putIndicator)) {
                "-∞"
            } else {
                "-${(totalCost * multiplier * (strikePrice - marketValue)).toString()}"
            }
        }
        findViewById<TextView>(R.id.benefit_balance_point)!!.text = StockUtils.formatNumber(benefitBalancePrice)
        findViewById<TextView>(R.id.most_loss_point)!!.text = lossPoint
        // Finite values pass through BigDecimal.toPlainString, so a Double string in exponent form
        // such as 1.0E7 becomes 10000000 before formatting. The infinity labels are shown as they
        // are.
        if (mostObtain.contains("∞")) {
            findViewById<TextView>(R.id.most_obtain_value)!!.text = mostObtain
        } else {
            findViewById<TextView>(R.id.most_obtain_value)!!.text = NumberFormatUtils.formatPreciseString(StringBuffer(BigDecimal(mostObtain).toPlainString()).toString())
        }
        if (mostLoss.contains("∞")) {
            findViewById<TextView>(R.id.most_loss_value)!!.text = mostLoss
        } else {
            findViewById<TextView>(R.id.most_loss_value)!!.text = NumberFormatUtils.formatPreciseString(StringBuffer(BigDecimal(mostLoss).toPlainString()).toString())
        }

        // The chart gets the side, the call/put indicator, the break-even as costPrice, the strike
        // as both note and marketPrice, and the two labels.
        val benefitData = OptionBenefitLineChart.BenefitData()
        benefitData.action = symbol
        benefitData.type = putIndicator
        benefitData.costPrice = benefitBalancePrice
        benefitData.note = lossPoint
        benefitData.upperLabel = mostObtain
        benefitData.lowerLabel = mostLoss
        benefitData.marketPrice = strikePrice

        // For a bought call, upperLabel becomes the text after the minus in mostLoss. For example,
        // -1000.0 splits into an empty string and 1000.0, so 1000.0 is used.
        if (TextUtils.equals("BUY", symbol) && TextUtils.equals("C", putIndicator)) {
            val split = mostLoss.split("-") // 切割
            benefitData.upperLabel = split[1] //最大收益值
        }
        // For a sold call, lowerLabel becomes mostObtain with a leading minus. For example, 500.0
        // becomes -500.0.
        if (TextUtils.equals("SELL", symbol) && TextUtils.equals("C", putIndicator)) {
            benefitData.lowerLabel = "-$mostObtain" //最大损失值
        }
        // Set on every call; each call replaces the previous listener on the help link.
        findViewById<TextView>(R.id.look_for_help)!!.setOnClickListener {
            DefaultUrlOpener.open(this, "https://broker.example/help/options")
        }
        findViewById<OptionBenefitLineChart>(R.id.option_benefit_line_chart)!!.setData(benefitData)
    }

    /**
     * Toggles the preview cell and its arrow; used both to open the section from showAccountInfo
     * and to collapse it.
     */
    override fun setEditable(value: Boolean) {
        val arrow = ResourceUtil.getThemeDrawable(if (value) R.attr.attr_arrow_up else R.attr.attr_arrow_down, theme)
        findViewById<LinearLayout>(R.id.preview_cell)!!.visibility = if (value) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.preview_header_arrow)!!.setImageDrawable(arrow)
    }

    /**
     * Toggles the payoff cell and its arrow.
     */
    override fun setHistoryVisible(b: Boolean) {
        val arrow = ResourceUtil.getThemeDrawable(if (b) R.attr.attr_arrow_up else R.attr.attr_arrow_down, theme)
        findViewById<LinearLayout>(R.id.benefit_cell)!!.visibility = if (b) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.benefit_header_arrow)!!.setImageDrawable(arrow)
        // When opening, the cell takes focus and the scroll view scrolls to the bottom in a posted
        // runnable, after layout, so the newly visible cell comes into view.
        if (b) {
            findViewById<LinearLayout>(R.id.benefit_cell)!!.isFocusable = true
            findViewById<LinearLayout>(R.id.benefit_cell)!!.isFocusableInTouchMode = true
            findViewById<LinearLayout>(R.id.benefit_cell)!!.requestFocus()
            findViewById<LinearLayout>(R.id.benefit_cell)!!.requestFocusFromTouch()
            findViewById<ScrollView>(R.id.scroll_view)!!.post { findViewById<ScrollView>(R.id.scroll_view)!!.fullScroll(View.FOCUS_DOWN) }
        }
    }

    /**
     * Request code 100 is the stock search started by openStockSearch, and 101 is the settings
     * screen started from the action bar. Cancelled results and other codes are ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            data?.let {
                val stockJson = it.getStringExtra("result_json_stock")
                // A missing or empty stock JSON is ignored.
                if (!TextUtils.isEmpty(stockJson)) {
                    val stock = GsonHolder.get().fromJson(stockJson, Stock::class.java)
                    onStockSelected(stock)
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // switchOrder may finish this screen; updatePankouBar still runs and rereads whether
            // depth should be displayed.
            switchOrder()
            updatePankouBar()
        }
    }

    /**
     * Missing type and side fall back to LIMIT and BUY. A missing amount reads as 0, which
     * createOrderFragment treats as no amount.
     */
    open fun initFromIntent() {
        stockQuote = intent.getParcelableExtra("extra_stock")
        pankouData = intent.getParcelableExtra("extra_pankou")
        orderType = intent.getStringExtra("extra_order_type") ?: "LIMIT"
        orderSide = intent.getStringExtra("extra_order_side") ?: "BUY"
        pendingAmount = intent.getIntExtra("extra_amount", 0)
        // A list fragment is created up front so onDeedsLoaded has a target. The list button may
        // replace it with the one already attached under its tag.
        orderListFragment = OrderListBottomFragment.Factory.create(account)
    }

    /**
     * Order matters: listeners and quote views are set up before the first fragment is built.
     * Because refreshQuoteViews runs before the reminder bar is looked up, its first reminder load
     * is skipped. The one-time tip dialog comes last.
     */
    open fun initViews() {
        initActionBar()
        bindClickListeners()
        refreshQuoteViews()
        switchOrderFragment(orderType)
        reminderMessageStateBar = findViewById(R.id.reminder_message_state_bar)
        showTipDialogIfNeeded()
    }

    private fun initActionBar() {
        hideActionBar()
        initAccountHeader()
    }

    private fun initAccountHeader() {
        // Paper accounts only: the title is enlarged, the account name and icon are shown, and the
        // description, settings and margin entries are hidden.
        if (account.isPtAccount()) {
            val paperAccount = account as PaperAccount
            findViewById<TextView>(R.id.order_title_default_text)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            findViewById<LinearLayout>(R.id.subtitle)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.account_name)!!.text = paperAccount.accountClassName
            findViewById<ImageView>(R.id.account_icon)!!.setImageResource(paperAccount.accountIconResId())
            findViewById<ImageButton>(R.id.action_bar_order_description)?.visibility = View.GONE
            findViewById<ImageButton>(R.id.action_bar_trade_setting)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.margin_header)?.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.action_bar_back)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.order_search_container)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.order_type_container)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.order_side_container)!!.setOnClickListener(this)
        findViewById<ImageButton>(R.id.action_bar_trade_setting)!!.setOnClickListener(this)
        findViewById<ImageButton>(R.id.action_bar_order_description)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.margin_header)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.preview_header)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.benefit_header)!!.setOnClickListener(this)
        findViewById<XmlCustomTextView>(R.id.order_action_button)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.order_list_button)!!.setOnClickListener(this)
        // Pull-to-refresh only. Each pull refreshes the fragment's order data and the presenter,
        // then ends the spinner after 100 ms.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            orderFragment?.refreshOrder()
            (presenter as TradeCallbacks.TradeViewCallback?)?.onRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(100)
        }
    }

    /**
     * Redraws every quote-dependent part from stockQuote: title bar, depth bar, name, reminder
     * bar, option tip, and margin and payoff headers. It ends by collapsing the margin cell and
     * reapplying the side, which also redraws the action button and updates the fragment.
     */
    private fun refreshQuoteViews() {
        if (stockQuote == null) {
            findViewById<OrderTitleBar>(R.id.order_title_quote_bar)!!.visibility = View.GONE
            findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.visibility = View.GONE
        } else {
            findViewById<OrderTitleBar>(R.id.order_title_quote_bar)!!.visibility = View.VISIBLE
            findViewById<OrderTitleBar>(R.id.order_title_quote_bar)?.updateQuote(stockQuote!!)
            updatePankouBar()
            updateStockName()
        }
        // Reset first so that, with no quote, the reminder request carries an empty symbol rather
        // than the previous one.
        reminderModel.symbol = ""
        stockQuote?.let {
            reminderModel.symbol = it.symbol
        }
        updateReminderBar(reminderModel)
        // For type 7 the tip describes the option, unless expirationDate is 0, in which case a
        // fixed hint string is shown instead.
        if (stockQuote?.type == 7) {
            findViewById<TextView>(R.id.option_order_tip)?.visibility = View.VISIBLE
            var tip = NumberFormatUtils.describeOption(stockQuote)
            if (stockQuote?.expirationDate == 0L) {
                tip = getString(R.string.tip_trade_without_level2)
            }
            findViewById<TextView>(R.id.option_order_tip)?.text = tip
        } else {
            findViewById<TextView>(R.id.option_order_tip)?.visibility = View.GONE
        }
        // Paper accounts never see the margin header. Otherwise it is hidden for quote types 7, 32
        // and 50, and shown for any other quote or when there is no quote.
        if (account.isPtAccount()) {
            findViewById<RelativeLayout>(R.id.margin_header)?.visibility = View.GONE
        } else {
            val quote = stockQuote
            // 期权、类型 32 和 50 的品种不展示融资融券栏
            if (quote != null && (quote.type == 7 || quote.type == 32 || quote.type == 50)) {
                findViewById<RelativeLayout>(R.id.margin_header)?.visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.margin_header)?.visibility = View.VISIBLE
            }
        }
        val quote = stockQuote
        if (quote != null && StockUtils.isOption(quote.type)) {
            findViewById<RelativeLayout>(R.id.benefit_header)!!.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.benefit_header)!!.visibility = View.GONE
        }
        // Collapses the margin cell without touching its values.
        onDeedChanged(null, false)
        updateOrderSide(orderSide)
    }

    /**
     * bar加载提醒config
     * @param model
     */
    private fun updateReminderBar(model: SymbolRequest) {
        // The type check also skips the call while the bar is still null, as during the first
        // refreshQuoteViews from initViews. The request is sent as JSON under the key ORP.
        if (reminderMessageStateBar is ReminderMessageStateBar) {
            val modelJson = Gson().toJson(model)
            (reminderMessageStateBar as ReminderMessageStateBar).loadReminder("ORP", modelJson)
        }
    }

    /**
     * 切换订单类型时，加载对应的Fragment，刷新布局内容
     * @param newOrderType
     */
    protected fun switchOrderFragment(newOrderType: String) {
        // The view is attached to the fragment and the button is drawn disabled before the commit.
        // Page settings and the preview header are applied only when a quote is known.
        orderFragment = createOrderFragment(newOrderType)
        orderFragment?.setOrderView(this)
        setLoadingVisible(false)
        stockQuote?.let {
            orderFragment?.loadOrderPageSetting(it.type)
            updateOrderType(it.type)
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.order_fragment_container, orderFragment!!)
        // commit is asynchronous, so the fragment's views may not exist yet when this method
        // returns.
        fragmentTransaction.commit()
    }

    /**
     * 创建对应的Fragment
     */
    open fun createOrderFragment(newOrderType: String): BaseOrderFragment {
        // If the type is unchanged and a fragment exists, that fragment is returned as is, with no
        // title update or new args. On the first call from initViews, orderFragment is null, so a
        // fragment is built even though the type matches.
        if (this.orderType == newOrderType) {
            orderFragment?.let {
                return it
            }
        }
        orderType = newOrderType
        val args = Bundle()
        args.putInt("extra_order_version", 1001)
        args.putString("extra_order_side", orderSide)
        args.putParcelable(OrderActionListener.EXTRA_ACCOUNT_VALUE, account)
        // The outgoing fragment's orderCondition is carried into the new one's args, and the
        // outgoing fragment's inputs are cleared.
        if (orderFragment?.orderCondition != null) {
            args.putParcelable("extra_account_balance_info", orderFragment?.orderCondition as Parcelable?)
        }
        orderFragment?.clearInputs()
        // The amount from the launching intent goes to the first fragment built and is then
        // zeroed, so later type switches start without it.
        if (pendingAmount != 0) {
            args.putInt("extra_amount", pendingAmount)
            pendingAmount = 0
        }
        // This local shadows the field; switchOrderFragment assigns the field from the return
        // value. The five auction-style keys share one fragment, and any unknown key falls back to
        // the limit fragment and title.
        val orderFragment: BaseOrderFragment = if ("MARKET" == newOrderType) {
            findViewById<AutoResizeTextView>(R.id.order_type_text)!!.text = getString(R.string.order_mkt)
            MarketOrderFragment2.newInstance(args)
        } else if ("STOP" == newOrderType) {
            findViewById<AutoResizeTextView>(R.id.order_type_text)!!.text = getString(R.string.order_stp)
            StopOrderFragment.newInstance(args)
        } else if ("LIMIT" == newOrderType) {
            findViewById<AutoResizeTextView>(R.id.order_type_text)!!.text = getString(R.string.order_lmt)
            LimitOrderFragment2.newInstance(args)
        } else if ("TRAIL" == newOrderType) {
            findViewById<AutoResizeTextView>(R.id.order_type_text)!!.text = getString(R.string.order_trail_stp)
            TrailOrderFragment.newInstance(args)
        } else if ("MARKET_ON_OPENING" == newOrderType
                || "LIMIT_ON_CLOSE" == newOrderType
                || "AUCTION" == newOrderType
                || "MARKET_ON_CLOSE" == newOrderType
                || "LIMIT_ON_OPENING" == newOrderType) {
            findViewById<AutoResizeTextView>(R.id.order_type_text)!!.text = getString(R.string.order_auction)
            LimitOnOpeningFragment.newInstance(args)
        } else {
            findViewById<AutoResizeTextView>(R.id.order_type_text)!!.text = getString(R.string.order_lmt)
            LimitOrderFragment2.newInstance(args)
        }
        return orderFragment
    }

    /**
     * Built fresh on every tap, with the entry matching the fragment's class preselected. Limit
     * and market are always listed.
     */
    open fun createOrderTypeMenu(fragment: BaseOrderFragment?): OrderSelectPopup? {
        val context: Context = this
        val items: ArrayList<OrderSelectPopup.MenuItem2> = ArrayList()
        val limitItem = OrderSelectPopup.MenuItem2()
        limitItem.setKey("LIMIT")
        limitItem.setTitle(getString(R.string.order_lmt))
        limitItem.setDefaultSelected(fragment is LimitOrderFragment2)
        limitItem.setTextColor(resources.getColor(R.color.xy_primary_blue))
        limitItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(limitItem)
        val marketItem = OrderSelectPopup.MenuItem2()
        marketItem.setKey("MARKET")
        marketItem.setTitle(getString(R.string.order_mkt))
        marketItem.setDefaultSelected(fragment is MarketOrderFragment2)
        marketItem.setTextColor(resources.getColor(R.color.xy_primary_blue))
        marketItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(marketItem)
        // Non-paper accounts also get stop and trail entries. They get the auction entry too when
        // there is no quote or StockUtils.isHkStock holds for its type.
        if (!account.isPtAccount()) {
            if (stockQuote == null || StockUtils.isHkStock(stockQuote!!.type)) {
                val auctionItem = OrderSelectPopup.MenuItem2()
                auctionItem.setKey("LIMIT_ON_OPENING")
                auctionItem.setTitle(getString(R.string.order_auction))
                auctionItem.setDefaultSelected(fragment is LimitOnOpeningFragment)
                auctionItem.setTextColor(resources.getColor(R.color.xy_primary_blue))
                auctionItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                items.add(auctionItem)
            }
            val stopItem = OrderSelectPopup.MenuItem2()
            stopItem.setKey("STOP")
            stopItem.setTitle(getString(R.string.order_stp))
            stopItem.setDefaultSelected(fragment is StopOrderFragment)
            stopItem.setTextColor(resources.getColor(R.color.xy_primary_blue))
            stopItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
            items.add(stopItem)
            val trailItem = OrderSelectPopup.MenuItem2()
            trailItem.setKey("TRAIL")
            trailItem.setTitle(getString(R.string.order_trail_stp))
            trailItem.setDefaultSelected(fragment is TrailOrderFragment)
            trailItem.setTextColor(resources.getColor(R.color.xy_primary_blue))
            trailItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
            items.add(trailItem)
        }
        val menu = OrderSelectPopup(context, items)
        menu.setSingleSelect(true)
        menu.setItemClickListener(object : OrderSelectPopup.OnItemClickListener {
            override fun onPopMenuItemClick(key: String) {
                // Picking the current type does nothing. Any switch collapses the preview. Limit
                // and market collapse the payoff cell but keep its header; every other type hides
                // both header and cell.
                if (key != orderType) {
                    switchOrderFragment(key)
                    setEditable(false)
                    if (TextUtils.equals(key, "LIMIT") || TextUtils.equals(key, "MARKET")) {
                        setHistoryVisible(false)
                        findViewById<RelativeLayout>(R.id.benefit_header)!!.visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.benefit_cell)!!.visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.benefit_header)!!.visibility = View.GONE
                    }
                }
            }
        })
        return menu
    }

    /**
     * Two-entry side menu with the current side preselected; picking an entry goes through
     * updateOrderSide.
     */
    private fun createOrderSideMenu(orderSide: String): OrderSelectPopup {
        val context: Context = this
        val items: ArrayList<OrderSelectPopup.MenuItem2> = ArrayList()
        val buyItem = OrderSelectPopup.MenuItem2()
        buyItem.setKey("BUY")
        buyItem.setTitle(getString(R.string.order_buy))
        buyItem.setDefaultSelected("BUY" == orderSide)
        buyItem.setTextColor(resources.getColor(R.color.xy_primary_blue))
        buyItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(buyItem)
        val sellItem = OrderSelectPopup.MenuItem2()
        sellItem.setKey("SELL")
        sellItem.setTitle(getString(R.string.order_sell))
        sellItem.setDefaultSelected("SELL" == orderSide)
        sellItem.setTextColor(resources.getColor(R.color.xy_primary_blue))
        sellItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(sellItem)
        val menu = OrderSelectPopup(context, items)
        menu.setSingleSelect(true)
        menu.setItemClickListener(object : OrderSelectPopup.OnItemClickListener {
            override fun onPopMenuItemClick(key: String) {
                updateOrderSide(key)
            }
        })
        return menu
    }

    /**
     * Stores the side and relabels the selector and action button, adding a small HTML suffix for
     * paper accounts. It then redraws the button with the current actionEnabled and tells the
     * fragment about the new side.
     */
    private fun updateOrderSide(orderSide: String) {
        this.orderSide = orderSide
        val sideText = if ("BUY" == this.orderSide) {
            getString(R.string.order_buy)
        } else {
            getString(R.string.order_sell)
        }
        findViewById<TextView>(R.id.order_side_text)?.text = sideText
        findViewById<XmlCustomTextView>(R.id.order_action_button)?.let {
            if (account.isPtAccount()) {
                it.text = Html.fromHtml(sideText + "<small>(模拟)</small>")
            } else {
                it.text = sideText
            }
        }
        updateActionButton(this.orderSide, actionEnabled)
        orderFragment?.switchOrderSide(this.orderSide)
    }

    /**
     * BUY uses the blue gradient and any other side orange. Enabled gets the selector drawable,
     * white text and radius 25; disabled gets the disable drawable, translucent white text and
     * radius 0.
     */
    private fun updateActionButton(side: String, action: Boolean) {
        val drawableResId: Int = if ("BUY" == side) {
            if (action) R.drawable.bg_gradient_blu_full_radius_selector else R.drawable.bg_gradient_blu_full_radius_disable
        } else {
            if (action) R.drawable.bg_gradient_org_full_radius_selector else R.drawable.bg_gradient_org_full_radius_disable
        }
        findViewById<XmlCustomTextView>(R.id.order_action_button)?.setTextColor(resources.getColor(if (action) R.color.white else R.color.white_alpha))
        val params = findViewById<XmlCustomTextView>(R.id.order_action_button)!!.getXmlCustomViewParams()!!
        params.setNormalDrawable(resources.getDrawable(drawableResId, theme))
        params.setRadii(if (action) 25 else 0)
        findViewById<XmlCustomTextView>(R.id.order_action_button)?.setXmlCustomViewParams(params)
    }

    /**
     * The preview header is shown only when the first stored setting whose orderType equals the
     * current type, and whose type parses to stockType, has showPreviewV2 == 1. Otherwise header
     * and cell are hidden. A null stockType never matches. Integer.parseInt throws on a stored
     * type that is not a decimal integer.
     */
    private fun updateOrderType(stockType: Int?) {
        // 根据当前订单类型和品种的配置决定是否展示预览栏
        val matchedSettings: List<OrderPageSetting> = orderPageSettings.filter {
            it.orderType == orderType
                    && Integer.parseInt(it.type) == stockType
        }
        if (matchedSettings.isNotEmpty() && matchedSettings[0].showPreviewV2 == 1) {
            findViewById<RelativeLayout>(R.id.preview_header)!!.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.preview_header)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.preview_cell)!!.visibility = View.GONE
        }
    }

    /**
     * A stock of type -1 is ignored. With the auction fragment active and a stock for which
     * isHkStock is false, a dialog is shown and the symbol is kept. Otherwise the presenter gets
     * the new symbol; stockQuote itself changes only when onQuoteUpdated arrives.
     */
    private fun onStockSelected(stock: Stock?) {
        stock?.let {
            if (it.type != -1) {
                if (orderFragment is LimitOnOpeningFragment && !StockUtils.isHkStock(it.type)) {
                    showAuctionOnlyDialog()
                    return
                }
                (presenter as TradeCallbacks.TradeViewCallback).onSymbolChanged(it.symbol)
                orderFragment?.loadOrderPageSetting(it.type)
                updateOrderType(it.type)
            }
        }
    }

    /**更新股票名称*/
    private fun updateStockName() {
        // Options show only the name, other quotes the name and symbol, and with no quote the
        // label is cleared.
        stockQuote?.let {
            if (StockUtils.isOption(it.type)) {
                findViewById<DINTextView>(R.id.order_stock_name)!!.text = it.name.toString()
            } else {
                findViewById<DINTextView>(R.id.order_stock_name)!!.text = it.name.toString() + " " + it.symbol
            }
        } ?: run {
            findViewById<DINTextView>(R.id.order_stock_name)!!.text = ""
        }
    }

    /**
     * 刷新深度盘口栏：支持的品种在有 Level2 权限且设置为展示时显示，否则隐藏
     */
    private fun updatePankouBar() {
        // No quote, or an empty symbol, hides the bar and resets its contents.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote?.symbol)) {
            findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.visibility = View.GONE
            findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.resetBars()
            return
        }
        val type = stockQuote!!.type
        // The bar shows only for a supported type when the user has the depth privilege and the
        // display setting is on; the colors and the size listener are reapplied each time it is
        // shown.
        if (isPankouSupported(type)) {
            // 如果有权限，且被设置为展示，则展示盘口
            val hasPermission = UserPrivilegeManager.getInstance().supportsSide(type)
            val isDepthDisplayed = TradeViewUtil.isPankouDisplayed()
            if (hasPermission && isDepthDisplayed) {
                findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.visibility = View.VISIBLE
                findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.setStock(StockConverter.toChartStock(stockQuote))
                findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.setPriceColors(tradeConfig.getRiseColor(), tradeConfig.getFallColor(), tradeConfig.getFlatColor())
                findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.applyBarColors(
                        DisplayUtils.getThemeColor(R.attr.attr_blue, this),
                        DisplayUtils.getThemeColor(R.attr.attr_gold, this))
                // The size menu is built on the first tap and reused afterwards, so its
                // preselected entry is the size at that first tap.
                findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.setPankouSizeChooseListener(HorizontalPankouBar.SizeChooseListener { anchor, showSize ->
                    if (pankouSizePopMenu == null) {
                        pankouSizePopMenu = buildPankouSizeMenu(showSize)
                    }
                    pankouSizePopMenu?.showAtAnchor(anchor)
                })
            } else {
                findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.visibility = View.GONE
            }
        } else {
            findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.visibility = View.GONE
        }
    }

    /**
     * sizeConfigNames is read with !!, so the bar must exist and expose its names. Choosing an
     * entry sets that size on the bar.
     */
    private fun buildPankouSizeMenu(sizeText: String): OrderSelectPopup {
        val context: Context = this
        val sizeConfigNames = findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.sizeConfigNames!!
        val items: ArrayList<OrderSelectPopup.MenuItem2> = ArrayList()
        for (sizeName in sizeConfigNames) {
            val item = OrderSelectPopup.MenuItem2()
            item.setKey(sizeName)
            item.setTitle(sizeName)
            item.setDefaultSelected(TextUtils.equals(sizeText, sizeName))
            item.setTextColor(resources.getColor(R.color.xy_primary_blue))
            item.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
            items.add(item)
        }
        val menu = OrderSelectPopup(context, items)
        menu.setSingleSelect(true)
        menu.setItemClickListener(object : OrderSelectPopup.OnItemClickListener {
            override fun onPopMenuItemClick(key: String) {
                findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.setPankouSize(key)
            }
        })
        return menu
    }

    /**
     * Hong Kong stocks, funds and bonds qualify, except warrants and type 80.
     */
    private fun isPankouSupported(stockType: Int): Boolean {
        return (StockUtils.isHkStock(stockType)
                || StockUtils.isFund(stockType)
                || StockUtils.isBond(stockType))
                && !StockUtils.isWarrant(stockType)
                && stockType != 80
    }

    /**
     * requestQuotes sets params before the pollers start. With no quote or an empty symbol, the
     * pollers start with whatever params they already hold, which may be none.
     */
    private fun startPolling() {
        requestQuotes()
        pankouPoller.start()
        quotePoller.start()
    }

    /**
     * Stopping alone keeps the params for the next start. Clearing them as well, as onQuoteUpdated
     * does, means only params rebuilt by requestQuotes are used.
     */
    private fun updatePolling(clearParams: Boolean) {
        pankouPoller.stop()
        quotePoller.stop()
        if (clearParams) {
            pankouPoller.setParams(null)
            quotePoller.setParams(null)
        }
    }

    private fun requestQuotes() {
        val quote = stockQuote
        if (quote != null && !TextUtils.isEmpty(quote.symbol)) {
            // Both requests ask for 5 levels. The depth request also carries the broker-list
            // display setting, which is read on each call.
            val quoteParams = QuoteRequestParams(quote, 5)
            quotePoller.setParams(quoteParams)
            val orderParams = PankouRequestParams(quote,
                    true,
                    TradeViewUtil.isBrokerListDisplayed(),
                    5)
            pankouPoller.setParams(orderParams)
        }
    }

    /**
     * The result arrives in onActivityResult under request code 100, with the stock as JSON.
     */
    private fun openStockSearch() {
        val optionBundle = Bundle().apply {
            putBoolean("extra_is_order", true)
        }
        DefaultUrlOpener.openForResult(
                this, "/stock_search_for_trade", "", 100, null, optionBundle)
    }

    /**
     * Shown when the auction fragment is active and a stock without Hong Kong type is chosen; no
     * button listener is set here.
     */
    private fun showAuctionOnlyDialog() {
        CommonDialog.create(this)
                .setTitleText(getString(R.string.hint))
                .setContent(getString(R.string.order_auction_only_hk))
                .setRightButton(getString(R.string.confirm))
                .setLeftButton(getString(R.string.cancel))
                .show()
    }

    /**
     * 初始化时第一次展示弹窗
     */
    private fun showTipDialogIfNeeded() {
        // Defaults to true, so the tip shows until the user taps its image, which stores false.
        // The dialog cannot be cancelled, and if it has no window it is not shown and the flag
        // stays true.
        val shouldShowTip = XYTradeStorageHelp.getInstance().getBoolean("xy_display_order_v2_tip_key", true)
        if (!shouldShowTip) {
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_order_v2_tip)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ResourceUtil.getDrawable(R.color.transparent))
            dialog.setCancelable(false)
            dialog.findViewById<View>(R.id.image)!!.setOnClickListener {
                dialog.dismiss()
                XYTradeStorageHelp.getInstance().putBoolean("xy_display_order_v2_tip_key", false)
            }
            dialog.show()
        }
    }

    /**点击事件*/
    override fun onClick(v: View) {
        // Dispatches taps by view id; every id handled here was registered in bindClickListeners.
        val viewId = v.id
        if (viewId == R.id.action_bar_back) {
            onBackPressed()
        } else if (viewId == R.id.order_search_container) {
            openStockSearch()
        } else if (viewId == R.id.order_type_container) {
            // Menus are rebuilt on every tap so their entries match the current fragment, account
            // and quote.
            orderTypePopMenu = createOrderTypeMenu(orderFragment)
            orderTypePopMenu?.showAtAnchor(v)
        } else if (viewId == R.id.order_side_container) {
            val xOffset = DisplayUtils.dipToPxFloat(16f)
            orderSidePopMenu = createOrderSideMenu(orderSide)
            orderSidePopMenu?.showAtOffset(v, Gravity.LEFT, xOffset.toInt(), 0)
        } else if (viewId == R.id.action_bar_trade_setting) {
            // The settings result is handled in onActivityResult under request code 101.
            startActivityForResult(Intent(this, OrderSettingActivity::class.java), 101)
            EventFacade.reportPosition(26000, 25)
        } else if (viewId == R.id.action_bar_order_description) {
            val url = HostUrls.buildBrokerageUrl("/ib/orderTypeExplain")
            DefaultUrlOpener.open(this, url)
        } else if (viewId == R.id.margin_header) {
            // Toggle: an open margin cell is collapsed. Otherwise the symbol is sent to the
            // presenter, or a toast asks for a stock when there is none.
            if (findViewById<LinearLayout>(R.id.margin_cell)!!.visibility == View.VISIBLE) {
                onDeedChanged(null, false)
            } else {
                if (stockQuote?.symbol != null) {
                    (presenter as TradeCallbacks.TradeViewCallback?)?.onSymbolChanged(stockQuote!!.symbol)
                } else {
                    ErrorNotifier.showToast(R.string.xy_trade_choose_stock_tip)
                }
            }
        } else if (viewId == R.id.preview_header) {
            // The preview and payoff headers follow the same pattern: collapse if open, otherwise
            // ask the fragment to validate and show, or show a toast when there is no quote.
            if (findViewById<LinearLayout>(R.id.preview_cell)!!.visibility == View.VISIBLE) {
                setEditable(false)
            } else if (stockQuote != null) {
                orderFragment?.showOrderDetailIfValid()
            } else {
                ErrorNotifier.showToast(R.string.xy_trade_choose_stock_tip)
            }
        } else if (viewId == R.id.benefit_header) {
            if (findViewById<LinearLayout>(R.id.benefit_cell)!!.visibility == View.VISIBLE) {
                setHistoryVisible(false)
            } else if (stockQuote != null) {
                orderFragment?.showOrderInfoIfValid()
            } else {
                ErrorNotifier.showToast(R.string.xy_trade_choose_stock_tip)
            }
        } else if (viewId == R.id.order_action_button) {
            // Submission goes through the fragment: only when validateOrderParams passes is
            // onSideChanged called, with true for BUY.
            if (stockQuote == null) {
                ErrorNotifier.showToast(R.string.xy_trade_choose_stock_tip)
            } else {
                val currentFragment: BaseOrderFragment? = orderFragment
                if (currentFragment != null && currentFragment.validateOrderParams()) {
                    orderFragment?.onSideChanged(orderSide == "BUY")
                }
            }
        } else if (viewId == R.id.order_list_button) {
            // A list already attached under the tag is reused. A new one first gets the
            // presenter's current deeds, then is shown under that tag.
            orderListFragment = supportFragmentManager.findFragmentByTag("order_list_tag")
            if (orderListFragment == null) {
                orderListFragment = OrderListBottomFragment.Factory.create(account)
                (orderListFragment as OrderListBottomFragment).setTrustDeeds((presenter as TradeCallbacks.TradeViewCallback).trustDeeds)
            }
            (orderListFragment as OrderListBottomFragment).show(supportFragmentManager.beginTransaction(), "order_list_tag")
        }
    }

    /**
     * No-op; loading is driven by showLoading and hideLoading in onOrderStatusChanged, and the
     * button state by setLoadingVisible.
     */
    override fun setLoading(loading: Boolean) {
    }

    @Subscribe
    fun onOrderStatusChanged(event: ValueContainer.IntStringPair) {
        val message = event.label
        // 5 shows the loading state. 2, 3, 4 and 6 hide it and show, in turn, a success toast, a
        // failure dialog, an unknown-status dialog or a permission dialog. Any other value only
        // hides it.
        when (event.value) {
            2 -> {
                hideLoading()
                // Refreshes order data and resets the fragment before the success toast.
                orderFragment?.refreshOrder()
                orderFragment?.resetAfterOrder()
                ErrorNotifier.showToast(getString(R.string.tip_order_success))
            }
            3 -> {
                hideLoading()
                CommonDialog.createWithListener(this, null)
                        .setTitleText(getString(R.string.tip_order_failed))
                        .setContent(message).setContentGravity(Gravity.CENTER)
                        .setLeftButton(getString(R.string.common_ok))
                        .show()
            }
            4 -> {
                hideLoading()
                val tip = if (TextUtils.isEmpty(message)) {
                    resources.getString(R.string.tip_order_failed)
                } else {
                    message
                }
                // Whichever button is reported, the listener refreshes the order data and resets
                // the fragment.
                CommonDialog.createWithListener(this, CommonDialog.OnItemClickListener { _, _ ->
                    orderFragment?.refreshOrder()
                    orderFragment?.resetAfterOrder()
                }).setTitleText(getString(R.string.tip_order_status_unknown))
                        .setContent(tip)
                        .setContentGravity(Gravity.CENTER)
                        .setLeftButton(getString(R.string.common_ok))
                        .show()
            }
            5 -> {
                showLoading()
            }
            6 -> {
                hideLoading()
                val defaultTip = "您当前账户未开启该品类交易权限，可通过点击\"查询交易权限\"进行查看，并通过对应指引教程查看如何开通"
                val tip = if (TextUtils.isEmpty(message)) {
                    defaultTip
                } else {
                    message
                }
                val color = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this)
                // Only which == 2 opens the permission page; any other button does nothing here.
                // An empty message falls back to the fixed text above.
                CommonDialog.createWithListener(this, CommonDialog.OnItemClickListener { _, which ->
                    if (which == 2) {
                        DefaultUrlOpener.open(this, "https://securities.example/ib/tradeInquire")
                    }
                }).setTitleText("订单提交失败")
                        .setContent(tip)
                        .setContentGravity(Gravity.CENTER)
                        .setRightButton("去开启")
                        .setRightButtonTextColor(color)
                        .setLeftButton(getString(R.string.cancel))
                        .setLeftButtonTextColor(color)
                        .show()
            }
            else -> hideLoading()
        }
    }

    override fun onOrderHistoryButtonClick(view: View?) {
    }

    /**
     * Always false.
     */
    override fun isSubmitEnabled(): Boolean {
        return false
    }

    /**
     * 行情推送更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuotecUpdate(event: QuoteUpdateEvent?) {
        // A pushed quote is applied only when it is for the held symbol. Outside TRADING hours, or
        // when the event or hours is null, it is applied only if ChartUtils.isSameSybType holds
        // for the quote's type and subType.
        val q = stockQuote ?: return
        if (!TextUtils.equals(q.symbol, event?.quote?.symbol)) {
            return
        }
        if (event == null || event.hours == null || event.hours !== QuoteUpdateHours.TRADING) {
            if (!ChartUtils.isSameSybType(q.type, q.subType)) {
                return
            }
        }
        // Merges the pushed fields into the held quote and redraws only the title bar; the pollers
        // keep their own params.
        stockQuote?.updateQuotec(event?.quote)
        findViewById<OrderTitleBar>(R.id.order_title_quote_bar)?.updateQuote(stockQuote!!)
    }

    /**
     * 盘口推送更新
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun updatePankouList(event: PankouHolder) {
        // Sticky, so the last posted depth is also delivered at registration in onCreate. Depth
        // for another symbol is ignored.
        val pankou = event.pankou
        if (!TextUtils.equals(stockQuote?.symbol, event.id)) {
            return
        }
        // A null or empty item list leaves the bar and fragment unchanged. Otherwise the bar
        // redraws, and the fragment gets the first trade item.
        if (pankou != null && pankou.tradeItems != null && pankou.tradeItems.size != 0) {
            findViewById<HorizontalPankouBar>(R.id.horizontal_pankou_bar)?.updatePankou(pankou, StockConverter.toChartStock(stockQuote))
            orderFragment?.setPankouItem(pankou.tradeItems[0] as StockTradePankou.PankouTradeItem)
        }
    }

    companion object {
    }

}
