/*
 * Stores, checks and clears the user's lock pattern as the Base64 SHA-1 string from PatternCodec
 * in app preferences, and launches the screens that set or confirm it. Only the hash is persisted,
 * so verifyPattern works by hashing the entered pattern the same way and comparing the two
 * strings.
 */
package com.sollenex.android.trade.patternlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.trade.ConfirmPatternActivity;
import com.sollenex.android.trade.SetPatternActivity;

import java.util.List;

public class PatternLockHelper {

    public static void savePattern(List<PatternView.PatternCell> pattern, Context context) {
        SnowballPrefs.setPrefKeyPatternSha1(context, PatternCodec.hashPatternToString(pattern));
    }

    private static String loadSavedPattern(Context context) {
        return SnowballPrefs.getPrefKeyPatternSha1(context, null);
    }

    public static boolean hasPattern(Context context) {
        return !TextUtils.isEmpty(loadSavedPattern(context));
    }

    public static boolean verifyPattern(List<PatternView.PatternCell> pattern, Context context) {
        // TextUtils.equals tolerates null, so when no saved value comes back the comparison is
        // simply false instead of throwing.
        return TextUtils.equals(PatternCodec.hashPatternToString(pattern), loadSavedPattern(context));
    }

    public static void clearPattern(Context context) {
        SnowballPrefs.clearPrefKeyPatternSha1(context);
    }

    public static void startSetPattern(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SetPatternActivity.class);
        // The request code travels both in this extra and as the startActivityForResult code, so
        // the opened screen can read it as well.
        intent.putExtra("extra_request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startConfirmPattern(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ConfirmPatternActivity.class);
        intent.putExtra("extra_request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
