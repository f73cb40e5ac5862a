package com.sollenex.fund.commonlib.http;

import java.util.HashSet;
import java.util.Set;

/**
 * Groups of the trade server's error codes that TradeOrderManager.handleTradeError answers with
 * their own dialogs (bank limit, quick pay, online banking, bank info, bank phone, retry later).
 * The tree names none of the codes of these groups, so the sets hold none yet: such an error falls
 * through to handleTradeError's general branch, which shows the server's message.
 */
public class TradeErrorCodes {
    static final Set<Integer> BANK_OVER_LIMIT = new HashSet<>();
    static final Set<Integer> OPEN_QUICK_PAY = new HashSet<>();
    static final Set<Integer> OPEN_VISA_ONLINE = new HashSet<>();
    static final Set<Integer> BANK_INFO_ERROR = new HashSet<>();
    static final Set<Integer> BANK_PHONE_ERROR = new HashSet<>();
    static final Set<Integer> RETRY_LATER = new HashSet<>();

    public static boolean isBankOverLimit(int code) {
        return BANK_OVER_LIMIT.contains(code);
    }

    public static boolean needOpenQuickPay(int code) {
        return OPEN_QUICK_PAY.contains(code);
    }

    public static boolean needOpenVisaOnline(int code) {
        return OPEN_VISA_ONLINE.contains(code);
    }

    public static boolean isBankInfoError(int code) {
        return BANK_INFO_ERROR.contains(code);
    }

    public static boolean isBankPhoneError(int code) {
        return BANK_PHONE_ERROR.contains(code);
    }

    public static boolean isRetryLater(int code) {
        return RETRY_LATER.contains(code);
    }
}
