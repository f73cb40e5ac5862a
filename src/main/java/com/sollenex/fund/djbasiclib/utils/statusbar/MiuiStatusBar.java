/*
 * Toggles dark status bar text on MIUI by reflection on the MIUI window layout params, then sets
 * or clears the translucent status flag to match. Success is reported only when every reflective
 * step completes without an exception.
 */
package com.sollenex.fund.djbasiclib.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiStatusBar {

    public boolean setMiuiDarkMode(Activity act, boolean dark) {
        boolean result = false;
        Window window = act.getWindow();
        // A null window skips everything and returns false.
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                int flag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: passing flag or 0 as the value with flag
                // as the mask sets or clears only that bit.
                method.invoke(act.getWindow(), dark ? flag : 0, flag);//状态栏透明且黑色字体
                applyDarkFlag(act, dark);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 设置或清除状态栏半透明标志.
     */
    @TargetApi(19)
    protected void applyDarkFlag(Activity context, boolean dark) {
        Window window = context.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (dark) {
            params.flags |= bits;
        } else {
            params.flags &= ~bits;
        }
        window.setAttributes(params);
    }
}
