/*
 * Binds topic-type FreshEventBean items into the topic banner layout. Each bind sets the card
 * width, then fills the title, description, read count and time text.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter.FreshEventAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.FreshEventBean
import com.sollenex.android.stockmodule.util.DisplayUtils

/**
 *  话题
 */
class TopicBannerProvider : BaseItemProvider<Any, BaseViewHolder>() {
    /**
     * Keeps the layout width from the first bind, so full-size cards can be restored after a
     * recycled holder was narrowed for a small item.
     */
    private var defaultWidth: Int? = null
    override fun convert(helper: BaseViewHolder, item: Any, position: Int) {
        bindData(helper, item as FreshEventBean, position)
    }

    override fun layout(): Int {
        return R.layout.view_fresh_event_banner_topic
    }

    override fun viewType(): Int {
        return FreshEventAdapter.TYPE_TOPIC
    }

    fun bindData(helper: BaseViewHolder, data: FreshEventBean, position: Int) {
        // Small topic cards are two-thirds of the screen width. Other cards use the layout's
        // own width.
        val params = helper.itemView.layoutParams
        val width = defaultWidth ?: params.width.also { defaultWidth = it }
        if (data.isSmall) {
            params.width = DisplayUtils.getScreenWidth(mContext) * 2 / 3
        } else {
            params.width = width
        }
        helper.getView<TextView>(R.id.tv_content).text = data.title
        helper.getView<TextView>(R.id.tv_aux).text = data.desc
        // The read count is shown raw with "阅读" appended, e.g. 12000 → "12000阅读", without the 万
        // shortening the status adapters use.
        helper.getView<TextView>(R.id.tv_view).text =
            "${data.read_count}阅读"
        helper.getView<TextView>(R.id.tv_time).text = data.time_des
    }
}
