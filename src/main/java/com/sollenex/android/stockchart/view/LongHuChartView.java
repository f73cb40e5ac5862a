/*
 * Renders a candlestick price chart with a volume pane. It puts 榜, 买 and 卖 badges on candles
 * flagged longhu, bb and bs, and labels the highest and lowest visible prices. Callers supply data
 * through setData and a half-open window [startIndex, endIndex) into it. Each onDraw derives the
 * candle width from the static zoomScale, copies the window into showDataList, then draws candles,
 * time axis, grid, price labels, volume bars with MA lines and the extreme labels, in that order.
 * drawKline stores priceMin, priceScale, showCount and the extreme markers' screen positions.
 * Later drawing steps and the touch helpers getPriceAtY, getCloseY and getIndexByX read these
 * back, so they reflect the last drawn frame.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 绘制K线及榜、买、卖标注的图表
 */
public class LongHuChartView extends ChartView {

    // 缩放比
    public static float zoomScale = 1;

    //K线是否为小k线 true代表小k线
    public boolean isSmall = true;
    /**
     * Full series set by setData; startIndex and endIndex index into this list, not into
     * showDataList.
     */
    private List<KlineData> dataList;
    /**
     * Non-null items of dataList in [startIndex, endIndex), rebuilt on every draw; all x
     * positions, markers and touch lookups use indices into this list.
     */
    private List<KlineData> showDataList;
    private ChartStock stock;

    // 蜡烛的宽度
    private float initCandleWidth = 5;

    /**
     * Field initialisers run after super(context), so getContext() is already available here.
     */
    private float candleWidth = ChartUtils.dpToPx(getContext(), initCandleWidth);
    /**
     * Full gap between candles in pixels; getCandleGap returns half of it when the zoom offset
     * sits at its minimum.
     */
    private float gapWidth = ChartUtils.dpToPx(getContext(), 1);
    // 蜡烛间隔
    private final float halfGap = gapWidth / 2;
    // 蜡烛最大宽度
    private float maxCandleWidth = ChartUtils.dpToPx(getContext(), 10);
    //原始的蜡烛宽度，只能读，不能修改
    private float originCandleWidth = candleWidth;
    // 指标标题
    private ArrayList<String> indicatorTitles = new ArrayList<>(Arrays.asList("成交量"));
    // k线类型
    private String klineType = "before";
    // 起始绘制索引位置
    private int startIndex = 0, endIndex = 0;
    // 当前引起重绘的数据数量
    public int showCount = 0;

    /**
     * Read from the parent's styled attributes in the constructor; primaryColor colours the
     * high/low labels and leader lines.
     */
    private int primaryColor;
    private int secondaryColor;

    private KlineSetting klineSetting;

    /**
     * offset is a zoom level derived from zoomScale, kept within baseOffset ± offsetRange, which
     * is -6 to 6.
     */
    private float baseOffset = 0f;
    private float offsetRange = 6f;

    private float minOffset = baseOffset - offsetRange;
    private float maxOffset = baseOffset + offsetRange;

    /**
     * At minOffset, candles get the half gap; at minOffset + 1 or below, bodies are drawn as 2px
     * lines instead of candleWidth-wide strokes.
     */
    private float offset = baseOffset;

    /**
     * Both markers are rebuilt by updateExtremes; drawKline then fills in their screen x/y for
     * drawExtremeLabels.
     */
    private ExtremePoint maxMarker;
    private ExtremePoint minMarker;
    /**
     * Bottom of the padded price range and pixels per price unit for the main chart, set in
     * drawKline and reused by getPriceAtY and getCloseY to convert between price and y.
     */
    private double priceMin;
    private float priceScale;
    /**
     * Number of candles that fit the chart width at the current candle width, recomputed by
     * setCandleWidth.
     */
    private int candleCount;
    /**
     * Reset for each candle in drawKline, so each candle adds at most one badge of each kind.
     */
    private boolean longhuDrawn = false;
    private boolean bbDrawn = false;
    private boolean bsDrawn = false;

    /**
     * Marker objects and lists are created before any draw, so onDraw and the getters never see
     * them null.
     */
    public LongHuChartView(Context context) {
        super(context);
        this.offset = baseOffset;
        this.maxMarker = new ExtremePoint();
        this.minMarker = new ExtremePoint();
        this.dataList = new ArrayList<>();
        this.showDataList = new ArrayList<>();

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.primaryColor = styledAttrs.getColor(8, 0);
        this.secondaryColor = styledAttrs.getColor(10, 0);
    }

    /**
     * Returns before any drawing until both setStock and setKlineSetting have been called. The
     * order of steps matters. refreshShowData must run before drawKline, because drawKline reads
     * showDataList. drawKline must run before the volume pane and extreme labels, because it sets
     * showCount and the marker screen coordinates they read.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(stock == null || klineSetting == null){
            return;
        }
        prepareDraw();
        updateZoom();
        drawBackground(canvas);
        refreshShowData();
        drawKline(canvas);
        drawBottomIndicators(canvas);
        drawExtremeLabels(canvas);
        if(drawListener != null){
            drawListener.onDrawFinished();
        }
    }

    /**
     * Maps the shared zoomScale to offset and candle width. For example, zoomScale 0.5 gives
     * offset round(-3) = -3, and width is half the original. zoomScale 0.1 gives round(-5.4) = -5,
     * which is at most minOffset + 1, so bodies turn into 2px lines. Widths below 1px are raised
     * to 1 before setCandleWidth refits them to the chart.
     */
    private void updateZoom() {
        // Math.round rounds to the nearest whole step, so offset only takes whole values between
        // -6 and 6.
        offset = Math.round((zoomScale - 1) * offsetRange);
        offset = offset < minOffset ? minOffset : offset;
        offset = offset > maxOffset ? maxOffset : offset;
        candleWidth = getOriginCandleWidth() * zoomScale;
        candleWidth = candleWidth < 1 ? 1 : candleWidth;
        setCandleWidth(candleWidth);
    }

    public void setIsSmall(boolean isSmall){
        this.isSmall = isSmall;
    }

    /** 刷新需要展示的数据 */
    private void refreshShowData() {
        if (dataList == null || dataList.size() == 0 || stock == null) {
            return;
        }
        // Refitting the width here keeps candleCount in step with the current chart width before
        // clampRange uses it.
        setCandleWidth(candleWidth);
        clampRange();
        showDataList.clear();
        // The window is half-open; indices past dataList's end stop the copy, and null entries are
        // dropped, so showDataList can be shorter than endIndex - startIndex.
        for (int i = startIndex; i < endIndex; i++) {
            if (i >= dataList.size()) {break;}
            KlineData data = dataList.get(i);
            if (data != null) {
                showDataList.add(data);
            }
        }
    }

