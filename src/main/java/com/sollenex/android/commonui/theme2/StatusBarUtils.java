package com.sollenex.android.commonui.theme2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Status bar helpers. Every method is a no-op below the API level it checks, so callers need no
 * version checks of their own.
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Alpha 0 keeps each channel at its value; darkenColor still forces the result fully
        // opaque.
        setStatusBarColorWithAlpha(activity, color, 0);
    }

    /**
     * 设置状态栏颜色,不能铺满屏幕
     *
     * @param activity activity
     * @param color    颜色
     * @param alpha    透明度
     */
    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The bar background is drawn only with this flag set, and a translucent status flag
            // would override setStatusBarColor, so both flags are set before the color.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(darkenColor(color, alpha));
        }
    }

    /**
     * 设置状态栏黑色字体图标，仅6.0以上版本生效
     *
     * @param activity
     */
    public static void setLightStatusBar(Activity activity, Boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (bDark) {
                // 状态栏下的内容颜色变深，背景变亮，适用于状态栏背景色比较亮时
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Writing 0 clears every system UI visibility flag, not only the light-status-bar
                // one.
                activity.getWindow().getDecorView().setSystemUiVisibility(0);

            }
        }
    }

    /**
     * 设置状态栏主题
     *
     * @param activity
     * @param isThemeLight 为 true 时不使用黑色字体
     * @param colorRes     状态栏颜色值
     */
    public static void setStatusBarTheme(Activity activity, Boolean isThemeLight, @ColorRes int colorRes) {
        if (isThemeLight) {
            setLightStatusBar(activity, false);
            setStatusBarColor(activity, ContextCompat.getColor(activity, colorRes));
        } else {
            setLightStatusBar(activity, true);
            // Below M dark icons are unavailable, so the bar is darkened instead: each channel is
            // scaled by 1 - 112/255 ≈ 0.56.
            int alpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0 :
                    112;
            setStatusBarColorWithAlpha(activity, ContextCompat.getColor(activity, colorRes), alpha);
        }
    }

    /**
     * 实现全屏的隐藏状态栏的效果
     *
     * @param activity
     * @param isThemeLight 是否设置  黑色字体
     */
    public static void setFullscreenStatusBar(Activity activity, Boolean isThemeLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isThemeLight) {
                setLightStatusBar(activity, true);
            } else {
                setLightStatusBar(activity, false);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int lightFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isThemeLight
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | lightFlag);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //压暗颜色值
    private static int darkenColor(int color, int alpha) {
        // Example with alpha 112: factor 143/255 ≈ 0.5608, and red 200 becomes (int)(112.16 + 0.5)
        // = 112. The input's alpha byte is discarded.
        float alphaVal = 1f - (alpha / 255f);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        r = (int) (r * alphaVal + 0.5);
        g = (int) (g * alphaVal + 0.5);
        b = (int) (b * alphaVal + 0.5);
        return 0xFF << 24 | (r << 16) | (g << 8) | b;
    }
}
