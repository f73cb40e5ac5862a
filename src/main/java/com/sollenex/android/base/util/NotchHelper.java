/*
 * Lets an activity's content extend into the display cutout area. On API 28 and above it uses the
 * platform cutout mode. Below that, and only when RomUtils.isHuawei() is true, it asks a vendor
 * notch API through reflection and, if a notch is reported, adds a vendor window flag. The
 * reflective steps catch their exceptions, so devices without those classes carry on unchanged.
 */
package com.sollenex.android.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.commonui.theme2.RomUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchHelper {
    public static void adaptActivityForNotch(Activity activity) {
        // Devices below API 28 that fail the ROM check get no change at all.
        if (Build.VERSION.SDK_INT >= 28) {
            enableShortEdgesCutout(activity);
        } else if (RomUtils.isHuawei()) {
            applyHuaweiNotch(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void enableShortEdgesCutout(Activity activity) {
        // The fullscreen flags plus SHORT_EDGES let the window lay out under a cutout on the short
        // edges of the screen. The attributes are written back with setAttributes so that the mode
        // applies.
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(layoutParams);
    }

    private static void applyHuaweiNotch(Context context) {
        if (hasHuaweiNotch(context)) {
            // The cast requires context to be an Activity, and adaptActivityForNotch always passes
            // one.
            enableHuaweiNotchFlag(((Activity) context).getWindow());
        }
    }

    public static boolean hasHuaweiNotch(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is static, so the receiver passed to invoke is ignored. A null
            // result would fail unboxing to boolean, land in the Exception handler and give false.
            return (Boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable e) {
            // errors are ignored silently
        }
        return false;
    }

    public static void enableHuaweiNotchFlag(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(attributes);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            // The window's current LayoutParams are wrapped in the vendor LayoutParamsEx, and the
            // flag constant is added through its addHwFlags method.
            method.invoke(layoutParamsExObj, 0x00010000);
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }
}
