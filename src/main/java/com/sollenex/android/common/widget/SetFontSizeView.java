/*
 * Draws a horizontal slider of font-size levels, one tick per label, and lets the user either drag
 * the thumb or tap near a tick to pick a level. The level is read from shared preferences at
 * construction. onSizeChanged computes the tick positions, and onDraw paints the scale and thumb
 * from them, so drawing and touch handling both depend on onSizeChanged having filled the point
 * list. On release or cancel, the chosen level is written back to preferences and passed to the
 * optional listener.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class SetFontSizeView extends View {

    public interface PointResultListener {
        void onPointResult(int number);
    }

    // 刻度线
    private Paint linePaint;
    // 圆点：在刻度盘上滑动的点
    private Paint circleFillPaint;
    // 圓点画笔
    private Paint circleBorderPaint;
    // 文字
    private Paint textPaint;
    // 圆点半径,单位px
    private int circleRadius;
    // 两侧边距,单位px
    private int sidePadding;

    // 当前档次
    private int currentLevel;

    // view宽度
    private int viewWidth;
    // view高度
    private int viewHeight;
    // 结束回调
    private PointResultListener pointResultListener;

    /**
     * Four labels give four ticks and three gaps. The index into this array is the level stored in
     * preferences, and index 1 is the default that onDraw treats specially.
     */
    private String[] levelLabels = {"小", "标准", "中", "大"};
    private int defaultLevel = 1;

    // 手势拖动X
    private float dragX = 0;
    /**
     * Tick centres, one per label, rebuilt on every size change. The list is empty until the first
     * onSizeChanged.
     */
    private List<Point> pointList = new ArrayList<>();
    private int pointSpacing;

    // 触摸起始x
    float touchStartX = 0;
    /**
     * True only when the gesture began on the thumb. On release it decides between drag handling
     * and tap handling.
     */
    private boolean dragging = false;

    public SetFontSizeView(Context context) {
        this(context, null);
    }

    /**
     * The order of this array fixes the indices read later: 0 fill colour, 1 border colour, 2
     * first text colour, 3 third text colour.
     */
    private TypedArray styledAttrs;

    public SetFontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Obtained before initFromAttrs, which reads its colours from it.
        styledAttrs = getContext().getTheme()
                .obtainStyledAttributes(
                        new int[]{R.attr.attr_set_font_size_circle_fill_color,
                                R.attr.attr_set_font_size_circle_border_color, R.attr.attr_text_level1_color,
                                R.attr.attr_text_level3_color});
        initFromAttrs(context, attrs);
    }

    private void initFromAttrs(Context context, AttributeSet attrs) {
        currentLevel = SnowballPrefs.getInt(context,
                ResourceUtil.getString(R.string.key_font_size_level), defaultLevel);
        circleRadius = dp2px(context, 12);
        sidePadding = dp2px(context, 50);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ResourceUtil.getColor(styledAttrs.getResourceId(1, 0)));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp2px(context, 0.5f));

        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setColor(ResourceUtil.getColor(styledAttrs.getResourceId(0, 0)));
        circleFillPaint.setStyle(Paint.Style.FILL);

        circleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBorderPaint.setStyle(Paint.Style.STROKE);
        circleBorderPaint.setColor(ResourceUtil.getColor(styledAttrs.getResourceId(1, 0)));
        circleBorderPaint.setShadowLayer(2, 0, 1, ResourceUtil.getColor(styledAttrs.getResourceId(1, 0)));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ChartUtils.toPx(getContext(), 13));
        textPaint.setColor(ResourceUtil.getColor(styledAttrs.getResourceId(2, 0)));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewHeight = height;
        viewWidth = width;

        // Example: a width of 1080 px at density 3 gives sidePadding 150, spacing (1080 - 300) / 3
        // = 260, and ticks at x 150, 410, 670 and 930, all at half the height. Integer division
        // can leave a few pixels unused on the right.
        int pointCount = levelLabels.length - 1;
        pointSpacing = (viewWidth - sidePadding * 2) / pointCount;
        pointList.clear();
        for (int i = 0; i <= pointCount; i++) {
            Point point = new Point(sidePadding + i * pointSpacing, viewHeight / 2);
            pointList.add(point);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = viewHeight / 2;

        // Colour and size are reset on every pass because the previous pass may have left the
        // paint in the third text colour.
        textPaint.setColor(ResourceUtil.getColor(styledAttrs.getResourceId(2, 0)));
        textPaint.setTextSize(dp2px(getContext(), 14));
        // A small letter and a large letter, centred in the side margins, mark the two ends of the
        // scale.
        canvas.drawText("A", sidePadding / 2, centerY + 5, textPaint);

        textPaint.setTextSize(dp2px(getContext(), 24));
        canvas.drawText("A", viewWidth - sidePadding / 2, centerY + 5, textPaint);

        //横线
        canvas.drawLine(pointList.get(0).x, centerY,
                pointList.get(pointList.size() - 1).x, centerY,
                linePaint);

        //刻度
        textPaint.setTextSize(dp2px(getContext(), 13));
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);
            canvas.drawLine(point.x, centerY - 5, point.x, centerY + 5, linePaint);

            // Only the selected level's label is drawn in the first text colour.
            if (i == currentLevel) {
                canvas.drawText(levelLabels[i], point.x, centerY - dp2px(getContext(), 24), textPaint);
            }
        }

        // When another level is selected, the default level's label stays visible in the third
        // colour as a reference.
        if (currentLevel != 1) {
            textPaint.setColor(ResourceUtil.getColor(styledAttrs.getResourceId(3, 0)));
            canvas.drawText(levelLabels[1], pointList.get(1).x, centerY - dp2px(getContext(), 24), textPaint);
        }

        //指针
        float x = 0;
        // While dragging, the thumb follows the finger, clamped between the first and last tick
        // (sidePadding to viewWidth - sidePadding). Otherwise it sits on the current level's tick.
        if (dragging) {
            if (dragX < sidePadding) {
                dragX = sidePadding;
            }
            if (dragX > viewWidth - sidePadding) {
                dragX = viewWidth - sidePadding;
            }
            x = dragX;
        } else {
            //当前档次的指针位置
            Point point = pointList.get(currentLevel);
            x = point.x;
        }

        canvas.drawCircle(x, centerY, circleRadius, circleFillPaint);
        canvas.drawCircle(x, centerY, circleRadius, circleBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchStartX = event.getX();
                // A drag starts only if the touch lands within circleRadius of the thumb's centre.
                // Any other touch is handled as a possible tap.
                dragging = isNearThumb(touchStartX);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragX = event.getX();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragX = 0;
                float x = event.getX();
                if (dragging) {
                    // findNearestPoint updates currentLevel itself. The return value only decides
                    // whether to redraw.
                    if (findNearestPoint(x) != null) {
                        invalidate();
                    }
                } else {
                    // A tap counts only on ACTION_UP and only if the finger moved less than half a
                    // tick spacing. A cancelled gesture, or a slide that did not start on the
                    // thumb, keeps the level.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && Math.abs(touchStartX - x) < pointSpacing / 2) {
                        if (findNearestPoint(x) != null) {
                            invalidate();
                        }
                    }
                }
                // Saved and reported on every release or cancel, even when the level did not
                // change.
                SnowballPrefs.setInt(getContext(), ResourceUtil.getString(R.string.key_font_size_level), currentLevel);
                if (pointResultListener != null) {
                    pointResultListener.onPointResult(currentLevel);
                }
                //恢复数据
                touchStartX = 0;
                dragging = false;
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Sets currentLevel as a side effect. A point left of the first tick or right of the last maps
     * to that end tick; otherwise a tick matches when it is closer than half the spacing. With
     * ticks at 410 and 670 (spacing 260), x 500 gives level 1. x 540 is exactly 130 from both
     * ticks, so it returns null and the level stays unchanged.
     */
    private Point findNearestPoint(float x) {
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);

            if (i == 0 && (x < point.x)) {
                currentLevel = i;
                return point;
            }
            if (i == pointList.size() - 1 && (x > point.x)) {
                currentLevel = i;
                return point;
            }
            if ((Math.abs(point.x - x)) < pointSpacing / 2) {
                currentLevel = i;
                return point;
            }
        }
        return null;
    }

    private boolean isNearThumb(float x) {
        float thumbX = pointList.get(currentLevel).x;
        return Math.abs(thumbX - x) < circleRadius;
    }

    public void setOnPointResultListener(PointResultListener listener) {
        pointResultListener = listener;
    }

    /**
     * dp转为px
     */
    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 0.5 dp at density 3 gives 1.5 + 0.5 = 2 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
