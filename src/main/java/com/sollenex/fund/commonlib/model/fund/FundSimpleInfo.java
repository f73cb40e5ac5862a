/*
 * Carries a fund's summary attributes (codes, names, dates, manager and keeper data, ratings and
 * several integer status flags) and passes them between Android components as a Parcel.
 * writeToParcel and the Parcel constructor list all 22 fields in the same sequence, mixing
 * writeInt and writeString calls, and CREATOR rebuilds an instance from that stream.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

public class FundSimpleInfo implements Parcelable {

    /**
     * The int status fields default to 0 when never assigned, whereas the String fields default to
     * null; writeString and readString carry null through unchanged.
     */
    public int declareStatus;
    public String endDate;
    public String fdCode;
    public String fdName;
    public int fdStatus;
    public String fdStyle;
    public String fdType;
    public String foundDate;
    public String id;
    public String keeperCode;
    public String keeperName;
    public String managerCode;
    public String managerName;
    public String rateComp;
    public String rating;
    public String riskLevel;
    public int subscribeStatus;
    public String totshare;
    public String updatedAt;
    public int withdrawStatus;
    public int auto_invest_status;
    /**
     * saleStatus alone starts at 1; this default holds for any object built with the no-arg
     * constructor and never assigned, while the Parcel constructor always replaces it with the
     * transmitted value.
     */
    public int saleStatus = 1;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.declareStatus);
        dest.writeString(this.endDate);
        dest.writeString(this.fdCode);
        dest.writeString(this.fdName);
        dest.writeInt(this.fdStatus);
        dest.writeString(this.fdStyle);
        dest.writeString(this.fdType);
        dest.writeString(this.foundDate);
        dest.writeString(this.id);
        dest.writeString(this.keeperCode);
        dest.writeString(this.keeperName);
        dest.writeString(this.managerCode);
        dest.writeString(this.managerName);
        dest.writeString(this.rateComp);
        dest.writeString(this.rating);
        dest.writeString(this.riskLevel);
        dest.writeInt(this.subscribeStatus);
        dest.writeString(this.totshare);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.withdrawStatus);
        dest.writeInt(this.auto_invest_status);
        dest.writeInt(this.saleStatus);
    }

    public FundSimpleInfo() {
    }

    /**
     * Reads mirror the write sequence one for one: for example, the fifth value read is the int
     * written from fdStatus, and reading a string there instead would misalign every later field.
     */
    protected FundSimpleInfo(Parcel in) {
        this.declareStatus = in.readInt();
        this.endDate = in.readString();
        this.fdCode = in.readString();
        this.fdName = in.readString();
        this.fdStatus = in.readInt();
        this.fdStyle = in.readString();
        this.fdType = in.readString();
        this.foundDate = in.readString();
        this.id = in.readString();
        this.keeperCode = in.readString();
        this.keeperName = in.readString();
        this.managerCode = in.readString();
        this.managerName = in.readString();
        this.rateComp = in.readString();
        this.rating = in.readString();
        this.riskLevel = in.readString();
        this.subscribeStatus = in.readInt();
        this.totshare = in.readString();
        this.updatedAt = in.readString();
        this.withdrawStatus = in.readInt();
        this.auto_invest_status = in.readInt();
        this.saleStatus = in.readInt();
    }

    public static final Parcelable.Creator<FundSimpleInfo> CREATOR = new Parcelable.Creator<FundSimpleInfo>() {
        @Override
        public FundSimpleInfo createFromParcel(Parcel source) {
            return new FundSimpleInfo(source);
        }

        @Override
        public FundSimpleInfo[] newArray(int size) {
            return new FundSimpleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
