/*
 * Draws a horizontal row of circular dots, one per page, and marks one of them as active. The
 * constructor reads colors, radius, spacing and dot count from XML attributes, and setting the
 * count rebuilds every dot. setActivePosition then swaps the active and inactive drawables between
 * two existing dots, tracking the active one in currentPosition.
 */
package com.rensara.design.banner

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.rensara.design.R
import com.rensara.design.util.ResourceUtils

class CircleIndicator : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Defaults are fixed in pixels here: at density 2, 5dp gives 10.5 and 10dp gives 20.5.
        defaultRadius = ResourceUtils.dpToPxFloat(context, 5f)
        defaultSpacing = ResourceUtils.dpToPxFloat(context, 10f)
        radius = defaultRadius
        spacing = defaultSpacing
        activeDrawable = ContextCompat.getDrawable(context, R.drawable.design_circle_solid)
        inactiveDrawable = ContextCompat.getDrawable(context, R.drawable.design_circle_solid)
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.CircleIndicator, 0, R.style.DesignTheme)
        try {
            // The property initializers have already run before this constructor body, so the
            // fallbacks are white and gray.
            activeColor = array.getColor(R.styleable.CircleIndicator_active_color, activeColor)
            inactiveColor = array.getColor(R.styleable.CircleIndicator_inactive_color, inactiveColor)
            radius = array.getDimension(R.styleable.CircleIndicator_circle_radius, defaultRadius)
            spacing = array.getDimension(R.styleable.CircleIndicator_spacing, defaultSpacing)
            // This runs the totalNumber setter, which builds the dots, so radius and spacing must
            // already be read. A value of 0 builds nothing.
            totalNumber = array.getInteger(R.styleable.CircleIndicator_number, 0)
        } finally {
            array.recycle()
        }

        // The tint is set after the dots are built, yet still reaches them, because each ImageView
        // holds one of these same two drawable instances.
        activeDrawable?.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        inactiveDrawable?.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN)

        orientation = HORIZONTAL
    }

    var currentPosition = 0
        private set

    var totalNumber: Int = 0
        set(value) {
            if (value == field) return
            field = value
            buildIndicators()
        }
    private fun buildIndicators() {
        removeAllViews()
        // A rebuild makes the first dot active again, which matches the drawable choice in the
        // loop below.
        currentPosition = 0
        // Each dot is a square whose side is twice the radius, truncated: a radius of 10.5 px
        // gives 21 px.
        val size = (radius * 2).toInt()
        for (i in 0 until totalNumber) {
            val imageView = ImageView(context)
            val layoutParams = LinearLayout.LayoutParams(size, size)
            val drawable = if (i == 0) activeDrawable else {
                // Only dots after the first get a left margin, so spacing is the gap between
                // neighbours and the row has no leading gap.
                layoutParams.leftMargin = spacing.toInt()
                inactiveDrawable
            }
            imageView.layoutParams = layoutParams
            imageView.setImageDrawable(drawable)
            addView(imageView)
        }
    }

    private val defaultRadius: Float
    private val defaultSpacing: Float
    @ColorInt
    var activeColor: Int = Color.WHITE
    @ColorInt
    var inactiveColor: Int = Color.GRAY
    var radius: Float
    var spacing: Float

    private val activeDrawable: Drawable?
    private val inactiveDrawable: Drawable?

    fun setActivePosition(position: Int) {
        // Out-of-range positions and the already active one are ignored, so with no dots built
        // every call returns here and the child lookups below only use indices of built dots.
        if (position < 0 || position > (totalNumber - 1) || position == currentPosition)
            return
        val inactiveIndicator = getChildAt(currentPosition) as ImageView
        inactiveIndicator.setImageDrawable(inactiveDrawable)

        val activeIndicator = getChildAt(position) as ImageView
        activeIndicator.setImageDrawable(activeDrawable)

        currentPosition = position
    }
}
