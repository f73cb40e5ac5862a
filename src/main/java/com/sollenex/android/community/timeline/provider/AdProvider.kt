/*
 * Renders a timeline status that carries an ad into the ad row layout. The adapter routes items
 * here by view type 1. `convert` delegates to `bindAd`, which reads `status.timelineAd` and fills
 * the avatar, user name, title and optional tag. It then shows either the video container or one
 * of four image layouts, chosen by the ad's style and its comma-separated image list. The close
 * button posts an `AdCloseEvent` on the default EventBus, and the divider pair is switched on the
 * status's `isPreHasRecommend` flag. Every visibility is set explicitly on each bind because view
 * holders are recycled between rows.
 */
package com.sollenex.android.community.timeline.provider

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.rensara.design.layout.AspectRatioLayout
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.event.AdCloseEvent
import com.sollenex.android.community.timeline.video.widget.VideoViewContainer
import com.sollenex.android.community.timeline.viewholder.AdViewHolder
import org.greenrobot.eventbus.EventBus

/**
 * `fontSizeLevel` is only read, when the title is styled in `bindAd`, so every row bound by one
 * instance uses the level given at construction.
 */
class AdProvider(private var fontSizeLevel: Int) : BaseItemProvider<Status, AdViewHolder>() {

    /**
     * The adapter matches item view types against this value, so it must stay distinct from the
     * other providers here, which use 2 and 9.
     */
    override fun viewType(): Int {
        return 1
    }

    override fun layout(): Int {
        return R.layout.timeline_ad
    }

    override fun convert(helper: AdViewHolder, data: Status, position: Int) {
        bindAd(helper, data, position)
    }

