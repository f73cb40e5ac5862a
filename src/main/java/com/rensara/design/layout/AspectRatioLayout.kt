/*
 * A RelativeLayout whose height is forced from its width and a ratio, read from the
 * fixed_aspectRadio attribute (default 1) or set in code. onMeasure measures once with the given
 * specs, then again with an exact height equal to the width spec's size divided by the ratio, so
 * children are measured for the final size.
 */
package com.rensara.design.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.rensara.design.R

/**
 * 固定宽高比容器
 */

open class AspectRatioLayout : RelativeLayout {
    private var aspectRatio: Float = 0.0f

    /**
     * Only invalidates, so a new ratio takes effect at the next measure pass.
     */
    fun setAspectRadio(aspectRadio: Float) {
        this.aspectRatio = aspectRadio
        invalidate()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.AspectRatioLayout,
                0,
                R.style.DesignTheme
        )

        try {
            aspectRatio = typedArray.getFloat(R.styleable.AspectRatioLayout_fixed_aspectRadio, 1f)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // E.g. a width spec of 300 px and ratio 1.5 give an exact height of 200 px; the width
        // comes from the spec's size, not the first pass's measured width.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).toInt(),
                        MeasureSpec.EXACTLY
                )
        )
    }
}
