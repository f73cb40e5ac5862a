/*
 * Provides a NestedScrollView whose height can be capped by a styled dimension attribute. The
 * height is limited only when that value is above zero.
 */
package com.sollenex.android.community.home.follow.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.sollenex.android.R

class MaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NestedScrollView(context, attrs, defStyleAttr) {

    private val maxHeight: Float

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        // 最大高度属性
        maxHeight = ta.getDimension(0, 0F)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With maxHeight 300.7 the spec becomes AT_MOST 300, so 500 px of content is measured at
        // 300 px and scrolls.
        super.onMeasure(widthMeasureSpec, if (maxHeight > 0)
            MeasureSpec.makeMeasureSpec(maxHeight.toInt(), MeasureSpec.AT_MOST) else heightMeasureSpec)
    }

}
