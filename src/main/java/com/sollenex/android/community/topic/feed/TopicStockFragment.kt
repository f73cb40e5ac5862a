/*
 * Shows a topic's stocks in a list. The list and its adapter are built in lazyLoad, and stocks
 * arrive later through setStocks. Because the adapter is lateinit, calling setStocks before
 * lazyLoad has run throws. Tapping a row opens the stock screen and reports a tracking event that
 * includes the topic tag stored in the arguments by newInstance.
 */
package com.sollenex.android.community.topic.feed

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.base.mvp.LazyFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.IntentFactory
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.community.topic.adapter.TopicStockAdapter
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.temp.stock.Stock

class TopicStockFragment : LazyFragment() {

    /**
     * Assigned only in setupRecyclerView.
     */
    private lateinit var adapter : TopicStockAdapter

    private val recyclerView: RecyclerView by bindView(R.id.list_view)

    override fun lazyLoad() {
        super.lazyLoad()
        setupRecyclerView()
    }


    private fun setupRecyclerView() {
        // Throws if the fragment is not attached to a context.
        val context = this.context!!
        adapter = TopicStockAdapter(context)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified reference is needed because inside apply a bare adapter would refer to
            // the RecyclerView's own property.
            adapter = this@TopicStockFragment.adapter
            // With no item animator, changes to rows are not animated.
            itemAnimator = null
        }
        adapter.setOnItemClickListener {
            _, _, position ->
                val intent = IntentFactory.createStockIntent(this@TopicStockFragment.context!!, adapter.data[position] as Stock).apply {
                    putExtra("extra_come_from_type", StockCodeMapper.getRangeCode(10))
                }
                startActivity(intent)
                EventFacade.report(TrackEvent(3400, 13).apply {
                    // Throws if the fragment was created without arguments, which newInstance
                    // always sets.
                    addProperty("topic_name", arguments!!.getString(ARG_TOPIC_TAG))
                    addProperty("symbol", (adapter.data[position] as Stock).symbol)
                })
        }
        // The empty view is shown while the adapter's data is empty.
        adapter.setEmptyView(SNBEmptyView(context))
    }

    fun setStocks(stocks: List<Stock>) {
        // Replaces the whole list rather than appending to it.
        adapter.setNewData(stocks)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_stock
    }

    companion object Factory {

        private const val ARG_TOPIC_TAG = "arg_topic_tag"

        /**
         * Stores the tag under ARG_TOPIC_TAG, which the click handler later reads back.
         */
        fun newInstance(topicTag: String): TopicStockFragment {
            var fragment = TopicStockFragment()
            var args = Bundle()
            args.putString(ARG_TOPIC_TAG, topicTag)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
