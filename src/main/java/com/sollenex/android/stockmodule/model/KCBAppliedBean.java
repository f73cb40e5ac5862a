/*
 * Holds one entry with a symbol, name, audit status and dates, parsed by Gson and passed between
 * Android components as a Parcelable. writeToParcel writes nine fields in a fixed order. CREATOR
 * rebuilds the object through the implicit no-arg constructor and the setters, reading in that
 * same order, so the two lists must stay aligned.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KCBAppliedBean implements Parcelable {

    @Expose
    private String symbol;

    @Expose
    private String name;

    @Expose
    private String auditStatus;

    @Expose
    private String csrcIndustry;

    /**
     * A boxed Long lets an absent date stay null, and writeValue and readValue carry that null
     * through the Parcel.
     */
    @Expose
    private Long updateDate;

    /**
     * The JSON key "date_of_acceptance" maps to a field named acceptDate, so the field can be
     * renamed without touching the JSON.
     */
    @Expose
    @SerializedName("date_of_acceptance")
    private Long acceptDate;

    @Expose
    private String prospectusUrl;

    @Expose
    private String auditStatusCode;

    /**
     * Because count is a primitive int, it is 0 when absent from the JSON. It is parceled with
     * writeInt, which cannot carry null.
     */
    @Expose
    private int count;




    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format that CREATOR.createFromParcel reads back. Change both
     * together, or the fields shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeString(this.name);
        dest.writeString(this.auditStatus);
        dest.writeString(this.csrcIndustry);
        dest.writeValue(this.updateDate);
        dest.writeValue(this.acceptDate);
        dest.writeString(this.prospectusUrl);
        dest.writeString(this.auditStatusCode);
        dest.writeInt(this.count);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getCsrcIndustry() {
        return csrcIndustry;
    }

    public void setCsrcIndustry(String csrcIndustry) {
        this.csrcIndustry = csrcIndustry;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public Long getAcceptDate() {
        return acceptDate;
    }

    public void setAcceptDate(Long acceptDate) {
        this.acceptDate = acceptDate;
    }

    public String getProspectusUrl() {
        return prospectusUrl;
    }

    public void setProspectusUrl(String prospectusUrl) {
        this.prospectusUrl = prospectusUrl;
    }

    public String getAuditStatusCode() {
        return auditStatusCode;
    }

    public void setAuditStatusCode(String auditStatusCode) {
        this.auditStatusCode = auditStatusCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * This is the framework entry point for unparceling. There is no Parcel constructor, so each
     * value is read and then stored through a setter.
     */
    public static final Creator<KCBAppliedBean> CREATOR = new Creator<KCBAppliedBean>() {
        @Override
        public KCBAppliedBean createFromParcel(Parcel source) {
            KCBAppliedBean i = new KCBAppliedBean();
            i.setSymbol(source.readString());
            i.setName(source.readString());
            i.setAuditStatus(source.readString());
            i.setCsrcIndustry(source.readString());
            // The Long casts rely on writeToParcel having passed a Long or null to writeValue at
            // these two positions.
            i.setUpdateDate((Long) source.readValue(Long.class.getClassLoader()));
            i.setAcceptDate((Long) source.readValue(Long.class.getClassLoader()));
            i.setProspectusUrl(source.readString());
            i.setAuditStatusCode(source.readString());
            i.setCount(source.readInt());
            return i;
        }

        @Override
        public KCBAppliedBean[] newArray(int size) {
            return new KCBAppliedBean[size];
        }
    };
}
