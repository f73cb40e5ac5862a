// Stand-in for the SuperPlayer UI's time formatter (Tencent's SuperPlayer, which the app keeps under
// its own package and no registry serves): seconds as mm:ss, or hh:mm:ss from an hour up.
package com.sollenex.android.live.superplayer.utils;

import java.util.Locale;

public class TCTimeUtil {

    public static String formattedTime(long second) {
        long s = Math.max(second, 0);
        long h = s / 3600;
        long m = (s % 3600) / 60;
        long sec = s % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, sec);
        }
        return String.format(Locale.US, "%02d:%02d", m, sec);
    }
}
