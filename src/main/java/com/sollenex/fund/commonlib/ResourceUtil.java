/*
 * Static helpers over the app's Resources. These come lazily from the "Fund" plugin's application
 * context by ensureResources and are then kept in a static field. When no plugin is available,
 * each getter logs and returns a fixed sentinel: null for objects and -1 for numbers. Bitmaps are
 * decoded with chosen config and sample size and cached by resource id, in a weak-reference map or
 * a strong map as isStrongCached decides. Also covers dp/px conversion with round-to-nearest,
 * theme-attribute colors and drawables with a transparent fallback, and ARGB interpolation through
 * one shared ArgbEvaluator.
 */
package com.sollenex.fund.commonlib;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.methodProvider.AppService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resource 管理器。替代<Resource>类。
 * 全局唯一的完成资源使用的类。
 * 仅支持在应用内使用。
 */
public class ResourceUtil {

    private static float cachedScale = -1;


    /**
     * Set once by ensureResources and never refreshed afterwards. Being public, it can also be
     * assigned from outside.
     */
    public static Resources appResources;





    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Maps a resource id to a weak reference. An entry whose bitmap was collected or recycled is
     * removed on the next lookup.
     */
    public static ConcurrentHashMap<Integer, WeakReference<Bitmap>> weakBitmapCache = new ConcurrentHashMap<>();
    /**
     * Holds bitmaps with ordinary references. It is used only for ids where isStrongCached returns
     * true.
     */
    public static ConcurrentHashMap<Integer, Bitmap> strongBitmapCache = new ConcurrentHashMap<>();


    /**
     * One shared instance is used by evaluateColor and evaluateThemeColor.
     */
    public static ArgbEvaluator argbEvaluator = new ArgbEvaluator();


    public static Resources getResources() {

        if (!ensureResources()) return null;
        return appResources;
    }


    public static int getColor(int id) {

        // Returns -1 when resources are unavailable.
        if (!ensureResources()) return -1;
        return appResources.getColor(id);
    }


    public static float getDimension(int id) {

        if (!ensureResources()) return -1;
        return appResources.getDimension(id);
    }

    public static int getDimensionPixelOffset(int id) {

        if (!ensureResources()) return -1;
        return appResources.getDimensionPixelOffset(id);
    }

    public static int getDimensionPixelSize(int id) {

        if (!ensureResources()) return -1;

        return appResources.getDimensionPixelSize(id);
    }

    public static DisplayMetrics getDisplayMetrics() {


        if (!ensureResources()) return null;

        return appResources.getDisplayMetrics();
    }


    public static int[] getIntArray(int id) {

        if (!ensureResources()) return null;

        return appResources.getIntArray(id);
    }


    public static String getString(int id) {

        if (!ensureResources()) return null;

        return appResources.getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {

        if (!ensureResources()) return null;

        return appResources.getString(id, formatArgs);
    }

    public static String[] getStringArray(int id) {

        if (!ensureResources()) return null;

        return appResources.getStringArray(id);
    }


    public static CharSequence getText(int id) {

        if (!ensureResources()) return null;

        return appResources.getText(id);
    }

    /**
     * Fills appResources on first use from the "Fund" plugin's app context. It returns false only
     * when the resources are still unset and no plugin is registered. In that case it logs an
     * error, and every caller returns its sentinel.
     */
    private static boolean ensureResources() {

        if (appResources == null) {


            AppService appService = (AppService)RouterFacade.INSTANCE.getPlugin("Fund");

            if (appService != null) {
                appResources = appService.getAppContext().getResources();
            } else {
                LogManager.INSTANCE.error("sResource is null, tempAppMethodProvider should not be null!");
                return false;
            }
        }

        return true;
    }


    public static Bitmap getBitmap(int id) {
        return getBitmap(id, false);
    }

    public static Bitmap getBitmap(int id, boolean rgb565) {

        return getBitmap(id, rgb565, 1);
    }

    /**
     * The cache key is the resource id alone. While a bitmap for an id stays cached and not
     * recycled, it is returned even if rgb565 or sample differ from the first decode. A failed
     * decode returns null and is not cached, so the next call tries again.
     */
    public static Bitmap getBitmap(int id, boolean rgb565, int sample) {

        Bitmap bitmap = getCachedBitmap(id);


        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decodeBitmap(id, rgb565, sample);
            cacheBitmap(bitmap, id);
        }

        return bitmap;
    }

