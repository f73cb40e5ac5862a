/*
 * Gson fills the exposed fields from a quote response, and screens then update the same object in
 * place with realtime snapshots through updateQuotec, which overwrites only what a snapshot
 * carries. Boxed Double, Long and Integer fields keep null when a key is absent, while primitives
 * fall back to zero or false. The quote moves between screens as a Parcel, using one hand-written
 * field order shared by the Parcel constructor and writeToParcel. It can be copied into the older
 * StockQuoteV4 model and answers connect-program checks by scanning its tags for fixed values.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The quote of one stock as the quote endpoints send it (snake_case keys; MarketParser flattens
 * quote, market, tags and others into one object and keeps the flat text in original_json). The
 * portfolio lists add the valuation and technical fields and the follow flag to it.
 */
public class StockQuote implements Parcelable {

    @Expose
    public String symbol;
    @Expose
    public String code;
    @Expose
    public String name;
    /**
     * -1 marks that no type was set. It stays when the JSON has no type or when the Stock passed
     * to the constructor is null.
     */
    @Expose
    public int type = -1;
    @Expose
    @SerializedName("sub_type")
    public String subType;
    @Expose
    public String exchange;
    @Expose
    public String currency;
    @Expose
    public int status;
    @Expose
    public long timestamp;
    @Expose
    public double current;
    /**
     * This is a float, unlike current and change; Stock widens it to double, and the Parcel writes
     * it as a float.
     */
    @Expose
    public float percent;
    @Expose
    @SerializedName("chg")
    public double change;
    @Expose
    public double high;
    @Expose
    public double low;
    @Expose
    public double open;
    @Expose
    @SerializedName("last_close")
    public double lastClose;
    @Expose
    public double volume;
    @Expose
    public double amount;
    /**
     * Boxed so that null means no extra-hours figure. Within this class, only the after-hours form
     * of updateQuotec fills it and tradedAmountExt from a tick.
     */
    @Expose
    @SerializedName("volume_ext")
    public Double volumeExt;
    @Expose
    @SerializedName("traded_amount_ext")
    public Double tradedAmountExt;
    @Expose
    @SerializedName("market_capital")
    public double marketCapital;
    @Expose
    @SerializedName("float_market_capital")
    public double floatMarketCapital;
    /**
     * Kept as text: updateQuotec stores the snapshot's number with two decimals and a percent
     * sign, so a snapshot value of 1.234 becomes "1.23%".
     */
    @Expose
    @SerializedName("turnover_rate")
    public String turnoverRate;
    @Expose
    public double amplitude;
    @Expose
    @SerializedName("volume_ratio")
    public double volumeRatio;
    @Expose
    @SerializedName("pe_ttm")
    public double peTtm;
    @Expose
    public double pb;
    @Expose
    @SerializedName("dividend_yield")
    public double dividendYield;
    @Expose
    public double ps;
    @Expose
    @SerializedName("pe_forecast")
    public double peForecast;
    @Expose
    @SerializedName("total_shares")
    public long totalShares;
    @Expose
    @SerializedName("float_shares")
    public long floatShares;
    @Expose
    @SerializedName("capital_net_inflows")
    public double capitalNetInflows;
    @Expose
    @SerializedName("main_net_inflows")
    public double mainNetInflows;
    @Expose
    public double followers;
    @Expose
    public double pcf;
    @Expose
    public Double accer;
    @Expose
    @SerializedName("roe_ttm")
    public double roeTtm;
    @Expose
    @SerializedName("income_cagr")
    public double incomeCagr;
    @Expose
    @SerializedName("net_profit_cagr")
    public double netProfitCagr;
    @Expose
    public Double pt_cy;
    @Expose
    public Double pt5;
    @Expose
    public Double pt10;
    @Expose
    public Double pt20;
    @Expose
    public Double pt60;
    @Expose
    public Double pt120;
    @Expose
    public Double pt250;
    @Expose
    public double current_year_percent;
    /** the fund flow of the day and of the last 3 and 10 days, with their share of the amount */
    /** the ChiNext switch the portfolio quotes carry */
    @Expose
    public boolean cybSwitch;
    @Expose
    @SerializedName("amount_net")
    public Double amountNet;
    @Expose
    @SerializedName("amount_ratio")
    public Double amountRatio;
    @Expose
    public Double sum3;
    @Expose
    @SerializedName("sum3_ratio")
    public Double sum3Ratio;
    @Expose
    public Double sum10;
    @Expose
    @SerializedName("sum10_ratio")
    public Double sum10Ratio;
    @Expose
    @SerializedName("tick_size")
    public double tickSize;

