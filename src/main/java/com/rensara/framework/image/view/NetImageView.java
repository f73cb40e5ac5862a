/*
 * Shows a picture from a url, file, content uri or resource: each entry point builds an
 * ImageRequest2 and hands it, with a key, to start. start disposes the previous load, records the
 * key in source, shows the placeholder, attaches the view's transformer and subscribes to
 * ImageLoader.load. A result is shown only while its key still equals source. The bitmap is then
 * wrapped in a rounded drawable if radius or circle is set, and the scale type is applied again.
 * Empty input or a failed load goes to showFailure, which shows the fail image or placeholder and
 * tells the listener.
 */
package com.rensara.framework.image.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.rensara.framework.R;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.SizedTransformer;
import com.rensara.framework.log.debug.LogManager;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * An ImageView that shows a picture from a url, a drawable resource or a file through
 * ImageLoader. While loading it shows the placeholder, after a failure the fail image. A new load
 * cancels the one before, so a recycled view never shows an older picture.
 */
public class NetImageView extends AppCompatImageView {

    /** Scale types of setImageScaleType. */
    public static final int SCALE_CENTER_CROP = 0;
    public static final int SCALE_FIT_CENTER = 1;
    /**
     * Uses ScaleType.MATRIX with a matrix rebuilt on every size change.
     */
    public static final int SCALE_TOP_CROP = 2;

    /**
     * Width and height are those of the decoded bitmap, after any sampling and transforming; isGif
     * comes from isGif. onFailed gets null when the input was empty or zero.
     */
    public interface LoadListener {
        void onLoaded(@Nullable Integer width, @Nullable Integer height, boolean isGif);

        void onFailed(@Nullable Throwable e);
    }

    private Drawable placeholder;
    private Drawable failImage;
    private float radius;
    private boolean circle;
    private int imageScaleType = SCALE_CENTER_CROP;
    private boolean autoPlay;
    private SizedTransformer transformer;
    private LoadListener listener;
    /**
     * The running load, null when none; setPlaceHolderImage and applyImageOptions read it to tell
     * whether a load is under way.
     */
    private Disposable loading;
    /**
     * The key of the latest requested source: the url, "file:" plus a path, the Uri, or the boxed
     * resource id. Results for any other key are dropped.
     */
    private Object source;

    public NetImageView(Context context) {
        this(context, null);
    }

