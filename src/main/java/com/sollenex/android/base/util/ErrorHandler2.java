package com.sollenex.android.base.util;

/**
 * The name some screens use for ToastUtils, with the two calls only they make.
 */
public class ErrorHandler2 extends ToastUtils {

    private ErrorHandler2() {
    }

    /**
     * Shows the error's text to the user; timeouts and network failures only go to the log.
     */
    public static void handle(Throwable error) {
        showError(error);
    }

    public static void toast(String message) {
        show(message);
    }
}
