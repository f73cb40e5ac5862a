/*
 * Keeps a lock for each account in trade storage: a digest of the drawn pattern, and beside it a
 * fingerprint switch. Both keys end in the current account id. hasLockSet reports a lock when a
 * stored pattern exists or the fingerprint switch is on and still valid. The start methods open
 * the set or confirm screen for a result, passing the request code both as an extra and as the
 * result code.
 */
package com.sollenex.xueying.trade.patternlock;

import com.sollenex.android.trade.patternlock.PatternView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.soter.core.fingerprint.FingerprintManagerCompat;
import com.rensara.framework.AppContext;
import com.sollenex.xueying.trade.ConfirmPatternActivity;
import com.sollenex.xueying.trade.SetPatternActivity;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.util.List;

public class PatternLockHelper {

    public static void savePattern(List<PatternView.PatternCell> pattern, Context context) {
        // Without a context or a session it returns without saving. The key ends in the account
        // id, so each account keeps its own pattern.
        if (context == null || AccountManager.getInstance().getSession() == null) {
            return;
        }
        String tempPattern = PatternEncoder.patternDigest(pattern);
        XYTradeStorageHelp.getTradeStorage()
                .putString("pref_key_pattern_sha1" + AccountManager.getInstance().getXid(), tempPattern);
    }

    private static String getPatternHash(Context context) {
        // With no context or a non-positive account id this returns the empty string, which
        // hasPattern reads as no pattern.
        if (context == null || AccountManager.getInstance() == null || AccountManager.getInstance().getXid() <= 0) {
            return "";
        }
        long uid = AccountManager.getInstance().getXid();
        return XYTradeStorageHelp.getTradeStorage().getString("pref_key_pattern_sha1" + uid, XYTradeStorageHelp.EMPTY_KEY);
    }

    public static boolean hasLockSet(Activity activity) {
        return hasPattern(activity) || isFingerprintEnabled(activity);
    }

    public static boolean hasPattern(Context context) {
        String hash = getPatternHash(context);
        return !TextUtils.isEmpty(hash);
    }

    public static boolean checkPattern(List<PatternView.PatternCell> pattern, Context context) {
        String digest = PatternEncoder.patternDigest(pattern);
        // A Base64 SHA-1 digest is 28 characters, so it never matches the empty string returned
        // when no account id is available.
        return TextUtils.equals(digest, getPatternHash(context));
    }

    public static void clearPattern(Context context) {
        if (context == null || AccountManager.getInstance().getSession() == null) {
            return;
        }
        XYTradeStorageHelp.getTradeStorage().remove("pref_key_pattern_sha1" + AccountManager.getInstance().getXid());
    }

    public static void startSetPattern(Activity activity, int code) {
        Intent setIntent = new Intent(activity, SetPatternActivity.class);
        setIntent.putExtra("extra_request_code", code);
        activity.startActivityForResult(setIntent, code);
    }

    public static void startConfirmPattern(Activity activity, int code) {
        Intent confirmIntent = new Intent(activity, ConfirmPatternActivity.class);
        confirmIntent.putExtra("extra_request_code", code);
        activity.startActivityForResult(confirmIntent, code);
    }

    public static boolean isFingerprintEnabled(Activity activity) {
        boolean hasFingerprint;
        // Below API 23, fingerprints count as unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hasFingerprint = false;
        } else {
            FingerprintManagerCompat fmc = FingerprintManagerCompat
                    .from(AppContext.context.getApplicationContext());
            hasFingerprint = fmc.hasEnrolledFingerprints();
        }

        // 用户指纹无变化，且系统上有可用的指纹
        if (hasFingerprint && !FingerprintAuthHelper.checkFingerprintChanged(activity)) {
            long uid = AccountManager.getInstance().getXid();
            if (uid <= 0) {
                return false;
            }
            return XYTradeStorageHelp.getTradeStorage()
                    .getBoolean("xid_asset_finger_switch" + uid, false);
        } else {
            // If no fingerprint is enrolled, or the enrolled set changed, the stored switch is
            // turned off, so the user must enable it again.
            setFingerprintEnabled(false);
            return false;
        }
    }

    public static void setFingerprintEnabled(boolean isEnabled) {
        // A non-positive id means there is no account, so nothing is written.
        long uid = AccountManager.getInstance().getXid();
        if (uid <= 0) {
            return;
        }
        XYTradeStorageHelp.getTradeStorage()
                .putBoolean("xid_asset_finger_switch" + uid, isEnabled);
    }
}
