package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;

import java.util.ArrayList;

/**
 * The frame the stock charts share (time-sharing, k-line, the press mask above them): the main
 * chart at the top, under it the auxiliary (indicator) charts, each with a strip for its label
 * above, and the time axis at the bottom. Holds the period, the theme colours and the paints,
 * and the multi-indicator queries the mask asks every chart.
 */
public abstract class ChartView extends View {

    /** called when a frame has been drawn */
    public interface OnDrawListener {
        void onDrawFinished();
    }

    /** called when the indicator values of the chart changed */
    public interface OnIndicatorUpdateListener {
        void onIndicatorUpdate();
    }

    /**
     * Theme colours by position: 0 border, 1 split lines, 2 axis text, 3 period bar, 4 rise,
     * 5 fall, 6 background, 7 secondary text (cross lines), 8 primary text, 9 fill under the
     * price line, 10 gap (缺口) and second lines, 11 hints.
     */
    public TypedArray styledAttrs;
    protected Context viewContext;

    protected String period = "1d";
    /** 1 the simple layout, 2 the layout with indicator charts */
    protected int chartMode = 2;
    protected boolean simpleMode;
    protected boolean indicatorLabelHidden;

    public final ArrayList<Float> auxChartTops = new ArrayList<>();
    public final ArrayList<Float> auxChartBottoms = new ArrayList<>();
    protected int auxCount;
    protected float topChartBottom;
    protected float chartSpacing;
    protected float auxChartHeight;
    protected float timeAxisTop;
    protected float timeAxisHeight;
    protected float dateLabelTop;
    protected float chartRight;

