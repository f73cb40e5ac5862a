/*
 * Clips its own drawing and its children to a rounded rectangle: draw paints a white rounded shape
 * into an offscreen layer, then draws the view in a second layer blended with SRC_IN, so only
 * pixels inside the shape remain.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CornerView extends FrameLayout {
    private final RectF bounds = new RectF();
    /**
     * The default 10 is multiplied by density in initPaints, but setCorner stores its argument
     * unscaled, as pixels.
     */
    private float cornerRadius = 10.0f;
    private final Paint maskPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CornerView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFFFFFFFF);

        final float density = getResources().getDisplayMetrics().density;
        cornerRadius = (cornerRadius * density);
    }

    public void setCorner(float corner) {
        this.cornerRadius = corner;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int w = getWidth();
        final int h = getHeight();
        // Bounds follow the laid-out size; before the first layout they are empty.
        bounds.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        // child
        super.draw(canvas);
        // mask child
        canvas.restore();
    }
}