    private Integer increment;
    @SerializedName("percent5m")
    private Double percent5m;
    @Expose
    @SerializedName("lot_size")
    public int lotSize;
    @Expose
    @SerializedName("issue_type")
    public String issueType;
    @Expose
    @SerializedName("limit_up")
    public double limitUp;
    @Expose
    @SerializedName("limit_down")
    public double limitDown;
    /**
     * The *_ext keys fill the four pp fields. toOldQuote passes all four to fillExt together, and
     * the Parcel carries them.
     */
    @Expose
    @SerializedName("current_ext")
    public double ppCurrent;
    @Expose
    @SerializedName("chg_ext")
    public float ppChange;
    @Expose
    @SerializedName("percent_ext")
    public float ppPercent;
    @Expose
    @SerializedName("timestamp_ext")
    public long ppTimestamp;
    @Expose
    @SerializedName("underlying_symbol")
    public String underlyingSymbol;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis in getRemainDays; zero or less
     * means the quote has no expiration.
     */
    @Expose
    @SerializedName("expiration_date")
    public long expirationDate;
    @Expose
    @SerializedName("strike_price")
    public double strikePrice;
    @Expose
    @SerializedName("put_call_ind")
    public String putCallInd;
    @Expose
    @SerializedName("contract_size")
    public int contractSize;
    @Expose
    @SerializedName("variable_tick_size")
    public String variableTickSize;
    /**
     * Boxed so that an absent main_flag stays null. writeValue and readValue carry that null
     * through a Parcel round trip.
     */
    @Expose
    @SerializedName("main_flag")
    public Integer mainFlag;
    @Expose
    @SerializedName("delay_trading_time")
    public boolean delayTradingTime;
    @Expose
    @SerializedName("after_disc")
    public boolean afterDisc;
    /** Days a repo loan earns interest for; the expected return is amount × rate × days / 365. */
    @Expose
    @SerializedName("trading_days")
    public int tradingDays;
    /** A repo's lend-out, money-back and withdrawable days (epoch ms; RepoOrderFragment shows them). */
    @Expose
    @SerializedName("trading_date")
    public Long tradingDate;
    @Expose
    @SerializedName("actual_date")
    public Long actualDate;
    @Expose
    @SerializedName("withdrawable_date")
    public Long withdrawableDate;
    @Expose
    @SerializedName("can_sell_empty")
    public boolean sellEmpty;
    @Expose
    @SerializedName("can_finance")
    public boolean finance;
    /**
     * A nested JSON object that is null when the response has none. writeParcelable and
     * readParcelable carry that null through a Parcel.
     */
    @Expose
    public Market market;
    /**
     * May be null from JSON, and hasTag treats null as having no tags. After a Parcel round trip,
     * a null list comes back as an empty one.
     */
    @Expose
    public List<Tag> tags;
    /**
     * The Parcel carries this text but not originalJsonObject. That field is transient, so Gson
     * skips it as well, and a quote rebuilt from a parcel starts with it null.
     */
    @Expose
    @SerializedName("original_json")
    public String _originalJson;
    /** _originalJson parsed once by the readers that look fields up by key. */
    public transient JSONObject originalJsonObject;

    @Expose
    public String remark;
    public boolean follow;
    public boolean delay;
    /** position in the server's order, the tie-breaker of the list sorts */
    public int filterIndex;

    public double cubeDailyGain;
    public String cubeMarket;
    public Date cubeClosedAt;
    public boolean cubeBadgesExist;

    public StockQuote() {
    }

