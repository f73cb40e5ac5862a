/*
 * Draws one node of a vertical step line: a state icon near the top, plus line segments above and
 * below it that are coloured by the done and ing flags. Callers set the flags, sizes and parent
 * height through chained setters, usually from ProcessLinearLayout during its own measure pass.
 * onDraw then loads or reuses the icon through loadIcon and draws segments between y 0, the icon
 * and parentHeight. The setters only store values and never call invalidate or requestLayout.
 */
package com.sollenex.fund.commonlib.ui.widget.stepline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

public class ProLine extends View {
    private Paint paint;
    private Path path;
    private PathEffect dashEffect;
    public String style = "solid";
    private Bitmap bitmap;
    /**
     * -1 means the bitmap came from setIcon or nothing is loaded yet. Values 0 to 2 are the
     * iconResIds index of the cached default icon, which loadIcon compares against to decide
     * whether to reload.
     */
    private int loadedIndex = -1;
    /**
     * When true, only the segment above the icon is drawn, and this takes precedence over partial.
     */
    private boolean singleSegment = false;
    /**
     * When true and singleSegment is false, only the segment below the icon is drawn: main colour
     * if done, time_line colour otherwise.
     */
    private boolean partial = false;;
    private boolean ing = false;
    private boolean done = false;
    private int[] iconResIds = {
            R.drawable.icon_flow_done,
            R.drawable.icon_flow_ing,
            R.drawable.icon_flow_todo};
    /**
     * Pixels, passed straight to Paint.setStrokeWidth. A value of 0 or less leaves the paint's
     * width unchanged.
     */
    private int strokeWidth;
    private int lineColor = R.color.pe_gold;
    private int iconSize = 18;
    /**
     * Gap in dp between the view's top and the icon's top. The upper segment spans exactly this
     * gap.
     */
    private int topOffset = 12;
    private String lineStyle = style;
    /**
     * Pixel y where the lower segment ends and the height onMeasure reports under an AT_MOST
     * height spec. It stays 0 until setParentHeight is called.
     */
    private int parentHeight = 0;
    private int padding = 0;


    public ProLine(Context context) {
        super(context);
        init();
    }

