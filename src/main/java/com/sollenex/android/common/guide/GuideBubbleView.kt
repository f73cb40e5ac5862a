/*
 * Draws the speech bubble used by GuideManager, with a message and one arrow above or below the
 * text. Its constructors inflate the bubble layout into the view and keep references to the text
 * view and both arrows. showBubble picks an arrow from a numeric type and asks positionArrow to
 * center it or shift it with a margin. GuideManager places the bubble itself with matching gravity
 * or margins for the same type numbers.
 */
package com.sollenex.android.common.guide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R

class GuideBubbleView : RelativeLayout {

    companion object

    private var textView: TextView? = null
    private var topArrow: ImageView? = null
    private var bottomArrow: ImageView? = null

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * Every constructor ends here, so the layout is always inflated into this RelativeLayout and
     * the three child views are looked up once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr) {
        val ret = inflate(context, R.layout.layout_guide_bubble, this)
        textView = ret.findViewById(R.id.tv_text)
        topArrow = ret.findViewById(R.id.iv_top_arrow)
        bottomArrow = ret.findViewById(R.id.iv_bottom_arrow)
    }

    /**
     * @param type        气泡显示的锚点位置类型
     * @param message     气泡中的文案
     * @param arrowOffset 锚点位置偏移量，用于确定箭头的位置
     */
    fun showBubble(type: Int, message: String, arrowOffset: Int) {
        LogManager.debug("type : $type")
        textView?.text = message
        // Both arrows are hidden first so that at most one shows afterwards; an unknown type
        // leaves both hidden and only sets the text.
        bottomArrow?.visibility = View.GONE
        topArrow?.visibility = View.GONE
        // Types 0, 1 and 4 use the bottom arrow and 2, 3 and 5 the top one; 4 and 5 center it, 1
        // and 3 right-align it and 0 and 2 offset it from the left. For example, type 3 with
        // offset 24 shows the top arrow 24 px in from the text's right edge.
        when (type) {
            0 -> {
                bottomArrow?.visibility = View.VISIBLE
                positionArrow(bottomArrow, false, arrowOffset)
            }
            1 -> {
                bottomArrow?.visibility = View.VISIBLE
                positionArrow(bottomArrow, false, arrowOffset, 1)
            }
            2 -> {
                topArrow?.visibility = View.VISIBLE
                positionArrow(topArrow, false, arrowOffset)
            }
            3 -> {
                topArrow?.visibility = View.VISIBLE
                positionArrow(topArrow, false, arrowOffset, 3)
            }
            4 -> {
                bottomArrow?.visibility = View.VISIBLE
                positionArrow(bottomArrow, true, arrowOffset)
            }
            5 -> {
                topArrow?.visibility = View.VISIBLE
                positionArrow(topArrow, true, arrowOffset)
            }
        }
    }

    /**
     * The type default of 4 only means "not 1 or 3", so callers that omit it get a left margin.
     */
    private fun positionArrow(
        arrow: ImageView?, center: Boolean, leftMargin: Int, type: Int? = 4) {
        // Since this class extends RelativeLayout, LayoutParams here is
        // RelativeLayout.LayoutParams, which supports addRule.
        val params = arrow?.layoutParams as LayoutParams
        if (center) {
            params.addRule(CENTER_HORIZONTAL)
        } else {
            // 类型 1、3：箭头与文字右边对齐，偏移量作为右边距
            if (type != null && type == 3 || type != null && type == 1) {
                params.addRule(ALIGN_RIGHT, R.id.tv_text)
                params.rightMargin = leftMargin
            } else {
                params.leftMargin = leftMargin
            }
        }
        // Assigning the params back makes the view pick up the changed rules and margins.
        arrow.layoutParams = params
    }
}
