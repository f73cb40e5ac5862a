package com.mitator.signstandardsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the next screen of the signing flow with the given extras.
 */
public class ActivityUtil {

    public static void next(Activity from, Class<?> to, Bundle extras) {
        next(from, to, extras, false, true);
    }

    /** isFinish: the current screen closes once the next one is opened. */
    public static void next(Activity from, Class<?> to, Bundle extras, boolean isFinish) {
        next(from, to, extras, isFinish, true);
    }

    /** isAnim: the screens change with a fade. */
    public static void next(Activity from, Class<?> to, Bundle extras, boolean isFinish, boolean isAnim) {
        Intent intent = new Intent(from, to);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
        if (isAnim) {
            from.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (isFinish) {
            from.finish();
        }
    }
}
