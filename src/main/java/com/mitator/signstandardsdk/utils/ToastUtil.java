/*
 * Shows a message as a short-duration toast in the given context, created and shown in one call.
 */
package com.mitator.signstandardsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
