package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the obfuscated class of the old Umeng analytics SDK that the older welcome screen
 * starts (under the name the code calls; the SDK is not served): it sends nothing.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a() {
    }

    public static void c(Context context) {
    }
}
