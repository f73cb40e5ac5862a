/*
 * Draws an array of strings as two-column rows. Each even-index string is drawn left-aligned, and
 * the odd-index string after it is drawn right-aligned on the same row, each row lineHeight pixels
 * tall. onMeasure sizes the height from the number of pairs, and onDraw centres each line
 * vertically in its row using the paint's font metrics.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class StatementItemView extends View {
    // 字体大小
    private int textSize = 36;
    // 行距
    private int lineHeight = 48;
    // 文字内容，和颜色
    private String[] data = new String[0];
    private int textColor = Color.DKGRAY;
    private Paint paint;
    private Rect textBounds;
    /**
     * Recomputed in every onMeasure; 100 is only its value before the first measure.
     */
    private int measuredHeight = 100;
    private int measuredWidth = 1080;

    public StatementItemView(Context context) {
        this(context, null);
    }

    public StatementItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setTextSize(textSize);
        textBounds = new Rect();
    }
    public void setData(String[]data) {
        this.data = data;
        invalidate();
    }
    /**
     * Neither this nor setTextColor triggers a measure or a redraw; the new values apply from the
     * next pass.
     */
    public void setLineHight(int lineHight) {
        this.lineHeight = lineHight;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the number of pairs times lineHeight: 6 strings at a line height of 48 give
        // 144.
        measuredHeight = data.length / 2 * lineHeight;
        int measuredWidth = this.measuredWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A width limited by AT_MOST falls back to 1080 pixels. The height comes from the spec
        // size only when the width is AT_MOST and the height is not; in every other case it is the
        // content height.
        if(widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else if(widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(measuredWidth, heightSize);
        } else if(heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, measuredHeight);
        } else{
            setMeasuredDimension(widthSize, measuredHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the text in its row: with lineHeight 48, ascent -33 and descent 9, baseline = 24
        // - (-24) / 2 = 36. The lineHeight / 2 term is integer division.
        float baseline = lineHeight/2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < data.length; i ++) {
            paint.getTextBounds(data[i], 0, data[i].length(), textBounds);
            paint.setColor(textColor);
            if (i % 2 == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                // Left text starts one pixel in from the left edge.
                canvas.drawText(data[i], 1, i / 2 * lineHeight + baseline, paint);
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                // Right-aligned text ends one pixel before the view's right edge.
                canvas.drawText(data[i], getWidth() - 1,i / 2 * lineHeight + baseline, paint);
            }
        }
    }
}
