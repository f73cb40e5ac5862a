package com.megvii.meglive_sdk.h;

import android.content.Context;

import com.megvii.meglive_sdk.g.b;

/**
 * Stand-in for the Megvii FaceID liveness SDK (MegLive), under the names the trade H5 code calls.
 * There is no face detection engine here: preparing a detection always ends with the error
 * "DEVICE_NOT_SUPPORT", so no liveness check ever succeeds.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Sets the SDK up for the app of the given package. */
    public void a(Context context, String packageName) {
    }

    /** Prepares a detection for the token: reports the start, then that the device is not supported. */
    public void a(Context context, String bizToken, String language, String host, com.megvii.meglive_sdk.g.a_2 listener) {
        listener.a();
        listener.a(bizToken, 4200, "DEVICE_NOT_SUPPORT");
    }

    /** The orientation of the detection screen. */
    public void a(int orientation) {
    }

    /** Starts the detection prepared before: never reached, as preparing never succeeds. */
    public void a(b listener) {
        listener.a(null, 4200, "DEVICE_NOT_SUPPORT", null);
    }
}
