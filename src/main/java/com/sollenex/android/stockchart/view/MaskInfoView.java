/*
 * Draws a touch overlay on top of a linked time-sharing chart (chartType 1, stockChartView) or
 * K-line chart (chartType 2, klineChartView). When a stock is set, it draws a title box and
 * current values for each auxiliary chart. While pressed, it also draws a crosshair, a value label
 * at the press Y and a date label. For K-line candles it adds exit-rights and transaction boxes.
 * The host pushes shared state through setters (linked views, stock, chart type, press X/Y, move
 * flag), and onDraw reads that state each frame. Linking a chart registers one shared listener, so
 * indicator changes redraw this view and forward the press state to the OnValueUpdateListener.
 */
package com.sollenex.android.stockchart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.BitmapData;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 提供价格\时间轴提示的view
 */
public class MaskInfoView extends ChartView {
    /**
     * 设置到Mask上的原始数据
     */
    private KlineChartView klineChartView;
    /**
     * Linked chart used when chartType is 1; its index, coordinate and value lookups drive the
     * time-sharing crosshair and labels.
     */
    private StockChartView stockChartView;

    /**
     * Supplies time zone, tick size, type and lot size for label formatting; onDraw draws nothing
     * at all while it is null.
     */
    private ChartStock stock;

    /**
     * 按压 背景颜色
     */
    private int pressBgColor;
    /**
     * 标签的背景颜色
     */
    private int labelBgColor;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 分割线颜色
     */
    private int splitColor;
    /**
     * 信息详情的背景颜色
     */
    private int infoBgColor;
    /**
     * 标签Label的阴影颜色
     */
    private int shadowColor;

    /**
     * Text color inside the date and value label boxes, read from a color resource rather than the
     * theme.
     */
    private int maskTextColor;

    /**
     * 1 selects stockChartView and 2 selects klineChartView in getCurrentChartView; any other
     * value yields null there, so neither indicator labels nor the press overlay are drawn.
     */
    protected int chartType;

    /**
     * 是否被按压
     */
    private boolean pressed = false;

    /**
     * Horizontal press position in view pixels, turned into a data index by the linked chart's
     * getIndexByX; it also decides which side the value label sits on.
     */
    private float pressEventX;

    /**
     * Vertical press position; on the K-line chart it is replaced by the pressed candle's close Y
     * after a move event.
     */
    private float pressEventY;

    /**
     * Height in pixels of the date and value label boxes, set to 16dp in the constructor.
     */
    private int labelHeight;

    /**
     * A single instance shared by both linked views, so either one updating its indicators
     * triggers the same redraw and notification.
     */
    private ChartView.OnIndicatorUpdateListener indicatorUpdateListener;

    /**
     * 指标标记label框的矩形
     */
    private ArrayList<RectF> indicatorLabelRects = new ArrayList<>();

    /**
     * 矩形文字label间距
     */
    private final int labelPadding = 10;

    /**
     * Optional; receives the press state and chart type when the press state, the press X or
     * linked indicators change.
     */
    private OnValueUpdateListener valueUpdateListener;

    /**
     * The listener is built before any chart is linked, so setKlineChartView and setStockChartView
     * can register it; theme colors are read in the attr array's order, with white or black as
     * fallbacks when an attribute is missing.
     */
    @SuppressLint("ResourceType")
    public MaskInfoView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Redraws the overlay so the indicator values shown match the linked chart, then reports
        // the current press state.
        indicatorUpdateListener = new ChartView.OnIndicatorUpdateListener() {
            @Override
            public void onIndicatorUpdate() {
                invalidate();
                if (valueUpdateListener != null) {
                    valueUpdateListener.onValueUpdate(pressed, getChartType());
                }
            }
        };

        // getColor below reads by position in this array, so adding or reordering entries must
        // update those indices too.
        int attr[] = {
                R.attr.attr_mask_current_press_bg,
                R.attr.attr_stock_chart_label_bg,
                R.attr.attr_text_level2_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_info_bg_color,
        };

        TypedArray array = context.getTheme().obtainStyledAttributes(attr);
        pressBgColor = array.getColor(0, Color.WHITE);
        labelBgColor = array.getColor(1, Color.WHITE);
        textColor = array.getColor(2, Color.BLACK);
        splitColor = array.getColor(3, Color.BLACK);
        infoBgColor = array.getColor(4, Color.WHITE);
        // Recycled once all five colors are read; the TypedArray is not touched afterwards.
        array.recycle();
        shadowColor = getResources().getColor(R.color.bg_mask_current_press_shadow);

        maskTextColor = getResources().getColor(R.color.chart_mask_current_text_color);

