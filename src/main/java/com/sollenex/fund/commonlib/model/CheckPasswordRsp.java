package com.sollenex.fund.commonlib.model;

/**
 * Result of checking a trade password before a card change or unlock: the server's signature of
 * the checked password, empty when the password is wrong.
 */
public class CheckPasswordRsp {
    public String trade_pwd_sign;
}
