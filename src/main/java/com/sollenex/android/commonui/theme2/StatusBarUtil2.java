/*
 * Sets the status bar color, translucency and icon darkness across Android versions and some
 * manufacturers' ROMs. Color paths either set the window's bar color directly on Lollipop and up,
 * or on KitKat add a status-bar-height view that later calls find by id, making the content's root
 * views fit system windows so they sit below it. setTranslucent lays a black view of a chosen
 * alpha over a transparent bar, kept under its own id apart from the color strip. Dark-icon calls
 * pick a manufacturer path by Build.MANUFACTURER, and they must run after applyTransparentWindow,
 * which replaces the system UI visibility value.
 */
package com.sollenex.android.commonui.theme2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme.ThemeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil2 {
    /**
     * Id of the color strip: setStatusBarColor looks for it in the decor view, and
     * setColorForContent looks in the content frame.
     */
    public static final int fakeStatusBarViewId = R.id.statusbarutil_fake_status_bar_view;
    /**
     * Id of the black translucent view, which lets it exist beside the color strip and be
     * recolored on later calls.
     */
    private static final int translucentViewId = R.id.statusbarutil_translucent_view;

    /**
     * On Lollipop and up, sets the window's bar color and clears translucent status so the color
     * takes effect. On KitKat, makes the bar translucent and shows a strip of the color in the
     * decor view, reusing an existing strip and showing it again if it is GONE. Below KitKat
     * nothing happens.
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View fakeStatusBarView = decorView.findViewById(fakeStatusBarViewId);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(statusColor);
            } else {
                decorView.addView(createColoredStatusBarView(activity, statusColor, 0));
            }
            // The root views then pad for the system window insets, which keeps content below the
            // strip.
            setRootFitsSystemWindows(activity);
        }
    }

    /**
     * Does nothing below KitKat. A CoordinatorLayout first child takes the color as its status bar
     * background on Lollipop and up, or through padding and the parent's background before that.
     * Any other child gets a top margin of the bar height, plus the custom action bar height when
     * usingToolbar is true, with a colored strip above it. The method ends with
     * applyTransparentWindow.
     */
    public static void setColorForContent(Activity activity, @ColorInt int colorId, boolean usingToolbar, boolean isDarkMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            final View childView = parent.getChildAt(0);
            final int statusHeight = getStatusBarHeight(activity);
            int customActionBarHeight = DisplayUtils.getCustomActionBarHeight(activity);
            if (childView != null && childView instanceof CoordinatorLayout) {
                final CoordinatorLayout coordinatorParent = (CoordinatorLayout) childView;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    coordinatorParent.setFitsSystemWindows(false);
                    parent.setBackgroundColor(colorId);
                    // Pads only when the padding is less than the bar height, so with a 72 px bar
                    // a second call sees padding 72 and skips.
                    final boolean needRequest = parent.getPaddingTop() < statusHeight;
                    if (needRequest) {
                        parent.setPadding(0, statusHeight, 0, 0);
                        // Posted so the relayout runs on a later UI-thread pass, after the padding
                        // change.
                        coordinatorParent.post(new Runnable() {
                            @Override
                            public void run() {
                                coordinatorParent.requestLayout();
                            }
                        });
                    }
                } else {
                    coordinatorParent.setStatusBarBackgroundColor(colorId);
                }
            } else if (childView != null) {
                // The cast needs FrameLayout.LayoutParams, which children of the content frame
                // carry.
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) childView.getLayoutParams();
                if (usingToolbar) {
                    lps.setMargins(0, statusHeight + customActionBarHeight, 0, 0);
                } else {
                    lps.setMargins(0, statusHeight, 0, 0);
                }

                childView.setLayoutParams(lps);
                // Searched inside the content parent, not the decor view as in setStatusBarColor.
                final View statusBarView = parent.findViewById(fakeStatusBarViewId);
                if (statusBarView != null) {
                    if (statusBarView.getVisibility() == View.GONE) {
                        statusBarView.setVisibility(View.VISIBLE);
                    }
                    statusBarView.setBackgroundColor(colorId);
                } else {
                    // No gravity is set, so the new strip sits at the top of the content frame.
                    parent.addView(createStatusBarView(activity, colorId));
                }
            }
            applyTransparentWindow(activity, isDarkMode);
        }
    }

    /**
     * Alpha 112 of 255 gives a black overlay at about 44% opacity.
     */
    public static void setTransparent(Activity activity) {
        setTranslucent(activity, 112);
    }

    /**
     * Does nothing below KitKat. It first clears the bar and fits the root views to the insets,
     * then adds or updates the overlay. A statusBarAlpha of 0 leaves a fully transparent overlay,
     * and 255 leaves an opaque black one.
     */
    public static void setTranslucent(Activity activity, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setTransparentStatusBar(activity);
        addTranslucentView(activity, statusBarAlpha);
    }

    /**
     * Makes the bar transparent or translucent and has the content's root views pad for it,
     * without adding any overlay.
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setTransparentFlags(activity);
        setRootFitsSystemWindows(activity);
    }

    /**
     * Finds the overlay by id in the content frame. An existing overlay is shown again if GONE and
     * recolored to black at the given alpha (alpha 112 gives 0x70000000); otherwise a new one is
     * added.
     */
    private static void addTranslucentView(Activity activity, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View fakeTranslucentView = contentView.findViewById(translucentViewId);
        if (fakeTranslucentView != null) {
            if (fakeTranslucentView.getVisibility() == View.GONE) {
                fakeTranslucentView.setVisibility(View.VISIBLE);
            }
            fakeTranslucentView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        } else {
            contentView.addView(createTranslucentView(activity, statusBarAlpha));
        }
    }

    private static View createStatusBarView(Activity activity, @ColorInt int color) {
        return createColoredStatusBarView(activity, color, 0);
    }

    /**
     * create status bar view
     */
    private static View createColoredStatusBarView(Activity activity, @ColorInt int color, int alpha) {
        // Full-width and as tall as the status bar, tagged with fakeStatusBarViewId so later calls
        // can find it.
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColorWithAlpha(color, alpha));
        statusBarView.setId(fakeStatusBarViewId);
        return statusBarView;
    }

    /**
     * Each ViewGroup child of the content frame gets fitsSystemWindows so it pads for the insets,
     * and clipToPadding so its children are not drawn in that padding. Other child views are
     * skipped.
     */
    private static void setRootFitsSystemWindows(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = contentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = contentView.getChildAt(i);
            if (view instanceof ViewGroup) {
                view.setFitsSystemWindows(true);
                ((ViewGroup) view).setClipToPadding(true);
            }
        }
    }

    /**
     * Applies the non-dark setup of applyTransparentWindow.
     */
    public static void setDefaultStatusBar(Activity activity) {
        // 恢复默认状态栏
        applyTransparentWindow(activity, false);
    }

    /**
     * On Lollipop and up, lays content out under the status bar, replacing all system UI
     * visibility flags, and sets the bar color. The gray override comes after the dark check, so
     * on devices without light mode support the bar is gray even in dark mode: an API 21 device of
     * another make with isDarkMode true still ends in gray_status_bar_color. On KitKat it only
     * sets translucent status.
     */
    public static void applyTransparentWindow(Activity activity, boolean isDarkMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int color = activity.getResources().getColor(R.color.status_bar_color);
            if (isDarkMode) {
                color = 0;
            }
            if (!StatusBarUtil2.isStatusBarLightModeSupported()) {
                color = activity.getResources().getColor(R.color.gray_status_bar_color);//无法设置状态栏字体颜色的机型使用浅灰色状态栏
            }
            activity.getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Callers check for KitKat first. On Lollipop and up the status bar is made fully transparent
     * and the navigation bar translucent; on KitKat only the status bar is made translucent.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTransparentFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Scales each RGB channel by 1 - alpha/255 with rounding and forces full opacity, so alpha 51
     * turns channels 200, 100 and 255 into 160, 80 and 204, or 0xFFA050CC. Alpha 0, the only value
     * passed in this class, returns the color unchanged.
     */
    private static int blendColorWithAlpha(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = (int) ((color >> 16 & 0xFF) * a + 0.5);
        int green = (int) ((color >> 8 & 0xFF) * a + 0.5);
        int blue = (int) ((color & 0xFF) * a + 0.5);
        return 0xff000000 | red << 16 | green << 8 | blue;
    }

    /**
     * Full-width and as tall as the status bar, filled with black at statusBarAlpha and tagged
     * with translucentViewId.
     */
    private static View createTranslucentView(Activity activity, int statusBarAlpha) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        statusBarView.setId(translucentViewId);
        return statusBarView;
    }

    /**
     * Pixel size of the platform's status_bar_height dimen, looked up by name; returns 0 below
     * KitKat.
     */
    public static int getStatusBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * True for Xiaomi, Oppo and Meizu at any API level, matching the ROM paths in
     * setStatusBarLightMode, and for every device at API 23 and up.
     */
    public static boolean isStatusBarLightModeSupported() {
        return isXiaomi() || isOppo() || isMeizu() ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns early in night mode, which is checked with isNightMode. Otherwise it takes one path
     * by manufacturer: Xiaomi, then Oppo, then Meizu through MeizuStatusBarHelper, and otherwise
     * the standard flag on API 23 and up. Exceptions are printed, not rethrown.
     */
    public static void setStatusBarLightMode(Window window) {
        if (ThemeManager.getInstance().isNightMode()) {
            return;
        }
        try {
            if (isXiaomi()) {
                setMiuiStatusBarDarkMode(window, true);
            } else if (isOppo()) {
                setDarkStatusIcon(window, true);
            } else if (isMeizu()) {
                MeizuStatusBarHelper.setStatusBarDarkIcon(window, true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Uses the literal if the constant reads as 0, and ORs the flag in so the other
                // flags are kept.
                int statusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0x00002000;
                int visibility = window.getDecorView().getSystemUiVisibility();
                visibility |= statusBarFlag;
                window.getDecorView().setSystemUiVisibility(visibility);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check whether the rom is xiaomi
     */
    public static boolean isXiaomi() {
        return "XIAOMI".equalsIgnoreCase(getManufacturer()) ? true : false;
    }

    /**
     * check whether the rom is meizu
     */
    public static boolean isMeizu() {
        // Plain equals matches here just as equalsIgnoreCase would, because getManufacturer has
        // already uppercased the name.
        return "MEIZU".equals(getManufacturer()) ? true : false;
    }

    /**
     * check whether the rom is oppo
     */
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(getManufacturer()) ? true : false;
    }

    /**
     * get the manufacturer in capital letters
     *
     * @return String
     */
    private static String getManufacturer() {
        return android.os.Build.MANUFACTURER.toUpperCase();
    }

    /**
     * @param window
     * @param darkmode 是否把状态栏字体设置为深色
     * @return 成功执行返回true
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        // Calls the window's setExtraFlags with a MIUI flag found by reflection and returns true
        // once that succeeds. On API 23 and up it then also sets or clears the standard light
        // flag, and a failure there leaves the result true. Returns false for a null window or a
        // missing class, field or method.
        boolean result = false;
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The argument is ignored when reading a static field, so passing the Class object
                // works.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (darkmode) {
                            int statusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0x00002000;
                            int visibility = window.getDecorView().getSystemUiVisibility();
                            visibility |= statusBarFlag;
                            window.getDecorView().setSystemUiVisibility(visibility);
                        } else {
                            // Clearing removes only the light status bar flag and keeps the
                            // layout flags set by applyTransparentWindow.
                            int statusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0x00002000;
                            int visibility = window.getDecorView().getSystemUiVisibility();
                            visibility &= (~statusBarFlag);
                            window.getDecorView().setSystemUiVisibility(visibility);
                        }
                    }
                } catch (Exception e) {

                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Adds the system bar backgrounds flag, then sets or clears one bit of the decor view's
     * visibility. That bit is the light status bar flag on API 23 and up and a fixed bit from
     * KitKat to API 22; below KitKat nothing changes. The other flags are kept, and the window
     * must not be null.
     */
    public static void setDarkStatusIcon(Window window, boolean darkmode) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int visibility = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0x00002000;
            if (darkmode) {
                visibility |= statusBarFlag;
            } else {
                visibility &= (~statusBarFlag);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (darkmode) {
                visibility |= 0x00000010;
            } else {
                visibility &= (~0x00000010);
            }
        }
        window.getDecorView().setSystemUiVisibility(visibility);
    }

}
