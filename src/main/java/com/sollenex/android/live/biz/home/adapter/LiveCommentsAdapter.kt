/*
 * Recycler adapter for live comments that registers only CommentItemProvider. viewTypeOf returns 0
 * for every message, null included, which matches that provider's viewType, so it binds every row.
 */
package com.sollenex.android.live.biz.home.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.sollenex.android.live.biz.model.LiveMessage2

class LiveCommentsAdapter : MultipleItemRvAdapter<LiveMessage2, BaseViewHolder>(null) {

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(CommentItemProvider())
    }

    override fun getViewType(data: LiveMessage2?): Int {
        return data.viewTypeOf()
    }

    protected fun LiveMessage2?.viewTypeOf(): Int {
        return 0
    }

    init {
        finishInitialize()
    }

}
