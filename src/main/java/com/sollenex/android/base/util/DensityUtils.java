/*
 * Converts dp to px, reads screen, bar and keyboard sizes, resolves theme attributes and builds
 * small text spans and badge drawables, all as stateless static helpers. Every density-based value
 * comes from density(), which reads the given context's resources, or the system's when the
 * context is null. Many public names are aliases that delegate to one core method (dpToPx,
 * getScreenWidth, setMargins, getAttrColor, highlight, getTextWidth). Results are in pixels unless
 * a method says otherwise.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Locale;

/**
 * Unit conversion (dp to px), screen and view sizes, theme attribute lookups and small text
 * helpers (keyword highlight, badges) used by the screens.
 */
public class DensityUtils {

    /**
     * Colour of a highlighted search keyword.
     */
    public static final int HIGHLIGHT_COLOR = 0xFF3D8BE0;

    /**
     * Protected so DensityUtil can extend it, while callers still cannot create an instance.
     */
    protected DensityUtils() {
    }

    private static Resources systemResources() {
        // System resources carry the device's display metrics without any app or activity
        // overrides.
        return Resources.getSystem();
    }

    private static float density(Context context) {
        // A null context falls back to system metrics, so the no-context overloads below still
        // work.
        Resources res = context != null ? context.getResources() : systemResources();
        return res.getDisplayMetrics().density;
    }

    public static float getDensity(Context context) {
        return density(context);
    }

    public static int px2dp(Context context, int px) {
        // Divides and rounds to the nearest dp, e.g. 100 px at density 3 gives 33.3, returned as
        // 33.
        return Math.round(px / density(context));
    }

    // ---- dp to px ----

    public static float dpToPx(Context context, float dp) {
        // Not rounded: 16 dp at density 2.75 gives 44.0, and callers cast or round as they need.
        return dp * density(context);
    }

