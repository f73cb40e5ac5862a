package com.sollenex.fund.commonlib.model;

/**
 * Result of checking a trade password: valid or not, with the server's message.
 */
public class CheckPwdRsp {
    public boolean trade_password_valid;
    public String message;
}
