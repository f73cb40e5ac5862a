/*
 * Wraps a FingerprintManagerCompat taken from the given context, but isAvailable does not consult
 * it and always returns false.
 */
package com.sollenex.fund.commonlib.manager.lock.lock;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintHelper {

    private FingerprintManagerCompat fingerprintManager;

    public FingerprintHelper(Context context) {
        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    public boolean isAvailable() {
        return false;
    }

}
