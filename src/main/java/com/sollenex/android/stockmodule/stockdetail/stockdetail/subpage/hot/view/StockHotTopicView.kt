/*
 * A horizontally scrolling strip of hot-topic cards for a stock detail page. The init block
 * inflates the layout and attaches a horizontal LinearLayoutManager and a TopicAdapter to the
 * RecyclerView. The adapter reads its list and delegates creating and binding to TopicViewHolder,
 * which fills the title, content, read count and icon. A tap on a card opens the topic's url
 * through the app plugin's page provider and reports a tracking event that uses stockQuote.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.router.RouterFacade
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.StockHotTopic
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.temp.stock.StockQuote

class StockHotTopicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var mData: ArrayList<StockHotTopic>? = null

    private var stockQuote: StockQuote? = null

    private val mRecyclerView: RecyclerView by bindView(R.id.hot_topic_rv)
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: TopicAdapter

    init {
        View.inflate(context, R.layout.stock_hot_topic_view, this)

        layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        adapter = TopicAdapter(context)
        mRecyclerView.adapter = adapter
        // Turning off nested scrolling keeps this strip from taking part in the parent's nested
        // scroll handling.
        mRecyclerView.isNestedScrollingEnabled = false
    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.stock_topic_title)!!
        private val contentView: TextView = itemView.findViewById(R.id.stock_topic_content)!!
        private val readCountView: TextView = itemView.findViewById(R.id.topic_read_count_view)!!
        private val iconView: ImageView = itemView.findViewById(R.id.topic_icon_view)!!

        /**
         * isLast is true only for the final adapter position. See bindTopicHolder.
         */
        fun bind(topic: StockHotTopic, isLast: Boolean) {
            var title = topic.title
            // strip the surrounding '#' marks of a topic title
            if (title.startsWith("#") && title.endsWith("#")) {
                // For example, "#earnings#" becomes "earnings". A title with a '#' on only one
                // side is left as it is.
                title = title.subSequence(1, title.length - 1).toString()
            }
            titleView.text = title
            contentView.text = topic.content
            // The read count is put into the format string resource, so the resource must have one
            // placeholder that fits the type of topic.read.
            readCountView.text = String.format(itemView.context.getString(R.string.stock_hot_topic_read), topic.read)

            // Half alpha while AppRouter reports the app is ready, full alpha otherwise.
            iconView.alpha = if (AppRouter.isAppReady()) 0.5f else 1f

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val pageProvider = (RouterFacade.getPlugin<CoreMethodProvider>("App")!!).stockPageProvider
                    // With no page provider, the tap does nothing: no url is opened and no event
                    // is reported.
                    if (pageProvider != null) {
                        pageProvider.openUrl(context, topic.url)
                        EventFacade.report(TrackEvent(1600, 197).apply {
                            addProperty("symbol", stockQuote?.symbol)
                            addProperty("type", stockQuote?.type?.toString())
                            addProperty("state", "5")
                        })
                    }
                }
            })
        }

    }

    inner class TopicAdapter(context: Context) : RecyclerView.Adapter<TopicViewHolder>() {
        private var items: ArrayList<StockHotTopic>? = null
        private val inflater: LayoutInflater
        private val context: Context

        init {
            // The inflater takes the outer view's context. init passes that same context in, so
            // both fields refer to it.
            inflater = LayoutInflater.from(this@StockHotTopicView.context)
            this.context = context
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
            return createTopicHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
            bindTopicHolder(holder, position)
        }

        fun createTopicHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
            val view = inflater.inflate(R.layout.stock_hot_topic_item_view, parent, false)
            return TopicViewHolder(view)
        }

        override fun getItemCount(): Int {
            // A null list counts as zero items, so the RecyclerView shows nothing until items is
            // set.
            return items?.size ?: 0
        }

        fun bindTopicHolder(holder: TopicViewHolder, position: Int) {
            val topic = items?.get(position)
            // This is only reached for positions below getItemCount, which keeps the non-null
            // assertions from failing. With three items, position 2 gives isLast true.
            holder.bind(topic!!, position == items!!.size - 1)
        }
    }
}
