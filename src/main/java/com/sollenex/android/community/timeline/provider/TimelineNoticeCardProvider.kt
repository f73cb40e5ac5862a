/*
 * Supplies the adapter item for Status rows of view type 10, inflating timeline_notice_card. Each
 * bind looks up the child views into fields, then passes the status, position and font size level
 * to the notice view. It passes the status and the activity to the footer. It then picks a divider
 * by isPreHasRecommend. Unlike the new-user provider, the holder and data here are non-null.
 */
package com.sollenex.android.community.timeline.provider

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.R
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.view.status.StatusCardFoot
import com.sollenex.android.community.timeline.view.status.StatusForStockDetailNotice

class TimelineNoticeCardProvider(private val activity: AppCompatActivity, private var fontSizeLevel: Int) : BaseItemProvider<Status, BaseViewHolder>() {

    private var noticeView: StatusForStockDetailNotice? = null
    private var footView: StatusCardFoot? = null
    private var dividerView: View? = null
    private var dividerGapView: View? = null

    override fun convert(helper: BaseViewHolder, data: Status, position: Int) {
        bind(helper, data, position)
    }

    fun bind(helper: BaseViewHolder, data: Status, position: Int) {
        bindViews(helper)

        // The !! makes a layout lacking either view throw a NullPointerException on bind. The
        // dividers, by contrast, are optional.
        noticeView!!.bind(data, position, fontSizeLevel)
        footView!!.bind(data, activity)

        // Exactly one divider shows: the gap divider when isPreHasRecommend is set, the plain
        // divider otherwise.
        if (data.isPreHasRecommend) {

            dividerGapView?.visibility = View.VISIBLE
            dividerView?.visibility = View.GONE

        } else {

            dividerGapView?.visibility = View.GONE
            dividerView?.visibility = View.VISIBLE
        }
    }

    /**
     * These fields are replaced on every bind, so they point at the last bound holder's views.
     */
    private fun bindViews(holder: BaseViewHolder) {
        noticeView = holder.getView(R.id.status_for_stock_detail_notice)
        footView = holder.getView(R.id.status_card_foot_id)
        dividerView = holder.getView(R.id.divider)
        dividerGapView = holder.getView(R.id.divider_gap)
    }

    override fun viewType(): Int {
        return 10
    }

    override fun layout(): Int {
        return R.layout.timeline_notice_card
    }
}
