/*
 * Binds a full status card by looking up its sub-views and choosing between the line divider and
 * the gap. It then shows or hides the title, images and content, and hands the status to each
 * sub-view's own bind method. View references are held in fields that bindViews resets from the
 * holder, so bind must call it before touching any view. fontSizeLevel is fixed per provider
 * instance and passed to the content, relay and group views.
 */
package com.sollenex.android.community.timeline.provider

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.R
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.view.status.StatusCardContent
import com.sollenex.android.community.timeline.view.status.StatusCardEmpathy
import com.sollenex.android.community.timeline.view.status.StatusCardFoot
import com.sollenex.android.community.timeline.view.status.StatusCardGroupLayout
import com.sollenex.android.community.timeline.view.status.StatusCardHeaderView
import com.sollenex.android.community.timeline.view.status.StatusCardImages
import com.sollenex.android.community.timeline.view.status.StatusCardMore
import com.sollenex.android.community.timeline.view.status.StatusCardRelay
import com.sollenex.android.community.timeline.view.status.StatusCardTitle
import com.sollenex.gear.util.TextFormatter
import com.sollenex.util.PrivilegeConfig as StockColor

class StatusCardProvider(
    private val activity: AppCompatActivity,
    private val fontSizeLevel: Int
) : BaseItemProvider<Status, BaseViewHolder>() {
    private var titleCard: StatusCardTitle? = null
    private var headerView: StatusCardHeaderView? = null
    private var contentView: StatusCardContent? = null
    private var imagesView: StatusCardImages? = null
    private var relayView: StatusCardRelay? = null
    private var groupLayout: StatusCardGroupLayout? = null
    private var footView: StatusCardFoot? = null
    private var empathyView: StatusCardEmpathy? = null
    private var moreView: StatusCardMore? = null
    private var divider: View? = null
    private var dividerGap: View? = null
    /**
     * Fetched once when the provider is constructed and passed to groupLayout on every bind.
     */
    private val stockColor: StockColor = StockColor.instance()

    override fun convert(helper: BaseViewHolder, data: Status, position: Int) {
        bind(helper, data, position)
    }

    /**
     * Every field is dereferenced with !!, so the layout must contain each id that bindViews looks
     * up, or bind throws.
     */
    fun bind(helper: BaseViewHolder, status: Status, position: Int) {
        bindViews(helper)

        // A shown title always gets the gap instead of the line, whatever isPreHasRecommend says.
        if (StatusUtil.shouldShowTitle(status)) {
            divider!!.visibility = View.GONE
            dividerGap!!.visibility = View.VISIBLE
            titleCard!!.visibility = View.VISIBLE
            titleCard!!.bindStatus(status)
        } else {
            titleCard!!.visibility = View.GONE
            if (status.isPreHasRecommend) {
                divider!!.visibility = View.GONE
                dividerGap!!.visibility = View.VISIBLE
            } else {
                divider!!.visibility = View.VISIBLE
                dividerGap!!.visibility = View.GONE
            }
        }

        // Images are hidden when legalUserVisible is true and bound only otherwise.
        if (status.legalUserVisible) {
            imagesView!!.visibility = View.GONE
        } else {
            imagesView!!.visibility = View.VISIBLE
            imagesView!!.bindStatus(status)
        }

        // Content is hidden only when a prepared show object exists and both its title and text
        // are empty. A null showObj, or any non-empty title or text, shows and binds the content.
        val showObj = status.preparedShowObj
        if (showObj != null && TextFormatter.isEmpty(showObj.titleFromHtml.toString()) && TextFormatter.isEmpty(showObj.textFromHtml.toString())) {
            contentView!!.visibility = View.GONE
        } else {
            contentView!!.visibility = View.VISIBLE
            contentView!!.bindStatus(status, fontSizeLevel)
        }

        relayView!!.visibility = View.VISIBLE
        groupLayout!!.visibility = View.VISIBLE
        moreView!!.visibility = View.VISIBLE

        headerView!!.bindStatusFrom(activity as Activity, status, position)

        relayView!!.visibility = View.GONE
        // The retweeted status gets the parent's from value before it is bound, which changes the
        // retweeted object itself.
        val retweeted = status.retweetedStatus
        if (retweeted != null) {
            retweeted.from = status.from
            relayView!!.bindStatus(activity as Activity, retweeted, fontSizeLevel)
        }

        groupLayout!!.bindStatus(stockColor, status, fontSizeLevel, activity)
        footView!!.bind(status, activity)
        empathyView!!.bindStatus(status)
        moreView!!.bindStatus(status)

        // The first position never shows the line divider, overriding the earlier choice; the gap
        // keeps whatever was set above.
        if (position == 0) {
            divider!!.visibility = View.GONE
        }
    }

    private fun bindViews(holder: BaseViewHolder) {
        titleCard = holder.getView(R.id.status_card_title_id)
        headerView = holder.getView(R.id.status_card_header_id)
        contentView = holder.getView(R.id.status_container)
        imagesView = holder.getView(R.id.status_image_layout)
        relayView = holder.getView(R.id.reStatusView)
        groupLayout = holder.getView(R.id.trade_opportunity)
        footView = holder.getView(R.id.status_card_foot_id)
        empathyView = holder.getView(R.id.status_card_empathy_id)
        moreView = holder.getView(R.id.status_card_more_id)
        divider = holder.getView(R.id.divider)
        dividerGap = holder.getView(R.id.divider_gap)
    }

    /**
     * Items of view type 0 are bound with this card layout.
     */
    override fun viewType(): Int = 0
    override fun layout(): Int = R.layout.timeline_status_card
}
