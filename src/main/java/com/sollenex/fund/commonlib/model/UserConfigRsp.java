package com.sollenex.fund.commonlib.model;

/**
 * Per-user settings from the server.
 */
public class UserConfigRsp {
    public boolean if_allow_multi_card;
}
