/*
 * Shows a percentage change as five child views: a sign, a rolling integer part, a dot, rolling
 * decimals and a percent sign. The constructor inflates the layout and applies the styled size and
 * color to all five children. It then gives both rolling views a digit order, an upward scroll
 * strategy and an easing interpolator. setRise formats the value, splits it across the children
 * and sets the two rolling parts so they animate, with the decimals following 200 ms later.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.community.home.hot.view.rollingtext.RollingTextView
import com.sollenex.android.community.home.hot.view.rollingtext.strategy.CharStrategies
import com.sollenex.android.community.home.hot.view.rollingtext.strategy.Direction

class StockRollingView : FrameLayout {

    private val mStockRiseSignView by bindView<TextView>(R.id.stock_rise_sign)

    private val mStockRiseIntegerView by bindView<RollingTextView>(R.id.stock_rise_integer)

    private val mStockRiseDotView by bindView<TextView>(R.id.stock_rise_dot)

    private val mStockRiseDecimalView by bindView<RollingTextView>(R.id.stock_rise_decimal)

    private val mStockRisePercentView by bindView<TextView>(R.id.stock_rise_percent)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        View.inflate(context, R.layout.widget_hot_stock_rolling_view, this)
        val resources = context.resources
        // The 10sp default is converted to pixels here, so it is applied below with the pixel
        // unit.
        val defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.StockRollingView, defStyleAttr, 0)
        // Styleable indexes 0 and 1 are read as size and color; a missing color falls back to
        // white.
        val textSize = attributes.getDimension(0, defaultSize)
        val textColor = attributes.getColor(1, Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        setTextColor(textColor)
        attributes.recycle()

        val typeFace = TextSizeUtil.getTypeface(context)
        mStockRiseIntegerView.setTextTypeface(typeFace)
        mStockRiseDecimalView.setTextTypeface(typeFace)

        // The digit order tells each rolling view which characters to step through between old and
        // new values.
        mStockRiseIntegerView.addCharOrder("0123456789")
        mStockRiseIntegerView.setCharStrategy(CharStrategies.scroll(Direction.SCROLL_UP))
        mStockRiseIntegerView.setAnimationInterpolator(AccelerateDecelerateInterpolator())
        mStockRiseDecimalView.addCharOrder("0123456789")
        mStockRiseDecimalView.setCharStrategy(CharStrategies.scroll(Direction.SCROLL_UP))
        mStockRiseDecimalView.setAnimationInterpolator(AccelerateDecelerateInterpolator())
    }

    /**
     * Each child gets applyDimension(unit, size) and is also given the same unit. For the pixel
     * unit that initView passes, applyDimension returns the size unchanged.
     */
    fun setTextSize(unit: Int, size: Float) {
        // Falls back to system resources when context is null.
        val res = context?.resources ?: Resources.getSystem()
        mStockRiseSignView.setTextSize(unit, TypedValue.applyDimension(unit, size, res.displayMetrics))
        mStockRiseIntegerView.setTextSize(unit, TypedValue.applyDimension(unit, size, res.displayMetrics))
        mStockRiseDotView.setTextSize(unit, TypedValue.applyDimension(unit, size, res.displayMetrics))
        mStockRiseDecimalView.setTextSize(unit, TypedValue.applyDimension(unit, size, res.displayMetrics))
        mStockRisePercentView.setTextSize(unit, TypedValue.applyDimension(unit, size, res.displayMetrics))
    }

    fun setTextColor(color: Int) {
        mStockRiseSignView.setTextColor(color)
        mStockRiseIntegerView.setTextColor(color)
        mStockRiseDotView.setTextColor(color)
        mStockRiseDecimalView.setTextColor(color)
        mStockRisePercentView.setTextColor(color)
    }

    /**
     * A null rise shows "--" in the sign view and hides the number parts. Neither branch changes
     * the percent view's visibility.
     */
    fun setRise(rise: Double?) {
        if (rise == null) {
            mStockRiseSignView.visibility = View.VISIBLE
            mStockRiseIntegerView.visibility = View.GONE
            mStockRiseDotView.visibility = View.GONE
            mStockRiseDecimalView.visibility = View.GONE
            mStockRiseSignView.text = "--"
        } else {
            mStockRiseSignView.visibility = View.VISIBLE
            mStockRiseIntegerView.visibility = View.VISIBLE
            mStockRiseDotView.visibility = View.VISIBLE
            mStockRiseDecimalView.visibility = View.VISIBLE

            // Split e.g. "+1.23%" into the sign, the integer part and the two decimals
            val format = String.format("%+.2f%%", rise)
            // For rise = -12.3 the format gives "-12.30%" of length 7, so sign is "-", integer is
            // chars 1..2 "12" and decimal is chars 4..5 "30". A value of 0.0 gives "+0.00%".
            val sign = format.subSequence(0, 1)
            val integer = format.subSequence(1, format.length - 4)
            val decimal = format.subSequence(format.length - 3, format.length - 1)

            mStockRiseSignView.text = sign
            // Both rolling views are first reset to zeros with the false flag before the new
            // values are assigned below.
            mStockRiseIntegerView.setText("0", false)
            mStockRiseDecimalView.setText("00", false)
            mStockRiseIntegerView.text = integer
            // Posted to the decimal view so it changes 200 ms after the integer part.
            mStockRiseDecimalView.postDelayed({ mStockRiseDecimalView.text = decimal }, 200L)
        }
    }
}
