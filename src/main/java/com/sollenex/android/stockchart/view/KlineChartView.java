/*
 * Draws a scrollable, zoomable candlestick chart with a price pane on top and one or more
 * indicator panes below, and maps touch positions back to candles and values. setData moves the
 * startIndex/endIndex window over the full series. Each onDraw then sizes candles from the static
 * zoomScale and copies that window into showData. It draws either a close-price line (fully zoomed
 * out) or candles, then the MA/BOLL overlay, each bottom indicator, the high/low markers and the
 * trade marks. The price pass must come first, because it sets priceMin, priceScale and the screen
 * positions of the extreme points that later passes and getValueAtY/getCloseY read. zoom,
 * zoomBySteps and moveBy only change widths and indexes and then invalidate, while the text
 * builders format one visible candle per bottom pane for the legends.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.calculate.indicator.IndicatorCalculator;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.BitmapData;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.IndicatorsInterval;
import com.sollenex.android.stockchart.model.Interval;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartDrawUtil;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.TransactionDataOneDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * A k-line view graph
 */

public class KlineChartView extends ChartView {

    /**
     * Number of candle slots that fit across the chart at the current width, recomputed by
     * setCandleWidth; clampIndexes, computeIndexRange, moveBy and onSizeChanged use it as the
     * window length.
     */
    private int candleCount;

    /**
     * Half of the normal 1dp gap; getCandleGap returns it instead of candleGap while offset sits
     * at minOffset (close-line mode), e.g. 1.5 px instead of 3 px at 3 px per dp.
     */
    private final float thinCandleGap;

    /* start K-line display position */
    private int startIndex = 0;

    /* end K-line display position */
    private int endIndex = 0;

    /* number of candles on the screen */
    public int visibleCount = 0;

    /**
     * Every loaded candle, replaced by a copy in setData and by an empty list in reset; the window
     * [startIndex, endIndex) over it is what becomes showData.
     */
    private List<KlineData> allData;

    /**
     * The visible window, cleared and refilled in place by updateShowData on every draw; every
     * drawing loop, hit test and highlighted-index query uses positions in this list, not in
     * allData.
     */
    private List<KlineData> showData;

    /**
     * Candle set by setCurrentShowingKlineData; drawCandles draws a vertical line through the
     * visible candle with the same timestamp, and the minute-history neighbour lookups start from
     * it.
     */
    private KlineData currentData;

    /**
     * Cached overlay drawn over the right side of the 大单买卖 pane when the privilege test in
     * drawBuySell fails; built by createMainMask and used in the single-pane small layout.
     */
    private Bitmap mainMaskBitmap;

    /**
     * Same kind of overlay built from a second layout by createSubMask, used when there are
     * several aux panes or the view is not small.
     */
    private Bitmap subMaskBitmap;

    /**
     * Trade-mark bitmaps keyed by trade date timestamp; drawCandles clears it and drawTradeMarks
     * refills it, so it only holds marks from the last candle pass.
     */
    public LongSparseArray<BitmapData> markerBitmaps;

    /* highest and lowest points of the visible candles */
    private KlineChartView.ExtremePoint highPoint, lowPoint;

    /**
     * Buy marks collected while drawCandles walks the candles; onDraw clears all five mark lists
     * before each pass and drawTradeMarks paints them afterwards, below the candle.
     */
    private ArrayList<BitmapData> buyMarks = new ArrayList<>();

    /**
     * Sell marks, anchored at the candle's high y and painted above it.
     */
    private ArrayList<BitmapData> sellMarks = new ArrayList<>();

    /**
     * Marks of transaction type T, anchored at the high and painted above the candle.
     */
    private ArrayList<BitmapData> tradeMarks = new ArrayList<>();

    /**
     * BTO marks, anchored at the low or body top and painted below the candle like buy marks.
     */
    private ArrayList<BitmapData> addMarks = new ArrayList<>();

    /**
     * STC marks, anchored at the high and painted above the candle.
     */
    private ArrayList<BitmapData> clearMarks = new ArrayList<>();



    /**
     * Supplies type, tick size, time zone and tags; updateShowData, drawCandles and drawCloseLine
     * draw nothing while it is null.
     */
    private ChartStock stock;

    /**
     * onDraw returns before drawing anything while this is null; it supplies the allowed indicator
     * lists, qkEnable and candleStyle.
     */
    private KlineSetting klineSetting;

    /* candle width */
    private float candleWidth;
    /**
     * Unzoomed candle width in pixels; zooming multiplies this rather than the current width, so
     * repeated zooms do not compound.
     */
    private float originCandleWidth;

    /* interval */
    private float candleGap;

    /**
     * 10dp in pixels; setCandleWidth caps any requested width at this before fitting candles to
     * the chart.
     */
    private float maxCandleWidth;

    /**
     * Starting candle width in dp, converted to pixels in the constructor.
     */
    private float baseCandleWidth = 5f;

    /* zoom offset */
    private float baseOffset = 0f;
    /**
     * Offset units per unit of zoomScale: with baseOffset 0, zoomScale 0..2 maps to offset -6..6.
     */
    private float offsetStep = 6f;
    /**
     * When offset equals this value the view draws the close-price line, uses thin gaps and skips
     * the overlay and trade marks.
     */
    private float minOffset;
    /**
     * Upper clamp for offset, reached at zoomScale 2.
     */
    private float maxOffset;
    /**
     * Discrete zoom level, derived from zoomScale by updateScale and zoom, or stepped directly by
     * zoomBySteps; isLineCandle and getCandleGap read it.
     */
    private float offset;
    /**
     * Static, so every instance shares it; updateScale re-derives each view's offset and candle
     * width from it on every draw, so zooming one chart changes the others at their next draw.
     * Kept within 0..2.
     */
    public static float zoomScale = 1;

    /**
     * Bottom of the padded price range from the last price pass; drawMa, drawBoll, getValueAtY and
     * getCloseY read it, so their results only match the screen after a draw.
     */
    private double priceMin;

    /**
     * Pixels per price unit from the last price pass, paired with priceMin.
     */
    private float priceScale;

    /* bottom indicators */
    private ArrayList<String> bottomIndicators = new ArrayList<>(Arrays.asList(new String[]{"成交量", "成交额", "MACD", "KDJ"}));
    /**
     * Overlay on the price pane; drawIndicators only knows "MA" and "BOLL" and draws no overlay
     * for any other value.
     */
    private String topIndicator = "MA";

    /*k-line type */
    private String klineType = "before";

    /**
     * Events that getExitRightsBetween attaches to candles; while null, no candle receives an
     * exitRights list.
     */
    private ArrayList<LongHuEvent> exitRightEvents;

    /**
     * Selected mark: a trade mark with the same timestamp is drawn 1.5 times larger with a
     * translucent paint.
     */
    private BitmapData bigBitmap;

    /**
     * Per-candle guards that drawCandles resets before each candle, so one candle adds at most one
     * mark of each type even where two branches test the same type.
     */
    private boolean buyMarked = false, sellMarked = false, tradeMarked = false, addMarked = false, clearMarked = false;

    /**
     * minOffset and maxOffset are derived before offset is set, widths are converted from dp, and
     * colours come from the parent's styledAttrs and from resources.
     */
    public KlineChartView(Context context) {
        super(context);
        // With baseOffset 0 and offsetStep 6 this gives offsets -6..6, starting at 0, which is
        // zoomScale 1.
        minOffset = baseOffset - offsetStep;
        maxOffset = offsetStep + baseOffset;
        offset = baseOffset;
        candleWidth = ChartUtils.dpToPx(getContext(), baseCandleWidth);
        candleGap = ChartUtils.dpToPx(getContext(), 1);
        thinCandleGap = candleGap / 2f;
        // Fixed reference for zoom; later width changes go through setCandleWidth and never touch
        // it.
        originCandleWidth = candleWidth;
        maxCandleWidth = ChartUtils.dpToPx(getContext(), 10);
        highPoint = new ExtremePoint();
        lowPoint = new ExtremePoint();
        allData = new ArrayList<>();
        showData = new ArrayList<>();
        markerBitmaps = new LongSparseArray<>();
        // Must be set before applySetting or saveSettings run, since both read or write through
        // it.
        prefStore = StorageHelper.getInstance(getContext());
        textColor = styledAttrs.getColor(8, 0);
        hintColor = styledAttrs.getColor(11, 0);
        qkColor = styledAttrs.getColor(10, 0);
        primaryColor = getResources().getColor(R.color.primary_blue);
        greenColor = getResources().getColor(R.color.chart_kline_grn);
        yellowColor = getResources().getColor(R.color.chart_kline_yellow);
        redColor = getResources().getColor(R.color.chart_kline_red);
        ma1Color = getResources().getColor(R.color.chart_ma1_color);
        ma2Color = getResources().getColor(R.color.chart_ma2_color);
        ma3Color = getResources().getColor(R.color.chart_ma3_color);
        ma4Color = getResources().getColor(R.color.chart_ma4_color);
        ma5Color = getResources().getColor(R.color.chart_ma5_color);
        ma6Color = getResources().getColor(R.color.chart_ma6_color);
        ma7Color = getResources().getColor(R.color.chart_ma7_color);
    }

    /**
     * A null argument clears the highlight line; invalidate schedules a redraw.
     */
    public void setCurrentShowingKlineData(KlineData klineData) {
        currentData = klineData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (klineSetting == null) {
            return;
        }

        // Runs before updateScale, whose setCandleWidth divides the chart width into candle slots.
        measureChart();

        // Re-reads the static zoomScale, so a zoom made through another instance takes effect here
        // too.
        updateScale();


        drawFrame(canvas);

        // Mark lists are emptied before the candle pass refills them, so drawTradeMarks only
        // paints marks from this frame.
        buyMarks.clear();
        sellMarks.clear();
        tradeMarks.clear();
        addMarks.clear();
        clearMarks.clear();
        // Must come before either price pass: both read showData, and this step also caps endIndex
        // at the data size.
        updateShowData();

        // At minOffset only the close line is drawn; otherwise candles. Either pass sets priceMin,
        // priceScale and the extreme points' x/y that the steps below use.
        if (offset == minOffset) {
            drawCloseLine(canvas);
        } else {
            drawCandles(canvas);
        }

        // Comes after the price pass because the MA/BOLL overlay maps values through the priceMin
        // and priceScale set there.
        drawIndicators(canvas);

        // Reads highPoint/lowPoint x and y, which the price pass filled in for the candles it
        // drew.
        drawPriceMarkers(canvas);

        if (offset != minOffset) {
            // Marks are only collected by drawCandles, so the close-line branch has none to paint.
            drawTradeMarks(canvas);
        }

        if (drawListener != null) {
            drawListener.onDrawFinished();
        }
    }

    public boolean hasCurrentData() {
        return currentData != null;
    }

    /** the auxiliary chart under y, -1 for none */
    public int getIndexByY(float y) {
        return getAuxIndexByY(y);
    }


    /**
     * get the candle before the current one for history minute rendering
     */
    public KlineData getMinuteHistoryPreData() {
        // Matches by timestamp rather than identity. For visible timestamps [t1, t2, t3], current
        // t2 gives t1; current t1 or a non-visible candle gives null.
        if (currentData == null || showData == null || showData.size() <= 0) {
            return null;
        }

        for (int i = 0; i < showData.size(); i++) {
            KlineData kdata = showData.get(i);
            if (kdata.timestamp == currentData.timestamp && i != 0) {
                return showData.get(i - 1);
            }
        }

        return null;

    }

    /**
     * get the candle after the current one for history minute rendering
     */
    public KlineData getMinuteHistoryNextData() {

        // Mirror of the previous lookup: current t2 in [t1, t2, t3] gives t3, while current t3
        // gives null.
        if (currentData == null || showData == null || showData.size() <= 0) {
            return null;
        }
        for (int i = 0; i < showData.size(); i++) {
            KlineData kdata = showData.get(i);
            if (kdata.timestamp == currentData.timestamp && i != showData.size() - 1) {
                return showData.get(i + 1);
            }
        }
        return null;

    }

    /**
     * update scaling value
     */
    private void updateScale() {

        // Example: zoomScale 0.5 gives round(-3.0) = -3; zoomScale 0 gives -6, which equals
        // minOffset and switches to the close line.
        offset = Math.round((zoomScale - 1) * offsetStep);
        offset = offset < minOffset ? minOffset : offset;
        offset = offset > maxOffset ? maxOffset : offset;

        // reset the maximum number of candles based on the zoom value
        candleWidth = getOriginCandleWidth() * zoomScale;
        // Width is floored at 1 px; setCandleWidth then caps it at maxCandleWidth and refits width
        // and candleCount to the chart.
        candleWidth = candleWidth < 1 ? 1 : candleWidth;
        setCandleWidth(candleWidth);
    }

    /**
     * get number of auxiliary windows
     */
    @Override
    public int getMultiAuxNum() {
        // Only the small layout uses the configured multi-pane count; the other layout always has
        // a single aux pane.
        if (isSmall) {
            return AlgorithmSettings.getInstance().getMultiAuxCount(getContext());
        }
        return 1;
    }

    /**
     * Public layout flag read by getMultiAuxNum and by the mask choice in drawBuySell.
     */
    public boolean isSmall = true;

    public void setIsSmall(boolean isSmall) {
        this.isSmall = isSmall;

    }

    /**
     * update the current data of current screen
     */
    private void updateShowData() {

        // Leaves showData untouched (possibly stale) when there is no data or no stock.
        if (allData == null || allData.size() == 0 || stock == null) {
            return;
        }
        // Refits the width first so candleCount is current for the default window that
        // clampIndexes may build.
        setCandleWidth(candleWidth);
        clampIndexes();

        showData.clear();
        // The bound on allData.size() as well as endIndex keeps the loop in range when endIndex
        // runs past the data, which computeIndexRange allows.
        for (int i = startIndex; i < endIndex && i < allData.size(); i++) {
            KlineData data = allData.get(i);
            if (data == null) {
                continue;
            }

            // For non-minute periods, exit-right events between the previous candle's timestamp
            // (exclusive) and this one (inclusive) are cached on the candle. They are only
            // computed while its exitRights is null, e.g. previous 100, this 200, events at 100,
            // 150, 200 gives 150 and 200.
            if (!isMinutePeriod(getPeriod()) && data.exitRights == null) {
                long startTime = 0;
                long endTime = data.timestamp;
                // The first candle of the series uses 0 as its lower bound, so it collects every
                // event up to its own time.
                if (i > 0) {
                    KlineData preData = allData.get(i - 1);
                    endTime = data.timestamp;
                    startTime = preData.timestamp;
                }
                data.exitRights = getExitRightsBetween(startTime, endTime);
            }

            showData.add(data);
        }
        // The visible bounds are handed to IndicatorCalculator only when qkEnable is on.
        if (klineSetting != null && klineSetting.qkEnable)
            IndicatorCalculator.calculateRange(startIndex, endIndex);
    }

