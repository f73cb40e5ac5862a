/*
 * Draws up to five bar slots and a yellow line with dots, scaled from the data passed to setData.
 * setData splits the bar lists into one or two series, records the extreme bar and line values,
 * and calls invalidate. Each onDraw then runs calculate, which picks one of three layouts from the
 * signs of the bar extremes (all negative, all positive or mixed), places the baseline and the
 * slot X positions, and sets the value-to-pixel scale. drawSeries walks the data from the last
 * item backwards, so the newest values fill the rightmost slots, and draws bars, line, dots and
 * finally value labels. With a second series, each slot holds two bars side by side, and the line
 * runs over the second one.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FinanceChartItemBean;
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FinanceChartView extends View {

    /**
     * Number of slots across the width. When there are more items than slots, the ones at the
     * front of the list are not drawn.
     */
    private int barCount = 5;

    private float labelPadding;
    /**
     * Slot X positions, rebuilt by computeBarArgs on every draw. barCenterXs is used for a single
     * series. barLeftXs and lineXs are used for the first and second series when lineItems holds
     * data, and in that case the line and its dots also use lineXs.
     */
    private ArrayList<Float> barLeftXs;
    private ArrayList<Float> barCenterXs;
    private ArrayList<Float> lineXs;
    private int mRedColor;

    /**
     * Pixel Y of value zero. It is set only in the mixed-sign layout; the other two layouts use
     * topMargin or bottomY as their baseline.
     */
    private int zeroY;

    private float topY;
    private float bottomY;
    private float leftX;
    private float rightX;

    /**
     * Vertical band for the line: the middle half of the view, independent of the bar scale.
     */
    private int chartTop;
    private int chartBottom;
    private int blueColor;
    private int yellowColor;

    private float viewWidth;
    private float viewHeight;
    /**
     * Largest and smallest bar values over both series. Their signs choose the layout, and
     * calculate, computeValueRange, drawZeroLine, addBarRect and drawLabel all test them the same
     * way, so those methods must stay in step.
     */
    private float maxValue;
    private float minValue;
    private float plotHeight;
    /**
     * Value span mapped onto plotHeight. Once computeValueRange has run it is never zero.
     */
    private float valueRange;

    private float barWidth;
    private float dotRadius;
    private int axisColor;
    private ArrayList<FinanceChartItemBean> items = new ArrayList<>();
    /**
     * Second bar series. When it is null or empty, drawSeries uses single-series mode.
     */
    private ArrayList<FinanceChartItemBean> lineItems;
    private float topMargin;
    /**
     * Extremes of the line values. When there are line values, setData stretches them apart if
     * they are equal, so the line scale in drawSeries stays finite.
     */
    private float maxLineValue;
    private float minLineValue;
    private float minBarValue;
    private float maxBarValue;
    private float minSecondaryValue;
    private float maxSecondaryValue;

    public FinanceChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    public FinanceChartView(Context context) {
        this(context, null);
    }

    public FinanceChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colours: blue for the first series' bars and labels, red for the second series, yellow for
     * the line and dots, and a theme colour for the baseline.
     */
    private void initResources() {
        axisColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        blueColor = getContext().getResources().getColor(R.color.blu_level3);
        yellowColor = getContext().getResources().getColor(R.color.colorFFB834);
        mRedColor = getContext().getResources().getColor(R.color.red);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculate();
        drawZeroLine(canvas);
        drawSeries(canvas);
    }

    private void calculate() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        leftX = 0;
        rightX = viewWidth;
        topMargin = DisplayUtils.dipToPxFloat(10);
        labelPadding = DisplayUtils.dipToPxFloat(20);
        barWidth = DisplayUtils.dipToPxFloat(16);
        dotRadius = DisplayUtils.dipToPxFloat(3);
        // The line band runs from a quarter of the height down to three quarters of it.
        chartTop = getHeight() / 4;
        chartBottom = getHeight() - chartTop;

        // All-negative bars hang from a baseline at topMargin, and all-positive bars rise to one
        // at viewHeight - topMargin. labelPadding is kept on the side the bars grow toward, so
        // their labels fit.
        if (maxValue < 0) {
            //全部为负值
            topY = topMargin;
            bottomY = viewHeight - labelPadding;
            plotHeight = bottomY - topY;
        } else if (minValue > 0) {
            //全部为正值
            topY = labelPadding;
            bottomY = viewHeight - topMargin;
            plotHeight = bottomY - topY;
        } else {
            topY = labelPadding;
            bottomY = viewHeight - labelPadding;
            plotHeight = bottomY - topY;
            // Zero lies maxValue units below topY. Example: height 200 px and labelPadding 20 px
            // give plotHeight 160; with max 30 and min -10 that is 4 px per unit, so zeroY = 4 *
            // 30 + 20 = 140. When both extremes are 0, zero goes to bottomY.
            zeroY = (int) (maxValue == minValue ? bottomY : plotHeight / (maxValue - minValue) * maxValue + labelPadding);
        }

        computeBarArgs();
        computeValueRange();

    }

    /**
     * 计算出每根柱子中心的X坐标
     */
    private void computeBarArgs() {
        barCenterXs = new ArrayList<>();
        barLeftXs = new ArrayList<>();
        lineXs = new ArrayList<>();
        // Slot width is width / 5 less 1 dp. Example at density 1 with width 500 px: barRegion is
        // 99, slot 0 has its centre at 49.5, its first bar at 29.75 and its second bar at 69.25.
        // Each pair sits a quarter slot either side of the centre, pulled in by 5 dp.
        float barRegion = viewWidth / barCount - DisplayUtils.dipToPxFloat(1);
        for (int i = 0; i < barCount; i++) {
            barCenterXs.add(barRegion / 2 + i * barRegion);
            barLeftXs.add(barRegion / 2 - barRegion / 4 + DisplayUtils.dipToPxFloat(5) + i * barRegion);
            lineXs.add(barRegion / 2 + barRegion / 4 - DisplayUtils.dipToPxFloat(5) + i * barRegion);
        }
    }

    /**
     * y轴值范围
     */
    private void computeValueRange() {
        // In the one-sign layouts bars grow from the baseline, so the span is the largest
        // magnitude. Example: max -5 and min -20 give 20, and the -20 bar fills plotHeight. In the
        // mixed layout the span is max minus min, with 0 replaced by 1 so drawSeries never divides
        // by zero.
        if (maxValue < 0 || minValue > 0) {
            float maxAbsValue = Math.abs(maxValue);
            float minAbsValue = Math.abs(minValue);
            valueRange = Math.abs(maxAbsValue > minAbsValue ? maxValue : minValue);
        } else {
            valueRange = maxValue - minValue;
            if (valueRange == 0) {
                valueRange = 1;
            }
        }
    }

    /**
     * 画出0点，即x轴
     */
    private void drawZeroLine(Canvas canvas) {
        //x轴画笔
        Paint axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(1);
        axisPaint.setStyle(Paint.Style.STROKE);
        // The baseline follows the same three cases as addBarRect and is inset 1 px at each end.
        if (maxValue < 0) {
            //全部为负值
            canvas.drawLine((int) leftX + 1, topMargin, (int) rightX - 1, topMargin, axisPaint);
        } else if (minValue > 0) {
            //全部为正值
            canvas.drawLine((int) leftX + 1, (int) bottomY, (int) rightX - 1, (int) bottomY, axisPaint);
        } else {
            //x轴
            canvas.drawLine((int) leftX + 1, zeroY, (int) rightX - 1, zeroY, axisPaint);
        }
    }

    /**
     * 画柱子、折线和文字
     */
    private void drawSeries(Canvas canvas) {
        float lableTextSize = ChartUtils.dipToPx(getContext(), 10);
        Paint lineTextPaint = createPaint((int) lableTextSize, blueColor);
        Paint secondLabelPaint = createPaint((int) lableTextSize, mRedColor);

        Paint axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(1);
        axisPaint.setStyle(Paint.Style.STROKE);

        Paint barPaint = new Paint();
        barPaint.setColor(blueColor);
        barPaint.setStrokeWidth(1);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);

        Paint secondBarPaint = new Paint();
        secondBarPaint.setColor(mRedColor);
        secondBarPaint.setStrokeWidth(1);
        secondBarPaint.setAntiAlias(true);
        secondBarPaint.setStyle(Paint.Style.FILL);

        Paint indexLinePaint = new Paint();
        indexLinePaint.setColor(yellowColor);
        indexLinePaint.setStrokeWidth(3);
        indexLinePaint.setStyle(Paint.Style.STROKE);
        indexLinePaint.setAntiAlias(true);   // 使画笔的边缘平滑

        Paint indexLineDotPaint = new Paint();
        indexLineDotPaint.setColor(yellowColor);
        indexLineDotPaint.setStrokeWidth(1);
        indexLineDotPaint.setStyle(Paint.Style.FILL);
        indexLineDotPaint.setAntiAlias(true);

        Path barPath = new Path();
        Path secondBarPath = new Path();
        Path indexLinePath = new Path();
        float yUpPos;
        // Pixels per value unit for bars, so yUpPos is signed and negative for negative values.
        // lineRegionSize maps the line range onto chartTop..chartBottom.
        float yUpRegionSize = plotHeight / valueRange;
        float lineRegionSize = (chartBottom - chartTop) / Math.abs(maxLineValue - minLineValue);
        if (lineItems != null && lineItems.size() > 0) {
            int barIndex = items.size() - 1;
            int linItemIndex = lineItems.size() - 1;
            int leftIndex = barLeftXs.size() - 1;
            int lineIndex = lineXs.size() - 1;
            /*第一组柱子*/
            for (; barIndex >= 0; barIndex--, leftIndex--) {
                FinanceChartItemBean item = items.get(barIndex);
                if (leftIndex < 0)
                    break;
                float centerX = barLeftXs.get(leftIndex);
                if (item.kindle != null) {
                    yUpPos = item.kindle * yUpRegionSize;
                    addBarRect(barPath, centerX, yUpPos);
                }
            }


            // All bars of a series are gathered into one Path and drawn with a single call.
            canvas.drawPath(barPath, barPaint);
            /*第二组柱子和折线*/
            for (; linItemIndex >= 0; linItemIndex--, lineIndex--) {
                FinanceChartItemBean item = lineItems.get(linItemIndex);
                if (lineIndex < 0)
                    break;
                float centerX = lineXs.get(lineIndex);
                if (item.kindle != null) {
                    yUpPos = item.kindle * yUpRegionSize;
                    addBarRect(secondBarPath, centerX, yUpPos);

                    // In this mode a line point is added only where the item also has a bar value.
                    // The path starts at the rightmost point and runs left.
                    if (item.line != null) {
                        // Line values are measured up from minLineValue, so minLineValue lands on
                        // chartBottom and maxLineValue on chartTop.
                        float lineY = Math.abs(item.line - minLineValue) * lineRegionSize;
                        if (indexLinePath.isEmpty()) {
                            indexLinePath.moveTo(centerX, chartBottom - lineY);
                        } else {
                            indexLinePath.lineTo(centerX, chartBottom - lineY);
                        }
                    }
                }
            }

            canvas.drawPath(secondBarPath, secondBarPaint);
            canvas.drawPath(indexLinePath, indexLinePaint);

            // The loops above used up these indexes, so they are reset. barIndex and leftIndex are
            // read only by the label loop after the dots.
            barIndex = items.size() - 1;
            linItemIndex = lineItems.size() - 1;
            leftIndex = barLeftXs.size() - 1;
            lineIndex = lineXs.size() - 1;

            //  画点
            for (; linItemIndex >= 0; linItemIndex--, lineIndex--) {
                FinanceChartItemBean item = lineItems.get(linItemIndex);
                if (lineIndex < 0)
                    break;
                float centerX = lineXs.get(lineIndex);
                if (item.line != null) {
                    float lineY = Math.abs(item.line - minLineValue) * lineRegionSize;
                    canvas.drawCircle(centerX, chartBottom - lineY, dotRadius, indexLineDotPaint);
                }

            }
            /*第一组柱子数值*/
            for (; barIndex >= 0; barIndex--, leftIndex--) {
                FinanceChartItemBean item = items.get(barIndex);
                if (leftIndex < 0)
                    break;
                float centerX = barLeftXs.get(leftIndex);

                if (item.kindle != null) {
                    yUpPos = item.kindle * yUpRegionSize;
                    drawLabel(canvas, lableTextSize, lineTextPaint, item, centerX, yUpPos);
                }
            }
            // The dots loop consumed the second series' indexes, so they are reset before its
            // labels.
            linItemIndex = lineItems.size() - 1;
            lineIndex = lineXs.size() - 1;
            /*第二组柱子数值*/
            for (; linItemIndex >= 0; linItemIndex--, lineIndex--) {
                FinanceChartItemBean item = lineItems.get(linItemIndex);
                if (lineIndex < 0)
                    break;
                float centerX = lineXs.get(lineIndex);
                if (item.kindle != null) {
                    yUpPos = item.kindle * yUpRegionSize;
                    drawLabel(canvas, lableTextSize, secondLabelPaint, item, centerX, yUpPos);
                }
            }
        } else { // 画柱

            // Single series: bars sit at the slot centres and the line passes through the same
            // centres, including line points only for items that have a bar value.
            int barIndex = items.size() - 1;
            int centerIndex = barCenterXs.size() - 1;

            for (; barIndex >= 0; barIndex--, centerIndex--) {
                FinanceChartItemBean item = items.get(barIndex);

                if (centerIndex < 0)
                    break;
                float centerX = barCenterXs.get(centerIndex);

                if (item.kindle != null) {
                    yUpPos = item.kindle * yUpRegionSize;
                    addBarRect(barPath, centerX, yUpPos);
                    if (item.line != null) {
                        float lineY = Math.abs(item.line - minLineValue) * lineRegionSize;
                        if (indexLinePath.isEmpty()) {
                            indexLinePath.moveTo(centerX, chartBottom - lineY);
                        } else {
                            indexLinePath.lineTo(centerX, chartBottom - lineY);
                        }
                    }
                }

            }

            canvas.drawPath(barPath, barPaint);

            canvas.drawPath(indexLinePath, indexLinePaint);

            barIndex = items.size() - 1;
            centerIndex = barCenterXs.size() - 1;
            //  画点
            for (; barIndex >= 0; barIndex--, centerIndex--) {
                FinanceChartItemBean item = items.get(barIndex);

                if (centerIndex < 0)
                    break;
                float centerX = barCenterXs.get(centerIndex);
                if (item.line != null) {
                    float lineY = Math.abs(item.line - minLineValue) * lineRegionSize;
                    canvas.drawCircle(centerX, chartBottom - lineY, dotRadius, indexLineDotPaint);
                }
            }

            int labelIndex = items.size() - 1;
            int labelCenterIndex = barCenterXs.size() - 1;
            /*画柱子数值*/
            for (; labelIndex >= 0; labelIndex--, labelCenterIndex--) {
                FinanceChartItemBean item = items.get(labelIndex);
                if (labelCenterIndex < 0)
                    break;
                float centerX = barCenterXs.get(labelCenterIndex);
                if (item.kindle != null) {
                    yUpPos = item.kindle * yUpRegionSize;
                    drawLabel(canvas, lableTextSize, lineTextPaint, item, centerX, yUpPos);
                }
            }
        }

    }

    private void addBarRect(Path barPath, float centerX, float upPos) {
        // upPos is the signed pixel height of the bar, and each rect is given with its smaller Y
        // first. All negative: the bar hangs from topMargin down by -upPos. All positive: it rises
        // from bottomY. Mixed: it grows up or down from zeroY according to its sign.
        if (maxValue < 0) {
            //全部为负值
            barPath.addRect(centerX - barWidth / 2, topMargin, centerX + barWidth / 2, topMargin - upPos, Path.Direction.CW);
        } else if (minValue > 0) {
            //全部为正值
            barPath.addRect(centerX - barWidth / 2, bottomY - upPos, centerX + barWidth / 2, bottomY, Path.Direction.CW);
        } else {
            if (upPos < 0) {
                barPath.addRect(centerX - barWidth / 2, zeroY, centerX + barWidth / 2, zeroY - upPos, Path.Direction.CW);
            } else {
                barPath.addRect(centerX - barWidth / 2, zeroY - upPos, centerX + barWidth / 2, zeroY, Path.Direction.CW);

            }
        }
    }

    private void drawLabel(Canvas canvas, float lableTextSize, Paint lineTextPaint, FinanceChartItemBean item, float centerX, float upPos) {
        String text = formatValue(2, item.info);
        // The label goes labelPadding / 5 past the tip of a downward bar or labelPadding / 3 above
        // the tip of an upward bar. It is then shifted down by half the text size, using the same
        // three cases as addBarRect.
        float startY = maxValue < 0 ? topMargin - upPos + labelPadding / 5 + lableTextSize / 2 :
                minValue > 0 ? bottomY - upPos - labelPadding / 3 + lableTextSize / 2 :
                        upPos < 0 ? zeroY - upPos + labelPadding / 5 + lableTextSize / 2 :
                                zeroY - upPos - labelPadding / 3 + lableTextSize / 2;
        // Centred on the bar by subtracting half the measured text width.
        canvas.drawText(text, centerX - lineTextPaint.measureText(text) / 2, startY, lineTextPaint);
    }

    public ArrayList<FinanceChartItemBean> getData() {
        // Returns the internal list itself, which setData clears and refills in place, so callers
        // see later updates.
        return items;
    }


    public void setData(FinanceShowBean entities) {
            // Precondition: there is at least one bar list, and the first line list has at least
            // as many entries as each bar list read below; otherwise get throws
            // IndexOutOfBoundsException.
            List<List<Float>> infos = entities.getyBarDatas();
        List<List<Float>> infos1 = entities.getyLineDatas();
        ArrayList<FinanceChartItemBean> items = new ArrayList<>();
        ArrayList<FinanceChartItemBean> lineitems = new ArrayList<>();
        // More than one bar list means two series, and only the first two bar lists are read.
        if(infos.size()>1){
                for (int i = 0; i < infos.get(0).size(); i++) {
                    // Each item is built from the i-th value of the bar list, passed twice, and
                    // the i-th value of the first line list. Null entries are kept so positions
                    // stay aligned with the slots.
                    items.add(new FinanceChartItemBean(infos.get(0).get(i), infos1.get(0).get(i),infos.get(0).get(i)));
                }
                this.items.clear();
                this.items.addAll(items);

               if(infos.size()>1&&infos.get(1)!=null&&infos.get(1).size()>0){
                   for (int i = 0; i < infos.get(1).size(); i++) {
                    lineitems.add(new FinanceChartItemBean(infos.get(1).get(i), infos1.get(0).get(i),infos.get(1).get(i)));
                }

                }
                // lineItems gets a new list on every call. It is empty when the second bar list is
                // null or empty, which drawSeries treats as single-series mode.
                lineItems=lineitems;

            ArrayList<Float> info1 = new ArrayList<>();
            for (int i = 0; i < infos.get(0).size(); i++) {
                if(infos.get(0).get(i)!=null){
                    info1.add(infos.get(0).get(i));
                }
            }
            // Bar extremes ignore nulls. If every value is null, the fields keep the values from
            // an earlier call.
            if (info1.size() > 0) {
                minBarValue = Collections.min(info1);
                maxBarValue = Collections.max(info1);
            }
               ArrayList<Float> info2 = new ArrayList<>();
               if(infos.get(1)!=null){
                   for (int i = 0; i < infos.get(1).size(); i++) {
                       if(infos.get(1).get(i)!=null){
                           info2.add(infos.get(1).get(i));
                       }
                   }
                   if (info2.size() > 0) {
                       minSecondaryValue = Collections.min(info2);
                       maxSecondaryValue = Collections.max(info2);
                   }
               }

            // The combined extremes decide the layout. Example: a first series of 2..8 and a
            // second of -3..5 give min -3 and max 8, so the mixed layout is used.
            maxValue = Math.max(maxBarValue, maxSecondaryValue);
            minValue = Math.min(minBarValue, minSecondaryValue);
        }else {
            for (int i = 0; i < infos.get(0).size(); i++) {
                items.add(new FinanceChartItemBean(infos.get(0).get(i), infos1.get(0).get(i),infos.get(0).get(i)));
            }

            this.items.clear();
            this.items.addAll(items);
            lineItems = null;
                // Single series: the extremes come from the first bar list alone, nulls ignored.
                if(infos.get(0).size()>0){
                    ArrayList<Float> info1 = new ArrayList<>();
                    for (int i = 0; i < infos.get(0).size(); i++) {
                        if(infos.get(0).get(i)!=null){
                            info1.add(infos.get(0).get(i));
                        }
                    }
                    if (info1.size() > 0) {
                        minValue = Collections.min(info1);
                        maxValue = Collections.max(info1);
                    }

                }
        }
        // In both modes the line extremes come from the first line list, nulls ignored.
        if (infos1.get(0).size() > 0) {
            ArrayList<Float> info2 = new ArrayList<>();
            for (int i = 0; i < infos1.get(0).size(); i++) {
                    if(infos1.get(0).get(i)!=null){
                        info2.add(infos1.get(0).get(i));
                    }

                }
            if (info2.size() > 0) {
                this.minLineValue = Collections.min(info2);
                this.maxLineValue = Collections.max(info2);
            }
            // A flat line would make the line scale in drawSeries divide by zero, so the range is
            // stretched to 0, or to 1 when all values are 0. For example, all values 5 give min 0
            // and max 5, and every point sits at chartTop.
            if (minLineValue == maxLineValue) {
                if (maxLineValue > 0) {
                    this.minLineValue = 0;
                } else if (minLineValue < 0) {
                    this.maxLineValue = 0;
                } else {
                    this.maxLineValue = 1;
                }
            }
        }
        // The redraw this schedules recomputes the whole layout from the new values.
        invalidate();
    }


    /**
     * 创建文字画笔
     */
    private Paint createPaint(int textSize, int color) {
        Paint p = new Paint();
        TypefaceUtil.applyToPaint(p);
        p.setAntiAlias(true);
        p.setColor(color);
        p.setTextAlign(Paint.Align.LEFT);
        p.setTextSize(textSize);
        return p;
    }

    /**
     * patternLength 2 builds "###########0.00" and 0 builds "###########0", so at least one
     * integer digit is always shown. Example: 3.14159 gives "3.14" and 0.5 gives "0.50".
     */
    public String formatValue(int patternLength, float value) {
        StringBuilder tempPattern = new StringBuilder();
        for (int i = 0; i < patternLength; i++) {
            if (i == 0) tempPattern.append(".");
            tempPattern.append("0");
        }
        String pattern = "###########0" + tempPattern.toString();
        return new DecimalFormat(pattern).format(value);
    }
}
