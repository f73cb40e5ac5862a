/*
 * Shows a Hong Kong stock's holding-change list as a custom view. The host calls bind, which
 * stores the fragment, quote and showAll flag, then sets up the views and starts a request. The
 * response callback fills the shared adapter, or shows the empty view when no entries come back.
 * When showAll is false, the view shows only a short preview and a title row that opens
 * F10StockChangeActivity with the same quote.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.HKF10StockChange
import com.sollenex.android.stockmodule.stockdetail.F10StockChangeActivity
import com.sollenex.android.stockmodule.stockdetail.adapter.HkStockChangeAdapter
import com.sollenex.android.stockmodule.stockdetail.view.ScrollListView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

class F10HKStockChangeView : FrameLayout, Liveness {

    private val stockChangeListView: ScrollListView by bindView(R.id.hk_stock_change_list_view)
    private val emptyView: View by bindView(R.id.empty_view_for_all)
    private val hkStockChangeLayoutTitles: RelativeLayout by bindView(R.id.hk_stock_change_layout_titles)

    /**
     * Stays null until bind runs, and loadStockChanges does nothing while it is null.
     */
    private var stockQuote: StockQuote? = null
    private var showAll: Boolean = false
    /**
     * Created in initViews, so loadStockChanges must not deliver a response before bind has run.
     */
    private lateinit var adapter: HkStockChangeAdapter
    /**
     * Gives isAlive its state and supplies the activity used to build the adapter.
     */
    private var fragment: AppBaseFragment? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_hk_stock_change, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_hk_stock_change, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_hk_stock_change, this)
    }

    /**
     * The fields are set before initViews and loadStockChanges because both read showAll, fragment
     * and stockQuote.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote, showAll: Boolean) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.showAll = showAll

        initViews()
        loadStockChanges()
    }

    private fun initViews() {
        val titleLayout = findViewById<RelativeLayout>(R.id.hk_stock_change_title_layout)
        titleLayout?.run {
            // The title row and the full layout are mutually exclusive: a preview (showAll false)
            // shows the title row and hides the full layout, and a full view does the reverse.
            visibility = if (showAll) View.GONE else View.VISIBLE
            setOnClickListener(OpenStockChangeListener(this, this@F10HKStockChangeView))
        }

        val layout = findViewById<TextView>(R.id.hk_stock_change_layout)
        layout?.run { visibility = if (showAll) View.VISIBLE else View.GONE }

        val tipsView = findViewById<LinearLayout>(R.id.hk_stock_change_title_iv_tips)
        tipsView?.run {
            setOnClickListener(TipsClickListener(this))
        }

        stockChangeListView.setDivider(null)
        // If the fragment is null, a null activity is passed to the adapter.
        adapter = HkStockChangeAdapter(fragment?.activity as Activity?)
        stockChangeListView.setAdapter(adapter)
    }

    fun loadStockChanges() {
        // Returns without a request when no quote has been bound.
        val stockQuote = stockQuote ?: return
        val basicApi = StockClientManager.instance().basicApi
        // The listener is built with this view, whose isAlive reports the bound fragment's state.
        val listener = object : HostBoundListener<HKF10StockChange>(this) {
            override fun onResponse(result: HKF10StockChange?) {
                onChangeLoaded(result)
            }

            private fun onChangeLoaded(result: HKF10StockChange?) {
                val skholderchg = result?.skholderchg
                if (skholderchg != null && skholderchg.isNotEmpty()) {
                    // Only the first five entries are shown unless the full list is requested
                    val inilist = if (!showAll && skholderchg.size > 5) skholderchg.subList(0, 5) else skholderchg
                    adapter.setShares(inilist)
                    emptyView.visibility = View.GONE
                    hkStockChangeLayoutTitles.visibility = View.VISIBLE

                } else {
                    // A null result, a null list or an empty list all show the empty view and hide
                    // the column titles.
                    emptyView.visibility = View.VISIBLE
                    hkStockChangeLayoutTitles.visibility = View.GONE
                }
            }

            // On failure the views keep whatever visibility they already had.
            override fun onErrorResponse(error: SNBFClientException) {
                // Errors are ignored
            }

        }
        basicApi.getHkStockChange(stockQuote.symbol, 1, 20, 5, listener)
    }

    override fun isAlive(): Boolean {
        val fragment = fragment ?: return false
        // Returns false when no fragment has been bound.
        return fragment.isAlive!!
    }

    /**
     * Reads stockQuote at click time, so the activity receives the most recently bound quote under
     * the "quote" extra.
     */
    private class OpenStockChangeListener(private val layout: RelativeLayout, private val stockView: F10HKStockChangeView) : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(layout.context, F10StockChangeActivity::class.java)
            intent.putExtra("quote", stockView.stockQuote as Parcelable?)
            layout.context.startActivity(intent)
        }

    }

    /**
     * Builds an alert dialog whose title, message and confirm label explain the types of holding
     * change.
     */
    private class TipsClickListener(private val layout: LinearLayout) : View.OnClickListener {
        override fun onClick(v: View?) {
            layout.context?.run {
                AlertDialogBuilder.create(layout.context)
                        .title("持股变动类型")
                        .message("持股变动包括好仓、淡仓、可借三种类型：<br>好仓指持有多头头寸；淡仓指持有空头头寸；可借指可供借出股份，包括代理人代其客户持有可供借出的股份和已借出的股份（假如有权要求交还股份的话）。")
                        .confirm("我知道了")
            }
        }

    }
}
