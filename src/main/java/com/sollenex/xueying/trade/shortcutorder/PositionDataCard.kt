package com.sollenex.xueying.trade.shortcutorder

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.xueying.trade.R

/**
 * One figure of the position panel on the stock page: a label (headText), the value (subheadText)
 * and an optional second value below it (additionText, hidden until a caller shows it).
 */
class PositionDataCard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val headText = TextView(context)
    val subheadText = TextView(context)
    val additionText = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        headText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        headText.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
        subheadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        subheadText.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        additionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        additionText.visibility = GONE
        addView(headText)
        addView(subheadText)
        addView(additionText)
    }
}
