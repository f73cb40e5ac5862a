/*
 * Declares static bank UI hooks and the BankUiCallback interface. In the shown bodies every void
 * method does nothing, and every method with a result returns null or false whatever its
 * arguments. No callback passed in is ever invoked from this class.
 */
package com.android.dazhihui.trade.bank;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;

/**
 * Helper for bank related UI operations.
 */
public class BankUiHelper {

    /**
     * Two-outcome callback: onData carries any result object, and onError carries a code and a
     * message, both strings.
     */
    public interface BankUiCallback {
        void onData(Object data);

        void onError(String code, String message);
    }


    public static void showProgressDialog(Context context, BankUiCallback callback) {
    }

    public static void showInfoDialog(Context context, BankUiCallback callback) {
    }

    public static void showWarningDialog(Context context, BankUiCallback callback) {
    }

    public static void showErrorDialog(Context context, BankUiCallback callback) {
    }

    public static void showSuccessDialog(Context context, BankUiCallback callback) {
    }

    public static void showConfirmDialog(Context context, BankUiCallback callback) {
    }

    public static void showCancelDialog(Context context, BankUiCallback callback) {
    }

    public static void showCallbackDialog(Context context, BankUiCallback callback) {
    }

    /**
     * Takes four free-form input strings besides title and message; the body uses none of them.
     */
    public static void showDetailDialog(Context context,
                                        String title,
                                        String message,
                                        String input1,
                                        String input2,
                                        String input3,
                                        String input4,
                                        BankUiCallback callback) {
    }

    /**
     * Like cleanText and formatText, this returns null for every input, so callers receive null
     * rather than the raw text.
     */
    public static String normalizeText(String raw) {
        return null;
    }

    public static String cleanText(String raw) {
        return null;
    }

    public static String formatText(String raw) {
        return null;
    }

    public static boolean isBlankText(String raw) {
        return false;
    }

    private static boolean isSameValue(String left, String right) {
        return false;
    }

    public static void attachView(Activity activity, View view) {
    }

    public static Bitmap loadBitmap(Activity activity, String resourcePath) {
        return null;
    }

    public static SpannableString buildSpannable(String text, int color, int start, int end) {
        return null;
    }

    public static SpannableString buildSpannableWithFlag(String text, int color, int start, int end, boolean flag) {
        return null;
    }
}