    /**
     * rgb565 为 true 时以 RGB_565 解码，否则以 ARGB_8888 解码；失败时返回 null。
     */
    public static Bitmap decodeBitmap(int id, boolean rgb565, int sample) {
        Bitmap bitmap = null;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        if (rgb565) {
            // decodeOptions is created for each call, so the settings below apply only to this
            // decode.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        decodeOptions.inDither = true;
        decodeOptions.inSampleSize = sample;

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), id, decodeOptions);
        } catch (OutOfMemoryError oom) {
            AppService appService = (AppService)RouterFacade.INSTANCE.getPlugin("Fund");

            if (appService != null) {
                appService.onOutOfMemory(oom);
            }
        } catch (Exception e) {
            Logger.error("SpaResource", e);
        }


        return bitmap;
    }


    /**
     * Null or recycled bitmaps are not stored. Storing a new entry replaces any earlier one for
     * the same id.
     */
    private static void cacheBitmap(Bitmap bitmap, int id) {
        if (isStrongCached(id)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                strongBitmapCache.put(id, bitmap);
            }
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                weakBitmapCache.put(id, new WeakReference<Bitmap>(bitmap));
            }
        }
    }

    /**
     * For the weak map, a missing entry returns null at once. An entry whose bitmap was collected
     * or recycled is removed and null is returned, which makes getBitmap decode again.
     */
    private static Bitmap getCachedBitmap(int id) {
        Bitmap bitmap = null;
        if (isStrongCached(id)) {
            bitmap = strongBitmapCache.get(id);
        } else {
            WeakReference<Bitmap> bitmapWeakReference = weakBitmapCache.get(id);
            if (bitmapWeakReference != null) {
                bitmap = bitmapWeakReference.get();
            } else {
                return null;
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                weakBitmapCache.remove(id);
                bitmap = null;
            }
        }

        return bitmap;
    }


    public static Drawable getDrawable(int id) {
        if (!ensureResources()) return null;

        return appResources.getDrawable(id);
    }


    /**
     * Rounds to the nearest integer. For example, px 30 at density 3.0 gives 10.0 + 0.5, which
     * truncates to 10. Returns 0 when display metrics are unavailable.
     */
    public static int pxToDp(int px) {

        DisplayMetrics displayMetrics = ResourceUtil.getDisplayMetrics();

        if (displayMetrics != null) {
            return (int) (px / displayMetrics.density + 0.5F);
        }

        return 0;

    }


    /**
     * Returns 0, not -1, when display metrics are unavailable.
     */
    public static float getDensity() {
        DisplayMetrics displayMetrics = ResourceUtil.getDisplayMetrics();

        if (displayMetrics != null) {
            return displayMetrics.density;
        }

        return 0;
    }

    /**
     * At density 2.75, dp 10 gives 27.5 + 0.5 = 28.0, which is 28. Returns 0 when display metrics
     * are unavailable.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = ResourceUtil.getDisplayMetrics();

        if (displayMetrics != null) {
            return (int) (dp * displayMetrics.density + 0.5F);
        }

        return 0;
    }


    /**
     * style is a theme attribute id. The result is the color that attribute resolves to in the
     * context's theme, or the transparent color resource when the theme does not define it.
     */
    public static int getThemeColor(int style,Context context){
        int[] textSizeAttr = new int[]{style};
        TypedArray a = context.getTheme().obtainStyledAttributes(textSizeAttr);
        int textSize = a.getColor(0,ResourceUtil.getColor(R.color.transparent));
        a.recycle();
        return textSize;
    }

    public static int getThemeColor(int style, Activity activity){
        int[] textSizeAttr = new int[]{style};
        TypedArray a = activity.getTheme().obtainStyledAttributes(textSizeAttr);
        int textSize = a.getColor(0,ResourceUtil.getColor(R.color.transparent));
        a.recycle();
        return textSize;
    }

    /**
     * Returns null when the activity's theme does not define the attribute.
     */
    public static Drawable getThemeDrawable(int style, Activity activity){
        int[] textSizeAttr = new int[]{style};
        TypedArray a = activity.getTheme().obtainStyledAttributes(textSizeAttr);
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }


    /**
     * Interpolates each ARGB channel between the two colors. A fraction of 0 gives startValue and
     * 1 gives endValue.
     */
    public static int evaluateColor(float fraction, int startValue, int endValue) {

        return ((Number) argbEvaluator.evaluate(fraction, startValue, endValue)).intValue();
    }

    /**
     * startValue and endValue are theme attribute ids, not colors. Each is first resolved to a
     * color, falling back to transparent, and then the two colors are interpolated as in
     * evaluateColor.
     */
    public static int evaluateThemeColor(float fraction, int startValue, int endValue, Context context) {

        int[] textSizeAttrFrom = new int[]{startValue};
        TypedArray afrom = context.getTheme().obtainStyledAttributes(textSizeAttrFrom);
        int[] textSizeAttrTo = new int[]{endValue};
        TypedArray ato = context.getTheme().obtainStyledAttributes(textSizeAttrTo);
        int startColor = afrom.getColor(0, ResourceUtil.getColor(R.color.transparent));
        int endColor = ato.getColor(0, ResourceUtil.getColor(R.color.transparent));
        afrom.recycle();
        ato.recycle();


        return ((Number) argbEvaluator.evaluate(fraction, startColor, endColor)).intValue();
    }

    /**
     * Keeps the RGB bits and replaces the top byte with the alpha. For example, 0xFF336699 with
     * alpha 0x80 gives 0x80336699. Only the low 8 bits of alpha are used.
     */
    public static int withAlpha(int colorValue, int alpha) {
        return (colorValue & 0x00FFFFFF) | (alpha & 0xFF) << 24;
    }

    public static boolean isStrongCached(int id) {
        return false;
    }

}
