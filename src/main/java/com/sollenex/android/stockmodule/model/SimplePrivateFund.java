/*
 * Holds summary data for one private fund, filled in one of two ways: by Gson through the @Expose
 * fields, or by getPrivateFundFromJson, which maps server keys by hand. The two paths read
 * different keys. The hand mapper takes since_founded_growth_rate, owner_name, following and state
 * into rate, manager, hasexist and isQualifiedInvestor. Gson matches keys by field name or
 * @SerializedName, and skips the unannotated frontName, manager and isQualifiedInvestor when set
 * to honour @Expose. Instances can be written to a Parcel, and writeToParcel and the Parcel
 * constructor must list fields in the same order.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.gear.util.JsonFieldReader;

public class SimplePrivateFund implements Parcelable {

    @Expose
    //基金代码
    private String symbol;
    @Expose
    //成立以来收益率
    private double rate;
    @Expose
    private String name;

    @Expose
    private String strutType;

    @Expose
    private String strategy;

    /**
     * A primitive boolean, so it reads false both when the fund is not followed and when the flag
     * was missing.
     */
    @Expose
    private boolean hasexist;

    @Expose
    private int followerCount;

    private String frontName;

    private String manager;

    @Expose
    private String typical;

    @SerializedName("notice_title")
    @Expose
    private String noticeTitle;

    /**
     * Gson accepts either notice_url or link_url for this field, but getPrivateFundFromJson reads
     * only notice_url.
     */
    @SerializedName(value = "notice_url", alternate = "link_url")
    @Expose
    private String noticeUrl;

    private boolean isQualifiedInvestor;

    public String getFrontName() {
        return frontName;
    }

    public void setFrontName(String frontName) {
        this.frontName = frontName;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getTypical() {
        return typical;
    }

    public void setTypical(String typical) {
        this.typical = typical;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getStrutType() {
        return strutType;
    }

    public void setStrutType(String strutType) {
        this.strutType = strutType;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasexist() {
        return hasexist;
    }

    public void setHasexist(boolean hasexist) {
        this.hasexist = hasexist;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public boolean isQualifiedInvestor() {
        return isQualifiedInvestor;
    }

    public void setQualifiedInvestor(boolean qualifiedInvestor) {
        isQualifiedInvestor = qualifiedInvestor;
    }

    /**
     * Copies each key only when JsonFieldReader.isAbsent reports it present. A missing key leaves
     * the Java default: null, 0.0, 0 or false. frontName and typical are never set here.
     */
    public static SimplePrivateFund getPrivateFundFromJson(JsonObject o){
        SimplePrivateFund privateFund = new SimplePrivateFund();
        if (!JsonFieldReader.isAbsent(o, "symbol")){
            privateFund.setSymbol(o.get("symbol").getAsString());
        }
        if (!JsonFieldReader.isAbsent(o, "name")){
            privateFund.setName(o.get("name").getAsString());
        }
        // The growth-rate key lands in rate, so callers read it back with getRate.
        if (!JsonFieldReader.isAbsent(o, "since_founded_growth_rate")){
            privateFund.setRate(o.get("since_founded_growth_rate").getAsDouble());
        }
        if (!JsonFieldReader.isAbsent(o, "strut_type")){
            privateFund.setStrutType(o.get("strut_type").getAsString());
        }
        if (!JsonFieldReader.isAbsent(o, "strategy")){
            privateFund.setStrategy(o.get("strategy").getAsString());
        }
        if (!JsonFieldReader.isAbsent(o, "owner_name")){
            privateFund.setManager(o.get("owner_name").getAsString());
        }
        if (!JsonFieldReader.isAbsent(o, "follower_count")){
            privateFund.setFollowerCount(o.get("follower_count").getAsInt());
        }
        if (!JsonFieldReader.isAbsent(o, "following")){
            privateFund.setHasexist(o.get("following").getAsBoolean());
        }
        // The state key is read as a boolean and stored as the qualified-investor flag.
        if (!JsonFieldReader.isAbsent(o, "state")){
            privateFund.setQualifiedInvestor(o.get("state").getAsBoolean());
        }
        if (!JsonFieldReader.isAbsent(o, "notice_title")){
            privateFund.setNoticeTitle(o.get("notice_title").getAsString());
        }
        if (!JsonFieldReader.isAbsent(o, "notice_url")){
            privateFund.setNoticeUrl(o.get("notice_url").getAsString());
        }
        return privateFund;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all thirteen fields, with each boolean sent as one byte: 1 for true, 0 for false. A
     * new field must be added both here and in the Parcel constructor at the same position.
     * Otherwise every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeDouble(this.rate);
        dest.writeString(this.name);
        dest.writeString(this.frontName);
        dest.writeString(this.strutType);
        dest.writeString(this.strategy);
        dest.writeByte(this.hasexist ? (byte) 1 : (byte) 0);
        dest.writeInt(this.followerCount);
        dest.writeByte(this.isQualifiedInvestor ? (byte) 1 : (byte) 0);
        dest.writeString(this.manager);
        dest.writeString(this.typical);
        dest.writeString(this.noticeTitle);
        dest.writeString(this.noticeUrl);
    }

    /**
     * getPrivateFundFromJson starts from this constructor, which leaves every field at its
     * default.
     */
    public SimplePrivateFund() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; any byte other than 0
     * becomes true.
     */
    protected SimplePrivateFund(Parcel in) {
        this.symbol = in.readString();
        this.rate = in.readDouble();
        this.name = in.readString();
        this.frontName = in.readString();
        this.strutType = in.readString();
        this.strategy = in.readString();
        this.hasexist = in.readByte() != 0;
        this.followerCount = in.readInt();
        this.isQualifiedInvestor = in.readByte() != 0;
        this.manager = in.readString();
        this.typical = in.readString();
        this.noticeTitle = in.readString();
        this.noticeUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SimplePrivateFund> CREATOR = new Creator<SimplePrivateFund>() {
        @Override
        public SimplePrivateFund createFromParcel(Parcel source) {
            return new SimplePrivateFund(source);
        }

        @Override
        public SimplePrivateFund[] newArray(int size) {
            return new SimplePrivateFund[size];
        }
    };
}
