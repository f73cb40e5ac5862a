/*
 * Draws a vertical press line over a chart and shows a floating info box with the pressed item's
 * values. A caller passes the press coordinates and an F10ChartItemBean to showPress. showPress
 * stores the coordinates, moves the box to the half of the view away from the press x, fills the
 * box according to the press type, and invalidates so that onDraw paints the line. Press type 3
 * also gets a ringed dot at circleX/circleY, while other types draw only the line at pressX.
 * hidePress hides the box and clears the visible flag, so the next draw adds nothing.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10ChartItemBean
import com.sollenex.gear.util.TextFormatter

class F10CNShareHolderPressView : RelativeLayout {
    /**
     * Coordinates in this view's pixel space, set by showPress and read by onDraw; lineTop and
     * lineBottom bound the vertical line.
     */
    private var pressX: Float = 0.toFloat()
    private var lineBottom: Float = 0.toFloat()
    private var lineTop: Float = 0.toFloat()
    private var circleY: Float = 0.toFloat()
    private var circleX: Float = 0.toFloat()
    /**
     * True from showPress until hidePress; onDraw paints the overlay only while it is set.
     */
    private var visible: Boolean = false

    /**
     * Values 1, 2 and 3 pick the labels in bindForecast, and 3 also changes what onDraw paints.
     */
    private var pressType: Int = 0

    private val mEarningForecastYearView: DINTextView by bindView(R.id.earning_forecast_date)
    private val mEarningForecastContainerView: View by bindView(R.id.earning_forecast_container)
    private val mEarningForecastEpsView: DINTextView by bindView(R.id.earning_forecast_eps_value)
    private val mEarningForecastAverageView: DINTextView by bindView(R.id.earning_forecast_average_value)
    private val mEarningForecastEpsTitle: TextView by bindView(R.id.earning_forecast_eps_title)
    private val earningForecastAverageTitle: TextView by bindView(R.id.earning_forecast_average_title)

    constructor(context: Context?) : super(context) {

        // A ViewGroup skips onDraw by default; clearing this flag lets the press line be drawn.
        setWillNotDraw(false)

        View.inflate(context, R.layout.widget_f10_cn_share_holder_number_press, this)

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

        setWillNotDraw(false)

        View.inflate(context, R.layout.widget_f10_cn_share_holder_number_press, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)

        View.inflate(context, R.layout.widget_f10_cn_share_holder_number_press, this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (visible) {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = ResourceUtil.getThemeColor(R.attr.attr_chart_press_line, context.theme)  // 十字线颜色
            paint.style = Paint.Style.STROKE
            paint.textAlign = Paint.Align.CENTER
            paint.strokeWidth = 2f

            // Types other than 3 draw the line at pressX, while type 3 draws it at circleX, so the
            // caller may pass different x values for the two.
            if (pressType != 3) {

                canvas.drawLine(pressX, lineTop, pressX, lineBottom, paint)
            } else if (pressType == 3) {

                canvas.drawLine(circleX, lineTop, circleX, lineBottom, paint)

                // Three circles build the marker: a filled 2.5dp dot, a 3dp stroked ring around
                // it, then a filled 1dp centre in the ring colour, drawn last so it sits on top.
                var paint1 = createPaint(context.resources.getColor(R.color.blk_level9))
                paint1.style = Paint.Style.FILL
                canvas.drawCircle(circleX, circleY, DisplayUtils.dipToPxFloat(2.5f), paint1)

                var paint2 = createPaint(context.resources.getColor(R.color.blu_level3))
                canvas.drawCircle(circleX, circleY, DisplayUtils.dipToPxFloat(3.0f), paint2)

                paint2.style = Paint.Style.FILL
                canvas.drawCircle(circleX, circleY, DisplayUtils.dipToPxFloat(1.0f), paint2)

            }
        }
    }

    /**
     * Base stroke paint with a 1dp width; callers switch the style to FILL where they need a solid
     * shape.
     */
    private fun createPaint(color: Int): Paint {
        var paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        paint.strokeWidth = DisplayUtils.dipToPxFloat(1f)
        paint.style = Paint.Style.STROKE
        return paint
    }

    /**
     * marginX becomes the info box's left margin; invalidate comes last, so onDraw sees the stored
     * coordinates and type.
     */
    fun showPress(pressX: Float, lineTop: Float, lineBottom: Float, circleX: Float, earningForecast: F10ChartItemBean, pressType: Int, circleY: Float, marginX: Float) {
        visible = true
        this.pressX = pressX
        this.lineBottom = lineBottom
        this.lineTop = lineTop
        this.circleY = circleY
        this.circleX = circleX
        // The side is chosen by comparing pressX with the current width; with a width of 0 before
        // layout, any positive x counts as the right half.
        layoutContainer(pressX, marginX)
        bindForecast(pressType, earningForecast)
        invalidate()
    }

    private fun bindForecast(pressType: Int, bean: F10ChartItemBean) {
        this.pressType = pressType
        //设置数据
        mEarningForecastYearView.text = if (TextUtils.isEmpty(bean.info)) "--" else bean.info
        // Any pressType other than 1 to 3 is still stored, but it leaves the title and values from
        // the previous press in place; only the date text changes.
        when (pressType) {
            1 -> {
                mEarningForecastEpsTitle.text = "股东户数(万户)"
                earningForecastAverageTitle.visibility = View.VISIBLE
                mEarningForecastAverageView.visibility = View.VISIBLE
                // kindle is divided by 10000 before formatting, e.g. 250000 is passed as 25.0;
                // line is formatted without scaling.
                mEarningForecastEpsView.text = bean.kindle?.let { TextFormatter.formatFixed(it.toDouble() / 10000, 2) } ?: "--"
                mEarningForecastAverageView.text = bean.line?.let { TextFormatter.formatFixed(it.toDouble(), 2) } ?: "--"
            }

            2 -> {
                //持股比例
                mEarningForecastEpsTitle.text = "持股比例"
                // Types 2 and 3 show a single percentage, so the second title and value are
                // hidden; type 1 makes them visible again when the view is reused.
                earningForecastAverageTitle.visibility = View.GONE
                mEarningForecastAverageView.visibility = View.GONE
                mEarningForecastEpsView.text = bean.kindle?.let { TextFormatter.formatFixed(it.toDouble(), 2) + "%" } ?: "--"
            }

            3 -> {
                //质押比例
                mEarningForecastEpsTitle.text = "质押比例"
                earningForecastAverageTitle.visibility = View.GONE
                mEarningForecastAverageView.visibility = View.GONE
                mEarningForecastEpsView.text = bean.kindle?.let { TextFormatter.formatFixed(it.toDouble(), 2) + "%" } ?: "--"
            }
        }
    }


    // Puts the info box on the side of the view opposite to the press point
    private fun layoutContainer(x: Float, margin: Float) {
        mEarningForecastContainerView.visibility = View.VISIBLE
        // The opposite rule is cleared with 0 before the new one is added; otherwise both
        // alignment rules would stay on the params after the box changes sides.
        val params = mEarningForecastContainerView.layoutParams as LayoutParams
        if (x > width / 2) {
            params.addRule(ALIGN_PARENT_RIGHT, 0)
            params.addRule(ALIGN_PARENT_LEFT)
        } else {
            params.addRule(ALIGN_PARENT_LEFT, 0)
            params.addRule(ALIGN_PARENT_RIGHT)
        }
        params.leftMargin = margin.toInt()
        // Assigning the params again requests a new layout, so the changed rule and margin take
        // effect.
        mEarningForecastContainerView.layoutParams = params
    }

    fun hidePress() {
        // The stored coordinates are left as they are, but onDraw ignores them until the next
        // showPress.
        mEarningForecastContainerView.visibility = View.GONE
        visible = false
        invalidate()
    }
}