        // 16dp converted to pixels for the current density, e.g. 48px at 3x.
        labelHeight = dp2px(16);

    }

    /**
     * Code-only construction, with no XML attributes.
     */
    public MaskInfoView(Context context) {
        this(context, null);
    }

    /**
     * initChartArea runs before the stock check, so the chart area is recomputed every frame even
     * when nothing else is drawn. Indicator labels are drawn first, and the crosshair and labels
     * are layered over them only while pressed and only when the chart for the current type is
     * linked.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initChartArea();
        if (stock == null) {
            return;
        }

        // draw indicator Labels
        drawIndicatorLabels(canvas);

        //按压时绘制十字线和标签
        if (isOnPress()) {

            if (chartType == 2 && klineChartView != null) {
                drawKlineMask(canvas);
            }

            if (chartType == 1 && stockChartView != null) {
                drawTimeSharingMask(canvas);
            }
        }
    }

    /**
     * For each auxiliary chart, up to getMultiAuxNum, draws a rounded title box in the gap just
     * above the chart's top, followed by that indicator's value text. The text comes from the
     * pressed index while pressed and from the latest values otherwise. Each box is recorded in
     * indicatorLabelRects so callers can hit-test it through getIndicatorLabelBorderRects.
     */
    private void drawIndicatorLabels(Canvas canvas) {
        ChartView chartView = getCurrentChartView();
        if (chartView == null) {
            return;
        }

        // indicatorLabelHidden is inherited from ChartView; a zero top chart height means the
        // layout has not been measured yet.
        if ((chartView.getTopChartHeight() == 0) || indicatorLabelHidden) {
            return;
        }

        ArrayList<String> labels = chartView.getIndicatorLabelTitle();
        ArrayList<CharSequence> pressedLabels = null;
        if (pressed) {
            // The press X is converted to an index on the linked chart, not on this view.
            pressedLabels = chartView.getIndicatorValues(chartView.getIndexByX(pressEventX), pressed);
        } else {
            pressedLabels = chartView.getLatestIndicator();
        }

        // Checked after the values are fetched; with no titles, nothing is drawn and the previous
        // frame's rects stay in the list.
        if (labels == null || labels.size() == 0) {
            return;
        }

        // Cleared each draw so the list holds only this frame's boxes; an early return inside the
        // loop leaves just the boxes drawn so far.
        indicatorLabelRects.clear();

        // One paint serves every row; its text size is reset to 10dp at the top of each iteration
        // because the value text below shrinks it.
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        TypefaceUtil.applyToPaint(textPaint);
        textPaint.setAntiAlias(true);

        for (int i = 0; i < chartView.getMultiAuxNum(); i++) {
            // With fewer titles than auxiliary charts, the remaining charts get no box, and the
            // whole method returns here.
            if (labels.size() <= i) {
                return;
            }

            textPaint.setTextSize(dp2px(10));

            // Measured at 10dp and used only to center the title horizontally in its box.
            int size[] = ChartUtils.measureTextSize(labels.get(i), textPaint);

            //矩形框的顶部坐标 及底部坐标
            float rectTop = chartView.auxChartTops.get(i) - chartView.getTopBottomGap();
            // The box spans the gap above the auxiliary chart's top. Example: top 300, gap 20, 2dp
            // = 4px gives rectTop 280 and rectBottom 296, and the box itself starts 4px lower at
            // 284.
            float rectBottom = rectTop + chartView.getTopBottomGap() - dp2px(2);
            //左侧头部X坐标
            float startX = chartView.getChartStartX();


            //标签背景框的坐标范围
            float labelMargin = dp2px(3);
            int cornerRadius = dp2px(2);

            textPaint.setColor(labelBgColor);

            //标签背景框的宽度
            int sizeBg[] = ChartUtils.measureTextSize(labels.get(i), textPaint);
            // Widths below 30dp are padded up to 30dp. Example at 3x: a 60px title still gets a
            // 90px box, plus 9px margin on each side, for 108px in total.
            int defaultLabelWidth = dp2px(30);//默认最小宽度
            //比默认的宽
            if (sizeBg[0] > defaultLabelWidth) defaultLabelWidth = sizeBg[0];

            // Boxes are aligned to the chart's start X, so every row's box has the same left edge.
            RectF labelRectf = new RectF(startX, rectTop + dp2px(2), startX + defaultLabelWidth + labelMargin * 2, rectBottom);
            indicatorLabelRects.add(labelRectf);

            //绘制矩形框
            canvas.drawRoundRect(labelRectf, (float) cornerRadius, (float) cornerRadius, textPaint);

            // 绘制矩形中间的文字
            textPaint.setColor(textColor);
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down and centers the glyphs on the box's vertical middle.
            float baseline = labelRectf.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;

            // size[0] / 2 is integer division, so odd widths lose half a pixel.
            canvas.drawText(labels.get(i), labelRectf.centerX() - size[0] / 2, baseline, textPaint);

            // A row without a value keeps its title box and skips only the value text.
            if (pressedLabels == null || pressedLabels.size() <= i || pressedLabels.get(i) == null) {
                continue;
            }

            //绘制标签对应的值
            canvas.save();
            // The value is drawn at 11dp in translated coordinates; the save above and the restore
            // below bracket that translate.
            textPaint.setTextSize(dp2px(11));

            String value = pressedLabels.toString();
            int size2[] = ChartUtils.measureTextSize(value, textPaint);
            // Vertically centers the measured text height in the gap above the chart, then raises
            // it by 1dp.
            float tmpBaseHeight = rectTop + (chartView.getTopBottomGap() - size2[1]) / 2.0f;

            float strValueTopTextStartHeight = tmpBaseHeight - dp2px(1);
            // The value starts 5dp to the right of the title box.
            float strValueTopTextStartX = labelRectf.right + dp2px(5);

            canvas.translate(strValueTopTextStartX, strValueTopTextStartHeight);

            // Shrinks the text size 1px at a time until the value fits between its start X and 5dp
            // short of the view's right edge. Example: width 1080, start 200, 5dp = 15px leaves
            // 865px. A 900px-wide value shrinks until its measured width is at most 865.
            while (true) {
                int testSize[] = ChartUtils.measureTextSize(pressedLabels.get(i).toString(), textPaint);
                float testTextStartX = getWidth() - strValueTopTextStartX - dp2px(5);
                if (testTextStartX < testSize[0]) {
                    textPaint.setTextSize(textPaint.getTextSize() - 1);
                } else {
                    break;
                }
            }

            // StaticLayout draws the CharSequence with its spans at the translated origin; the
            // layout width is the full view width, so the text is not wrapped before the edge.
            TextPaint tempPaint = new TextPaint(textPaint);
            StaticLayout sl = new StaticLayout(pressedLabels.get(i), tempPaint,
                    getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            sl.draw(canvas);
            // Undoes the translate so the next row's box uses view coordinates again.
            canvas.restore();

        }

    }

    /**
     * Returns the live list, which each onDraw rebuilds.
     */
    public ArrayList<RectF> getIndicatorLabelBorderRects() {
        return indicatorLabelRects;
    }

    /**
     * The same chartType mapping onDraw uses; unknown types give null, and every caller must
     * handle that.
     */
    private ChartView getCurrentChartView() {
        ChartView chartView = null;
        switch (getChartType()) {
            case 1:
                chartView = stockChartView;
                break;
            case 2:
                chartView = klineChartView;
                break;
        }

        return chartView;
    }

    /**
     * 绘制分时图的Mask
     */
    private void drawTimeSharingMask(Canvas canvas) {
        // The linked time-sharing chart maps the press X to the nearest data point index.
        int index = stockChartView.getIndexByX(pressEventX); // 按下位置对应位置index

        // A null point means nothing is drawn, including the crosshair.
        TimeSharing ts = stockChartView.getTimeSharing(index);
        if (ts == null) {
            return;
        }
        // Snaps the crosshair to the point's column, relative to the chart start. Example:
        // perWidth 3.5 and index 40 give 140; drawCrosshair adds the chart start itself.
        float x = stockChartView.getPerWidth() * index;

        float y = pressEventY;

        //绘制十字架
        drawCrosshair(x, y, canvas);

        // The value label appears only for a press below the view's top edge.
        if (y > 0) {
            //绘制Y轴的价值
            double value = stockChartView.getValueAtY(y);
            drawValueLabel(y, value, canvas);
        }

        // The date label needs view coordinates, hence the chart start offset added here, which
        // drawCrosshair applies internally.
        long timeStamp = ts.timestamp;
        //绘制X轴的日期时间
        drawDateLabel(x + getChartStartX(), formatTimestamp(timeStamp), canvas);
    }

    /**
     * Picks the date pattern by period: "1d" shows only HH:mm, "5d" adds the weekday, and anything
     * else shows MM-dd HH:mm. The result is in the stock's time zone, so stock must be non-null,
     * which onDraw guarantees.
     */
    private String formatTimestamp(long timeStamp) {
        String format = "MM-dd HH:mm";
        if ("1d".equals(getPeriod())) {
            format = "HH:mm";
        } else if ("5d".equals(getPeriod())) {
            format = "MM-dd HH:mm EE";
        }
        return ChartUtils.formatDate(format, stock.getTimeZone(), timeStamp);
    }


    /**
     * 重绘
     */
    public void refresh() {
        // Only schedules a redraw; the setters do not do this themselves.
        invalidate();
    }

    /**
     * 绘制K线的Mask
     */
    private void drawKlineMask(Canvas canvas) {
        // The linked K-line chart maps the press X to an index within its currently shown candles.
        int index = klineChartView.getIndexByX(pressEventX); // 按下位置对应位置index
        int count;
        count = klineChartView.getShowData() == null ? 0 : klineChartView.getShowData().size();

        // A press outside the shown candles, or an empty dataset, draws nothing.
        if (count == 0 || index < 0 || index >= count) {
            return;
        }

        // 移动时重新计算按压的Y坐标
        if (actionMove) {
            // After a move, Y snaps to the candle's close. Clearing the flag keeps the snapped Y
            // until the host sets the flag again.
            pressEventY = klineChartView.getCloseY(index);
            actionMove = false;
        }

        // The crosshair uses the candle's center, not the raw press X, so it jumps from candle to
        // candle.
        float x = klineChartView.getCandleCenterX(index);
        float y = pressEventY;
        //绘制十字架
        drawCrosshair(x, y, canvas);

        if (y > 0) {
            //绘制Y轴的价值
            double value = klineChartView.getValueAtY(y);
            drawValueLabel(y, value, canvas);
        }

        // k is the pressed candle. Its tradeDateTimestamp is matched against marker keys, and its
        // timestamp feeds the date label below. The label uses yyyy-MM-dd for week, month, quarter
        // and year; yyyy-MM-dd plus weekday for day; MM-dd HH:mm plus weekday for 1m to 120m; and
        // MM-dd HH:mm otherwise.
        KlineData k = klineChartView.getShowData().get(index);
        klineChartView.setBigBitmap(null);
        klineChartView.redraw();/***点击的时候如果有海报位置 显示对应的海报 防止在无海报情况下显示上一个海报的情况***/
        // At the minimum offset the cleared bitmap stays cleared; otherwise each marker key equal
        // to the candle's trade date sets its non-null bitmap and redraws again.
        if (!klineChartView.isAtMinOffset()) {
            for (int i = 0; i < klineChartView.markerBitmaps.size(); i++) {
                if (k.tradeDateTimestamp == klineChartView.markerBitmaps.keyAt(i)) {
                    BitmapData b = klineChartView.markerBitmaps.get(klineChartView.markerBitmaps.keyAt(i));
                    if (b != null) {
                        klineChartView.setBigBitmap(b);
                        klineChartView.redraw();
                    }
                }
            }
        }

        //绘制X轴时间
        drawDateLabel(x, ChartUtils.formatDate("week".equals(getPeriod()) || "month".equals(getPeriod()) || "quarter".equals(getPeriod()) || "year".equals(getPeriod())
                        ? "yyyy-MM-dd"
                        : "day".equals(getPeriod())
                        ? "yyyy-MM-dd EE"
                        : "1m".equals(getPeriod())
                        || "5m".equals(getPeriod())
                        || "15m".equals(getPeriod())
                        || "30m".equals(getPeriod())
                        || "60m".equals(getPeriod())
                        || "120m".equals(getPeriod()) ? "MM-dd HH:mm EE" : "MM-dd HH:mm"
                , stock.getTimeZone(), k.timestamp), canvas);

        // Drawn last so the info boxes sit over the crosshair; this call also decides whether
        // transaction items are drawn.
        drawExitRights(canvas, k, index, count);

    }

    /**
     * 绘制交易详情
     *
     * @param isShowExitRight 是否已绘制除权数据，是则绘制在其下一行
     */
    private void drawTransactionItems(Canvas canvas, KlineData k, int index, int count,
                                      boolean isShowExitRight) {
        // Only lists of exactly one or two items are drawn; longer lists fall through both
        // branches and draw nothing.
        if (k.transactionItemList != null && k.transactionItemList.size() > 0) {
            Paint paintText = createTextPaint(10, Paint.Align.LEFT);
            TypefaceUtil.applyToPaint(paintText);
            final Paint linePaint = getBorderLinePaint();
            final Paint fillPaint = getPaint();
            fillPaint.setColor(infoBgColor);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            Paint paintTextBlue = createTextPaint(10, Paint.Align.LEFT);
            paintTextBlue.setColor(getResources().getColor(R.color.primary_blue));
            Paint paintTextRed = createTextPaint(10, Paint.Align.LEFT);
            paintTextRed.setColor(getResources().getColor(R.color.text_highlight_color));
            Paint changeTextColor = createTextPaint(10, Paint.Align.LEFT);

            // y1 and y2 are the box's top and bottom, inset 2px from the view top.
            float y1 = 2f;
            float y2 = 2f;

            //距矩形右边的间距
            float marginRight = ChartUtils.dpToPx(getContext(), 8);

            // The text row's vertical middle; the draws below add 4dp + 2px to reach a baseline.
            float textY = rowHeight / 2.0f;

            // With exit rights shown, the box moves down one row. Example with rowHeight 66:
            // without them the box is 2 to 68 and textY 33; with them it is 68 to 134 and textY
            // 99.
            if (!isShowExitRight) {
                y2 += rowHeight;
            } else {
                textY = 3.0f * rowHeight / 2.0f;
                y1 += rowHeight;
                y2 += 2.0f * rowHeight;
            }

            // A single item is tinted by side: BUY uses primary_blue and "买入", SELL uses
            // text_highlight_color and "卖出". Any other side leaves the trend word empty and the
            // paint's default color.
            if (k.transactionItemList.size() == 1) {
                String priceStr = formatNumber(k.transactionItemList.get(0).getAveragePrice());
                String volumeStr = k.transactionItemList.get(0).getOrderSide();
                String trenStr = "";
                if (TextUtils.equals("BUY", volumeStr)) {
                    changeTextColor.setColor(getResources().getColor(R.color.primary_blue));
                    trenStr = "买入";
                } else if (TextUtils.equals("SELL", volumeStr)) {
                    changeTextColor.setColor(getResources().getColor(R.color.text_highlight_color));
                    trenStr = "卖出";
                }

                // Cumulative quantity in compact integer form, followed by "股".
                String countStr = StringFormatter.formatCompactInteger(k.transactionItemList.get(0).getCumQuantity());

                String drawStr = priceStr + trenStr + countStr + "股";
                SpannableString spannableString = new SpannableString(drawStr);
                // The whole line is measured at 10dp and sizes the box; the segments are then
                // drawn separately so the trend word can take its own color.
                float xLength = paintText.measureText(String.valueOf(spannableString));
                // When the pressed index is in the left half (index <= count / 2) the box goes
                // top-right, otherwise top-left. Example with count 60: index 30 goes right and
                // index 31 goes left.
                if (index <= count / 2) {
                    //右上角绘制
                    float recfLeft = getChartWidth() - xLength - marginRight * 2;
                    canvas.drawRect(recfLeft, y1, getChartWidth() - 2f, y2, fillPaint);
                    canvas.drawRect(getChartWidth() - xLength - marginRight * 2,
                            y1, getChartWidth() - 2f, y2, linePaint);

                    canvas.drawText(String.valueOf(priceStr),
                            getChartWidth() - xLength - marginRight,
                            textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                    //在Y的距离不变，X只需要+文字的宽度
                    canvas.drawText(trenStr, getChartWidth() + marginRight - xLength - marginRight * 2 + paintText.measureText(priceStr + " "),
                            textY + ChartUtils.dpToPx(getContext(), 4) + 2f, changeTextColor);
                    // The count starts after the widths of the price, the trend word and two
                    // spaces.
                    canvas.drawText(countStr + "股", getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(priceStr + trenStr + "  ")),
                            textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                } else {
                    // Left variant: the box runs from x = 2 to the text width plus both margins,
                    // and the text starts at marginRight.
                    float xLength2 = xLength + marginRight * 2;
                    canvas.drawRect(2f,
                            y1, xLength2, y2, fillPaint);
                    canvas.drawRect(2f, y1, xLength2, y2, linePaint);
                    canvas.drawText(String.valueOf(priceStr),
                            marginRight,
                            textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                    canvas.drawText(trenStr, paintText.measureText(priceStr + " ") + marginRight,
                            textY + ChartUtils.dpToPx(getContext(), 4) + 2f, changeTextColor);
                    canvas.drawText(countStr + "股", marginRight + paintText.measureText(priceStr + trenStr + "  "),
                            textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                }
            } else if (k.transactionItemList.size() == 2) {
                // For two items the loop fills the fields by side. BUY fills bulkPriceStr,
                // volumeCountStr and volumeTrend; SELL fills volumePriceStr, bulkTrend and
                // bulkCountStr. Two items on the same side overwrite each other and leave the
                // other side empty.
                String bulkPriceStr = "";
                String bulkTrend = "";
                String bulkCountStr = "";
                String volumePriceStr = "";
                String volumeTrend = "";
                String volumeCountStr = "";
                {
                    for (int i = 0; i < k.transactionItemList.size(); i++) {
                        if (TextUtils.equals(k.transactionItemList.get(i).getOrderSide(), "BUY")) {
                            bulkPriceStr = formatNumber(k.transactionItemList.get(i).getAveragePrice());
                            volumeCountStr = StringFormatter.formatCompactInteger(k.transactionItemList.get(i).getCumQuantity());
                            volumeTrend = "买入";
                        }
                        if (TextUtils.equals(k.transactionItemList.get(i).getOrderSide(), "SELL")) {
                            volumePriceStr = formatNumber(k.transactionItemList.get(i).getAveragePrice());
                            bulkTrend = "卖出";
                            bulkCountStr = StringFormatter.formatCompactInteger(k.transactionItemList.get(i).getCumQuantity());
                        }
                    }
                }

                // The first item's side sets the order: a BUY first puts the buy segment first,
                // and anything else puts the sell segment first.
                if (TextUtils.equals(k.transactionItemList.get(0).getOrderSide(), "BUY")) {
                    // Both segments are joined by "股， "; that joined text sets the box width.
                    String drawStr = bulkPriceStr + volumeTrend + volumeCountStr + "股， " + volumePriceStr + bulkTrend + bulkCountStr + "股";
                    SpannableString spannableString = new SpannableString(drawStr);
                    float xLength = paintText.measureText(String.valueOf(spannableString));
                    if (index <= count / 2) {
                        //右上角绘制
                        float recfLeft = getChartWidth() - xLength - marginRight * 2;
                        canvas.drawRect(recfLeft, y1, getChartWidth() - 2f, y2, fillPaint);
                        canvas.drawRect(recfLeft,
                                y1, getChartWidth() - 2f, y2, linePaint);
                        {
                            canvas.drawText(String.valueOf(bulkPriceStr),
                                    getChartWidth() - xLength - marginRight,
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                            //在Y的距离不变，X只需要+文字的宽度
                            canvas.drawText(volumeTrend, getChartWidth() + marginRight - xLength - marginRight * 2 + paintText.measureText(bulkPriceStr + " "),
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextBlue);
                            canvas.drawText(volumeCountStr + "股， ",
                                    getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(bulkPriceStr + volumeTrend + "  "))
                                    , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);

                        }

                        // The second segment starts after the measured width of the entire first
                        // segment, including its separator.
                        canvas.drawText(String.valueOf(volumePriceStr),
                                getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(bulkPriceStr + volumeTrend + volumeCountStr + "股， "))
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                        // The sell word uses text_highlight_color; the buy word uses primary_blue.
                        canvas.drawText(bulkTrend,
                                getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(bulkPriceStr + volumeTrend + volumeCountStr + "股， " + volumePriceStr + " "))
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextRed);
                        canvas.drawText(bulkCountStr + "股",
                                getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(bulkPriceStr + volumeTrend + volumeCountStr + "股， " + volumePriceStr + bulkTrend + "  "))
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                    } else {
                        // The left-side box mirrors the right-side layout, with every X offset
                        // counted from marginRight.
                        float xLength2 = xLength + marginRight * 2;
                        canvas.drawRect(2f,
                                y1, xLength2, y2, fillPaint);
                        canvas.drawRect(2f,
                                y1, xLength2, y2, linePaint);
                        {
                            canvas.drawText(String.valueOf(bulkPriceStr),
                                    marginRight,
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                            //在Y的距离不变，X只需要+文字的宽度
                            canvas.drawText(volumeTrend, paintText.measureText(bulkPriceStr + " ") + marginRight,
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextBlue);
                            canvas.drawText(volumeCountStr + "股， ",
                                    marginRight + paintText.measureText(bulkPriceStr + volumeTrend + "  ")
                                    , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);

                        }

                        canvas.drawText(String.valueOf(volumePriceStr),
                                marginRight + paintText.measureText(bulkPriceStr + volumeTrend + volumeCountStr + "股， ")
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                        canvas.drawText(bulkTrend,
                                marginRight + paintText.measureText(bulkPriceStr + volumeTrend + volumeCountStr + "股， " + volumePriceStr + " ")
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextRed);
                        canvas.drawText(bulkCountStr + "股",
                                marginRight + paintText.measureText(bulkPriceStr + volumeTrend + volumeCountStr + "股， " + volumePriceStr + bulkTrend + "  ")
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                    }
                } else {
                    // The sell segment comes first here, with the same offset scheme and the
                    // segments swapped.
                    String drawStr = volumePriceStr + bulkTrend + bulkCountStr + "股， " + bulkPriceStr + volumeTrend + volumeCountStr + "股";
                    SpannableString spannableString = new SpannableString(drawStr);
                    float xLength = paintText.measureText(String.valueOf(spannableString));
                    if (index <= count / 2) {
                        //右上角绘制
                        float recfLeft = getChartWidth() - xLength - marginRight * 2;
                        canvas.drawRect(recfLeft, y1, getChartWidth() - 2f, y2, fillPaint);
                        canvas.drawRect(recfLeft,
                                y1, getChartWidth() - 2f, y2, linePaint);
                        {
                            canvas.drawText(String.valueOf(volumePriceStr),
                                    getChartWidth() - xLength - marginRight,
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                            //在Y的距离不变，X只需要+文字的宽度
                            canvas.drawText(bulkTrend, getChartWidth() + marginRight - xLength - marginRight * 2 + paintText.measureText(volumePriceStr + " "),
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextRed);
                            canvas.drawText(bulkCountStr + "股， ",
                                    getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(volumePriceStr + bulkTrend + "  "))
                                    , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);

                        }

                        canvas.drawText(String.valueOf(bulkPriceStr),
                                getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(volumePriceStr + bulkTrend + bulkCountStr + "股， "))
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                        canvas.drawText(volumeTrend,
                                getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(volumePriceStr + bulkTrend + bulkCountStr + "股， " + bulkPriceStr + " "))
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextBlue);
                        canvas.drawText(volumeCountStr + "股",
                                getChartWidth() - xLength - marginRight * 2 + (marginRight + paintText.measureText(volumePriceStr + bulkTrend + bulkCountStr + "股， " + bulkPriceStr + volumeTrend + "  "))
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                    } else {
                        float xLength2 = xLength + marginRight * 2;
                        canvas.drawRect(2f,
                                y1, xLength2, y2, fillPaint);
                        canvas.drawRect(2f,
                                y1, xLength2, y2, linePaint);
                        {
                            canvas.drawText(String.valueOf(volumePriceStr),
                                    marginRight,
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                            //在Y的距离不变，X只需要+文字的宽度
                            canvas.drawText(bulkTrend, paintText.measureText(volumePriceStr + " ") + marginRight,
                                    textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextRed);
                            canvas.drawText(bulkCountStr + "股， ",
                                    paintText.measureText(volumePriceStr + bulkTrend + "  ") + marginRight
                                    , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);

                        }

                        canvas.drawText(String.valueOf(bulkPriceStr),
                                paintText.measureText(volumePriceStr + bulkTrend + bulkCountStr + "股， ") + marginRight
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                        canvas.drawText(volumeTrend,
                                paintText.measureText(volumePriceStr + bulkTrend + bulkCountStr + "股， " + bulkPriceStr + " ") + marginRight
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintTextBlue);
                        canvas.drawText(volumeCountStr + "股",
                                paintText.measureText(volumePriceStr + bulkTrend + bulkCountStr + "股， " + bulkPriceStr + volumeTrend + "  ") + marginRight
                                , textY + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                    }
                }

            }

        }
    }

    /**
     * Keeps up to five decimals, drops trailing zeros and keeps at least one integer digit.
     * Examples: 3.0 gives "3", 12.5 gives "12.5" and 0.123456 gives "0.12346".
     */
    private String formatNumber(double price) {
        DecimalFormat df = new DecimalFormat("#0.#####");
        return df.format(price);
    }

    /**
     * 绘制除权数据
     */
    private void drawExitRights(Canvas canvas, KlineData k, int index, int count) {
        // Draws one box per exit-rights entry, stacked from the top. Row i spans rowHeight*i+2 to
        // rowHeight*(i+1)+2, with its baseline at rowHeight*(2i+1)/2 + 4dp + 2. Example: rowHeight
        // 66, i = 1 at 3x gives a box from 68 to 134 and a baseline at 99 + 12 + 2 = 113.
        boolean isShowExitRight = false;
        if (k.exitRights != null && k.exitRights.size() > 0) {
            Paint paintText = createTextPaint(10, Paint.Align.LEFT);
            TypefaceUtil.applyToPaint(paintText);
            //矩形框的边框线
            final Paint linePaint = getBorderLinePaint();
            //矩形框的填充颜色
            final Paint fillPaint = getPaint();
            fillPaint.setColor(infoBgColor);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            //距矩形右边的间距
            float marginRight = ChartUtils.dpToPx(getContext(), 8);

            for (int i = 0; i < k.exitRights.size(); i++) {
                String dataStr = k.exitRights.get(i).dividend;
                float xLength = paintText.measureText(dataStr);

                // Same side rule as the transaction box: the left half of the candles puts the
                // boxes top-right.
                if (index <= count / 2) {
                    //右上角绘制
                    float linePositionX = getChartWidth() - xLength - marginRight * 2;
                    canvas.drawRect(linePositionX, rowHeight * i + 2f,
                            getChartWidth() - 2f, rowHeight * (i + 1) + 2f, fillPaint);
                    canvas.drawRect(getChartWidth() - xLength - marginRight * 2,
                            rowHeight * i + 2f, getChartWidth() - 2f, rowHeight * (i + 1) + 2f, linePaint);

                    canvas.drawText(dataStr, getChartWidth() - xLength - marginRight,
                            rowHeight * (2 * i + 1) / 2.0f + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);

                } else {
                    float xLength2 = xLength + marginRight * 2;
                    canvas.drawRect(2f, rowHeight * i + 2f, xLength2, rowHeight * (i + 1) + 2f, fillPaint);
                    canvas.drawRect(2f, rowHeight * i + 2f, xLength2, rowHeight * (i + 1) + 2f, linePaint);

                    canvas.drawText(dataStr, marginRight,
                            rowHeight * (2 * i + 1) / 2.0f + ChartUtils.dpToPx(getContext(), 4) + 2f, paintText);
                }
            }

            // Set only when at least one entry was drawn, which pushes the transaction box down
            // one row.
            isShowExitRight = true;
        }

        // Transactions follow the same offset condition as the marker bitmaps in drawKlineMask.
        if (!klineChartView.isAtMinOffset()) {

            drawTransactionItems(canvas, k, index, count, isShowExitRight);

        }
    }

    /**
     * 绘制XY轴的左右提示标线
     */
    private void drawCrosshair(float x, float y, Canvas canvas) {

        //十字准星颜色
        int color = styledAttrs.getColor(7, 0);
        // The color comes from the inherited styledAttrs at index 7 and falls back to 0, which is
        // fully transparent.
        Paint localPaint = createLinePaint(color);

        // Callers pass chart-relative X; this adds the chart start to reach view coordinates.
        float axisX = x + getChartStartX();
        float axisYTop = 1;

        // Not null here, because onDraw calls the mask methods only when the view for the current
        // type is linked.
        ChartView chartView = getCurrentChartView();
        // The main chart's height bounds the vertical line and the horizontal line below. The
        // horizontal line is drawn only when Y lies inside the main chart or getAuxIndexByY finds
        // an auxiliary chart, so it disappears in the gaps between charts.
        float axisYBottom = chartView.getTopChartHeight();

        //绘制竖线
        canvas.drawLine(axisX, axisYTop, axisX, axisYBottom, localPaint);

        //绘制副图的竖线
        for (int i = 0; i < chartView.getMultiAuxNum(); i++) {
            // Each auxiliary chart gets its own vertical segment, leaving the title gaps between
            // charts blank.
            float axisYTop2 = chartView.auxChartTops.get(i);
            float axisYBottom2 = chartView.auxChartBottoms.get(i);
            //绘制竖线
            canvas.drawLine(axisX, axisYTop2, axisX, axisYBottom2, localPaint);
        }


        //绘制横线
        if ((y > 0f && y < axisYBottom) ||
                (chartView.getAuxIndexByY(y) != -1)){
            //绘制横线
            canvas.drawLine(getChartStartX(), y, getChartStartX() + getChartWidth(), y, localPaint);
        }
    }


    /**
     * 绘制X轴的 时间标签
     *
     * @param xInView     通过x轴计算出来的点
     * @param dateTimeStr 正常按照时间格式产生的时间文本
     */
    private void drawDateLabel(float xInView, String dateTimeStr, Canvas canvas) {
        //画背景和文字
        Paint textPaint = createAlignedTextPaint(Paint.Align.LEFT);
        // The date text is styled like the value label: 10dp, the mask text color and the shared
        // typeface.
        TypefaceUtil.applyToPaint(textPaint);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));
        textPaint.setColor(maskTextColor);

        // 测量出来文字的外接矩形
        Rect textBounds = new Rect();
        // Only the width of the bounds is used; the box height is fixed by labelHeight.
        textPaint.getTextBounds(dateTimeStr, 0, dateTimeStr.length(), textBounds);
        // 绘制时间的背景的坐标
        RectF dateRect = drawLabelBox(xInView, dateLabelTop, textBounds.width(), false, canvas);

        float baseline = dateRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        // The 10px inset matches the padding drawLabelBox adds on each side.
        canvas.drawText(dateTimeStr, dateRect.left + 10, baseline, textPaint);

    }

    /**
     * 绘制Y轴的 数值标签
     *
     * @param yInView  按压位置的y坐标
     * @param valueStr y坐标对应的数值
     */
    private void drawValueLabel(float yInView, double valueStr, Canvas canvas) {

        // 无效数值不绘制
        if (valueStr == Float.MIN_VALUE) {
            // Float.MIN_VALUE is the smallest positive float, widened here to double; only that
            // exact value is skipped.
            return;
        }

        //画背景和文字
        Paint textPaint = createAlignedTextPaint(Paint.Align.LEFT);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));
        TypefaceUtil.applyToPaint(textPaint);
        textPaint.setColor(maskTextColor);

        // The text format depends on which area the Y falls in and, in chartMode 2, on the
        // auxiliary indicator's title.
        String strValue = "";

        // chartMode is inherited; only mode 2 checks the auxiliary indicator's title for volume
        // formatting.
        if (chartMode == 2) {

            int indicatorIndex;
            boolean isStrValueFormatByM = false;
            if (chartType == 1) {
                indicatorIndex = stockChartView.getAuxIndexByY(yInView);
                // For the time-sharing chart, only the "成交量" title switches to volume formatting;
                // -1 means Y is in no auxiliary chart.
                if ("成交量".equals(indicatorIndex != -1 ? (String) stockChartView.getIndicatorLabelTitle().get(indicatorIndex) : null)) {
                    isStrValueFormatByM = true;
                } else {
                    isStrValueFormatByM = false;
                }
            } else {
                indicatorIndex = klineChartView.getAuxIndexByY(yInView);
                // The K-line chart takes titles from getBottomIndicators; "成交量", "BOLL" and "大单买卖"
                // all use volume formatting.
                String titleName = indicatorIndex != -1 ? (String) klineChartView.getBottomIndicators().get(indicatorIndex) : null;
                isStrValueFormatByM = "成交量".equals(titleName);

                if ("BOLL".equals(titleName)) {
                    isStrValueFormatByM = true;
                }
                if ("大单买卖".equals(titleName)) {
                    isStrValueFormatByM = true;
                }
            }

            // Volume formatting applies only below the main chart. In lot-size markets the value
            // is divided by a non-zero lot size first. Example: 250000 with lot size 100 is
            // formatted as 2500.
            if (isStrValueFormatByM && yInView > getCurrentChartView().getTopChartHeight()) {
                //按照手数计算
                double drawValue = valueStr;
                if (ChartUtils.isLotSizeMarket(stock.getType()) && stock.getLotSize() != 0) {
                    drawValue = valueStr / stock.getLotSize();
                }
                strValue = ChartUtils.formatVolume(drawValue);
            } else if (yInView < getCurrentChartView().getTopChartHeight()) {
                strValue = ChartUtils.formatPrice(stock.getTickSize(), valueStr);
            } else {
                strValue = ChartUtils.formatValue(valueStr);
            }
        } else {
            if (yInView < getCurrentChartView().getTopChartHeight()) {
                strValue = ChartUtils.formatPrice(stock.getTickSize(), valueStr);
            } else {
                strValue = ChartUtils.formatValue(valueStr);
            }
        }

        Rect textBounds = new Rect();
        textPaint.getTextBounds(strValue, 0, strValue.length(), textBounds);

        // X is ignored for Y labels; the box is centered on the press Y.
        RectF valueRect = drawLabelBox(0, yInView, textBounds.width(), true, canvas);

        float baseline = valueRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(strValue, valueRect.left + 10, baseline, textPaint);

    }

    /**
     * 绘制显示时间和具体数值的背景 矩形框
     *
     * @param isYLabel  true表示 Y轴的数值提示框，false表示X轴的 数值提示框
     */
    private RectF drawLabelBox(float xInView, float yInView, float textWidth, boolean isYLabel, Canvas canvas) {

        // Fills a rounded box with the press background and a shadow, then returns its rect so the
        // caller can center text in it.
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(pressBgColor);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setStrokeWidth(0.0f);
        int dateBgMarginPadding = 10;

        // Adds 10px of padding on each side. Example: 80px of text gives a 100px box.
        textWidth += dateBgMarginPadding + dateBgMarginPadding;


        RectF labelRect = new RectF();
        if (isYLabel) { // Y轴带背景数值
            final int offset = 4;
            // Centered on Y using integer division of labelHeight; with 48px, the box spans y-24
            // to y+24.
            labelRect.top = yInView - labelHeight / 2;
            labelRect.bottom = yInView + labelHeight / 2;
            // A press in the left third of the view puts the value label on the right. For "1d"
            // and "5d" its right edge is pulled in by the chart start, otherwise it sits 1px
            // inside the view edge; without the switch the label starts just past the chart start.
            boolean drawRight = pressEventX < getWidth() / 3;
            if (drawRight) {
                if (getPeriod().equals("1d") || getPeriod().equals("5d")) {
                    labelRect.right = getWidth() - getChartStartX() - 1;
                } else {
                    labelRect.right = getWidth() - 1;
                }
                labelRect.left = labelRect.right - textWidth;
            } else {
                labelRect.left = getChartStartX() + 1;
                labelRect.right = labelRect.left + textWidth;
            }
            // 超过屏幕显示范围
            if (labelRect.top < 1) {
                // Keeps the box inside the top edge; the bottom is not clamped.
                labelRect.top = 1;
                labelRect.bottom = labelRect.top + labelHeight;
            }
            // The shadow falls outward: 4px left when the label is on the right side, 4px right
            // otherwise, and always 4px down.
            rectPaint.setShadowLayer(6, drawRight ? -offset : offset, offset, shadowColor);

        } else {
            rectPaint.setShadowLayer(6, 0, 4, shadowColor);
            // The date box is centered on X and starts at the given top, then clamped to the
            // chart's horizontal bounds.
            labelRect.left = xInView - (textWidth) / 2.0f;
            labelRect.top = yInView;
            labelRect.right = labelRect.left + textWidth;
            labelRect.bottom = labelRect.top + labelHeight;
            if (labelRect.left <= getChartStartX()) {
                labelRect.left = getChartStartX() + 1;
                labelRect.right = labelRect.left + textWidth;
            }
            // The right clamp runs after the left one, so a box wider than the chart ends up
            // aligned to the right edge.
            if (labelRect.right >= getChartWidth()) {
                labelRect.right = getChartWidth() - 1;
                labelRect.left = labelRect.right - textWidth;
            }
        }
        // Corner radius is 3px; the returned rect positions the caller's text baseline.
        canvas.drawRoundRect(labelRect, 3, 3, rectPaint);
        return labelRect;
    }


    /**
     * Must be non-null because the shared listener is registered on it at once.
     */
    public void setKlineChartView(KlineChartView klineChartView) {
        this.klineChartView = klineChartView;
        this.klineChartView.setOnIndicatorUpdateListener(indicatorUpdateListener);
    }

    public void setStockChartView(StockChartView stockChartView) {
        this.stockChartView = stockChartView;
        this.stockChartView.setOnIndicatorUpdateListener(indicatorUpdateListener);
    }

    /**
     * Notifies the listener but does not redraw; the host calls refresh or invalidate itself.
     */
    public void setIsOnPress(boolean isOnPress) {
        this.pressed = isOnPress;
        if (valueUpdateListener != null) {
            valueUpdateListener.onValueUpdate(pressed, getChartType());
        }
    }

    public boolean isOnPress() {
        return pressed;
    }

    /**
     * Notifies with the current press state, so callers that change both values should call
     * setIsOnPress first; unlike this setter, setPressEventY sends no notification.
     */
    public void setPressEventX(float pressEventX) {
        this.pressEventX = pressEventX;
        if (valueUpdateListener != null) {
            valueUpdateListener.onValueUpdate(pressed, getChartType());
        }
    }

    public float getPressEventX() {
        return pressEventX;
    }

    public void setPressEventY(float pressEventY) {
        this.pressEventY = pressEventY;
    }

    public ChartStock getStock() {
        return stock;
    }

    /**
     * Does not redraw; until a stock is set, onDraw draws nothing.
     */
    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public void setOnLongPressValueUpdateListener(OnValueUpdateListener valueUpdateListener) {
        this.valueUpdateListener = valueUpdateListener;
    }

    /**
     * Set by the host on move events and cleared only by drawKlineMask, so it has no effect on the
     * time-sharing chart.
     */
    private boolean actionMove = false;

    public void setActionMove(boolean actionMove) {
        this.actionMove = actionMove;
    }

    /**
     * Fired from the setters and from the shared indicator listener.
     */
    public interface OnValueUpdateListener {
        /**
         * 数据更新
         */
        void onValueUpdate(boolean isOnPress, int chartType);
    }

    /**
     * The field initializer runs after the superclass constructor, so getContext is available;
     * 22dp is the height of every exit-rights and transaction row.
     */
    private float rowHeight = ChartUtils.dpToPx(getContext(), 22);

    /**
     * Simple mode detaches the shared listener only from stockChartView; the K-line chart keeps
     * it, and leaving simple mode does not reattach it.
     */
    @Override
    public void setSimpleMode(boolean simple) {
        super.setSimpleMode(simple);

        if (simple) {
            if (stockChartView != null) {
                stockChartView.setOnIndicatorUpdateListener(null);
            }
        }
    }

    /**
     * Does not redraw; the next onDraw picks the new type.
     */
    public void setChartType(int type) {
        this.chartType = type;
    }


    public int getChartType() {
        return chartType;
    }

    /**
     * 多指标
     */
    @Override
    public ArrayList<CharSequence> getIndicatorValues(int selectIndex, Boolean b1) {
        // This view holds no indicator data; drawIndicatorLabels and drawValueLabel query the
        // linked chart through getCurrentChartView instead.
        return null;
    }

    /**
     * 多指标
     */
    @Override
    public int getIndexByX(float pressEndX) {
        // Index lookups for crosshairs go to the linked chart's getIndexByX.
        return 0;
    }

    /**
     * 多指标
     */
    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        return null;
    }

    /**
     * 多指标
     */
    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        return null;
    }

    /**
     * 多指标
     */
    @Override
    public int getMultiAuxNum() {
        // Loops over auxiliary charts use the linked chart's count, not this zero.
        return 0;
    }
}
