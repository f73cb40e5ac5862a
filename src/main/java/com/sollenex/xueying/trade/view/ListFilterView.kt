/*
 * Builds a vertical LinearLayout whose only child is the inflated widget_filter_pop_container
 * layout, added in the one-argument constructor before initViews runs.
 */
package com.sollenex.xueying.trade.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.sollenex.xueying.trade.R

class ListFilterView : LinearLayout {
    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
        val container = LayoutInflater.from(context)
            .inflate(R.layout.widget_filter_pop_container, null, false)
        addView(container)
        initViews()
    }

    private fun initViews() {

    }
}