    fun bindAd(helper: AdViewHolder, status: Status, position: Int) {
        // A status without an ad returns before any view is touched, so a recycled holder keeps
        // whatever the previous binding left on screen.
        val ad = status.timelineAd ?: return
        val avatarView = helper.getView<NetImageView>(R.id.ad_user_avatar)
        if (avatarView != null) {
            if (TextUtils.isEmpty(ad.userAvatar)) {
                // The placeholder is sized from the view's current measured size, which is 0 by 0
                // if the view has not been laid out yet.
                avatarView.loadResource(R.drawable.profile_blue_90, avatarView.measuredWidth,
                        avatarView.measuredHeight)
            } else {
                avatarView.loadUrl(ad.userAvatar)
            }

        }
        val titleView = helper.getView<TextView>(R.id.ad_title)
        if (titleView != null) {
            // The font level is reapplied on every bind, because a recycled title view may have
            // been styled for another row.
            TextSizeUtil.applyFontSize(titleView, fontSizeLevel)
        }
        helper.getView<TextView>(R.id.ad_user_name)?.text = ad.userName
        helper.getView<TextView>(R.id.ad_title)?.text = ad.title
        val tag = helper.getView<TextView>(R.id.ad_tag)
        if (tag != null) {
            tag.text = ad.tag
            // `GONE` rather than `INVISIBLE` means the tag takes no space when `showMark` is
            // false.
            tag.visibility = if (ad.showMark) View.VISIBLE else View.GONE
        }

        val images = helper.getView<LinearLayout>(R.id.ad_images)
        val viewContainer = helper.getView<VideoViewContainer>(R.id.video_view_container)
        // The holder gets the status and position before the layout branch runs, for both video
        // and image ads.
        helper.bindAd(status, position)
        // A `"video"` style wins even when an images string is also present; that string is then
        // not read.
        if (ad.style == "video") { // 视频广告
            viewContainer.visibility = View.VISIBLE
            images.visibility = View.GONE
            viewContainer.bindAd(ad)
        } else {
            // A non-video ad with a null or empty images string shows neither block, leaving a
            // text-only row.
            if (TextUtils.isEmpty(ad.images)) {
                images.visibility = View.GONE
                viewContainer.visibility = View.GONE
            } else {
                viewContainer.visibility = View.GONE
                images.visibility = View.VISIBLE
                val horizontalContainer = helper.getView<NetImageView>(R.id.ad_horizontal_image)
                val verticalContainer = helper.getView<NetImageView>(R.id.ad_vertical_image)
                val multiContainer = helper.getView<LinearLayout>(R.id.ad_multi_image)
                val bigContainer = helper.getView<AspectRatioLayout>(R.id.ad_big_image_container)
                // All four image layouts are reset before one is re-shown. Otherwise a layout left
                // visible by a recycled row would appear alongside the new one.
                horizontalContainer.visibility = View.GONE
                verticalContainer.visibility = View.GONE
                multiContainer.visibility = View.GONE
                bigContainer.visibility = View.GONE
                // A non-empty string always splits into at least one link. For example, "a" gives
                // one link and "a,b" gives two, so the else branch below always has two or more.
                val imageLinks = ad.images?.split(",")

                if (imageLinks?.size == 1) {
                    run {
                        // A single link is laid out by style. An unrecognised style falls through
                        // to the same big-image container as `"big_picture"`.
                        when (ad.style) {
                            "horizontal_picture" -> {
                                horizontalContainer.visibility = View.VISIBLE
                                val imageView = horizontalContainer
                                imageView.setAutoPlay(true)
                                imageView.loadUrl(imageLinks[0])
                            }
                            "vertical_picture" -> {
                                verticalContainer.visibility = View.VISIBLE
                                val imageView = verticalContainer
                                imageView.setAutoPlay(true)
                                imageView.loadUrl(imageLinks[0])
                            }
                            "big_picture" -> {
                                bigContainer.visibility = View.VISIBLE
                                val imageView = helper.getView<NetImageView>(R.id.ad_big_image);
                                imageView.setAutoPlay(true)
                                imageView.loadUrl(imageLinks[0])
                            }
                            else -> {
                                // 未知 style 时按大图展示
                                bigContainer.visibility = View.VISIBLE
                                val imageView = helper.getView<NetImageView>(R.id.ad_big_image);
                                imageView.setAutoPlay(true)
                                imageView.loadUrl(imageLinks[0])
                            }
                        }
                    }
                } else {
                    // 最多显示 3 图
                    multiContainer.visibility = View.VISIBLE
                    // With two or more links, the first two always load and anything past the
                    // third is ignored. For example, "a,b" fills two slots and leaves the third
                    // slot empty.
                    val first = helper.getView<NetImageView>(R.id.first_ad_image)
                    first.setAutoPlay(true)
                    first.loadUrl(imageLinks?.get(0))

                    val second = helper.getView<NetImageView>(R.id.second_ad_image)
                    second.setAutoPlay(true)
                    second.loadUrl(imageLinks?.get(1))

                    val third = helper.getView<NetImageView>(R.id.third_ad_image)
                    // The third slot uses `INVISIBLE` rather than `GONE`, so it keeps its place in
                    // the row when only two images exist.
                    if (imageLinks != null && imageLinks.size == 3) {
                        third.visibility = View.VISIBLE
                        third.setAutoPlay(true)
                        third.loadUrl(imageLinks[2])
                    } else {
                        third.visibility = View.INVISIBLE
                    }
                }
            }
        }

        val closeView = helper.getView<View>(R.id.ad_close)
        // The listener is replaced on every bind and captures this bind's status and position, so
        // the event carries the position as it was at bind time.
        closeView?.setOnClickListener {
            EventBus.getDefault().post(AdCloseEvent(status, position))
        }
        // The previous item's flag picks the gap spacer instead of the line divider; exactly one
        // of the two is visible after each bind.
        if (status!!.isPreHasRecommend) {
            helper.getView<View>(R.id.divider_gap).visibility = View.VISIBLE
            // 无横线
            helper.getView<View>(R.id.divider).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.divider_gap).visibility = View.GONE
            helper.getView<View>(R.id.divider).visibility = View.VISIBLE
        }
    }
}
