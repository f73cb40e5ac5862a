/*
 * Wraps the SOTER library for fingerprint authentication and keeps fingerprint records for each
 * account in trade storage. requestAuthorization starts a signed authentication and stores its
 * canceller in a static field, so cancelAuthentication can stop it. checkFingerprintChanged
 * compares the enrolled finger ids with the last saved list and clears the saved parameters when a
 * non-empty list differs. saveFingerData, getFingerData and clearFingerData keep a
 * RemoteOpenFingerParamsV2 as a serialized, URL-encoded string under a key ending in the account
 * id.
 */
package com.sollenex.xueying.trade.soter;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.tencent.soter.core.fingerprint.FingerprintManagerCompat;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintCanceller;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintStateCallback;
import com.tencent.soter.wrapper.wrap_task.AuthenticationParam;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.util.RsaKeyStoreHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class FingerprintAuthHelper {
    /**
     * Holds the canceller from the latest requestAuthorization call. Each call replaces it, so
     * only the most recent authentication can be cancelled.
     */
    public static SoterFingerprintCanceller fingerprintCanceller;

    public static Boolean keyPrepared = false;

    public static String pendingData = "";

    public static void prepareAuthKey(Context context, SoterProcessCallback<SoterProcessKeyPreparationResult> callback) {
        SoterWrapperApi.prepareAuthKey(callback, false, true, 0, null, null);
    }

    public static void requestAuthorization(Context context, SoterFingerprintStateCallback
            callback, SoterProcessCallback<SoterProcessAuthenticationResult> authenticationCallback) {
        // A fresh canceller is created and stored before the request starts, so
        // cancelAuthentication can reach it while authentication runs.
        fingerprintCanceller = new SoterFingerprintCanceller();
        SoterWrapperApi.requestAuthorizeAndSign(authenticationCallback,
                new AuthenticationParam.AuthenticationParamBuilder()
                        .setScene(0)
                        .setContext(context)
                        .setFingerprintCanceller(fingerprintCanceller)
                        .setPrefilledChallenge("xueying")
                        .setSoterFingerprintStateCallback(callback)
                        .build());
    }

    public static void cancelAuthentication() {
        if(fingerprintCanceller != null){
            fingerprintCanceller.asyncCancelFingerprintAuthentication();
        }
    }

    /**
     * Counts failed matches. A success does not reset the count; only reaching the limit does. The
     * other callbacks do nothing unless a subclass overrides them.
     */
    public static abstract class RetryingFingerprintCallback implements SoterFingerprintStateCallback {
        int maxAttempts = 3;
        int failedCount = 0;

        @Override
        public void onStartAuthentication() {

        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        public abstract void onRetryFailed();

        @Override
        public void onAuthenticationFailed() {
            failedCount++;
            // Failures 1 and 2 call onRetryFailed, and failure 3 calls onMaxFailures and resets
            // the count to 0, so failure 4 starts a new cycle.
            if (failedCount == maxAttempts) {
                onMaxFailures();
                failedCount = 0;
            } else {
                onRetryFailed();
            }
        }

        public abstract void onMaxFailures();

        @Override
        public void onAuthenticationSucceed() {

        }

        @Override
        public void onAuthenticationCancelled() {

        }
    }

    /**
     * 判断指纹是否发生改变
     */
    public static Boolean checkFingerprintChanged(Activity activity){
        // Below API 23 there is no FingerprintManager, so it reports no change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(
                    Context.FINGERPRINT_SERVICE);
            // getEnrolledFingerprints and getFingerId are reached by reflection. Any failure lands
            // in the catch below and reports no change.
            Method getEnrolledFingerprints =
                    FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints");
            Object objectFingers = getEnrolledFingerprints.invoke(fingerprintManager);
            if (objectFingers != null) {
                Class Fingerprint = Class.forName("android.hardware.fingerprint.Fingerprint");
                Method getFingerId = Fingerprint.getDeclaredMethod("getFingerId");
                if (getFingerId == null) {
                    return false;
                }
                StringBuilder string = new StringBuilder();
                for (int index = 0; index < ((List) objectFingers).size(); index++) {
                    Object fingerObj = ((List) objectFingers).get(index);
                    if (fingerObj != null) {
                        // Ids are joined in list order with no separator, and the result is
                        // compared as one string with the saved one.
                        string.append(getFingerId.invoke(fingerObj));
                    }
                }
                long uid = AccountManager.getInstance().getXid();
                if (uid <= 0) {
                    return false;
                }
                String localFingerIdString = XYTradeStorageHelp.getTradeStorage().getString(
                        "finger_list_" + uid , "");
                if (localFingerIdString.equals(string.toString())) {
                    return false;
                } else {
                    // The new list is saved first, so the next call sees no change and returns
                    // false.
                    XYTradeStorageHelp.getTradeStorage().putString(
                            "finger_list_" + uid
                                    , string.toString());
                    // An empty saved list means nothing was recorded yet: the method records the
                    // ids and returns true but keeps the saved parameters.
                    if (!"".equals(localFingerIdString)) {
                        FingerprintAuthHelper.clearFingerData(activity);
                    }
                    return true;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Also reached when the enrolled list is null.
        return false;
    }

    /**
     * 保存指纹参数
     */
    public static void saveFingerData(
            Context context, final RemoteOpenFingerParamsV2 fParams
    ) {
        try {
            // Parameters are keyed by account id, so with no account (id of zero or less) nothing
            // is saved.
            long uid = AccountManager.getInstance().getXid();
            if (uid <= 0) {
                return;
            }
            String fParamsStr = FingerprintAuthHelper.serialize(fParams);
            XYTradeStorageHelp.getTradeStorage().putString(
                    "finger_" + uid,
                    fParamsStr
            );
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static void clearFingerData(Context context) {
        try {
            long uid = AccountManager.getInstance().getXid();
            if (uid <= 0) {
                return;
            }
            // Writes an empty string rather than removing the key; getFingerData treats "" as
            // nothing saved.
            XYTradeStorageHelp.getTradeStorage().putString(
                    "finger_" + uid,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RemoteOpenFingerParamsV2 getFingerData(
            Context context
    ) {
        try {
            long uid = AccountManager.getInstance().getXid();
            if (uid <= 0) {
                return null;
            }
            String fParamsStr = XYTradeStorageHelp.getTradeStorage().getString(
                    "finger_" + uid,
                    "");
            if ("".equals(fParamsStr)) {
                return null;
            }
            return FingerprintAuthHelper.deserialize(fParamsStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static boolean isFingerprintAvailable() {
        // All three must hold: API 23 or later, keyPrepared, and the key store flag from
        // RsaKeyStoreHelper.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && keyPrepared
                && RsaKeyStoreHelper.keyStoreEnabled
                ;
    }
    public static boolean isFingerprintHardwareDetected(Context context) {
        FingerprintManagerCompat fgCompat = FingerprintManagerCompat.from(context);
        return fgCompat.isHardwareDetected();
    }

    /**
     * 将对象序列化为字符串 .
     */
    private static String serialize(final Object obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        // ISO-8859-1 maps each byte to one char and back without loss, so the binary stream
        // survives as a String. URL encoding then makes it plain text for storage.
        String serStr = baos.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");
        oos.close();
        baos.close();
        return serStr;
    }

    private static RemoteOpenFingerParamsV2 deserialize(final String str)
            throws IOException,
            ClassNotFoundException {
        // Reverses serialize step by step: URL-decode, recover the bytes through ISO-8859-1, then
        // read the object. The cast throws if the stored object is of another type.
        String redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes(
                "ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bais);
        RemoteOpenFingerParamsV2 fParams = (RemoteOpenFingerParamsV2) ois
                .readObject();

        ois.close();
        bais.close();
        return fParams;
    }
}
