// Stand-in for com.mitator.signstandardsdk.Base, the entry class of the contract-signing SDK
// (not served by any registry): it keeps the application context the SDK works with.
package com.mitator.signstandardsdk;

import android.content.Context;

public class Base {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
