/*
 * Shows a paged ranking of assets by profit and loss for one trade account, using the period,
 * currency and account passed in the launching intent. initHeader reads the extras and fills the
 * action bar, then loadRankings asks TradeGateway for page-sized slices and either replaces or
 * extends the adapter's items. Scrolling to the end advances page before each request, and a
 * failed request steps it back. Tapping a ranking opens AnalysisStockActivity with that row, the
 * period and the account.
 */
package com.sollenex.xueying.trade

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View

import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.AnalysisRankAdapter
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.AssetRankInfo
import com.sollenex.xueying.trade.view.LoadingMoreListView

import kotlinx.android.synthetic.main.xy_trade_activity_analysis_rank.*

class AnalysisRankActivity : XYModuleBaseActivity(), OrderActionListener {

    private var period: String? = null
    private var currency: String? = null
    private var adapter: AnalysisRankAdapter? = null
    // One-based page index sent to TradeGateway; onLoadMore raises it before the request, so the
    // callback already sees the new value.
    private var page = 1
    // A load-more reply shorter than this is taken as the last page.
    private val pageSize = 20
    private val profitMetric = "PNL"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_analysis_rank)

        // Must run before the first loadRankings, since it sets the period and currency used by
        // the request.
        initHeader()

        adapter = AnalysisRankAdapter(this)
        assetRankList.adapter = adapter
        assetRankList.setOnLoadMoreListener(object : LoadingMoreListView.OnLoadMoreListener {
            override fun onLoadMore(view: LoadingMoreListView?) {
                page++
                loadRankings(true)
            }
        })

        assetRankList.showLoadMessage("")
        loadRankings(false)

        assetRankList.setOnItemClickListener { _parent, _view, position, _id ->
            val size = adapter?.items?.size ?: 0
            // Any position at or past the item count is ignored, so a tap on a row that holds no
            // ranking opens nothing.
            if (position < size && position >= 0) {
                val assetRankInfo = adapter?.getItem(position) as AssetRankInfo
                val intent = Intent(this@AnalysisRankActivity, AnalysisStockActivity::class.java)
                intent.putExtra(AnalysisStockActivity.extraRankInfo, assetRankInfo)
                intent.putExtra(AnalysisStockActivity.extraPeriod, period)
                intent.putExtra(OrderActionListener.EXTRA_ACCOUNT_VALUE, account)
                startActivity(intent)
            }
        }
    }

    // Read from the intent on every access; the launcher must supply a TradeAccount under
    // EXTRA_ACCOUNT_VALUE or the cast throws.
    override val account: TradeAccount
        get() = intent.getParcelableExtra<Parcelable>(OrderActionListener.EXTRA_ACCOUNT_VALUE) as TradeAccount

    private fun loadRankings(loadMore: Boolean) {
        TradeGateway.getAssetRanks(account, profitMetric, period, currency,
                page, pageSize, object : HostBoundListener<ArrayList<AssetRankInfo>>(this), ResponseListener<ArrayList<AssetRankInfo>> {

            override fun onResponse(rankings: ArrayList<AssetRankInfo>?) {
                // A null reply only stops the loading indicator; items and page are left as they
                // are.
                if (rankings == null) {
                    assetRankList.finishLoading()
                    return
                }

                if (loadMore) {
                    adapter?.items?.addAll(rankings)
                } else {
                    adapter?.items = rankings
                }
                adapter?.notifyDataSetChanged()

                // The first load always re-enables paging; on load-more, 20 rows keep it on,
                // while, say, 7 rows show the no-more message instead.
                if (rankings.size >= pageSize || !loadMore) {
                    assetRankList.enableLoadMore()
                } else {
                    assetRankList.showLoadMessage(getString(R.string.common_no_more))
                }
                assetRankList.finishLoading()
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                ErrorNotifier.reportError(e)
                // Undoes the increment from onLoadMore, so the next scroll asks for the same page
                // again.
                page--
            }
        })
    }


    private fun initHeader() {
        period = intent.getStringExtra(extraPeriod)
        // An unknown or missing period yields an empty title part, leaving the title ending in the
        // dash.
        val periodTitle = when (period) {
            AnalysisAssetActivity.lastWeekPeriod -> getString(R.string.analysis_week)
            AnalysisAssetActivity.lastMonthPeriod -> getString(R.string.analysis_month)
            AnalysisAssetActivity.last3MonthPeriod -> getString(R.string.analysis_season)
            AnalysisAssetActivity.last6MonthPeriod -> getString(R.string.analysis_half_year)
            AnalysisAssetActivity.thisYearPeriod -> getString(R.string.analysis_year)
            AnalysisAssetActivity.allPeriod -> getString(R.string.common_all)
            else -> ""
        }

        currency = intent.getStringExtra(extraCurrency)
        val title = getString(R.string.analysis_share_profit_loss) + "-" + periodTitle
        action_bar_title.text = title

        val account = account
        // Paper accounts get a smaller title, a subtitle with the account class name and icon, and
        // no order, settings or margin header views.
        if (account.isPtAccount()) {
            action_bar_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            subtitle.visibility = View.VISIBLE
            val paperAccount = account as PaperAccount
            account_name.text = paperAccount.accountClassName
            account_icon.setImageResource(paperAccount.accountIconResId())
            action_bar_order_description?.visibility = View.GONE
            action_bar_trade_setting?.visibility = View.GONE
            margin_header?.visibility = View.GONE
        }

        hideActionBar()
        action_bar_back.setOnClickListener { finish() }
    }

    companion object {
        var extraCurrency = "extra_currency"
        var extraPeriod = "extra_period"
    }
}
