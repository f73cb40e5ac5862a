package com.sollenex.android.common.account.callback;

/**
 * What the account screens ask of their presenters.
 */
public interface AccountCallbacks {

    /**
     * The requests of AccountVerificationActivity: sending codes to a phone or a mail address,
     * checking a code, and logging in with a checked code.
     */
    interface AccountListener {

        /** Sends a text code to the phone (areaCode and phone null: to the phone bound to the account). */
        void onVerifyResult(String areaCode, String phone, boolean voice);

        /** Asks for the code to be read out by a phone call instead. */
        void onBindSuccess(String areaCode, String phone);

        /** Sends a code to the mail address. */
        void showError(String mail);

        /** Checks a text code (for an action such as "update_tel", with the account's token). */
        void onOAuthComplete(String code, String phone, String areaCode, String action, String token);

        /** Logs in with the phone and its code. */
        void onLoginSuccess(String areaCode, String phone, String code);

        /** Logs in with the mail address and its code. */
        void onSuccess(String mail, String code);
    }
}
