package com.sollenex.android.commonui.theme2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.ResourceUtil;

/**
 * Static helpers for dp/sp conversion, screen and status bar sizes, theme attribute lookups and
 * badge drawables.
 */
public class DisplayUtils {

    /**
     * The corner radius equals the side, so the square bitmap becomes a filled circle. A size ≤ 0
     * makes createBitmap throw.
     */
    public static Drawable createCircleDrawable(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(ResourceUtil.getColor(R.color.org));

        RectF rectF = new RectF(0, 0, size, size);
        canvas.drawRoundRect(rectF, size, size, paint);

        Drawable drawable = new BitmapDrawable(ResourceUtil.getAppResources(), bitmap);
        drawable.setBounds(new Rect(0, 0, size, size));
        return drawable;
    }

    public static float dipToPx(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Truncates toward zero: 1.5dp at density 2.625 gives 3.9375, returned as 3.
     */
    public static int dipToPxInt(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, AppContext.AppContextHolder.getResources().getDisplayMetrics());
    }

    public static int getDimenPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static float spToPx(Context context, float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    public static float dipToPxFloat(float dipValue) {
        return DisplayUtils.dipToPx(AppContext.AppContextHolder, dipValue);
    }

    public static float spToPxFloat(float spValue) {
        return DisplayUtils.spToPx(AppContext.AppContextHolder, spValue);
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display.getSize is used where available; the width/height getters cover older levels.
        // The Compat variants differ only in the threshold (13 vs 14).
        if (Build.VERSION.SDK_INT >= 14) {
            Point p = new Point();
            d.getSize(p);
            return p.x;
        } else {
            return d.getWidth();
        }
    }

    @SuppressLint("NewApi")
    public static int getScreenHeight(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 14) {
            Point p = new Point();
            d.getSize(p);
            return p.y;
        } else {
            return d.getHeight();
        }
    }

    public static int getScreenWidthCompat(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            Point p = new Point();
            d.getSize(p);
            return p.x;
        } else
            return d.getWidth();
    }

    public static int getScreenHeightCompat(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            Point p = new Point();
            d.getSize(p);
            return p.y;
        } else
            return d.getHeight();
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name. When it is absent the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getWindowContentHeight(Context context) {
        int screenHeight = getScreenHeightCompat(context);
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        // The result is screen height minus status bar height only.
        return screenHeight - getStatusBarHeight(context);
    }

    public static int getThemeColor(int styleID, Context context) {
        return resolveThemeColor(styleID, context, context.getTheme(), android.R.color.transparent);

    }

    public static int getThemeColorWithDefault(int styleID, Context context, int defaultColor) {
        return resolveThemeColor(styleID, context, context.getTheme(), defaultColor);

    }

    public static int getThemeColorFromTheme(int styleID, Context context, Resources.Theme theme) {
        return resolveThemeColor(styleID, context, theme, android.R.color.transparent);
    }

    /**
     * defaultColor is a color resource id, not a color value; it is resolved and used when the
     * theme lacks the attribute.
     */
    public static int resolveThemeColor(int styleID, Context context, Resources.Theme theme, int defaultColor) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{styleID});
        int color = typedArray.getColor(0, context.getResources().getColor(defaultColor));
        // The TypedArray is recycled after the single read and must not be touched afterwards.
        typedArray.recycle();
        return color;
    }

    public static Drawable getThemeDrawable(int styleID, Context context) {
        return resolveThemeDrawable(styleID, context.getTheme());
    }

    public static Drawable resolveThemeDrawable(int styleID, Resources.Theme theme) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{styleID});
        // Null when the theme does not define the attribute.
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    /** Transparent cell that fills with the theme's colour attribute while pressed. */
    public static Drawable createPressedDrawable(int colorAttr, Resources.Theme theme) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{colorAttr});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new android.graphics.drawable.ColorDrawable(color));
        drawable.addState(new int[]{}, new android.graphics.drawable.ColorDrawable(0));
        return drawable;
    }

    public static int getThemeResourceId(int styleID, Resources.Theme theme) {
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{styleID});
        // 0 when the attribute is unset or is not a resource reference.
        int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resourceId;
    }


    private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A null view is ignored. A null or empty count hides the view. Any string of length 3 or
     * more, such as "100", is shown as "99+".
     */
    public static void setUnreadBadge(final String unread, final ImageView unreadView) {
        final Drawable unreadBadge;
        if (unreadView == null) {
            return;
        }
        if (unread != null && unread.length() > 0) {
            unreadBadge = createUnreadBadge(unread.length() >= 3 ? "99+" : unread, ResourceUtil.getAppResources());
            unreadView.setImageDrawable(unreadBadge);
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    public static Drawable createUnreadBadge(String unread, Resources resources) {
        return DisplayUtils.createBadgeDrawable(unread, resources, resources.getDimensionPixelSize(R.dimen.unread_message_font_size_10));
    }

    /**
     * Example with fontSize 30px: paddingH = (int) 12.49 = 12 and paddingV = (int) 7.5 = 7. Both
     * sides are at least unread_badge_radius.
     */
    public static Drawable createBadgeDrawable(String text, Resources resources, float fontSize) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect textRect = new Rect();

        // 设置字体大小和颜色
        textPaint.setTextSize(fontSize);
        textPaint.setColor(resources.getColor(R.color.white));

        // 计算文字宽高
        textPaint.getTextBounds(text, 0, text.length(), textRect);

        int textWidth = (int) textPaint.measureText(text);
        int textHeight = textRect.height();
        // 设置宽高，如果宽度小于最小宽度则使用最小宽度
        int paddingH = (int) (fontSize * 0.41666666f);
        int paddingV = (int) (fontSize * 0.25f);
        int defaultMinSize = resources.getDimensionPixelSize(R.dimen.unread_badge_radius);

        int width = Math.max(textWidth + paddingH * 2, defaultMinSize);
        int height = Math.max(textHeight + paddingV * 2, defaultMinSize);

        // A single character gets a square bitmap, so the rounded background stays symmetric.
        if (text.length() == 1) {
            height = width;
        }

        // 创建 Bitmap，并绘制背景和文字
        Bitmap badgeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badgeBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(resources.getColor(R.color.org));

        RectF rectF = new RectF(0, 0, width, height);
        // The corner radius is the minimum size, so a minimum-sized badge is drawn round.
        canvas.drawRoundRect(rectF, defaultMinSize, defaultMinSize, paint);

        // The y argument of drawText is the baseline; paddingV + textHeight puts it at the bottom
        // of the measured text bounds.
        canvas.drawText(text, paddingH, paddingV + textHeight, textPaint);

        // 将 Bitmap 转换为 Drawable，并设置边界
        Drawable drawable = new BitmapDrawable(resources, badgeBitmap);
        drawable.setBounds(new Rect(0, 0, width, height));
        return drawable;
    }

    public static int getCustomActionBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.custom_action_bar_height);
    }

    public static int getAppDimenPixelSize(int resId) {
        // Resolved through the application context, independent of any Activity's resources.
        return AppContext.AppContextHolder.getApplicationContext().getResources().getDimensionPixelSize(resId);
    }
}
