/*
 * Holds the picture being edited together with its edits, draws them fitted to the view, and turns
 * touches into edits according to the mode. Strokes, text positions and the clip frame are all
 * kept in picture pixels. updateMatrix builds toView (fit, centre, then the animated turn and
 * scale held in shown) and its inverse toImage; onDraw and onTouchEvent both rebuild it before
 * use, so screen points map back to the picture correctly. setImageBitmap clears every edit, the
 * frame and the turn and rebuilds the blocky mosaic copy. doneClip renders the edits into the
 * picture, cuts and turns it, and feeds the result back through setImageBitmap.
 */
package me.nereo.multi_image_selector.edit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.edit.anim.ValueAnimatorHelper;
import me.nereo.multi_image_selector.edit.value.EditValue;
import me.nereo.multi_image_selector.edit.widget.IMGMode;
import me.nereo.multi_image_selector.edit.widget.TextElement;

/**
 * The picture being edited. Doodles, mosaic strokes and texts are kept in picture coordinates and
 * drawn over it; in CLIP a drag sets the frame and rotateClip turns the picture a quarter, both
 * applied by doneClip. createBitmap renders the result at the picture's own size.
 */
public class IMGView extends View {

    /**
     * The paint is fixed when the stroke starts, so a stroke keeps its colour, width and mosaic
     * shader even if the pen changes later.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * x is the horizontal centre and y the baseline, matching the centre alignment used when
     * drawing; both change while the text is dragged.
     */
    private static class PlacedText {
        final TextElement element;
        float x, y;

        PlacedText(TextElement element, float x, float y) {
            this.element = element;
            this.x = x;
            this.y = y;
        }
    }

    private Bitmap image;
    private Bitmap mosaicImage;
    /**
     * In NONE a touch can drag a text, DOODLE and MOSAIC add strokes, and CLIP sets the frame.
     */
    private IMGMode mode = IMGMode.NONE;
    private int penColor = Color.RED;
    private final List<Stroke> doodles = new ArrayList<>();
    private final List<Stroke> mosaics = new ArrayList<>();
    private final List<PlacedText> texts = new ArrayList<>();
    /**
     * The clip rectangle in picture pixels; the touch handling keeps it inside the picture, and
     * every reset sets it to the whole picture.
     */
    private final RectF frame = new RectF();
    /**
     * This counts rotateClip taps without wrapping; doneClip reduces it modulo 4.
     */
    private int quarterTurns;
    /**
     * The rotation and scale currently on screen; the animator moves it toward the target, and its
     * rotation grows by 90 for each turn, e.g. 450 after five turns.
     */
    private EditValue shown = new EditValue(1f, 0f);
    private final ValueAnimatorHelper animator = new ValueAnimatorHelper();

