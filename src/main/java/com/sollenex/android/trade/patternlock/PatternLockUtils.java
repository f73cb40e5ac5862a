package com.sollenex.android.trade.patternlock;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.PreferenceHelper;

/**
 * The trade pattern lock's state: it is on when the setting is on and a pattern is stored.
 */
public class PatternLockUtils {

    public static boolean isEnabled(Context context) {
        return PreferenceHelper.getBoolean(context.getString(R.string.key_pattern_lock_enable), false)
                && PatternLockHelper.hasPattern(context);
    }

    public static boolean hasPattern(Context context) {
        return PatternLockHelper.hasPattern(context);
    }

    public static void clearPattern(Context context) {
        PatternLockHelper.clearPattern(context);
    }

    /** Drops the stored pattern; callers also turn the setting off. */
    public static void disable(Context context) {
        PatternLockHelper.clearPattern(context);
    }
}
