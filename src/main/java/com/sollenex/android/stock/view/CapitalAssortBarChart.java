/*
 * Draws grouped vertical bars for one or more data sets. Bars either sit on a middle zero line
 * over a range made symmetric around zero, or, in absolute-value mode, rise from a bottom
 * baseline. drawData sets the zero line, takes the range from the first data set and calls
 * drawBars once per data set. drawBars places each bar with computeBarX, colors it by index from
 * the saved stock color preference and can write its value beside it. drawXLabels centers labels
 * with the same position formula. drawBars records each bar's left edge in barXPositions, which
 * onTouchEvent uses to turn a tap into a bar index for the click listener.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollenex.android.R;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.util.ChartUtils;
import com.sollenex.chart.view.BarLineChartBase;

import java.util.ArrayList;
import java.util.List;

public class CapitalAssortBarChart extends BarLineChartBase {

    /**
     * Pixel Y of the baseline; updateZeroLine recomputes it at the start of every drawData.
     */
    private float zeroLine=0.0f;
    private float barOriginY=0.0f;
    private PointF lastTouchPoint=new PointF();
    //bar之间的间距
    private float barSpace=0.0f;

    /**
     * Horizontal inset applied to both sides of the plot before bars and labels are placed.
     */
    private float barSidePace=0.0f;
    //bar组之间的间距
    private float groupSpace=0.0f;
    //bar的宽度
    private float barWidth=0.0f;

    /**
     * Extra gap subtracted for bars at index 3 and above, which sets the first three bar positions
     * apart from the rest.
     */
    private float middleSpace = 0;

    private boolean negativeColored = false;

    private boolean drawValueText = false;
    
    private ValueFormatter valueFormatter;
    
    private int valueTextColor;
    
    private OnBarClickListener barClickListener;
    
    private int maxXLabelLength;

    /**
     * When set, values are drawn as magnitudes from a bottom baseline and no symmetric range is
     * forced.
     */
    private boolean absoluteValues = false;

    /**
     * Left edge of every bar drawn in the last pass, in drawing order across data sets; it is
     * rebuilt on each drawData and searched by findBarIndex.
     */
    private List<Float> barXPositions = new ArrayList<>();

    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    private float[] touchDownPos = new float[2];
    
    private int textColor = Color.BLACK;

    public CapitalAssortBarChart(Context context) {
        super(context);
    }
    
    public CapitalAssortBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalAssortBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }
    
    @Override
    protected void drawData(Canvas canvas, Rect rect) {

        int listSize=chartData.getDataSets().size();
        
        updateZeroLine(rect);

        float min = getMin();
        float max = getMax();

        //正负值对称
        if(Math.abs(min)!=Math.abs(max) || min==max)
        {
            // Outside absolute mode, the range becomes symmetric so that value 0 lands on the
            // middle zero line: min -30 and max 20 become -30 and 30, min 5 and max 12 become -12
            // and 12, and min = max = 5 becomes -5 and 5.
            if (!absoluteValues) {
                if(Math.abs(min)>Math.abs(max))
                {
                    max=Math.abs(min);

                }else
                {
                    min=-Math.abs(max);
                }
            }
        }
        // Insets the bar area by the side padding; in absolute mode the top also drops 11dp,
        // leaving room for value text above the tallest bar.
        Rect clipRect = new Rect(rect);
        clipRect.left += getBarSidePace();
        clipRect.right -= getBarSidePace();
        
        //绝对值前面留出空隙
        if (absoluteValues)
            clipRect.top += (int) ChartUtils.dpToPx(getContext()
                    , 11);
        
        
        // A new list is made before drawing so taps are matched only against the bars of this
        // frame.
        barXPositions = new ArrayList<>();
        // In reversed mode data sets are drawn from last to first, but the slot index still counts
        // up from 0, so the last set takes slot 0 in each group.
        if (reversed) {
            for (int i = listSize; i > 0; i--) {
                drawBars(canvas, clipRect, (BarDataSet) chartData.getDataSets().get(i-1), min, max, listSize - i);
                
            }
        } else {
            for (int i = 0; i < listSize; i++) {
                drawBars(canvas, clipRect, (BarDataSet) chartData.getDataSets().get(i), min, max, i);
            }
        }

    }
    
    /**
     * Scans only the first data set and takes magnitudes in absolute mode; getMax below does the
     * same.
     */
    private float getMin() {
        float min = Float.MAX_VALUE;
        BarDataSet ds = (BarDataSet) chartData.getDataSets().get(0);
        for (int i = 0; i < ds.getEntries().size(); i ++) {
            float f = ((BarEntry) ds.getEntries().get(i)).getValue();
            if (absoluteValues)
                f = Math.abs(f);
            if (f < min)
                min = f;
        }
        return min;
    }
    
    private float getMax() {
        float max = Float.MIN_VALUE;
        BarDataSet ds = (BarDataSet) chartData.getDataSets().get(0);
        for (int i = 0; i < ds.getEntries().size(); i ++) {
            float f = ((BarEntry) ds.getEntries().get(i)).getValue();
            if (absoluteValues)
                f = Math.abs(f);
            if (f > max)
                max = f;
        }
        return max;
    }

    /**
     * Draws one data set's bars in slot itemIdx of each group; top and bottom are pixel Ys, and
     * each bar spans from zeroLine toward its scaled value.
     */
    private void drawBars(Canvas canvas, Rect clipRect, BarDataSet dataSet,float min,float max, int itemIdx)
    {
        for (int i = 0; i < dataSet.getEntries().size(); i++) {

            float top=0.0f;
            float bottom=0.0f;
            BarEntry item= (BarEntry) dataSet.getEntries().get(i);

            paint.setStyle(Paint.Style.FILL);

            paint.setColor(dataSet.getColor());

            if (negativeColored && item.getValue() < 0)
                paint.setColor(dataSet.getNegativeColor());

            float barRight = computeBarX(clipRect.right, i,chartData.getDataSets().size(), itemIdx);
            float barLeft = barRight - getBarWidth();
            barXPositions.add(barLeft);
            float value = item.getValue();
            
            if (absoluteValues)
                value = Math.abs(value);
            
            // In absolute mode the height is value / max of the full height, so the largest bar
            // reaches the top. Otherwise the value maps linearly from min at the bottom to max at
            // the top. Example: height 200, min -30, max 30 and value 15 give top = bottom -
            // 200*45/60 = bottom - 150, which is 50 px above the middle line.
            if (value > 0) {//正值
                bottom = zeroLine;
                if (absoluteValues)
                    top = clipRect.bottom - clipRect.height() * value / max;
                else
                    top = clipRect.bottom - clipRect.height() * (value - min) / (max - min);
                //绝对值模式下保证柱子的最小高度
                if (absoluteValues) {
                    // Positive bars get at least 5dp of height in absolute mode, so small values
                    // stay visible.
                    float px = ChartUtils.dpToPx(getContext()
                            , 5);
                    if (bottom - top < px) {
                        top = bottom - px;
                    }
                }
            }
            
            else if (value == 0) {
                // A zero value is drawn as a 1dp sliver just above the zero line.
                bottom = zeroLine;
                top = zeroLine - ChartUtils.dpToPx(getContext(), 1);
            } else {//负值
                // Negative values hang down from the zero line, with the bottom placed by the same
                // linear map; when max equals min the bar stays flat on the zero line.
                bottom = zeroLine;
                top = zeroLine;
                //全部相等时用 #666666
                if ((max == 0 && min == 0) || (max == min)) {
                    paint.setColor(Color.parseColor("#666666"));
                } else {
                    bottom = clipRect.bottom - clipRect.height() * (value - min) / (max - min);
                }
            }
            
            // The fill color is picked by bar index through getBarColor immediately before the
            // rectangle is drawn.
            paint.setColor(getBarColor(i, item));
            canvas.drawRect(barLeft, top, barRight, bottom, paint);
            
            // In absolute mode the text sits just above the bar top. Otherwise a negative value is
            // labelled above the zero line and any other value below it, so the text lands on the
            // side of the axis opposite the bar.
            if (drawValueText) {
                float y;
                int px = (int) ChartUtils.dpToPx(getContext(), 11);
                if (absoluteValues)
                    //绝对值标注在柱状图上方
                    y = top - px / 2 - 3;
                else if (item.getValue() < 0)
                    y = top - 15;
                else
                    y = bottom + px + 10;
                
                paint.setTextSize(px);
                paint.setTextAlign(Paint.Align.LEFT);
                // The text shows the magnitude with two decimals, unless a ValueFormatter is set.
                String aStr = String.format("%.2f", Math.abs(item.getValue()));
                if (valueFormatter != null)
                    aStr = valueFormatter.format(Math.abs(item.getValue()));
                
                ChartInitializer.initPaint(paint);
                
                paint.setColor(textColor);
                Rect r = new Rect();
                paint.getTextBounds(aStr, 0, aStr.length(), r);
                // Centers the text over the bar using its measured width.
                canvas.drawText(aStr, (barLeft+barRight)/2 - r.width()/2, y, paint);
            }
        }
    }
    /**
     * In absolute mode the baseline is the bottom edge of the rect; otherwise it is the rect's
     * vertical middle.
     */
    private void updateZeroLine(Rect clipRect) {
        if (absoluteValues)
            //绝对值零轴在图的最下方
            zeroLine = clipRect.top + clipRect.height();
        else
        zeroLine=clipRect.top+clipRect.height()/2;
    }

    
    /**
     * Draws one label per x index, centered under the last slot of its group (barId = data set
     * count - 1), 1.2 text heights below the plot.
     */
    @Override
    protected void drawXLabels(Canvas canvas, Rect clipRect)
    {
        float textHeight=ChartUtils.getTextHeight(labelRenderer.getTextPaint(), "A");

        Rect tmpRect = new Rect(clipRect);
        tmpRect.left += getBarSidePace();
        tmpRect.right -= getBarSidePace();
        BarDataSet dataSet = (BarDataSet) chartData.getDataSets().get(0);
        for (int i = 0; i < xLabels.size(); i++) {

            float barRight = computeBarX(tmpRect.right, i,chartData.getDataSets().size(), chartData.getDataSets().size()-1);
            paint.setStyle(Paint.Style.FILL);

            String xLabel=xLabels.get(i);

            // Labels longer than the limit keep limit-1 characters plus "...": with a limit of 4,
            // "ABCDEF" becomes "ABC...". A limit of 0 turns truncation off.
            if(maxXLabelLength!=0 && xLabel.length()>maxXLabelLength)
            {
                xLabel=xLabel.substring(0,maxXLabelLength-1)+"...";
            }
                        
            Rect r=new Rect();
            
            labelRenderer.getTextPaint().getTextBounds(xLabel,0,xLabel.length(),r);
            float xPos = (barRight + (barRight - getBarWidth()))/2  - r.width()/2;
            labelRenderer.getTextPaint().setColor(textColor);
            canvas.drawText(xLabel, xPos, tmpRect.bottom + textHeight*1.2f, labelRenderer.getTextPaint());
        }
    }
    
    /**
     * Returns a bar's right edge, measured leftward from right, so index 0 is the rightmost group.
     * Each index step moves by barCount widths plus one group space and one bar space, and each
     * slot step by one width plus one bar space; index 3 and above also subtracts middleSpace.
     * Example: right 300, width 10, bar space 2, group space 8, two sets, index 1 and slot 0 give
     * 300-20-8-2 = 270.
     */
    private float computeBarX(float right, int index, int barCount, int barId) {
        if (index < 3)
            return right - barCount * (getBarWidth() * index) - index * getGroupSpace() - index * getBarSpace() - (getBarSpace() * barId + getBarWidth() * barId);
        else
            return right - barCount * (getBarWidth() * index) - index * getGroupSpace() - index * getBarSpace() - (getBarSpace() * barId + getMiddleSpace() + getBarWidth() * barId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or recorded positions, the chart does not consume touches.
        if (barClickListener == null || barXPositions == null)
            return false;
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPos[0] = event.getX();
                touchDownPos[1] = event.getY();
                // Returning true on ACTION_DOWN is needed to receive the matching ACTION_UP.
                return true;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the press counts as a tap; the listener gets the bar
                // under x, or -1 when x falls in no bar.
                if (Math.sqrt(Math.pow(touchDownPos[0] - event.getX(), 2) + Math.pow(touchDownPos[1] - event.getY(), 2)) < 10) {
                    if (barClickListener != null)
                        barClickListener.onBarClick(this, findBarIndex(event.getX()));
                }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Returns the position in drawing order, not the entry index: with two data sets of three
     * entries, the first set's bars are 0-2 and the second's 3-5. Both edges are exclusive.
     */
    private int findBarIndex(float x) {
        for (int i = 0; i < barXPositions.size(); i++) {
            float r = barXPositions.get(i);
            if (x > r && x < r + barWidth)
                return i;
        }
        return -1;
    }
    
    
    /**
     * Picks one of six fixed colors by bar index 0-5, and reverses their order when the saved
     * stock color setting differs from the value that is also its default. Other indexes, a null
     * entry or a failed read fall back to the default color.
     */
    private int getBarColor(int barIndex,BarEntry entry) {
        if (entry != null) {
            try {
                SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());
                String colorSetting = spf.getString(getContext().getString(R.string.key_stock_color), getContext().getString(R.string.value_red_down_green_up));
                if (colorSetting.equals(getContext().getString(R.string.value_red_down_green_up))) {
                    switch (barIndex) {
                    case 0:
                        return Color.parseColor("#CF0004"); 
                    case 1:
                        return Color.parseColor("#F0191D");
                    case 2:
                        return Color.parseColor("#FF4044");
                    case 3:
                        return Color.parseColor("#07766E");
                    case 4:
                        return Color.parseColor("#018F56");
                    case 5:
                        return Color.parseColor("#04B233");
                    }
                } else {
                    switch (barIndex) {
                    case 0:
                        return Color.parseColor("#04B233");
                    case 1:
                        return Color.parseColor("#018F56");
                    case 2:
                        return Color.parseColor("#07766E");
                    case 3:
                        return Color.parseColor("#FF4044");
                    case 4:
                        return Color.parseColor("#F0191D");
                    case 5:
                        return Color.parseColor("#CF0004");
                    }
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Color.parseColor("#666666");//默认
    }
    
    public float getBarSpace() {
        return barSpace;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getGroupSpace() {
        return groupSpace;
    }

    public void setGroupSpace(float groupSpace) {
        this.groupSpace = groupSpace;
    }
    
    public void enableAbsoluteValues() {
        this.absoluteValues = true;
    }
    
    public void enableNegativeColor() {
        this.negativeColored = true;
    }

    public void setDrawValueText(boolean drawValueText) {
        this.drawValueText = drawValueText;
    }

    public void setSimpleBarChartValueTextFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public static interface OnBarClickListener {
        void onBarClick(CapitalAssortBarChart chart, int barIndex);
    }
    
    public static interface ValueFormatter {
        String format(float value);
    }
    
    public void setOnBarClickListener(OnBarClickListener listener) {
        this.barClickListener = listener;
    }

    /**
     * 设置X轴标签显示的最大长度
     * 
     * @param maxXLabelLength
     */
    public void setMaxXLabelTextLength(int maxXLabelLength) {
        this.maxXLabelLength = maxXLabelLength;
    }

    public float getMiddleSpace() {
        return middleSpace;
    }

    public void setMiddleSpace(float middleSpace) {
        this.middleSpace = middleSpace;
    }

    public float getBarSidePace() {
        return barSidePace;
    }

    public void setBarSidePace(float barSidePace) {
        this.barSidePace = barSidePace;
    }
    
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

}