    public ProLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        path = new Path();
        dashEffect = new DashPathEffect(new float[]{5,5,5,5},1);
        // onDraw sets its own colour before every drawLine, so this initial colour is replaced on
        // the first draw.
        paint.setColor(ResourceUtil.getColor(lineColor));
    }

    public ProLine setStyle(String style){
        lineStyle = style;
        return this;
    }

    public ProLine setTopOffset(int topOffset){
        // Negative offsets are ignored and the previous value is kept.
        if (topOffset < 0){
            return this;
        }
        this.topOffset = topOffset;
        return this;
    }
    public ProLine setIcon(Bitmap bitmap){
        this.bitmap = bitmap;
        // Resetting to -1 marks the bitmap as caller-supplied, so loadIcon keeps it across state
        // changes.
        loadedIndex = -1;
        // The bitmap is scaled with the iconSize current at this call, so setIconSize must come
        // first. A later setIconSize does not rescale it.
        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, dpToPx(iconSize), dpToPx(iconSize), true);
        return this;
    }
    public ProLine setSingleSegment(boolean singleSegment) {
        this.singleSegment = singleSegment;
        return this;
    }

    public void setParentHeight(int h){
        parentHeight = h;
        // Overwrites the measured size at once, so a parent that has already measured this view,
        // as ProcessLinearLayout does, can give it the parent's height before layout.
        setMeasuredDimension(dpToPx(iconSize), parentHeight);
    }
    public ProLine setPartial(boolean partial) {
        this.partial = partial;
        return this;
    }
    public ProLine setStrokeWidth(int width){
        this.strokeWidth = width;
        return this;
    }

    public ProLine setIng(boolean ing) {
        this.ing = ing;
        return this;
    }


    public ProLine setDone(boolean done) {
        this.done = done;
        return this;
    }

    public ProLine setLineColor(int color) {
        lineColor = color;
        return this;
    }

    public ProLine setIconSize(int size) {
        iconSize = size;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int hSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // wrap_content in a bounded parent arrives as AT_MOST, so width becomes the icon width in
        // px and height becomes parentHeight. When neither dimension is AT_MOST, the size from
        // super.onMeasure is kept.
        if (wMode == View.MeasureSpec.AT_MOST && hMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(dpToPx(iconSize), parentHeight);
        } else if (wMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(dpToPx(iconSize), hSize);
        } else if (hMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSize, parentHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // icon index: 0 = done, 1 = in progress, 2 = to do
        if (done){
            // An icon set through setIcon is kept. A default icon follows the current state.
            loadIcon(0);
        }else if (ing){
            loadIcon(1);
        }else {
           loadIcon(2);
        }

        // Integer division happens before widening: a 54 px icon gives x = 27 and a 49 px icon
        // gives 24, so the line runs down the icon's centre column, rounded down.
        float x = bitmap.getWidth()/2;
        float y = parentHeight;


        // Example: topOffset 12 dp at density 2 is 24 px. With a 36 px icon, the icon spans y 24
        // to 60, the upper segment runs 0 to 24 and the lower segment runs 60 to parentHeight.
        int a_top_position = dpToPx(topOffset);
        int a_bottom_position = a_top_position + bitmap.getHeight();
        canvas.drawBitmap(bitmap, 0, a_top_position, paint);

        // Only positive widths are applied. Otherwise the paint keeps its current width, which is
        // the Paint default unless an earlier draw set one.
        if (strokeWidth >0){
            paint.setStrokeWidth(strokeWidth);
        }

        // singleSegment draws only the upper segment and partial only the lower one. Otherwise
        // both are drawn: done colours both main, ing colours the upper main and the lower
        // time_line, and to-do colours both time_line.
        if (!singleSegment) {
            if(partial){
                if (done){
                    paint.setColor(ResourceUtil.getColor(R.color.alpha_common_main_color));
                }else {
                    paint.setColor(ResourceUtil.getColor(R.color.time_line));
                }
                canvas.drawLine(x, a_bottom_position, x, y, paint);
            }else if (done){
                paint.setColor(ResourceUtil.getColor(R.color.alpha_common_main_color));
                canvas.drawLine(x, 0, x, a_top_position, paint);
                canvas.drawLine(x, a_bottom_position, x, y, paint);
            }else if (ing){
                paint.setColor(ResourceUtil.getColor(R.color.alpha_common_main_color));
                canvas.drawLine(x, 0, x, a_top_position, paint);
                paint.setColor(ResourceUtil.getColor(R.color.time_line));
                canvas.drawLine(x, a_bottom_position, x, y, paint);
            }else {
                paint.setColor(ResourceUtil.getColor(R.color.time_line));
                canvas.drawLine(x, 0, x, a_top_position, paint);
                canvas.drawLine(x, a_bottom_position, x, y, paint);
            }
        } else {
            // All three states draw the same upper segment and differ only in colour: main for
            // done or ing, time_line otherwise.
            if (done){
                paint.setColor(ResourceUtil.getColor(R.color.alpha_common_main_color));
                canvas.drawLine(x, 0, x, a_top_position, paint);
            }else if (ing){
                paint.setColor(ResourceUtil.getColor(R.color.alpha_common_main_color));
                canvas.drawLine(x, 0, x, a_top_position, paint);
            }else {
                paint.setColor(ResourceUtil.getColor(R.color.time_line));
                canvas.drawLine(x, 0, x, a_top_position, paint);
            }
        }
    }


    // Loads the default state icon only when no icon was set explicitly
    private void loadIcon(int index){
        // Reloads when nothing is loaded yet or when a default icon for another state is cached. A
        // setIcon bitmap, marked by loadedIndex -1, is never replaced.
        if (bitmap == null || (loadedIndex != -1 && loadedIndex != index)){
            loadedIndex = index;
            bitmap = BitmapFactory.decodeResource(getResources(), iconResIds[index]);
            // Decoded and scaled once per state. Later draws reuse the cached bitmap.
            bitmap = Bitmap.createScaledBitmap(bitmap, dpToPx(iconSize), dpToPx(iconSize), true);
        }
    }

    /**
     * Truncates toward zero: 18 dp at density 2.75 is 49.5 px and returns 49.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }



}