    private final Matrix toView = new Matrix();
    private final Matrix toImage = new Matrix();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * These hold the stroke being drawn or the text being dragged for the current gesture, and
     * both are cleared on up or cancel.
     */
    private Stroke drawing;
    private PlacedText dragged;
    private float downX, downY;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // The frame line is 2 dp wide on screen; onDraw converts it to picture pixels so it looks
        // the same at any zoom.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame replaces shown and redraws; onDraw builds the next matrix
                // from the new value.
                shown = (EditValue) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * The bitmap must be non-null, because its size is read below.
     */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        // Edits are cleared because they were in the old picture's coordinates; doneClip relies on
        // this after baking them into the new picture.
        doodles.clear();
        mosaics.clear();
        texts.clear();
        // This must come after image is assigned, because makeMosaicImage reads it.
        makeMosaicImage();
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        quarterTurns = 0;
        shown = new EditValue(1f, 0f);
        invalidate();
    }

    /** A copy of the picture in large blocks, painted wherever a mosaic stroke goes. */
    private void makeMosaicImage() {
        // The block edge in pixels, never below 8: a 960 px wide picture gets 20, and a 200 px one
        // gets 8 because 200 / 48 = 4 is raised to 8.
        int block = Math.max(8, image.getWidth() / 48);
        // Shrinking and stretching back without filtering turns each block into one flat colour:
        // with 960x720 and a block of 20, the picture goes to 48x36 and back to 960x720. Math.max
        // keeps a picture smaller than one block from shrinking to zero.
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / block),
                Math.max(1, image.getHeight() / block), false);
        mosaicImage = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
    }

    public IMGMode getMode() {
        return mode;
    }

    public void setMode(IMGMode newMode) {
        // A null mode counts as NONE, and entering CLIP resets the frame and the turn, so each
        // clip starts from the whole upright picture.
        mode = newMode == null ? IMGMode.NONE : newMode;
        if (mode == IMGMode.CLIP && image != null) {
            resetClip();
        }
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    public void addText(TextElement text) {
        if (image == null) {
            return;
        }
        // Each new text goes a line below the last so they do not cover each other.
        float step = image.getHeight() / 12f;
        // The offset cycles through 0 to 3 steps, so the fifth text lands where the first did: for
        // a picture 1200 high, the texts' y values are 600, 700, 800, 900, then 600 again.
        texts.add(new PlacedText(text, image.getWidth() / 2f, image.getHeight() / 2f + step * (texts.size() % 4)));
        invalidate();
    }

    /**
     * This removes only the newest doodle, and undoMosaic only the newest mosaic stroke; the
     * caller chooses which one applies.
     */
    public void undoDoodle() {
        if (!doodles.isEmpty()) {
            doodles.remove(doodles.size() - 1);
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mosaics.isEmpty()) {
            mosaics.remove(mosaics.size() - 1);
            invalidate();
        }
    }

    /**
     * Drops the frame and the turn without touching the picture, then leaves CLIP. The animator is
     * cancelled first so that no later update overwrites the reset value of shown.
     */
    public void cancelClip() {
        animator.cancel();
        if (image != null) {
            frame.set(0, 0, image.getWidth(), image.getHeight());
        }
        quarterTurns = 0;
        shown = new EditValue(1f, 0f);
        mode = IMGMode.NONE;
        invalidate();
    }

    /** Cuts the picture (with what is drawn on it) to the frame and turns it as shown. */
    public void doneClip() {
        // The animation is cancelled first so that it cannot overwrite the fresh shown value that
        // setImageBitmap sets below.
        animator.cancel();
        if (image == null) {
            return;
        }
        // The edits are baked into a full-size copy so that they survive the cut; setImageBitmap
        // then clears the lists.
        Bitmap whole = createBitmap();
        Matrix turn = new Matrix();
        // Only the remainder of the turn count matters: five taps rotate by 90 degrees.
        turn.postRotate(90 * (quarterTurns % 4));
        // Rounding and clamping keep the cut inside the bitmap: a frame from 10.4 to 510.6 gives
        // left 10 and width round(500.2) = 500, capped at the bitmap's width minus 10.
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.min(whole.getWidth() - left, Math.round(frame.width()));
        int height = Math.min(whole.getHeight() - top, Math.round(frame.height()));
        // Math.max stops a zero size from reaching createBitmap; the matrix turns the cut region,
        // so width and height swap on odd turns, and filtering smooths the rotated pixels.
        Bitmap clipped = Bitmap.createBitmap(whole, left, top, Math.max(1, width), Math.max(1, height), turn, true);
        mode = IMGMode.NONE;
        setImageBitmap(clipped);
    }

    /**
     * Does the same as cancelClip but keeps the current mode, so the user stays in CLIP with the
     * whole upright picture.
     */
    public void resetClip() {
        animator.cancel();
        if (image != null) {
            frame.set(0, 0, image.getWidth(), image.getHeight());
        }
        quarterTurns = 0;
        shown = new EditValue(1f, 0f);
        invalidate();
    }

    public void rotateClip() {
        if (image == null) {
            return;
        }
        // The target is absolute, 90 degrees per tap so far, and the animation starts from shown,
        // which may still be mid-turn if taps come quickly, so turns add up without a jump.
        quarterTurns++;
        EditValue target = new EditValue(turnedScale(quarterTurns), 90f * quarterTurns);
        animator.cancel();
        animator.animateBetween(shown, target);
        if (animator.isChanged()) {
            animator.start();
        }
    }

    /** How much a picture turned by the given quarters must shrink or grow to fit the view again. */
    private float turnedScale(int turns) {
        // An even number of turns leaves the picture's proportions as they were, so the scale is
        // 1; before layout the view's size is 0 and no fit can be worked out, so 1 is used as
        // well.
        if (turns % 2 == 0 || getWidth() == 0) {
            return 1f;
        }
        // This is the fit of the turned picture over the fit updateMatrix already applies. For a
        // 1080x1920 view and a 1000x500 picture, fit = min(1.08, 3.84) = 1.08 and turnedFit =
        // min(2.16, 1.92) = 1.92, giving about 1.78.
        float fit = fitScale(image.getWidth(), image.getHeight());
        float turnedFit = fitScale(image.getHeight(), image.getWidth());
        return turnedFit / fit;
    }

    private float fitScale(float w, float h) {
        // Taking the smaller ratio keeps the whole picture inside the view.
        return Math.min(getWidth() / w, getHeight() / h);
    }

    /** The picture with its doodles, mosaic and texts, at the picture's size. */
    public Bitmap createBitmap() {
        // The picture must be set here, and the result is a new bitmap while image itself is left
        // as it is.
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(out));
        return out;
    }

    public void release() {
        animator.cancel();
        // The check against image keeps the picture itself from being recycled if both fields hold
        // one bitmap.
        if (mosaicImage != null && mosaicImage != image && !mosaicImage.isRecycled()) {
            mosaicImage.recycle();
        }
        mosaicImage = null;
    }

    /**
     * Layers go mosaic, then doodles, then texts. onDraw with toView applied and createBitmap with
     * no transform share this method, so the saved result matches the screen.
     */
    private void drawContent(Canvas canvas) {
        canvas.drawBitmap(image, 0, 0, null);
        for (Stroke s : mosaics) {
            canvas.drawPath(s.path, s.paint);
        }
        for (Stroke s : doodles) {
            canvas.drawPath(s.path, s.paint);
        }
        // The text size follows the picture's width, and textAt sets the same size so its hit
        // boxes match what is drawn.
        textPaint.setTextSize(image.getWidth() / 14f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (PlacedText t : texts) {
            textPaint.setColor(t.element.getColor());
            canvas.drawText(t.element.getText(), t.x, t.y, textPaint);
        }
    }

    /**
     * The steps run in this order: fit, centre, then turn and extra scale about the view's centre.
     * For a 1080x1920 view and a 2160x1440 picture, scale = min(0.5, 1.33) = 0.5 and the offset is
     * (0, 600).
     */
    private void updateMatrix() {
        float scale = fitScale(image.getWidth(), image.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - image.getWidth() * scale) / 2f,
                (getHeight() - image.getHeight() * scale) / 2f);
        toView.postRotate(shown.rotate, getWidth() / 2f, getHeight() / 2f);
        toView.postScale(shown.scale, shown.scale, getWidth() / 2f, getHeight() / 2f);
        toView.invert(toImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so drawing stops here.
        if (image == null || image.isRecycled()) {
            return;
        }
        updateMatrix();
        canvas.save();
        canvas.concat(toView);
        drawContent(canvas);
        if (mode == IMGMode.CLIP) {
            Path shade = new Path();
            // With even-odd filling, the two rectangles together shade only the area outside the
            // frame.
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, image.getWidth(), image.getHeight(), Path.Direction.CW);
            shade.addRect(frame, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            Paint line = new Paint(framePaint);
            line.setStrokeWidth(toImageLength(framePaint.getStrokeWidth()));
            canvas.drawRect(frame, line);
        }
        canvas.restore();
    }

    private Paint strokePaint(float widthDp) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        // dp become screen pixels and then picture pixels at the current zoom, so a stroke starts
        // as wide on screen as asked and later scales with the picture.
        p.setStrokeWidth(toImageLength(widthDp * getResources().getDisplayMetrics().density));
        return p;
    }

    /** A length on screen, in picture pixels. */
    private float toImageLength(float px) {
        // Only the vector's length counts, so rotation makes no difference: with the picture shown
        // at half size, 6 px on screen come to 12 picture pixels.
        float[] v = {px, 0};
        toImage.mapVectors(v);
        return (float) Math.hypot(v[0], v[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        // The matrix is rebuilt because the view's size or shown may have changed since the last
        // draw.
        updateMatrix();
        float[] pt = {event.getX(), event.getY()};
        toImage.mapPoints(pt);
        float x = pt[0];
        float y = pt[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                if (mode == IMGMode.DOODLE) {
                    Paint p = strokePaint(4);
                    p.setColor(penColor);
                    drawing = new Stroke(p);
                    doodles.add(drawing);
                } else if (mode == IMGMode.MOSAIC) {
                    Paint p = strokePaint(24);
                    p.setShader(new BitmapShader(mosaicImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    drawing = new Stroke(p);
                    mosaics.add(drawing);
                } else if (mode == IMGMode.NONE) {
                    dragged = textAt(x, y);
                    return dragged != null;
                }
                // In CLIP no stroke is made, so only the down point kept above is used.
                if (drawing != null) {
                    drawing.path.moveTo(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing != null) {
                    drawing.path.lineTo(x, y);
                } else if (dragged != null) {
                    // A drag moves the text by the change since the last move, then makes the
                    // current point the new reference.
                    dragged.x += x - downX;
                    dragged.y += y - downY;
                    downX = x;
                    downY = y;
                } else if (mode == IMGMode.CLIP) {
                    // The frame spans from the down point to the finger in any direction and is
                    // clamped to the picture.
                    frame.set(Math.max(0, Math.min(downX, x)), Math.max(0, Math.min(downY, y)),
                            Math.min(image.getWidth(), Math.max(downX, x)),
                            Math.min(image.getHeight(), Math.max(downY, y)));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = null;
                dragged = null;
                // A frame under 16 picture pixels on either side, such as after a tap, falls back
                // to the whole picture.
                if (mode == IMGMode.CLIP && (frame.width() < 16 || frame.height() < 16)) {
                    frame.set(0, 0, image.getWidth(), image.getHeight());
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Searching from the newest text first means the text drawn on top wins. Each box is centred
     * on x with its measured width and runs from the baseline up one text size.
     */
    private PlacedText textAt(float x, float y) {
        textPaint.setTextSize(image.getWidth() / 14f);
        for (int i = texts.size() - 1; i >= 0; i--) {
            PlacedText t = texts.get(i);
            float half = textPaint.measureText(t.element.getText()) / 2f;
            if (x >= t.x - half && x <= t.x + half && y <= t.y && y >= t.y - textPaint.getTextSize()) {
                return t;
            }
        }
        return null;
    }
}
