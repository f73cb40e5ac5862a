/*
 * Shows a non-scrolling list of FAQ entries and routes a tap anywhere on the view to an answers
 * page for the symbol. Each constructor inflates the layout and sets up the inner list so that it
 * cannot scroll vertically and does not join nested scrolling, which leaves scrolling to the
 * parent. bind hides the view for an empty list. Otherwise it installs a click handler that routes
 * and reports a tracking event, then builds a fresh RecyclerAdapter whose FaqsHolder rows show the
 * question, answer and image.
 */
package com.sollenex.android.stock.privatedetail.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.widget.SNBRecyclerView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.privatedetail.model.Faqs

class FAQSView: FrameLayout {
    private val rvContent: SNBRecyclerView by bindView(R.id.rv_content)
    constructor(context: Context):super(context) {
        View.inflate(context, R.layout.view_private_fund_faqs, this)
        rvContent.layoutManager = object : LinearLayoutManager(context){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvContent.setInterceptTouch(true)
        // Tells RecyclerView that item changes do not alter its own size, so it can skip relayout
        // of itself.
        rvContent.setHasFixedSize(true)
        rvContent.isNestedScrollingEnabled = false

    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_faqs, this)
        rvContent.layoutManager = object : LinearLayoutManager(context){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvContent.setInterceptTouch(true)
        rvContent.setHasFixedSize(true)
        rvContent.isNestedScrollingEnabled = false
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        View.inflate(context, R.layout.view_private_fund_faqs, this)
        rvContent.layoutManager = object : LinearLayoutManager(context){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvContent.setInterceptTouch(true)
        rvContent.setHasFixedSize(true)
        rvContent.isNestedScrollingEnabled = false
    }

    fun bind(symbol: String, response: ArrayList<Faqs>) {
        // An empty list returns before the listener and adapter are set, so a listener from an
        // earlier bind stays attached.
        if (response.size < 1) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // The lambda captures symbol, so each bind replaces the listener with one for the latest
        // symbol.
        setOnClickListener {
            UrlRouter.route("https://finance.example/f/answer?symbol=$symbol", context)
            val f = TrackEvent(5500, 2)
            f.addProperty("symbol", symbol)
            EventFacade.report(f)
        }
        val adapter = RecyclerAdapter(context)
        adapter.setNewData(response)
        rvContent.adapter = adapter
        (rvContent.adapter as RecyclerAdapter).notifyDataSetChanged()
    }

    /**
     * The row layout is given to the base adapter, which binds each Faqs item through convert.
     */
    class RecyclerAdapter(context: Context): BaseQuickAdapter<Faqs, FaqsHolder>(R.layout.item_private_fund_faqs) {
        override fun convert(helper: FaqsHolder?, item: Faqs?) {
            convertItem(helper, item)
        }

        /**
         * Every access is null-safe, so a missing view leaves that field untouched; a null item
         * still passes null to setImageUrl.
         */
        protected fun convertItem(holder: FaqsHolder?, item: Faqs?) {
            holder?.askView?.text = item?.question
            holder?.answerView?.text = item?.answer
            holder?.answerImage?.setImageUrl(item?.avatar_address)
        }
    }

    class FaqsHolder(view: View): BaseViewHolder(view) {
        /**
         * findViewById returns null when the id is absent from the row layout, which the nullable
         * types allow.
         */
        val askView: TextView? = view.findViewById(R.id.tv_ask)
        val answerImage: NetImageView? = view.findViewById(R.id.answer_image)
        val answerView: TextView? = view.findViewById(R.id.tv_ans)
    }
}