    /**
     * draw the top and bottom indicators
     */
    private void drawIndicators(Canvas canvas) {

        // The close-line mode has no overlay; only the bottom panes are drawn.
        if (offset != minOffset) {
            // draw the top two types of indicators
            switch (topIndicator) {
                case "MA":
                    drawMa(canvas);
                    break;
                case "BOLL":
                    drawBoll(canvas);
                    break;
            }
        }

        //  Lower indicator
        for (int i = 0; i < auxCount && i < bottomIndicators.size(); i++) {
            // Panes are bounded by both auxCount and the configured list, so a shorter list leaves
            // the extra panes without an indicator.
            String indicator = bottomIndicators.get(i);

            // For index-type stocks only the three plain indicators are drawn; every other pane
            // gets two split lines and the empty hint instead.
            if (StockUtils.isIndexType(getStock().getType()) && !isPlainIndicator(indicator)) {
                float bottomY = auxChartBottoms.get(i);
                Paint paint = getSplitLinePaint();

                bottomY = bottomY - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9) + (bottomY - ChartUtils.dpToPx(getContext(), 1)) - ChartUtils.dpToPx(getContext(), 10);
                canvas.drawLine(getChartStartX(), bottomY, getChartWidth(), bottomY, paint);


                canvas.drawLine(getChartStartX(), bottomY / 2, getChartWidth(), bottomY / 2, paint);

                drawEmptyText(canvas, indicator, getChartWidth(), bottomY);
                continue;
            }

            // An indicator name not listed below draws nothing in its pane.
            switch (indicator) {
                case "成交量":
                    drawVolume(canvas, i);
                    break;
                case "成交额":
                    drawAmount(canvas, i);
                    break;
                case "MACD":
                    drawMacd(canvas, i);
                    break;
                case "KDJ":
                    drawKdj(canvas, i);
                    break;
                case "RSI":
                    drawRsi(canvas, i);
                    break;
                case "WR":
                    drawWr(canvas, i);
                    break;
                case "BIAS":
                    drawBias(canvas, i);
                    break;
                case "CCI":
                    drawCci(canvas, i);
                    break;
                case "PSY":
                    drawPsy(canvas, i);
                    break;
                case "大单买卖":
                    drawBuySell(canvas, i);
                    break;
                case "PE":
                case "PB":
                case "PS":
                case "PCF":
                case "总市值":
                case "陆股通持股":
                case "港股通持股":
                case "两融差额":
                    drawValuation(canvas, i, indicator);
                    break;
            }
        }
    }

    /**
     * The indicators that are still drawn and described for index-type stocks; null counts as not
     * plain.
     */
    private boolean isPlainIndicator(String indicator) {
        if (indicator == null) {
            return false;
        }
        switch (indicator) {
            case "成交量":
            case "MACD":
            case "KDJ":
                return true;
            default:
                return false;
        }
    }

    /**
     * 移动平均线
     */
    private void drawMa(Canvas canvas) {
        // Paths are built and drawn in one pass using the priceMin/priceScale left by the price
        // pass of this frame.
        if (showData == null || showData.size() == 0) {
            return;
        }

        // Each MA's on/off flag gates both adding points and drawing the path, so a disabled MA
        // costs nothing.
        AlgorithmDetailBean.MaBean maBean = AlgorithmSettings.getInstance().getMaBean();

        Path ma1Path = new Path();
        Path ma2Path = new Path();
        Path ma3Path = new Path();
        Path ma4Path = new Path();
        Path ma5Path = new Path();
        Path ma6Path = new Path();
        Path ma7Path = new Path();

        Paint ma1Paint = new Paint();
        ma1Paint.setAntiAlias(true);
        ma1Paint.setStyle(Paint.Style.STROKE);
        ma1Paint.setStrokeWidth(2f);

        // 1 倒序绘制 k线 0 正序绘制 k线
        int count = showData.size();
        // Same direction rule as drawCandles so points land on candle centres. With startIndex 0
        // they run left to right from the chart start; otherwise right to left from the view's
        // right edge, keeping the newest visible candle at the right.
        boolean add = startIndex == 0;
        int start = 0;
        if (!add) {
            start = count - 1;
        }
        // The 1 px margin and half-width offset match the candle pass so each point sits on its
        // candle's centre.
        float prevX = (candleWidth / 2) + 1 + getChartStartX();
        float endX = getWidth() - (candleWidth / 2) - 1;

        while (start >= 0 && start < count) {
            KlineData kData = showData.get(start);
            float x = add ? prevX : endX;
            if (maBean.getMa1().getOnOff() == 1) {
                // y = topChartBottom - (ma - priceMin) * priceScale; e.g. priceMin 9.83, scale
                // 128.2, ma 11 gives a point 150 px above topChartBottom.
                if (kData.ma1 != null)
                    addPathPoint(ma1Path, x, (float) (topChartBottom - (kData.ma1 - priceMin) * priceScale), !ma1Path.isEmpty());
            }
            if (maBean.getMa2().getOnOff() == 1) {
                if (kData.ma2 != null)
                    addPathPoint(ma2Path, x, (float) (topChartBottom - (kData.ma2 - priceMin) * priceScale), !ma2Path.isEmpty());
            }
            if (maBean.getMa3().getOnOff() == 1) {
                if (kData.ma3 != null)
                    addPathPoint(ma3Path, x, (float) (topChartBottom - (kData.ma3 - priceMin) * priceScale), !ma3Path.isEmpty());
            }
            if (maBean.getMa4().getOnOff() == 1) {
                if (kData.ma4 != null)
                    addPathPoint(ma4Path, x, (float) (topChartBottom - (kData.ma4 - priceMin) * priceScale), !ma4Path.isEmpty());
            }
            if (maBean.getMa5().getOnOff() == 1) {
                if (kData.ma5 != null)
                    addPathPoint(ma5Path, x, (float) (topChartBottom - (kData.ma5 - priceMin) * priceScale), !ma5Path.isEmpty());
            }
            if (maBean.getMa6().getOnOff() == 1) {
                if (kData.ma6 != null)
                    addPathPoint(ma6Path, x, (float) (topChartBottom - (kData.ma6 - priceMin) * priceScale), !ma6Path.isEmpty());
            }
            if (maBean.getMa7().getOnOff() == 1) {
                if (kData.ma7 != null)
                    addPathPoint(ma7Path, x, (float) (topChartBottom - (kData.ma7 - priceMin) * priceScale), !ma7Path.isEmpty());
            }

            // Both cursors advance every step; only the one matching the direction is read.
            prevX += getCandleGap() + candleWidth;
            endX -= getCandleGap() + candleWidth;

            if (add) {
                //  normal drawing with k線
                start += 1;
            } else {
                //  reverse drawing with k線
                start -= 1;
            }
        }

        int maColor1 = ma1Color;
        int maColor2 = ma2Color;
        int maColor3 = ma3Color;
        int maColor4 = ma4Color;
        int maColor5 = ma5Color;
        int maColor6 = ma6Color;
        int maColor7 = ma7Color;

        // One paint is recoloured per path, so the colour must be set immediately before each
        // drawPath.
        if (maBean.getMa1().getOnOff() == 1) {
            ma1Paint.setColor(maColor1);
            canvas.drawPath(ma1Path, ma1Paint);
        }
        if (maBean.getMa2().getOnOff() == 1) {
            ma1Paint.setColor(maColor2);
            canvas.drawPath(ma2Path, ma1Paint);
        }
        if (maBean.getMa3().getOnOff() == 1) {
            ma1Paint.setColor(maColor3);
            canvas.drawPath(ma3Path, ma1Paint);
        }
        if (maBean.getMa4().getOnOff() == 1) {
            ma1Paint.setColor(maColor4);
            canvas.drawPath(ma4Path, ma1Paint);
        }
        if (maBean.getMa5().getOnOff() == 1) {
            ma1Paint.setColor(maColor5);
            canvas.drawPath(ma5Path, ma1Paint);
        }
        if (maBean.getMa6().getOnOff() == 1) {
            ma1Paint.setColor(maColor6);
            canvas.drawPath(ma6Path, ma1Paint);
        }
        if (maBean.getMa7().getOnOff() == 1) {
            ma1Paint.setColor(maColor7);
            canvas.drawPath(ma7Path, ma1Paint);
        }
    }

    /**
     * draw Boll line
     */
    private void drawBoll(Canvas canvas) {
        // Builds the three band paths in one walk over showData, using the same x placement as
        // drawMa.
        if (showData == null || showData.size() == 0) {
            return;
        }

        Path mb = new Path();
        Path ub = new Path();
        Path lb = new Path();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);

        // 1 reverse drawing with k線 0 normal drawing with k線
        int count = showData.size();
        // Same direction choice as the candle pass, so band points line up with candle centres.
        boolean add = startIndex == 0;

        int start = 0;
        if (!add) {
            start = count - 1;
        }
        float prevX = (candleWidth / 2) + 1 + getChartStartX();
        float endX = getWidth() - (candleWidth / 2) - 1;


        while (start >= 0 && start < count) {
            KlineData kData = showData.get(start);
            float x = add ? prevX : endX;


            // Each band skips candles whose value is null, and addPathPoint also skips points that
            // land exactly at y 0.
            if (kData.ub != null)
                addPathPoint(ub, x, (float) (topChartBottom - (kData.ub - priceMin) * priceScale), !ub.isEmpty());

            if (kData.md != null)
                addPathPoint(mb, x, (float) (topChartBottom - (kData.md - priceMin) * priceScale), !mb.isEmpty());


            if (kData.lb != null)
                addPathPoint(lb, x, (float) (topChartBottom - (kData.lb - priceMin) * priceScale), !lb.isEmpty());


            prevX += getCandleGap() + candleWidth;
            endX -= getCandleGap() + candleWidth;

            if (add) {
                //  normal drawing with k線
                start += 1;
            } else {
                //  reverse drawing
                start -= 1;
            }
        }

        int maColor1 = ma1Color;
        int maColor2 = ma2Color;
        int maColor3 = ma3Color;

        // Upper band uses the first MA colour, middle the second and lower the third.
        paint.setColor(maColor1);
        canvas.drawPath(ub, paint);
        paint.setColor(maColor2);
        canvas.drawPath(mb, paint);
        paint.setColor(maColor3);
        canvas.drawPath(lb, paint);
    }


    /**
     * highest and lowest extreme point marker
     */
    private void drawPriceMarkers(Canvas canvas) {
        // Integer half of the view width; a marker right of it has its leader and label drawn
        // leftward, so the text stays inside the chart.
        float centerX = getWidth() / 2;
        Paint high = new Paint();
        TypefaceUtil.applyToPaint(high);
        high.setColor(textColor);
        high.setAntiAlias(true);
        high.setTextSize(dip(10));

        Paint line = new Paint();
        line.setColor(textColor);
        line.setStrokeWidth(1);
        line.setAntiAlias(true);
        line.setStyle(Paint.Style.FILL_AND_STROKE);

        // draw upper extreme value
        if (highPoint.index >= 0) {
            // A 12dp leader starts 1dp from the candle, with a 1dp dot at its end and the text 5dp
            // past it. The text is right-aligned when drawn leftward and left-aligned when drawn
            // rightward.
            float startX, endX, stopX, textX;

            if (highPoint.x > centerX) {
                startX = highPoint.x - dip(1);
                endX = startX - dip(12);
                stopX = endX - dip(1);
                textX = endX - dip(5);
                high.setTextAlign(Paint.Align.RIGHT);
            } else {
                startX = highPoint.x + dip(1);
                endX = startX + dip(12);
                stopX = endX + dip(1);
                textX = endX + dip(5);
                high.setTextAlign(Paint.Align.LEFT);
            }

            // The high label sits 4dp above the high's y; the low label below mirrors it 4dp under
            // the low.
            float y = highPoint.y - dip(4);
            canvas.drawLine(startX, y, endX, y, line);
            canvas.drawCircle(stopX, y, dip(1), line);

            // Subtracting half of ascent plus descent from the line's y centres the text
            // vertically on the leader.
            float textY = y - (high.descent() + high.ascent()) / 2f;

            // Prices are formatted to the stock's tick size, the same as the price axis labels.
            canvas.drawText(ChartUtils.formatPrice(stock.getTickSize(), highPoint.value), textX, textY, high);
        }

        // draw lower extreme value
        if (lowPoint.index >= 0) {
            float startX, endX, stopX, textX;

            if (lowPoint.x > centerX) {
                startX = lowPoint.x - dip(1);
                endX = startX - dip(12);
                stopX = endX - dip(1);
                textX = endX - dip(5);
                high.setTextAlign(Paint.Align.RIGHT);
            } else {
                startX = lowPoint.x + dip(1);
                endX = startX + dip(12);
                stopX = endX + dip(1);
                textX = endX + dip(5);
                high.setTextAlign(Paint.Align.LEFT);
            }

            float y = lowPoint.y + dip(4);
            canvas.drawLine(startX, y, endX, y, line);
            canvas.drawCircle(stopX, y, dip(1), line);

            float textY = y - (high.descent() + high.ascent()) / 2f;
            canvas.drawText(ChartUtils.formatPrice(stock.getTickSize(), lowPoint.value), textX, textY, high);
        }
    }


    /**
     * Set the extreme point with the highest and lowest price
     */
    private void updateHighLowPoints() {

        // Only index and value are found here; drawCandles fills x and y when it reaches that
        // index. Using >= means a tie picks the later candle, e.g. highs [12, 12] give index 1.
        lowPoint = new ExtremePoint();
        highPoint = new ExtremePoint();

        for (int i = 0; i < showData.size(); i++) {

            KlineData candle = showData.get(i);

            if (candle.high >= highPoint.value) {
                highPoint.index = i;
                highPoint.value = candle.high;
            }

            // A value of 0 doubles as "not set yet", so the first candle always seeds the low.
            if (candle.low <= lowPoint.value || lowPoint.value == 0) {
                lowPoint.index = i;
                lowPoint.value = candle.low;
            }
        }
    }

    /**
     * Set the extreme point of closing price
     */
    private void updateCloseExtremes() {

        // Same scan as for highs and lows but on closes, for the close-line mode; drawCloseLine
        // fills in the positions.
        lowPoint = new ExtremePoint();
        highPoint = new ExtremePoint();

        for (int i = 0; i < showData.size(); i++) {

            KlineData candle = showData.get(i);

            if (candle.close >= highPoint.value) {
                highPoint.index = i;
                highPoint.value = candle.close;
            }

            if (candle.close <= lowPoint.value || lowPoint.value == 0) {
                lowPoint.index = i;
                lowPoint.value = candle.close;
            }
        }
    }

    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        // Legend for the newest visible candle; null when nothing is visible.
        if (showData == null || showData.size() == 0) {
            return null;
        }
        int size = showData.size();
        return getIndicatorValues(size - 1, false);
    }

    @Override
    public ArrayList<CharSequence> getIndicatorValues(int index, Boolean countMaTrend) {
        // isIndexValid returns true for a null or empty list or an out-of-range index, so those
        // cases return null here.
        if (isIndexValid(showData, index)) {
            return null;
        }

        KlineData data = showData.get(index);
        ArrayList<CharSequence> infos = new ArrayList<>();

        // One entry per drawn pane, in pane order, so entry i is the legend for pane i.
        for (int i = 0; i < auxCount && i < bottomIndicators.size(); i++) {

            // An empty entry keeps positions aligned with the panes when an index-type stock hides
            // the indicator.
            if (StockUtils.isIndexType(getStock().getType()) && !isPlainIndicator(bottomIndicators.get(i))) {
                infos.add("");
                continue;
            }

            switch (bottomIndicators.get(i)) {
                case "成交量":
                    infos.add(volumeText(data));
                    break;
                case "成交额":
                    infos.add(amountText(data));
                    break;
                case "MACD":
                    infos.add(macdText(data));
                    break;
                case "KDJ":
                    infos.add(kdjText(data));
                    break;
                case "RSI":
                    infos.add(rsiText(data));
                    break;
                case "WR":
                    infos.add(wrText(data));
                    break;
                case "BIAS":
                    infos.add(biasText(data));
                    break;
                case "CCI":
                    infos.add(cciText(data));
                    break;
                case "PSY":
                    infos.add(psyText(data));
                    break;
                case "大单买卖":
                    infos.add(buySellText(data));
                    break;
                case "PE":
                    infos.add(peText(data));
                    break;
                case "PB":
                    infos.add(pbText(data));
                    break;
                case "PS":
                    infos.add(psText(data));
                    break;
                case "PCF":
                    infos.add(pcfText(data));
                    break;
                case "总市值":
                    infos.add(marketCapText(data));
                    break;
                case "陆股通持股":
                    infos.add(holdRatioCnText(data, bottomIndicators.get(i)));
                    break;
                case "港股通持股":
                    infos.add(holdRatioHkText(data, bottomIndicators.get(i)));
                    break;
                case "两融差额":
                    infos.add(balanceText(data, bottomIndicators.get(i)));
                    break;
            }
        }
        return infos;
    }

    private CharSequence volumeText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Volume in the stock's unit, followed by up to two coloured volume MAs and, where
        // hasPostMarket holds, a 盘后 segment.
        builder.append(ChartUtils.formatVolume(stock, data.volume)
                + ChartUtils.getUnit(stock.getType()) + " ");
        AlgorithmDetailBean.VolumeBean volumeBean = AlgorithmSettings
                .getInstance().getVolumeBean();
        // The returned flag makes only the first enabled MA carry the "MA" prefix.
        boolean first = true;
        first = appendVolumeMa(volumeBean.getV1(), first, data.mavol1, ma1Color, builder);
        appendVolumeMa(volumeBean.getV2(), first, data.mavol2, ma2Color, builder);

        // The 盘后 segment shows "--" when the candle has no volumePost.
        if (ChartUtils.hasPostMarket(stock.getType(), stock.sybType)) {
            builder.append(" 盘后:");
            if (data.volumePost != null) {
                builder.append(ChartUtils.formatVolume(stock,
                        data.volumePost.longValue()));
                builder.append(ChartUtils.getUnit(stock.getType()));
            } else {
                builder.append("--");
            }
        }

        return builder.subSequence(0, builder.length());
    }

    private CharSequence amountText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Amount text; for index-type stocks the MA segments are passed null values so each shows
        // "--" and no 盘后 segment is added.
        builder.append(ChartUtils.formatAmount(data.amount) + " ");

        AlgorithmDetailBean.AmountBean amountBean = AlgorithmSettings.getInstance().getAmountBean();
        if (StockUtils.isIndexType(stock.getType())) {
            builder.append("-- ");
            boolean first = true;
            first = appendAmountMa(amountBean.getA1(), first, null, R.color.chart_ma1_color, builder);
            appendAmountMa(amountBean.getA2(), first, null, R.color.chart_ma2_color, builder);
        } else {

            boolean first = true;
            first = appendAmountMa(amountBean.getA1(), first, data.maAmount1, ma1Color, builder);
            appendAmountMa(amountBean.getA2(), first, data.maAmount2, ma2Color, builder);

            if (ChartUtils.hasPostMarket(stock.getType(), stock.sybType)) {
                builder.append(" 盘后:");
                if (data.amountPost != null) {
                    builder.append(ChartUtils.formatAmount(data.amountPost));
                } else {
                    builder.append("--");
                }
            }
        }

        return builder.subSequence(0, builder.length());
    }

    /**
     * Returns false once it appends, so the next call drops the "MA" prefix. With both MAs on at
     * periods 5 and 10 this yields "MA5:…" then "10:…"; a disabled MA appends nothing and passes
     * the flag through.
     */
    private boolean appendVolumeMa(AlgorithmDetailBean.ADIBean bean, boolean first, Double value, int color, SpannableStringBuilder builder) {
        if (bean.getOnOff() == 1) {
            String ma = ChartUtils.formatMessage((first ? "MA" : "") + "{0}:{1}  ", new Object[]{bean.getValue(), value == null ? "--" : ChartUtils.formatVolume(stock, value) + ChartUtils.getUnit(stock.getType())});
            SpannableString s = new SpannableString(ma);
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(s);
            return false;
        }
        return first;
    }

    /**
     * Same prefix logic as appendVolumeMa, with amounts formatted by formatAmount.
     */
    private boolean appendAmountMa(AlgorithmDetailBean.ADIBean bean, boolean first, Double value, int color, SpannableStringBuilder builder) {
        if (bean.getOnOff() == 1) {
            String ma = ChartUtils.formatMessage((first ? "MA" : "") + "{0}:{1}  ", new Object[]{bean.getValue(), value == null ? "--" : ChartUtils.formatAmount(value)});
            SpannableString s = new SpannableString(ma);
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(s);
            return false;
        }
        return first;
    }

    private CharSequence macdText(KlineData data) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Settings string, then DIF and DEA in the first two MA colours, then MACD coloured by the
        // sign of its value through macdValueColor, with null treated as 0.
        builder.append(AlgorithmSettings.getInstance().getMacdBean()
                .getSettingString() + " ");
        builder.append(styledText(ChartUtils.formatMessage("DIF:{0} ", new Object[]{ChartUtils.formatDecimal(data.dif)}), ma1Color));
        builder.append(styledText(ChartUtils.formatMessage("DEA:{0} ", new Object[]{ChartUtils.formatDecimal(data.dea)}), ma2Color));
        SpannableString macdString = new SpannableString(ChartUtils.formatMessage("MACD:{0}", new Object[]{ChartUtils.formatDecimal(data.macd)}));
        macdString.setSpan(new ForegroundColorSpan(macdValueColor(data.macd == null ? 0d : data.macd)), 0, macdString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(macdString);

        return builder.subSequence(0, builder.length());
    }

    private CharSequence kdjText(KlineData data) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Settings string followed by K, D and J in the first three MA colours, matching the
        // drawKdj paths.
        builder.append(AlgorithmSettings.getInstance().getKdjBean().getSettingString() + " ");

        builder.append(styledText(ChartUtils.formatMessage("K:{0} ", new Object[]{ChartUtils.formatDecimal(data.kdjk)}), ma1Color));
        builder.append(styledText(ChartUtils.formatMessage("D:{0} ", new Object[]{ChartUtils.formatDecimal(data.kdjd)}), ma2Color));
        builder.append(styledText(ChartUtils.formatMessage("J:{0} ", new Object[]{ChartUtils.formatDecimal(data.kdjj)}), ma3Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence rsiText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(AlgorithmSettings.getInstance().getRsiBean().getSettingString() + " ");

        AlgorithmDetailBean.RsiBean rsiBean = AlgorithmSettings.getInstance().getRsiBean();
        // rsi1 is labelled with the rsis period, rsi3 with rsil and rsi2 with rsim; the colours
        // match the paths drawRsi builds for each field.
        builder.append(styledText(ChartUtils.formatMessage("RSI{0}:{1} ", new Object[]{rsiBean.getRsis().getValue(), ChartUtils.formatDecimal(data.rsi1)}), ma1Color));
        builder.append(styledText(ChartUtils.formatMessage("RSI{0}:{1} ", new Object[]{rsiBean.getRsil().getValue(), ChartUtils.formatDecimal(data.rsi3)}), ma2Color));
        builder.append(styledText(ChartUtils.formatMessage("RSI{0}:{1} ", new Object[]{rsiBean.getRsim().getValue(), ChartUtils.formatDecimal(data.rsi2)}), ma3Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence wrText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(AlgorithmSettings.getInstance().getWrBean().getSettingString() + " ");

        AlgorithmDetailBean.WrBean wrBean = AlgorithmSettings.getInstance().getWrBean();
        // The period shown in each label comes from the WR settings, while the values are read
        // from the wr6 and wr10 fields.
        builder.append(styledText(ChartUtils.formatMessage("WR{0}:{1} ", new Object[]{wrBean.getWrs().getValue(), ChartUtils.formatDecimal(data.wr6)}), ma1Color));
        builder.append(styledText(ChartUtils.formatMessage("WR{0}:{1} ", new Object[]{wrBean.getWrl().getValue(), ChartUtils.formatDecimal(data.wr10)}), ma2Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence biasText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(AlgorithmSettings.getInstance().getBiasBean().getSettingString() + " ");

        AlgorithmDetailBean.BiasBean biasBean = AlgorithmSettings.getInstance().getBiasBean();
        // Three BIAS lines labelled with their configured periods, coloured like the paths in
        // drawBias.
        builder.append(styledText(ChartUtils.formatMessage("BIAS{0}:{1} ", new Object[]{biasBean.getB1().getValue(), ChartUtils.formatDecimal(data.bias1)}), ma1Color));
        builder.append(styledText(ChartUtils.formatMessage("BIAS{0}:{1} ", new Object[]{biasBean.getB2().getValue(), ChartUtils.formatDecimal(data.bias2)}), ma2Color));
        builder.append(styledText(ChartUtils.formatMessage("BIAS{0}:{1} ", new Object[]{biasBean.getB3().getValue(), ChartUtils.formatDecimal(data.bias3)}), ma3Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence cciText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(AlgorithmSettings.getInstance().getCciBean().getSettingString() + " ");
        // Only the settings string and the CCI value, in the colour of the CCI path.
        builder.append(styledText(ChartUtils.formatMessage("{0} ", new Object[]{ChartUtils.formatDecimal(data.cci)}), ma2Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence peText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Value, the history interval computed over allData (not only the visible window), and a
        // percentile segment.
        builder.append(styledText(ChartUtils.formatMessage("{0} {1} ", new Object[]{ChartUtils.formatDecimal(data.pe), historyIntervalText(data.getPeInterval(allData))}), ma2Color));
        builder.append(percentileText(data.getPe_percentile()));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence pbText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(styledText(ChartUtils.formatMessage("{0} {1} ", new Object[]{ChartUtils.formatDecimal(data.pb), historyIntervalText(data.getPbInterval(allData))}), ma2Color));
        builder.append(percentileText(data.getPb_percentile()));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence psText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(styledText(ChartUtils.formatMessage("{0} {1} ", new Object[]{ChartUtils.formatDecimal(data.ps), historyIntervalText(data.getPsInterval(allData))}), ma2Color));
        builder.append(percentileText(data.getPs_percentile()));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence pcfText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(styledText(ChartUtils.formatMessage("{0} {1} ", new Object[]{ChartUtils.formatDecimal(data.pcf), historyIntervalText(data.getPcfInterval(allData))}), ma2Color));
        builder.append(percentileText(data.getPcf_percentile()));

        return builder.subSequence(0, builder.length());
    }

    /**
     * Returns an empty string when the interval is null. A missing end shows "--", e.g. min 8.2
     * and max null give "历史区间:8.2 ~ --", and both missing give a single "--".
     */
    private CharSequence historyIntervalText(IndicatorsInterval interval) {
        StringBuilder histInterString = new StringBuilder();

        if (interval != null) {
            histInterString.append("历史区间:");
            if (interval.getMin() == null && interval.getMax() == null) {
                histInterString.append("--");
            } else {
                histInterString.append(interval.getMin() != null ? (Object) interval.getMin() : "--");
                histInterString.append(" ~ ");
                histInterString.append(interval.getMax() != null ? (Object) interval.getMax() : "--");
            }

        }

        return histInterString.toString();
    }

    /**
     * Below 30 is green, 30 to under 70 yellow, 70 and up red; e.g. 45 is yellow and 70 is red. A
     * null percentile gives an empty string.
     */
    private CharSequence percentileText(Double percent) {
        if (percent != null) {
            int colorInt;
            if (percent < 30) {
                colorInt = greenColor;
            } else if (percent < 70) {
                colorInt = yellowColor;
            } else {
                colorInt = redColor;
            }

            return styledText(ChartUtils.formatMessage("{0}{1}", new Object[]{"百分位:", ChartUtils.formatPercent(percent)}), colorInt);
        }
        return "";
    }

    private CharSequence marketCapText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // A null market capital shows "--" instead of a formatted value.
        builder.append(styledText(ChartUtils.formatMessage("{0} ",
                new Object[]{data.market_capital == null ? "--" : ChartUtils.formatMarketValue(data.market_capital)}), ma2Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence holdRatioCnText(KlineData data, String indicatorTitle) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The special case applies only in non-minute periods, and only to the candle at endIndex
        // - 1 in allData (compared by identity) when its value is null.
        if (!isMinutePeriod(getPeriod()) && allData != null && allData.size() >= endIndex && data == allData.get(endIndex - 1)) {
            // If no visible candle has the value, placeholders are shown; otherwise the hint
            // string in hintColor takes their place.
            Boolean noRatioValuation = hasNoValuation(showData, indicatorTitle);
            if (data.hold_ratio_cn == null) {
                if (noRatioValuation) {
                    builder.append(styledText("持股比例:--  ", ma2Color));
                    builder.append("持股量:--");
                } else {
                    builder.append(styledText("最新数据下个交易日更新", hintColor));
                }
                return builder.subSequence(0, builder.length());
            }
        }

        // Normal case: ratio with a percent sign in the second MA colour, then the held volume or
        // "--" uncoloured.
        builder.append(styledText(ChartUtils.formatMessage("持股比例:{0}  ", new Object[]{ChartUtils.formatDecimal(data.hold_ratio_cn) + "%"}), ma2Color));
        builder.append(ChartUtils.formatMessage("持股量:{0}", new Object[]{data.hold_volume_cn == null ? "--" : ChartUtils.formatMarketValue(data.hold_volume_cn)}));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence holdRatioHkText(KlineData data, String indicatorTitle) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Same rule as the mainland variant, applied to the hk fields.
        if (!isMinutePeriod(getPeriod()) && allData != null && allData.size() >= endIndex && data == allData.get(endIndex - 1)) {
            Boolean noRatioValuation = hasNoValuation(showData, indicatorTitle);
            if (data.hold_ratio_hk == null) {
                if (noRatioValuation) {
                    builder.append(styledText("持股比例:--  ", ma2Color));
                    builder.append("持股量:--");
                } else {
                    builder.append(styledText("最新数据下个交易日更新", hintColor));
                }
                return builder.subSequence(0, builder.length());
            }
        }
        builder.append(styledText(ChartUtils.formatMessage("持股比例:{0}  ", new Object[]{ChartUtils.formatDecimal(data.hold_ratio_hk) + "%"}), ma2Color));
        builder.append(ChartUtils.formatMessage("持股量:{0}", new Object[]{data.hold_volume_hk == null ? "--" : ChartUtils.formatMarketValue(data.hold_volume_hk)}));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence balanceText(KlineData data, String indicatorTitle) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Same last-candle rule, with a single value in place of ratio and volume.
        if (!isMinutePeriod(getPeriod()) && allData != null && allData.size() >= endIndex && data == allData.get(endIndex - 1)) {
            Boolean noRatioValuation = hasNoValuation(showData, indicatorTitle);
            if (data.balance == null) {
                if (noRatioValuation) {
                    builder.append(styledText("--", ma2Color));
                } else {
                    builder.append(styledText("最新数据下个交易日更新", hintColor));
                }
                return builder.subSequence(0, builder.length());
            }
        }
        builder.append(styledText(data.balance == null ? "--" : ChartUtils.formatMarketValue(data.balance), ma2Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence psyText(KlineData data) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // PSY uses the second MA colour and PSYMA the first, matching the paths in drawPsy.
        builder.append(AlgorithmSettings.getInstance().getPsyBean().getSettingString() + " ");
        builder.append(styledText(ChartUtils.formatMessage("PSY:{0} ", new Object[]{ChartUtils.formatDecimal(data.psy)}), ma2Color));
        builder.append(styledText(ChartUtils.formatMessage("PSYMA:{0} ", new Object[]{ChartUtils.formatDecimal(data.psyma)}), ma1Color));

        return builder.subSequence(0, builder.length());
    }

    private CharSequence buySellText(KlineData data) {
        // Position in allData by equals, used to decide whether this candle falls in the hidden
        // tail.
        int index = allData.indexOf(data);
        boolean hideData;
        // On the day period, values are hidden for non-privileged users when the candle is one of
        // the last five in allData, e.g. indexes 95..99 of 100. Every other period always hides
        // them.
        if ("day".equals(getPeriod())) {
            hideData = !UserPrivilegeManager.getInstance().isPrivileged() && index >= allData.size() - 5;
        } else {
            hideData = true;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The ±1 colour lookups pick the same four colours as the bars in drawBuySell, so each
        // text segment matches its bar.
        builder.append(styledText(ChartUtils.formatMessage("主买:{0} ", new Object[]{hideData == false && data.active_buy_volume != null ? ChartUtils.formatVolume(stock, data.active_buy_volume) + ChartUtils.getUnit(stock.getType()) : "--"}), new ChartColorUtil(viewContext).colorForValue(1d)));
        builder.append(styledText(ChartUtils.formatMessage("被买:{0} ", new Object[]{hideData == false && data.un_active_buy_Volume != null ? ChartUtils.formatVolume(stock, data.un_active_buy_Volume) + ChartUtils.getUnit(stock.getType()) : "--"}), new ChartColorUtil(viewContext).colorForChange(1d)));
        builder.append(styledText(ChartUtils.formatMessage("主卖:{0} ", new Object[]{hideData == false && data.active_sell_volume != null ? ChartUtils.formatVolume(stock, data.active_sell_volume) + ChartUtils.getUnit(stock.getType()) : "--"}), new ChartColorUtil(viewContext).colorForValue(-1d)));
        builder.append(styledText(ChartUtils.formatMessage("被卖:{0} ", new Object[]{hideData == false && data.un_active_sell_volume != null ? ChartUtils.formatVolume(stock, data.un_active_sell_volume) + ChartUtils.getUnit(stock.getType()) : "--"}), new ChartColorUtil(viewContext).colorForChange(-1d)));

        return builder.subSequence(0, builder.length());
    }

    private SpannableString styledText(String text, int color) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }


    /**
     * Returns true when the list cannot be indexed at that position.
     */
    private boolean isIndexValid(List<? extends Object> list, int index) {
        return null == list || list.size() == 0 || index < 0 || index >= list.size();
    }

    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        return bottomIndicators;
    }

    /**
     * redraw the view
     */
    public void redraw() {
        Log.w("TAG", "reDraw");
        invalidate();
    }

    /**
     * get the time and labels by Month
     */
    public ArrayList<Pair<String, Float>> getSplitTimesListByMonth() {
        // x values exclude the chart start; drawTimeAxis adds getChartStartX when drawing.
        float prevX = (candleWidth / 2) + 1;
        String prevTime = "";
        int index = 0;

        ArrayList<Pair<String, Float>> list = new ArrayList<>();

        for (int i = 0; i < visibleCount; i++) {
            KlineData timeCursor = showData.get(i);

            // Each change of year-month increments index, which counts month changes within the
            // window.
            if (!TextUtils.equals(prevTime, timeCursor.getDateYM(stock.getTimeZone()))) {
                index++;

                // Day period labels every month change; week labels the 1st, 5th, 9th… change;
                // month, quarter and year label the 1st, 13th, 25th… change.
                boolean split = getPeriod().equals("day") || (getPeriod().equals("week") && ((index - 1) % 4) == 0) || (isMonthPeriod(getPeriod()) && ((index - 1) % 12) == 0);

                if (split) {
                    String str = timeCursor.getDateYM(stock.getTimeZone());
                    Pair<String, Float> dayDate = new Pair<>(str, prevX);
                    list.add(dayDate);
                }
            }
            // prevX advances by the same step as the candle pass, so each label lines up with its
            // candle's centre.
            prevTime = timeCursor.getDateYM(stock.getTimeZone());
            prevX += getCandleGap() + candleWidth;

        }
        return list;
    }

    private boolean isMonthPeriod(String period) {
        return "month".equals(period) || "quarter".equals(period) || "year".equals(period);
    }

    private boolean isMinutePeriod(String period) {
        return "1m".equals(period) || "5m".equals(period) || "15m".equals(period)
                || "30m".equals(period) || "60m".equals(period) || "120m".equals(period);
    }

    /**
     * Get the time labels by day
     */

    public ArrayList<Pair<String, Float>> getSplitTimesListByDay() {
        // prevTime starts at 0, so the first visible candle normally starts a new day and gets a
        // label.
        float prevX = (candleWidth / 2) + 1;
        long prevTime = 0;

        ArrayList<Pair<String, Float>> list = new ArrayList<>();

        for (int i = 0; i < visibleCount; i++) {
            KlineData timeCursor = showData.get(i);

            if (!ChartUtils.isSameDay(stock.getTimeZone(), prevTime, timeCursor.timestamp)) {
                // Each day's label sits over the first visible candle of that day.
                String str = ChartUtils.formatTime("MM-dd", stock.getTimeZone(), timeCursor.timestamp);
                Pair<String, Float> dayDate = new Pair<>(str, prevX);
                list.add(dayDate);
            }
            prevTime = timeCursor.timestamp;
            prevX += getCandleGap() + candleWidth;
        }

        return list;
    }

    /**
     * get the minute intervals
     */

    public ArrayList<Pair<String, Float>> splitTimesListByMinute(int duration) {
        float prevX = (candleWidth / 2) + 1;

        ArrayList<Pair<String, Float>> list = new ArrayList<>();

        for (int i = 0; i < visibleCount; i++) {
            KlineData timeCursor = showData.get(i);
            final int minute = ChartUtils.getMinute(timeCursor.timestamp);

            //  skip the 15:00 and 13:00 labels; the session open shows the date
            if (duration == 15) {
                // For the 15-minute split, every quarter hour is labelled except 15:00 and 13:00;
                // 9:30 shows the date and the rest show the time.
                if (minute % duration == 0 && !ChartUtils.isTimeAt(timeCursor.timestamp, 15, 0, stock.getTimeZone()) && !ChartUtils.isTimeAt(timeCursor.timestamp, 13, 0, stock.getTimeZone())) {


                    String format = ChartUtils.isTimeAt(timeCursor.timestamp, 9, 30, stock.getTimeZone()) ? "MM-dd" : "HH:mm";
                    String str = ChartUtils.formatTime(format, stock.getTimeZone(), timeCursor.timestamp);
                    Pair<String, Float> timing = new Pair<>(str, prevX);
                    list.add(timing);
                }
            } else if (duration == 60) {
                // For the 60-minute split, only 9:35, 11:00 and 14:00 are labelled, and 9:35 shows
                // the date instead of the time.
                if (ChartUtils.isTimeAt(timeCursor.timestamp, 9, 35, stock.getTimeZone()) || ChartUtils.isTimeAt(timeCursor.timestamp, 11, 0, stock.getTimeZone())
                        || ChartUtils.isTimeAt(timeCursor.timestamp, 14, 0, stock.getTimeZone())) {


                    String format = ChartUtils.isTimeAt(timeCursor.timestamp, 9, 35, stock.getTimeZone()) ? "MM-dd" : "HH:mm";
                    String str = ChartUtils.formatTime(format, stock.getTimeZone(), timeCursor.timestamp);
                    Pair<String, Float> timing = new Pair<>(str, prevX);
                    list.add(timing);
                }

            }

            prevX += getCandleGap() + candleWidth;
        }

        return list;
    }

    /**
     * draw the time labels and the vertical split lines
     */
    public void drawTimeAxis(Canvas canvas) {
        Paint split = getSplitLinePaint();
        Paint p = createTextPaint(11.0f, Paint.Align.CENTER);
        TypefaceUtil.applyToPaint(p);

        float check = timeAxisHeight / 2.0f;
        int padding = 8;
        float lastX = -1f;
        ArrayList<Pair<String, Float>> times = null;

        String cycle = getPeriod();

        // 1m uses the 15-minute split, 5m the 60-minute split, other minute periods one label per
        // day, and all longer periods the month split.
        switch (cycle) {
            case "1m":
            case "5m":
            case "15m":
            case "30m":
            case "60m":
            case "120m":
                if ("1m".equals(cycle)) {
                    times = splitTimesListByMinute(15);
                } else if ("5m".equals(cycle)) {
                    times = splitTimesListByMinute(60);
                } else {
                    times = getSplitTimesListByDay();
                }
                break;
            default:
                times = getSplitTimesListByMonth();
                break;

        }


        int listSize = times.size();
        // Thins the labels to about eight: 20 labels give a step of ceil(2.5) = 3, so labels 0, 3,
        // …, 18 are tried, seven in all.
        int gap = (int) Math.ceil((float) listSize / (float) padding);
        float padY = timeAxisTop + check + DisplayUtils.dpToPx(getContext(), 11.0f) / 2;
        for (int j = 0; j < listSize; j += gap) {
            float offx = 0, txtX = 0;
            Pair<String, Float> pair = times.get(j);
            String text = pair.first;
            float px = pair.second + getChartStartX();
            offx = p.measureText(text) / 2;
            float right = px + offx, left = px - offx;
            // A label is skipped when its left edge would overlap the previous drawn label. A lone
            // label is drawn even then, and left-aligned in that case.
            if (left > lastX || listSize == 1) {
                txtX = px;
                if (left > lastX) {
                    p.setTextAlign(Paint.Align.CENTER);
                } else if (listSize == 1) {
                    //  text array only has one element
                    p.setTextAlign(Paint.Align.LEFT);
                }

                // A centred label crossing chartRight is moved left so its right edge sits on
                // chartRight; its split line stays at the candle.
                if (right > chartRight) {
                    txtX = chartRight - offx;
                }
                canvas.drawText(text, txtX, padY, p);
                // Each drawn label also gets a split line across the price pane and one across
                // every aux pane.
                canvas.drawLine(px, 0, px, topChartBottom, split);
                lastX = right;

                for (int m = 0; m < getMultiAuxNum(); m++) {
                    canvas.drawLine(px, auxChartTops.get(m), px, auxChartBottoms.get(m), split);
                }
            }
        }
    }

    // draw the close price line
    private void drawCloseLine(Canvas canvas) {
        // Close-line pass for the fully zoomed-out view; it sets visibleCount, priceMin,
        // priceScale and the extreme positions like drawCandles does.
        if (allData == null || allData.size() == 0 || stock == null) {
            return;
        }

        final float maxY = getTopChartHeight();
        visibleCount = showData.size();
        updateCloseExtremes();

        double[] closeRanges = ChartRangeCalculator.closeRange(showData);

        double priceMax = closeRanges[0];
        double priceMin = closeRanges[1];
        double priceSpan = priceMax - priceMin;
        // A flat range would divide by zero below, so a zero span becomes 1.
        priceSpan = priceSpan == 0f ? 1f : priceSpan;

        // Pads the range by 8.5% of its span on each side. Example: closes 10..12 give
        // 9.83..12.17, and a 300 px pane gives about 128.2 px per unit.
        double offsetHeight = priceSpan * 0.085f;
        priceMax = priceMax + offsetHeight;
        priceMin = priceMin - offsetHeight;
        this.priceMin = priceMin;
        priceSpan = priceMax - priceMin;
        priceScale = (float) ((maxY / priceSpan));

        // Axis and grid are drawn first so the close line paints over them.
        drawTimeAxis(canvas);

        drawPriceGridLines(priceMax, priceMin, priceScale, canvas);

        float prevX = (candleWidth / 2) + 1 + getChartStartX();

        Path closePath = new Path();
        Paint closePaint = new Paint();
        closePaint.setAntiAlias(true);
        closePaint.setStyle(Paint.Style.STROKE);
        closePaint.setStrokeWidth(2f);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setColor(primaryColor);

        for (int i = 0; i < showData.size(); i++) {
            KlineData data = showData.get(i);

            // A candle with a null close adds no point, and the path joins its neighbours across
            // it.
            if (data.close != null) {
                float close = (float) (maxY - (data.close - priceMin) * priceScale);

                addPathPoint(closePath, prevX, close, !closePath.isEmpty());

                // Fills the screen position of the extreme picked by updateCloseExtremes.
                if (i == highPoint.index) {
                    highPoint.y = close;
                    highPoint.x = prevX;
                    highPoint.value = data.close;
                }

                if (i == lowPoint.index) {
                    lowPoint.y = close;
                    lowPoint.x = prevX;
                    lowPoint.value = data.close;
                }
            }

            //  draw exitRights
            if (data.exitRights != null && data.exitRights.size() > 0) {
                // A 5 px dot 10 px above the pane bottom marks a candle that has exit-right
                // events.
                canvas.drawCircle(prevX, maxY - 10, 5, circlePaint);
            }

            prevX += getCandleGap() + candleWidth;
        }

        closePaint.setColor(ma2Color);

        canvas.drawPath(closePath, closePaint);

        drawPriceAxis(priceMax, priceMin, priceScale, canvas);
    }


    /**
     * Main candle pass: fixes the price scale, draws the axis, grid, QK bands and candles, and
     * records extreme positions and trade marks for the later passes in onDraw.
     */
    private void drawCandles(Canvas canvas) {
        if (allData == null || allData.size() == 0 || stock == null) {
            return;
        }

        float maxY = getTopChartHeight();

        visibleCount = showData.size();

        // Extremes by index and value first; their x/y are filled in when the loop reaches those
        // candles.
        updateHighLowPoints();

        // The range comes from indicatorRange with the top indicator, so the overlay fits as well;
        // it gets the same 8.5% padding and zero-span rule as the close line.
        double[] priceRanges = ChartRangeCalculator.indicatorRange(showData, topIndicator);
        double priceMax = priceRanges[0];
        double priceMin = priceRanges[1];
        double priceSpan = priceMax - priceMin;
        priceSpan = priceSpan == 0f ? 1f : priceSpan;

        double offsetHeight = priceSpan * 0.085f;
        priceMax = priceMax + offsetHeight;
        priceMin = priceMin - offsetHeight;
        this.priceMin = priceMin;
        priceSpan = priceMax - priceMin;
        priceScale = (float) (maxY / priceSpan);

        drawTimeAxis(canvas);

        drawPriceGridLines(priceMax, priceMin, priceScale, canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setColor(primaryColor);


        Paint qkPaint = new Paint();
        qkPaint.setAntiAlias(true);
        qkPaint.setStyle(Paint.Style.STROKE);
        qkPaint.setColor(qkColor);

        // Cleared here so drawTradeMarks rebuilds the map from this frame's marks only.
        markerBitmaps.clear();

        // the last three candles that have gaps
        ArrayList<Integer> qkPosition = new ArrayList<>();
        // Scans from the newest visible candle backwards and keeps at most three positions whose
        // QKs list is non-empty; only those get bands.
        if (klineSetting.qkEnable)

            for (int i = showData.size() - 1; i >= 0; i--) {
                KlineData o = showData.get(i);
                if (o.QKs != null && o.QKs.size() > 0) {
                    qkPosition.add(i);
                    if (qkPosition.size() >= 3)
                        break;
                }
            }

        float prevX = (candleWidth / 2) + 1 + getChartStartX();
        float endX = getWidth() - (candleWidth / 2) - 1;
        // Same direction rule as the overlays, so every pass places candle i at the same x.
        boolean add = startIndex == 0;
        float x;
        // 1 reverse drawing with k線 0 normal drawing
        int count = showData.size();
        int start = 0;
        if (!add) {
            start = count - 1;
        }

        while (start >= 0 && start < count) {
            KlineData kdata = showData.get(start);
            KlineData nextKdata = null;
            // The entry before this one in showData, used as the reference close when a candle
            // opens and closes at the same price.
            if (start - 1 >= 0) {
                nextKdata = showData.get(start - 1);
            }

            float high = (float) (maxY - (kdata.high - priceMin) * priceScale);
            float low = (float) (maxY - (kdata.low - priceMin) * priceScale);
            float open = (float) (maxY - (kdata.open - priceMin) * priceScale);
            float close = (float) (maxY - (kdata.close - priceMin) * priceScale);

            //  clamp the open into the chart
            if (open > maxY) {
                open = maxY;
            }

            double CO = kdata.close - kdata.open;

            // A flat candle takes its direction from the previous close: open = close = 10 with a
            // previous close of 10.2 gives -0.2, a falling candle. With no difference at all it
            // counts as rising.
            if (CO == 0) {
                if (nextKdata != null)
                    CO = kdata.close - nextKdata.close;
                if (CO == 0) {
                    CO = 1;
                }
            }

            x = add ? prevX : endX;

            // When drawing right to left, a candle left of the chart start is skipped. Because the
            // cursors only advance inside this block, every earlier candle is skipped too.
            if (x >= getChartStartX()) {

                // The sign of CO picks the candle colour through macdValueColor.
                paint.setColor(macdValueColor(CO));

                //  draw k-line
                if (open == close) {
                    // A zero-height body is widened to 1 px so it stays visible.
                    close = open + 1;
                }

                //   draw the gaps
                if (qkPosition.contains(start) && kdata.QKs != null && kdata.QKs.size() > 0) {
                    for (Interval interval : kdata.QKs) {
                        // Each QKs interval becomes a horizontal band from the candle to the
                        // view's right edge, as thick as the interval's pixel height with a 1 px
                        // minimum; its lower edge is held inside topChartBottom.
                        float openY = (float) (maxY - (interval.start - priceMin) * priceScale - 1);
                        if (openY > topChartBottom) {
                            openY = topChartBottom - 1;
                        }
                        float closeY = (float) (maxY - (interval.end - priceMin) * priceScale);
                        float lineHeight = openY - closeY;
                        float y = (openY + closeY) / 2;
                        if (lineHeight < 1)
                            lineHeight = 1;
                        qkPaint.setStrokeWidth(lineHeight);
                        canvas.drawLine((float) x, y, getRight(), y, qkPaint);
                    }
                }

                // Guards are reset per candle, so each candle can carry one mark of each type.
                buyMarked = false;
                sellMarked = false;
                tradeMarked = false;
                addMarked = false;
                clearMarked = false;

                if (isLineCandle(CO)) {
                    //   draw mark
                    if (ChartUtils.isSameDayAs(kdata.timestamp, kdata.tradeDateTimestamp, TimeZone.getDefault()) && TextUtils.equals(getPeriod(), "day")) {

                        if (kdata.transactionType == TransactionDataOneDay.TransactionType.SELL && !sellMarked) {
                            sellMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, high));
                            sellMarked = true;
                        }

                        if (kdata.transactionType == TransactionDataOneDay.TransactionType.T && !tradeMarked) {
                            tradeMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, high));
                            tradeMarked = true;
                        }
                        if (kdata.transactionType == TransactionDataOneDay.TransactionType.STC && !clearMarked) {
                            clearMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, high));
                            clearMarked = true;
                        }
                        if (kdata.transactionType == TransactionDataOneDay.TransactionType.BUY && !buyMarked) {
                            // Buy and BTO marks anchor at the low; sell, T and STC marks above at
                            // the high.
                            buyMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, low));
                            buyMarked = true;
                        }
                        if (kdata.transactionType == TransactionDataOneDay.TransactionType.BTO && !addMarked) {
                            addMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, low));
                            addMarked = true;
                        }
                    }

                    // At the two lowest offsets the body is a 2 px line; otherwise the stroke is
                    // the candle width, so the line reads as a filled body.
                    paint.setStrokeWidth(offset <= minOffset + 1 ? 2 : getCandleWidth());
                    canvas.drawLine(x, open, x, close, paint);

                    // Shadows are always 2 px regardless of zoom.
                    paint.setStrokeWidth(2f);
                    //  shadow
                    canvas.drawLine(x, high, x, low, paint);

                } else {
                    // 画 k线
                    paint.setStrokeWidth(2f);
                    // With a STROKE paint, rising candles in this branch are drawn as hollow
                    // outlines.
                    float rectTop = Math.min(open, close);
                    float rectBottom = Math.max(open, close);
                    float width = getCandleWidth() / 2;
                    canvas.drawRect(x - width, rectTop, x + width, rectBottom, paint);

                    //  upper shadow
                    if (high <= rectTop) {
                        // Smaller y is higher on screen, so high <= rectTop means the high is at
                        // or above the body and the upper shadow runs from it to the body top.
                        canvas.drawLine(x, high, x, rectTop, paint);

                        //   draw mark
                        if (ChartUtils.isSameDayAs(kdata.timestamp, kdata.tradeDateTimestamp, TimeZone.getDefault()) && TextUtils.equals(getPeriod(), "day")) {

                            if (kdata.transactionType == TransactionDataOneDay.TransactionType.SELL && !sellMarked) {
                                sellMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, high));
                                sellMarked = true;
                            }

                            if (kdata.transactionType == TransactionDataOneDay.TransactionType.T && !tradeMarked) {
                                tradeMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, high));
                                tradeMarked = true;
                            }
                            if (kdata.transactionType == TransactionDataOneDay.TransactionType.STC && !clearMarked) {
                                clearMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, high));
                                clearMarked = true;
                            }
                        }
                    } else {
                        // When the high is not above the body, buy and BTO marks anchor at the
                        // body top instead.
                        if (ChartUtils.isSameDayAs(kdata.timestamp, kdata.tradeDateTimestamp, TimeZone.getDefault()) && TextUtils.equals(getPeriod(), "day")) {
                            if (kdata.transactionType == TransactionDataOneDay.TransactionType.BUY && !buyMarked) {
                                buyMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, rectTop));
                                buyMarked = true;
                            }
                            if (kdata.transactionType == TransactionDataOneDay.TransactionType.BTO && !addMarked) {
                                addMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, rectTop));
                                addMarked = true;
                            }
                        }
                    }

                    //  lower shadow
                    if (low > rectBottom) {
                        canvas.drawLine(x, low, x, rectBottom, paint);
                    }

                    // Buy and BTO marks anchored below the low; the guard flags stop a second add
                    // if the branch above already placed one for this candle.
                    if (low >= rectBottom) {
                        //   draw mark
                        if (ChartUtils.isSameDayAs(kdata.timestamp, kdata.tradeDateTimestamp, TimeZone.getDefault()) && TextUtils.equals(getPeriod(), "day")) {
                            if (kdata.transactionType == TransactionDataOneDay.TransactionType.BUY && !buyMarked) {
                                buyMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, low));
                                buyMarked = true;
                            }
                            if (kdata.transactionType == TransactionDataOneDay.TransactionType.BTO && !addMarked) {
                                addMarks.add(new BitmapData(kdata.tradeDateTimestamp, kdata.transactionType, x, low));
                                addMarked = true;
                            }
                        }
                    }
                }

                // Records where the extreme candles were drawn; drawPriceMarkers reads these after
                // the pass.
                if (start == highPoint.index) {
                    highPoint.y = high;
                    highPoint.x = x;
                    highPoint.value = kdata.high;
                }

                if (start == lowPoint.index) {
                    lowPoint.y = low;
                    lowPoint.x = x;
                    lowPoint.value = kdata.low;
                }

                // Same exit-right dot as in the close-line view.
                if (kdata.exitRights != null && kdata.exitRights.size() > 0) {
                    canvas.drawCircle(x, maxY - 10, 5, circlePaint);
                }

                prevX += getCandleGap() + candleWidth;
                endX -= getCandleGap() + candleWidth;

                // Highlight line through the candle whose timestamp matches currentData, spanning
                // the price pane.
                if (this.currentData != null && this.currentData.timestamp == kdata.timestamp) {
                    canvas.drawLine(x, 0, x, maxY, createLinePaint(styledAttrs.getColor(7, 0)));
                }
            }

            if (add) {
                //   normal drawing with k線
                start += 1;
            } else {
                //  reverse drawing
                start -= 1;
            }
        }

        // Axis labels come last so they sit above the candles.
        drawPriceAxis(priceMax, priceMin, priceScale, canvas);
    }


    /**
     * Uniform scale about the origin with filtering; the result is a new bitmap sized by the
     * scale.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // zoom rate
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }


    private void drawTradeMarks(Canvas canvas) {
        Bitmap buyMark;
        Bitmap sellMark;
        Bitmap tradeMark;
        Bitmap clearMark;
        Bitmap addMark;

        Paint maskPaint = new Paint();
        // Translucent paint used only for the enlarged, selected mark.
        maskPaint.setAlpha(180);

        // Horizontal nudge for marks that would cross a chart edge: half a candle minus 1 px, e.g.
        // 6.5 px for a 15 px candle.
        float markWidth = candleWidth / 2 - 1;
        float value;

        for (int i = 0; i < buyMarks.size(); i++) {
            buyMark = BitmapFactory.decodeResource(viewContext.getResources(), R.drawable.icon_down_buy);
            // Each drawn mark is also registered by timestamp, so marks can be looked up from
            // markerBitmaps after the draw.
            markerBitmaps.put(buyMarks.get(i).timestamp, new BitmapData(buyMark, buyMarks.get(i).transactionType, buyMarks.get(i).timestamp));
            if (bigBitmap != null && buyMarks.get(i).timestamp.equals(bigBitmap.timestamp)) {

                Bitmap bitmap = scaleBitmap(buyMark, 1.5f);
                value = adjustMarkX(markWidth, i, bitmap, buyMarks);
                // Centred on the candle by subtracting half the bitmap width (width >> 1); buy
                // marks hang 2 px below their anchor.
                canvas.drawBitmap(bitmap, buyMarks.get(i).positionX - (bitmap.getWidth() >> 1) + value,
                        buyMarks.get(i).positionY + 2, maskPaint);
            } else {
                value = adjustMarkX(markWidth, i, buyMark, buyMarks);
                canvas.drawBitmap(buyMark, buyMarks.get(i).positionX - (buyMark.getWidth() >> 1) + value,
                        buyMarks.get(i).positionY + 2, new Paint());
            }
        }

        for (int i = 0; i < addMarks.size(); i++) {
            addMark = BitmapFactory.decodeResource(viewContext.getResources(), R.drawable.icon_down_add);

            // Add marks use the same placement as buy marks, below the anchor.
            markerBitmaps.put(addMarks.get(i).timestamp, new BitmapData(addMark, addMarks.get(i).transactionType, addMarks.get(i).timestamp));
            if (bigBitmap != null && addMarks.get(i).timestamp.equals(bigBitmap.timestamp)) {

                Bitmap bitmap = scaleBitmap(addMark, 1.5f);
                value = adjustMarkX(markWidth, i, bitmap, addMarks);
                canvas.drawBitmap(bitmap, addMarks.get(i).positionX - (bitmap.getWidth() >> 1) + value,
                        addMarks.get(i).positionY + 2, maskPaint);
            } else {
                value = adjustMarkX(markWidth, i, addMark, addMarks);
                canvas.drawBitmap(addMark, addMarks.get(i).positionX - (addMark.getWidth() >> 1) + value,
                        addMarks.get(i).positionY + 2, new Paint());
            }
        }


        for (int i = 0; i < sellMarks.size(); i++) {
            sellMark = BitmapFactory.decodeResource(viewContext.getResources(), R.drawable.icon_up_sell);
            markerBitmaps.put(sellMarks.get(i).timestamp, new BitmapData(sellMark, sellMarks.get(i).transactionType, sellMarks.get(i).timestamp));
            if (bigBitmap != null && sellMarks.get(i).timestamp.equals(bigBitmap.timestamp)) {

                Bitmap bitmap = scaleBitmap(sellMark, 1.5f);
                value = adjustMarkX(markWidth, i, bitmap, sellMarks);
                // Sell marks sit their full height plus 2 px above the anchor, so they rest on top
                // of the high.
                canvas.drawBitmap(bitmap, sellMarks.get(i).positionX - (bitmap.getWidth() >> 1) + value,
                        sellMarks.get(i).positionY - bitmap.getHeight() - 2, maskPaint);
            } else {
                value = adjustMarkX(markWidth, i, sellMark, sellMarks);
                canvas.drawBitmap(sellMark, sellMarks.get(i).positionX - (sellMark.getWidth() >> 1) + value,
                        sellMarks.get(i).positionY - sellMark.getHeight() - 2, new Paint());
            }
        }


        for (int i = 0; i < tradeMarks.size(); i++) {
            tradeMark = BitmapFactory.decodeResource(viewContext.getResources(), R.drawable.icon_up_trade);
            // T marks are placed like sell marks, above the high.
            markerBitmaps.put(tradeMarks.get(i).timestamp, new BitmapData(tradeMark, tradeMarks.get(i).transactionType, tradeMarks.get(i).timestamp));
            if (bigBitmap != null && tradeMarks.get(i).timestamp.equals(bigBitmap.timestamp)) {

                Bitmap bitmap = scaleBitmap(tradeMark, 1.5f);
                value = adjustMarkX(markWidth, i, bitmap, tradeMarks);
                canvas.drawBitmap(bitmap, tradeMarks.get(i).positionX - (bitmap.getWidth() >> 1) + value,
                        tradeMarks.get(i).positionY - bitmap.getHeight() - 2, maskPaint);
            } else {
                value = adjustMarkX(markWidth, i, tradeMark, tradeMarks);
                canvas.drawBitmap(tradeMark, tradeMarks.get(i).positionX - (tradeMark.getWidth() >> 1) + value,
                        tradeMarks.get(i).positionY - tradeMark.getHeight() - 2, new Paint());
            }
        }


        for (int i = 0; i < clearMarks.size(); i++) {
            clearMark = BitmapFactory.decodeResource(viewContext.getResources(), R.drawable.icon_up_clear);
            // Clear marks are placed like sell marks, above the high.
            markerBitmaps.put(clearMarks.get(i).timestamp, new BitmapData(clearMark, clearMarks.get(i).transactionType, clearMarks.get(i).timestamp));
            if (bigBitmap != null && clearMarks.get(i).timestamp.equals(bigBitmap.timestamp)) {

                Bitmap bitmap = scaleBitmap(clearMark, 1.5f);
                value = adjustMarkX(markWidth, i, bitmap, clearMarks);
                canvas.drawBitmap(bitmap, clearMarks.get(i).positionX - (bitmap.getWidth() >> 1) + value,
                        clearMarks.get(i).positionY - bitmap.getHeight() - 2, maskPaint);
            } else {
                value = adjustMarkX(markWidth, i, clearMark, clearMarks);
                canvas.drawBitmap(clearMark, clearMarks.get(i).positionX - (clearMark.getWidth() >> 1) + value,
                        clearMarks.get(i).positionY - clearMark.getHeight() - 2, new Paint());
            }
        }

    }


    /**
     * A mark 30 px wide at x 10 would start at -5, so it is shifted right by markWidth; one
     * crossing the chart width is shifted left by the same amount; otherwise 0.
     */
    private float adjustMarkX(float markWidth, int i, Bitmap buyMark, ArrayList<BitmapData> buyMarks) {
        float value;

        if (buyMarks.get(i).positionX - (buyMark.getWidth() >> 1) < 0) {
            value = markWidth;
        } else if ((buyMarks.get(i).positionX + (buyMark.getWidth() >> 1)) > getChartWidth()) {
            value = -markWidth;
        } else {
            value = 0;
        }
        return value;
    }

    /**
     * True at the two lowest offsets (zoomScale below 0.25), for every falling candle, or when
     * candleStyle is 1; volume and amount bars reuse the same rule.
     */
    private boolean isLineCandle(double co) {
        return offset <= minOffset + 1 || co <= 0 || klineSetting.candleStyle == 1;
    }

    /**
     * A point at exactly y 0 is dropped. Callers pass whether the path already has points, so the
     * first point is a moveTo and later points draw segments.
     */
    private void addPathPoint(Path path, float x, float y, boolean line) {
        if (y == 0) {
            return;
        }
        if (line) {
            path.lineTo(x, y);
        } else {
            path.moveTo(x, y);
        }
    }

    /**
     * true if the indicator is one of the bottom indicators, false otherwise
     */
    public boolean isBottomIndicator(String i) {
        // Membership in the setting's bottom list; applySetting uses it to replace stored names
        // that are no longer allowed.
        return klineSetting.getBottomIndicatorList().contains(i);
    }

    /**
     * true if the indicator is one of the top indicators, false otherwise
     */
    public boolean isTopIndicator(String i) {
        return klineSetting.getTopIndicatorList().contains(i);
    }

    /**
     *  draw volume
     * @param canvas canvas object
     * @param sub the sub auxiliary window
     */
    public void drawVolume(Canvas canvas, int sub) {

        // Bars scaled to the highest moving-average volume in view, plus up to two MA lines and a
        // max-value label.
        int count = showData.size();

        AlgorithmDetailBean.VolumeBean volumeBean = AlgorithmSettings.getInstance().getVolumeBean();

        // highest volume of the visible candles
        double[] volumeRanges = ChartRangeCalculator.mavolRange(showData);
        double volumeMax = volumeRanges[0];
        double volumeMin = 0;
        double volumeSpan = volumeMax - volumeMin;
        double MaxBarHeight = getBottomChartHeight();

        // Volume scale is pane height over the max with a floor of 0, e.g. a 100 px pane and max
        // 5000 give 0.02 px per share.
        double volumeScale = MaxBarHeight / volumeSpan;

        // x of the first candle
        float startX = (candleWidth / 2) + 1 + getChartStartX();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        Path mv1 = new Path();
        Path mv2 = new Path();

        float baseY = auxChartBottoms.get(sub);

        // Draw the middle split line
        Paint splitLinePaint = getSplitLinePaint();

        // A split line at half the pane height.
        float ratioY = baseY - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), ratioY, getChartWidth(), ratioY, splitLinePaint);

        float topY = baseY - getBottomChartHeight();

        KlineData prevData = null;
        for (int i = 0; i < count; i++) {

            KlineData kdata = showData.get(i);

            // Bars grow up from the pane bottom: volume 2500 at 0.02 px per unit is 50 px tall.
            float volume = (float) (baseY - kdata.volume * volumeScale);

            double CO = kdata.close - kdata.open;
            if (CO == 0) {
                // Same flat-candle rule as drawCandles, so a bar's colour matches its candle.
                if (prevData != null)
                    CO = kdata.close - prevData.close;
                if (CO == 0) {
                    CO = 1;
                }
            }

            // volume bar
            if (baseY - volume > 1) {
                // Reached only for bars taller than 1 px, so zero and tiny volumes leave no stub.
                paint.setColor(macdValueColor(CO));
                // Same line/rect choice as the candle, so bars match their candles' style.
                if (isLineCandle(CO)) {
                    paint.setStrokeWidth(offset <= minOffset + 1 ? 2 : getCandleWidth());
                    canvas.drawLine(startX, volume, startX, baseY - 1, paint);
                } else {
                    paint.setStrokeWidth(2f);
                    float width = getCandleWidth() / 2;
                    canvas.drawRect(startX - width, volume, startX + width, baseY - 1, paint);
                }
            }

            // draw MV line
            if (volumeBean.getV1().getOnOff() == 1) {
                if (kdata.mavol1 != null) {
                    // topY - (mavol - max) * scale equals baseY - mavol * scale, the same mapping
                    // as the bars: 2500 gives baseY - 50. Points are held 1 px above the bottom.
                    float maVol1 = (float) (topY - (kdata.mavol1 - volumeMax) * volumeScale);
                    if (maVol1 >= baseY) {
                        maVol1 = baseY - 1;
                    }
                    addPathPoint(mv1, startX, maVol1, !mv1.isEmpty());
                }
            }

            if (volumeBean.getV2().getOnOff() == 1) {
                if (kdata.mavol2 != null) {
                    float maVol2 = (float) (topY - (kdata.mavol2 - volumeMax) * volumeScale);
                    if (maVol2 >= baseY) {
                        maVol2 = baseY - 1;
                    }
                    addPathPoint(mv2, startX, maVol2, !mv2.isEmpty());
                }
            }

            startX += getCandleGap() + candleWidth;

            prevData = kdata;
        }

        int mColor1 = ma1Color;
        int mColor2 = ma2Color;
        // The split-line paint is reused for the MA paths after the grid line is drawn.
        splitLinePaint.setStrokeWidth(2f);

        if (volumeBean.getV1().getOnOff() == 1) {
            splitLinePaint.setColor(mColor1);
            canvas.drawPath(mv1, splitLinePaint);
        }
        if (volumeBean.getV2().getOnOff() == 1) {
            splitLinePaint.setColor(mColor2);
            canvas.drawPath(mv2, splitLinePaint);
        }

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);
        float bu = auxChartTops.get(sub) + ChartUtils.dpToPx(getContext(), 10f);
        float bx = getChartStartX() + ChartUtils.dpToPx(getContext(), 1f);
        // The top-left label is the max used for scaling, formatted in the stock's unit.
        canvas.drawText(ChartUtils.formatVolume(stock, volumeMax), bx, bu, txtPaint);
    }

    /**
     * Draw turnover
     * @param canvas the canvas object
     * @param subIndex the sub auxiliary
     */
    public void drawAmount(Canvas canvas, int subIndex) {

        // Same layout and rules as drawVolume, applied to amount and its two MA series.
        int count = showData.size();

        AlgorithmDetailBean.AmountBean amountBean = AlgorithmSettings.getInstance().getAmountBean();

        //  highest turnover of the visible candles
        double[] amountRanges = ChartRangeCalculator.maAmountRange(showData);
        double amountmax = amountRanges[0];
        double amountmin = 0;
        double amountSpan = amountmax - amountmin;

        double MaxBarHeight = getBottomChartHeight();
        // Pane height over the highest moving-average amount in view, with a floor of 0.
        double amountScale = MaxBarHeight / amountSpan;

        // x of the first candle
        float currentX = (candleWidth / 2) + 1 + getChartStartX();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        Path ma1 = new Path();
        Path ma2 = new Path();

        float baseY = auxChartBottoms.get(subIndex);

        // Draw the middle split line
        Paint splitLinePaint = getSplitLinePaint();

        float maxY = baseY - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), maxY, getChartWidth(), maxY, splitLinePaint);


        float topY = baseY - getBottomChartHeight();

        KlineData prevData = null;
        for (int i = 0; i < count; i++) {

            KlineData kdata = showData.get(i);

            // Bars grow up from the pane bottom in proportion to amount.
            float amount = (float) (baseY - kdata.amount * amountScale);

            double CO = kdata.close - kdata.open;
            if (CO == 0) {
                if (prevData != null)
                    CO = kdata.close - prevData.close;
                if (CO == 0) {
                    CO = 1;
                }
            }

            //  amount to bar drawing
            if (baseY - amount > 1) {
                paint.setColor(macdValueColor(CO));

                if (isLineCandle(CO)) {
                    paint.setStrokeWidth(offset <= minOffset + 1 ? 2 : getCandleWidth());
                    canvas.drawLine(currentX, amount, currentX, baseY - 1, paint);
                } else {
                    paint.setStrokeWidth(2f);
                    float width = getCandleWidth() / 2;
                    canvas.drawRect(currentX - width, amount, currentX + width, baseY - 1, paint);
                }
            }

            // MA line
            if (amountBean.getA1().getOnOff() == 1) {
                if (kdata.maAmount1 != null) {
                    // Same mapping as the bars, held 1 px above the pane bottom.
                    float amount1 = (float) (topY - (kdata.maAmount1 - amountmax) * amountScale);
                    if (amount1 >= baseY) {
                        amount1 = baseY - 1;
                    }
                    addPathPoint(ma1, currentX, amount1, !ma1.isEmpty());
                }
            }

            if (amountBean.getA2().getOnOff() == 1) {
                if (kdata.maAmount2 != null) {
                    float amount2 = (float) (topY - (kdata.maAmount2 - amountmax) * amountScale);
                    if (amount2 >= baseY) {
                        amount2 = baseY - 1;
                    }
                    addPathPoint(ma2, currentX, amount2, !ma2.isEmpty());
                }
            }

            currentX += getCandleGap() + candleWidth;

            prevData = kdata;
        }

        int mColor1 = ma1Color;
        int mColor2 = ma2Color;
        splitLinePaint.setStrokeWidth(2f);

        if (amountBean.getA1().getOnOff() == 1) {
            splitLinePaint.setColor(mColor1);
            canvas.drawPath(ma1, splitLinePaint);
        }
        if (amountBean.getA2().getOnOff() == 1) {
            splitLinePaint.setColor(mColor2);
            canvas.drawPath(ma2, splitLinePaint);
        }

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);
        float bu = auxChartTops.get(subIndex) + ChartUtils.dpToPx(getContext(), 10f);
        float bx = getChartStartX() + ChartUtils.dpToPx(getContext(), 1f);
        // Label shows the max amount used for scaling.
        canvas.drawText(ChartUtils.formatAmount(amountmax), bx, bu, txtPaint);
    }

    /**
     * Draw MACD
     * @param canvas the canvas
     * @param sub the sub auxiliary window
     */
    private void drawMacd(Canvas canvas, int sub) {
        // DIF and DEA paths plus a histogram, all measured from a zero line derived from the
        // visible range.
        int count = showData.size();
        double[] macdRanges = ChartRangeCalculator.macdKlineRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();
        Path mdea = new Path();

        Paint paint = getSplitLinePaint();

        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);
        // Zero line = bottom + min * scale, held at the bottom when min is positive. For max 2,
        // min -1 and a 90 px pane, scale is 30, so zero sits 30 px above the bottom and DIF 1
        // plots 60 px above it.
        float diounm = (float) (candleX + (macdmin * macdScale));
        if (diounm > candleX) {
            diounm = candleX;
        }

        float ratioY = candleX - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), ratioY, getChartWidth(), ratioY, paint);

        paint.setStrokeWidth(2);
        startX = startX + getChartStartX();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);

            if (kLine.dif != null) {
                float top = (float) (diounm - (kLine.dif * macdScale));
                if (mdif.isEmpty()) {
                    mdif.moveTo(startX, top);
                } else {
                    mdif.lineTo(startX, top);
                }
            }

            if (kLine.dea != null) {
                float bot = (float) (diounm - (kLine.dea * macdScale));
                if (mdea.isEmpty()) {
                    mdea.moveTo(startX, bot);
                } else {
                    mdea.lineTo(startX, bot);
                }
            }

            if (kLine.macd != null) {
                float danger = (float) (diounm - (kLine.macd * macdScale));
                // Histogram bars are clamped at the pane top; negative bars extend downward from
                // the zero line.
                if (danger < auxChartTops.get(sub))
                // clamp to the top of the aux window
                {
                    danger = auxChartTops.get(sub);
                }
                // Bar colour follows the sign of each MACD value.
                paint.setColor(macdValueColor(kLine.macd));
                canvas.drawLine(startX, danger, startX, diounm, paint);
            }

            startX += getCandleGap() + candleWidth;

        }

        paint.setColor(ma1Color);
        canvas.drawPath(mdif, paint);
        paint.setColor(ma2Color);
        canvas.drawPath(mdea, paint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10);
        txtPaint.setTextSize(amountsize);

        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);
        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 8);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);

        double[] macdArray = ChartRangeCalculator.macdKlineRange(showData);
        // A range edge equal to the Float.MIN_VALUE or Float.MAX_VALUE sentinel is labelled 0.
        macdmax = macdArray[0] == Float.MIN_VALUE ? 0 : macdmax;
        macdmin = macdArray[1] == Float.MAX_VALUE ? 0 : macdmin;

        canvas.drawText(ChartUtils.formatDecimal(macdmax), left, top, txtPaint);
        canvas.drawText(ChartUtils.formatDecimal(macdmin), left, bottom, txtPaint);
    }


    /**
     * draw the buy and sell volumes
     */
    private void drawBuySell(Canvas canvas, int sub) {
        // Stacked bars around a middle line: buy volumes grow up, sell volumes grow down, with a
        // privilege overlay on top.
        Paint paint = getSplitLinePaint();
        float candleX = auxChartBottoms.get(sub);
        float diounm = candleX - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), diounm, getChartWidth(), diounm, paint);

        // Other stock types only get the empty-data text in this pane.
        if (getStock().getType() != 11 && getStock().getType() != 82) {
            String value = getResources().getString(R.string.kline_empty_data, "大单买卖");
            Paint emptyPaint = getEmtryTextPaint();
            emptyPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value, getChartWidth() / 2, diounm + paint.getTextSize() / 2, emptyPaint);
            return;
        }

        // Non-day periods get a text note instead of bars.
        if (!"day".equals(getPeriod())) {
            String value = "大单买卖";
            Paint emptyPaint = getEmtryTextPaint();
            emptyPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value + "数据仅在日线展示", getChartWidth() / 2, diounm + paint.getTextSize() / 2, emptyPaint);
            return;
        }

        int count = showData.size();
        double[] macdRanges = ChartRangeCalculator.zhuliRange(showData);
        double volumeMax = macdRanges[0];
        double MaxBarHeight = getBottomChartHeight();

        // Each half of the pane holds up to the max: a 100 px pane and max 1000 give 0.05 px per
        // unit, so the bar for max reaches the pane top.
        double macdScale = MaxBarHeight / (2 * volumeMax);

        float startX = (candleWidth / 2) + 1;
        paint.setStrokeWidth(getCandleWidth());
        startX += getChartStartX();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);
            float top;
            if (kLine.un_active_buy_Volume != null) {
                // Passive buy grows up from the middle. With 400 at 0.05 px per unit it is 20 px,
                // and active buy 600 stacks 30 px more on top.
                top = (float) (diounm - kLine.un_active_buy_Volume * macdScale);
                if (top < auxChartTops.get(sub)) {
                    top = auxChartTops.get(sub);
                }
                paint.setColor(new ChartColorUtil(viewContext).colorForChange(1.0));
                canvas.drawLine(startX, top, startX, diounm, paint);
            } else {
                top = diounm;
            }

            // active buying is stacked on top of passive buying
            if (kLine.active_buy_volume != null) {
                float danger = (float) (top - kLine.active_buy_volume * macdScale);
                if (danger < auxChartTops.get(sub)) {
                    danger = auxChartTops.get(sub);
                }
                paint.setColor(new ChartColorUtil(viewContext).colorForValue(1.0));
                canvas.drawLine(startX, danger, startX, top, paint);
            }

            float bot;
            if (kLine.un_active_sell_volume != null) {
                // Passive sell grows down from the middle and active sell stacks below it, clamped
                // at the pane bottom.
                bot = (float) (diounm + kLine.un_active_sell_volume * macdScale);
                if (bot > auxChartBottoms.get(sub)) {
                    bot = auxChartBottoms.get(sub);
                }
                paint.setColor(new ChartColorUtil(viewContext).colorForChange(-1.0));
                canvas.drawLine(startX, bot, startX, diounm, paint);
            } else {
                bot = diounm;
            }

            if (kLine.active_sell_volume != null) {
                float dead = (float) (bot + kLine.active_sell_volume * macdScale);
                if (dead > auxChartBottoms.get(sub)) {
                    dead = auxChartBottoms.get(sub);
                }
                paint.setColor(new ChartColorUtil(viewContext).colorForValue(-1.0));
                canvas.drawLine(startX, dead, startX, bot, paint);
            }
            startX += getCandleGap() + candleWidth;
        }


        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10);
        txtPaint.setTextSize(amountsize);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);
        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 8);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);

        // Top and bottom labels show the max with opposite signs, matching the symmetric scale.
        canvas.drawText(ChartUtils.formatVolume(stock, volumeMax), left, top, txtPaint);
        canvas.drawText("-" + ChartUtils.formatVolume(stock, volumeMax), left, bottom, txtPaint);

        // The overlay is drawn unless the user is both privileged and on the main device.
        if (!(UserPrivilegeManager.getInstance().isPrivileged() && UserPrivilegeManager.getInstance().isMainDevice())) {
            Paint maskPaint = new Paint();
            maskPaint.setAntiAlias(false);
            maskPaint.setFilterBitmap(false);

            Rect rect;
            // Single pane in the small layout uses the main mask; every other layout uses the sub
            // mask. Each is rebuilt when missing, recycled, or flagged by needMaskRefresh.
            if (getMultiAuxNum() == 1 && isSmall) {
                if (mainMaskBitmap == null
                        || mainMaskBitmap.isRecycled() || needMaskRefresh) {
                    createMainMask();
                    needMaskRefresh = false;
                }

                if (mainMaskBitmap != null && !mainMaskBitmap.isRecycled()) {
                    // The mask covers a strip at the right edge as wide as the bitmap, stretched
                    // to the pane's full height.
                    rect = new Rect((int) (getChartWidth() - mainMaskBitmap.getWidth()), auxChartTops.get(sub).intValue(),
                            (int) getChartWidth(), auxChartBottoms.get(sub).intValue());
                    canvas.drawBitmap(mainMaskBitmap, null, rect, maskPaint);
                }
            } else {
                if (subMaskBitmap == null
                        || subMaskBitmap.isRecycled() || needMaskRefresh) {
                    createSubMask();
                    needMaskRefresh = false;
                }

                if (subMaskBitmap != null && !subMaskBitmap.isRecycled()) {
                    rect = new Rect((int) (getChartWidth() - subMaskBitmap.getWidth()), auxChartTops.get(sub).intValue(),
                            (int) getChartWidth(), auxChartBottoms.get(sub).intValue());
                    canvas.drawBitmap(subMaskBitmap, null, rect, maskPaint);
                }
            }
        }
    }

    private void createMainMask() {
        // Inflates the mask layout. On a non-main device it hides tv1 and relabels tv2. Unless the
        // version-changed flag is set, it sets the background from a theme attribute, then renders
        // the view to a bitmap sized by maskHeight and auxChartHeight.
        View mask = LayoutInflater.from(viewContext).inflate(R.layout.view_mainsb_mask_1, null);

        if (!UserPrivilegeManager.getInstance().isMainDevice()) {
            mask.findViewById(R.id.tv1).setVisibility(GONE);
            ((TextView) mask.findViewById(R.id.tv2)).setText("去设置主设备");
        }

        if (!PrivilegeConfig.getInstance().isVersionChanged()) {
            TypedArray a = viewContext.getTheme().obtainStyledAttributes(
                    new int[]{R.attr.attr_mask_mainsb_gb});
            int resId = a.getResourceId(0, 0);
            a.recycle();
            ((ImageView) mask.findViewById(R.id.iv_bg))
                    .setImageDrawable(viewContext.getResources().getDrawable(resId));
        }

        mainMaskBitmap = ChartDrawUtil.createViewBitmap(mask, maskHeight, (int) auxChartHeight);
    }

    private void createSubMask() {
        // Same steps as createMainMask, using the second mask layout.
        View mask = LayoutInflater.from(viewContext)
                .inflate(R.layout.view_mainsb_mask_2, null);

        if (!UserPrivilegeManager.getInstance().isMainDevice()) {
            mask.findViewById(R.id.tv1).setVisibility(GONE);
            ((TextView) mask.findViewById(R.id.tv2)).setText("去设置主设备");
        }

        if (!PrivilegeConfig.getInstance().isVersionChanged()) {
            TypedArray a = viewContext.getTheme().obtainStyledAttributes(
                    new int[]{R.attr.attr_mask_mainsb_gb});
            int resId = a.getResourceId(0, 0);
            a.recycle();
            ((ImageView) mask.findViewById(R.id.iv_bg))
                    .setImageDrawable(viewContext
                            .getResources()
                            .getDrawable(resId));
        }

        subMaskBitmap = ChartDrawUtil.createViewBitmap(mask, maskHeight, (int) auxChartHeight);
    }

    /**
     * Draw the KDJ K, D and J lines
     * @param canvas the canvas object
     * @param sub   auxiliary window
     */
    private void drawKdj(Canvas canvas, int sub) {
        // K, D and J paths with dashed reference lines at 20, 50 and 80 when those fall inside the
        // padded range.
        int count = showData.size();

        double[] macdRanges = ChartRangeCalculator.kdjKlineRange(showData);
        // Pads the range by 10 each side, e.g. 10..90 becomes 0..100, so a 100 px pane gives 1 px
        // per unit.
        double macdmax = macdRanges[0] + 10;
        double macdmin = macdRanges[1] - 10;

        double macdSpan = Math.abs(macdmax - macdmin);
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();
        Path mdea = new Path();
        Path mmacd = new Path();

        Paint paint = getSplitDashLinePaint();

        // x of the first candle
        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);

        // valueToY returns null outside the range, so a reference line and its label are simply
        // omitted.
        Float middleValue = valueToY(20, macdmin, macdmax, macdScale, candleX);

        Float middleValue1 = valueToY(50, macdmin, macdmax, macdScale, candleX);

        Float middleValue2 = valueToY(80, macdmin, macdmax, macdScale, candleX);

        if (middleValue != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        if (middleValue1 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue1,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }
        if (middleValue2 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue2,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        startX = startX + getChartStartX();
        float basicY = candleX - getBottomChartHeight();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);

            if (kLine.kdjk != null) {
                // y = top + scale * (max - value): with the example range, K 70 plots 30 px below
                // the top. Points are held 1 px above the bottom.
                float top = (float) (basicY + macdScale * (macdmax - kLine.kdjk));
                if (top >= candleX) {
                    top = candleX - 1;
                }
                if (mdif.isEmpty()) {
                    mdif.moveTo(startX, top);
                } else {
                    mdif.lineTo(startX, top);
                }
            }

            if (kLine.kdjd != null) {
                float bot = (float) (basicY + macdScale * (macdmax - kLine.kdjd));
                if (bot >= candleX) {
                    bot = candleX - 1;
                }
                if (mdea.isEmpty()) {
                    mdea.moveTo(startX, bot);
                } else {
                    mdea.lineTo(startX, bot);
                }
            }

            if (kLine.kdjj != null) {
                float macd = (float) (basicY + macdScale * (macdmax - kLine.kdjj));
                if (macd >= candleX) {
                    macd = candleX - 1;
                }

                if (mmacd.isEmpty()) {
                    mmacd.moveTo(startX, macd);
                } else {
                    mmacd.lineTo(startX, macd);
                }

            }

            startX += getCandleGap() + candleWidth;

        }

        int maColor1 = ma1Color;
        int maColor2 = ma2Color;
        int maColor3 = ma3Color;

        Paint defaultPaint = getSplitLinePaint();
        defaultPaint.setStrokeWidth(2);

        defaultPaint.setColor(maColor1);
        canvas.drawPath(mdif, defaultPaint);
        defaultPaint.setColor(maColor2);
        canvas.drawPath(mdea, defaultPaint);
        defaultPaint.setColor(maColor3);
        canvas.drawPath(mmacd, defaultPaint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);
        if (middleValue != null) {
            // Labels follow their reference lines but are kept inside the pane by
            // drawLabelInRange.
            drawLabelInRange(canvas, "20.00", left, middleValue, bottom, top, txtPaint);
        }

        if (middleValue1 != null) {
            drawLabelInRange(canvas, "50.00", left, middleValue1, bottom, top, txtPaint);
        }

        if (middleValue2 != null) {
            drawLabelInRange(canvas, "80.00", left, middleValue2, bottom, top, txtPaint);
        }
    }

    /**
     * draw RSI line
     * @param canvas the canvas object
     * @param sub the auxiliary window
     */
    private void drawRsi(Canvas canvas, int sub) {

        // Same layout as KDJ but without the 10-unit padding, so the range is the raw visible RSI
        // range.
        int count = showData.size();
        double[] macdRanges = ChartRangeCalculator.rsiRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];

        double macdSpan = Math.abs(macdmax - macdmin);
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();
        Path mdea = new Path();
        Path mmacd = new Path();

        Paint paint = getSplitDashLinePaint();

        // x of the first candle
        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);

        Float middleValue = valueToY(20, macdmin, macdmax, macdScale, candleX);

        Float middleValue1 = valueToY(50, macdmin, macdmax, macdScale, candleX);

        Float middleValue2 = valueToY(80, macdmin, macdmax, macdScale, candleX);

        if (middleValue != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        if (middleValue1 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue1,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        if (middleValue2 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue2,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        startX = startX + getChartStartX();
        float basicY = candleX - getBottomChartHeight();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);

            // rsi1, rsi3 and rsi2 fill the first, second and third paths, matching the legend
            // order in rsiText.
            if (kLine.rsi1 != null) {
                float top = (float) (basicY + macdScale * (macdmax - kLine.rsi1));
                if (top >= candleX) {
                    top = candleX - 1;
                }

                if (mdif.isEmpty()) {
                    mdif.moveTo(startX, top);
                } else {
                    mdif.lineTo(startX, top);
                }
            }

            if (kLine.rsi3 != null) {
                float bot = (float) (basicY + macdScale * (macdmax - kLine.rsi3));
                if (bot >= candleX) {
                    bot = candleX - 1;
                }

                if (mdea.isEmpty()) {
                    mdea.moveTo(startX, bot);
                } else {
                    mdea.lineTo(startX, bot);
                }
            }

            if (kLine.rsi2 != null) {
                float macd = (float) (basicY + macdScale * (macdmax - kLine.rsi2));
                if (macd >= candleX) {
                    macd = candleX - 1;
                }

                if (mmacd.isEmpty()) {
                    mmacd.moveTo(startX, macd);
                } else {
                    mmacd.lineTo(startX, macd);
                }

            }

            startX += getCandleGap() + candleWidth;

        }

        int maColor1 = ma1Color;
        int maColor2 = ma2Color;
        int maColor3 = ma3Color;

        Paint defaultPaint = getSplitLinePaint();
        defaultPaint.setStrokeWidth(2);

        defaultPaint.setColor(maColor1);
        canvas.drawPath(mdif, defaultPaint);
        defaultPaint.setColor(maColor2);
        canvas.drawPath(mdea, defaultPaint);
        defaultPaint.setColor(maColor3);
        canvas.drawPath(mmacd, defaultPaint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);

        if (middleValue != null) {
            drawLabelInRange(canvas, "20.00", left, middleValue, bottom, top, txtPaint);
        }

        if (middleValue1 != null) {
            drawLabelInRange(canvas, "50.00", left, middleValue1, bottom, top, txtPaint);
        }

        if (middleValue2 != null) {
            drawLabelInRange(canvas, "80.00", left, middleValue2, bottom, top, txtPaint);
        }
    }

    /**
     * draw W&R
     * @param canvas canvas object
     * @param sub the sub auxiliary
     */
    private void drawWr(Canvas canvas, int sub) {
        // Two WR paths with dashed reference lines at 20, 50 and 80 when inside the visible range.
        int count = showData.size();
        double[] macdRanges = ChartRangeCalculator.wrRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];

        double macdSpan = Math.abs(macdmax - macdmin);
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();
        Path mdea = new Path();

        Paint paint = getSplitDashLinePaint();

        // x of the first candle
        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);

        Float middleValue = valueToY(20, macdmin, macdmax, macdScale, candleX);

        Float middleValue1 = valueToY(50, macdmin, macdmax, macdScale, candleX);

        Float middleValue2 = valueToY(80, macdmin, macdmax, macdScale, candleX);

        if (middleValue != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        if (middleValue1 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue1,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        if (middleValue2 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue2,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }


        startX = startX + getChartStartX();
        float basicY = candleX - getBottomChartHeight();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);

            if (kLine.wr6 != null) {
                float top = (float) (basicY + macdScale * (macdmax - kLine.wr6));
                if (top >= candleX) {
                    top = candleX - 1;
                }

                if (mdif.isEmpty()) {
                    mdif.moveTo(startX, top);
                } else {
                    mdif.lineTo(startX, top);
                }
            }

            if (kLine.wr10 != null) {
                float bot = (float) (basicY + macdScale * (macdmax - kLine.wr10));
                if (bot >= candleX) {
                    bot = candleX - 1;
                }

                if (mdea.isEmpty()) {
                    mdea.moveTo(startX, bot);
                } else {
                    mdea.lineTo(startX, bot);
                }
            }

            startX += getCandleGap() + candleWidth;

        }

        int maColor1 = ma1Color;
        int maColor2 = ma2Color;

        Paint defaultPaint = getSplitLinePaint();
        defaultPaint.setStrokeWidth(2);
        defaultPaint.setColor(maColor1);
        canvas.drawPath(mdif, defaultPaint);
        defaultPaint.setColor(maColor2);
        canvas.drawPath(mdea, defaultPaint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);

        if (middleValue != null) {
            drawLabelInRange(canvas, "20.00", left, middleValue, bottom, top, txtPaint);
        }

        if (middleValue1 != null) {
            drawLabelInRange(canvas, "50.00", left, middleValue1, bottom, top, txtPaint);
        }

        if (middleValue2 != null) {
            drawLabelInRange(canvas, "80.00", left, middleValue2, bottom, top, txtPaint);
        }

    }

    /**
     * Draw bias line
     * @param canvas the canvas object
     * @param sub the sub auxiliary window
     */
    private void drawBias(Canvas canvas, int sub) {

        // Three BIAS paths; the solid middle line is at half the pane height, not at value 0.
        int count = showData.size();
        double[] macdRanges = ChartRangeCalculator.biasRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];

        double macdSpan = Math.abs(macdmax - macdmin);
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();
        Path mdea = new Path();
        Path mmacd = new Path();

        Paint paint = getSplitLinePaint();

        // x of the first candle
        float candleX = auxChartBottoms.get(sub);
        float startX = (candleWidth / 2) + 1;

        float middleValue = candleX - getBottomChartHeight() / 2;
        canvas.drawLine(getChartStartX(), middleValue, getChartWidth(), middleValue, paint);

        startX = startX + getChartStartX();
        float basicY = candleX - getBottomChartHeight();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);

            if (kLine.bias1 != null) {
                float top = (float) (basicY + macdScale * (macdmax - kLine.bias1));
                if (top >= candleX) {
                    top = candleX - 1;
                }

                if (mdif.isEmpty()) {
                    mdif.moveTo(startX, top);
                } else {
                    mdif.lineTo(startX, top);
                }
            }

            if (kLine.bias2 != null) {
                float bot = (float) (basicY + macdScale * (macdmax - kLine.bias2));
                if (bot >= candleX) {
                    bot = candleX - 1;
                }

                if (mdea.isEmpty()) {
                    mdea.moveTo(startX, bot);
                } else {
                    mdea.lineTo(startX, bot);
                }
            }

            if (kLine.bias3 != null) {
                float macd = (float) (basicY + macdScale * (macdmax - kLine.bias3));
                if (macd >= candleX) {
                    macd = candleX - 1;
                }

                if (mmacd.isEmpty()) {
                    mmacd.moveTo(startX, macd);
                } else {
                    mmacd.lineTo(startX, macd);
                }

            }

            startX += getCandleGap() + candleWidth;

        }

        int maColor1 = ma1Color;
        int maColor2 = ma2Color;
        int maColor3 = ma3Color;

        paint.setStrokeWidth(2);
        paint.setColor(maColor1);
        canvas.drawPath(mdif, paint);
        paint.setColor(maColor2);
        canvas.drawPath(mdea, paint);
        paint.setColor(maColor3);
        canvas.drawPath(mmacd, paint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);

        // Sentinel range edges are labelled 0, as in drawMacd.
        if (macdmin == Float.MAX_VALUE) {
            macdmin = 0;
        }

        canvas.drawText(ChartUtils.formatDecimal(macdmax == Float.MIN_VALUE ? 0 : macdmax), left, top, txtPaint);
        canvas.drawText(ChartUtils.formatDecimal(macdmin), left, bottom, txtPaint);

    }

    /**
     * draw CCI line
     * @param canvas canvas object
     * @param sub the sub auxiliary window
     */
    private void drawCci(Canvas canvas, int sub) {

        // One CCI path with solid reference lines at +100 and -100 when those fall inside the
        // visible range.
        int count = showData.size();
        double[] macdRanges = ChartRangeCalculator.cciRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];

        double macdSpan = Math.abs(macdmax - macdmin);
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();
        Paint paint = getSplitLinePaint();

        // x of the first candle
        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);

        Float middleValue = valueToY(100, macdmin, macdmax, macdScale, candleX);

        Float middleValue1 = valueToY(-100, macdmin, macdmax, macdScale, candleX);

        if (middleValue != null) {
            canvas.drawLine(getChartStartX(), middleValue, getChartWidth(), middleValue, paint);
        }

        if (middleValue1 != null) {
            canvas.drawLine(getChartStartX(), middleValue1, getChartWidth(), middleValue1, paint);
        }

        startX = startX + getChartStartX();
        float basicY = candleX - getBottomChartHeight();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);

            if (kLine.cci != null) {
                float top = (float) (basicY + macdScale * (macdmax - kLine.cci));
                if (top >= candleX) {
                    top = candleX - 1;
                }

                if (mdif.isEmpty()) {
                    mdif.moveTo(startX, top);
                } else {
                    mdif.lineTo(startX, top);
                }
            }

            startX += getCandleGap() + candleWidth;

        }

        int maColor2 = ma2Color;

        paint.setStrokeWidth(2);
        paint.setColor(maColor2);
        canvas.drawPath(mdif, paint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);

        if (middleValue != null) {
            drawLabelInRange(canvas, "100.00", left, middleValue, bottom, top, txtPaint);
        }

        if (middleValue1 != null) {
            drawLabelInRange(canvas, "-100.00", left, middleValue1, bottom, top, txtPaint);
        }
    }

    /**
     * draw PSY lines
     */

    private void drawPsy(Canvas canvas, int sub) {


        // PSY and PSYMA paths with dashed reference lines at 20, 50 and 80.
        int count = showData.size();
        double[] macdRanges = ChartRangeCalculator.psyRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];

        double macdSpan = Math.abs(macdmax - macdmin);
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();
        Path mdea = new Path();

        Paint paint = getSplitDashLinePaint();

        // x of the first candle
        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);

        Float middleValue = valueToY(20, macdmin, macdmax, macdScale, candleX);

        Float middleValue1 = valueToY(50, macdmin, macdmax, macdScale, candleX);

        Float middleValue2 = valueToY(80, macdmin, macdmax, macdScale, candleX);

        if (middleValue != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        if (middleValue1 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue1,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        if (middleValue2 != null) {
            ChartDrawUtil.drawHorizontalDashedLine(canvas, paint,
                    getChartStartX(), getChartWidth(), middleValue2,
                    ChartUtils.dpToPx(getContext(), 2), ChartUtils.dpToPx(getContext(), 2));
        }

        startX = startX + getChartStartX();
        float basicY = candleX - getBottomChartHeight();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);

            if (kLine.psy != null) {
                float top = (float) (basicY + macdScale * (macdmax - kLine.psy));
                if (top >= candleX) {
                    top = candleX - 1;
                }

                if (mdif.isEmpty()) {
                    mdif.moveTo(startX, top);
                } else {
                    mdif.lineTo(startX, top);
                }
            }

            if (kLine.psyma != null) {
                float bot = (float) (basicY + macdScale * (macdmax - kLine.psyma));
                if (bot >= candleX) {
                    bot = candleX - 1;
                }

                if (mdea.isEmpty()) {
                    mdea.moveTo(startX, bot);
                } else {
                    mdea.lineTo(startX, bot);
                }
            }

            startX += getCandleGap() + candleWidth;

        }

        int maColor2 = ma2Color;
        int maColor1 = ma1Color;

        Paint defaultPaint = getSplitLinePaint();
        defaultPaint.setStrokeWidth(2);
        defaultPaint.setColor(maColor2);
        canvas.drawPath(mdif, defaultPaint);
        defaultPaint.setColor(maColor1);
        canvas.drawPath(mdea, defaultPaint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);

        if (middleValue != null) {
            drawLabelInRange(canvas, "20.00", left, middleValue, bottom, top, txtPaint);
        }

        if (middleValue1 != null) {
            drawLabelInRange(canvas, "50.00", left, middleValue1, bottom, top, txtPaint);
        }

        if (middleValue2 != null) {
            drawLabelInRange(canvas, "80.00", left, middleValue2, bottom, top, txtPaint);
        }
    }

    /**
     * Draws one valuation series. No data draws the empty hint, a flat range goes to
     * drawValuationEmpty, and otherwise max, mid and min lines are drawn with labels at max and
     * min.
     */
    private void drawValuation(Canvas canvas, int sub, String indicatorTitle) {
        int count = showData.size();

        double[] macdRanges = getValuationRange(indicatorTitle);
        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];

        double macdSpan = Math.abs(macdmax - macdmin);
        double MaxBarHeight = getBottomChartHeight();
        double macdScale = MaxBarHeight / macdSpan;

        Path mdif = new Path();

        Paint paint = getSplitLinePaint();

        // x of the first candle
        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);

        //  no valuation, draw empty text
        if (hasNoValuation(showData, indicatorTitle)) {
            // In the no-data case the split line is drawn at h / 2 and drawEmptyText centres the
            // hint around the same height.
            float h = top + bottom - ChartUtils.dpToPx(getContext(), 10);
            canvas.drawLine(getChartStartX(), h / 2, getChartWidth(), h / 2, paint);
            drawEmptyText(canvas, indicatorTitle, getChartWidth(), h);
            return;
        }


        // A flat range is handled before valueToY so the series is drawn along the middle line
        // instead.
        if (macdmax - macdmin == 0) {
            drawValuationEmpty(canvas, sub, indicatorTitle, macdmax);
            return;
        }

        // The three grid lines are at the range max, its midpoint and the min.
        Float valueMax = valueToY(macdmax, macdmin, macdmax, macdScale, candleX);
        Float valueMid = valueToY((macdmax + macdmin) / 2, macdmin, macdmax, macdScale, candleX);
        Float valueMin = valueToY(macdmin, macdmin, macdmax, macdScale, candleX);

        if (valueMax != null) {
            canvas.drawLine(getChartStartX(), valueMax, getChartWidth(), valueMax, paint);
        }

        if (valueMid != null) {
            canvas.drawLine(getChartStartX(), valueMid, getChartWidth(), valueMid, paint);
        }

        if (valueMin != null) {
            canvas.drawLine(getChartStartX(), valueMin, getChartWidth(), valueMin, paint);
        }

        startX = startX + getChartStartX();
        float basicY = candleX - getBottomChartHeight();

        for (int i = 0; i < count; i++) {
            KlineData kLine = showData.get(i);
            // The title picks which field is plotted; null values add no point.
            addValuationPoint(indicatorTitle, macdmax, macdScale, mdif, startX, candleX, basicY, kLine);
            startX += getCandleGap() + candleWidth;
        }

        int maColor = ma2Color;

        paint.setStrokeWidth(2);
        paint.setColor(maColor);
        canvas.drawPath(mdif, paint);

        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);

        if (valueMax != null) {
            // Only max and min get labels, formatted per indicator type by drawValuationLabel.
            drawValuationLabel(canvas, indicatorTitle, macdmax, top, bottom, left, valueMax, txtPaint);
        }

        if (valueMin != null) {
            drawValuationLabel(canvas, indicatorTitle, macdmin, top, bottom, left, valueMin, txtPaint);
        }
    }

    /**
     * With a scale of 0 and basicY set to the middle line, every point lands on the middle, and
     * both labels show the single value at the top and bottom of the pane.
     */
    private void drawValuationEmpty(Canvas canvas, int sub, String indicatorTitle, double value) {
        Path mdif = new Path();
        Paint paint = getSplitLinePaint();
        Paint txtPaint = createAxisTextPaint(Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(txtPaint);
        float amountsize = ChartUtils.dpToPx(getContext(), 10f);
        txtPaint.setTextSize(amountsize);
        // x of the first candle
        float startX = (candleWidth / 2) + 1;
        float candleX = auxChartBottoms.get(sub);
        float middleValue = candleX - getBottomChartHeight() / 2;

        float top = candleX - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9);
        float bottom = candleX - ChartUtils.dpToPx(getContext(), 1);
        float left = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);

        canvas.drawLine(getChartStartX(), middleValue, getChartWidth(), middleValue, paint);

        startX = startX + getChartStartX();

        // a flat value is drawn along the middle line
        for (int i = 0; i < showData.size(); i++) {
            KlineData kLine = showData.get(i);

            addValuationPoint(indicatorTitle, value, 0, mdif, startX, candleX, middleValue, kLine);

            startX += getCandleGap() + candleWidth;
        }

        int maColor = ma2Color;
        paint.setStrokeWidth(2);
        paint.setColor(maColor);
        canvas.drawPath(mdif, paint);

        drawValuationLabel(canvas, indicatorTitle, value, top, bottom, left, candleX - getBottomChartHeight(), txtPaint);
        drawValuationLabel(canvas, indicatorTitle, value, top, bottom, left, candleX, txtPaint);
    }

    /**
     * Centres the hint horizontally within width and places its baseline half a text size below
     * height / 2.
     */
    protected void drawEmptyText(Canvas canvas, String indicatorTitle, float width, float height) {
        Paint emptyPaint = getEmtryTextPaint();
        String value = getEmptyHint(indicatorTitle);
        float offx = (int) emptyPaint.measureText(value);
        canvas.drawText(value, (width - offx) / 2, (height + emptyPaint.getTextSize()) / 2, emptyPaint);
    }

    /**
     * Defaults to 暂无数据. Valuation titles on an unsupported minute period get the minute hint.
     * Otherwise the stock type and tags pick a more specific hint per title, and any stock left
     * unmatched keeps the default.
     */
    private String getEmptyHint(String indicatorTitle) {
        String value = "暂无数据";
        if (isValuationIndicator(indicatorTitle)) {
            // Minute periods on stock types without minute support get the minute hint, whatever
            // the title.
            if (isMinutePeriod(getPeriod()) && !ChartUtils.isMinuteSupported(getStock().getType())) {
                value = getResources().getString(R.string.kline_empty_minutes_on_show, indicatorTitle);
            } else {
                if (getStock() != null) {
                    switch (indicatorTitle) {
                        case "PE":
                        case "PS":
                        case "PCF":
                        case "总市值":
                            if (getStock().getType() != 11 && getStock().getType() != 30
                                    && getStock().getType() != 0 && getStock().getType() != 82) {
                                value = getResources().getString(R.string.kline_empty_data, indicatorTitle);
                            }
                            break;
                        case "PB":
                            if (getStock().getType() != 11 && getStock().getType() != 82) {
                                value = getResources().getString(R.string.kline_empty_data, indicatorTitle);
                            }
                            break;
                        case "陆股通持股":
                            if (getStock().getType() != 11) {
                                value = getResources().getString(R.string.kline_empty_data, indicatorTitle);
                            } else if (getStock().getTags() == null || !(getStock().getTags().contains("1") || getStock().getTags().contains("3"))) {
                                value = getResources().getString(R.string.kline_empty_no_lsh);
                            }
                            break;
                        case "港股通持股":
                            if (getStock().getType() != 30) {
                                value = getResources().getString(R.string.kline_empty_data, indicatorTitle);
                            } else if (getStock().getTags() == null || !(getStock().getTags().contains("2") || getStock().getTags().contains("4") || getStock().getTags().contains("5"))) {
                                value = getResources().getString(R.string.kline_empty_no_hksh);
                            }
                            break;
                        case "两融差额":
                            if (getStock().getType() != 11) {
                                value = getResources().getString(R.string.kline_empty_data, indicatorTitle);
                            } else if (getStock().getTags() == null || !getStock().getTags().contains("6")) {
                                value = getResources().getString(R.string.kline_empty_no_tfd);
                            }
                            break;
                        default:
                            if (StockUtils.isIndexType(getStock().getType())) {
                                value = getResources().getString(R.string.kline_empty_data, indicatorTitle);
                            }
                            break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * The eight titles drawn by drawValuation; null is not a valuation title.
     */
    private Boolean isValuationIndicator(String indicatorTitle) {
        if (indicatorTitle == null) {
            return false;
        }
        switch (indicatorTitle) {
            case "PE":
            case "PB":
            case "PS":
            case "PCF":
            case "总市值":
            case "陆股通持股":
            case "港股通持股":
            case "两融差额":
                return true;
            default:
                return false;
        }
    }

    /**
     * Ratios are plain decimals, 总市值 and 两融差额 use the market-value format, and holdings add a
     * percent sign; other titles draw no label.
     */
    private void drawValuationLabel(Canvas canvas, String indicatorTitle, double macdmax, float top, float bottom, float left, Float valueMax, Paint txtPaint) {
        switch (indicatorTitle) {
            case "PE":
            case "PB":
            case "PS":
            case "PCF":
                drawLabelInRange(canvas, ChartUtils.formatDecimal(macdmax), left, valueMax, bottom, top, txtPaint);
                break;
            case "总市值":
            case "两融差额":
                drawLabelInRange(canvas, ChartUtils.formatMarketValue(macdmax), left, valueMax, bottom, top, txtPaint);
                break;
            case "港股通持股":
            case "陆股通持股":
                drawLabelInRange(canvas, ChartUtils.formatDecimal(macdmax) + "%", left, valueMax, bottom, top, txtPaint);
                break;
        }
    }

    /**
     * Routes each title to its KlineData field; an unknown title adds no point.
     */
    private void addValuationPoint(String indicatorTitle, double macdmax, double macdScale, Path mdif, float startX, float candleX, float basicY, KlineData kLine) {
        switch (indicatorTitle) {
            case "PE":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.pe);
                break;
            case "PB":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.pb);
                break;
            case "PS":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.ps);
                break;
            case "PCF":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.pcf);
                break;
            case "总市值":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.market_capital);
                break;
            case "陆股通持股":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.hold_ratio_cn);
                break;
            case "港股通持股":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.hold_ratio_hk);
                break;
            case "两融差额":
                addPointIfPresent(macdmax, macdScale, mdif, startX, candleX, basicY, kLine.balance);
                break;
        }
    }

    /**
     * Returns null for a title outside the eight valuation titles.
     */
    private double[] getValuationRange(String indicatorTitle) {
        double[] macdRanges = null;
        switch (indicatorTitle) {
            case "PE":
                macdRanges = ChartRangeCalculator.peRange(showData);
                break;
            case "PB":
                macdRanges = ChartRangeCalculator.pbRange(showData);
                break;
            case "PS":
                macdRanges = ChartRangeCalculator.psRange(showData);
                break;
            case "PCF":
                macdRanges = ChartRangeCalculator.pcfRange(showData);
                break;
            case "总市值":
                macdRanges = ChartRangeCalculator.marketCapitalRange(showData);
                break;
            case "陆股通持股":
                macdRanges = ChartRangeCalculator.holdRatioCnRange(showData);
                break;
            case "港股通持股":
                macdRanges = ChartRangeCalculator.holdRatioHkRange(showData);
                break;
            case "两融差额":
                macdRanges = ChartRangeCalculator.balanceRange(showData);
                break;
        }
        return macdRanges;
    }

    /**
     * True for a null or empty window, or when no candle has the field; an unknown title also
     * gives true because no case returns false.
     */
    private Boolean hasNoValuation(List<KlineData> showData, String indicatorTitle) {
        if (showData != null && showData.size() > 0) {
            for (KlineData kData : showData) {
                switch (indicatorTitle) {
                    case "PE":
                        if (kData.pe != null) {
                            return false;
                        }
                        break;
                    case "PB":
                        if (kData.pb != null) {
                            return false;
                        }
                        break;
                    case "PS":
                        if (kData.ps != null) {
                            return false;
                        }
                        break;
                    case "PCF":
                        if (kData.pcf != null) {
                            return false;
                        }
                        break;
                    case "总市值":
                        if (kData.market_capital != null) {
                            return false;
                        }
                        break;
                    case "陆股通持股":
                        if (kData.hold_ratio_cn != null) {
                            return false;
                        }
                        break;
                    case "港股通持股":
                        if (kData.hold_ratio_hk != null) {
                            return false;
                        }
                        break;
                    case "两融差额":
                        if (kData.balance != null) {
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Same linear mapping as the other oscillators, holding the point 1 px above the pane bottom;
     * a null value adds nothing.
     */
    private void addPointIfPresent(double macdmax, double macdScale, Path mdif, float startX, float candleX, float basicY, Double valuation) {
        if (valuation != null) {
            float top = (float) (basicY + macdScale * (macdmax - valuation));
            if (top >= candleX) {
                top = candleX - 1;
            }

            if (mdif.isEmpty()) {
                mdif.moveTo(startX, top);
            } else {
                mdif.lineTo(startX, top);
            }
        }
    }

    /**
     * Labels five levels: max, three quarters, half, one quarter and min. For 9.83..12.17 these
     * are 12.17, 11.585, 11.0, 10.415 and 9.83.
     */
    private void drawPriceAxis(double priceMax, double priceMin, double priceScale, Canvas canvas) {
        double[] prices = new double[]{priceMax,
                priceMin + (priceMax - priceMin) * 3 / 4, priceMin
                + (priceMax - priceMin) / 2, priceMin + (priceMax - priceMin)
                / 4, priceMin};
        int length = prices.length;

        Paint axisPaint = createTextPaint(10f, Paint.Align.LEFT);
        TypefaceUtil.applyToPaint(axisPaint);

        String priceStr;

        float bx = getChartStartX() + ChartUtils.dpToPx(getContext(), 1);
        for (int i = 0; i < length; i++) {
            double price = prices[i];

            priceStr = ChartUtils.formatPrice(stock.getTickSize(), price);
            if (i == 0) {
                // The top label's baseline sits at the font size so it fits inside the view; the
                // others sit 3 px above their level's y.
                canvas.drawText(priceStr, bx, getFontSize() - 1f, axisPaint);
            } else {
                float amountSy = (float) price;
                float y = (float) (topChartBottom - (amountSy - priceMin) * priceScale);
                canvas.drawText(priceStr, bx, (y - 3f), axisPaint);
            }
        }
    }

    /**
     * Draw price auxiliary scale lines of kine
     * @param priceMax the maximum price
     * @param priceMin the minimum price
     * @param priceScale price zoom ratio
     * @param canvas canvas object
     */

    private void drawPriceGridLines(double priceMax, double priceMin, double priceScale, Canvas canvas) {
        // Same five levels as the axis labels; the top level is skipped, and a level gets a line
        // only when its y is above topChartBottom.
        double[] prices = new double[]{priceMax,
                (priceMax - priceMin) * 3 / 4 + priceMin, (priceMax - priceMin)
                / 2 + priceMin, (priceMax - priceMin) / 4 + priceMin,
                priceMin};
        int length = prices.length;

        Paint p = getSplitLinePaint();

        for (int i = 0; i < length; i++) {
            double price = prices[i];
            if (i != 0) {
                float amountSy = (float) price;
                float y = (float) (topChartBottom - (amountSy - priceMin) * priceScale);
                if (y < topChartBottom) {
                    canvas.drawLine(getChartStartX(), y, getViewWidth() - 1, y, p);
                }
            }
        }
    }

    /**
     * retrive the index of the currently selected value by x
     * @param x the value
     * @return the index of x
     */
    @Override
    public int getIndexByX(float x) {
        // With chart start 0, 15 px candles and 3 px gaps, x 40 gives ceil(40 / 18) - 1 = 2, the
        // candle spanning 37..52. The result is clamped to 0..visibleCount - 1.
        int index = (int) Math.ceil((x - getChartStartX()) / (candleWidth + getCandleGap())) - 1;

        if (index < 0) {
            index = 0;
        }
        if (index >= visibleCount) {
            index = visibleCount - 1;
        }
        return index;
    }

    /**
     * Whether there is a visible candle before the given one
     */
    public boolean hasPrevData(KlineData data) {
        // False for the first visible candle and for a candle that is not visible, since
        // indexOfData then gives -1.
        int index = indexOfData(data);
        return index > 0;
    }

    /**
     * Whether there is a visible candle after the given one
     */
    public boolean hasNextData(KlineData data) {
        int index = indexOfData(data);
        if (index == -1) {
            return false;
        }
        return index < showData.size() - 1;
    }

    /**
     * Matches by timestamp, not identity; -1 when nothing matches or nothing is visible.
     */
    public int indexOfData(KlineData data) {
        if (data == null || showData == null || showData.size() == 0) {
            return -1;
        }

        for (int i = 0; i < showData.size(); i++) {
            KlineData kdata = showData.get(i);
            if (data.timestamp == kdata.timestamp) {
                return i;
            }
        }

        return -1;
    }

    /**
     *  get k line at index, or the last one when the index is out of range
     */
    public KlineData getShowDataAt(int index) {
        // Any out-of-range index, negative included, returns the newest visible candle.
        if (showData == null || showData.size() == 0) {
            return null;
        }
        int finalIndex = index;
        if (index < 0 || index >= showData.size()) {
            finalIndex = showData.size() - 1;
        }

        return showData.get(finalIndex);
    }

    /**
     * whether the chart is zoomed out to the close line
     */
    public boolean isAtMinOffset() {
        return offset == minOffset;
    }

    /**
     * retrieve the current data on the screen
     * @return data on the screen
     */
    public List<KlineData> getShowData() {
        // Returns the live list, which the next draw clears and refills.
        return showData;
    }

    /**
     * get all data
     * @return the data
     */
    public List<KlineData> getData() {
        return allData;
    }

    /**
     * Get the center point of k line
     * @param index  current index
     * @return center point of the current line
     */
    public float getCandleCenterX(int index) {
        // Measured from 0 without the chart start or the 1 px margin that the drawing loops add.
        return (candleWidth / 2) + (getCandleGap() + candleWidth) * index;
    }

    /**
     * according to the y value to obtain the corresponding value
     * @param y current y value
     * @return  corresponding value
     */
    public double getValueAtY(float y) {

        // Price pane inverse of the price mapping: with pane height 300, scale 128.2 and min 9.83,
        // y 150 gives about 11.0.
        if (y <= topChartBottom) {
            // main axis
            return (float) ((getTopChartHeight() - y) / priceScale
                    + priceMin);
        } else if (y > topChartBottom + chartSpacing
                && y < timeAxisTop) {
            // auxiliary axis
            int index = getAuxIndexByY(y);
            // Float.MIN_VALUE is the "no value" result here and at the end of the method.
            if (index == -1) {
                return Float.MIN_VALUE;
            }

            String indicator = bottomIndicators.get(index);
            // Each inverse below uses the same range calculator as its draw method, so the value
            // under the finger matches the plot.
            float baseY = auxChartBottoms.get(index);

            switch (indicator) {
                case "成交量":
                    return volumeValue(y, baseY);
                case "成交额":
                    return amountValue(y, baseY);
                case "MACD":
                    return macdValue(y, baseY);
                case "KDJ":
                    return kdjValue(y, baseY);
                case "RSI":
                    return rsiValue(y, baseY);
                case "WR":
                    return wrValue(y, baseY);
                case "BIAS":
                    return biasValue(y, baseY);
                case "CCI":
                    return cciValue(y, baseY);
                case "PSY":
                    return psyValue(y, baseY);
                case "大单买卖":
                    return buySellValue(y, baseY);
                case "PE":
                    return peValue(y, baseY);
                case "PB":
                    return pbValue(y, baseY);
                case "PS":
                    return psValue(y, baseY);
                case "PCF":
                    return pcfValue(y, baseY);
                case "总市值":
                    return marketCapValue(y, baseY);
                case "陆股通持股":
                    return holdRatioCnValue(y, baseY);
                case "港股通持股":
                    return holdRatioHkValue(y, baseY);
                case "两融差额":
                    return balanceValue(y, baseY);

            }

        }

        return Float.MIN_VALUE;
    }

    /**
     * Inverse of the bar mapping: max 5000 over a 100 px pane gives 50 per px, so 50 px above the
     * bottom reads 2500.
     */
    private double volumeValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.mavolRange(showData);
        double amountMax = macdRanges[0];
        return amountMax / getBottomChartHeight() * (baseY - y);
    }

    private double amountValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.maAmountRange(showData);
        double amountMax = macdRanges[0];
        return amountMax / getBottomChartHeight() * (baseY - y);
    }

    /**
     * Inverse of drawMacd: with max 2, min -1 and 90 px, y 60 px above the bottom reads 1.
     */
    private double macdValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.macdKlineRange(showData);
        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        // A flat range (all values 0, e.g. a single bar) has no scale; it reads 0.
        if (macdmax == macdmin) {
            return 0;
        }
        double macdScale = getBottomChartHeight() / (macdmax - macdmin);
        // Same zero line as drawMacd: the window bottom plus min * scale, held at the bottom
        // when min is positive.
        float macdYAxis = (float) (baseY + (macdmin * macdScale));
        if (macdYAxis > baseY) {
            macdYAxis = baseY;
        }

        return (macdYAxis - y) / macdScale;
    }

    /**
     * Inverse with the same 10-unit padding as drawKdj: range 10..90 over 100 px gives 1 unit per
     * px, so 30 px below the top reads 70.
     */
    private double kdjValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.kdjKlineRange(showData);
        double macdmax = macdRanges[0] + 10;
        double macdmin = macdRanges[1] - 10;
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double rsiValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.rsiRange(showData);
        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double wrValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.wrRange(showData);
        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double biasValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.biasRange(showData);
        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double cciValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.cciRange(showData);
        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double psyValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.psyRange(showData);
        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }


    /**
     * Middle line cast to whole pixels; each pixel above it is worth 2 * max / height, e.g. 20 per
     * px for max 1000 over 100 px.
     */
    private double buySellValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.zhuliRange(showData);
        double macdmax = macdRanges[0];
        float macdYAxis = (int) (baseY - getBottomChartHeight() / 2);
        return (2 * macdmax) / getBottomChartHeight() * (macdYAxis - y);
    }

    private double peValue(float y, float baseY) {

        double[] macdRanges = ChartRangeCalculator.peRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double pbValue(float y, float baseY) {

        double[] macdRanges = ChartRangeCalculator.pbRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double psValue(float y, float baseY) {

        double[] macdRanges = ChartRangeCalculator.psRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double pcfValue(float y, float baseY) {

        double[] macdRanges = ChartRangeCalculator.pcfRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double marketCapValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.marketCapitalRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double holdRatioCnValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.holdRatioCnRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double holdRatioHkValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.holdRatioHkRange(showData);

        double macdmax = macdRanges[0];
        double macdmin = macdRanges[1];
        double macdSpan = macdmax - macdmin;
        macdSpan = Math.abs(macdSpan);

        double MaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / MaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return macdmax - macdScale * ((double) y - topY);
    }

    private double balanceValue(float y, float baseY) {
        double[] macdRanges = ChartRangeCalculator.balanceRange(showData);

        double balancemax = macdRanges[0];
        double balancemin = macdRanges[1];
        double macdSpan = balancemax - balancemin;
        macdSpan = Math.abs(macdSpan);

        double balanceMaxBarHeight = getBottomChartHeight();

        double macdScale = macdSpan / balanceMaxBarHeight;

        float topY = baseY - getBottomChartHeight();

        return balancemax - macdScale * ((double) y - topY);
    }

    /**
     * get the y value of the specified close k line
     * @param index k line index
     * @return corresponding y value
     */
    public float getCloseY(int index) {
        // Uses the priceMin/priceScale of the last draw and getShowDataAt's clamp; 0 when nothing
        // is visible.
        KlineData data = getShowDataAt(index);
        if (data == null) {
            return 0;
        }
        float maxY = getTopChartHeight();

        return (float) (maxY - (data.close - priceMin) * priceScale);
    }

    /**
     * Reset the initial state
     */
    public void reset() {
        // Clears data, window and extremes, but keeps zoom, indicators and settings.
        allData = new ArrayList<>();
        showData = new ArrayList<>();
        highPoint = new ExtremePoint();
        lowPoint = new ExtremePoint();
        endIndex = 0;
        startIndex = 0;
    }

    /**
     * zoom the kline view
     *
     * @param offset the scale zoom value
     */
    public int zoom(float offset) {
        // Adds offset to the shared zoomScale and clamps it to 0..2. For example, 1 + (-0.5) gives
        // 0.5, offset -3 and half the original width. It then recomputes the window and redraws.
        if (getShowData() == null || allData == null) {
            return 0;
        }

        zoomScale += offset;

        zoomScale = zoomScale < 0 ? 0 : zoomScale;
        zoomScale = zoomScale > 2 ? 2 : zoomScale;


        this.offset = Math.round((zoomScale - 1) * offsetStep);
        this.offset = this.offset < minOffset ? minOffset : this.offset;
        this.offset = this.offset > maxOffset ? maxOffset : this.offset;

        // update the maximum number of candlestick
        float newCandleWidth = getOriginCandleWidth() * zoomScale;
        newCandleWidth = newCandleWidth < 1 ? 1 : newCandleWidth;

        setCandleWidth(newCandleWidth);

        // The window is rebuilt from endIndex so the newest visible candle stays put while the
        // count changes.
        int[] indexes = computeIndexRange();
        int startIndex = indexes[0];
        int endIndex = indexes[1];

        setEndIndex(endIndex);
        setStartIndex(startIndex);

        Log.w("kline redraw", "8");

        redraw();

        // Returns the new start index so the caller can track the window.
        return startIndex;
    }

    /**
     * Zoom the kline view by offset steps
     *
     * @param offset offset steps
     */
    public int zoomBySteps(float offset) {
        // Steps offset directly and derives zoomScale from it: offset 0 plus 3 gives zoomScale 1.5
        // and one and a half times the original width.
        if (getShowData() == null || allData == null) {
            return 0;
        }

        this.offset += offset;
        this.offset = this.offset < minOffset ? minOffset : this.offset;
        this.offset = this.offset > maxOffset ? maxOffset : this.offset;

        zoomScale = this.offset / offsetStep + 1;
        zoomScale = zoomScale < 0 ? 0 : zoomScale;
        zoomScale = zoomScale > 2 ? 2 : zoomScale;

        float newCandleWidth = getOriginCandleWidth() * zoomScale;
        newCandleWidth = newCandleWidth < 1 ? 1 : newCandleWidth;

        setCandleWidth(newCandleWidth);

        int[] indexes = computeIndexRange();
        int startIndex = indexes[0];
        int endIndex = indexes[1];

        setEndIndex(endIndex);
        setStartIndex(startIndex);

        Log.w("kline redraw", "8");
        redraw();

        return startIndex;
    }

    /**
     * viewport resize
     *
     * @param w   the new width
     * @param h   the new height
     * @param oldw the old width
     * @param oldh the old height
     */
    @Override
    protected void onSizeChanged(int w, int h, final int oldw, final int oldh) {
        // recompute the candle width and the start index for the new size
        if (startIndex != endIndex) {
            // Refits the width, then keeps endIndex and rebuilds startIndex from the new
            // candleCount, flooring it at 0.
            setCandleWidth(candleWidth);

            startIndex = endIndex - candleCount;

            if (startIndex < 0) {
                startIndex = 0;
            }

        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int[] computeIndexRange() {
        // Window ending at endIndex: with 200 candles, end 200 and count 110, start is 90. When
        // the start would go negative the end is pushed forward instead, e.g. 30 candles and count
        // 55 give start 0 and end 55.
        int candleCount = getCandleCount();
        int endIndex = getEndIndex();
        if (Math.abs(getEndIndex() - endIndex) > 1) {
            endIndex = getEndIndex();
        }

        int startIndex = endIndex - candleCount;
        int dataSize = allData.size();
        if (endIndex > dataSize) {
            startIndex -= (endIndex - dataSize);
        }
        if (startIndex < 0) {
            endIndex -= startIndex;
            startIndex = 0;
        }

        return new int[]{startIndex, endIndex};
    }

    /**
     * Drag and move k-line chart left and right
     * @param inc increase index
     */
    public int moveBy(int inc) {
        // The old start is taken as endIndex - candleCount, not startIndex. End 200, count 55 and
        // inc -10 give 135..190; inc +20 with 200 candles is held at 145..200.
        int oldEndIndex = endIndex;
        int oldStartIndex = endIndex - candleCount;

        int endIndex = oldEndIndex + inc;
        int startIndex = oldStartIndex + inc;
        if (endIndex > allData.size()) {
            endIndex = allData.size();
            startIndex = endIndex - candleCount;
        }
        if (startIndex < 0) {
            startIndex = 0;
            endIndex = startIndex + candleCount;
        }

        setEndIndex(endIndex);
        setStartIndex(startIndex);

        Log.w("kline redraw", "9");
        redraw();

        return startIndex;
    }

    public ArrayList<String> getBottomIndicators() {
        return bottomIndicators;
    }

    public String getTopIndicator() {
        return topIndicator;
    }

    public String getBottomIndicatorAt(int index) {

        // An index past the configured panes gives an empty string.
        if (index < bottomIndicators.size()) {
            return bottomIndicators.get(index);
        }

        return "";
    }

    /**
     * switch the bottom indicator
     *
     * @param index to switch index
     */
    public ArrayList<String> switchBottomIndicator(int index) {

        // switch indicator here
        List<String> indicatorList = klineSetting.getBottomIndicatorList();

        // the indicator after the current one, wrapping around
        int indexValue = indicatorList.indexOf(bottomIndicators.get(index));
        // indexOf returns -1 for a name missing from the setting list, so the step lands on 0 and
        // picks the first allowed indicator; the last one wraps to the first.
        indexValue += 1;
        indexValue = indexValue > indicatorList.size() - 1 ? 0 : indexValue;
        if (indicatorList.size() > indexValue) {
            // reset the selected indicator value
            bottomIndicators.set(index, indicatorList.get(indexValue));
        }
        return bottomIndicators;
    }

    /**
     * switch the top indicator
     */
    public String switchTopIndicator() {
        // Same wrap-around step as for the bottom panes, applied to the setting's top list.
        int indexValue = klineSetting.getTopIndicatorList()
                .indexOf(topIndicator);
        indexValue += 1;
        indexValue = indexValue > klineSetting.getTopIndicatorList().size() - 1 ? 0 : indexValue;

        topIndicator = klineSetting.getTopIndicatorList().get(indexValue);
        return topIndicator;
    }

    public void setBottomIndicatorsAndSave(ArrayList<String> bottomIndicators,
                                           boolean dirty) {
        // When a pane start was recorded, it is reset to 0 and each pane from that start on is set
        // to the indicator after the previous pane's. With list [成交量, 成交额, MACD, KDJ], start 2 and
        // [MACD, KDJ, 成交量, 成交量], the result is [MACD, KDJ, 成交量, 成交额].
        int auxNum = AlgorithmSettings.getInstance().getChangedAuxStart();
        if (klineSetting != null && auxNum != 0) {
            int originNum = 0;
            AlgorithmSettings.getInstance().setChangedAuxStart(originNum);
            List<String> indicatorList = klineSetting.getBottomIndicatorList();
            for (int i = auxNum; i < bottomIndicators.size(); i++) {
                int indexValue = indicatorList.indexOf(bottomIndicators.get(i - 1));
                indexValue += 1;
                indexValue = indexValue > indicatorList.size() - 1 ? 0 : indexValue;
                bottomIndicators.set(i, indicatorList.get(indexValue));
            }
            dirty = true;
        }
        // Persisted as JSON only when asked or when the cascade above changed the list.
        if (dirty) {
            prefStore.putString(
                    "key_kline_bottom_indicators",
                    new Gson().toJson(bottomIndicators));
        }

        // Holds the caller's list itself, so later changes the caller makes to it show up here.
        this.bottomIndicators = bottomIndicators;
    }

    public void setTopIndicator(String topIndicator) {
        this.topIndicator = topIndicator;
    }

    /**
     * Restores the k-line type, setting and stored indicator choices, replaces names the setting
     * no longer allows, saves, and redraws.
     */
    public void applySetting(KlineSetting setting, String default_top_indicator) {
        if (setting == null) {
            return;
        }
        setKlineType(getKeyKlineType());
        setKlineSetting(setting);

        String bottom_json = prefStore.getString("key_kline_bottom_indicators", "");
        String top = prefStore.getString("key_kline_top_indicator", default_top_indicator);

        // Gson returns null for the empty default string, so the current defaults are used when
        // nothing was stored.
        ArrayList<String> bottom = new Gson().fromJson(bottom_json, new TypeToken<List<String>>() {
        }.getType());
        if (bottom == null || bottom.size() == 0) {
            bottom = new ArrayList<>(bottomIndicators);
        }

        // Stored names not in the setting's bottom list fall back to 成交量.
        for (int i = 0; i < bottom.size(); i++) {
            if (!isBottomIndicator(bottom.get(i))) {
                // default value
                bottom.set(i, "成交量");
            }
        }

        if (!isTopIndicator(top)) {
            // A stored top indicator that is no longer allowed falls back to the setting's first.
            top = setting.getTopIndicatorList().get(0);
        }

        setBottomIndicatorsAndSave(bottom, true);
        setTopIndicator(top);
        redraw();
    }

    public float getOriginCandleWidth() {
        return originCandleWidth;
    }

    public int getMaxIndex() {
        return allData == null ? 0 : allData.size();
    }

    private void setCandleWidth(float width) {
        //  avoid dividing by zero
        if (getChartWidth() == 0) {
            return;
        }

        float candleWidth = width > maxCandleWidth ? maxCandleWidth : width;

        // Fits whole slots into the chart less 2 px, then stretches the width to fill them. With
        // 1000 px, 3 px gaps and 15 px requested, floor(1001 / 18) = 55 slots and width 1001 / 55
        // - 3 = 15.2 px.
        candleCount = (int) Math.floor(
                (getChartWidth() - 2f + getCandleGap()) / (candleWidth + getCandleGap()));

        this.candleWidth = ((getChartWidth() - 2f + getCandleGap()) / candleCount - getCandleGap());
    }

    /**
     * Count at 1 px candles with thin gaps: a 1000 px view with 1.5 px gaps gives floor(999.5 /
     * 2.5) = 399.
     */
    public int getCandleCountByWidth(int viewWidth) {
        return (int) Math.floor((viewWidth - 2 + thinCandleGap) / (thinCandleGap + 1));
    }

    public float getCandleWidth() {
        return candleWidth;
    }

    public float getCandleGap() {
        // Thin gaps only while offset equals minOffset; every width and position calculation reads
        // the gap through this method.
        return offset == minOffset ? thinCandleGap : candleGap;
    }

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

    public boolean hasShowData() {
        return showData != null && showData.size() > 0;
    }

    public void setKlineSetting(KlineSetting klineSetting) {
        this.klineSetting = klineSetting;
    }

    public KlineSetting getKlineSetting() {
        return klineSetting;
    }

    public void setData(List<KlineData> data) {
        // The index shift runs before allData is replaced, so it compares the old size with the
        // new.
        updateIndexes(data);
        allData = new ArrayList<>(data);
    }

    /**
     * Same size: indexes untouched. Growth keeps the distance from the end, e.g. 100 to 120 with
     * window 45..100 gives 65..120, and a first load shows the last candleCount candles. Shrinking
     * snaps the window to the end.
     */
    private void updateIndexes(List<KlineData> newData) {
        int oldDataSize = allData == null ? 0 : allData.size();
        int newDataSize = newData == null ? 0 : newData.size();
        if (oldDataSize == newDataSize) {
            return;
        }

        // Computed locally from the current width so the first-load window matches the slots that
        // fit.
        int candleCount = (int) Math.floor((getChartWidth() - 2f + getCandleGap()) / (candleWidth + getCandleGap()));

        if (newDataSize > oldDataSize) {
            int positionFromEnd = Math.abs(oldDataSize - endIndex);
            int positionFromStart = endIndex - startIndex;
            endIndex = newDataSize - positionFromEnd;
            if (positionFromStart == 0) {
                startIndex = endIndex - candleCount;
            } else {
                startIndex = endIndex - positionFromStart;
            }

        } else {
            endIndex = newDataSize;
            startIndex = endIndex - candleCount;
        }

        if (startIndex < 0) {
            startIndex = 0;
        }
    }

    /**
     * endIndex 0 means no window yet, so the last candleCount candles are shown; otherwise the end
     * is capped at the data size and the start floored at 0.
     */
    private void clampIndexes() {
        int dataSize = allData.size();
        if (endIndex == 0) {
            endIndex = dataSize;
            startIndex = endIndex - candleCount;
        }
        if (endIndex > dataSize) {
            endIndex = dataSize;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
    }


    public void setBigBitmap(BitmapData bitmap) {
        bigBitmap = bitmap;
    }

    /**
     * Maps a value to y only when it lies within [minValue, maxValue]; otherwise null, which
     * callers use to skip reference lines and labels.
     */
    private Float valueToY(double value, double minValue, double maxValue,
                           double scale, float chartHeightY) {
        return value >= minValue && value <= maxValue ? (float) (chartHeightY - (value - minValue) * scale) : null;
    }


    /**
     * minY is the pane's bottom limit and maxY its top. The label is centred on the line (half the
     * text size minus 3 px) and pinned to the top or bottom when it would leave the pane.
     */
    private void drawLabelInRange(Canvas canvas, String label, float left, float valueY, float minY, float maxY, Paint paint) {
        float labelY = valueY + paint.getTextSize() / 2 - 3;

        if (labelY < maxY) {
            canvas.drawText(label, left, maxY, paint);
        } else if (labelY > minY) {
            canvas.drawText(label, left, minY, paint);
        } else {
            canvas.drawText(label, left, labelY, paint);
        }
    }

    public void setExitRightData(ArrayList<LongHuEvent> exitRightData) {
        this.exitRightEvents = exitRightData;
    }

    /**
     * Null while no events are set, which leaves a candle's exitRights unset so a later draw tries
     * again. The window is exclusive at startTime and inclusive at endTime.
     */
    private ArrayList<LongHuEvent> getExitRightsBetween(long startTime, long endTime) {
        if (this.exitRightEvents == null)
            return null;

        ArrayList<LongHuEvent> ret = new ArrayList<>();
        for (LongHuEvent exitRightEvent : exitRightEvents) {
            if (exitRightEvent.timestamp > startTime && exitRightEvent.timestamp <= endTime) {
                ret.add(exitRightEvent);
            }
        }
        return ret;
    }


    /**
     * Key-value store for the k-line type and indicator choices, set in the constructor.
     */
    private StorageHelper prefStore;

    public void saveSettings() {
        // Store settings
        prefStore.putString("key_kline_type", klineType);
        prefStore.putString("key_kline_bottom_indicators", new Gson().toJson(bottomIndicators));
        prefStore.putString("key_kline_top_indicator", getTopIndicator());
    }
    public String getKeyKlineType() {
        // Falls back to the in-memory type when nothing was stored.
        return prefStore.getString("key_kline_type", klineType);
    }


    /**
     * Screen position and value of an extreme candle; index -1 means none was found, so
     * drawPriceMarkers skips it.
     */
    private static class ExtremePoint {
        float index = -1;
        float x;
        float y;
        double value;
    }

    /**
     * Colour of the high/low marker text and leader lines.
     */
    private int textColor;

    /**
     * Colour of the hint shown in place of a missing latest value in the holding and balance
     * legends.
     */
    private int hintColor;

    /**
     * Colour of the QK bands.
     */
    private int qkColor;

    /**
     * Colour of the exit-right dots.
     */
    private int primaryColor;

    /**
     * Percentile colour below 30; the yellow field covers 30 to under 70 and the red field 70 and
     * up.
     */
    private int greenColor;

    private int yellowColor;

    private int redColor;

    /**
     * The seven MA colours are reused as series colours by the other overlays and indicator panes,
     * so legends and paths share them.
     */
    private int ma1Color;

    private int ma2Color;

    private int ma3Color;

    private int ma4Color;

    private int ma5Color;

    private int ma6Color;

    private int ma7Color;

    /**
     * Public flag that forces drawBuySell to rebuild whichever mask it draws next; cleared after
     * the rebuild.
     */
    public boolean needMaskRefresh = false;

    /** width of the strip at the right edge of the charts where the level-2 labels sit */
    public float rightAxisWidth = ChartUtils.dpToPx(getContext(), 40);

    /**
     * First size argument to createViewBitmap when building masks; the resulting bitmap's width
     * sets how wide a strip the mask covers at the right edge.
     */
    public int maskHeight = DisplayUtils.dpToPx(120.0F);
}
