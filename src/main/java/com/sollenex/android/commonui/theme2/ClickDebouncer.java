/*
 * Debounces clicks with one static timestamp shared by all callers and all durations.
 */
package com.sollenex.android.commonui.theme2;

public class ClickDebouncer {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static boolean isFastClick(long duration) {
        long time = System.currentTimeMillis();

        long delta = time - lastClickTime;

        if (0 < delta && delta < duration) {
            return true;
        }
        // Only accepted clicks move the timestamp: with 500 ms, a click at 1300 after one at 1000
        // is rejected, and one at 1600 is accepted.
        lastClickTime = time;
        return false;
    }
}
