// Stand-in for Walle (com.meituan.android.walle:library), which no registry serves. Walle reads the
// channel written into the APK's signing block; this build writes none, so there is none to read.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** The channel of the installed APK; null when the APK carries none. */
    public static String getChannel(Context context) {
        return null;
    }

    /** An extra value written with the channel; null when the APK carries none. */
    public static String get(Context context, String key) {
        return null;
    }
}
