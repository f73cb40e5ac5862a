/*
 * Draws a smooth trend curve for a list of integer values across the padded width of the view,
 * with dashed lines along the top and bottom edges and a dot on the last value. setData stores the
 * list and requests a redraw. Each onDraw recomputes the maximum, the scales and the point
 * coordinates, then draws. Touch handling only records the finger's x position and requests a
 * redraw. The drawing pass then marks the nearest point with a ring and reports its index to the
 * PointSelectListener.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.util.AppRouter
import kotlin.math.abs

/*
 * 人气榜详情 曲线 View
 */
class StockHotTrendLineView : View {
    
    // 画线的画笔
    private var linePaint : Paint? = null // 线的画笔
    private var dashPaint : Paint? = null // 虚线画笔
    private var outerDotPaint: Paint? = null // 外环画笔
    private var innerDotPaint: Paint? = null // 内环画笔
    private var centerDotPaint: Paint? = null // 中心画笔

    private var curvePath : Path? = null
    
    /**
     * Held by reference from setData. Each value becomes one curve point, in list order.
     */
    private var dataLists : ArrayList<Int>? = null // 原始数据集合（曲线数值）


    /**
     * Horizontal pixels between neighbouring points, set by computeScale: a 300px drawWidth with 4
     * values gives 100px.
     */
    private var stepX = 0f // x轴每次间隔
    /**
     * Pixels per unit of value, so a value's height above the bottom padding is value * scaleY.
     */
    private var scaleY = 0f // Y轴每次的间隔

    private var fillPaint: Paint ? = null // 填充颜色的画笔

    
    /**
     * Rebuilt on every onDraw by getPoints, one entry per data value in the same order. The index
     * of a point is therefore the index of its data value.
     */
    private  var pointList :ArrayList<PointF> ? = null // 所有节点的坐标点
    /**
     * Set from getMaxValue before each scale computation, so it is never below 1.
     */
    private var maxValue : Float = 0f // 最大值
    private var viewHeight : Float = 0f // 视图高度
    /**
     * Horizontal span available to the curve, excluding the left and right padding.
     */
    private var drawWidth : Float = 0f // 窗口绘制宽度

    /**
     * True between a DOWN (or following MOVE) and the next UP or CANCEL; drawTouchIndicator reads
     * it to decide what to report.
     */
    private var isTouching = false // 手指是否滑动中
    private var touchX = 0f // 上次手指按下x坐标

    /**
     * Set only by ACTION_DOWN, so MOVE events that arrive without a preceding DOWN leave the view
     * untouched.
     */
    private var touchEnabled = false // 手指单击事件是否生效

    private var pointSelectListener: PointSelectListener? = null // 定义接口变量

    
    private var lineColor = Color.parseColor("#FF263B") // 默认红色
    private var shadeStartColor = Color.parseColor("#00FF6D00") // 背景开始渐变色
    private var shadeEndColor = Color.parseColor("#00FFFAF4") // 背景结束渐变色
    /**
     * Fraction of half the span between a point's two neighbours used as the length of its Bezier
     * control handles.
     */
    private val curveSmoothness = 0.36f

    
    // 私有变量（保证线跟布局合理）
    private var leftPadding = dpToPx(10f).toFloat()
    private var rightPadding = dpToPx(10f).toFloat()
    private var topPadding = dpToPx(10f).toFloat()
    private var bottomPadding = dpToPx(10f).toFloat()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Padding attributes are read before the paints are created, and the view is switched to a
     * software layer for drawing.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        if (attrs != null)
            bindTypeArray(context, attrs)
        initPaints()
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    
    private fun bindTypeArray(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.StockHotTrendLineView)
        // getDimension returns pixels, and the 10dp fallback is converted with the same density,
        // so attribute and default share one unit.
        bottomPadding = ta.getDimension(R.styleable.StockHotTrendLineView_bottomPadding, dpToPx(10f).toFloat())
        topPadding = ta.getDimension(R.styleable.StockHotTrendLineView_topPadding, dpToPx(10f).toFloat())

        leftPadding = ta.getDimension(R.styleable.StockHotTrendLineView_leftPadding, dpToPx(10f).toFloat())
        rightPadding = ta.getDimension(R.styleable.StockHotTrendLineView_rightPadding, dpToPx(10f).toFloat())

