// Stand-in for the Tencent Soter SDK's core checks (com.tencent.soter.core.SoterCore), which no
// registry serves. This device has no Soter support: no fingerprint hardware, none enrolled.
package com.tencent.soter.core;

import android.content.Context;

public class SoterCore {
    public static boolean isSupportFingerprint(Context context) {
        return false;
    }

    public static boolean isSystemHasFingerprint(Context context) {
        return false;
    }
}
