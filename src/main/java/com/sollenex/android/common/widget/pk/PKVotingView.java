/*
 * Draws a horizontal bar split into two gradient-filled shapes whose boundary is a slanted edge
 * placed by the share of left votes. Slant width, the four gradient colors and the starting vote
 * counts come from styled attributes read once in the constructor, and setVotes later changes the
 * counts and asks for a redraw. Each onDraw rebuilds one shared Path per piece: a left semicircle
 * with a left parallelogram, then a right semicircle with a right parallelogram, with a small gap
 * between the slants.
 */
package com.sollenex.android.common.widget.pk;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

public class PKVotingView extends View {
    /**
     * Horizontal offset of the slanted divider: the top edge reaches this far right of the split
     * point and the bottom edge this far left.
     */
    private int slantWidth;
    private int leftStartColor;
    private int leftEndColor;
    private int rightStartColor;
    private int rightEndColor;
    private int leftVotes;
    private int rightVotes;
    private Paint paint;
    private Path path;

    public PKVotingView(Context context) {
        this(context, null);
    }

    public PKVotingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKVotingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.PKVotingView, defStyle, 0);
        // Only attributes that were given a value are visited, so a field whose attribute is unset
        // keeps its zero default; the fallbacks below apply only to visited entries.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // attr is a position within R.styleable.PKVotingView
            switch (attr) {
                case 0:
                    slantWidth = a.getInteger(attr, 40);
                    break;
                case 1:
                    leftEndColor = a.getColor(attr, Color.parseColor("#FFBD8D"));
                    break;
                case 2:
                    leftVotes = a.getInteger(attr, 0);
                    break;
                case 3:
                    leftStartColor = a.getColor(attr, Color.parseColor("#FF7566"));
                    break;
                case 4:
                    rightEndColor = a.getColor(attr, Color.parseColor("#0091FF"));
                    break;
                case 5:
                    rightVotes = a.getInteger(attr, 0);
                    break;
                case 6:
                    rightStartColor = a.getColor(attr, Color.parseColor("#13CCFF"));
                    break;
            }
        }
        a.recycle();
        // Paint and Path are created once and reused by every onDraw call.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else {
            width = getPaddingLeft() + getWidth() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else {
            height = getPaddingTop() + getHeight() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int edgeRadius = height / 2;
        float parallelWidth;
        float percent;

        // The split point is the left share of the full width; for example, 3 left and 1 right
        // votes on a 400 px view give 0.75 and a split at 300.
        if (leftVotes != 0 && rightVotes != 0) {
            percent = (float) leftVotes / (float) (leftVotes + rightVotes);
            parallelWidth = percent * (width - 0f);
            parallelWidth += 0f;
        } else if (leftVotes == 0) {
            if (rightVotes == 0)
                //当两边数值都为0时，左右各占50%
                parallelWidth = width / 2;
            else
                //当左侧为0， 右侧有数值，左侧比例为0
                parallelWidth = 0f;
        } else {
            //当左侧有数值，右侧为0，左侧比例为100%
            parallelWidth = width - 0f;
        }

        path.reset();
        RectF leftOval = new RectF(0, 0, height, height);
        // Starting at 90 degrees and sweeping 180 traces the left half of a height-sized circle,
        // giving the rounded left end.
        path.moveTo(edgeRadius, edgeRadius);
        path.arcTo(leftOval, 90, 180);

        // A new contour: the left parallelogram runs from the arc's centre line to the slant, and
        // filling closes it. With height 40, slant 40 and split 300, its top edge ends at 340 and
        // its bottom edge at 260.
        path.moveTo(edgeRadius, 0);
        path.lineTo(parallelWidth + slantWidth, 0);
        path.lineTo(parallelWidth - slantWidth, height);
        path.lineTo(edgeRadius, height);

        // The left gradient spans from x 0 to the top corner of the slant and is clamped beyond
        // it.
        Shader shader = new LinearGradient(0, 0, parallelWidth + slantWidth, 0,
                leftStartColor, leftEndColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawPath(path, paint);
        paint.setShader(null);

        path.reset();
        path.moveTo(parallelWidth + slantWidth, 0);
        path.lineTo(parallelWidth + slantWidth, 0);
        path.lineTo(parallelWidth - slantWidth, height);
        path.lineTo(parallelWidth - slantWidth, height);
        path.close();
        paint.setColor(ResourceUtil.getThemeColor(R.attr.attr_color_FFFFFF_161A22, getContext().getTheme()));
        canvas.drawPath(path, paint);

        path.reset();
        RectF rightOval = new RectF(width - height, 0, width, height);
        path.moveTo(width - edgeRadius, edgeRadius);
        // Starting at -90 degrees and sweeping 180 traces the right half circle for the rounded
        // right end.
        path.arcTo(rightOval, -90, 180);

        // The right parallelogram starts 10 px right of the left one's slanted edge, leaving a
        // visible gap between the colors; in the example its top starts at 350 and its bottom at
        // 270.
        float slantSpace = 10f;
        path.moveTo(parallelWidth + slantWidth + slantSpace, 0);
        path.lineTo(width - edgeRadius, 0);
        path.lineTo(width - edgeRadius, height);
        path.lineTo(parallelWidth - slantWidth + slantSpace, height);

        shader = new LinearGradient(parallelWidth + slantWidth, 0, width, 0,
                rightStartColor, rightEndColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawPath(path, paint);
        paint.setShader(null);
    }

    /**
     * postInvalidate only schedules a redraw, so this may be called off the UI thread; the new
     * counts are read in the next onDraw.
     */
    public void setVotes(int leftVotes, int rightVotes) {
        this.leftVotes = leftVotes;
        this.rightVotes = rightVotes;
        postInvalidate();
    }
}
