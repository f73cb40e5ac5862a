/*
 * Binds RecommendStatus items into rows of recommend_status_item_view: the plain title, the read
 * and like counts, the avatar and the screen name. The holder type is the adapter's second type
 * argument, so no createBaseViewHolder override is declared.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendStatus

/**
 * 推荐动态热点列表
 */
class RecommendStatusAdapter(private val context: Context) :
    BaseQuickAdapter<Any, RecommendStatusAdapter.EarningsStatusHolder>(R.layout.recommend_status_item_view) {

    override fun convert(helper: EarningsStatusHolder, item: Any) {
        // The item must be a RecommendStatus, or the cast throws.
        bindStatus(helper, item as RecommendStatus)
    }

    /**
     * Counts above 10000 become 万 with one decimal, e.g. 25800 → "2.6万". Counts of 10000 or less
     * are printed as they are.
     */
    private fun formatCount(number: Int): String {
        return if (number > 10000) {
            String.format("%.1f万", number.toDouble() / 10000)
        } else {
            number.toString()
        }
    }

    protected fun bindStatus(helper: EarningsStatusHolder, item: RecommendStatus) {
        helper.titleView.text = item.title
        val count = "${formatCount(item.viewCount)}阅读 · ${formatCount(item.likeCount)}赞"
        helper.countView.text = count
        helper.profileImageView.loadImage(item.photoDomain + item.profileImageUrl)
        helper.userNameView.text = item.screenName
    }

    /**
     * Every view is looked up with !!, so a layout without any of these four ids makes the holder
     * constructor throw.
     */
    class EarningsStatusHolder(view: View) : BaseViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.status_title)!!
        val countView: TextView = view.findViewById(R.id.status_count)!!
        val profileImageView: NetImageView =
            view.findViewById(R.id.status_user_profile_image)!!
        val userNameView: TextView = view.findViewById(R.id.status_user_name)!!

    }

}