    /**
     * A null stock gives an empty quote whose type is still -1. Otherwise only the identity fields
     * are copied, and every price field stays at zero.
     */
    public StockQuote(Stock stock) {
        if (stock != null) {
            symbol = stock.getSymbol();
            name = stock.getName();
            code = stock.getCode();
            type = stock.getType();
            subType = stock.getSubType();
            exchange = stock.getExchange();
        }
    }

    public StockQuote(String symbol, String name, int type) {
        this.name = name;
        this.symbol = symbol;
        this.type = type;
    }

    /** the market block of a quote: trading state and time zone of the exchange */
    public static class Market implements Parcelable {
        @Expose
        @SerializedName("status_id")
        public int statusId;
        @Expose
        public String status;
        @Expose
        public String region;
        @Expose
        @SerializedName("time_zone")
        public String timeZone;

        public Market() {
        }

        /**
         * Reads in the same order writeToParcel writes: statusId, status, region, then timeZone.
         */
        protected Market(Parcel in) {
            statusId = in.readInt();
            status = in.readString();
            region = in.readString();
            timeZone = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(statusId);
            dest.writeString(status);
            dest.writeString(region);
            dest.writeString(timeZone);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * readParcelable in StockQuote's Parcel constructor uses this creator to rebuild the
         * market block.
         */
        public static final Creator<Market> CREATOR = new Creator<Market>() {
            @Override
            public Market createFromParcel(Parcel in) {
                return new Market(in);
            }

            @Override
            public Market[] newArray(int size) {
                return new Market[size];
            }
        };
    }

    /** a tag of a quote (margin, connect ...) */
    public static class Tag implements Parcelable {
        @Expose
        public String description;
        @Expose
        public int value;

        public Tag() {
        }

