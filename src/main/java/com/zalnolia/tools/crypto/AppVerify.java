/*
 * Loads the AppVerify native library when the class loads and declares its native digest routine.
 * computeSignature returns null for any input.
 */
package com.zalnolia.tools.crypto;

import android.content.Context;
import android.util.Log;

import com.zalnolia.tools.util.AppUtils;

public class AppVerify {

    static {
        try {
            System.loadLibrary("AppVerify");
        } catch (Throwable ex) {
            Log.e("AppVerify", "Load libAppVerify failed");
            AppUtils.logThrowable(ex);
        }
    }

    private static native byte[] a(byte[] digest, int digestLength, Context context);

    public static String computeSignature(byte[] digest, Context context) {
        return null;
    }
}
