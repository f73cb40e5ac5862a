/*
 * Shows a vertical list of article rows for a symbol, and hides the whole view when there are
 * none. Each of the three constructors inflates the same layout into this frame, gives the list a
 * linear layout manager and turns on touch interception, so the view behaves the same whether it
 * is built in code or from XML. bindArticles builds a new RecyclerAdapter on each call, hands it
 * the list and the symbol, and installs it on the list. The adapter fills each ArticleHolder row.
 * When a row is tapped, it routes to that article's link and reports a tracking event carrying the
 * symbol and the row's position.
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
import com.sollenex.android.stock.privatedetail.model.Article

class ProductManagerView : FrameLayout {

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_private_fund_manager_article, this)
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.setInterceptTouch(true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_manager_article, this)
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.setInterceptTouch(true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        View.inflate(context, R.layout.view_private_fund_manager_article, this)
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.setInterceptTouch(true)

    }

    /**
     * Looked up by the id rv_content, which the inflated layout must contain.
     */
    private val rvContent: SNBRecyclerView by bindView(R.id.rv_content)


    fun bindArticles(symbol: String, response: ArrayList<Article>) {
        // An empty list sets the view to GONE so it takes no space. Visibility is set again on
        // every call, so a later non-empty list shows the view again.
        if (response.size < 1) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // A new adapter is made on every call and replaces the previous one and its data outright.
        val articleAdapter = RecyclerAdapter(context)
        articleAdapter.setNewData(response)
        // This must run before any row can be tapped, because symbol is lateinit and the click
        // handler reads it.
        articleAdapter.setSymbol(symbol)
        rvContent.adapter = articleAdapter
        (rvContent.adapter as RecyclerAdapter).notifyDataSetChanged()
    }


    class RecyclerAdapter(context: Context) :
        BaseQuickAdapter<Article, ArticleHolder>(R.layout.item_private_fund_article) {

        /**
         * Set through setSymbol and read only inside the row click handler, to tag the tracking
         * event.
         */
        private lateinit var symbol: String

        fun setSymbol(symbol: String) {
            this.symbol = symbol
        }

        /**
         * Every view access is null-safe, so a null item or a view missing from the layout leaves
         * that field unset instead of failing. Each count gets a fixed suffix and a separator, for
         * example 12 comments becomes "12评论 · ".
         */
        override fun convert(helper: ArticleHolder?, holderItem: Article?) {
            helper?.titleView?.text = holderItem?.title
            helper?.nameView?.text = holderItem?.source
            helper?.commentView?.text = holderItem?.comments.toString() + "评论" + " · "
            helper?.likeView?.text = holderItem?.likes.toString() + "赞" + " · "
            helper?.dateView?.text = holderItem?.date
            helper?.profileImageView?.setImage(holderItem?.avatar_address)
            helper?.itemView?.setOnClickListener {
                UrlRouter.route(holderItem?.link_url, mContext)
                val track = TrackEvent(5500, 3)
                track.addProperty("symbol", symbol)
                track.addProperty(
                    "action",
                    if (holderItem != null) data.indexOf(holderItem).toString() else null
                )
                EventFacade.report(track)
            }
        }
    }

    /**
     * Looks up the row's views once per holder. Each one is nullable because findViewById returns
     * null when the id is not in the item layout.
     */
    class ArticleHolder(view: View) : BaseViewHolder(view) {
        val titleView: TextView? = view.findViewById(R.id.tv_title)
        val profileImageView: NetImageView? = view.findViewById(R.id.profile_image)
        val commentView: TextView? = view.findViewById(R.id.tv_comment)
        val likeView: TextView? = view.findViewById(R.id.tv_like)
        val dateView: TextView? = view.findViewById(R.id.tv_date)
        val nameView: TextView? = view.findViewById(R.id.tv_name)
    }

}