        ta.recycle()
    }

    
    /**
     * @applicable 初始化画笔
     */
    private fun initPaints() {
        curvePath = Path()
        fillPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        // 实例化画笔并设置相关属性
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint!!.color = lineColor
        linePaint!!.strokeWidth = dpToPx(context, 1f).toFloat()  // 1dp 画笔粗细
        linePaint!!.style = Paint.Style.STROKE
        linePaint!!.strokeCap = Paint.Cap.BUTT

        // 初始化虚线
        dashPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dashPaint?.style = Paint.Style.STROKE
        dashPaint?.strokeWidth = dpToPx(0.5f).toFloat()
        // Dash pattern of 10px drawn, 10px gap, repeated, in raw pixels rather than dp.
        val dashPathEffect = DashPathEffect(floatArrayOf(10f, 10f, 10f, 10f), 0f)
        dashPaint?.pathEffect = dashPathEffect
        // The dash colour resource is chosen by AppRouter.isAppReady() once, at construction time.
        dashPaint?.color =
            ResourceUtil.getColor(if (AppRouter.isAppReady()) R.color.blk_level2 else R.color.blk_level1_night)

        outerDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        outerDotPaint!!.color = lineColor
        outerDotPaint!!.strokeWidth = dpToPx(context, 1f).toFloat()
        outerDotPaint!!.style = Paint.Style.FILL
        innerDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        innerDotPaint!!.color = Color.WHITE
        innerDotPaint!!.style = Paint.Style.FILL
        innerDotPaint!!.strokeWidth = dpToPx(context, 1f).toFloat()
        centerDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        centerDotPaint!!.color = lineColor
        centerDotPaint!!.style = Paint.Style.FILL

    }


    /**
     * @applicable 计算 view 高度
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewHeight = measuredHeight.toFloat()
        // Example: 320px measured width with 10px padding on each side leaves 300px for the
        // points.
        drawWidth = measuredWidth - leftPadding - rightPadding.toFloat()
    }

    
    /**
     * 计算 X 轴间隔和 Y 轴刻度
     */
    private fun computeScale() {
        // When every value is equal, the divisor is doubled so the flat line sits halfway down the
        // padded band. Example: values all 5 give vm 10, so y = viewHeight - bottomPadding -
        // (padded height)/2.
        val vm: Float = if (isAllValuesEqual()) {
            // 如果所有值都相同，这里设置vm的值是2倍的maxValue
            maxValue * 2
        } else {
            maxValue
        }

        // The largest value maps exactly to topPadding: y = viewHeight - max*(H/max) -
        // bottomPadding = topPadding, where H is the padded height.
        scaleY = (viewHeight - topPadding - bottomPadding) / vm // Y轴数测细分 单位刻度

        // A single value gives stepX 0, so its only point sits at leftPadding.
        stepX = if (dataLists!!.size > 1) ((drawWidth / (dataLists!!.size - 1))) else 0f // X轴间隔
    }

    
    /**
     * An empty list still replaces the stored data but skips invalidate, so the previous curve
     * stays visible until something else triggers a redraw.
     */
    fun setData(data: ArrayList<Int>) {
        this.dataLists = data
        if (this.dataLists == null || dataLists!!.size <= 0)
            return
        invalidate()
    }

    
    /**
     * @applicable 判断是否所有值都相等
     */
    private fun isAllValuesEqual(): Boolean {
        // 判断所有曲线点的值是不是相等
        if (dataLists!!.size > 0) {
            val firstValue = dataLists!![0]
            for (i in 1 until dataLists!!.size) {
                val nextValue = dataLists!![i]
                if (nextValue == null || firstValue != nextValue) {
                    return false
                }
            }
        }
        // Also true for empty and single-element lists, which send computeScale down the
        // doubled-maximum branch.
        return true
    }

    
    /**
     * @applicable 绘制开始（父类 onDraw 方法复写）
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (dataLists == null)
            return

        // Order matters: computeScale needs maxValue, getPoints needs stepX and scaleY, and the
        // touch indicator searches the pointList built here.
        maxValue = getMaxValue(dataLists!!)
        computeScale()

        // 获取每个点坐标
        getPoints()

        // 画折线图
        drawCurveChart(canvas)

        // 点击显示取到数据
        drawTouchIndicator(canvas)
    }

    /**
     * @applicable 绘制触摸指示器
     */
    private fun drawTouchIndicator(canvas: Canvas) {
        // Runs on every draw. While touching, it reports the nearest point's index and x.
        // Otherwise it reports (0, null, false), even for redraws that have nothing to do with
        // touch.
        if (isTouching) {
            val mSelectedPoint = findTouchedPoint(canvas)
            if (mSelectedPoint != null && pointSelectListener != null) {
                pointSelectListener!!.onPointSelected(
                    pointList!!.indexOf(mSelectedPoint), mSelectedPoint.x, true
                )
            }
        } else {
            if (pointSelectListener != null)
                pointSelectListener!!.onPointSelected(0, null, false)
        }

    }

    /**
     * @applicable 获取每个数据点对应的坐标
     */
    private fun getPoints() {
        var preX = leftPadding // 起点x

        pointList = arrayListOf()
        dataLists!!.forEachIndexed { index, item ->
            val x = preX + index * stepX // x轴每一个的坐标位置
            // Screen y grows downward, so larger values give smaller y, measured up from the
            // bottom padding.
            val y = viewHeight - (item!!.toFloat() * scaleY) - bottomPadding
            pointList!!.add(PointF(x, y))
        }
    }

    
    /**
     * @applicable 绘制曲线
     */
    private fun drawCurveChart(canvas: Canvas) {
        if (pointList == null || pointList!!.size == 0) return
        // 绘制坐标轴
        drawAxes(canvas)

        // 绘制数据 先获取所有点的 X，Y轴坐标
        val pointsList = arrayListOf<PointF>()
        // Copy of the points handed to drawCurve.
        pointsList.addAll(pointList!!)

        // 绘制折线
        drawCurve(canvas, pointsList)

    }

    /**
     * @applicable 绘制上下两条虚线
     */
    private fun drawAxes(canvas: Canvas) {
        // 绘制上方线
        var startX = 0f
        // Both dashed lines span the full measured width, ignoring the horizontal padding. They
        // sit at y = 0 and y = measuredHeight rather than at the padded band.
        var startY = 0f
        var stopX = measuredWidth.toFloat()
        var stopY = 0f
        canvas.drawLine(startX, startY, stopX, stopY, dashPaint!!)

        // 绘制下方线
        startY = measuredHeight.toFloat()
        stopX = measuredWidth.toFloat()
        stopY = measuredHeight.toFloat()
        canvas.drawLine(startX, startY, stopX, stopY, dashPaint!!)
    }

    /**
     * @applicable 绘制曲线
     */
    private fun drawCurve(canvas: Canvas, data: MutableList<PointF>) {
        // Each segment is a cubic Bezier. Its first control point continues the previous point's
        // handle, and its second sits before the target point by a handle parallel to the line
        // between the target's neighbours. Example: A(0,100), C(100,50), next (200,80) give m = 36
        // and n = -3.6, so the second control point is (64, 53.6).
        curvePath!!.reset()
        curvePath!!.moveTo(data[0].x, data[0].y)

        // Zero on the first segment, so the curve leaves the first point with its first control
        // point on that point.
        var lastM = 0f
        var lastN = 0f
        var point0 : PointF
        var point4 : PointF
        var m = 0f
        var n = 0f
        val size = data.size
        var index = 1
        while (index < size) {
            val point3 = data[index] // C
            point0 = data[index + -1] // A
            // For the last point there is no next neighbour, so the point itself is used and the
            // handle spans only from the previous point.
            val nextPointIndex = if (index + 1 < data.size) {
                index + 1
            } else {
                index
            }

            point4 = data[nextPointIndex]
            val x1 = point0.x + lastM
            val y1 = point0.y + lastN
            m = (point4.x - point0.x) / 2 * curveSmoothness
            n = (point4.y - point0.y) / 2 * curveSmoothness
            val x2 = point3.x - m
            var y2 = point3.y - n
            // When the first control point is level with the target, the second control point is
            // put at the same height so the segment arrives horizontally.
            if (y1 == point3.y) {
                y2 = y1
            }
            curvePath!!.cubicTo(x1, y1, x2, y2, point3.x, point3.y)
            lastM = m
            lastN = n
            index++
        }

        // 渐变颜色
        val shader = LinearGradient(0f, 0f, data.last().x, data.last().y,
            intArrayOf(Color.parseColor("#00FF7700"), Color.parseColor("#FF7700")),
            floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
        linePaint?.shader = shader
        canvas.drawPath(curvePath!!, linePaint!!)



        // Created on every draw. The last-point dot uses a 4px radius in raw pixels, unlike the
        // dp-sized touch rings.
        val paint = Paint().apply {
            color = Color.parseColor("#FF7700")
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        // 绘制最后一个点（半径 4px）
        canvas.drawOval(
            data.last().x - 4f, data.last().y - 4f,
            data.last().x + 4f, data.last().y + 4f,
            paint
        )

    }

    /**
     * @applicable  转px
     */
    fun dpToPx(dp: Float): Int {
        val r = resources
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input: 10dp at
        // density 2.75 is 27.5 + 0.5, giving 28.
        return (dp * r.displayMetrics.density + 0.5f).toInt()
    }
    
    /** @applicable 获取最大值 */
    private fun getMaxValue(data: List<Int>): Float {
        var maxValue = 0f
        val count = data.size

        for (i in 0 until count) {
            if (maxValue < data[i]!!.toFloat()) {
                maxValue = data[i]!!.toFloat()
            }
        }
        // All-zero or all-negative data falls back to 1, so computeScale never divides by zero.
        return if (maxValue <= 0) 1f else maxValue
    }
    /**
     * @applicable 按指定 context 的屏幕密度将 dp 转 px
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val r = context.resources
        return (dp * r.displayMetrics.density + 0.5f).toInt()
    }


    /**
     * @applicable 手指触摸时间
     * 第一次按下 ACTION_DOWN
     * 抬起 ACTION_UP
     * 移动 ACTION_MOVE
     * 当父view独立分发 TouchEvent（如left/right） ACTION_CANCEL
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // The superclass result is ignored. Returning true keeps this view receiving the rest of
        // every gesture.
        super.dispatchTouchEvent(event)
        if (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_MOVE) {
            if (event.action == MotionEvent.ACTION_DOWN) touchEnabled = true
            if (touchEnabled) {
                isTouching = true
                touchX = event.x
                invalidate()
            }
        } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            isTouching = false
            // On UP or CANCEL the flag is cleared and the view redrawn, so the next onDraw reports
            // (0, null, false).
            touchX = event.x
            invalidate() // invalidate 会走到 onDraw 函数执行
            // touchEnabled is cleared after every gesture and set again by the next DOWN.
            touchEnabled = false
        }
        return true
    }

    /**
     * @applicable 查找触摸到的点
     */
    fun findTouchedPoint(canvas: Canvas): PointF? {
        var selectedPoint: PointF? = null
        if (pointList != null && pointList!!.size > 0) {
            pointList!!.forEach { pointF ->
                if (selectedPoint == null
                    || abs(pointF.x - touchX) < abs(selectedPoint!!.x - touchX)
                )
                    selectedPoint = pointF
            }
        }

        // Three concentric circles of 6dp, 4dp and 2dp form a ring marker: outer colour, white
        // band, then colour again.
        if (selectedPoint != null) {
            // 画外边框
            canvas.drawCircle(
                selectedPoint!!.x, selectedPoint!!.y,
                dpToPx(6f).toFloat(), outerDotPaint!!
            )
            // 画内中心外环
            canvas.drawCircle(
                selectedPoint!!.x, selectedPoint!!.y,
                dpToPx(4f).toFloat(), innerDotPaint!!
            )

            // 画内中心圆
            canvas.drawCircle(selectedPoint!!.x, selectedPoint!!.y, dpToPx(2f).toFloat(), centerDotPaint!!)
        }

        return selectedPoint

    }

    /**
     * Needs the paints from initPaints and does not invalidate, so the change shows on the next
     * redraw. The curve stroke itself is still coloured by its gradient shader.
     */
    fun setPaintColor(color: Int) {
        this.lineColor = color
        // 实例化画笔并设置相关属性
        linePaint!!.color = lineColor
        outerDotPaint!!.color = lineColor
        centerDotPaint!!.color = lineColor
    }

    fun setShadeStartColor(color: Int) {
        this.shadeStartColor = color
    }

    fun setShadeEndColor(color: Int) {
        this.shadeEndColor = color
    }

    /**
     * The listener is called from onDraw, so it fires on every redraw, not only on touch events.
     */
    fun setOnTouchDownListener(listener: PointSelectListener) {
        this.pointSelectListener = listener
    }

    interface PointSelectListener {
        /**
         * position is the index in the data list; pointX is the selected point's x in view pixels,
         * or null with isTouchDown false when no finger is down.
         */
        fun onPointSelected(position: Int, pointX: Float?, isTouchDown: Boolean)
    }
    
    
}
