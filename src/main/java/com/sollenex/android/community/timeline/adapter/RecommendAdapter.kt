/*
 * Binds a list of Status items into cards showing an optional HTML title, an HTML description,
 * formatted like, comment and share counts, and a creation time. setStatuses swaps in a new list,
 * refreshes the view, and rebuilds a comma-joined id string that every click report carries. While
 * binding, updateTitleLines measures the title against a fixed 230dp width to decide how many
 * lines the description may use. Clicking a card whose statusId is positive opens
 * StatusDetailActivity and then sends a tracking event.
 */
package com.sollenex.android.community.timeline.adapter

import android.content.Intent
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import kotlin.math.ceil

class RecommendAdapter(
    val context: AppCompatActivity
) : RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder>() {

    /**
     * Replaced only by setStatuses; getItemCount reads its size, and binding indexes into it by
     * position.
     */
    private var statuses: List<Status> = ArrayList()
    /**
     * Comma-joined ids of the current list, e.g. ids 5 and 9 give "5,9"; an empty list leaves it
     * empty. Sent as the "status" property with every click event.
     */
    private var statusIds:String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder =
        createRecommendHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        bindRecommendHolder(holder, position)
    }

    override fun getItemCount(): Int = statuses.size

    private fun createRecommendHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder =
        RecommendViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.timeline_recommend_person_item,
                parent,
                false
            )
        )

    private fun bindRecommendHolder(holder: RecommendViewHolder, position: Int) {
        val status = statuses[position]
        if (status.title.isNullOrEmpty()) {
            holder.titleText.visibility = View.GONE
        } else {
            holder.titleText.visibility = View.VISIBLE
            // updateTitleLines later reads this text back, so the title must be set before that
            // call.
            holder.titleText.text = Html.fromHtml(status.title)
        }
        holder.descriptionText.text =
            SNBHtmlUtil.fromHtml(status.description, context, true)
        // Each count becomes a Double so TextFormatter.formatAmount can shorten it before it goes
        // into the string resource.
        val likeCount = TextFormatter.formatAmount(status.likeCount.toDouble())
        val commentCount = TextFormatter.formatAmount(status.commentsCount.toDouble())
        val shareCount = TextFormatter.formatAmount(status.retweetsCount.toDouble())
        holder.commentCountText.text = String.format(
            holder.itemView.context.getString(
                R.string.timeline_recommend_person_comment,
                likeCount,
                commentCount,
                shareCount
            ),
            *arrayOf<Any>()
        )
        holder.timeText.text = DateUtil.formatTime(status.createdAt, context)
        // Only the first card gets the left divider and only the last gets the right one; a
        // one-item list shows both.
        holder.leftDivider.visibility = if (position == 0) View.VISIBLE else View.GONE
        holder.rightDivider.visibility =
            if (position == itemCount - 1) View.VISIBLE else View.GONE
        // Runs after the title's visibility is set, because it branches on that visibility.
        updateTitleLines(holder.titleText, holder.descriptionText)
        holder.itemView.setOnClickListener {
            // Statuses with an id of zero or below ignore clicks, so no activity opens and nothing
            // is reported.
            if (status.statusId > 0) {
                val intent = Intent(context, StatusDetailActivity::class.java)
                intent.putExtra("extra_long_id", status.statusId)
                intent.putExtra("extra_source", "ptl")
                context.startActivity(intent)
                sendRecommendEvent(status.userId, status.strategyId, status.statusId)
            }
        }
    }

    /**
     * Notifies the adapter before statusIds is rebuilt; both happen in one call, so a click cannot
     * see the new list with the old ids.
     */
    fun setStatuses(recommendUserStatus: List<Status>) {
        statuses = recommendUserStatus
        notifyDataSetChanged()
        statusIds = ""
        recommendUserStatus.forEachIndexed { index, status ->
            statusIds += if (index == 0) {
                recommendUserStatus[0].statusId.toString()
            } else {
                ",${recommendUserStatus[index].statusId}"
            }
        }
    }

    // The description gets up to three lines, minus the lines the title takes.
    private fun updateTitleLines(titleText: TextView, descriptionText: TextView) {
        var descriptionLineNum: Int
        if (titleText.visibility == View.VISIBLE) {

            // Parses the displayed text again as HTML and measures its plain characters, without
            // markup.
            val spanned = Html.fromHtml(titleText.text.toString())
            val density = measureTitleWidthRatio(titleText, spanned)
            // Example: a title 1.4 times the reference width gives ceil 2, so the description gets
            // 1 line; a ratio of 0.5 gives 2 lines; a ratio of 3.2 gives -1, which the clamp below
            // raises to 1.
            descriptionLineNum = (3 - ceil(density).toInt())
        } else {
            descriptionLineNum = 3
        }
        if (descriptionLineNum < 1) {
            descriptionLineNum = 1
        }
        // A single line uses single-line mode with maxLines left unbounded; otherwise maxLines
        // takes the computed count.
        if (descriptionLineNum == 1) {
            descriptionText.isSingleLine = true
            descriptionText.maxLines = Int.MAX_VALUE
        } else {
            descriptionText.isSingleLine = false
            descriptionText.maxLines = descriptionLineNum
        }
    }

    private fun measureTitleWidthRatio(titleText: TextView, spanned: Spanned): Float {

        // Returns the title's pixel width divided by 230dp in pixels; e.g. at a density where
        // 230dp is 460px, a 690px title gives 1.5.
        val actualWidth = DensityUtils.dpToPx(230.0f)
        return titleText.paint.measureText(spanned.toString()) / actualWidth
    }

    private fun sendRecommendEvent(userId: Long, strategyId: Int, statusId: Long) {
        // Every property is sent as a string, and the numeric ids are converted first.
        val event = TrackEvent(1000, 86)
        event.addProperty("author_id", userId.toString())
        event.addProperty("recommend_strategy_id", strategyId.toString())
        event.addProperty("status_id", statusId.toString())
        event.addProperty("status", statusIds)
        event.addProperty("source", "ptl")
        EventFacade.report(event)
    }

    /**
     * Looks up each view once per holder; the !! makes construction fail if the layout lacks any
     * of these ids.
     */
    class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)!!
        val descriptionText: SnowBallTextView = itemView.findViewById(R.id.descriptionText)!!
        val commentCountText: TextView = itemView.findViewById(R.id.commentCountText)!!
        val timeText: TextView = itemView.findViewById(R.id.timeText)!!
        val leftDivider: View = itemView.findViewById(R.id.left_divider)!!
        val rightDivider: View = itemView.findViewById(R.id.right_divider)!!
    }

}
