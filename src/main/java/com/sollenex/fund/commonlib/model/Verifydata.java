package com.sollenex.fund.commonlib.model;

/**
 * Reply to a check of a verification code or of the holder's identity when the phone number is
 * changed: whether it passed, and the server's signature of the passed step, sent with the change.
 */
public class Verifydata {
    public boolean valid;
    public String signature;
}
