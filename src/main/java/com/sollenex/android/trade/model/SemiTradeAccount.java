/*
 * Extends TradeAccount with the phone and status fields of an account still being opened. These
 * fields travel through a Parcel after the parent's fields. isSuccessBondStatus reports false
 * whatever the status.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;

/**
 * 半交易账户: an account whose opening at the broker is not finished. It is identified by the
 * mobileId the opening was started with, and shows the opening status from the server.
 */
public class SemiTradeAccount extends TradeAccount {

    public enum Status {
        PENDING,
        PASSED
    }

    private String mobile;
    private String mobileId;
    private Status status;
    private String statusName;
    private String statusTitle;
    private String statusMsg;
    private String openingUrl;

    public SemiTradeAccount() {
    }

    /**
     * super(in) has to run first because writeToParcel writes the parent's fields before these.
     * The reads below follow writeToParcel field by field.
     */
    protected SemiTradeAccount(Parcel in) {
        super(in);
        mobile = in.readString();
        mobileId = in.readString();
        String s = in.readString();
        // The status is parcelled by its enum name and null stays null. A name other than PENDING
        // or PASSED makes valueOf throw IllegalArgumentException.
        status = s == null ? null : Status.valueOf(s);
        statusName = in.readString();
        statusTitle = in.readString();
        statusMsg = in.readString();
        openingUrl = in.readString();
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileId() {
        return mobileId;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getOpeningUrl() {
        return openingUrl;
    }

    @Override
    public boolean isSuccessBondStatus() {
        // Always false, whatever status holds, including PASSED.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mobile);
        dest.writeString(mobileId);
        dest.writeString(status == null ? null : status.name());
        dest.writeString(statusName);
        dest.writeString(statusTitle);
        dest.writeString(statusMsg);
        dest.writeString(openingUrl);
    }

    /**
     * Declared here so that a Parcel written by this class is read back with the extra fields
     * through this class's constructor.
     */
    public static final Creator<SemiTradeAccount> CREATOR = new Creator<SemiTradeAccount>() {
        @Override
        public SemiTradeAccount createFromParcel(Parcel in) {
            return new SemiTradeAccount(in);
        }

        @Override
        public SemiTradeAccount[] newArray(int size) {
            return new SemiTradeAccount[size];
        }
    };
}
