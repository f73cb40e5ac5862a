/*
 * Holds a fund's detail record: identity, type, dates, trading flags, ratings, and nested derived,
 * rate and description objects. Gson fills it, and it travels between Android components as a
 * Parcelable. The status methods read fd_status and saleStatus to classify the fund's sale stage
 * and trading state. writeToParcel and the Parcel constructor must list the fields in the same
 * order with matching types. The nested FundDerived, FundRates and FundDes objects go through
 * writeParcelable and are rebuilt by their own CREATORs, so each of those classes must also keep
 * its own read and write in step.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FundDetail implements Parcelable {

    @Expose
    public String fd_id;

    @Expose
    public String fd_code;

    @Expose
    public String fd_name;

    @Expose
    public String fd_type;

    @Expose
    public String fd_style;

    @Expose
    public String found_date;

    @Expose
    public String end_date;

    /**
     * Checked by the status methods: onMarket tests 1, onCollection 4, stopCollection 11 and
     * closed 12. Any other value makes all four return false.
     */
    @Expose
    public int fd_status;

    /**
     * 申购状态
     * 0 不可以申购
     * 1 可以申购
     */
    @Expose
    public int subscription_status;

    /**
     * 赎回状态
     * 0 不可以赎回
     * 1 可以赎回
     */
    @Expose
    public int redemption_status;

    /**
     * 是否可定投
     * 0 不支持定投
     * 1 支持定投
     */
    @Expose
    public int declare_status;

    /**
     * 是否可追加
     * 0 不支持追加
     * 1 支持追加
     */
    @Expose
    public int subscribe_status;

    /**
     * 是否可撤销
     * 0 不支持撤销
     * 1 支持撤销
     */
    @Expose
    public int withdraw_status;

    /**
     * 是否可智能定投
     * 0 不可智能定投
     * 1 可以智能定投
     */
    @Expose
    public int auto_invest_status;

    @Expose
    public String totshare;

    @Expose
    public String keepercode;

    @Expose
    public String keeper_name;

    @Expose
    public String manager_name;

    @Expose
    public String rate_comp;

    @Expose
    public String rating;

    @Expose
    public String rating_source;

    @Expose
    public String updated_at;

    @Expose
    public FundDerived fund_derived;

    @Expose
    public int risk_level;

    @Expose
    public FundRates fund_rates;

    @Expose
    public String banner_img;

    @Expose
    public FundDes op_fund;

    @Expose
    public String yield;

    @Expose
    public String yieldName;

    @Expose
    public String growth_day;

    @Expose
    public String s_rank_name;

    @Expose
    public String s_rank;

    @Expose
    public String tips;

    @Expose
    public String close_days;

    @Expose
    public String sales;

    public static final String FUND_TYPE_STOCK = "1";
    /**
     * stopTrade compares saleStatus with this value as text, so "02" or " 2" does not match.
     */
    public static final String FUND_TYPE_BOUND = "2";

    /**
     * Starts at "2", the same value as FUND_TYPE_BOUND. stopTrade therefore returns true for any
     * instance whose saleStatus was never overwritten, such as one from the no-arg constructor, or
     * one from JSON without that key when Gson runs that constructor.
     */
    @Expose
    public String saleStatus = "2";

    @Expose
    public String trup_name;

    @Expose
    public String type_desc;

    @Expose
    public int follower_count;

    @Expose
    public int status_count;

    @Expose
    public String rating_desc;

    @Expose
    public String stock_position_names;

    @Expose
    public String fd_full_name;

    /**
     * Held as long and written with writeLong, unlike the String date fields; nothing here states
     * their unit.
     */
    @Expose
    public long ipo_start_date;

    @Expose
    public long ipo_end_date;

    /**
     * Reads in exactly the order writeToParcel writes: strings and ints up to updated_at, then the
     * nested objects with risk_level between them, then the remaining strings, the two counts and
     * the two longs.
     */
    protected FundDetail(Parcel in) {
        fd_id = in.readString();
        fd_code = in.readString();
        fd_name = in.readString();
        fd_type = in.readString();
        fd_style = in.readString();
        found_date = in.readString();
        end_date = in.readString();
        fd_status = in.readInt();
        subscription_status = in.readInt();
        redemption_status = in.readInt();
        declare_status = in.readInt();
        subscribe_status = in.readInt();
        withdraw_status = in.readInt();
        auto_invest_status = in.readInt();
        totshare = in.readString();
        keepercode = in.readString();
        keeper_name = in.readString();
        manager_name = in.readString();
        rate_comp = in.readString();
        rating = in.readString();
        rating_source = in.readString();
        updated_at = in.readString();
        // Each nested object is rebuilt with its class's loader. readParcelable returns null when
        // null was written, so fund_derived, fund_rates and op_fund may be null after
        // unparcelling.
        fund_derived = in.readParcelable(FundDerived.class.getClassLoader());
        risk_level = in.readInt();
        fund_rates = in.readParcelable(FundRates.class.getClassLoader());
        banner_img = in.readString();
        op_fund = in.readParcelable(FundDes.class.getClassLoader());
        yield = in.readString();
        yieldName = in.readString();
        growth_day = in.readString();
        s_rank_name = in.readString();
        s_rank = in.readString();
        tips = in.readString();
        sales = in.readString();
        saleStatus = in.readString();
        trup_name = in.readString();
        type_desc = in.readString();
        follower_count = in.readInt();
        status_count = in.readInt();
        rating_desc = in.readString();
        stock_position_names = in.readString();
        fd_full_name = in.readString();
        ipo_start_date = in.readLong();
        ipo_end_date = in.readLong();
    }

    public static final Creator<FundDetail> CREATOR = new Creator<FundDetail>() {
        @Override
        public FundDetail createFromParcel(Parcel in) {
            return new FundDetail(in);
        }

        @Override
        public FundDetail[] newArray(int size) {
            return new FundDetail[size];
        }
    };

    /**
     * Leaves objects and strings null, ints and longs at zero, and saleStatus at its "2" default.
     */
    public FundDetail() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fd_id);
        parcel.writeString(fd_code);
        parcel.writeString(fd_name);
        parcel.writeString(fd_type);
        parcel.writeString(fd_style);
        parcel.writeString(found_date);
        parcel.writeString(end_date);
        parcel.writeInt(fd_status);
        parcel.writeInt(subscription_status);
        parcel.writeInt(redemption_status);
        parcel.writeInt(declare_status);
        parcel.writeInt(subscribe_status);
        parcel.writeInt(withdraw_status);
        parcel.writeInt(auto_invest_status);
        parcel.writeString(totshare);
        parcel.writeString(keepercode);
        parcel.writeString(keeper_name);
        parcel.writeString(manager_name);
        parcel.writeString(rate_comp);
        parcel.writeString(rating);
        parcel.writeString(rating_source);
        parcel.writeString(updated_at);
        // The flags argument is passed unchanged to the nested writeToParcel.
        parcel.writeParcelable(fund_derived, i);
        parcel.writeInt(risk_level);
        parcel.writeParcelable(fund_rates, i);
        parcel.writeString(banner_img);
        parcel.writeParcelable(op_fund, i);
        parcel.writeString(yield);
        parcel.writeString(yieldName);
        parcel.writeString(growth_day);
        parcel.writeString(s_rank_name);
        parcel.writeString(s_rank);
        parcel.writeString(tips);
        parcel.writeString(sales);
        parcel.writeString(saleStatus);
        parcel.writeString(trup_name);
        parcel.writeString(type_desc);
        parcel.writeInt(follower_count);
        parcel.writeInt(status_count);
        parcel.writeString(rating_desc);
        parcel.writeString(stock_position_names);
        parcel.writeString(fd_full_name);
        parcel.writeLong(ipo_start_date);
        parcel.writeLong(ipo_end_date);
    }

    /**
     * True when fd_status is 4, 11 or 12. For example, fd_status 11 fails onCollection, passes
     * stopCollection and returns true, while 1, the onMarket value, returns false.
     */
    public boolean beforeSale() {
        return onCollection() || stopCollection() || closed();
    }

    public boolean closed() {
        return fd_status == 12;
    }

    public boolean stopCollection() {
        return fd_status == 11;
    }

    public boolean onCollection() {
        return fd_status == 4;
    }

    /**
     * 1 is not one of the codes beforeSale checks, so onMarket and beforeSale are never both true.
     */
    public boolean onMarket() {
        return fd_status == 1;
    }

    /**
     * @return true 停牌 false 正常
     */
    public boolean stopTrade() {
        // A null saleStatus, from a JSON null or a null parcel string, reports false.
        // For a digit string, equalsIgnoreCase behaves like equals.
        return FUND_TYPE_BOUND.equalsIgnoreCase(saleStatus);
    }
}
