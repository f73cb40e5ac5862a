/*
 * Supplies the adapter item for Status rows of view type 12 and fills timeline_new_user_card from
 * the status's timelineNewUser banner. Each bind first looks up the card's child views into
 * provider fields, then sizes two areas from the screen width. It then sets the texts, a day or
 * night image, the title font size, the listeners and the divider visibility. The tap and close
 * listeners it installs hold this provider and call trackExposureEvent, which reads a stored
 * exposure count for the banner index and reports it. Because the view fields are overwritten on
 * every bind, they refer to the most recently bound holder.
 */
package com.sollenex.android.community.timeline.provider

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.community.model.Status
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

/**
 * activity is internal so the click listeners can start screens from it. fontSizeLevel is applied
 * only to the title.
 */
class TimelineNewUserCardProvider(internal val activity: AppCompatActivity, private var fontSizeLevel: Int) : BaseItemProvider<Status, BaseViewHolder>() {

    /**
     * These view fields are filled by bindViews on each bind. Each one stays null when the holder
     * is null.
     */
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var descriptionView: TextView? = null
    private var buttonView: TextView? = null
    private var imageView: NetImageView? = null
    private var closeView: ImageView? = null
    private var contentLayout: RelativeLayout? = null
    private var bottomTextLayout: RelativeLayout? = null
    private var dividerView: View? = null
    private var dividerGapView: View? = null

    override fun viewType(): Int {

        // This must differ from the other providers' view types so the adapter routes Status items
        // here; TimelineNoticeCardProvider uses 10.
        return 12
    }

    override fun layout(): Int {
        return R.layout.timeline_new_user_card
    }

    override fun convert(helper: BaseViewHolder?, data: Status?, position: Int) {
        bind(helper, data, position)
    }

    fun bind(helper: BaseViewHolder?, data: Status?, position: Int) {

        bindViews(helper)

        // Sizing runs before the data check, so it happens even when the status has no banner.
        resizeCards(activity)

        val timelineBanner = data?.timelineNewUser

        // With a null status or no banner, nothing is filled in and no listeners are set. The
        // recycled view keeps what an earlier bind left.
        if (data != null && timelineBanner != null) {
            titleView?.text = timelineBanner.title
            subtitleView?.text = timelineBanner.subTitle
            descriptionView?.text = timelineBanner.describe
            buttonView?.text = timelineBanner.button

            // In night mode the night image URL is loaded instead of the day one.
            if (AppEngine.getInstance().isNightMode) {
                imageView?.loadImage(timelineBanner.imageUrlNight)

            } else {
                imageView?.loadImage(timelineBanner.imageUrl)

            }

            titleView?.let { TextSizeUtil.applyFontSize(it, fontSizeLevel) }

            // A tap anywhere on the item runs the banner's action. The close icon has its own
            // listener, which handles taps on the icon itself.
            helper?.itemView?.setOnClickListener(
                    NewUserActionClickListener(
                        timelineBanner,
                        this,
                        helper,
                        data,
                        position
                    )
                )

            closeView?.setOnClickListener(
                    NewUserCloseClickListener(
                        timelineBanner,
                        this,
                        helper,
                        data,
                        position
                    )
                )
            // Exactly one of the two dividers is visible: the gap divider when isPreHasRecommend
            // is set, the plain divider otherwise.
            if (data.isPreHasRecommend) {

                dividerGapView?.visibility = View.VISIBLE
                dividerView?.visibility = View.GONE

            } else {

                dividerGapView?.visibility = View.GONE
                dividerView?.visibility = View.VISIBLE
            }

        }


    }

    private fun bindViews(holder: BaseViewHolder?) {
        titleView = holder?.getView(R.id.tv_card_title)
        subtitleView = holder?.getView(R.id.tv_card_subtitle)
        descriptionView = holder?.getView(R.id.tv_card_description)
        buttonView = holder?.getView(R.id.tv_card_btn)
        imageView = holder?.getView(R.id.iv_card_image)
        closeView = holder?.getView(R.id.iv_card_close)
        contentLayout = holder?.getView(R.id.rl_card_content)
        bottomTextLayout = holder?.getView(R.id.rl_bottom_text)
        dividerView = holder?.getView(R.id.divider)
        dividerGapView = holder?.getView(R.id.divider_gap)
    }

    private fun resizeCards(activity: AppCompatActivity) {
        val screenWidth = DensityUtils.getScreenWidth(activity)
        val margin = DensityUtils.dp2px(20f)
        // For example, with a 1080 px screen and dp2px(20f) giving 60, contentWidth is (1080 - 60)
        // / 2 = 510 and contentHeight is 68 * 510 / 172 = 201.6.
        val contentWidth = ((screenWidth - margin) / 2).toFloat()//底图宽比例172:68
        val contentHeight = 68 * contentWidth / 172

        val contentLayoutParams = contentLayout?.layoutParams
        // The content area's height is set to contentWidth (510 in the example). Only the height
        // changes, and only when the layout and its params exist.
        contentLayoutParams?.height = contentWidth.toInt()

        val bottomTextLayoutParams = bottomTextLayout?.layoutParams
        // The bottom text area gets the 68:172 height, truncated (201 in the example).
        bottomTextLayoutParams?.height = contentHeight.toInt()

    }


    /**
     * 曝光量统计
     */
    internal fun trackExposureEvent(index: Int, sourcePageId: Int) {
        // An index outside 1 to 3 reports an empty type and a count of 0.
        var userActionType = ""
        var exposureCount = 0
        when (index) {
            1 -> {
                userActionType = "stock"
                // Each index reads its own counter key, defaulting to 0. This method only reads
                // the counters and never increments them.
                exposureCount = SnowballPrefs.getEditor().getInt(
                    "timeline_new_user_card_first_exposure",
                    0
                )
            }

            2 -> {
                userActionType = "user"
                exposureCount = SnowballPrefs.getEditor().getInt(
                    "timeline_new_user_card_second_exposure",
                    0
                )
            }

            3 -> {
                userActionType = "trade"
                exposureCount = SnowballPrefs.getEditor().getInt(
                    "timeline_new_user_card_third_exposure",
                    0
                )
            }

        }
        // The caller's sourcePageId (81 from a card tap, 82 from close) is what separates the two
        // actions in the report. The count is sent as a string.
        val trackEvent = TrackEvent(1100, sourcePageId)
        trackEvent.addProperty("type", userActionType)
        trackEvent.addProperty("num", exposureCount.toString())
        EventFacade.report(trackEvent)
    }
}
