/*
 * Overlay for a press on the forecast chart: it draws a vertical marker at the pressed point and
 * fills a detail box with that point's year, value and tab name. showPress stores the chart
 * bounds, the point offsets and the index, moves the box to the half away from the press, binds
 * the texts and asks for a redraw. hide removes the box and the marker. onDraw draws the marker
 * only while pressed is set, so it appears only after showPress.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompositeEarningForecastLineView.EarningForecast
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter

class F10CNCompositeEarningForecastPressView : RelativeLayout {

    private var pressX = 0f
    private var chartBottom = 0f
    private var chartTop = 0f
    private var chartRight = 0f
    private var chartLeft = 0f
    private var pressIndex = 0
    /**
     * Point X positions from showPress; onDraw reads the entry at pressIndex, and a null list or
     * an index out of range throws there and is caught.
     */
    private var xOffsets: List<Float>? = null
    private var pressed = false

    private val mEarningForecastYearView: DINTextView by bindView(R.id.earning_forecast_date)
    private val mEarningForecastContainerView: View by bindView(R.id.earning_forecast_container)
    private val mEarningForecastEpsView: DINTextView by bindView(R.id.earning_forecast_eps_value)
    private val mEarningForecastTitleView: DINTextView by bindView(R.id.earning_forecast_eps_title)

    constructor(context: Context?) : super(context) {
        // A ViewGroup skips onDraw unless this flag is cleared, and the press marker is drawn in
        // onDraw.
        setWillNotDraw(false)
        View.inflate(
            context,
            R.layout.widget_f10_cn_composite_earning_forecast_press,
            this
        )
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setWillNotDraw(false)
        View.inflate(
            context,
            R.layout.widget_f10_cn_composite_earning_forecast_press,
            this
        )
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setWillNotDraw(false)
        View.inflate(
            context,
            R.layout.widget_f10_cn_composite_earning_forecast_press,
            this
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Any failure while drawing the marker is printed, and the frame goes on without the
        // marker.
        try {
            if (pressed) {
                val x = xOffsets!![pressIndex]
                val paint = Paint()
                paint.isAntiAlias = true
                val attr_chart_press_line = R.attr.attr_chart_press_line
                paint.color = ResourceUtil.getThemeColor(attr_chart_press_line, context.theme)
                paint.style = Paint.Style.STROKE
                paint.textAlign = Paint.Align.CENTER
                paint.strokeWidth = 2f
                // The marker covers only the chart's vertical bounds, and it is drawn at the
                // stored point X rather than the raw press X, so it snaps to the data point.
                canvas.drawLine(x, chartTop, x, chartBottom, paint)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showPress(
        pressX: Float,
        chartTop: Float,
        chartBottom: Float,
        chartRight: Float,
        chartLeft: Float,
        tabName: String,
        xOffsetList: List<Float>,
        pressIndex: Int,
        earningForecast: EarningForecast,
        leftMargin: Int
    ) {
        this.pressed = true
        this.pressX = pressX
        this.chartBottom = chartBottom
        this.chartTop = chartTop
        this.chartRight = chartRight
        this.chartLeft = chartLeft
        this.xOffsets = xOffsetList
        this.pressIndex = pressIndex

            positionContainer(pressX,leftMargin)
            bindEarningForecast(tabName, pressIndex, earningForecast)

        invalidate()
    }

    private fun bindEarningForecast(
        tabName: String,
        pressIndex: Int,
        earningForecast: EarningForecast
    ) {
        // 日期
        val dateString = DateUtil.formatDate(earningForecast.year, "yyyy")
        // The label template comes from the press index: the first point uses the _current string
        // and every other point the _tomorrow string, whatever the point's really flag says.
        mEarningForecastYearView.text = if (pressIndex == 0) {
            val formatString =
                resources.getString(R.string.stock_f10_cn_earning_forecast_current)
            String.format(formatString, dateString)
        } else {
            val formatString =
                resources.getString(R.string.stock_f10_cn_earning_forecast_tomorrow)
            String.format(formatString, dateString)
        }

        // 数值
        mEarningForecastEpsView.text = TextFormatter.formatLargeNumber(earningForecast.item)

        // 标题
        mEarningForecastTitleView.text = tabName

    }

    /**
     * A press in the right half puts the box against the left edge, and one in the left half puts
     * it against the right edge, so the box stays off the pressed side. addRule with 0 removes the
     * opposite alignment, so only one side rule is active at a time.
     */
    private fun positionContainer(x: Float, leftMargin: Int) {
        mEarningForecastContainerView.visibility = View.VISIBLE
        val layoutParams = mEarningForecastContainerView.layoutParams as LayoutParams

        if (x > (width / 2)) {
            layoutParams.addRule(ALIGN_PARENT_RIGHT, 0)
            layoutParams.addRule(ALIGN_PARENT_LEFT)
        } else {
            layoutParams.addRule(ALIGN_PARENT_LEFT, 0)
            layoutParams.addRule(ALIGN_PARENT_RIGHT)
        }
        layoutParams.leftMargin = leftMargin
        mEarningForecastContainerView.layoutParams = layoutParams
    }

    /**
     * Clearing pressed removes the marker on the next draw; the stored bounds and offsets stay
     * until the next showPress replaces them.
     */
    fun hide() {
        mEarningForecastContainerView.visibility = View.GONE
        pressed = false
        invalidate()
    }
}
