package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.Date;

/**
 * The older quote model: the cube quotes (/cubes/quote, keyed by symbol) and the remark screen.
 * A cube carries its daily gain, its market, the time it closed and whether it has badges.
 */
public class StockQuoteV4 implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private int type = -1;
    @Expose
    public String exchange;
    @Expose
    @SerializedName("sub_type")
    public String subType;
    @Expose
    private double current;
    @Expose
    private double percent;
    @Expose
    @SerializedName("chg")
    private double change;
    @Expose
    @SerializedName("daily_gain")
    private double dailyGain;
    @Expose
    private String market;
    /** milliseconds in the JSON: Gson leaves it to fillFromJson */
    private transient Date closedAt;
    @Expose
    @SerializedName("badges_exist")
    private boolean badgesExist;

    public StockQuoteV4() {
    }

    public StockQuoteV4(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * Reads the keys that need more than a name match: the change under "change", a closed time
     * in milliseconds and the badge flag.
     */
    public void fillFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.has("change") && !json.isNull("change")) {
            change = json.optDouble("change", change);
        }
        if (json.has("closed_at") && !json.isNull("closed_at")) {
            long time = json.optLong("closed_at", 0L);
            closedAt = time > 0 ? new Date(time) : null;
        }
        if (json.has("badges_exist") && !json.isNull("badges_exist")) {
            badgesExist = json.optBoolean("badges_exist", badgesExist);
        }
    }

    protected StockQuoteV4(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        type = in.readInt();
        exchange = in.readString();
        subType = in.readString();
        current = in.readDouble();
        percent = in.readDouble();
        change = in.readDouble();
        dailyGain = in.readDouble();
        market = in.readString();
        long closed = in.readLong();
        closedAt = closed != -1 ? new Date(closed) : null;
        badgesExist = in.readByte() != 0;
    }

    public String getSymbol() {
        return symbol;
    }

    public StockQuoteV4 setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getDailyGain() {
        return dailyGain;
    }

    public String getMarket() {
        return market;
    }

    public Date getClosedAt() {
        return closedAt;
    }

    public boolean getBadgesExist() {
        return badgesExist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(exchange);
        dest.writeString(subType);
        dest.writeDouble(current);
        dest.writeDouble(percent);
        dest.writeDouble(change);
        dest.writeDouble(dailyGain);
        dest.writeString(market);
        dest.writeLong(closedAt != null ? closedAt.getTime() : -1);
        dest.writeByte((byte) (badgesExist ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StockQuoteV4> CREATOR = new Creator<StockQuoteV4>() {
        @Override
        public StockQuoteV4 createFromParcel(Parcel in) {
            return new StockQuoteV4(in);
        }

        @Override
        public StockQuoteV4[] newArray(int size) {
            return new StockQuoteV4[size];
        }
    };
}
