/*
 * Shows a paged list of stock quotes for one screen type in its own activity, opened through
 * launch with a title, type, sort order and list type. onViewCreated reads the arguments, wires
 * the header and the pull-to-refresh list, then asks the quote API for page 1. Refresh and
 * load-more change the shared page counter before each request, and replies either replace or
 * extend the portfolios list that the adapter renders. For the repurchase type, entries whose
 * symbol contains "SZ" come first, each group is sorted by the three-digit number at the end of
 * its name, and load-more is turned off.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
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
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.FolioAdapter
import com.sollenex.android.stockmodule.util.RecyclerDecorations
import java.util.Collections
import java.util.Comparator

class PortfolioListFragment : ThemedBaseFragment() {
    private var contentContainer: LinearLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var listView: RecyclerView? = null
    private var adapter: FolioAdapter? = null
    private var type: String? = null
    /**
     * The same list instance is handed to FolioAdapter in readArguments, so it is changed in place
     * and never reassigned.
     */
    private val portfolios = ArrayList<OldPortFolio>()
    private val pageSize: Int = 50
    /**
     * Page numbers start at 1. Every request sends the current value, and a failed request steps
     * it back.
     */
    private var page: Int = 1
    private var order: String? = "desc"
    private var listType: String? = "LIST_TYPE_OC"
    private val repurchaseType = "repurchase"

    companion object Launcher {
        fun launch(context: Context, title: String, type: String, order: String, listType: String) {
            // With an empty type nothing is launched. An empty order falls back to "desc" before
            // it is put into the arguments.
            if (TextUtils.isEmpty(type)) return

            val args = Bundle()
            args.putString("TITLE", title)
            args.putString("TYPE", type)
            args.putString("listType", listType)
            args.putString("ORDER", if (TextUtils.isEmpty(order)) "desc" else order)

            val intent = StockSingleFragmentActivity.createIntentWithParams(context, PortfolioListFragment::class.java, args)
            context.startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return themedInflater.inflate(R.layout.fragment_quote_center_detail_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportBar.hide()

        // readArguments must run before setupList, because it creates the adapter that setupList
        // attaches to the RecyclerView.
        readArguments()
        setupList()
        requestPortfolios()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun readArguments() {
        type = arguments?.getString("TYPE")
        // If no ORDER argument is present, the field keeps its initial "desc".
        order = arguments?.getString("ORDER") ?: order
        listType = arguments?.getString("listType", "LIST_TYPE_OC")
        adapter = FolioAdapter(portfolios, type, arguments?.getString("TITLE"), listType)
    }

    private fun setupHeader() {
        var title = arguments?.getString("TITLE") ?: ""
        // The prefix is added only to a non-empty title, so a missing title leaves the bar blank.
        if (!TextUtils.isEmpty(title)) {
            title = "星河-$title"
        }

        view?.findViewById<TextView>(R.id.action_title)?.text = title

        view?.findViewById<ImageView>(R.id.action_icon)?.setOnClickListener {
            openSearch()
        }

        view?.findViewById<View>(R.id.action_back)?.setOnClickListener {
            activity?.finish()
        }
    }

    private fun setupList() {
        setupHeader()
        contentContainer = view?.findViewById(R.id.content_container)
        refreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        listView = view?.findViewById(R.id.recycler_view)
        listView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView?.addItemDecoration(RecyclerDecorations.createDividerDecoration(context))
        listView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                nextPageAndLoad()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                resetPageAndLoad()
            }
        })
        // For the repurchase type the header view is hidden.
        if (type == repurchaseType) {
            view?.findViewById<View>(R.id.header)?.visibility = View.GONE
        }
    }

    private fun resetPageAndLoad() {
        page = 1
        requestPortfolios()
    }

    private fun nextPageAndLoad() {
        page++
        requestPortfolios()
    }

    private fun requestPortfolios() {
        // Repurchase lists are requested in name order, and all other types in percent order.
        val orderField = if (type == repurchaseType) "name" else "percent"
        StockModuleManager.getInstance().basicApi.screenStockQuotes(type, "CN", null, orderField, order, page, pageSize, object : ResponseListener<ArrayList<OldPortFolio>> {
            override fun onResponse(response: ArrayList<OldPortFolio>) {
                finishRefreshAndLoad()
                onPortfoliosLoaded(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Undoing the increment from nextPageAndLoad means the next load-more asks for the
                // same page again. Page 1 is never lowered.
                if (page > 1) page--
                finishRefreshAndLoad()
            }
        })
    }

    private fun finishRefreshAndLoad() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    private fun onPortfoliosLoaded(result: ArrayList<OldPortFolio>) {
        val hasMore = type != repurchaseType
        if (hasMore) {
            // A full page suggests more data. For example, 50 results keep load-more on, while 37
            // turn it off.
            refreshLayout?.setEnableLoadMore(result.size == pageSize)
        } else {
            refreshLayout?.setEnableLoadMore(false)
        }

        // An empty reply returns before the clear below, so a refresh that returns nothing keeps
        // the old rows on screen.
        if (result.isEmpty()) {
            return
        }

        // Page 1 replaces the list, and later pages are appended to it.
        if (page == 1) {
            portfolios.clear()
        }
        if (type == repurchaseType) {
            portfolios.addAll(splitSzFirst(result))
        } else {
            portfolios.addAll(result)
        }
        adapter?.notifyDataSetChanged()

    }

    /**
     * Moves every "SZ" symbol out of the given list into a new one. The argument list is changed
     * and keeps only the other entries. For example, [A.SH, B.SZ, C.SH] yields [B.SZ] followed by
     * the sorted [A.SH, C.SH], and the header offset becomes 1.
     */
    private fun splitSzFirst(list: ArrayList<OldPortFolio>): ArrayList<OldPortFolio> {
        val sz = ArrayList<OldPortFolio>()
        val otherIterator = list.iterator()
        while (otherIterator.hasNext()) {
            val folio = otherIterator.next()
            if (folio.symbol.contains("SZ")) {
                sz.add(folio)
                otherIterator.remove()
            }
        }
        // The offset counts only the SZ entries of this batch.
        adapter?.setHeaderOffset(sz.size)
        sortPortfolios(list)
        sortPortfolios(sz)
        sz.addAll(list)
        return sz
    }

    /**
     * Sorts in place and returns the same list instance.
     */
    fun sortPortfolios(oldPortFolios: ArrayList<OldPortFolio>): ArrayList<OldPortFolio> {
        Collections.sort(oldPortFolios, PortfolioNameComparator)
        return oldPortFolios
    }

    private fun openSearch() {
        val bundle = Bundle()
        bundle.putString("extra_from_page", "mtl")
        // context!! throws if the fragment is no longer attached.
        DefaultUrlOpener.open(context!!, "/u_search", bundle)
        activity?.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)
    }

    private object PortfolioNameComparator : Comparator<OldPortFolio> {
        override fun compare(lhs: OldPortFolio, rhs: OldPortFolio): Int {
            return compareByNumericSuffix(lhs, rhs)
        }

        /**
         * Compares the last three characters of each name as numbers. For example, "A012" vs
         * "B105" gives 12 - 105 = -93. Names without a numeric three-character suffix, including
         * names shorter than three characters, sort after the others and count as equal among
         * themselves. Because the sort is stable, equal entries keep the server's order.
         */
        private fun compareByNumericSuffix(o1: OldPortFolio, o2: OldPortFolio): Int {
            val code1 = numericSuffix(o1)
            val code2 = numericSuffix(o2)
            return when {
                code1 != null && code2 != null -> code1 - code2
                code1 != null -> -1
                code2 != null -> 1
                else -> 0
            }
        }

        private fun numericSuffix(folio: OldPortFolio): Int? {
            return try {
                // A name shorter than three characters gives a negative start index, which throws
                // and is caught below.
                folio.name.subSequence(folio.name.length - 3, folio.name.length).toString().toInt()
            } catch (ex: Exception) {
                //名称末尾不是三位数字时排在后面
                null
            }
        }
    }

}