    public NetImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetImageView, defStyleAttr, 0);
        placeholder = a.getDrawable(R.styleable.NetImageView_niv_placeholder);
        failImage = a.getDrawable(R.styleable.NetImageView_niv_failImage);
        radius = a.getDimension(R.styleable.NetImageView_niv_radius, 0);
        circle = a.getBoolean(R.styleable.NetImageView_niv_circle, false);
        // Unknown values fall back to center crop in applyScaleType.
        imageScaleType = a.getInt(R.styleable.NetImageView_niv_scaleType, SCALE_CENTER_CROP);
        a.recycle();
        applyScaleType();
        // Applied only when the layout set no drawable of its own.
        if (placeholder != null && getDrawable() == null) {
            setImageDrawable(placeholder);
        }
    }

    // ---- urls ----

    public void loadImage(@Nullable String url) {
        // Before measuring, both sizes are 0, and 0 means the request decodes at the source size.
        load(url, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setImageUrl(@Nullable String url) { loadImage(url); }
    public void loadUrl(@Nullable String url) { loadImage(url); }
    public void load(@Nullable String url) { loadImage(url); }
    public void displayImage(@Nullable String url) { loadImage(url); }
    public void setImage(@Nullable String url) { loadImage(url); }
    public void setImageWidth(@Nullable String url) { loadImage(url); }

    /** Loads url decoded for a width x height view. */
    public void load(@Nullable String url, int width, int height) {
        // Empty input shows the fail image and reports onFailed(null) without loading. A load
        // under way is cancelled, though source keeps its old key.
        if (url == null || url.isEmpty()) {
            showFailure(null);
            return;
        }
        start(url, new ImageRequest2().url(url).resize(width, height));
    }

    public void loadImage(@Nullable String url, int width, int height) { load(url, width, height); }
    public void loadImageWithSize(@Nullable String url, int width, int height) { load(url, width, height); }
    public void loadImageUrl(@Nullable String url, int width, int height) { load(url, width, height); }
    public void loadResizedUrl(@Nullable String url, int width, int height) { load(url, width, height); }
    public void displayImageWithSize(@Nullable String url, int width, int height) { load(url, width, height); }

    /** Loads a local file (a path, or a File). */
    public void loadFile(@Nullable String path, int width, int height) {
        if (path == null || path.isEmpty()) {
            showFailure(null);
            return;
        }
        // The prefix keeps a file key apart from a url key of the same text.
        start("file:" + path, new ImageRequest2().setFilePath(path).resize(width, height));
    }

    public void loadLocalImage(@Nullable String path, int width, int height) { loadFile(path, width, height); }

    public void load(@Nullable File file, int width, int height) {
        // A null File takes the empty-path branch.
        loadFile(file == null ? null : file.getPath(), width, height);
    }

    public void load(@Nullable Uri uri, int width, int height) {
        if (uri == null) {
            showFailure(null);
            return;
        }
        start(uri, new ImageRequest2().setUri(uri).resize(width, height));
    }

    // ---- resources ----

    public void loadResource(int resId) {
        loadResource(resId, getMeasuredWidth(), getMeasuredHeight());
    }

    public void loadResource(int resId, int width, int height) {
        // 0 is also what themeResource returns for an unresolved attribute, so loadPlaceholder
        // then shows failure.
        if (resId == 0) {
            showFailure(null);
            return;
        }
        // The id is boxed to an Integer, which equals compares by value.
        start(resId, new ImageRequest2().setResId(resId).resize(width, height));
    }

    public void loadResourceWithSize(int resId, int width, int height) { loadResource(resId, width, height); }
    public void loadResizedResource(int resId, int width, int height) { loadResource(resId, width, height); }
    public void loadImageResource(int resId, int width, int height) { loadResource(resId, width, height); }
    public void loadImageResource(int resId) { loadResource(resId); }
    public void loadDrawable(int resId) { loadResource(resId); }

    /** Shows the drawable a theme attribute names, e.g. the theme's avatar placeholder. */
    public void loadPlaceholder(int attrId, int width, int height) {
        loadResource(themeResource(attrId), width, height);
    }

    public void setPlaceHolder(int attrId) {
        setPlaceHolderImage(themeDrawable(attrId));
    }

    public void setPlaceholderAttr(int attrId) { setPlaceHolder(attrId); }

    private int themeResource(int attrId) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so a chain of references is followed to the final resource.
        if (getContext().getTheme().resolveAttribute(attrId, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    @Nullable
    private Drawable themeDrawable(int attrId) {
        int resId = themeResource(attrId);
        if (resId == 0) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(resId, getContext().getTheme());
        } catch (Resources.NotFoundException e) {
            // A missing drawable leaves no placeholder, as for an unresolved attribute.
            return null;
        }
    }

    // ---- look ----

    public void setPlaceHolderImage(@Nullable Drawable drawable) {
        // Computed before placeholder is replaced, since it compares against the old one.
        boolean showing = getDrawable() == null || getDrawable() == placeholder;
        placeholder = drawable;
        // During a load the shown placeholder stays; the new one appears from the next start.
        if (showing && loading == null) {
            setImageDrawable(drawable);
        }
    }

    public void setFailImage(@Nullable Drawable drawable) {
        failImage = drawable;
    }

    /** Shows the placeholder at once when no picture is shown or loading; the other options take effect with the next load. */
    public void applyImageOptions() {
        // source is null only before the first load or after reset or clearImage.
        if (source == null && loading == null) {
            setImageDrawable(placeholder);
        }
    }

    public void setRadius(float radius) {
        // Read by showBitmap, so it applies from the next picture shown.
        this.radius = radius;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setImageScaleType(int type) {
        imageScaleType = type;
        applyScaleType();
    }

    public void setAutoPlay(boolean autoPlay) {
        // Only stored here; isAutoPlay hands it back.
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public SizedTransformer getTransformer() {
        return transformer;
    }

    public void setTransformer(@Nullable SizedTransformer transformer) {
        // Attached to every later request in start, and part of the loader's memory key.
        this.transformer = transformer;
    }

    public void setListener(@Nullable LoadListener listener) {
        this.listener = listener;
    }

    /** Applies the scale type and, while there is no picture, the placeholder again. */
    public void applyHierarchy() {
        applyScaleType();
        if (getDrawable() == null && placeholder != null) {
            setImageDrawable(placeholder);
        }
    }

    /** Cancels a running load and shows the placeholder. */
    public void reset() {
        cancel();
        // With source null, no pending result can match.
        source = null;
        setImageDrawable(placeholder);
    }

    /** Cancels a running load and shows nothing. */
    public void clearImage() {
        cancel();
        source = null;
        setImageDrawable(null);
    }

    // ---- loading ----

    private void cancel() {
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
    }

    private void start(Object key, ImageRequest2 request) {
        // Disposes the previous subscription first, so its result never arrives.
        cancel();
        source = key;
        if (placeholder != null) {
            // Without a placeholder, the previous drawable stays until the result or a failure
            // replaces it.
            setImageDrawable(placeholder);
        }
        request.setTransformer(transformer);
        final Object expected = key;
        // Null for file, uri and resource requests, for which isGif then answers false.
        final String url = request.getSrcUrl();
        loading = ImageLoader.INSTANCE.load(request).subscribe(bitmap -> {
            // Results arrive on the main thread; one whose key no longer equals source is ignored.
            if (expected.equals(source)) {
                // Cleared before showBitmap so the view counts as idle again.
                loading = null;
                showBitmap(bitmap);
                if (listener != null) {
                    listener.onLoaded(bitmap.getWidth(), bitmap.getHeight(), isGif(url));
                }
            }
        }, e -> {
            if (expected.equals(source)) {
                loading = null;
                LogManager.INSTANCE.error("image load failed: " + expected, e);
                showFailure(e);
            }
        });
    }

    /**
     * Reads the first four bytes of the cached download and looks for the GIF8 signature; without
     * a cached file it looks for .gif in the url text. It runs inside the result callback, on the
     * main thread.
     */
    private static boolean isGif(@Nullable String url) {
        if (url == null) {
            return false;
        }
        File file = ImageLoader.INSTANCE.getCachedFile(new ImageRequest2().url(url));
        if (file == null) {
            return url.toLowerCase().contains(".gif");
        }
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            // A file shorter than four bytes counts as not a GIF.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private void showBitmap(Bitmap bitmap) {
        // circle wins over radius when both are set.
        if (radius > 0 || circle) {
            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            if (circle) {
                d.setCircular(true);
            } else {
                d.setCornerRadius(radius);
            }
            setImageDrawable(d);
        } else {
            setImageBitmap(bitmap);
        }
        // Reapplied so a top-crop matrix is built for the new picture's size.
        applyScaleType();
    }

    private void showFailure(@Nullable Throwable e) {
        cancel();
        // The fail image comes first, then the placeholder; with neither, the current drawable
        // stays.
        if (failImage != null) {
            setImageDrawable(failImage);
        } else if (placeholder != null) {
            setImageDrawable(placeholder);
        }
        if (listener != null) {
            listener.onFailed(e);
        }
    }

    private void applyScaleType() {
        if (imageScaleType == SCALE_FIT_CENTER) {
            setScaleType(ScaleType.FIT_CENTER);
        } else if (imageScaleType == SCALE_TOP_CROP) {
            // setImageMatrix takes effect only under MATRIX.
            setScaleType(ScaleType.MATRIX);
            updateTopCrop();
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    /** Scales the picture to fill the width and keeps its top edge in view. */
    private void updateTopCrop() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // There is nothing to do before layout, or for a drawable without an intrinsic size such
        // as a color. onSizeChanged runs this again once the view has a size.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the picture cover both sides. A 500x1000 picture in a 1000x500
        // view scales by 2 to 1000x2000 with no horizontal shift, and the top quarter of the
        // picture shows.
        float scale = Math.max((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the view size, so it is rebuilt on every resize.
        if (imageScaleType == SCALE_TOP_CROP) {
            updateTopCrop();
        }
    }
}
