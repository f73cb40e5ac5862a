/*
 * Describes one new stock or convertible bond open for subscription, as read from JSON by Gson,
 * plus two fields for the outcome of an order: whether it succeeded and the failure message. The
 * Parcel constructor and writeToParcel exchange sixteen values in one order, mixing nullable
 * Doubles routed through ParcelUtils with plain primitives and strings. timestamp, subType and the
 * cached formatted start date stay out of the Parcel, so a copy rebuilt from one has timestamp 0
 * and subType null, and it recomputes the date string on first use.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.common.format.ParcelUtils;
import com.sollenex.gear.util.DateUtil;

/**
 * 可申购新股/可转债
 */
public class SubscribableStock implements Parcelable {

    /**
     * 申购证券类型：股票
     */
    public static final int TYPE_STOCK = 1;
    /**
     * 申购证券类型：转债
     */
    public static final int TYPE_BONDS = 2;

    /**
     * 证券名称
     */
    @Expose
    private String name;

    /**
     * 证券代码
     */
    @Expose
    private String code;

    /**
     * 证券标识
     */
    @Expose
    private String symbol;

    /**
     * 可参与申购量
     */
    @Expose
    private Double onlActissqty;

    /**
     * 发行价
     */
    @Expose
    private Double issPrice;

    /**
     * 申购上限
     */
    @Expose
    private Double onlSubMaxqty;

    /**
     * 申购起始日
     */
    @Expose
    private long onlSubbegDate;

    /**
     * 格式化后的申购起始日
     */
    private String formattedOnlSubbegDate;

    /**
     * 委托是否成功
     */
    private boolean delegateSucceed = true;

    /**
     * 时间戳
     */
    @Expose
    private long timestamp;

    /**
     * 正股现价
     */
    @Expose
    private Double underlyingCurrent;

    /**
     * 转债赎回价
     */
    @Expose
    private Double redemptionPrice;

    /**
     * 转股价
     */
    @Expose
    private Double conversionPrice;

    /**
     * 科创板
     */
    public static final String TYPE_KE_CHUANG_BAN = "KSH";

    /**
     * 申购证券类型
     * 1.股票
     * 2.转债
     */
    @Expose
    @SerializedName(value = "type", alternate = {"stock_type"})
    private int type;

    /**
     * 申购代码
     */
    @Expose
    private String onlSubcode;

    /**
     * 申购数量单位
     */
    @Expose
    @SerializedName(value = "online_pur_quantity_unit")
    private double lotSize;

    /**
     * 申购市场代码
     */
    @Expose
    private String exchange;

    private String delegateFailedMessage;

    @Expose
    private String subType;

    /**
     * No-arg constructor for Gson or code. delegateSucceed starts true from its initializer while
     * the boxed prices and quantities start null, so a freshly parsed item counts as succeeded
     * until setDelegateSucceed(false) is called.
     */
    public SubscribableStock() {
    }

    protected SubscribableStock(Parcel in) {
        name = in.readString();
        code = in.readString();
        symbol = in.readString();
        // The boxed Doubles may be null, so they go through ParcelUtils rather than plain
        // readDouble; each read must pair with the ParcelUtils write at the same position in
        // writeToParcel.
        onlActissqty = ParcelUtils.readDouble(in);
        issPrice = ParcelUtils.readDouble(in);
        onlSubMaxqty = ParcelUtils.readDouble(in);
        onlSubbegDate = in.readLong();
        underlyingCurrent = ParcelUtils.readDouble(in);
        redemptionPrice = ParcelUtils.readDouble(in);
        conversionPrice = ParcelUtils.readDouble(in);
        type = in.readInt();
        onlSubcode = in.readString();
        // lotSize is a primitive double, so it uses the plain Parcel call, and it must use the
        // same kind of call that writeToParcel uses at this position.
        lotSize = in.readDouble();
        exchange = in.readString();
        // The flag is one byte: 1 reads as true and any other value as false.
        delegateSucceed = in.readByte() == 1;
        delegateFailedMessage = in.readString();
    }

