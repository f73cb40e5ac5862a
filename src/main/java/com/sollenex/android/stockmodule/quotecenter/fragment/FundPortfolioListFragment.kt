/*
 * Shows a paged, pull-to-refresh list of fund portfolios for the FundType passed in its arguments.
 * start() puts the FundType into a bundle and opens the single-fragment host activity.
 * onViewCreated reads the FundType, builds the adapter, wires the views and loads page 1. Refresh
 * and load-more both set page and then call loadPortfolios. Its callback merges the result into
 * portfolios and stops both refresh indicators.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.android.stockmodule.model.FundType
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.SimpleFolioAdapter
import com.sollenex.android.stockmodule.util.RecyclerDecorations

class FundPortfolioListFragment : ThemedBaseFragment() {

    private var contentContainer: LinearLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SimpleFolioAdapter? = null

    private var fundType: FundType? = null

    /**
     * Handed to the adapter at creation; handleResponse mutates this list and then calls
     * notifyDataSetChanged.
     */
    private val portfolios = arrayListOf<OldPortFolio>()
    private val pageSize = 50
    /**
     * One-based page number; loadNextPage raises it before the request and a failed request lowers
     * it again.
     */
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return themedInflater.inflate(R.layout.fragment_quote_center_detail_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initAdapter must run first, because initViews reads the adapter field when it attaches
        // the RecyclerView, and loadPortfolios needs the fundType it sets.
        initAdapter()
        initViews()
        loadPortfolios()
    }

    private fun initAdapter() {
        // The key must match the one start() writes; if the argument is absent, fundType stays
        // null and loadPortfolios returns at once.
        fundType = arguments?.getParcelable<FundType>("FUND_TYPE")
        adapter = SimpleFolioAdapter(portfolios, fundType?.typeName)
    }

    private fun initActionBar() {
        // The support action bar is hidden, and the layout's own title, search icon and back views
        // take its place.
        supportBar?.hide()

        view?.findViewById<TextView>(R.id.action_title)?.let { titleView ->
            titleView.text = "示例-${fundType?.typeName}"
        }

        view?.findViewById<ImageView>(R.id.action_icon)?.let { iconView ->
            iconView.setOnClickListener {
                openSearch()
            }
        }

        view?.findViewById<View>(R.id.action_back)?.let { backView ->
            backView.setOnClickListener {
                activity?.finish()
            }
        }
    }

    private fun initViews() {
        initActionBar()

        contentContainer = view?.findViewById<LinearLayout>(R.id.content_container)
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)

        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
        recyclerView?.addItemDecoration(RecyclerDecorations.createDividerDecoration(context))
        recyclerView?.adapter = adapter

        // One listener serves both gestures: a pull resets to page 1, and a load-more advances the
        // page.
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                reloadFirstPage()
            }
        })
    }

    private fun reloadFirstPage() {
        page = 1
        loadPortfolios()
    }

    private fun loadNextPage() {
        // The page is incremented before the request, so a failure must undo it in
        // onErrorResponse.
        page++
        loadPortfolios()
    }

    private fun loadPortfolios() {
        val fundType = this.fundType ?: return

        val api = StockModuleManager.getInstance().basicApi
        // Requests one page of pageSize items for the fund's parent type and type, passing the two
        // string arguments as given.
        api.screenFunds(fundType.parentType, fundType.type, "percent", "desc", page, pageSize, object : ResponseListener<ArrayList<OldPortFolio>> {
            override fun onResponse(response: ArrayList<OldPortFolio>) {
                handleResponse(response)
                finishRefreshing()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                ErrorNotifier.showError(exception)
                // Going from page 2 to 3 and failing drops page back to 2, so the next load-more
                // asks for 3 again; a failed page-1 load leaves page at 1.
                if (page > 1) page--
                finishRefreshing()
            }
        })
    }

    /**
     * Both calls are made because the same callback ends either a pull-to-refresh or a load-more,
     * and the code does not track which one started.
     */
    private fun finishRefreshing() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    private fun handleResponse(response: ArrayList<OldPortFolio>) {
        refreshLayout?.setEnableLoadMore(response.size == pageSize) // a full page means more pages may follow

        // An empty result changes only the load-more flag; the list and the adapter are left as
        // they were.
        if (response.isEmpty()) {
            return
        } else if (page == 1) {
            portfolios.clear()
        }

        portfolios.addAll(response)
        adapter?.notifyDataSetChanged()
    }

    private fun openSearch() {
        val bundle = Bundle()
        bundle.putString("extra_from_page", "mtl")
        // context!! throws if the fragment is not attached when the search icon is tapped.
        DefaultUrlOpener.open(context!!, "/u_search", "", Intent.FLAG_ACTIVITY_NEW_TASK, null, bundle)
        activity?.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)
    }

    companion object {
        fun start(context: Context, fundType: FundType) {
            val bundle = Bundle().apply {
                putParcelable("FUND_TYPE", fundType)
            }
            val intent = StockSingleFragmentActivity.createIntentWithParams(context, FundPortfolioListFragment::class.java, bundle)
            // The new-task flag lets the caller pass a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}
