/*
 * Portfolio entry that Gson fills from JSON through the @Expose fields and that moves between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order: symbol, stockName, the creation time, type, exchange, remark, subType. selected, isFollow
 * and overLimit are not parcelled, so after a round trip they come back as false, 0 and false.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PortfolioStock implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    @SerializedName(value = "name")
    private String stockName;
    @Expose
    private String exchange;
    @Expose
    @SerializedName(value = "created")
    private Date createAt;
    /**
     * Starts at -1 and keeps that value unless it is set or the JSON supplies "type".
     */
    @Expose
    @SerializedName(value = "type")
    private int type = -1;
    private boolean selected = false;
    @Expose
    @SerializedName(value = "remark")
    private String remark;
    /**
     * 是否收藏
     */
    @Expose
    @SerializedName("is_follow")
    private int isFollow;

    /**
     * 表示资产子类型
     */
    @Expose
    @SerializedName("sub_type")
    public String subType;

    /** past the HK realtime quota of the list: its quote is asked for delayed */
    private boolean overLimit;

    public PortfolioStock(){

    }

    protected PortfolioStock(Parcel in) {
        symbol = in.readString();
        stockName = in.readString();
        // -1 stands for a null date; a Date whose time is exactly -1 ms would also read back as
        // null.
        long tmpCreateAt = in.readLong();
        createAt = tmpCreateAt != -1 ? new Date(tmpCreateAt) : null;
        type = in.readInt();
        exchange = in.readString();
        remark = in.readString();
        subType = in.readString();
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getRemark() {
        return remark;
    }

    public void setOverLimit(boolean overLimit) {
        this.overLimit = overLimit;
    }

    public boolean isDelayedHK() {
        return overLimit;
    }

    public int getIsFollow() {
        return isFollow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(stockName);
        // Writes -1 for a null date so the constructor can restore null.
        dest.writeLong(createAt != null ? createAt.getTime() : -1L);
        dest.writeInt(type);
        dest.writeString(exchange);
        dest.writeString(remark);
        dest.writeString(subType);
    }

    public static final Creator<PortfolioStock> CREATOR = new Creator<PortfolioStock>() {
        @Override
        public PortfolioStock createFromParcel(Parcel in) {
            return new PortfolioStock(in);
        }

        @Override
        public PortfolioStock[] newArray(int size) {
            return new PortfolioStock[size];
        }
    };
}
