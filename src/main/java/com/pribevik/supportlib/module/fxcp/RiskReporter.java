/*
 * Static init, report and local-save entry points taking a Context; report takes a Listener whose
 * failure carries a string code and a message.
 */
package com.pribevik.supportlib.module.fxcp;

import android.content.Context;

public class RiskReporter {

    public static void init(Context context) {
    }

    public static void report(Context context, Listener listener) {
    }

    private static void saveLocal(String jsonData, Context context) {
    }

    public interface Listener {
        void onSuccess();
        void onFailure(String code, String message);
    }
}
