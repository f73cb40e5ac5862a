/*
 * Shows per-stock trade analysis for one account and period: a header with profit and loss figures
 * above a paged list of that stock's transactions. onCreate reads the period, rank info and symbol
 * from the intent, attaches the adapter and paging listener, requests the first page, adds two
 * header views, then binds the rank info. bindRankInfo fills the header from rankInfo or, when it
 * is null, fetches it through loadRankInfo, whose callback stores the result and calls
 * bindRankInfo again. The page counter is shared by the load-more listener, loadTransactions and
 * its error callback, which steps it back after a failed request.
 */
package com.sollenex.xueying.trade

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.util.PrivilegeConfig
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.TransactionAdapter
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.AssetRankInfo
import com.sollenex.xueying.trade.model.Transaction
import com.sollenex.xueying.trade.util.TradeViewUtil
import com.sollenex.xueying.trade.view.LoadingMoreListView
import kotlinx.android.synthetic.main.activity_analysis_stock_header.*
import kotlinx.android.synthetic.main.xy_trade_activity_analysis_stock.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AnalysisStockActivity : XYModuleBaseActivity(), OrderActionListener{
    private var colorHelper: PrivilegeConfig? = null
    private var rankInfo: AssetRankInfo? = null
    /**
     * Null when the intent has no period extra, which gives an empty title suffix.
     */
    private var period: String? = ""
    /**
     * One-based page sent with each transaction request.
     */
    private var page = 1
    private val pageSize = 20
    private var adapter: TransactionAdapter? = null
    private var stockSymbol: String? = ""
    private var stockId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_analysis_stock)
        // Must run first: loadTransactions reads stockSymbol and period, and bindRankInfo
        // dereferences colorHelper with !!, all of which are set here.
        initFromIntent()
        adapter = TransactionAdapter(this)
        findViewById<LoadingMoreListView>(R.id.assetStockList)!!.adapter = adapter
        findViewById<LoadingMoreListView>(R.id.assetStockList)!!.setOnLoadMoreListener(object : LoadingMoreListView.OnLoadMoreListener {
            override fun onLoadMore(listView: LoadingMoreListView?) {
                // The page is advanced before the request; onErrorResponse undoes it so the next
                // scroll asks for the same page again.
                page ++
                loadTransactions(true)
            }
        })
        findViewById<LoadingMoreListView>(R.id.assetStockList)!!.showLoadMessage("")
        // more=false replaces the adapter items instead of appending.
        loadTransactions(false)
        run {
            // This header holds the views bindRankInfo writes to, so headers are added before
            // bindRankInfo runs; the rank header is added first and so sits above the list title
            // row.
            val headerView = LayoutInflater.from(this).inflate(R.layout.activity_analysis_stock_header, null, false)
            run {
                val list = findViewById<LoadingMoreListView>(R.id.assetStockList)
                list!!.addHeaderView(headerView)
            }
        }

        run {
            val headerView = LayoutInflater.from(this).inflate(R.layout.xy_trade_stock_analysis_list_title, null, false)
            run {
                val list = findViewById<LoadingMoreListView>(R.id.assetStockList)
                list!!.addHeaderView(headerView)
            }
        }

        bindRankInfo()
    }

    /**
     * Read from the intent on every access; the cast throws if the extra is missing or is not a
     * TradeAccount.
     */
    override val account: TradeAccount
        get() = intent.getParcelableExtra<Parcelable>(OrderActionListener.EXTRA_ACCOUNT_VALUE) as TradeAccount

    /**
     * When rankInfo is null this only starts a request; loadRankInfo calls back here only with
     * non-null data, so the two methods cannot loop.
     */
    private fun bindRankInfo() {
        val info: AssetRankInfo?
        if (rankInfo == null) {
            loadRankInfo()
        } else {
            info = rankInfo
            assetStockName.text = info!!.name
            showUpdateDate(info.lastModify)
            val stockIcon: Drawable? = TradeViewUtil.getSymbolIcon(info.etype, info.symbol, info.securityType, this)
            if (stockIcon != null) {
                findViewById<TextView>(R.id.assetStockName)!!.setCompoundDrawablesWithIntrinsicBounds(stockIcon, null, null, null)
            }

            assetStockSymbol.text = info.symbol
            // Entries whose type is 7 show no symbol line.
            if (info.type == 7) {
                assetStockSymbol.visibility = View.GONE
            }

            // Only a strictly positive total gets a plus sign: 12.5 gives "+" before the formatted
            // value, while 0 gives none; the text colour is resolved from the same value.
            val symbol = if (info.totalPnl > 0) "+" else ""
            val pnlStr = String.format("%s%s", symbol, NumberFormatUtils.formatDouble(info.totalPnl))

            assetStockTotalPnl.text = pnlStr
            assetStockTotalPnl.setTextColor(colorHelper!!.resolveCode(info.totalPnl))
            assetStockUnrealizedPnl.text = NumberFormatUtils.formatDouble(info.unrealizedPnl)
            assetStockRealizedPnl.text = NumberFormatUtils.formatDouble(info.realizedPnl)
            assetStockDays.text = info.days
            assetStockTransactions.text = info.transactions
            // Label reads as the short total-pnl string followed by the currency in brackets.
            assetGainLoss.text = String.format(Locale.CHINA, "%s(%s)", getString(R.string.analysis_total_pnl_short), info.currency)

        }

    }

    private fun initFromIntent() {
        period = intent.getStringExtra(extraPeriod)
        // Periods other than the six known ones leave the title ending in a bare dash.
        val periodStr = when (period) {
            AnalysisAssetActivity.lastWeekPeriod -> getString(R.string.analysis_week)
            AnalysisAssetActivity.lastMonthPeriod -> getString(R.string.analysis_month)
            AnalysisAssetActivity.last3MonthPeriod -> getString(R.string.analysis_season)
            AnalysisAssetActivity.last6MonthPeriod -> getString(R.string.analysis_half_year)
            AnalysisAssetActivity.thisYearPeriod -> getString(R.string.analysis_year)
            AnalysisAssetActivity.allPeriod -> getString(R.string.common_all)
            else -> ""
        }
        findViewById<TextView>(R.id.action_bar_title)!!.text = getString(R.string.title_analysis_stock) + "-" + periodStr

        // 模拟账户的表头显示
        if (account.isPtAccount()) {
            // The cast throws ClassCastException if an account reporting isPtAccount is not a
            // PaperAccount.
            val paperAccount = account as PaperAccount
            action_bar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)

            findViewById<LinearLayout>(R.id.subtitle)!!.visibility = View.VISIBLE
            account_name.text = paperAccount.accountClassName
            account_icon.setImageResource(paperAccount.accountIconResId())
            val orderDescription = findViewById<ImageButton>(R.id.action_bar_order_description)
            // Each of these views is hidden only if the current layout contains it.
            if (orderDescription != null) {
                orderDescription.visibility = View.GONE
            }
            val tradSetting = findViewById<ImageButton>(R.id.action_bar_trade_setting)
            if (tradSetting != null) {
                tradSetting.visibility = View.GONE
            }
            val marginListMultiAction = findViewById<RelativeLayout>(R.id.margin_header)
            if (marginListMultiAction != null) {
                marginListMultiAction.visibility = View.GONE
            }
        }
        rankInfo = intent.getParcelableExtra(extraRankInfo)
        // An explicit stock extra wins over the rank info's symbol; with neither, a null symbol is
        // sent to both requests.
        stockSymbol = if (intent.getStringExtra(extraStock) != null) {
            intent.getStringExtra(extraStock)
        } else {
            rankInfo?.symbol
        }

        colorHelper = PrivilegeConfig.getInstance()
        setupActionBar()
        action_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * more=true appends to the current items, false replaces them; a null response only stops the
     * loading indicator and leaves the page counter as it was.
     */
    private fun loadTransactions(more: Boolean) {
        TradeGateway.getTransactions(account, stockSymbol, period, page, pageSize, object : HostBoundListener<ArrayList<Transaction>>(this) {
            override fun onResponse(data: ArrayList<Transaction>?) {
                if (data == null) {
                    assetStockList.finishLoading()
                    return
                }
                if (more) {
                    adapter?.items?.addAll(data)
                } else {
                    adapter?.setItems(data)
                }
                adapter?.notifyDataSetChanged()
                // The end is detected only on a load-more page shorter than pageSize: with
                // pageSize 20, a third page of 7 rows shows the no-more message, whereas a short
                // first page still enables loading more.
                if (data.size < pageSize && more) {
                    assetStockList.showLoadMessage(getString(R.string.common_no_more))
                } else {
                    assetStockList.enableLoadMore()
                }
                assetStockList.finishLoading()

            }

            override fun onErrorResponse(err: SNBFClientException?) {
                ErrorNotifier.reportError(err)
                // After a failed first load the counter drops to 0, so the next scroll increments
                // it back to 1.
                this@AnalysisStockActivity.page--
            }
        })
    }

    /**
     * On a null response rankInfo stays null and the header stays unfilled; nothing retries the
     * request.
     */
    private fun loadRankInfo() {

        TradeGateway.getAssetRank(account, stockId, stockSymbol, object : HostBoundListener<AssetRankInfo>(this) {
            override fun onResponse(data: AssetRankInfo?) {
                rankInfo = data
                if (data != null) {
                    bindRankInfo()
                }
            }

            override fun onErrorResponse(err: SNBFClientException?) {
                ErrorNotifier.reportError(err)
            }
        })
    }


    fun showUpdateDate(updateTime: Long) {
        // A zero timestamp means no update time, so the bar is left untouched.
        if (updateTime == 0L) {
            return
        }
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // The date is rendered in GMT+8 whatever the device zone is.
        format.timeZone = TimeZone.getTimeZone("GMT+8:00")
        stockUpdateBar.text = String.format("%s: %s", getString(R.string.order_latest_update_date), format.format(Date(updateTime)))
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                stockUpdateBar.alpha = value
                // Visibility is switched only on the last frame, once alpha has reached 1.
                if (value == 1.0f) {
                    stockUpdateBar.visibility = View.VISIBLE
                }
            }
        })

        animator.start()
        // The 1000 ms delay counts from the start of the 300 ms fade-in, so the bar stays fully
        // opaque for about 700 ms before fading out.
        stockUpdateBar.postDelayed(object : Runnable {
            override fun run() {
                val animator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300)
                animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Float
                        stockUpdateBar.alpha = value
                        if (value == 0.0f) {
                            stockUpdateBar.visibility = View.GONE
                        }
                    }
                })

                animator.start()
            }
        }, 1000)
    }


    /**
     * Intent extra keys shared with callers; the private setters keep them read-only outside this
     * class.
     */
    companion object {
        var extraRankInfo = "extra_rank_info"
            private set
        var extraPeriod = "extra_period"
            private set
        private const val extraCurrency = "extra_currency"
        var extraStock = "extra_stock"
            private set
    }
}