    // 绘制底部的指标
    private void drawBottomIndicators(Canvas canvas) {
        for (int i = 0; i < auxCount; i++) {
            drawVolumeIndicator(canvas, i);
        }
    }

    /**
     * Finds the visible high and low. Because the comparisons use >= and <=, ties go to the later
     * candle. The low search treats a value of 0 as "not yet set", so the first candle always
     * seeds it.
     */
    private void updateExtremes() {
        maxMarker = new ExtremePoint();
        minMarker = new ExtremePoint();
        for (int i = 0; i < showDataList.size(); i++) {
            KlineData data = showDataList.get(i);
            if (data.high >= maxMarker.value) {
                maxMarker.index = i;
                maxMarker.value = data.high;
            }
            if (data.low <= minMarker.value || minMarker.value == 0d) {
                minMarker.index = i;
                minMarker.value = data.low;
            }
        }
    }

    // 绘制极值标注
    private void drawExtremeLabels(Canvas canvas) {
        // Labels on the right half of the view extend leftward with right-aligned text, and those
        // on the left half extend rightward, so the text stays inside the chart.
        float mid = getWidth() / 2;

        Paint extremeTextPaint = new Paint();
        TypefaceUtil.applyToPaint(extremeTextPaint);
        extremeTextPaint.setColor(this.primaryColor);
        extremeTextPaint.setAntiAlias(true);
        extremeTextPaint.setTextSize(dpToPx(10));

        Paint extremeLinePaint = new Paint();
        extremeLinePaint.setColor(this.primaryColor);
        extremeLinePaint.setStrokeWidth(1);
        extremeLinePaint.setAntiAlias(true);
        extremeLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float lineStartX, lineEndX, dotX, textX, lineY, textY;
        // 最大标注
        if (maxMarker.index >= 0d) {
            if (maxMarker.x > mid) {
                lineStartX = maxMarker.x - dpToPx(1);
                lineEndX = lineStartX - dpToPx(12);
                dotX = lineEndX - dpToPx(1);
                textX = lineEndX - dpToPx(5);
                extremeTextPaint.setTextAlign(Paint.Align.RIGHT);
            }else{
                lineStartX = maxMarker.x + dpToPx(1);
                lineEndX = lineStartX + dpToPx(12);
                dotX = lineEndX + dpToPx(1);
                textX = lineEndX + dpToPx(5);
                extremeTextPaint.setTextAlign(Paint.Align.LEFT);
            }
            // The max label sits 4dp above the high's y; the min label below sits 4dp under the
            // low's y.
            lineY = maxMarker.y - dpToPx(4);
            canvas.drawLine(lineStartX, lineY, lineEndX, lineY, extremeLinePaint);
            canvas.drawCircle(dotX, lineY, dpToPx(1), extremeLinePaint);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // until the text is vertically centred on the leader line.
            textY = lineY - (extremeTextPaint.descent() + extremeTextPaint.ascent())/2;
            canvas.drawText(ChartUtils.formatByTick(stock.getTickSize(), maxMarker.value), textX, textY, extremeTextPaint);
        }

        // 最小标注
        if (minMarker.index >= 0) {
            if (minMarker.x > mid) {
                lineStartX = minMarker.x - dpToPx(1);
                lineEndX = lineStartX - dpToPx(12);
                dotX = lineEndX - dpToPx(1);
                textX = lineEndX - dpToPx(5);
                extremeTextPaint.setTextAlign(Paint.Align.RIGHT);
            }else{
                lineStartX = minMarker.x + dpToPx(1);
                lineEndX = lineStartX + dpToPx(12);
                dotX = lineEndX + dpToPx(1);
                textX = lineEndX + dpToPx(5);
                extremeTextPaint.setTextAlign(Paint.Align.LEFT);
            }
            lineY = minMarker.y + dpToPx(4);
            canvas.drawLine(lineStartX, lineY, lineEndX, lineY, extremeLinePaint);
            canvas.drawCircle(dotX, lineY, dpToPx(1), extremeLinePaint);
            textY = lineY - (extremeTextPaint.descent() + extremeTextPaint.ascent())/2;
            canvas.drawText(ChartUtils.formatByTick(stock.getTickSize(), minMarker.value), textX, textY, extremeTextPaint);
        }

    }

