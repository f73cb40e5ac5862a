/*
 * Process-wide singleton over the native library dongcai_security; a load failure is only printed.
 * isVerified counts any positive verify result as verified.
 */
package com.sollenex.android.trade.broker.sdk;

import android.content.Context;

public class DongCaiSecurity {
    static {
        try {
            System.loadLibrary("dongcai_security");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static DongCaiSecurity instance;

    public static synchronized DongCaiSecurity getInstance() {
        if (instance == null) {
            instance = new DongCaiSecurity();
        }

        return instance;
    }

    /**
     * Native; if the library failed to load, this call throws UnsatisfiedLinkError.
     */
    public native int verify(Context context);

    public boolean isVerified(Context context) {
        return verify(context) > 0;
    }

    public native String getChannelFlag(Context context);
}