    /**
     * Passing null makes this use the system display metrics.
     */
    public static float dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static float dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dip2px(float dp) {
        return dpToPx(null, dp);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dp(float dp) {
        return dpToPx(null, dp);
    }

    public static float dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dip(float dp) {
        return dpToPx(null, dp);
    }

    public static float dip(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float toPixels(float dp) {
        return dpToPx(null, dp);
    }

    public static float b(float dp) {
        return dpToPx(null, dp);
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        Resources res = context != null ? context.getResources() : systemResources();
        // Width in the current orientation, so it swaps with the height on rotation.
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Resources res = context != null ? context.getResources() : systemResources();
        return res.getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * Width left for content: the screen width less the window's horizontal decor, if any.
     */
    public static int getContentWidth(Context context) {
        // Only an Activity whose content view has been laid out gives a real width; before layout
        // that width is 0, so the screen width is used.
        if (context instanceof Activity) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content != null && content.getWidth() > 0) {
                return content.getWidth();
            }
        }
        return getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context != null ? context.getResources() : systemResources();
        // Looks up the framework dimension by name; 0 is returned when the device does not define
        // it.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Uses the theme's actionBarSize. With a null context or no such attribute it falls back
        // to 48 dp, scaled by system density when the context is null.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return (int) dpToPx(context, 48);
    }

    /**
     * Height of the status bar plus the action bar.
     */
    public static int getTopBarHeight(Context context) {
        return getStatusBarHeight(context) + getActionBarHeight(context);
    }

    public static boolean hasNavigationBar(Resources res) {
        // Reads the framework configuration flag by name; a missing resource counts as no
        // navigation bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static boolean hasNavigationBar(Context context) {
        // Unlike the size helpers, this needs a non-null context.
        return hasNavigationBar(context.getResources());
    }

    /**
     * A screen taller than 2:1 counts as full screen (no chin, notch or rounded display).
     */
    public static boolean isFullScreenDevice(Context context) {
        Resources res = context != null ? context.getResources() : systemResources();
        int w = res.getDisplayMetrics().widthPixels;
        int h = res.getDisplayMetrics().heightPixels;
        // Uses the shorter and longer sides, so the answer is the same in either orientation.
        int shorter = Math.min(w, h);
        int longer = Math.max(w, h);
        // The shorter > 0 check avoids dividing by zero. For example, 1080×2340 gives 2.17 (true)
        // and 1080×1920 gives 1.78 (false).
        return shorter > 0 && (float) longer / shorter >= 1.97f;
    }

    /**
     * The soft keyboard is taken to be shown when the visible frame is at least a quarter of the
     * screen shorter than the root view.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // For example, a root 2000 px high with the visible frame ending at 1200 hides 800 px,
        // which is more than 500, so the keyboard counts as shown.
        int hidden = root.getHeight() - visible.bottom;
        return hidden > root.getHeight() / 4;
    }

    // ---- views ----

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left unchanged; setting the params back
        // makes the new margins take effect.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    /**
     * Places a pop-up menu view by its margins inside its parent.
     */
    public static void setPopupLocation(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static int generateViewId() {
        // Each call returns a new id that will not clash with ids generated from the app's
        // resources.
        return View.generateViewId();
    }

    public static int generateId() {
        return View.generateViewId();
    }

    /**
     * Shows the badge when there is something unread.
     */
    public static void setUnreadBadge(int unreadCount, View badge) {
        if (badge != null) {
            badge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The count as text ("3", "99+"): shown when it is a count above 0. */
    public static void setUnreadBadge(String unreadCount, View badge) {
        int count = 0;
        if (unreadCount != null && !unreadCount.trim().isEmpty()) {
            try {
                // "99+" parses as 99 and shows the badge; "abc" and blank text become 0 and hide
                // it.
                count = Integer.parseInt(unreadCount.trim().replace("+", ""));
            } catch (NumberFormatException e) {
                count = 0;
            }
        }
        setUnreadBadge(count, badge);
    }

    /**
     * Shows the count, "99+" above 99, and hides the view at 0.
     */
    public static void setTotalNumText(TextView view, int count) {
        if (view == null) {
            return;
        }
        // Negative counts are hidden too.
        if (count <= 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // For example, 150 is shown as "99+".
        view.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    // ---- theme ----

    public static int getAttrColor(int attr, Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A resource reference (such as @color/x) is loaded through ContextCompat; a literal
        // colour sits in data. An attribute missing from the theme leaves data at 0.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static int getThemeColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int getColorFromAttr(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int getThemeResourceId(int attr, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        // Returns 0 when the attribute is not a resource reference or is missing, which makes
        // getThemeDrawable return null.
        return value.resourceId;
    }

    public static Drawable getThemeDrawable(int attr, Context context) {
        int resId = getThemeResourceId(attr, context.getTheme());
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }

    // ---- text ----

    /**
     * Colours every case-insensitive occurrence of keyword in text.
     */
    public static CharSequence highlight(String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        // Both strings are lowercased with Locale.ROOT so matching does not depend on the device
        // language; the indexes found are applied to the original text.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        int index;
        while ((index = lowerText.indexOf(lowerKey, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search restarts after the match, so matches never overlap: "aaa" with keyword
            // "aa" colours only the first two characters.
            from = index + keyword.length();
        }
        return span;
    }

    public static CharSequence highlightKeyword(String text, String keyword) {
        return highlight(text, keyword);
    }

    /**
     * Shrinks the digits after the decimal point (and any sign after them) by scale, e.g.
     * "12.34%" with 0.5 shows ".34%" at half size.
     */
    public static CharSequence scaleText(String text, float scale) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        // Only the first dot counts. Text without a dot is returned unscaled, and "-1.5" shrinks
        // ".5".
        int dot = text.indexOf('.');
        if (dot >= 0) {
            span.setSpan(new RelativeSizeSpan(scale), dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static float getTextWidth(String text, int start, int end, float textSize) {
        // Uses a fresh default-typeface paint, so the width may differ from a view using another
        // font.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text, start, end);
    }

    public static float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return getTextWidth(paint, text);
    }

    /** the height of the text's glyphs as the paint draws them */
    public static float getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        // These are the tight bounds of the drawn glyphs, so "ace" measures shorter than "Agy" at
        // the same size.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static float measureTextHeight(Paint paint, String text) {
        return getTextHeight(paint, text);
    }

    public static float dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * A round badge drawable with text in it, sized to the text.
     */
    public static Drawable createTextDrawable(String text, Resources res, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height comes from the font metrics, not the glyphs, so every text gets the same
        // badge height.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int padding = textHeight / 3;
        int height = textHeight + padding;
        // For example, a text height of 30 gives padding 10 and height 40; a single digit about 17
        // wide gives max(40, 37) = 40, a circle, while "99+" gives a wider pill.
        int width = Math.max(height, (int) Math.ceil(paint.measureText(text)) + padding * 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(0xFFF04848);
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(0, 0, width, height, height / 2f, height / 2f, bg);
        // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down until the glyphs are centred vertically.
        canvas.drawText(text, width / 2f, height / 2f - (fm.ascent + fm.descent) / 2f, paint);
        return new BitmapDrawable(res, bitmap);
    }

    public static Drawable createTextDrawable(String text, Context context) {
        // Uses a 10 dp text size scaled by the context's density.
        return createTextDrawable(text, context.getResources(), (int) dpToPx(context, 10));
    }

    // ---- time ----

    /**
     * Whether the time (ms) falls on today's date.
     */
    public static boolean isSameDay(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        // Both calendars use the default time zone; the same day-of-year in a different year does
        // not count.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