    // 获取底部标签最新指标数据
    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        // Returns the labels for the rightmost visible candle, or null when nothing is shown.
        if (showDataList == null || showDataList.size() == 0) {
            return null;
        }
        return getIndicatorValues(showDataList.size() - 1, false);
    }

    /** 获取展示在底部标签的上指标数据 */
    public ArrayList<CharSequence> getIndicatorValues(int index, Boolean needK) {
        // Returns null for an index outside showDataList instead of clamping it.
        if (isIndexOutOfRange(showDataList, index)) {
            return null;
        }
        KlineData data = showDataList.get(index);
        ArrayList<CharSequence> texts = new ArrayList<>();
        // indicatorTitles needs at least auxCount entries. Titles other than 成交量 add no text,
        // so the list can be shorter than auxCount.
        for (int i = 0; i < auxCount; i++) {
            String indicator = indicatorTitles.get(i);
            switch (indicator) {
                case "成交量":
                    texts.add(buildVolumeText(data));
                    break;
            }
        }
        return texts;
    }

    // 构建成交量文本
    private CharSequence buildVolumeText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The label begins with the candle's volume and unit, followed by the enabled MA values.
        builder.append(ChartUtils.formatValue(stock, data.volume) + ChartUtils.typeUnit(stock.getType()) + " ");

        AlgorithmDetailBean.VolumeBean volumeBean = AlgorithmSettings.getInstance().getVolumeBean();
        // The returned flag is true only while no MA entry has been written yet. The first enabled
        // entry gets the "MA" prefix and later ones do not; for example, with both enabled and
        // values 5 and 10, the result reads "MA5:…  10:…  ".
        boolean numberFirstMa = appendIndicatorText(volumeBean.getV1(), true, data.mavol1, R.color.chart_ma1_color, builder);
        appendIndicatorText(volumeBean.getV2(), numberFirstMa, data.mavol2, R.color.chart_ma2_color, builder);

        // subSequence returns the text along with its colour spans.
        return builder.subSequence(0, builder.length());
    }

    /**
     * Appends one coloured "name:value" entry when adiBean is switched on; otherwise it leaves the
     * builder unchanged and passes isNumberFirstMa through.
     */
    private boolean appendIndicatorText(AlgorithmDetailBean.ADIBean adiBean, boolean isNumberFirstMa, Double value, int colorResId, SpannableStringBuilder builder) {
        if (adiBean.getOnOff() != 1) {
            return isNumberFirstMa;
        }
        // A null moving-average value is shown as "--" without a unit.
        String indicatorText = String.format((isNumberFirstMa ? "MA" : "") + "%s:%s  ", adiBean.getValue(), value == null ? "--" : ChartUtils.formatValue(stock, value) + ChartUtils.typeUnit(stock.getType()));
        SpannableString text = new SpannableString(indicatorText);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(colorResId)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(text);

        // Returns false after appending so that later entries drop the "MA" prefix.
        return false;
    }

    private boolean isIndexOutOfRange(List<?> dataList, int index) {
        if ((dataList == null || dataList.size() == 0) || index < 0 || index >= dataList.size()) {
            return true;
        }
        return false;
    }

    // 获取标签指标的标题指标
    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        return indicatorTitles;
    }

    /**
     * Asks the view to redraw itself through invalidate.
     */
    public void redraw() {
        Log.w("TAG", "reDraw");
        invalidate();
    }

    /** 横坐标按自然月分割(返回月份及所在的X坐标) */
    public ArrayList<Pair<String, Float>> getSplitTimesListByMonth() {

        // Positions are relative to the chart start; drawTimeAxis adds getChartStartX. Each step
        // moves by one gap plus one candle width, matching how drawKline places candles from the
        // left.
        float xPosition = 1 + candleWidth / 2;
        // 自然月分割
        ArrayList<Pair<String, Float>> timesList = new ArrayList<>();
        // Starting from 0 makes the first candle compare against timestamp 0, so it normally
        // counts as a new month.
        long lastTimestamp = 0;
        int index = 0;
        for (int i = 0; i < showCount; i++) {
            KlineData data = showDataList.get(i);
            if (!ChartUtils.isSameMonth(stock.getTimeZone(), lastTimestamp, data.timestamp)) {
                index++;
                // index counts month changes, starting at 1. Day charts label every month change,
                // week charts every 4th and month/quarter/year charts every 12th. Since && binds
                // tighter than ||, each period has its own modulus, and any other period produces
                // no labels.
                if (getPeriod().equals("day") ||
                        getPeriod().equals("week") && index % 4 == 0 ||
                        isLongPeriod(getPeriod()) && index % 12 == 0
                        ) {
                    String monthTime = ChartUtils.formatTime("yyyy-MM", stock.getTimeZone(), data.timestamp);
                    timesList.add(new Pair<>(monthTime, xPosition));
                }
            }
            lastTimestamp = data.timestamp;
            xPosition += (getCandleGap() + candleWidth);
        }
        return timesList;
    }

    private boolean isLongPeriod(String period) {
        return "month".equals(period) || "quarter".equals(period) || "year".equals(period);
    }

    /** 横坐标按自然日分割(返回日及所在的X坐标) */
    public ArrayList<Pair<String, Float>> getSplitTimesListByDay() {

        // Same layout as the month split, but every change of calendar day gets an "MM-dd" label.
        float xPosition = 1 + candleWidth / 2;
        // 自然日分割
        ArrayList<Pair<String, Float>> timesList = new ArrayList<>();
        long lastTimestamp = 0;
        for (int i = 0; i < showCount; i++) {
            KlineData data = showDataList.get(i);
            if (!ChartUtils.isSameDay(stock.getTimeZone(),lastTimestamp, data.timestamp)) {
                String dateTime = ChartUtils.formatTime("MM-dd", stock.getTimeZone(), data.timestamp);
                timesList.add(new Pair<>(dateTime, xPosition));
            }
            lastTimestamp = data.timestamp;
            xPosition += (getCandleGap() + candleWidth);
        }
        return timesList;
    }

    /**
     *
     * @param splitBy 以多少分钟为分割单位
     */
    public ArrayList<Pair<String, Float>> getSplitTimesByMinute(int splitBy) {

        float xPosition = 1 + candleWidth / 2;
        // 按分钟分割
        ArrayList<Pair<String, Float>> timesList = new ArrayList<>();
        for (int i = 0; i < showCount; i++) {
            KlineData data = showDataList.get(i);
            // Reads the minute of the hour used for 15-minute ticks.
            int minuteAt = ChartUtils.minuteOf(data.timestamp);

            // With 15-minute splits, every quarter hour gets a label except exactly 13:00 and
            // 15:00 in the stock's time zone. The 9:30 candle shows its date instead of its time.
            if (splitBy == 15) {
                if (minuteAt % splitBy == 0 &&
                        !(ChartUtils.isAtTime(data.timestamp,15, 0,stock.getTimeZone()) ||
                                ChartUtils.isAtTime(data.timestamp,13, 0,stock.getTimeZone()))) {
                    String timeFormat = "HH:mm";
                    if (ChartUtils.isAtTime(data.timestamp,9, 30,stock.getTimeZone())) {
                        timeFormat = "MM-dd";
                    }
                    String dateTime = ChartUtils.formatTime(timeFormat, stock.getTimeZone(), data.timestamp);
                    timesList.add(new Pair<>(dateTime, xPosition));
                }
            } else if (splitBy == 60) {
                // With 60-minute splits, only candles at 9:35, 11:00 and 14:00 are labelled, and
                // the 9:35 candle shows its date.
                if (ChartUtils.isAtTime(data.timestamp, 9, 35, stock.getTimeZone()) ||
                        ChartUtils.isAtTime(data.timestamp, 11, 0, stock.getTimeZone()) ||
                        ChartUtils.isAtTime(data.timestamp, 14, 0, stock.getTimeZone())) {
                    String timeFormat = "HH:mm";
                    if (ChartUtils.isAtTime(data.timestamp,9, 35,stock.getTimeZone())) {
                        timeFormat = "MM-dd";
                    }
                    String dateTime = ChartUtils.formatTime(timeFormat, stock.getTimeZone(), data.timestamp);
                    timesList.add(new Pair<>(dateTime, xPosition));
                }
            }

            xPosition += (getCandleGap() + candleWidth);
        }
        return timesList;
    }

    /** 绘制时间轴信息 */
    public void drawTimeAxis(Canvas canvas) {
        Paint spLinePaint = getSplitLinePaint();
        Paint textPaint = createSizedTextPaint(11, Paint.Align.CENTER);
        TypefaceUtil.applyToPaint(textPaint);
        ArrayList<Pair<String, Float>> times;
        // 1m uses 15-minute ticks, 5m uses hourly ticks, intraday periods from 15m to 120m split
        // by day, and every other period splits by month.
        switch (getPeriod()) {
            case "1m":
                times = getSplitTimesByMinute(15);
                break;
            case "5m":
                times = getSplitTimesByMinute(60);
                break;
            case "15m":
            case "30m":
            case "60m":
            case "120m":
                times = getSplitTimesListByDay();
                break;
            default:
                times = getSplitTimesListByMonth();
                break;
        }

        int count = times.size();
        // The step keeps the labels to at most 8. For example, 20 candidates give step ceil(2.5) =
        // 3, so indices 0, 3, …, 18 are drawn: 7 labels.
        int step = (int) Math.ceil(((float) count / 8));
        // Centre of the time axis band, moved down by half of the 11dp text size to act as the
        // baseline.
        float baseY = timeAxisTop + timeAxisHeight / 2 + DisplayUtils.dpToPx(getContext(), 11) / 2;
        // Right edge of the last drawn label; it starts at -1 so the first label passes unless it
        // pokes past the left edge.
        float lastEndPoint = -1;
        for (int i = 0; i < count; i += step) {
            String dateTime;
            float x;
            Pair<String, Float> pair = times.get(i);
            dateTime = pair.first;
            x = pair.second + getChartStartX();

            float textWidth = textPaint.measureText(dateTime);
            // startPoint is the label's right edge and endPoint its left edge. A label is drawn
            // only if its left edge lies past the previous label's right edge, which prevents
            // overlaps.
            float startPoint = x + textWidth / 2;
            float endPoint = x - textWidth / 2;

            // A lone label is drawn even when it overlaps the left edge, and then it is
            // left-aligned at x.
            if (endPoint > lastEndPoint || count == 1) {
                if (endPoint > lastEndPoint) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                } else if (count == 1) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                }
                float drawX;
                // A label that would run past chartRight is moved left so its right edge meets
                // chartRight; the grid line stays at the true x.
                if (startPoint > chartRight) {
                    drawX = chartRight - textWidth / 2;
                } else {
                    drawX = x;
                }
                canvas.drawText(dateTime, drawX, baseY, textPaint);
                // Each drawn label also draws a vertical split line through the main chart and
                // through every auxiliary pane.
                canvas.drawLine(x, 0, x, topChartBottom, spLinePaint);
                // 绘制副区域垂直分割线
                for (int j = 0; j < getMultiAuxNum(); j++) {
                    canvas.drawLine(x, auxChartTops.get(j), x, auxChartBottoms.get(j), spLinePaint);
                }
                lastEndPoint = startPoint;
            }
        }
    }

    /**
     * 绘制蜡烛图
     *
     * @param canvas 画布
     */
    private void drawKline(Canvas canvas) {
        // Returns without drawing when there is no data; showCount and the markers then keep the
        // values from the previous frame.
        if (dataList == null || dataList.size() == 0 || stock == null) {return;}
        float chartHeight = getTopChartHeight();
        int count = showDataList.size();
        // showCount is read by the split-time helpers and by getIndexByX, so it must be set before
        // drawTimeAxis runs.
        this.showCount = count;

        updateExtremes();

        // limit[0] is the top and limit[1] the bottom of the range returned for the visible
        // candles.
        double[] limit = ChartRangeCalculator.indicatorRange(showDataList, "MA");

        // Worked example: a max of 100 and min of 80 give max1 = 105 and a difference of 25.
        // Padding by 6.5% of 25 = 1.625 gives 106.625 and 78.375. With a 500px chart, the scale is
        // 500 / 28.25 ≈ 17.7 px per price unit.
        double max1 = limit[0] * 1.05, min1 = limit[1]; // 最大值上浮5%
        double scaleDifference = max1 - min1;
        // A flat range would make the scale divide by zero, so the spread falls back to 1.
        if (scaleDifference == 0) {
            scaleDifference = 1;
        }
        max1 += scaleDifference * 0.065f;
        this.priceMin = min1 -= scaleDifference * 0.065f; // 最小值下浮6.5%

        double distance = max1 - min1;
        // Price p maps to y = chartHeight - (p - priceMin) * priceScale, so priceMin sits at
        // chartHeight and higher prices rise toward y = 0.
        priceScale = (float) (chartHeight / distance);

        drawTimeAxis(canvas);
        drawHorizontalGrid(max1, min1, priceScale, canvas);

        Paint candlePaint = new Paint();
        candlePaint.setAntiAlias(true);
        candlePaint.setStyle(Paint.Style.STROKE);

        // xPosition moves right from the chart start, and xPosition2 moves left from the view's
        // right edge.
        float xPosition = candleWidth / 2 + 1 + getChartStartX(), xPosition2 = getWidth() - (candleWidth / 2) - 1;
        // When the window starts at the first data item, candles are laid out left to right from
        // index 0. Otherwise they are laid out right to left from the newest, so the last candle
        // is pinned to the right edge.
        boolean isLeft = startIndex == 0;
        int startIdx = isLeft ? 0 : count - 1, endIdx = isLeft ? count : -1;
        KlineData data, lastData;

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#3B7EEE"));
        linePaint.setPathEffect(new DashPathEffect(new float[]{ 1, 1 }, 0));

        Paint linePaintSell = new Paint();
        linePaintSell.setAntiAlias(true);
        linePaintSell.setStyle(Paint.Style.STROKE);
        linePaintSell.setColor(Color.parseColor("#FF7700"));
        linePaintSell.setPathEffect(new DashPathEffect(new float[]{ 1, 1 }, 0));

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.parseColor("#3B7EEE"));

        Paint circlePaintSell = new Paint();
        circlePaintSell.setAntiAlias(true);
        circlePaintSell.setStyle(Paint.Style.FILL);
        circlePaintSell.setColor(Color.parseColor("#FF7700"));

        Paint buyTextPaint = new Paint();
        buyTextPaint.setAntiAlias(true);
        buyTextPaint.setStyle(Paint.Style.FILL);
        buyTextPaint.setColor(Color.WHITE);
        buyTextPaint.setTextSize(20);

        Paint sellTextPaint = new Paint();
        sellTextPaint.setAntiAlias(true);
        sellTextPaint.setStyle(Paint.Style.FILL);
        sellTextPaint.setColor(Color.WHITE);
        sellTextPaint.setTextSize(20);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);

        float buyTextWidth = buyTextPaint.measureText("买");
        Paint.FontMetrics buyTextFontMetrics = textPaint.getFontMetrics();
        float buyTextBaseLineHalf = (buyTextFontMetrics.bottom - buyTextFontMetrics.top) / 2 - buyTextFontMetrics.bottom;  //基线中间点到baseline的距离

        float sellTextWidth = sellTextPaint.measureText("卖");
        Paint.FontMetrics sellTextFontMetrics = textPaint.getFontMetrics();
        float sellTextBaseLineHalf = (sellTextFontMetrics.bottom - sellTextFontMetrics.top) / 2 - sellTextFontMetrics.bottom;  //基线中间点到baseline的距离

        float textWidth = textPaint.measureText("榜");
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float baseLineHalf = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;  //基线中间点到baseline的距离

        // Badge anchors: xs holds 榜 above the high, xs2 holds 榜 below the body top, xs3 holds 买
        // below the candle and xs4 holds 卖 above the high.
        List<Pair<Float, Float>> xs = new ArrayList<>();
        List<Pair<Float, Float>> xs2 = new ArrayList<>();
        List<Pair<Float, Float>> xs3 = new ArrayList<>();
        List<Pair<Float, Float>> xs4 = new ArrayList<>();


        // 绘制k线并收集标注位置
        for (int i = startIdx; isLeft ? (i < endIdx && i < count) : (i > endIdx); i += (isLeft ? 1 : -1)) {
            data = showDataList.get(i);
            // lastData is always the previous item in time, whatever the drawing direction.
            lastData = (i - 1) >= 0 ? showDataList.get(i - 1) : null;
            // Only open is clamped to the chart's bottom edge; high, low and close are used
            // unclamped.
            float open = (float) (chartHeight - (data.open - min1) * priceScale);
            float high = (float) (chartHeight - (data.high - min1) * priceScale);
            float low = (float) (chartHeight - (data.low - min1) * priceScale);
            float close = (float) (chartHeight - (data.close - min1) * priceScale);

            // 超出有效高度的部分
            if (open > chartHeight) {
                open = chartHeight;
            }

            // sub gives the candle's direction. A doji falls back to the change from the previous
            // close, and if that is also zero or missing, it counts as 1, that is, rising.
            double sub = data.close - data.open;
            if (sub == 0) {
                sub = lastData != null ? data.close - lastData.close : 0;
                sub = sub == 0 ? 1 : sub;
            }

            float x = isLeft ? xPosition : xPosition2;
            // In right-to-left mode, a skipped candle also skips the xPosition2 decrement below,
            // so every older candle after it is skipped too. Skipped candles record no badges or
            // extreme positions.
            if(x < getChartStartX()){
                continue;
            }
            // The colour comes from getCandleColor according to the sign of sub.
            candlePaint.setColor(getCandleColor(sub));
            // 开收相等时也能显示可视的线条
            if (open == close) {
                // Adds 1px so a flat body still draws a visible line.
                close += 1;
            }

            longhuDrawn = false;
            bbDrawn = false;
            bsDrawn = false;

            // A non-rising candle is a filled body drawn as a thick vertical stroke plus a 2px
            // wick from high to low. 榜 and 卖 anchor at the high and 买 at the low.
            if (isNonRising(sub)) {

                if(showDataList.get(i).longhu && longhuDrawn == false){
                    xs.add(new Pair<>(x, high));
                    longhuDrawn = true;
                }
                if(showDataList.get(i).bs && bsDrawn == false){
                    xs4.add(new Pair<>(x, high));
                    bsDrawn = true;
                }
                if(showDataList.get(i).bb && bbDrawn == false){
                    xs3.add(new Pair<>(x, low));
                    bbDrawn = true;
                }
                // When zoomed out to minOffset + 1 or below, the body becomes a 2px line instead
                // of candleWidth wide.
                candlePaint.setStrokeWidth(offset <= minOffset + 1 ? 2 : candleWidth);

                canvas.drawLine(x, open, x, close, candlePaint);

                candlePaint.setStrokeWidth(2);
                canvas.drawLine(x, high, x, low, candlePaint);
            } else {
                // A rising candle is a hollow rectangle, since the paint style is STROKE, with
                // separate upper and lower wicks.
                candlePaint.setStrokeWidth(2);
                float startY = Math.min(open, close);
                float stopY = Math.max(open, close);

                // Screen y grows downward, so high <= startY means the high is at or above the
                // body top. In that case the upper wick is drawn, and 榜 and 卖 anchor at the high.
                if(high <= startY){

                    canvas.drawLine(x, high, x, startY, candlePaint);

                    if(showDataList.get(i).longhu && longhuDrawn == false){
                        xs.add(new Pair<>(x, high));
                        longhuDrawn = true;
                    }

                    if(showDataList.get(i).bs && bsDrawn == false){
                        xs4.add(new Pair<>(x, high));
                        bsDrawn = true;
                    }

                }else{
                    // When the high lies below the body top, 榜 goes under the body top through xs2
                    // and 买 anchors at the body top. 卖 is not recorded on this path.
                    if(showDataList.get(i).longhu && longhuDrawn == false){
                        xs2.add(new Pair<>(x, startY));
                        longhuDrawn = true;
                    }
                    if(showDataList.get(i).bb && bbDrawn == false){
                        xs3.add(new Pair<>(x, startY));
                        bbDrawn = true;
                    }
                }

                // The lower wick is drawn only when low is strictly below the body. The 买 badge
                // also takes the low when the two touch, unless one was already placed.
                if(low > stopY){
                    canvas.drawLine(x, low, x, stopY, candlePaint);
                }
                if(low >= stopY){
                    if(showDataList.get(i).bb && bbDrawn == false){
                        xs3.add(new Pair<>(x, low));
                        bbDrawn = true;
                    }
                }

                // Draws the rising candle's body as a candleWidth-wide hollow rectangle spanning
                // startY to stopY.
                canvas.drawRect(x - (candleWidth / 2), startY, x + (candleWidth / 2), stopY, candlePaint);

            }

            // 记录最大最小值标注坐标
            float index = i;
            // The float marker index is compared with the loop's int index. The screen point and
            // value are stored for drawExtremeLabels.
            if (index == maxMarker.index) {
                maxMarker.y = high;
                maxMarker.x = x;
                maxMarker.value = data.high;
            }
            if (index == minMarker.index) {
                minMarker.y = low;
                minMarker.x = x;
                minMarker.value = data.low;
            }

            xPosition += (getCandleGap() + candleWidth);
            xPosition2 -= (getCandleGap() + candleWidth);
        }

        // Badge geometry is in raw pixels. The dashed stem runs from 5px to 20px away from the
        // anchor, and the 15px-radius circle is centred 30px away.
        float longhuHeight = 20;
        float xtRadius = 15;
        float pointLineH = 5;
        // Badges within 15px of the left edge, or of getChartWidth on the right, are moved inward
        // by this amount so the circle stays visible.
        float longhuLineOffset = candleWidth / 2 - 1;

        // Inside these loops, offset is a local horizontal shift that shadows the zoom field. The
        // four lists are drawn in turn, so later badges paint over earlier ones where they
        // overlap.
        for (Pair xPoint:xs) {
            Float x1 = (Float) xPoint.first;
            Float y1 = (Float) xPoint.second;

            // The glyph is centred on the circle by subtracting half its measured width and adding
            // baseLineHalf to the circle centre's y.
            float offset = 0;

            if(x1 - xtRadius  < 0){
                offset = longhuLineOffset;
            }else if(x1 + xtRadius > getChartWidth()){
                offset = -longhuLineOffset;
            }

            canvas.drawLine(x1 +offset, y1 -pointLineH, x1+offset, y1 - longhuHeight,linePaint);

            canvas.drawCircle(x1+offset, y1 - (xtRadius * 2), xtRadius, circlePaint);
            canvas.drawText("榜", x1 -textWidth / 2 + offset, y1 - (xtRadius * 2) + baseLineHalf, textPaint);
        }

        // 榜 badges hang below their anchor, mirroring the above-the-high version.
        for (Pair xPoint:xs2) {
            Float x2 = (Float) xPoint.first;
            Float y2 = (Float) xPoint.second;

            float offset2 = 0;

            if(x2 - xtRadius  < 0){
                offset2 = longhuLineOffset;
            }else if(x2 + xtRadius > getChartWidth()){
                offset2 = -longhuLineOffset;
            }

            canvas.drawLine(x2 + offset2, y2 +pointLineH, x2 + offset2, y2 + longhuHeight,linePaint);
            canvas.drawCircle(x2 + offset2, y2 + (xtRadius * 2), xtRadius, circlePaint);
            canvas.drawText("榜", x2 -textWidth / 2 + offset2, y2 + (xtRadius * 2) + baseLineHalf, textPaint);
        }

        // 卖 badges use the orange paints and sit above the high like the 榜 badges.
        for (Pair xPoint:xs4) {
            Float x4 = (Float) xPoint.first;
            Float y4 = (Float) xPoint.second;

            float offset4 = 0;

            if(x4 - xtRadius  < 0){
                offset4 = longhuLineOffset;
            }else if(x4 + xtRadius > getChartWidth()){
                offset4 = -longhuLineOffset;
            }

            canvas.drawLine(x4 + offset4, y4 -pointLineH, x4 + offset4, y4 - longhuHeight,linePaintSell);
            canvas.drawCircle(x4 + offset4, y4 - (xtRadius * 2), xtRadius, circlePaintSell);
            canvas.drawText("卖", x4 -sellTextWidth / 2 + offset4, y4 - (xtRadius * 2) + sellTextBaseLineHalf, sellTextPaint);
        }

        // 买 badges hang below their anchor in the blue paints.
        for (Pair xPoint:xs3) {
            Float x3 = (Float) xPoint.first;
            Float y3 = (Float) xPoint.second;

            float offset3 = 0;

            if(x3 - xtRadius  < 0){
                offset3 = longhuLineOffset;
            }else if(x3 + xtRadius > getChartWidth()){
                offset3 = -longhuLineOffset;
            }

            canvas.drawLine(x3 + offset3, y3 +pointLineH, x3 + offset3, y3 + longhuHeight,linePaint);
            canvas.drawCircle(x3 + offset3, y3 + (xtRadius * 2), xtRadius, circlePaint);
            canvas.drawText("买", x3 -buyTextWidth / 2 + offset3, y3 + (xtRadius * 2) + buyTextBaseLineHalf, buyTextPaint);
        }

        // The price labels are drawn last so they sit on top of candles and badges.
        drawLeftAxisLabels(max1, min1, priceScale, canvas);
    }

    /**
     * Points at y == 0 are skipped. The first point kept starts the path with moveTo, and later
     * ones join it with lineTo.
     */
    private void addPathPoint(Path path, float x, float y, boolean isContinue) {
        if(y != 0){
            if (isContinue) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
            }
        }
    }

    /** 绘制成交量指标 */
    public void drawVolumeIndicator(Canvas canvas, int i) {

        // Draws one volume pane, where i is the auxiliary pane index into auxChartTops and
        // auxChartBottoms.
        int count = showDataList.size();
        AlgorithmDetailBean.VolumeBean volumeBean = AlgorithmSettings.getInstance().getVolumeBean();

        // limit[0] is the largest value in the volume range and maps to the pane's top; zero
        // volume sits on the baseline.
        double[] limit = ChartRangeCalculator.mavolRange(showDataList);
        double max =  limit[0];

        double distance = max;
        // Pixels per volume unit. For example, a 100px pane with a max of 1,000,000 gives 0.0001
        // px per unit.
        double distanceY = getBottomChartHeight() / distance;

        Paint candlePaint = new Paint();
        candlePaint.setStyle(Paint.Style.STROKE);
        candlePaint.setAntiAlias(true);

        Path pMa1 = new Path();
        Path pMa2 = new Path();

        float x = candleWidth / 2 + 1 + getChartStartX();
        float baseY = auxChartBottoms.get(i);

        Paint spLinePaint = getSplitLinePaint();
        // 绘制水平中线
        float midLineY = baseY - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), midLineY, getChartWidth(), midLineY, spLinePaint);
        // 计算指标线坐标轴起算位置
        float minusBaseY = baseY - getBottomChartHeight();
        // lastData carries the previous candle so doji bars get the same direction fallback as
        // drawKline uses.
        KlineData data, lastData = null;
        for (int j = 0; j < count; j++) {
            data = showDataList.get(j);
            float value = (float) (baseY - data.volume * distanceY);
            double sub = data.close - data.open;
            if (sub == 0) {
                sub = lastData != null ? data.close - lastData.close : 0;
                sub = sub == 0 ? 1D : sub;
            }
            // Bars shorter than 1px are not drawn; bars end 1px above the baseline.
            if (baseY - value > 1f) {
                candlePaint.setColor(getCandleColor(sub));
                candlePaint.setStrokeWidth(offset <= minOffset + 1 ? 2 : candleWidth);
                canvas.drawLine(x, value, x, baseY - 1f, candlePaint);
            }
            if(volumeBean.getV1().getOnOff() == 1){
                if(data.mavol1 != null){
                    // Expanding this expression, (baseY - H) - (m - max) * d equals baseY - m * d,
                    // because max * d = H. So the MA lines share the bars' scale.
                    float m5 = (float) (minusBaseY - (data.mavol1 - limit[0]) * distanceY);
                    // Points at or below the baseline are raised to 1px above it.
                    if (m5 >= baseY) {
                        m5 = baseY - 1;
                    }
                    // Only non-null MA values are added, so missing values are skipped rather than
                    // drawn at zero.
                    addPathPoint(pMa1, x, m5, !pMa1.isEmpty());
                }
            }
            if(volumeBean.getV2().getOnOff() == 1){
                if(data.mavol2 != null){
                    float m10 = (float) (minusBaseY - (data.mavol2 - limit[0]) * distanceY);
                    if (m10 >= baseY) {
                        m10 = baseY - 1;
                    }
                    addPathPoint(pMa2, x, m10, !pMa2.isEmpty());
                }
            }

            x += (getCandleGap() + candleWidth);

            lastData = data;
        }
        int ma1Color = getResources().getColor(R.color.chart_ma1_color);
        int ma2Color = getResources().getColor(R.color.chart_ma2_color);

        // The same paint used for the mid line is then restyled to draw the two MA paths.
        spLinePaint.setStrokeWidth(2);
        spLinePaint.setStyle(Paint.Style.STROKE);
        if(volumeBean.getV1().getOnOff() == 1){
            spLinePaint.setColor(ma1Color);
            canvas.drawPath(pMa1, spLinePaint);
        }
        if(volumeBean.getV2().getOnOff() == 1){
            spLinePaint.setColor(ma2Color);
            canvas.drawPath(pMa2, spLinePaint);
        }

        Paint leftPaint = createTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(leftPaint);
        leftPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));

        // Draws the range's maximum value in the pane's top-left corner, 10dp below the pane top.
        baseY = (auxChartTops.get(i)) + ChartUtils.dpToPx(getContext(), 10);
        x = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);
        String vol = ChartUtils.formatValue(stock, limit[0]);
        canvas.drawText(vol, x, baseY, leftPaint);
    }

    // 绘制y轴
    private void drawLeftAxisLabels(double max, double min, double scale, Canvas canvas) {
        // Five evenly spaced levels from max down to min. For example, 106.625 to 78.375 gives
        // steps of 7.0625: 99.5625, 92.5, 85.4375 and 78.375.
        double[] ys = new double[5];
        double spliceY = (max - min) / 4;
        // 注意：蜡烛应该从上往下画，先记录y轴的数据
        ys[0] = max;
        ys[1] = min + spliceY * 3;
        ys[2] = min + spliceY * 2;
        ys[3] = min + spliceY * 1;
        ys[4] = min;

        int len = ys.length;
        Paint yAxisPaint = createSizedTextPaint(10, Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(yAxisPaint);
        float x = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);
        for (int i = 0; i < len; i++) {
            double yValue = ys[i];
            String yText = ChartUtils.formatByTick(stock.getTickSize(), yValue);
            float y;
            // The top label is placed one font height from the top so it stays inside the view.
            // The others sit 3px above their grid line.
            if (i == 0) {
                y = getFontSize() - 1;
                canvas.drawText(yText, x, y, yAxisPaint);
            } else {
                // Measured from topChartBottom, whereas candles use getTopChartHeight.
                y = (float) (topChartBottom - ((float) yValue - min) * scale) - 3;
                canvas.drawText(yText, x, y, yAxisPaint);
            }

        }
    }

    /** 绘制水平参考线 */
    private void drawHorizontalGrid(double max, double min, double scale, Canvas canvas) {
        // Uses the same five levels as drawLeftAxisLabels.
        double[] ys = new double[5];
        double spliceY = (max - min) / 4;
        ys[0] = max;
        ys[1] = min + spliceY * 3;
        ys[2] = min + spliceY * 2;
        ys[3] = min + spliceY * 1;
        ys[4] = min;

        int len = ys.length;
        Paint horGridPaints = getSplitLinePaint();
        float y;
        for (int i = 0; i < len; i++) {
            double yValue = ys[i];
            // The top level gets no line.
            if (i == 0) {
                continue;
            }
            y = (float) (topChartBottom - ((float) yValue - min) * scale);
            // 主图最底部的线不画出来
            if (y < topChartBottom) {
                // The min level maps exactly to topChartBottom and fails the check above, so at
                // most three lines are drawn.
                canvas.drawLine(getChartStartX(), y, getViewWidth() - 1f, y, horGridPaints);
            }
        }
    }

    // 获取索引位置
    public int getIndexByX(float x) {
        // Converts a touch x into a showDataList index using the left-to-right layout. For
        // example, with width 10 and gap 2, an offset of 25 gives ceil(2.08) - 1 = 2, and 24 gives
        // ceil(2) - 1 = 1. The result is clamped to [0, showCount - 1], which is -1 when nothing
        // is shown.
        int index = (int) Math.ceil((x - getChartStartX()) / (candleWidth + getCandleGap())) - 1;
        if (index < 0) {
            index = 0;
        }
        if (index >= showCount) {
            index = showCount - 1;
        }
        return index;
    }

    // 根据索引获取数据对象，索引超出边界返回最后一个
    public KlineData getDataAt(int index) {
        // Returns null only when nothing is shown; any other out-of-range index falls back to the
        // last visible candle.
        if (showDataList == null || showDataList.size() == 0) {
            return null;
        }
        if (index < 0 || index >= showDataList.size()) {
            index = showDataList.size() - 1;
        }
        return showDataList.get(index);
    }

    public List<KlineData> getShowData() {
        return showDataList;
    }

    public List<KlineData> getData() {
        return dataList;
    }

    /**
     * The result is relative to the chart start and leaves out the 1px margin and getChartStartX
     * that drawing adds.
     */
    public float getCandleCenterX(int index) {
        return candleWidth / 2 + (getCandleGap() + candleWidth) * index;
    }

    // 根据触点y坐标获取当前y轴坐标系的值
    public double getPriceAtY(float y) {
        // 蜡烛图的y坐标系
        if (y <= topChartBottom) { // 触点在主图之中
            // Inverse of the price mapping in drawKline. For example, with scale 17.7 and min
            // 78.375, y = 250 on a 500px chart gives 250 / 17.7 + 78.375 ≈ 92.5.
            double scaleY = (float) ((getTopChartHeight() - y) / priceScale + priceMin);
            return scaleY;
        } else if (y > topChartBottom + chartSpacing && y < timeAxisTop) { // 触点在辅图之中

            // Float.MIN_VALUE, the smallest positive float, serves as the "no value" result for
            // taps outside any pane or in panes with titles other than 成交量.
            int index = getAuxIndexAtY(y);
            if (index == -1) {
                return Float.MIN_VALUE;
            }
            String indicatorName = indicatorTitles.get(index);
            float baseY = auxChartBottoms.get(index);
            switch (indicatorName) {
                case "成交量":
                    return calcVolumeAtY(y, baseY);
            }
        }
        return Float.MIN_VALUE;
    }

    // 根据Y坐标获取交易量具体值
    private double calcVolumeAtY(float y, float baseY) {
        // Inverse of the bar mapping. For example, a max of 1,000,000 in a 100px pane with y 25px
        // above the baseline gives 250,000.
        double[] limit = ChartRangeCalculator.mavolRange(showDataList);
        return limit[0] / getBottomChartHeight() * (baseY - y);
    }

    // 根据数据索引获取对应的收盘价的图表y坐标
    public float getCloseY(int index) {
        // Uses the same fallback as getDataAt, so an out-of-range index returns the last candle's
        // close; with no data it returns 0.
        KlineData data = getDataAt(index);
        if (data == null) {
            return 0f;
        }
        float chartHeight = getTopChartHeight();
        float y = (float) (chartHeight - (data.close - priceMin) * priceScale);
        return y;
    }

    /**
     * Drops the data and the window. With endIndex at 0, the next clampRange shows the newest
     * candles again.
     */
    public void reset() {
        dataList = new ArrayList<>();
        showDataList = new ArrayList<>();
        maxMarker = new ExtremePoint();
        minMarker = new ExtremePoint();
        endIndex = startIndex = 0;
    }

    /**
     * Keeps the window's right end fixed and refits its start to the number of candles that fit
     * the new size. An empty window is left alone.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (startIndex != endIndex) {
            setCandleWidth(candleWidth);
            startIndex = endIndex - candleCount;
            if (startIndex < 0) {
                startIndex = 0;
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Exactly one auxiliary pane is used for the vertical split lines.
     */
    @Override
    public int getMultiAuxNum() {
        return 1;
    }

    // 获取底部指标列表
    public ArrayList<String> getBottomIndicators() {
        return indicatorTitles;
    }

    // 设置底部指标列表
    public void setBottomIndicators(ArrayList<String> indicators, boolean isDstroy) {
        // 需要重新排列的起始位置
        int intervalStartIndex = AlgorithmSettings.getInstance().getIntervalStartIndex();

        // When AlgorithmSettings holds a nonzero start index, it is cleared and the titles are
        // rotated from that position. Each title becomes the entry after the previous title in
        // klineSetting's list, wrapping at the end. For example, with list [A, B, C], indicators
        // [B, X, Y] and start 1, the result is [B, C, A]. The start index must be at least 1.
        if(klineSetting != null) {
            if(intervalStartIndex != 0){
                // 重置起始位置
                AlgorithmSettings.getInstance().setIntervalStartIndex(0);
                // 从起始位置起，每个指标取前一个指标在列表中的下一个
                List<String> bottomIndictorList = klineSetting.getBottomIndicatorList();

                for (int i = intervalStartIndex; i < indicators.size(); i++){
                    // A previous title missing from the list gives indexOf -1, so that position
                    // gets the list's first entry.
                    int index = bottomIndictorList.indexOf(indicators.get(i - 1)) + 1;
                    if(index > bottomIndictorList.size() - 1){
                        index = 0;
                    }
                    String value = bottomIndictorList.get(index);
                    indicators.set(i, value);

                }

            }
        }
        // The caller's list, possibly changed in place above, is kept as given rather than copied.
        this.indicatorTitles = indicators;
    }

    public float getOriginCandleWidth() {
        return originCandleWidth;
    }

    // 最大可显示数据数量
    public int getMaxIndex() {
        // Counts the whole series, not just the visible window.
        return dataList == null ? 0 : dataList.size();
    }

    // 按图表宽度设置蜡烛宽度及可容纳的蜡烛数量
    private void setCandleWidth(float mCandleWidth) {
        // Without a measured chart width the candle width and candleCount are left unchanged.
        if(getChartWidth() == 0){
            return;
        }
        float width = mCandleWidth > maxCandleWidth ? maxCandleWidth : mCandleWidth;

        // Fits as many candles as possible, where n candles plus n - 1 gaps fit in chartWidth - 2.
        // For example, a width of 300, gap 2 and candle 9 give floor(300 / 11) = 27.
        candleCount = (int) Math.floor(((getChartWidth() - 2 + getCandleGap()) / (width + getCandleGap())));

        // Spreads any leftover space into the candle width, so 27 candles become 300 / 27 - 2 ≈
        // 9.11px wide.
        this.candleWidth = ((getChartWidth() - 2 + getCandleGap()) / candleCount) - getCandleGap();
    }

    // 获取给定宽度能容纳的蜡烛个数
    public int getCandleCountForWidth(int width) {
        // Counts candles at 1px width with half gaps. For example, a width of 100 and halfGap 1
        // give floor(99 / 2) = 49.
        float totalWidth = width - 2 + halfGap;
        return (int) Math.floor(totalWidth / (halfGap + 1));
    }

    // 获取蜡烛宽度
    public float getCandleWidth() {
        return candleWidth;
    }

    // 获取蜡烛间隔
    public float getCandleGap() {
        // The half gap is used only at the furthest zoom-out step.
        return offset == minOffset ? halfGap : gapWidth;
    }

    // 获取蜡烛数量
    public int getCandleCount() {
        return candleCount;
    }

    public String getKlineType() {
        return klineType;
    }

    public void setKlineType(String klineType) {
        this.klineType = klineType;
    }

    public ChartStock getStock() {
        return stock;
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public int getStartIndex() {
        return startIndex;
    }
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    // 是否有数据可供展示
    public boolean hasShowData() {
        return showDataList != null && showDataList.size() > 0;
    }

    public void setKlineSetting(KlineSetting klineSetting) {
        this.klineSetting = klineSetting;
    }

    public KlineSetting getKlineSetting(){
        return this.klineSetting;
    }

    /**
     * updateStartEnd must run before the assignment, since it compares the new size with the old
     * list's size. The data is stored as a new list.
     */
    public void setData(List<KlineData> dataList) {
        updateStartEnd(dataList);
        this.dataList = new ArrayList<>(dataList);
    }

    // 更新数据变更后需要的起始和结束索引
    private void updateStartEnd(List<KlineData> dataList) {
        // Adjusts the window when the data size changes; a same-size update, such as the last
        // candle changing, keeps the window.
        int originSize = this.dataList == null ? 0 : this.dataList.size();
        int targetSize = dataList == null ? 0 : dataList.size();

        if(originSize == targetSize){
            return;
        }
        // Used when no window exists yet or the data shrank: as many candles as fit the current
        // width.
        int visibleCount = (int) Math.floor(((getChartWidth() - 2 + getCandleGap()) / (candleWidth + getCandleGap())));

        // 推入了新数据，更新结束点
        if (targetSize > originSize) {
            // Growth keeps the window the same distance from the end. For example, with 100 items
            // and window [70, 100), one more item gives end 101 and start 71, following the
            // newest. With window [40, 70), the result is [41, 71).
            int deltaCount = Math.abs(originSize - endIndex);
            int visibleCount2 = endIndex - startIndex;
            endIndex = targetSize - deltaCount;
            if (visibleCount2 == 0) {
                startIndex = endIndex - visibleCount;
            } else {
                startIndex = endIndex - visibleCount2;
            }
        } else {
            // A shrink jumps to the newest candles, showing as many as fit.
            endIndex = targetSize;
            startIndex = endIndex - visibleCount;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }

    }



    // 最大最小数据越界处理
    private void clampRange() {
        int dSize = dataList.size();
        // An endIndex of 0 means no window was chosen yet, so the newest candleCount items are
        // shown.
        if (endIndex == 0) { // 最开始显示最后面的
            endIndex = dSize;
            startIndex = endIndex - candleCount;
        }
        if (endIndex > dSize) {
            endIndex = dSize;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
    }



    // 是否未上涨
    private boolean isNonRising(double sub) {
        // Only sub <= 0 counts; the doji fallbacks in the callers never pass 0 here.
        return sub <= 0;
    }

    /**
     * The index is -1 until a candle is found. x and y are screen coordinates filled in by
     * drawKline, and value holds the extreme price.
     */
    private static class ExtremePoint{
        float x;
        float y;
        float index;
        double value;
        ExtremePoint(){
            index = -1;
        }
    }
}
