/*
 * Switches status bar icons between dark and light on Flyme devices. Below API 23 it flips a
 * Flyme-specific bit inside the window's layout params by reflection; from API 23 it toggles the
 * standard light-status-bar system UI flag on the decor view and makes the status bar transparent.
 * The reflective handles are resolved once in the static initializer and shared by all instances;
 * any that cannot be found stay null or zero, and the step that needs them changes nothing.
 */
package com.sollenex.fund.djbasiclib.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.common.format.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 魅族flyme
 */

public class MeizuStatusBar {

    private static Method darkIconIntMethod;

    private static Method darkIconBoolMethod;

    private static Field statusBarColorField;

    /**
     * Stays 0 if the constant cannot be read, which makes applySystemUiFlag leave the visibility
     * unchanged.
     */
    private static int systemUiLightFlag;

    static {
        try {
            darkIconIntMethod = Activity.class.getMethod("setStatusBarDarkIcon", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            darkIconBoolMethod = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            statusBarColorField = WindowManager.LayoutParams.class.getField("statusBarColor");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            Field field = View.class.getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR");
            systemUiLightFlag = field.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * The result depends only on the device brand matching MEIZU, not on whether any flag changed,
     * so on other brands the window may already be altered when false is returned.
     */
    public boolean setMeizuDarkIcon(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//google api 23
            setMeizuFlag(activity.getWindow().getAttributes(), "MEIZU_FLAG_DARK_STATUS_BAR_ICON", dark);
        } else {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                applySystemUiFlag(decorView, dark);
                setStatusBarColor(activity.getWindow(), Color.TRANSPARENT);
            }
        }
        return "MEIZU".equals(NetworkUtils.getBrand());
    }

    private static void setStatusBarColor(Window window, int color) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (statusBarColorField != null) {
            try {
                // Writes back only when the color differs, avoiding a redundant setAttributes
                // call.
                int c = statusBarColorField.getInt(attributes);
                if (c != color) {
                    statusBarColorField.set(attributes, color);
                    window.setAttributes(attributes);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private static void applySystemUiFlag(View decorView, boolean dark) {
        int source = decorView.getSystemUiVisibility();
        // Dark ORs the flag in and light masks it out; with the standard 0x2000 flag, visibility 0
        // becomes 0x2000 for dark, and 0x2000 goes back to 0 for light.
        int modified = dark ? source | systemUiLightFlag : source & (~systemUiLightFlag);
        if (modified != source) {
            decorView.setSystemUiVisibility(modified);
        }
    }

    private static boolean setMeizuFlag(WindowManager.LayoutParams params, String key, boolean dark) {
        try {
            Class<? extends WindowManager.LayoutParams> clazz = params.getClass();
            Field eightBitField = clazz.getDeclaredField(key);
            eightBitField.setAccessible(true);
            int eightBitValue = eightBitField.getInt(params);

            Field byteField = clazz.getDeclaredField("meizuFlags");
            byteField.setAccessible(true);
            int byteValue = byteField.getInt(params);

            // The field named by key holds the mask: dark ORs it into meizuFlags and light clears
            // it, so mask 4 with flags 1 gives 5, and mask 4 with flags 5 gives 1.
            int newByteValue = dark ? eightBitValue | byteValue : ~eightBitValue & byteValue;
            // Returns true only when meizuFlags actually changed; missing fields or access errors
            // are printed and yield false.
            if (byteValue != newByteValue) {
                byteField.setInt(params, newByteValue);
                return true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
