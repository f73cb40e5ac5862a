/*
 * Binds FreshEventBean items into the live banner layout, the provider FreshEventAdapter uses for
 * TYPE_LIVE. Each bind resizes the card, then writes the title, status and time text and sets the
 * play icon's visibility. When the item has speakers, it also stacks their avatars and sets the
 * guest name.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter.FreshEventAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.FreshEventBean
import com.sollenex.android.stockmodule.util.DisplayUtils

/**
 *  LIVE直播
 */
class LiveBannerProvider : BaseItemProvider<Any, BaseViewHolder>() {
    /**
     * Cached on the first bind, since params.width is later changed in place for small items and
     * would no longer show the layout's original width.
     */
    private var defaultWidth: Int? = null
    override fun convert(helper: BaseViewHolder, item: Any, position: Int) {
        bindData(helper, item as FreshEventBean, position)
    }

    override fun layout(): Int {
        return R.layout.view_fresh_event_banner_live
    }

    override fun viewType(): Int {
        return FreshEventAdapter.TYPE_LIVE
    }

    fun bindData(helper: BaseViewHolder, data: FreshEventBean, position: Int) {
        // When isSmall, the width is two-thirds of the screen, e.g. 1440 px → 960 px. Otherwise
        // the layout's own width is used.
        val params = helper.itemView.layoutParams
        // The first holder bound supplies the width, and all later binds of this provider reuse
        // it.
        val width = defaultWidth ?: params.width.also { defaultWidth = it }
        if (data.isSmall) {
            params.width = DisplayUtils.getScreenWidth(mContext) * 2 / 3
        } else {
            params.width = width
        }
        helper.getView<TextView>(R.id.tv_content).text = data.title
        helper.getView<TextView>(R.id.tv_status).text = data.status
        helper.getView<TextView>(R.id.tv_time).text = data.time_des
        // The play icon is visible only for live_type 2 and gone otherwise.
        helper.getView<ImageView>(R.id.iv_play).visibility =
            if (data.live_type == 2) View.VISIBLE else View.GONE
        data.speakers?.let { speakers ->
            if (speakers.isNotEmpty()) {
                val headerView =
                    helper.getView<RelativeLayout>(R.id.iv_header_content)
                // Old avatars are removed first, because the holder may be reused from another
                // item.
                headerView.removeAllViews()
                speakers.indices.forEach {
                    // The inflated avatar keeps the parent's layout parameters without being
                    // attached. Its left offset grows by dpToPx(8f) for each avatar already in the
                    // container, so the images overlap in a row.
                    val childView =
                        LayoutInflater.from(mContext).inflate(
                            R.layout.item_circle_style_image,
                            headerView,
                            false
                        ) as NetImageView
                    (childView.layoutParams as RelativeLayout.LayoutParams).setMargins(
                        DensityUtil.dpToPx(8f).toInt() * headerView.childCount, 0, 0, 0
                    )
                    headerView.addView(childView)
                    /**
                     *  headImge
                     */
                    childView.loadImage(speakers[it].head_img)
                }
                // With more than one speaker the name line reads "多个嘉宾". Otherwise it shows the
                // one speaker's name, with " ･ desc" added only if desc is neither null nor empty.
                if (speakers.size > 1) {
                    helper.getView<TextView>(R.id.tv_name).text = "多个嘉宾"
                } else {
                    helper.getView<TextView>(R.id.tv_name).text =
                        speakers[0].let { speaker ->
                            if (TextUtils.isEmpty(speaker.desc)) {
                                speaker.name
                            } else {
                                "${speaker.name} ･ ${speaker.desc}"
                            }
                        }
                }
            }
        }

    }
}
