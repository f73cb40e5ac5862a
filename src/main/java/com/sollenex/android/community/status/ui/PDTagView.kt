/*
 * Shows the tag card of a status in a post detail page and records clicks on it as tracking
 * events. bindStatus reads status.card.type: "hashtag" shows the topic card and "short_stock"
 * shows the stock tag card. Each of these cards gets a MessageDispatcher aimed back at this view,
 * so its clicks arrive in onMessage. onMessage turns a topic or stock message into a TrackEvent
 * carrying the status id, source "statusdetail" and the status's from value. Any other type, or
 * none, only makes this view visible and shows no card.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sollenex.android.R
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.base.EventTracker
import com.sollenex.android.base.util.MessageDispatcher
import com.sollenex.android.base.util.MessageCallback
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.Topic
import com.sollenex.android.status.ui.view.StatusCardStockTag
import com.sollenex.android.status.ui.view.StatusCardTopic
import com.sollenex.temp.stock.Stock
import com.sollenex.android.base.util.ChartScaler as ClickHandler

class PDTagView : FrameLayout, MessageCallback {
    /**
     * Set by bindStatus. onMessage reads status.from, so messages can only be handled after a
     * bind.
     */
    lateinit var status: Status

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.post_detail_tag_view, this)
    }

    fun bindStatus(status: Status) {
        this.status = status
        // Only "hashtag" and "short_stock" reveal a card. Any other value and null both just set
        // this view VISIBLE.
        val cardType = status.card.type
        if (cardType != null) {
            when (cardType) {
                "hashtag" -> {
                    val hashTag = findViewById<StatusCardTopic>(R.id.status_card_hash_tag)
                    hashTag.visibility = View.VISIBLE
                    hashTag.bindStatus(status)
                    // Dispatching to this view is what lets onMessage track clicks from the
                    // card.
                    hashTag.setMsgDispatcher(MessageDispatcher(this))
                }

                "short_stock" -> {
                    val shortStock = findViewById<StatusCardStockTag>(R.id.status_card_short_stock_tag)
                    shortStock.visibility = View.VISIBLE
                    // The stock card is handed the shared ClickHandler.getInstance() along with
                    // the status.
                    shortStock.bind(ClickHandler.getInstance(), status)
                    shortStock.setMsgDispatcher(MessageDispatcher(this))
                }

                else -> {
                    visibility = View.VISIBLE
                }
            }
        } else {
            visibility = View.VISIBLE
        }

    }

    override fun onMessage(msg: Message) {
        // A null msg.data leaves statusId null, and toString then sends "null". A Bundle without
        // "status_id" yields 0, sent as "0".
        val statusId: Long?
        when (msg.what) {
            // Code 118 expects a Topic under "topic" and 113 a Stock under "stock". Any other code
            // is ignored, and a missing parcelable tracks nothing.
            118 -> {
                val topic: Topic? = msg.data?.getParcelable<Topic>("topic")
                statusId = msg.data?.getLong("status_id")
                if (topic != null) {
                    // The topic event logs the topic's tag. The stock branch below logs the stock
                    // symbol instead, and the other properties match.
                    val ed = TrackEvent(1000, 40)
                    ed.addProperty("topic_name", topic.tag)
                    ed.addProperty("status_id", statusId.toString())
                    ed.addProperty("source", "statusdetail")
                    ed.addProperty("from", status.from)
                    EventTracker.track(ed)
                }
            }
            113 -> {
                val stock: Stock? = msg.data?.getParcelable<Stock>("stock")
                statusId = msg.data?.getLong("status_id")
                if (stock != null) {
                    val ed = TrackEvent(1000, 34)
                    ed.addProperty("symbol", stock.symbol)
                    ed.addProperty("status_id", statusId.toString())
                    ed.addProperty("source", "statusdetail")
                    ed.addProperty("from", status.from)
                    EventTracker.track(ed)
                }
            }
        }
    }
}
