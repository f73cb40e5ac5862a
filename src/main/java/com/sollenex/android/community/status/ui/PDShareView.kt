/*
 * Inflates the post-detail share layout into this FrameLayout; it sets no listeners or data.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.sollenex.android.R

/**
 * 分享view
 */
class PDShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Declares no methods, so nothing can be called through it.
     */
    interface ShareListener {

    }

    init {
        View.inflate(context, R.layout.post_detail_share_view, this)

    }
}
