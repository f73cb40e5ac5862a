/*
 * Binds live-type FreshEventBean items into the chart banner layout for FreshEventAdapter.
 * bindData first sets the card width, then fills the title, status and time and shows the play
 * icon. When speakers are present, it rebuilds a row of overlapping avatars and sets a name line.
 * convert casts each item to FreshEventBean before binding.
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
 *  实时图
 */
class ChartBannerProvider : BaseItemProvider<Any, BaseViewHolder>() {
    /**
     * Holds the layout width read on the first bind. Small items later overwrite params.width on
     * recycled holders, so this cached value is what restores full-size cards.
     */
    private var defaultWidth: Int? = null
    override fun convert(helper: BaseViewHolder, item: Any, position: Int) {
        bindData(helper, item as FreshEventBean, position)
    }

    override fun layout(): Int {
        return R.layout.view_fresh_event_banner_chart
    }

    override fun viewType(): Int {
        return FreshEventAdapter.TYPE_CHART
    }

    fun bindData(helper: BaseViewHolder, data: FreshEventBean, position: Int) {
        // Small items take two-thirds of the screen width, e.g. 1080 px → 720 px. Other items
        // use the layout's own width.
        val params = helper.itemView.layoutParams
        // On first use this caches the current width, which may also be a MATCH_PARENT or
        // WRAP_CONTENT constant. Every later bind reuses it.
        val width = defaultWidth ?: params.width.also { defaultWidth = it }
        if (data.isSmall) {
            params.width = DisplayUtils.getScreenWidth(mContext) * 2 / 3
        } else {
            params.width = width
        }
        helper.getView<TextView>(R.id.tv_content).text = data.title
        helper.getView<TextView>(R.id.tv_status).text = data.status
        helper.getView<TextView>(R.id.tv_time).text = data.time_des
        // The play icon shows only when live_type is exactly 2 and is hidden for any other value.
        helper.getView<ImageView>(R.id.iv_play).visibility =
            if (data.live_type == 2) View.VISIBLE else View.GONE
        data.speakers?.let { speakers ->
            if (speakers.isNotEmpty()) {
                val headerView =
                    helper.getView<RelativeLayout>(R.id.iv_header_content)
                // The container is cleared first, so a recycled holder does not pile avatars from
                // earlier items on top of the new ones.
                headerView.removeAllViews()
                speakers.indices.forEach {
                    // Inflating with the parent but without attaching gives
                    // RelativeLayout.LayoutParams, which the cast needs. Each avatar's left margin
                    // is dpToPx(8f) times the children already added, so avatars 0, 1, 2 sit 0, 1
                    // and 2 steps across.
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
                // Two or more speakers get the fixed label "多个嘉宾". A single speaker shows the name
                // alone, or "name ･ desc" when desc is non-empty.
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
