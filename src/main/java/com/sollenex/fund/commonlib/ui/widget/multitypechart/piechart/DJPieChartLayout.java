package com.sollenex.fund.commonlib.ui.widget.multitypechart.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.fund.commonlib.model.chart.ChartLabel;
import com.sollenex.fund.commonlib.model.chart.PieChartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring chart with labels: one arc per slice, in proportion to its share, the labels stacked in the
 * middle of the ring and, in label mode, each slice's name (and share, for the percent tag type)
 * next to the middle of its arc.
 */
public class DJPieChartLayout extends View {

    public enum TAG_SHOW_MODE {MODE_LABLE}

    public enum TAG_TYPE {TYPE_PERCENT}

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private List<PieChartBean> beans = new ArrayList<>();
    private List<ChartLabel> labels = new ArrayList<>();
    private int ringWidth = 40;
    private int textSpace;
    private int lineLength;
    private int outSpace;
    private TAG_SHOW_MODE tagMode;
    private TAG_TYPE tagType;

    public DJPieChartLayout(Context context) {
        this(context, null);
    }

    public DJPieChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
    }

    /** Distance between a slice's tag and its guide line. */
    public void setTextSpace(int textSpace) {
        this.textSpace = textSpace;
    }

    /** Length of the guide line from the ring to a slice's tag. */
    public void setLineLenth(int lineLength) {
        this.lineLength = lineLength;
    }

    /** Distance between the ring and the guide lines. */
    public void setOutSpace(int outSpace) {
        this.outSpace = outSpace;
    }

    public void setTagModul(TAG_SHOW_MODE mode) {
        this.tagMode = mode;
    }

    public void setTagType(TAG_TYPE type) {
        this.tagType = type;
    }

    /** Debug drawing of the layout bounds: this chart has none. */
    public void setDebug(boolean debug) {
    }

    /** The loading animation before data: this chart shows none. */
    public void setLoading(boolean loading) {
    }

    public void setChartData(List<PieChartBean> beans, List<ChartLabel> labels) {
        this.beans = beans == null ? new ArrayList<PieChartBean>() : beans;
        this.labels = labels == null ? new ArrayList<ChartLabel>() : labels;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tagRoom = tagMode == null ? 0 : outSpace + lineLength + textSpace + 12 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - tagRoom - ringWidth / 2f;
        if (radius <= 0) {
            return;
        }
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(ringWidth);
        double total = 0;
        for (PieChartBean bean : beans) {
            total += bean.percent;
        }
        float start = -90;
        for (PieChartBean bean : beans) {
            float sweep = total <= 0 ? 0 : (float) (bean.percent / total * 360);
            arcPaint.setColor(bean.color);
            canvas.drawArc(ring, start, sweep, false, arcPaint);
            if (tagMode == TAG_SHOW_MODE.MODE_LABLE && sweep > 0) {
                double middle = Math.toRadians(start + sweep / 2);
                float tagRadius = radius + ringWidth / 2f + outSpace + lineLength + textSpace;
                String tag = tagType == TAG_TYPE.TYPE_PERCENT
                        ? String.format("%s %.2f%%", bean.name, bean.percent) : bean.name;
                textPaint.setColor(bean.color);
                textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
                canvas.drawText(tag, cx + (float) (Math.cos(middle) * tagRadius), cy + (float) (Math.sin(middle) * tagRadius), textPaint);
            }
            start += sweep;
        }
        float lineHeight = 0;
        for (ChartLabel label : labels) {
            lineHeight += label.textSize;
        }
        float y = cy - lineHeight / 2f;
        for (ChartLabel label : labels) {
            textPaint.setColor(label.color);
            textPaint.setTextSize(label.textSize);
            y += label.textSize;
            canvas.drawText(label.text, cx, y - textPaint.descent(), textPaint);
        }
    }
}
