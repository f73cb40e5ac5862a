/*
 * Colors the status bar area and switches status bar icons between light and dark across Android
 * versions and some manufacturers' ROMs. setColorForContent lays out the content so that a colored
 * strip or a CoordinatorLayout background fills the status bar height, then calls
 * applyTransparentWindow for the window flags and bar color. setStatusBarLightMode picks a
 * manufacturer path through RomUtils and otherwise uses the standard flag on API 23 and up.
 * applyTransparentWindow replaces the whole system UI visibility value, so setStatusBarLightMode
 * must be called after it.
 */
package com.sollenex.android.commonui.theme2;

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
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme.ThemeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarCompat {
    /**
     * Id of the colored strip, so a later setColorForContent call finds and recolors it instead of
     * adding another.
     */
    public static final int fakeStatusBarViewId = R.id.statusbarutil_fake_status_bar_view;
    private static final int translucentViewId = R.id.statusbarutil_translucent_view;

    /**
     * Does nothing below KitKat. A CoordinatorLayout first child gets the color as its status bar
     * background on Lollipop and up, or through a padded parent's background before that. Any
     * other child is pushed down by a top margin with a colored strip above it. Every call on
     * KitKat and up ends in applyTransparentWindow, even when there is no child.
     */
    public static void setColorForContent(Activity activity, @ColorInt int colorId, boolean usingToolbar, boolean isDarkMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            final View childView = parent.getChildAt(0);
            final int statusHeight = getStatusBarHeight(activity);
            int customActionBarHeight = getNavBarHeight(activity);
            if (childView != null && childView instanceof CoordinatorLayout) {
                final CoordinatorLayout coordinatorParent = (CoordinatorLayout) childView;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    coordinatorParent.setFitsSystemWindows(false);
                    parent.setBackgroundColor(colorId);
                    // Pads only when the top padding is less than the bar height, so repeat calls
                    // change nothing: with a 72 px bar, padding 0 becomes 72, and the next call
                    // sees 72 and skips.
                    final boolean needRequest = parent.getPaddingTop() < statusHeight;
                    if (needRequest) {
                        parent.setPadding(0, statusHeight, 0, 0);
                        // The relayout is posted so it runs on a later UI-thread pass, after the
                        // padding change.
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
                // The cast needs the child to carry FrameLayout.LayoutParams, as children of the
                // content frame do.
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) childView.getLayoutParams();
                if (usingToolbar) {
                    lps.setMargins(0, statusHeight + customActionBarHeight, 0, 0);
                } else {
                    lps.setMargins(0, statusHeight, 0, 0);
                }

                childView.setLayoutParams(lps);
                // An existing strip is reused: it is shown again if GONE and then recolored, and a
                // new one is added only when none is found.
                final View statusBarView = parent.findViewById(fakeStatusBarViewId);
                if (statusBarView != null) {
                    if (statusBarView.getVisibility() == View.GONE) {
                        statusBarView.setVisibility(View.VISIBLE);
                    }
                    statusBarView.setBackgroundColor(colorId);
                } else {
                    // The strip's layout params set no gravity, so it sits at the top of the
                    // content frame, in the band left free by the child's margin.
                    parent.addView(createStatusBarView(activity, colorId));
                }
            }
            applyTransparentWindow(activity, isDarkMode);
        }
    }

    /**
     * create status bar view
     */
    private static View createColoredStatusBarView(Activity activity, @ColorInt int color, int alpha) {
        // Full-width and as tall as the status bar, tagged with fakeStatusBarViewId so
        // setColorForContent can find it later.
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColorWithAlpha(color, alpha));
        statusBarView.setId(fakeStatusBarViewId);
        return statusBarView;
    }

    private static View createStatusBarView(Activity activity, @ColorInt int color) {
        return createColoredStatusBarView(activity, color, 0);
    }


    /**
     * On Lollipop and up, lays content out under the status bar and sets the bar color. The color
     * is transparent in dark mode; otherwise it is status_bar_color, or gray_status_bar_color when
     * isStatusBarLightModeSupported is false. On KitKat it only sets the translucent status flag.
     */
    public static void applyTransparentWindow(Activity activity, boolean isDarkMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status has to be cleared for setStatusBarColor to take effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int color = activity.getResources().getColor(R.color.status_bar_color);
            if (isDarkMode) {
                color = Color.TRANSPARENT;
            } else {
                if (!StatusBarCompat.isStatusBarLightModeSupported()) {
                    color = activity.getResources().getColor(R.color.gray_status_bar_color);//亮色模式状态栏使用浅灰色，其他一些机型无法设置状态栏字体颜色
                }
            }
            activity.getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Scales each RGB channel by 1 - alpha/255, rounds to the nearest value and forces full
     * opacity. For alpha 51 the factor is 0.8, so channels 200, 100 and 255 become 160, 80 and
     * 204, giving 0xFFA050CC. Alpha 0 returns the color as given, including its own alpha.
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
     * True on Xiaomi, Oppo and Meizu at any API level, each of which has its own path in
     * setStatusBarLightMode, and on every device at API 23 and up.
     */
    public static boolean isStatusBarLightModeSupported() {
        return RomUtils.isXiaomi() || RomUtils.isOppo() || RomUtils.isMeizu() ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns early in legacy night mode. Otherwise it takes one path by manufacturer, in the
     * order Xiaomi, Oppo, Meizu, then the standard flag on API 23 and up, so a Xiaomi device on
     * API 23 still takes the MIUI path. Exceptions are printed, not rethrown.
     */
    public static void setStatusBarLightMode(Window window) {
        if (ThemeManager.getInstance().isNightModeLegacy(window.getContext())) {
            return;
        }
        try {
            if (RomUtils.isXiaomi()) {
                setMiuiStatusBarDarkMode(window, true);
            } else if (RomUtils.isOppo()) {
                setDarkStatusIcon(window, true);
            } else if (RomUtils.isMeizu()) {
                setMeizuStatusBarDarkIcon(window, true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Uses the literal if the constant reads as 0, and ORs the flag in so the other
                // flags stay set.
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
     * 设置魅族状态栏字体图标为深色
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */

    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        // Uses reflection to set or clear a hidden bit in a hidden flags field of
        // WindowManager.LayoutParams, then writes the attributes back, because edits take effect
        // only through setAttributes. Returns false for a null window or when any step throws,
        // such as on a missing field.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * @param window
     * @param darkmode 是否把状态栏字体设置为深色
     * @return 成功执行返回true
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        // Calls the window's setExtraFlags with a MIUI flag found by reflection, and the result is
        // true once that call succeeds. On API 23 and up it then also sets or clears the standard
        // light flag, and a failure there leaves the result true. Returns false for a null window
        // or a missing class, field or method.
        boolean result = false;
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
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
     * visibility. On API 23 and up that bit is the light status bar flag; from KitKat to API 22 it
     * is a fixed bit; below KitKat nothing changes. The read-modify-write keeps the other flags,
     * and the window must not be null.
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

    public static int getNavBarHeight(Context context) {
        return 0;
    }
}
