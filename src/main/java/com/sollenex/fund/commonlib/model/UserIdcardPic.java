package com.sollenex.fund.commonlib.model;

/**
 * Identity card pictures on file and their verify status ("1" and "2" lock the upload).
 */
public class UserIdcardPic {
    public String frontOfIdcard;
    public String backOfIdcard;
    public String idcardVerifyStatus;
}