        /**
         * Must match writeToParcel's order: description first, then value.
         */
        protected Tag(Parcel in) {
            description = in.readString();
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(description);
            dest.writeInt(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createTypedArrayList in StockQuote's Parcel constructor calls this creator once for each
         * tag in the list.
         */
        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }

    /** Takes the fields of a realtime snapshot; a missing value keeps the old one. */
    /** Whole days left until expirationDate (ms), -1 when the quote has none. */
    public int getRemainDays() {
        // Anything at or below zero counts as no expiration, so -1 is returned before any time
        // arithmetic is done.
        if (expirationDate <= 0) return -1;
        // Adding one day minus a millisecond before dividing rounds up. For example, 1.5 days
        // ahead is 129600000 ms, plus 86399999 gives 215999999, and dividing by 86400000 gives 2.
        // Half a day past gives 43199999 / 86400000 = 0, and anything further past gives a
        // negative result that Math.max raises to 0.
        return (int) Math.max(0, (expirationDate - System.currentTimeMillis() + 86400000L - 1) / 86400000L);
    }

    /**
     * Each snapshot field is checked on its own for null, so a partial tick changes only the
     * fields it carries, and a null snapshot changes nothing. The valuation ratios, limits, pp
     * prices and fund-flow fields are never touched here.
     */
    public void updateQuotec(QuoteSnapshot quotec) {
        if (quotec == null) {
            return;
        }
        if (quotec.current != null) current = quotec.current;
        if (quotec.percent != null) percent = quotec.percent;
        if (quotec.change != null) change = quotec.change;
        if (quotec.high != null) high = quotec.high;
        if (quotec.low != null) low = quotec.low;
        if (quotec.volume != null) volume = quotec.volume;
        if (quotec.amount != null) amount = quotec.amount;
        if (quotec.marketCapital != null) marketCapital = quotec.marketCapital;
        if (quotec.floatMarketCapital != null) floatMarketCapital = quotec.floatMarketCapital;
        // String.format uses the default locale, so the decimal separator in the stored text
        // follows the device's settings.
        if (quotec.turnoverRate != null) turnoverRate = String.format("%.2f%%", quotec.turnoverRate);
        if (quotec.amplitude != null) amplitude = quotec.amplitude;
        if (quotec.open != null) open = quotec.open;
        if (quotec.lastClose != null) lastClose = quotec.lastClose;
        if (quotec.current_year_percent != null) current_year_percent = quotec.current_year_percent;
        // A snapshot timestamp of 0 or less keeps the stored time; any positive value replaces it.
        if (quotec.timestamp > 0) timestamp = quotec.timestamp;
    }

    /** As updateQuotec; an after-hours tick's volume and amount go into the extra-hours fields. */
    public void updateQuotec(QuoteSnapshot quotec, QuoteUpdateHours hours) {
        // Regular and pre-market ticks, and a null snapshot, take the plain merge, which writes
        // volume and amount directly.
        if (quotec == null || hours != QuoteUpdateHours.AFTER) {
            updateQuotec(quotec);
            return;
        }
        // Volume and amount are saved before the merge and restored after it, so regular-session
        // totals survive while the price fields still update. For example, volume 1000 and a tick
        // volume of 50 leave volume at 1000 and set volumeExt to 50.
        double oldVolume = volume, oldAmount = amount;
        updateQuotec(quotec);
        volume = oldVolume;
        amount = oldAmount;
        // Only non-null tick values replace the extra-hours fields, so a tick without volume keeps
        // the previous volumeExt.
        if (quotec.volume != null) volumeExt = quotec.volume;
        if (quotec.amount != null) tradedAmountExt = quotec.amount;
    }

    /** the older quote model of the remark and cube screens */
    public StockQuoteV4 toOldQuote() {
        // Builds a fresh StockQuoteV4 from the name and symbol. Market, tags, follow state,
        // valuation ratios and option fields are not passed on, so the old model carries none of
        // them.
        StockQuoteV4 old = new StockQuoteV4(name, symbol);
        old.setType(type);
        old.setCurrent(current);
        old.setPercent(percent);
        old.setChange(change);
        old.exchange = exchange;
        old.subType = subType;
        // The arguments are positional, so their order must follow fillQuote's parameter list
        // exactly.
        old.fillQuote(code, status, lastClose, volume, amount, turnoverRate, amplitude, marketCapital,
                floatMarketCapital, tickSize, lotSize, limitDown, limitUp);
        old.fillExt(ppCurrent, ppPercent, ppChange, ppTimestamp);
        return old;
    }

    /**
     * Does a linear scan that skips null entries; a null list gives false.
     */
    private boolean hasTag(int value) {
        if (tags == null) {
            return false;
        }
        for (Tag tag : tags) {
            if (tag != null && tag.value == value) {
                return true;
            }
        }
        return false;
    }

    /** tag 1: Shanghai connect, tag 3: Shenzhen connect, tags 2, 4 and 5: southbound connect */
    public boolean isHuGuTong() {
        return hasTag(1);
    }

    public boolean isShenGuTong() {
        return hasTag(3);
    }

    /**
     * True when any one of the three values is present; the checks stop at the first match.
     */
    public boolean isGangGuTong() {
        return hasTag(2) || hasTag(4) || hasTag(5);
    }

    /**
     * Comes from can_sell_empty and is false when the key is absent.
     */
    public boolean canSellEmpty() {
        return sellEmpty;
    }

    public boolean canFinance() {
        return finance;
    }

    public boolean isDelayTradingTime() {
        return delayTradingTime;
    }

    public boolean isAfterDisc() {
        return afterDisc;
    }

    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public String getCode() { return code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public int getTradingDays() { return tradingDays; }
    public void setTradingDays(int tradingDays) { this.tradingDays = tradingDays; }
    public Long getTradingDate() { return tradingDate; }
    public Long getActualDate() { return actualDate; }
    public Long getWithdrawableDate() { return withdrawableDate; }
    public void setType(int type) { this.type = type; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getExchange() { return exchange; }
    public void setExchange(String exchange) { this.exchange = exchange; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public double getCurrent() { return current; }
    public void setCurrent(double current) { this.current = current; }
    public float getPercent() { return percent; }
    public void setPercent(float percent) { this.percent = percent; }
    public double getChange() { return change; }
    public void setChange(double change) { this.change = change; }
    public double getHigh() { return high; }
    public void setHigh(double high) { this.high = high; }
    public double getLow() { return low; }
    public double getLimitUp() { return limitUp; }
    public String getIssueType() { return issueType; }
    public double getLimitDown() { return limitDown; }
    public void setLow(double low) { this.low = low; }
    public double getLastClose() { return lastClose; }
    public void setLastClose(double lastClose) { this.lastClose = lastClose; }
    public double getVolume() { return volume; }
    public void setVolume(double volume) { this.volume = volume; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getMarketCapital() { return marketCapital; }
    public void setMarketCapital(double marketCapital) { this.marketCapital = marketCapital; }
    public double getFloatMarketCapital() { return floatMarketCapital; }
    public void setFloatMarketCapital(double floatMarketCapital) { this.floatMarketCapital = floatMarketCapital; }
    public String getTurnoverRate() { return turnoverRate; }
    public void setTurnoverRate(String turnoverRate) { this.turnoverRate = turnoverRate; }
    public double getAmplitude() { return amplitude; }
    public double getVolumeRatio() { return volumeRatio; }
    public double getPeTtm() { return peTtm; }
    public double getPb() { return pb; }
    public double getDividendYield() { return dividendYield; }
    public void setDividendYield(double dividendYield) { this.dividendYield = dividendYield; }
    public double getPs() { return ps; }
    public void setPs(double ps) { this.ps = ps; }
    public double getPeForecast() { return peForecast; }
    public void setPeForecast(double peForecast) { this.peForecast = peForecast; }
    public long getTotalShares() { return totalShares; }
    public void setTotalShares(long totalShares) { this.totalShares = totalShares; }
    public long getFloatShares() { return floatShares; }
    public void setFloatShares(long floatShares) { this.floatShares = floatShares; }
    public double getCapitalNetInflows() { return capitalNetInflows; }
    public void setCapitalNetInflows(double capitalNetInflows) { this.capitalNetInflows = capitalNetInflows; }
    public double getMainNetInflows() { return mainNetInflows; }
    public void setMainNetInflows(double mainNetInflows) { this.mainNetInflows = mainNetInflows; }
    public double getFollowers() { return followers; }
    public void setFollowers(double followers) { this.followers = followers; }
    public double getPcf() { return pcf; }
    public void setPcf(double pcf) { this.pcf = pcf; }
    public Double getAccer() { return accer; }
    public void setAccer(Double accer) { this.accer = accer; }
    public double getRoeTtm() { return roeTtm; }
    public void setRoeTtm(double roeTtm) { this.roeTtm = roeTtm; }
    public double getIncomeCagr() { return incomeCagr; }
    public void setIncomeCagr(double incomeCagr) { this.incomeCagr = incomeCagr; }
    public double getNetProfitCagr() { return netProfitCagr; }
    public void setNetProfitCagr(double netProfitCagr) { this.netProfitCagr = netProfitCagr; }
    public Double getPt_cy() { return pt_cy; }
    public void setPt_cy(Double pt_cy) { this.pt_cy = pt_cy; }
    public Double getPt5() { return pt5; }
    public void setPt5(Double pt5) { this.pt5 = pt5; }
    public Double getPt10() { return pt10; }
    public void setPt10(Double pt10) { this.pt10 = pt10; }
    public Double getPt20() { return pt20; }
    public void setPt20(Double pt20) { this.pt20 = pt20; }
    public Double getPt60() { return pt60; }
    public void setPt60(Double pt60) { this.pt60 = pt60; }
    public Double getPt120() { return pt120; }
    public void setPt120(Double pt120) { this.pt120 = pt120; }
    public Double getPt250() { return pt250; }
    public void setPt250(Double pt250) { this.pt250 = pt250; }
    public Double getAmountNet() { return amountNet; }
    public Double getAmountRatio() { return amountRatio; }
    public Double getSum3() { return sum3; }
    public Double getSum3Ratio() { return sum3Ratio; }
    public Double getSum10() { return sum10; }
    public Double getSum10Ratio() { return sum10Ratio; }
    public void setAmountNet(Double amountNet) { this.amountNet = amountNet; }
    public void setAmount_ratio(Double amountRatio) { this.amountRatio = amountRatio; }
    public void setSum3(Double sum3) { this.sum3 = sum3; }
    public void setSum3_ratio(Double sum3Ratio) { this.sum3Ratio = sum3Ratio; }
    public void setSum10(Double sum10) { this.sum10 = sum10; }
    public void setSum10_ratio(Double sum10Ratio) { this.sum10Ratio = sum10Ratio; }
    /**
     * Writes current_year_percent, the same field updateQuotec fills from a snapshot.
     */
    public void setYearChange(double yearChange) { this.current_year_percent = yearChange; }
    public double getTickSize() { return tickSize; }
    public void setTickSize(double tickSize) { this.tickSize = tickSize; }
    public void setAmplitude(double amplitude) { this.amplitude = amplitude; }
    public void setVolumeRatio(double volumeRatio) { this.volumeRatio = volumeRatio; }
    public void setPeTtm(double peTtm) { this.peTtm = peTtm; }
    /** rank increment of a hot stock (hot list), null when not ranked */
    public Integer getIncrement() { return increment; }
    public void setIncrement(Integer increment) { this.increment = increment; }
    /** change over the last five minutes */
    public Double getPercent5m() { return percent5m; }
    public void setPercent5m(Double percent5m) { this.percent5m = percent5m; }
    public int getLotSize() { return lotSize; }
    public void setLotSize(int lotSize) { this.lotSize = lotSize; }
    public double getPpCurrent() { return ppCurrent; }
    public void setPpCurrent(double ppCurrent) { this.ppCurrent = ppCurrent; }
    public float getPpChange() { return ppChange; }
    public void setPpChange(float ppChange) { this.ppChange = ppChange; }
    public float getPpPercent() { return ppPercent; }
    public void setPpPercent(float ppPercent) { this.ppPercent = ppPercent; }
    public long getPpTimestamp() { return ppTimestamp; }
    public void setPpTimestamp(long ppTimestamp) { this.ppTimestamp = ppTimestamp; }
    public String getUnderlyingSymbol() { return underlyingSymbol; }
    public void setUnderlyingSymbol(String underlyingSymbol) { this.underlyingSymbol = underlyingSymbol; }
    public Integer getMainFlag() { return mainFlag; }
    public Market getMarket() { return market; }
    public List<Tag> getTags() { return tags; }
    public void setTags(List<Tag> tags) { this.tags = tags; }
    public String getRemark() { return remark; }
    public boolean isFollow() { return follow; }
    public void setFollow(boolean follow) { this.follow = follow; }
    public boolean isDelay() { return delay; }
    public void setDelay(boolean delay) { this.delay = delay; }
    public double getCubeDailyGain() { return cubeDailyGain; }
    public String getCubeMarket() { return cubeMarket; }
    public Date getCubeClosedAt() { return cubeClosedAt; }
    public boolean isCubeBadgesExist() { return cubeBadgesExist; }

    /**
     * Must read fields in exactly the order writeToParcel writes them, since a Parcel has no keys
     * and a single shifted read misreads every field after it. Fields that writeToParcel skips,
     * such as the valuation ratios, fund flow, period changes, increment, percent5m, filterIndex
     * and the cube fields, come back at their defaults.
     */
    protected StockQuote(Parcel in) {
        symbol = in.readString();
        code = in.readString();
        name = in.readString();
        type = in.readInt();
        subType = in.readString();
        exchange = in.readString();
        currency = in.readString();
        status = in.readInt();
        timestamp = in.readLong();
        current = in.readDouble();
        percent = in.readFloat();
        change = in.readDouble();
        high = in.readDouble();
        low = in.readDouble();
        open = in.readDouble();
        lastClose = in.readDouble();
        volume = in.readDouble();
        amount = in.readDouble();
        // readValue is used for the boxed fields so that a null written by writeValue comes back
        // as null rather than 0.
        volumeExt = (Double) in.readValue(Double.class.getClassLoader());
        tradedAmountExt = (Double) in.readValue(Double.class.getClassLoader());
        marketCapital = in.readDouble();
        floatMarketCapital = in.readDouble();
        turnoverRate = in.readString();
        amplitude = in.readDouble();
        tickSize = in.readDouble();
        lotSize = in.readInt();
        limitUp = in.readDouble();
        limitDown = in.readDouble();
        ppCurrent = in.readDouble();
        ppChange = in.readFloat();
        ppPercent = in.readFloat();
        ppTimestamp = in.readLong();
        underlyingSymbol = in.readString();
        expirationDate = in.readLong();
        strikePrice = in.readDouble();
        putCallInd = in.readString();
        contractSize = in.readInt();
        variableTickSize = in.readString();
        mainFlag = (Integer) in.readValue(Integer.class.getClassLoader());
        delayTradingTime = in.readByte() != 0;
        afterDisc = in.readByte() != 0;
        sellEmpty = in.readByte() != 0;
        finance = in.readByte() != 0;
        market = in.readParcelable(Market.class.getClassLoader());
        // Always yields a list here, because writeToParcel writes an empty list in place of null.
        tags = in.createTypedArrayList(Tag.CREATOR);
        // Only the text is restored; originalJsonObject stays null until a reader parses it again.
        _originalJson = in.readString();
        remark = in.readString();
        follow = in.readByte() != 0;
        delay = in.readByte() != 0;
        issueType = in.readString();
        tradingDays = in.readInt();
        tradingDate = (Long) in.readValue(Long.class.getClassLoader());
        actualDate = (Long) in.readValue(Long.class.getClassLoader());
        withdrawableDate = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Field order here is the contract with the Parcel constructor, so any new field must go at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(subType);
        dest.writeString(exchange);
        dest.writeString(currency);
        dest.writeInt(status);
        dest.writeLong(timestamp);
        dest.writeDouble(current);
        dest.writeFloat(percent);
        dest.writeDouble(change);
        dest.writeDouble(high);
        dest.writeDouble(low);
        dest.writeDouble(open);
        dest.writeDouble(lastClose);
        dest.writeDouble(volume);
        dest.writeDouble(amount);
        dest.writeValue(volumeExt);
        dest.writeValue(tradedAmountExt);
        dest.writeDouble(marketCapital);
        dest.writeDouble(floatMarketCapital);
        dest.writeString(turnoverRate);
        dest.writeDouble(amplitude);
        dest.writeDouble(tickSize);
        dest.writeInt(lotSize);
        dest.writeDouble(limitUp);
        dest.writeDouble(limitDown);
        dest.writeDouble(ppCurrent);
        dest.writeFloat(ppChange);
        dest.writeFloat(ppPercent);
        dest.writeLong(ppTimestamp);
        dest.writeString(underlyingSymbol);
        dest.writeLong(expirationDate);
        dest.writeDouble(strikePrice);
        dest.writeString(putCallInd);
        dest.writeInt(contractSize);
        dest.writeString(variableTickSize);
        dest.writeValue(mainFlag);
        dest.writeByte((byte) (delayTradingTime ? 1 : 0));
        dest.writeByte((byte) (afterDisc ? 1 : 0));
        dest.writeByte((byte) (sellEmpty ? 1 : 0));
        dest.writeByte((byte) (finance ? 1 : 0));
        dest.writeParcelable(market, flags);
        // A null tag list is written as empty, so the reader's createTypedArrayList always has a
        // list to read.
        dest.writeTypedList(tags == null ? new ArrayList<Tag>() : tags);
        dest.writeString(_originalJson);
        dest.writeString(remark);
        dest.writeByte((byte) (follow ? 1 : 0));
        dest.writeByte((byte) (delay ? 1 : 0));
        dest.writeString(issueType);
        dest.writeInt(tradingDays);
        // The three repo dates are boxed Longs and go through writeValue, which keeps null
        // distinct from 0.
        dest.writeValue(tradingDate);
        dest.writeValue(actualDate);
        dest.writeValue(withdrawableDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild quotes from parcels, using the protected
     * Parcel constructor.
     */
    public static final Creator<StockQuote> CREATOR = new Creator<StockQuote>() {
        @Override
        public StockQuote createFromParcel(Parcel in) {
            return new StockQuote(in);
        }

        @Override
        public StockQuote[] newArray(int size) {
            return new StockQuote[size];
        }
    };
}
