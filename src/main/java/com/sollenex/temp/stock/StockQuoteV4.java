/*
 * Holds one quote of the older model as a mutable bean. The @Expose fields carry the JSON mapping
 * under their @SerializedName keys, fillFromJson then completes the quote from a JSONObject, and
 * StockQuote.toOldQuote adds the watch-list columns through the package-private fillQuote and
 * fillExt. As a Parcelable it crosses Android component boundaries through writeToParcel, the
 * Parcel constructor and CREATOR. A Parcel carries no field names, so the write and the read must
 * list every field in the same order and with the same Parcel types; closedAt travels as a long
 * with -1 for null, and badgesExist travels as a byte.
 */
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
    /**
     * Starts at -1, the unknown type: StockUtils.isUsMarket, isCnMarket and isHkMarket are all
     * false for it, so a quote whose JSON gives no type falls outside every market.
     */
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
    /**
     * The JSON mapping fills this from "chg"; fillFromJson may then overwrite it from a "change"
     * key, so when both keys are present the "change" value wins.
     */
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
    /**
     * Set by the JSON mapping and again by fillFromJson from the same "badges_exist" key; in
     * fillFromJson, a value there that can't be read as a boolean leaves the current flag.
     */
    @Expose
    @SerializedName("badges_exist")
    private boolean badgesExist;
    // the landscape watch list's columns (HorizontalPortfolioItemActivity); a stock's come from
    // StockQuote.toOldQuote, the pp/ext values are the pre- and post-market ones
    @Expose
    private String code;
    /**
     * Written only by fillQuote, the JSON mapping and the Parcel constructor; StockStatus lists
     * the status codes 0 to 3.
     */
    @Expose
    private int flag;
    /**
     * fillQuote does not touch netValue, so only the JSON mapping and the Parcel constructor set
     * it.
     */
    @Expose
    @SerializedName("net_value")
    private double netValue;
    @Expose
    @SerializedName("last_close")
    private double lastClose;
    @Expose
    private double volume;
    @Expose
    private double amount;
    /**
     * Text rather than a number, so it goes through writeString/readString and may be null.
     */
    @Expose
    @SerializedName("turnover_rate")
    private String turnoverRate;
    @Expose
    private double amplitude;
    @Expose
    @SerializedName("market_capital")
    private double marketCapital;
    @Expose
    @SerializedName("float_market_capital")
    private double floatMarketCapital;
    @Expose
    @SerializedName("tick_size")
    private double tickSize;
    @Expose
    @SerializedName("lot_size")
    private int lotSize;
    @Expose
    @SerializedName("fall_stop")
    private double fallStop;
    @Expose
    @SerializedName("rise_stop")
    private double riseStop;
    @Expose
    @SerializedName("release_date")
    private String releaseDate;
    private double currentExt;
    private double percentExt;
    private double ppChange;
    private double timestampExt;

    /**
     * Leaves every field at its default, with type at -1, for Gson or the caller to fill; because
     * this constructor runs, a JSON object without a type key keeps the -1.
     */
    public StockQuoteV4() {
    }

    /**
     * Only name and symbol are set; every other field keeps its default, type included at -1.
     */
    public StockQuoteV4(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * Reads the keys that need more than a name match: the change under "change", a closed time
     * in milliseconds and the badge flag.
     */
    public void fillFromJson(JSONObject json) {
        // A null object leaves the quote unchanged instead of failing.
        if (json == null) {
            return;
        }
        // Each key is read only when it is present and not JSON null, so an absent or null key
        // keeps whatever value the quote already had.
        if (json.has("change") && !json.isNull("change")) {
            change = json.optDouble("change", change);
        }
        if (json.has("closed_at") && !json.isNull("closed_at")) {
            // optLong falls back to 0 when the value can't be read as a number, and 0 or a
            // negative time clears closedAt rather than keeping an old date; e.g. 1500 gives a
            // Date 1500 ms after the epoch, and 0 gives null.
            long time = json.optLong("closed_at", 0L);
            closedAt = time > 0 ? new Date(time) : null;
        }
        if (json.has("badges_exist") && !json.isNull("badges_exist")) {
            // optBoolean falls back to the current flag when the value can't be read as a boolean.
            badgesExist = json.optBoolean("badges_exist", badgesExist);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added, removed or moved in one
     * method must change the same way in the other, or every later field reads the wrong bytes.
     */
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
        // -1 is the null marker written by writeToParcel, so a stored time of exactly -1 ms also
        // comes back as null.
        long closed = in.readLong();
        closedAt = closed != -1 ? new Date(closed) : null;
        // Any nonzero byte is true; writeToParcel writes only 1 or 0.
        badgesExist = in.readByte() != 0;
        code = in.readString();
        flag = in.readInt();
        netValue = in.readDouble();
        lastClose = in.readDouble();
        volume = in.readDouble();
        amount = in.readDouble();
        turnoverRate = in.readString();
        amplitude = in.readDouble();
        marketCapital = in.readDouble();
        floatMarketCapital = in.readDouble();
        tickSize = in.readDouble();
        lotSize = in.readInt();
        fallStop = in.readDouble();
        riseStop = in.readDouble();
        releaseDate = in.readString();
        currentExt = in.readDouble();
        percentExt = in.readDouble();
        ppChange = in.readDouble();
        timestampExt = in.readDouble();
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns this so calls can chain, unlike the other setters, which return void.
     */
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

    public String getCode() { return code; }
    public int getFlag() { return flag; }
    public double getNetValue() { return netValue; }
    public double getLastClose() { return lastClose; }
    public double getVolume() { return volume; }
    public void setVolume(double volume) { this.volume = volume; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getTurnoverRate() { return turnoverRate; }
    public void setTurnoverRate(String turnoverRate) { this.turnoverRate = turnoverRate; }
    public double getAmplitude() { return amplitude; }
    public double getMarketCapital() { return marketCapital; }
    public void setMarketCapital(double marketCapital) { this.marketCapital = marketCapital; }
    public double getFloatMarketCapital() { return floatMarketCapital; }
    public void setFloatMarketCapital(double floatMarketCapital) { this.floatMarketCapital = floatMarketCapital; }
    public double getTickSize() { return tickSize; }
    public int getLotSize() { return lotSize; }
    public double getFallStop() { return fallStop; }
    public double getRiseStop() { return riseStop; }
    public String getReleaseDate() { return releaseDate; }
    public double getCurrentExt() { return currentExt; }
    public double getPercentExt() { return percentExt; }
    public double getPpChange() { return ppChange; }
    public double getTimestampExt() { return timestampExt; }

    /** StockQuote.toOldQuote's copy of a stock quote's columns (its status is the flag). */
    void fillQuote(String code, int flag, double lastClose, double volume, double amount, String turnoverRate,
                   double amplitude, double marketCapital, double floatMarketCapital, double tickSize,
                   int lotSize, double fallStop, double riseStop) {
        // Every column is overwritten, with 0 or null too; netValue and the four ext values keep
        // what they had.
        this.code = code;
        this.flag = flag;
        this.lastClose = lastClose;
        this.volume = volume;
        this.amount = amount;
        this.turnoverRate = turnoverRate;
        this.amplitude = amplitude;
        this.marketCapital = marketCapital;
        this.floatMarketCapital = floatMarketCapital;
        this.tickSize = tickSize;
        this.lotSize = lotSize;
        this.fallStop = fallStop;
        this.riseStop = riseStop;
    }

    /**
     * Package-private, so only code in com.sollenex.temp.stock can set the pre- and post-market
     * values outside the Parcel path.
     */
    void fillExt(double currentExt, double percentExt, double ppChange, double timestampExt) {
        this.currentExt = currentExt;
        this.percentExt = percentExt;
        this.ppChange = ppChange;
        this.timestampExt = timestampExt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and the types here are the Parcel format: the Parcel constructor reads the
        // same sequence, and flags is not consulted.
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
        // A null closedAt is written as -1, the marker the Parcel constructor turns back into
        // null.
        dest.writeLong(closedAt != null ? closedAt.getTime() : -1);
        dest.writeByte((byte) (badgesExist ? 1 : 0));
        dest.writeString(code);
        dest.writeInt(flag);
        dest.writeDouble(netValue);
        dest.writeDouble(lastClose);
        dest.writeDouble(volume);
        dest.writeDouble(amount);
        dest.writeString(turnoverRate);
        dest.writeDouble(amplitude);
        dest.writeDouble(marketCapital);
        dest.writeDouble(floatMarketCapital);
        dest.writeDouble(tickSize);
        dest.writeInt(lotSize);
        dest.writeDouble(fallStop);
        dest.writeDouble(riseStop);
        dest.writeString(releaseDate);
        dest.writeDouble(currentExt);
        dest.writeDouble(percentExt);
        dest.writeDouble(ppChange);
        dest.writeDouble(timestampExt);
    }

    @Override
    public int describeContents() {
        // Returns 0: the quote writes no file descriptors into the Parcel.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild quotes, and arrays of them, from a
     * Parcel.
     */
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
