/*
 * Draws its drawable cropped to a circle, with an optional ring and shadow. On each draw the
 * drawable becomes a bitmap, and when shaderReady is false that bitmap is scaled to the square
 * diameter and wrapped in a BitmapShader. invalidate clears the flag, so each invalidate rebuilds
 * the shader on the next draw. The ring and the picture are two concentric circles inside the
 * smaller canvas side.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sollenex.android.R;

public class CircularImageView extends ImageView {


    /**
     * The smaller side of the last drawn canvas. onMeasure falls back to it for UNSPECIFIED specs,
     * and it is 0 before the first draw.
     */
    private int diameter;
    private Bitmap sourceBitmap;
    private BitmapShader shader;
    private int borderWidth;

    /**
     * When false, the next onDraw rebuilds the shader. createShader sets it true and invalidate
     * sets it false.
     */
    private boolean shaderReady = false;
    private Paint fillPaint = new Paint();
    private Paint borderPaint;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);


        fillPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
        // Styleable index 0 turns the ring on (default true). Index 2 gives its width, defaulting
        // to 4 dp rounded to pixels, and index 1 gives its colour, defaulting to white.
        boolean border = a.getBoolean(0, true);

        if (border) {
            int defaultWidth = (int) (4.0f * getContext().getResources().getDisplayMetrics().density + 0.5f);
            setBorderWidth(a.getDimensionPixelOffset(2, defaultWidth));
            setBorderColor(a.getColor(1, Color.WHITE));
        }

        // Index 4 enables the shadow, which is off by default.
        if (a.getBoolean(4, false))
            enableShadow();
        a.recycle();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.requestLayout();
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }

        this.invalidate();
    }

    public void enableShadow() {
        // The view is drawn through a software layer so that the shadow layer set on borderPaint
        // is rendered around the ring.
        setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, android.graphics.Color.BLACK);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        // The bitmap is made afresh on every draw, so a changed drawable is picked up, and a
        // non-bitmap drawable is rendered into a new bitmap each time.
        sourceBitmap = toBitmap(drawable);
        if (sourceBitmap == null) {
            return;
        }

        if (!shaderReady) {
            createShader(canvas);
        }

        this.diameter = canvas.getWidth();
        if (canvas.getHeight() < this.diameter) {
            this.diameter = canvas.getHeight();
        }

        if (!this.isInEditMode()) {
            // In edit mode the shader stays null, so the picture circle is drawn in fillPaint's
            // plain colour.
            fillPaint.setShader(shader);
        }

        // With diameter 100 and border 4, r is 46 and the centre is 50. The ring circle gets
        // radius 46 + 4 - 4 = 46 and the picture circle 46 - 4 = 42, which leaves a 4 px band of
        // ring around the picture.
        int r = (this.diameter - 2 * borderWidth) / 2;
        canvas.drawCircle(borderWidth + r, borderWidth + r, ((this.diameter - 2 * borderWidth) / 2) + borderWidth - 4.0f, borderPaint);
        canvas.drawCircle(borderWidth + r, borderWidth + r, (this.diameter - (2 * borderWidth)) / 2 - 4.0f, fillPaint);
    }

    private void createShader(Canvas canvas) {
        this.diameter = canvas.getWidth();
        if (canvas.getHeight() < this.diameter) {
            this.diameter = canvas.getHeight();
        }

        if (!this.isInEditMode()) {
            // The bitmap is stretched to diameter by diameter without keeping its aspect ratio,
            // and CLAMP repeats its edge pixels beyond that square.
            Bitmap scaled = Bitmap.createScaledBitmap(sourceBitmap, diameter, diameter, false);
            shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        shaderReady = true;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The flag is cleared after every invalidate, including those from setBorderWidth and
        // setBorderColor, so the next draw rebuilds the shader.
        shaderReady = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY and AT_MOST both take the offered size, and only UNSPECIFIED uses diameter.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            result = this.diameter;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            result = this.diameter;
        }

        // Two extra pixels are added in every mode, e.g. an exact 100 px height measures 102,
        // while width gets none.
        result += 2;

        return result;
    }

    public Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // If this bitmap is null, onDraw draws nothing.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // A side without a positive intrinsic size is drawn 1 px wide, as createBitmap needs positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is drawn to fill the whole new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
