package com.android.dazhihui.trade.mobileVerfied;

/**
 * Callbacks of the dialogs that MobileVerifyDialogHelper shows.
 */
public class MobileVerifyCallbacks {

    /**
     * Callback of the SMS code dialog.
     */
    public interface SmsCallback {
    }

    /**
     * Callback of the other verify dialogs.
     */
    public interface DialogCallback {
    }
}
