/*
 * Static access to the application's Resources, plus a bitmap cache, state-list builders,
 * theme-attribute lookups and dp-to-pixel math. init must run first: it stores the Resources and
 * density in static fields, and every getter that reads them throws NullPointerException before
 * then. getBitmap checks the cache, decodes on a miss through decodeBitmap and stores the result
 * through cacheBitmap. Each theme helper obtains a one-attribute TypedArray, reads index 0 with a
 * fallback and recycles it, and the run of alias methods near the end forwards to those same
 * helpers.
 */
package com.sollenex.android.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import com.sollenex.android.commonui.R;
import com.sollenex.android.common.format.LogUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceUtil {
    /**
     * Set by init from the application context, so it carries no activity theme.
     */
    public static Resources resources;
    private static float density;
    /**
     * One options object serves every decode, which is why decodeBitmap resets each field it uses
     * before decoding.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Holds weak references, so the garbage collector may clear an entry once no caller holds the
     * bitmap; getCachedBitmap removes such entries when it finds them.
     */
    public static final ConcurrentHashMap<Integer, WeakReference<Bitmap>> weakBitmapCache =
            new ConcurrentHashMap<Integer, WeakReference<Bitmap>>();

    public static final ConcurrentHashMap<Integer, Bitmap> bitmapCache = new ConcurrentHashMap<Integer, Bitmap>();

    /**
     * Returns false for every id, so all bitmaps go to weakBitmapCache and bitmapCache stays
     * empty.
     */
    public static boolean shouldCacheBitmap(int resId) {
        return false;
    }

    public static void init(Context context) {
        // Taking the application context's Resources means the stored object does not keep an
        // activity alive.
        resources = context.getApplicationContext().getResources();
        density = resources.getDisplayMetrics().density;
    }

    public static Resources getAppResources() {
        return resources;
    }

    /**
     * Returns the color value with the specified resource ID.
     *
     * @param resourceId Resource ID
     * @return Color value
     * @throws Resources.NotFoundException if the given ID does not exist.
     */
    public static int getColor(int resourceId) {
        return resources.getColor(resourceId);
    }

    public static float getDimension(int resId) {
        return resources.getDimension(resId);
    }

    /**
     * @return the offset from resource file.
     */
    public static int getDimensionPixelOffset(int resId) {
        return resources.getDimensionPixelOffset(resId);
    }

    /**
     * @return the size from resource file
     */
    public static int getDimensionPixelSize(int resId) {
        return resources.getDimensionPixelSize(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return resources.getDisplayMetrics();
    }

    /**
     * Get String by ID.
     *
     * @return the String
     */
    public static String getString(int resId) {
        return resources.getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return resources.getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return resources.getStringArray(resId);
    }

    public static CharSequence getText(int resId) {
        return resources.getText(resId);
    }

    public static CharSequence[] getTextArray(int resId) {
        return resources.getTextArray(resId);
    }

    public static Bitmap getBitmap(int resId) {
        return getBitmap(resId, false);
    }

    public static Bitmap getBitmap(int resId, boolean rgb565) {
        return getBitmap(resId, rgb565, 1);
    }

    /**
     * A null or recycled cached bitmap triggers a fresh decode. If decoding fails, null is
     * returned and nothing is cached, so the next call tries again.
     */
    public static Bitmap getBitmap(int resId, boolean rgb565, int sampleSize) {
        Bitmap bitmap = getCachedBitmap(resId);
        if (bitmap == null || bitmap.isRecycled()) {
            // Not in cache or recycled
            bitmap = decodeBitmap(resId, rgb565, sampleSize);
            // Put it back in the cache
            cacheBitmap(bitmap, resId);
        }

        return bitmap;
    }

    public static Bitmap decodeBitmap(int resId, boolean rgb565, int sampleSize) {
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and drops alpha, which halves
        // memory for opaque images.
        if (rgb565) {
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        decodeOptions.inDither = true;
        // A sampleSize of 2 keeps every other pixel in each direction, so a 400x300 image decodes
        // to 200x150; 1 keeps the full size.
        decodeOptions.inSampleSize = sampleSize;
        // Zeroing both densities lets decodeResource fill them in from the resource's density and
        // the display, and it clears values that decodeResource wrote into the shared options on
        // the previous call.
        decodeOptions.inDensity = 0;
        decodeOptions.inTargetDensity = 0;

        Bitmap bitmap = null;
        try {
            // If decoding runs out of memory or throws, bitmap stays null; the out-of-memory case
            // is dropped without logging, while other exceptions are logged.
            bitmap = BitmapFactory.decodeResource(resources, resId, decodeOptions);
        } catch (OutOfMemoryError e) {
            // out of memory: return null
        } catch (Exception e) {
            LogUtils.logThrowable("SpaResource", e);
        }
        return bitmap;
    }

    private static void cacheBitmap(Bitmap bitmap, int resId) {
        // Null and recycled bitmaps are never stored, so a failed decode leaves no entry.
        if (shouldCacheBitmap(resId)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmapCache.put(resId, bitmap);
            }
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                weakBitmapCache.put(resId, new WeakReference<Bitmap>(bitmap));
            }
        }
    }

    private static Bitmap getCachedBitmap(int resId) {
        Bitmap bitmap = null;
        if (shouldCacheBitmap(resId)) {
            bitmap = bitmapCache.get(resId);
        } else {
            WeakReference<Bitmap> bitmapRef = weakBitmapCache.get(resId);
            if (bitmapRef != null) {
                bitmap = bitmapRef.get();
                // An entry whose bitmap was collected or recycled is removed and treated as a
                // miss, which makes getBitmap decode again.
                if (bitmap == null || bitmap.isRecycled()) {
                    // Drop the stale reference
                    weakBitmapCache.remove(resId);
                    bitmap = null;
                } else {
                    return bitmap;
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns the drawable with the specified resource ID.
     *
     * @param resourceId Resource ID
     * @return Drawable
     * @throws Resources.NotFoundException if the given ID does not exist.
     */
    public static Drawable getDrawable(int resourceId) {
        return resources.getDrawable(resourceId);
    }

    /**
     * 根据声明的资源文件创建 drawable
     */
    public static StateListDrawable createStateListDrawable(int normalResourceId, int pressResourceId) {
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed and focused
        // entries must come before the plain enabled one; otherwise an enabled, pressed view would
        // match the normal entry. An id of 0 or below skips its states, and if both are skipped
        // the drawable has no states.
        if (pressResourceId > 0) {
            bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                    getDrawable(pressResourceId));
            bg.addState(new int[]{android.R.attr.state_focused}, getDrawable(pressResourceId));
        }
        if (normalResourceId > 0) {
            bg.addState(new int[]{android.R.attr.state_enabled}, getDrawable(normalResourceId));
        }

        return bg;
    }

    /**
     * 根据声明的资源文件创建 colorStateList
     */
    public static ColorStateList createColorStateList(int normalResourceId, int pressResourceId) {
        // Uses the same state order as createStateListDrawable but has no id checks, so both ids
        // must name colors or getColor throws.
        final int[][] states = new int[3][];
        final int[] colors = new int[3];

        states[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        colors[0] = getColor(pressResourceId);
        states[1] = new int[]{android.R.attr.state_focused};
        colors[1] = getColor(pressResourceId);
        states[2] = new int[]{android.R.attr.state_enabled};
        colors[2] = getColor(normalResourceId);

        return new ColorStateList(states, colors);
    }

    /**
     * transform dp value into px
     */
    public static int dpToPx(int dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        float scale = getDisplayMetrics().density;

        return (int) (dip * scale + 0.5f);
    }

    public static int getThemeColor(int id, Context context) {
        Theme theme = context.getTheme();
        return getThemeColor(id, theme);
    }

    public static ColorStateList getThemeColorStateList(int id, Context context) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{id});
        // Returns null when the theme does not define the attribute.
        ColorStateList colorStateList = array.getColorStateList(0);
        array.recycle();
        return colorStateList;
    }

    public static int getThemeColor(int id, Theme theme) {
        TypedArray array = theme.obtainStyledAttributes(new int[]{id});
        // An attribute the theme does not define yields the transparent color instead of failing.
        int colorInt = array.getColor(0, getColor(R.color.transparent));
        array.recycle();
        return colorInt;
    }

    public static Drawable getThemeDrawable(int id, Activity activity) {
        return getThemeDrawable(id, activity.getTheme());
    }

    public static Drawable getThemeDrawable(int id, Theme theme) {
        TypedArray array = theme.obtainStyledAttributes(new int[]{id});
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    public static int getThemeResourceId(int id, Theme theme) {
        TypedArray array = theme.obtainStyledAttributes(new int[]{id});
        // A result of 0 means the attribute is unset or is not a resource reference.
        int resId = array.getResourceId(0, 0);
        array.recycle();
        return resId;
    }

    public static float getThemeDimension(int id, Activity activity) {
        return getThemeDimension(id, activity.getTheme());
    }

    public static float getThemeDimension(int id, Theme theme) {
        TypedArray array = theme.obtainStyledAttributes(new int[]{id});
        // The value is converted to pixels, and 0 is returned when the attribute is unset.
        float value = array.getDimension(0, 0);
        array.recycle();
        return value;
    }

    public static int withAlpha(int color, int alpha) {
        // Keeps the low 24 RGB bits and replaces the top byte, after masking alpha to 8 bits. For
        // example, 0xFF3366CC with alpha 0x80 gives 0x803366CC, and alpha 0x180 gives the same
        // result.
        return (color & 0xffffff) | ((alpha & 0xff) << 24);
    }

    // The theme-attribute lookups under the names their callers use.

    public static Resources getResources() {
        return resources;
    }

    public static int getAttrColor(int attr, Theme theme) {
        return getThemeColor(attr, theme);
    }

    public static int getAttrColor(int attr, Context context) {
        return getThemeColor(attr, context.getTheme());
    }

    public static int getColorFromAttr(int attr, Context context) {
        return getThemeColor(attr, context.getTheme());
    }

    public static Drawable getAttrDrawable(int attr, Theme theme) {
        return getThemeDrawable(attr, theme);
    }

    public static Drawable getAttrDrawable(int attr, Context context) {
        return getThemeDrawable(attr, context.getTheme());
    }

    public static Drawable getDrawableFromAttr(int attr, Theme theme) {
        return getThemeDrawable(attr, theme);
    }

    public static Drawable getDrawableFromAttr(int attr, Context context) {
        return getThemeDrawable(attr, context.getTheme());
    }

    public static Drawable getDrawableByAttr(int attr, Context context) {
        return getThemeDrawable(attr, context.getTheme());
    }

    public static Drawable attrDrawable(int attr, Context context) {
        return getThemeDrawable(attr, context.getTheme());
    }

    /** The resource id the theme attribute points at, or 0. */
    public static int resolveAttrResId(int attr, Theme theme) {
        return getThemeResourceId(attr, theme);
    }

    public static int getAttrResId(int attr, Theme theme) {
        return getThemeResourceId(attr, theme);
    }

    public static int getThemeAttr(int attr, Theme theme) {
        return getThemeResourceId(attr, theme);
    }

    public static int resolveAttribute(int attr, Theme theme) {
        return getThemeResourceId(attr, theme);
    }

    public static int resolveResId(int attr, Theme theme) {
        return getThemeResourceId(attr, theme);
    }

    public static int resolveColor(int attr, Context context) {
        return getThemeColor(attr, context.getTheme());
    }

    public static int getScreenWidth(Context context) {
        // Reads the given context's metrics rather than the stored Resources, so the result
        // follows that context's current configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Rounds the same way as dpToPx but accepts a float and uses the context's density: 1.5 dp
        // at density 2.0 gives 3.0 + 0.5 = 3.5, which is cast to 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
