/*
 * Shows an expand/collapse row whose label and arrow follow a single expanded flag. Callers flip
 * it with toggleExpanded, which returns the new state so they can show or hide their content, and
 * call reset to force the collapsed look.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.stockmodule.R

class F10CNExpandView : FrameLayout {
    /**
     * All three constructors inflate the same row layout into this view.
     */
    constructor(context: Context) : super(context) {
        inflate(
            getContext(),
            R.layout.item_f10_cn_hold_change_expand,
            this
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(
            getContext(),
            R.layout.item_f10_cn_hold_change_expand,
            this
        )
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(
            getContext(),
            R.layout.item_f10_cn_hold_change_expand,
            this
        )
    }

    private val title by bindView<DINTextView>(R.id.expand_name)
    private val arrow by bindView<ImageView>(R.id.expand_arrow)

    /**
     * Starts false; toggleExpanded and reset are the only writers.
     */
    private var expanded: Boolean = false

    /**
     * Flips the flag, then updates the label and arrow to match: the first call returns true and
     * shows the collapse text with the up arrow.
     */
    fun toggleExpanded(): Boolean {
        expanded = !expanded
        val res = context.resources
        title.text = res.getString(
            if (expanded)
                R.string.stock_f10_collapse
            else
                R.string.stock_f10_expand
        )
        arrow.setImageResource(
            if (expanded)
                R.drawable.expand_arrow_up
            else
                R.drawable.expand_arrow_down
        )

        return expanded
    }

    /**
     * Sets the collapsed state directly instead of toggling, so repeated calls leave the row
     * collapsed.
     */
    fun reset() {
        expanded = false
        title.text = context.resources.getString(R.string.stock_f10_expand)
        arrow.setImageResource(R.drawable.expand_arrow_down)
    }
}
