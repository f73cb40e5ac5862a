/*
 * Carries one stock's identity and quote figures for the chart, such as name, symbol, prices,
 * volume, amount, tick and lot size, status flag, tags and time zone. It moves them between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel handle the same
 * fields in the same order, and CREATOR calls that constructor to rebuild an instance. A few
 * helpers derive state: isSuspensionOrExit and isExit test flag, isIllegalType tests type against
 * its -1 default, and getTimeZone substitutes Asia/Shanghai when no zone is set.
 */
package com.sollenex.android.stockchart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 图表所需要的stock信息
 * <p>
 * 内部包含了物品信息和Quotec信息
 */
public class ChartStock implements Parcelable {
    /**
     * Android's Parcel machinery uses this object to rebuild instances. createFromParcel delegates
     * to the protected Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<ChartStock> CREATOR = new Creator<ChartStock>() {
        @Override
        public ChartStock createFromParcel(Parcel in) {
            return new ChartStock(in);
        }

        @Override
        public ChartStock[] newArray(int size) {
            return new ChartStock[size];
        }
    };
    public static final int FLAG_SUSPENSION = 2;
    public static final int FLAG_EXIT = 3;
    /**
     * type starts at -1 and only setType changes it. A stock built by either public constructor
     * therefore reports isIllegalType as true until a type is set.
     */
    private static final int DEFAULT_TYPE = -1;
    private static final String DEFAULT_TIME_ZONE = "Asia/Shanghai";
    /**
     * amountExt and volumeExt are boxed Doubles, so unlike amount and volume they can be null.
     * writeValue and readValue keep that null across a parcel.
     */
    private Double amountExt;
    private String name;
    private String symbol;
    private int type = DEFAULT_TYPE;
    public String sybType;
    private double lastClose;
    private double current;
    private float percent;
    private double volume;
    private Double volumeExt;
    private double amount;
    private long time;
    private double tickSize;
    private int lotSize;
    /**
     * 2=停牌
     * 3=退市
     */
    private int flag;
    private double high;
    private double low;
    private List<String> tags;
    private boolean haveHKDetailPrivilege = false;
    private boolean delayedTradingTime = false;
    /**
     * 是否为盘后交易
     */
    private boolean afterDisc;
    private String timeZone;

    public ChartStock() {
    }

    public ChartStock(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A parcel is a flat stream with
     * no field names, so inserting or moving a read on only one side shifts every later value onto
     * the wrong field.
     */
    protected ChartStock(Parcel in) {
        name = in.readString();
        symbol = in.readString();
        type = in.readInt();
        sybType = in.readString();
        lastClose = in.readDouble();
        current = in.readDouble();
        percent = in.readFloat();
        volume = in.readDouble();
        amount = in.readDouble();
        time = in.readLong();
        tickSize = in.readDouble();
        lotSize = in.readInt();
        flag = in.readInt();
        timeZone = in.readString();
        // Booleans travel as one byte, and any nonzero value reads back as true.
        afterDisc = in.readByte() != 0;
        high = in.readDouble();
        low = in.readDouble();
        tags = in.createStringArrayList();
        haveHKDetailPrivilege = in.readByte() != 0;
        delayedTradingTime = in.readByte() != 0;
        // readValue returns null whenever writeValue was given null.
        volumeExt = (Double) in.readValue(Double.class.getClassLoader());
        amountExt = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * True for flag 2 or 3. The default flag of 0 counts as neither.
     */
    public boolean isSuspensionOrExit() {
        return flag == FLAG_EXIT || flag == FLAG_SUSPENSION;
    }

    public boolean isExit() {
        return flag == FLAG_EXIT;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLastClose() {
        return lastClose;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setVolumeExt(Double volumeExt){
        this.volumeExt = volumeExt;
    }

    public Double getVolumeExt(){
        return volumeExt;
    }

    public Double getAmountExt() {
        return amountExt;
    }

    public void setAmountExt(Double amountExt) {
        this.amountExt = amountExt;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isDelayedTradingTime() {
        return delayedTradingTime;
    }

    public void setDelayedTradingTime(boolean delayedTradingTime) {
        this.delayedTradingTime = delayedTradingTime;
    }

    public String getTimeZone() {
        // The fallback to Asia/Shanghai lives only in this getter. writeToParcel sends the raw
        // field, so a null zone stays null after a round trip and keeps reading as the default.
        return timeZone == null ? DEFAULT_TIME_ZONE : timeZone;
    }


    public boolean isIllegalType() {
        return type == DEFAULT_TYPE;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isHaveHKDetailPrivilege() {
        return haveHKDetailPrivilege;
    }

    public void setHaveHKDetailPrivilege(boolean haveHKDetailPrivilege) {
        this.haveHKDetailPrivilege = haveHKDetailPrivilege;
    }

    public boolean isAfterDisc() {
        return afterDisc;
    }

    public void setAfterDisc(boolean afterDisc) {
        this.afterDisc = afterDisc;
    }

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract the Parcel constructor reads back. Keep the two in step
        // when adding a field, including sybType, which is a public field but still parcelled
        // here.
        parcel.writeString(name);
        parcel.writeString(symbol);
        parcel.writeInt(type);
        parcel.writeString(sybType);
        parcel.writeDouble(lastClose);
        parcel.writeDouble(current);
        parcel.writeFloat(percent);
        parcel.writeDouble(volume);
        parcel.writeDouble(amount);
        parcel.writeLong(time);
        parcel.writeDouble(tickSize);
        parcel.writeInt(lotSize);
        parcel.writeInt(flag);
        parcel.writeString(timeZone);
        parcel.writeByte((byte) (afterDisc ? 1 : 0));
        parcel.writeDouble(high);
        parcel.writeDouble(low);
        parcel.writeStringList(tags);
        parcel.writeByte((byte) (haveHKDetailPrivilege ? 1 : 0));
        parcel.writeByte((byte) (delayedTradingTime ? 1 : 0));
        parcel.writeValue(volumeExt);
        parcel.writeValue(amountExt);
    }
}
