/*
 * Gson model for the reply of an identity check, carrying whether a face check or a national card
 * is needed, check type and result, and related card, body and storage path fields.
 */
package com.sollenex.xueying.trade.account.model;

import com.google.gson.annotations.Expose;

public class IdentityCheckInfo {
    @Expose
    private boolean needFaceCheck; //true face check is needed
    @Expose
    private String openType;
    @Expose
    private Integer checkType;
    @Expose
    private boolean needNationalCard;
    @Expose
    private String nationalCard;
    @Expose
    private String idCardName;
    @Expose
    private String humanBody;
    @Expose
    private String checkResult;
    @Expose
    private String ossPath;

    /**
     * Reports whether a national card must be supplied, read straight from the deserialized flag.
     */
    public boolean isNeedNationalCard() {
        return needNationalCard;
    }

    public boolean isNeedFaceCheck() {
        return needFaceCheck;
    }
}
