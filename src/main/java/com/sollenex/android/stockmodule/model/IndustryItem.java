/*
 * Holds one industry sector's quote snapshot, filled by Gson from JSON keys that match the field
 * names, and carried between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor are a pair: they must list the same fields in the same order, with matching write
 * and read calls. CREATOR routes the framework's unparceling into that constructor. Plain getters
 * and setters expose the values, except the three stock-count getters, which turn a missing count
 * into the text "--".
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndustryItem implements Parcelable {
    @Expose
    private int id;

    @Expose
    @SerializedName("indClass")
    private String indClass; //如申万等

    @Expose
    @SerializedName("indCode")
    private String indCode;

    @Expose
    @SerializedName("indName")
    private String indName;

    @Expose
    @SerializedName("createdAt")
    private long createdAt; //创建时间

    @Expose
    @SerializedName("updatedAt")
    private long updatedAt; //修改时间

    @Expose
    @SerializedName("level")
    private int level;  //级别

    /**
     * Numeric quote fields use boxed Double or Integer, so a key missing from the JSON stays null
     * instead of reading as 0.
     */
    @Expose
    @SerializedName("percent")
    private Double percent;  //涨幅

    @Expose
    @SerializedName("topStockSymbol")
    private String topStockSymbol; //领涨股票

    @Expose
    @SerializedName("topStockName")
    private String topStockName; //领涨股票名称

    @Expose
    @SerializedName("topStockPercent")
    private Double topStockPercent;  //领涨股票涨幅

    @Expose
    @SerializedName("topStockCurrent")
    private Double topStockCurrent;  //领涨股票当前价

    @Expose
    @SerializedName("insuboutl")
    private Double insuboutl; //资金净流出

    @Expose
    @SerializedName("turnoverRate")
    private Double turnoverRate;  //换手率

    @Expose
    @SerializedName("riseCount")
    private Integer riseCount;   //上涨家数

    @Expose
    @SerializedName("flatCount")
    private Integer flatCount;    //平盘家数

    @Expose
    @SerializedName("fallCount")
    private Integer fallCount;   //下跌家数

    @Expose
    @SerializedName("time")
    private long time;   //时间

    @Expose
    @SerializedName("percent5m")
    private Double percent5m; //5分钟涨幅

    @Expose
    @SerializedName("volumeRatio")
    private Double volumeRatio; //量比

    @Expose
    @SerializedName("percentFive")
    private Double percentFive; //5日涨幅


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public String getIndName() {
        return indName;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public String getTopStockSymbol() {
        return topStockSymbol;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public Double getTopStockPercent() {
        return topStockPercent;
    }

    public void setTopStockPercent(Double topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public Double getTopStockCurrent() {
        return topStockCurrent;
    }

    public void setTopStockCurrent(Double topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }

    public Double getInsuboutl() {
        return insuboutl;
    }

    public void setInsuboutl(Double insuboutl) {
        this.insuboutl = insuboutl;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(Double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    /**
     * Returns text, not the stored Integer: null gives "--" and 12 gives "12". The matching setter
     * still takes an Integer.
     */
    public String getRiseCount() {
        return riseCount == null ? "--" : String.valueOf(riseCount);
    }

    public void setRiseCount(Integer riseCount) {
        this.riseCount = riseCount;
    }

    /**
     * Applies the same null-to-"--" rule as getRiseCount, for the flat count.
     */
    public String getFlatCount() {
        return flatCount == null ? "--" : String.valueOf(flatCount);
    }

    public void setFlatCount(Integer flatCount) {
        this.flatCount = flatCount;
    }

    /**
     * Applies the same null-to-"--" rule, for the falling count.
     */
    public String getFallCount() {
        return fallCount == null ? "--" : String.valueOf(fallCount);
    }

    public void setFallCount(Integer fallCount) {
        this.fallCount = fallCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * This public no-arg constructor sits alongside the protected Parcel constructor. Callers and
     * Gson can use it to build an empty instance whose primitives start at 0 and whose boxed
     * fields start at null.
     */
    public IndustryItem(){

    }

    public Double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(Double percent5m) {
        this.percent5m = percent5m;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public Double getPercentFive() {
        return percentFive;
    }

    public void setPercentFive(Double percentFive) {
        this.percentFive = percentFive;
    }


    /**
     * Returns 0 because no field is a file descriptor that needs special marshalling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format, because the Parcel constructor reads it back by
     * position. Adding, removing or reordering a field means changing both methods the same way,
     * or later fields read wrong values or the read throws.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Primitives and Strings use their typed writers. Each boxed Double or Integer goes
        // through writeValue, which records a type tag and so can carry null.
        dest.writeInt(this.id);
        dest.writeString(this.indClass);
        dest.writeString(this.indCode);
        dest.writeString(this.indName);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeInt(this.level);
        dest.writeValue(this.percent);
        dest.writeString(this.topStockSymbol);
        dest.writeString(this.topStockName);
        dest.writeValue(this.topStockPercent);
        dest.writeValue(this.topStockCurrent);
        dest.writeValue(this.insuboutl);
        dest.writeValue(this.turnoverRate);
        dest.writeValue(this.riseCount);
        dest.writeValue(this.flatCount);
        dest.writeValue(this.fallCount);
        dest.writeLong(this.time);
        dest.writeValue(this.percent5m);
        dest.writeValue(this.volumeRatio);
        dest.writeValue(this.percentFive);
    }

    /**
     * Rebuilds an instance by reading in exactly the order writeToParcel wrote; the framework
     * reaches it through CREATOR.
     */
    protected IndustryItem(Parcel in) {
        this.id = in.readInt();
        this.indClass = in.readString();
        this.indCode = in.readString();
        this.indName = in.readString();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.level = in.readInt();
        // readValue returns null when null was written, and the cast then yields a null Double.
        // The cast relies on the matching writeValue having received a Double.
        this.percent = (Double) in.readValue(Double.class.getClassLoader());
        this.topStockSymbol = in.readString();
        this.topStockName = in.readString();
        this.topStockPercent = (Double) in.readValue(Double.class.getClassLoader());
        this.topStockCurrent = (Double) in.readValue(Double.class.getClassLoader());
        this.insuboutl = (Double) in.readValue(Double.class.getClassLoader());
        this.turnoverRate = (Double) in.readValue(Double.class.getClassLoader());
        // The three counts were written as Integer values, so they are cast back to Integer, which
        // keeps null distinct from 0.
        this.riseCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.flatCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fallCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.time = in.readLong();
        this.percent5m = (Double) in.readValue(Double.class.getClassLoader());
        this.volumeRatio = (Double) in.readValue(Double.class.getClassLoader());
        this.percentFive = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * The Android framework looks up this static CREATOR to unparcel the type. createFromParcel
     * hands the Parcel to the protected constructor, and newArray allocates a typed array of
     * nulls.
     */
    public static final Creator<IndustryItem> CREATOR = new Creator<IndustryItem>() {
        @Override
        public IndustryItem createFromParcel(Parcel source) {
            return new IndustryItem(source);
        }

        @Override
        public IndustryItem[] newArray(int size) {
            return new IndustryItem[size];
        }
    };
}
