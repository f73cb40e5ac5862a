package com.sollenex.fund.commonlib.model;

/**
 * Session token that a trade request must carry.
 */
public class APISession {
    public String session_token;
}
