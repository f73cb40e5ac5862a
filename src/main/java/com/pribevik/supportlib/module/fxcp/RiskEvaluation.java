/*
 * NetworkBase subclass holding a module name and a key that starts empty; start takes a Context
 * and a RequestCallback.
 */
package com.pribevik.supportlib.module.fxcp;

import android.content.Context;

import com.pribevik.supportlib.http.NetworkBase;

public class RiskEvaluation extends NetworkBase {
    private static String key = "";
    private static String moduleName = "risk_evaluation";

    public static void start(Context context, final com.pribevik.supportlib.http.RequestCallback callback) {
    }
}
