/*
 * Draws one horizontal bar split into proportional colored segments, with slanted joins between
 * neighbors and a rounded outer outline. Callers configure the view's StateLineBuilder (from
 * getBuilder or forView), set any minimum widths, call setData, then call apply, which stores the
 * builder and invalidates. Each onDraw recomputes the segment widths from the builder and paints
 * every segment into an offscreen bitmap through drawBar. It then trims the result to a rounded
 * rectangle with a DST_IN mask. The bitmaps, canvases and barPaint are shared scratch state that
 * every draw rewrites.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StateLineView extends View {
    private Context context;
    private int viewWidth, viewHeight;
    /**
     * Offscreen buffers recreated at full view size on every onDraw: the mask bitmap holds the
     * rounded outline and the bar bitmap holds the segments.
     */
    Bitmap maskBitmap = null;
    Canvas maskCanvas = null;
    Bitmap barBitmap = null;
    Canvas barCanvas = null;
    StateLineBuilder builder;
    private Paint clearPaint;
    private Paint barPaint;

    public StateLineView(Context context) {
        this(context, null);
    }

    public StateLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view starts with its own builder bound to itself, so getBuilder() followed by
        // setters and apply() works without creating one; until data is set its values are null.
        builder = new StateLineBuilder(this);
        this.context = context;
        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(0x00000000);
        barPaint.setStrokeWidth(1);
        barPaint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (builder == null) return;
        viewWidth = getWidth();
        viewHeight = getHeight();
        barBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        barCanvas = new Canvas(barBitmap);
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // The bar is vertically centered at the builder's height; viewHeight / 2 is integer
        // division, so for viewHeight 61 and height 30 top is 30 - 15 = 15 and bottom is 45.
        float top = viewHeight / 2 - builder.getHeight() / 2;
        float bottom = viewHeight / 2 + builder.getHeight() / 2;
        float totalWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        List<Integer> value = builder.getValues();
        // A positive gap is taken out of the drawable width once per boundary between n values;
        // for example, width 300, gap 4 and three values leave 292 for the segments. A negative
        // gap is not subtracted here but is handled by widening each segment below.
        if (builder.getGap() > 0 && value != null)
            totalWidth -= builder.getGap() * (value.size() - 1);
        float left = 0;
        float right;
        // Both canvases shift by the left padding, so segment x positions start at 0 while the
        // bitmaps are drawn at the view origin.
        barCanvas.translate(getPaddingLeft(), 0);
        maskCanvas.translate(getPaddingLeft(), 0);
        if (value != null && value.size() > 0) {
            List<Integer> needZoomIndex = new ArrayList<>();
            float needZoomWidth = 0;
            float needZoomValue = 0;
            // First pass: each value's share is totalWidth * value / total. A first or last
            // segment under edgeMinWidth, or a middle one under innerMinWidth, is marked to be
            // drawn at that minimum, and its shortfall and value are summed. Example: width 300,
            // total 100, values [2, 90, 8], edgeMinWidth 20; the first share is 6, so
            // needZoomWidth becomes 14 and needZoomValue becomes 2.
            for (int i = 0; i < value.size(); i++) {
                int integer = value.get(i);
                float itemWidth = totalWidth * integer / builder.getTotal();
                if (i == 0 || i == value.size() - 1) {
                    if (itemWidth < builder.getEdgeMinWidth()) {
                        needZoomWidth = needZoomWidth + builder.getEdgeMinWidth() - itemWidth;
                        needZoomValue = needZoomValue + integer;
                        needZoomIndex.add(i);
                    }
                } else {
                    if (itemWidth < builder.getInnerMinWidth()) {
                        needZoomWidth = needZoomWidth + builder.getInnerMinWidth() - itemWidth;
                        needZoomValue = needZoomValue + integer;
                        needZoomIndex.add(i);
                    }
                }
            }
            // Unmarked segments split the width left after the shortfall by the value left over.
            // Continuing the example, that is 286 over 98, so the middle segment is 286 * 90 / 98
            // ≈ 262.7 and the last is ≈ 23.3, while the first is drawn at 20.
            float fixedTotalWidth = totalWidth - needZoomWidth;
            float fixedTotalValue = builder.getTotal() - needZoomValue;
            for (int i = 0; i < value.size(); i++) {
                float leftArc = builder.getArcWidth();
                float rightArc = builder.getArcWidth();
                float lgap = builder.getGap();
                // colors is indexed in step with values, so it needs an entry for each value
                // unless a nonzero colorOverride paints every segment.
                int color = builder.getColorOverride() != 0 ? builder.getColorOverride() : builder.getColors().get(i);
                // The outer ends get no slant and the first segment gets no leading gap, so the
                // bar starts flush at x 0 and ends with a vertical right edge.
                if (i == 0) {
                    leftArc = 0;
                    lgap = 0;
                }
                if (i == value.size() - 1) {
                    rightArc = 0;
                }
                left += lgap;
                int integer = value.get(i);
                if (needZoomIndex.contains(i)) {
                    if (i == 0 || i == value.size() - 1) {
                        right = left + builder.getEdgeMinWidth();
                    } else {
                        right = left + builder.getInnerMinWidth();
                    }
                } else {
                    right = left + fixedTotalWidth * integer / fixedTotalValue;
                }
                // With a negative gap, |gap| * (n - 1) / (n - 1) is just |gap|, so each segment is
                // widened by |gap| after left has already moved back by the same amount; a gap of
                // -4 makes neighbors overlap by 4 pixels.
                if (builder.getGap() < 0 && value.size() > 1) {
                    right = right + ((float) (Math.abs(builder.getGap()) * (value.size() - 1))) / ((float) (value.size() - 1));
                }
                // builder.getColor() is passed as r, the rounding offset drawBar uses at slanted
                // corners.
                drawBar(barCanvas, left, top, right, bottom, leftArc, rightArc, builder.getColor(), color);
                left = right;
            }
            // Alpha is forced to 255 so the bar bitmap is composited at full opacity; the paint
            // still carries the last segment's color, which the mask below is drawn with.
            barPaint.setAlpha(255);
        }
        canvas.drawBitmap(barBitmap, 0, 0, barPaint);
        RectF rectf = new RectF();
        // The mask spans the padded width from the translated origin, so its rounded corners fall
        // on the bar's outer ends only.
        rectf.set(0, top, viewWidth - getPaddingLeft() - getPaddingRight(), bottom);
        // The mask is opaque once any bar was drawn, or transparent if no bar was drawn.
        maskCanvas.drawRoundRect(rectf, builder.getCornerRadius(), builder.getCornerRadius(), barPaint);
        // DST_IN keeps already drawn pixels only where the mask is opaque, trimming the segments
        // to the rounded rectangle; the xfermode is cleared afterwards so the next frame's first
        // drawBitmap paints normally.
        barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, barPaint);
        barPaint.setXfermode(null);
    }

    /**
     * Fills one segment as a quadrilateral whose slanted sides run from x at the top to x - arc at
     * the bottom: the left side from left + leftArc down to left, and the right side from right
     * down to right - rightArc. A zero arc gives a vertical side. At each slanted corner the path
     * stops r short and bridges the corner with a quadratic curve whose control point is the sharp
     * corner.
     */
    private void drawBar(Canvas canvas, float left, float top, float right, float bottom, float leftArc, float rightArc, float r, @ColorInt int color) {
        barPaint.setColor(color);
        Path path = new Path();
        if (leftArc != 0) {
            path.moveTo(left + leftArc + r, top);
        } else {
            path.moveTo(left, top);//左上角
        }
        if (rightArc != 0) {
            // xor and yor project r along the slanted edge using its angle atan(height / arc); for
            // height 30, arc 10 and r 4 the angle is about 71.6 degrees, giving xor ≈ 1.26 and yor
            // ≈ 3.79.
            double rtan = (bottom - top) / rightArc;
            double xrad = Math.cos(Math.atan(rtan));
            double yrad = Math.sin(Math.atan(rtan));
            float xor = (float) (xrad * r);
            float yor = (float) (yrad * r);
            path.lineTo(right - r, top);//上直线
            path.quadTo(right, top, right - xor, top + yor);//右上角
            path.lineTo(right - rightArc + xor, bottom - yor);//右下直线
            path.quadTo(right - rightArc, bottom, right - rightArc - r, bottom);//右下角
        } else {
            path.lineTo(right, top);//上直线
            path.lineTo(right, bottom);//右直线
        }
        // The left side is traced bottom to top, so the path returns to its starting point on the
        // top edge.
        if (leftArc != 0) {
            double rtan = (bottom - top) / leftArc;
            double xrad = Math.cos(Math.atan(rtan));
            double yrad = Math.sin(Math.atan(rtan));
            float xor = (float) (xrad * r);
            float yor = (float) (yrad * r);
            path.lineTo(left + r, bottom);//下直线
            path.quadTo(left, bottom, left + xor, bottom - yor);//左下角
            path.lineTo(left + leftArc - xor, top + yor);//左上直线
            path.quadTo(left + leftArc, top, left + leftArc + r, top);//左上角
        } else {
            path.lineTo(left, bottom);//下直线
            path.lineTo(left, top);//左直线
        }
        canvas.drawPath(path, barPaint);
    }

    /**
     * Reached through StateLineBuilder.apply; a null builder keeps the current one, otherwise a
     * redraw is requested.
     */
    private void setBuilder(StateLineBuilder builder) {
        if (builder == null) return;
        this.builder = builder;
        invalidate();
    }

    public StateLineBuilder getBuilder() {
        return builder;
    }

    /**
     * Holds every setting and the data onDraw reads; setters return this for chaining, and none of
     * them redraws until apply is called.
     */
    public static class StateLineBuilder {
        private StateLineView view;
        private int height = 30;
        private int arcWidth = 10;
        private int gap = 0;
        /**
         * Sum of all values, recomputed by setData; each segment's share of the width is value /
         * total.
         */
        private float total = 0;
        private int edgeMinWidth = 0;
        private int innerMinWidth = 0;
        private int cornerRadius = 0;
        private int color = 0;
        @ColorInt
        private int colorOverride = 0;
        private List<Integer> values;
        private List<Integer> colors;
        private int zeroCount = 0;

        public StateLineBuilder() {

        }

        public StateLineBuilder(StateLineView view) {
            this.view = view;
        }

        public static StateLineBuilder forView(StateLineView view) {
            return new StateLineBuilder().setView(view);
        }

        public StateLineBuilder setView(StateLineView view) {
            this.view = view;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public StateLineBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public int getArcWidth() {
            return arcWidth;
        }

        public StateLineBuilder setArcWidth(int arcWidth) {
            this.arcWidth = arcWidth;
            return this;
        }

        public int getColor() {
            return color;
        }

        public StateLineBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public StateLineBuilder setEdgeMinWidth(int edgeMinWidth) {
            this.edgeMinWidth = edgeMinWidth;
            return this;
        }

        public StateLineBuilder setInnerMinWidth(int innerMinWidth) {
            this.innerMinWidth = innerMinWidth;
            return this;
        }

        public StateLineBuilder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        public StateLineBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public int getEdgeMinWidth() {
            return edgeMinWidth;
        }

        public int getInnerMinWidth() {
            return innerMinWidth;
        }

        public int getGap() {
            return gap;
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public float getTotal() {
            return total;
        }

        public List<Integer> getValues() {
            return values;
        }

        public List<Integer> getColors() {
            return colors;
        }

        public int getColorOverride() {
            return colorOverride;
        }

        /**
         * Keeps both lists by reference and removes, in place, each zero value that has no minimum
         * width to show it, so the caller's lists change too. It always resets colorOverride.
         * edgeMinWidth and innerMinWidth must be set before this call because the filter reads
         * them.
         */
        public StateLineBuilder setData(List<Integer> values, List<Integer> colors) {
            colorOverride = 0;
            this.values = values;
            this.colors = colors;
            List<Integer> zeroIndexList = findZeroIndices();
            if (zeroIndexList.size() == 0) return this;
            Iterator<Integer> iterator = this.values.iterator();
            for (int i = 0; iterator.hasNext(); i++) {
                iterator.next();
                if (zeroIndexList.contains(i)) {
                    iterator.remove();
                }
            }
            iterator = this.colors.iterator();
            for (int i = 0; iterator.hasNext(); i++) {
                iterator.next();
                if (zeroIndexList.contains(i)) {
                    iterator.remove();
                }
            }
            if (this.values.size() == 1) color = 0;
            return this;
        }

        public StateLineBuilder setColors(List<Integer> colors) {
            this.colors = colors;
            return this;
        }

        /**
         * Also recomputes total. A zero at the first or last index is kept only when edgeMinWidth
         * is nonzero, and a zero in between only when innerMinWidth is nonzero. For example,
         * values [0, 5, 0, 3] with both minimums at 0 give [0, 2], while innerMinWidth 6 alone
         * gives [0].
         */
        private List<Integer> findZeroIndices() {
            total = 0;
            zeroCount = 0;
            List<Integer> zeroIndexList = new ArrayList<>();
            if (values != null && values.size() > 0) {
                boolean enableZero;
                for (int i = 0; i < values.size(); i++) {
                    int value = values.get(i);
                    total += value;
                    //内部有宽度，则才允许0值，否则不允许
                    enableZero = value != 0 || ((i != 0 && i != values.size() - 1) || edgeMinWidth != 0) && ((i == 0 || i == values.size() - 1) || innerMinWidth != 0);
                    if (!enableZero) {
                        zeroIndexList.add(i);
                    }
                }
            }
            return zeroIndexList;
        }

        /**
         * A builder with no view (made with the no-argument constructor and no setView) makes this
         * do nothing.
         */
        public void apply() {
            if (view != null) {
                view.setBuilder(this);
            }
        }
    }
}