    public Double getOnlActissqty() {
        return onlActissqty;
    }

    public void setOnlActissqty(Double onlActissqty) {
        this.onlActissqty = onlActissqty;
    }

    public Double getIssPrice() {
        return issPrice;
    }

    public void setIssPrice(Double issPrice) {
        this.issPrice = issPrice;
    }

    public Double getOnlSubMaxqty() {
        return onlSubMaxqty;
    }

    public void setOnlSubMaxqty(Double onlSubMaxqty) {
        this.onlSubMaxqty = onlSubMaxqty;
    }

    public long getOnlSubbegDate() {
        return onlSubbegDate;
    }

    public void setOnlSubbegDate(long onlSubbegDate) {
        this.onlSubbegDate = onlSubbegDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Double getUnderlyingCurrent() {
        return underlyingCurrent;
    }

    public void setUnderlyingCurrent(Double underlyingCurrent) {
        this.underlyingCurrent = underlyingCurrent;
    }

    public Double getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(Double redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public Double getConversionPrice() {
        return conversionPrice;
    }

    public void setConversionPrice(Double conversionPrice) {
        this.conversionPrice = conversionPrice;
    }

    /**
     * Gson fills type from the key type or, failing that, the alternate stock_type, and writes it
     * back under type; it stays 0 when neither key is present.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Formats onlSubbegDate with DateUtil.DATE_FORMAT on the first call and caches the result.
     * setOnlSubbegDate does not clear the cache, so once the string exists a later change of the
     * date does not show in it.
     */
    public String getFormattedOnlSubbegDate() {
        if (formattedOnlSubbegDate == null) {
            formattedOnlSubbegDate = DateUtil.formatDate(onlSubbegDate, DateUtil.DATE_FORMAT);
        }
        return formattedOnlSubbegDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOnlSubcode() {
        return onlSubcode;
    }

    public void setOnlSubcode(String onlSubcode) {
        this.onlSubcode = onlSubcode;
    }

    /**
     * Comes from the online_pur_quantity_unit key and is 0 when that key is absent.
     */
    public double getLotSize() {
        return lotSize;
    }

    public void setLotSize(double lotSize) {
        this.lotSize = lotSize;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor,
     * and the nullable Doubles must keep using ParcelUtils on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(symbol);
        ParcelUtils.writeDouble(dest, onlActissqty);
        ParcelUtils.writeDouble(dest, issPrice);
        ParcelUtils.writeDouble(dest, onlSubMaxqty);
        dest.writeLong(onlSubbegDate);
        ParcelUtils.writeDouble(dest, underlyingCurrent);
        ParcelUtils.writeDouble(dest, redemptionPrice);
        ParcelUtils.writeDouble(dest, conversionPrice);
        dest.writeInt(type);
        dest.writeString(onlSubcode);
        dest.writeDouble(lotSize);
        dest.writeString(exchange);
        dest.writeByte((byte) (delegateSucceed ? 1 : 0));
        dest.writeString(delegateFailedMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubscribableStock> CREATOR = new Creator<SubscribableStock>() {
        @Override
        public SubscribableStock createFromParcel(Parcel in) {
            return new SubscribableStock(in);
        }

        @Override
        public SubscribableStock[] newArray(int size) {
            return new SubscribableStock[size];
        }
    };

    /**
     * True by default, so only an explicit setDelegateSucceed(false) or a Parcel byte other than 1
     * makes it false.
     */
    public boolean isDelegateSucceed() {
        return delegateSucceed;
    }

    public void setDelegateSucceed(boolean delegateSucceed) {
        this.delegateSucceed = delegateSucceed;
    }

    public String getDelegateFailedMessage() {
        return delegateFailedMessage;
    }

    public void setDelegateFailedMessage(String delegateFailedMessage) {
        this.delegateFailedMessage = delegateFailedMessage;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
