/*
 * Stops the system soft keyboard from appearing for a given EditText and reports where a view sits
 * on screen. disableSoftInput first hides the keyboard at window level, then switches off
 * show-on-focus for the field itself.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoftInputUtils {
    // 禁止EditText获得焦点时弹出系统软键盘
    public static void disableSoftInput(Activity activity, EditText editText) {
        // Window-wide setting: it affects every field in the activity, not just editText.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Class<EditText> cls = EditText.class;
        String methodName = null;

        // The per-field switch has a different method name depending on the release. Below ICS no
        // name is set, and the field is made TYPE_NULL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static Pair<Integer, Integer> getViewLocation(View view) {
        Rect r = new Rect();
        // Fills r with the visible part of the view in global coordinates; the pair holds its left
        // and top edges.
        view.getGlobalVisibleRect(r);
        return new Pair<Integer, Integer>(r.left, r.top);
    }

}