    protected OnDrawListener drawListener;
    protected OnIndicatorUpdateListener indicatorUpdateListener;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewContext = context;
        styledAttrs = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color, R.attr.attr_chart_split_color, R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_container_bg_color, R.attr.attr_chart_red_color,
                R.attr.attr_chart_green_color, R.attr.attr_bg_color, R.attr.attr_text_level2_color,
                R.attr.attr_text_level1_color, R.attr.attr_stock_chart_fill_color,
                R.attr.attr_text_level3_color, R.attr.attr_text_level4_color});
        timeAxisHeight = dip(16);
    }

    // ---- what each chart answers ----

    /** the number of auxiliary charts shown */
    public abstract int getMultiAuxNum();

    /** the index of the data point under x */
    public abstract int getIndexByX(float x);

    /** the titles of the auxiliary charts */
    public abstract ArrayList<String> getIndicatorLabelTitle();

    /** the indicator texts of the newest point, one per auxiliary chart */
    public abstract ArrayList<CharSequence> getLatestIndicator();

    /** the indicator texts of the point at the index, one per auxiliary chart */
    public abstract ArrayList<CharSequence> getIndicatorValues(int index, Boolean pressed);

    public int getIndexAt(float x) {
        return getIndexByX(x);
    }

    // ---- layout ----

    /** left edge of the charts */
    public float getChartStartX() {
        return 1f;
    }

    /** width of the charts */
    public float getChartWidth() {
        return getWidth() - 2 * getChartStartX();
    }

    public float getViewWidth() {
        return getWidth();
    }

    public float getViewHeight() {
        return getHeight();
    }

    /** height of the label strip above each auxiliary chart */
    public float getTopBottomGap() {
        return dip(18);
    }

    /** the main chart takes three parts of the height, each auxiliary chart one */
    public float getTopChartHeight() {
        int aux = getMultiAuxNum();
        float free = getHeight() - timeAxisHeight - aux * getTopBottomGap();
        return Math.max(0, free * 3 / (3 + aux));
    }

    public float getBottomChartHeight() {
        int aux = getMultiAuxNum();
        if (aux <= 0) {
            return 0;
        }
        float free = getHeight() - timeAxisHeight - aux * getTopBottomGap();
        return Math.max(0, free / (3 + aux));
    }

    /** places the main chart, the auxiliary charts and the time axis for the current size */
    public void measureChart() {
        auxCount = getMultiAuxNum();
        topChartBottom = getTopChartHeight();
        chartSpacing = getTopBottomGap();
        auxChartHeight = getBottomChartHeight();
        chartRight = getChartStartX() + getChartWidth();
        auxChartTops.clear();
        auxChartBottoms.clear();
        float y = topChartBottom;
        for (int i = 0; i < auxCount; i++) {
            y += chartSpacing;
            auxChartTops.add(y);
            y += auxChartHeight;
            auxChartBottoms.add(y);
        }
        timeAxisTop = y;
        dateLabelTop = y;
    }

    public void initChartArea() {
        measureChart();
    }

    public void prepareDraw() {
        measureChart();
    }

    /** the auxiliary chart under y, -1 for none */
    public int getAuxIndexByY(float y) {
        for (int i = 0; i < auxChartTops.size() && i < auxChartBottoms.size(); i++) {
            if (y >= auxChartTops.get(i) && y <= auxChartBottoms.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public int getAuxIndexAtY(float y) {
        return getAuxIndexByY(y);
    }

    /** the borders of the main chart and of each auxiliary chart, and the middle line of each */
    public void drawFrame(Canvas canvas) {
        Paint border = getBorderLinePaint();
        Paint split = getSplitLinePaint();
        float left = getChartStartX();
        float right = left + getChartWidth();
        if (topChartBottom > 0) {
            canvas.drawRect(left, 0, right, topChartBottom, border);
        }
        for (int i = 0; i < auxChartTops.size(); i++) {
            float top = auxChartTops.get(i);
            float bottom = auxChartBottoms.get(i);
            canvas.drawRect(left, top, right, bottom, border);
            canvas.drawLine(left, (top + bottom) / 2, right, (top + bottom) / 2, split);
        }
    }

    public void drawBackground(Canvas canvas) {
        drawFrame(canvas);
    }

    // ---- state ----

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setSimpleMode(boolean simple) {
        simpleMode = simple;
        chartMode = simple ? 1 : 2;
        invalidate();
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public void setIndicatorLabelHidden(boolean hidden) {
        indicatorLabelHidden = hidden;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        drawListener = listener;
    }

    public void setOnIndicatorUpdateListener(OnIndicatorUpdateListener listener) {
        indicatorUpdateListener = listener;
    }

    protected void notifyIndicatorUpdate() {
        if (indicatorUpdateListener != null) {
            indicatorUpdateListener.onIndicatorUpdate();
        }
    }

    public void redraw() {
        invalidate();
    }

    // ---- sizes and colours ----

    public int dip(int dp) {
        return (int) ChartUtils.dpToPx(getContext(), dp);
    }

    public int dp2px(int dp) {
        return dip(dp);
    }

    public int dpToPx(int dp) {
        return dip(dp);
    }

    /** size of the axis texts in pixels */
    public float getFontSize() {
        return ChartUtils.dpToPx(getContext(), 10);
    }

    protected int attrColor(int index, int fallback) {
        return styledAttrs.getColor(index, fallback);
    }

    /** rise colour for a value above 0, fall colour below, the axis text colour at 0 */
    public int getChangeColor(double value) {
        if (value > 0) {
            return attrColor(4, Color.RED);
        } else if (value < 0) {
            return attrColor(5, Color.GREEN);
        }
        return attrColor(2, Color.GRAY);
    }

    public int getCandleColor(double change) {
        return change >= 0 ? attrColor(4, Color.RED) : attrColor(5, Color.GREEN);
    }

    /** MACD bars: rise colour at and above 0, fall colour below */
    public int macdValueColor(double value) {
        return getCandleColor(value);
    }

    public int macdValueColor(Double value) {
        return macdValueColor(value == null ? 0d : value);
    }

    // ---- paints ----

    public Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    /** a text paint of the size in dp, in the axis text colour */
    public Paint createTextPaint(float sizeDp, Paint.Align align) {
        Paint paint = getPaint();
        paint.setTextSize(ChartUtils.dpToPx(getContext(), sizeDp));
        paint.setTextAlign(align);
        paint.setColor(attrColor(2, Color.GRAY));
        TypefaceUtil.applyToPaint(paint);
        return paint;
    }

    public Paint createTextPaint(Paint.Align align) {
        return createTextPaint(10f, align);
    }

    public Paint createSizedTextPaint(int sizeDp, Paint.Align align) {
        return createTextPaint((float) sizeDp, align);
    }

    public Paint createAxisTextPaint(Paint.Align align) {
        return createTextPaint(10f, align);
    }

    public Paint createAlignedTextPaint(Paint.Align align) {
        return createTextPaint(10f, align);
    }

    public Paint getEmtryTextPaint() {
        Paint paint = createTextPaint(12f, Paint.Align.CENTER);
        paint.setColor(attrColor(11, Color.GRAY));
        return paint;
    }

    public Paint createLinePaint(int color) {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(color);
        return paint;
    }

    public Paint getSplitLinePaint() {
        return createLinePaint(attrColor(1, Color.LTGRAY));
    }

    public Paint getSplitDashLinePaint() {
        Paint paint = getSplitLinePaint();
        paint.setPathEffect(new DashPathEffect(new float[]{dip(3), dip(3)}, 0));
        return paint;
    }

    public Paint getBorderLinePaint() {
        return createLinePaint(attrColor(0, Color.LTGRAY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureChart();
    }
}
