/*
 * Shows a Level-2 detail screen for one stock quote: a collapsible chart on top, a quote header,
 * and two switchable tab fragments below. onCreate reads the quote and starting tab from the
 * launch intent, builds the chart, restores or adds the tab fragments and binds a message service.
 * Once connected, that service is handed to a polling controller, which runs only between onResume
 * and onPause. Updates arrive as QuoteUpdateEvent on the EventBus, registered from onStart to
 * onStop, and refresh the header. The companion Launcher builds the intent that this setup
 * expects.
 */
package com.sollenex.android.stockmodule.stockdetail

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockchart.fragment.KlineIndicatorFragment
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.stockdetail.fragment.Level2DetailQJPKFragment
import com.sollenex.android.stockmodule.stockdetail.fragment.Level2DetailZBWTFragment
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.gear.common.PayloadBinder
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.HeartbeatController
import com.sollenex.temp.stock.IMessageService
import com.sollenex.temp.stock.QuoteRequestParams
import com.sollenex.temp.stock.QuoteUpdateEvent
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.TradeDetailLoader
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Level2DetailActivity : StockModuleBaseActivity() {

    /**
     * Set in onCreate from the "quote" intent extra and read by the header, the tab fragments, the
     * chart and every polling request; nothing here reassigns it later.
     */
    private lateinit var quote : StockQuote

    /**
     * Null until initChartFragment runs, which happens once per activity instance.
     */
    private var chartFragment : KlineIndicatorFragment? = null
    /**
     * Maps a signed value to the text color for the header; its results go straight into
     * setTextColor.
     */
    private val colorProvider = PrivilegeConfig.getInstance()

    /**
     * Polls on its own schedule between start() and stop(), and only has a connection once the
     * service connects.
     */
    private val quotePoller = HeartbeatController(TradeDetailLoader(2000))

    private var messageService : IMessageService? = null
    /**
     * True only when bindService returned true; onDestroy reads it to decide whether to unbind.
     */
    private var serviceBound = false

    /**
     * Whether the chart container is shown; loaded from preferences in onCreate and saved on each
     * toggle.
     */
    private var chartVisible = true

    /**
     * Preference key for chartVisible; a missing entry reads as true, so the chart starts
     * expanded.
     */
    private val stockInfoKey = "key_level2_stock_info"

    // Fragment
    private var qjpkFragment: Level2DetailQJPKFragment? = null
    private var zbwtFragment: Level2DetailZBWTFragment? = null

    /**
     * Starting tab, used when the intent carries no page type.
     */
    private var pageType: Int = Level2DetailActivity.Page.QJPK

    // View
    private val flStockContainer by bindView<FrameLayout>(R.id.fl_stock_container)
    private val ivBack by bindView<ImageView>(R.id.iv_back)

    // 标签栏
    private val titleBarQjpk by bindView<TextView>(R.id.page_type_qjpk)
    private val titleBarZbwt by bindView<TextView>(R.id.page_type_zbwt)

    // 股票详情
    private val stockInfoLayout by bindView<LinearLayout>(R.id.stock_info_layout)
    private val stockName: TextView by bindView(R.id.stock_name)
    private val stockSymbol: TextView by bindView(R.id.stock_symbol)
    private val stockPrice: TextView by bindView(R.id.stock_price)
    private val stockChange: TextView by bindView(R.id.stock_change)
    private val stockPercent: TextView by bindView(R.id.stock_percent)
    private val stockArrow: ImageView by bindView(R.id.stock_arrow)

    /**
     * Callbacks from the bindService call in bindVipService; both run on the main thread.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // Assumes the binder is a PayloadBinder whose payload implements IMessageService; any
            // other binder fails this cast.
            messageService = (iBinder as PayloadBinder<*>).payload as IMessageService
            messageService?.close()

            // From here on the poller sends its requests through this service.
            quotePoller.bindConnection(messageService)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            messageService = null
            // Clears the poller's connection so it stops using a service that has gone away.
            quotePoller.bindConnection(null)
        }
    }

    /**
     * The order matters: the quote must be read before the chart, the tabs and the header are
     * built, since each of them dereferences it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level2_detail)

        // Read before the chart is set up so updateChartArrowState applies the saved choice on the
        // first frame.
        chartVisible = StockPreferences.getStockNameStorage().getBoolean(stockInfoKey, true)

        quote = intent.getParcelableExtra("quote")
        pageType = intent.getIntExtra(Level2DetailArg.KEY_PAGE_TYPE, pageType)

        supportActionBar!!.hide()
        ivBack.setOnClickListener { finish() }

        bindChartToggle()
        initChartFragment()
        updateChartArrowState()

        bindTabClicks()
        // After a recreation the fragment manager has already restored the tab fragments. Picking
        // them up here makes updateTabFragments show or hide them rather than add duplicates.
        qjpkFragment = supportFragmentManager.fragments.filterIsInstance<Level2DetailQJPKFragment>().firstOrNull()
        zbwtFragment = supportFragmentManager.fragments.filterIsInstance<Level2DetailZBWTFragment>().firstOrNull()
        updateTabFragments()
        // Fills the header from the launch quote until the first update event arrives.
        updateStockInfo(quote.current, quote.change, quote.percent, quote.volume)

        // Bound last, so a fast connection cannot reach an unset poller.
        bindVipService()
    }

    private fun bindTabClicks() {
        titleBarQjpk.setOnClickListener {
            pageType = Level2DetailActivity.Page.QJPK
            updateTabFragments()
        }

        titleBarZbwt.setOnClickListener {
            pageType = Level2DetailActivity.Page.ZBWT
            updateTabFragments()
        }
    }

    /**
     * Each tab fragment is added into fl_detail_container on its first visit only. Later switches
     * just hide one and show the other, so both keep their state. Hide and show run as separate
     * commits, and a null fragment is skipped.
     */
    private fun updateTabFragments() {
        updateTabSelection()
        if (pageType == Level2DetailActivity.Page.QJPK) {
            if (zbwtFragment != null) {
                supportFragmentManager.beginTransaction()
                    .hide(zbwtFragment!!)
                    .commit()
            }
            if (qjpkFragment != null) {
                supportFragmentManager.beginTransaction()
                    .show(qjpkFragment!!)
                    .commit()
            } else {
                showQjpkFragment()
            }
        } else if (pageType == Level2DetailActivity.Page.ZBWT) {
            if (qjpkFragment != null) {
                supportFragmentManager.beginTransaction()
                    .hide(qjpkFragment!!)
                    .commit()
            }
            if (zbwtFragment != null) {
                supportFragmentManager.beginTransaction()
                    .show(zbwtFragment!!)
                    .commit()
            } else {
                showZbwtFragment()
            }
        }
    }

    private fun updateTabSelection() {
        titleBarQjpk.isSelected = pageType == Level2DetailActivity.Page.QJPK
        titleBarZbwt.isSelected = pageType == Level2DetailActivity.Page.ZBWT
    }

    /**
     * Adding is reached only when the field is null, so repeated visits never stack a second
     * instance.
     */
    private fun showQjpkFragment() {
        qjpkFragment = Level2DetailQJPKFragment.newInstance(quote)
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_detail_container, qjpkFragment!!)
            .commit()
    }

    private fun showZbwtFragment() {
        zbwtFragment = Level2DetailZBWTFragment.newInstance(quote)
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_detail_container, zbwtFragment!!)
            .commit()
    }

    /**
     * Tapping the quote header flips chart visibility, saves it at once and refreshes the arrow
     * and container.
     */
    private fun bindChartToggle() {
        stockInfoLayout.setOnClickListener {
            chartVisible = !chartVisible
            StockPreferences.getStockNameStorage().putBoolean(stockInfoKey, chartVisible)
            updateChartArrowState()
        }
    }

    /**
     * Up arrow with the container VISIBLE means expanded; down arrow with it GONE means collapsed
     * and taking no space.
     */
    private fun updateChartArrowState() {
        if (this.chartVisible) {
            stockArrow.setImageResource(R.drawable.arrow_up)
            flStockContainer.visibility = View.VISIBLE
        } else {
            stockArrow.setImageResource(R.drawable.arrow_down)
            flStockContainer.visibility = View.GONE
        }
    }


    /**
     * Runs on the main thread because it writes to views; it is delivered only while registered,
     * between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuotecUpdate(event : QuoteUpdateEvent) {
        with(event.quote) {
            updateStockInfo(current, change, percent, volume)
        }
    }

    /**
     * Name and code always come from the launch quote, falling back to "--" when null; only the
     * numbers come from the arguments. The price color uses its difference from the last close,
     * e.g. current 10.5 with lastClose 10.0 gives 0.5. The change and percent colors use their own
     * sign. The percent is shown with 2 decimals, and volume is not displayed.
     */
    fun updateStockInfo(current : Double, change : Double, percent : Float, volume : Double) {
        stockName.text = quote.name ?: "--"
        stockSymbol.text = quote.code ?: "--"
        stockPrice.text = StockUtils.formatPrice(quote.tickSize, current)
        stockPrice.setTextColor(colorProvider.resolveCode(current - quote.lastClose))
        stockChange.text = StockUtils.formatChange(quote.tickSize, change)
        stockChange.setTextColor(colorProvider.resolveCode(change))
        stockPercent.text = TextFormatter.formatPercent(percent.toDouble(), 2)
        stockPercent.setTextColor(colorProvider.resolveCode(percent.toDouble()))
    }

    private fun initChartFragment() {
        // The chart fragment is created once. Its transaction is committed only when
        // the fragment state is not yet saved.
        if (chartFragment == null) {
            chartFragment = KlineIndicatorFragment()
            // The chart receives a converted copy of the quote under "extra_stock" rather than the
            // StockQuote itself.
            val stock =  StockDataUtils.toChartStock(quote)
            val bundle = Bundle()
            bundle.putParcelable("extra_stock", stock)
            chartFragment!!.arguments = bundle
            val transaction = supportFragmentManager.beginTransaction()
            // replace, rather than add, drops any chart fragment restored into the container after
            // a recreation.
            transaction.replace(R.id.fl_stock_container, chartFragment!!)
            if (!supportFragmentManager.isStateSaved) {
                transaction.commit()
            }
        }
        // Posted so these calls run on a later main-thread turn, after the queued commit has
        // attached the fragment.
        Handler().post {
            chartFragment!!.enterSimpleMode()
            chartFragment!!.showIndicatorLabel()
            chartFragment!!.redrawStockChart()
        }
    }

    private fun bindVipService() {
        // Without a launch intent from AppRouter no service is bound, and the poller never gets a
        // connection.
        if (AppRouter.getLaunchIntent() != null) {
            serviceBound = bindService(AppRouter.getLaunchIntent(), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds whenever the bind call succeeded, whether or not a connection arrived.
        if (serviceBound) {
            serviceBound = false
            unbindService(serviceConnection)
        }
    }

    /**
     * Registration is paired with onStop, so header updates stop while the screen is hidden.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        startQuotePolling()
    }

    override fun onPause() {
        super.onPause()

        stopQuotePolling()
    }

    /**
     * Parameters are set again on each resume before starting, so the poller always requests this
     * activity's quote.
     */
    private fun startQuotePolling() {
        subscribeQuote()
        quotePoller.start()
    }

    private fun stopQuotePolling() {
        quotePoller.stop()
    }

    private fun subscribeQuote() {
        quotePoller.setParams(QuoteRequestParams(quote, Level2DetailArg.PHASE))
    }

    override fun shouldShowActionBar(): Boolean {
        return false
    }

    /**
     * Both entry points put the quote and page type that onCreate reads.
     */
    companion object Launcher {
        fun launchQjpk(context: Context?, quote: StockQuote?) {
            startWithPageType(context, quote, Page.QJPK)
        }

        fun launchZbwt(context: Context?, quote: StockQuote?) {
            startWithPageType(context, quote, Page.ZBWT)
        }

        private fun startWithPageType(context: Context?, quote: StockQuote?, pageType: Int) {
            // A null context or quote drops the launch without any error.
            if (context == null || quote == null) {
                return
            }

            val intent = Intent(context, Level2DetailActivity::class.java)
            intent.putExtra("quote", quote)
            intent.putExtra(Level2DetailArg.KEY_PAGE_TYPE, pageType)
            context.startActivity(intent)
        }
    }

    /**
     * KEY_PAGE_TYPE names the intent extra; PHASE is the second argument to every
     * QuoteRequestParams built here.
     */
    private object Level2DetailArg {
        const val KEY_PAGE_TYPE = "arg_page_type"
        const val PHASE = 6
    }

    /**
     * Tab identifiers compared against pageType; any other value leaves both tabs unselected and
     * adds no fragment.
     */
    private object Page {
        const val QJPK = 1
        const val ZBWT = 2
    }
}
