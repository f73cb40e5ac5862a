/*
 * Shows FreshEventBean items as horizontal banners, with one registered provider for each kind:
 * live, chart and topic. The list starts empty. Each item's own type field picks which provider
 * inflates and binds it.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter

import android.content.Context
import android.view.LayoutInflater

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.FreshEventBean
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider.ChartBannerProvider
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider.LiveBannerProvider
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.provider.TopicBannerProvider

/**
 *  直播、实时图、话题 Banner
 */
class FreshEventAdapter(
    private val context: Context
) : MultipleItemRvAdapter<Any, BaseViewHolder>(mutableListOf<Any>()) {

    companion object {
        /**
         * 直播
         */
        const val TYPE_LIVE = 0

        /**
         * 实时图
         */
        const val TYPE_CHART = 1

        /**
         * 话题
         */
        const val TYPE_TOPIC = 2
    }

    /**
     * The inflater must be set before finishInitialize, which calls registerItemProvider. Without
     * that call, no provider is registered.
     */
    init {
        mLayoutInflater = LayoutInflater.from(context)
        finishInitialize()
    }

    /**
     * Every item must be a FreshEventBean. Its type must equal one of the TYPE_ constants, e.g. 1
     * selects ChartBannerProvider.
     */
    override fun getViewType(t: Any): Int {
        return resolveViewType(t as FreshEventBean)
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(LiveBannerProvider())
        mProviderDelegate.registerProvider(ChartBannerProvider())
        mProviderDelegate.registerProvider(TopicBannerProvider())
    }

    protected fun resolveViewType(freshEvent: FreshEventBean): Int {
        return freshEvent.type
    }


}
