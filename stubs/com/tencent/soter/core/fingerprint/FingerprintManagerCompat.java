// Stand-in for Tencent Soter's com.tencent.soter.core.fingerprint.FingerprintManagerCompat (a device
// SDK, not served): this machine has no fingerprint sensor, so none is detected or enrolled.
package com.tencent.soter.core.fingerprint;

import android.content.Context;

public class FingerprintManagerCompat {
    private FingerprintManagerCompat() {
    }

    public static FingerprintManagerCompat from(Context context) {
        return new FingerprintManagerCompat();
    }

    public boolean isHardwareDetected() {
        return false;
    }

    public boolean hasEnrolledFingerprints() {
        return false;
    }
}
