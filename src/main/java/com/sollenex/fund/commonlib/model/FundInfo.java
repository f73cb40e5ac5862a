/*
 * Describes one fund as read by Gson and carries it between Android components as a Parcelable.
 * Every field is marked @Expose, so a Gson instance that keeps only exposed fields still reads all
 * of them. writeToParcel and the protected Parcel constructor walk the fields in one fixed order,
 * and three nested objects (FundDerived, FundRates and a FundDes) travel inside the same Parcel. A
 * new field must go at the same position in both methods, or every later read is shifted.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.fund.commonlib.model.fund.FundRates;

public class FundInfo implements Parcelable {

    /**
     * Type codes are Strings, the same type as fd_type, so comparisons must use equals rather than
     * ==.
     */
    public static final String FUND_TYPE_STOCK = "1";
    public static final String FUND_TYPE_BOUND = "2";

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
     * The status fields are primitive ints, so a key missing from the JSON leaves 0, and no null
     * ever reaches the Parcel for them.
     */
    @Expose
    public int fd_status;
    @Expose
    public int subscription_status;
    @Expose
    public int redemption_status;
    @Expose
    public int declare_status;
    @Expose
    public int subscribe_status;
    @Expose
    public int withdraw_status;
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
    public String updated_at;
    /**
     * Nested objects must be Parcelable because writeToParcel passes them to writeParcelable; any
     * of them may be null.
     */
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
    public String sales;
    /**
     * 在售卖状态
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
     * The IPO dates are longs, moved with writeLong and readLong; this class never converts them.
     */
    @Expose
    public long ipo_start_date;
    @Expose
    public long ipo_end_date;
    @Expose
    public String close_days;

    /**
     * The "2" initializer of saleStatus applies only to objects built by this constructor, which
     * Gson uses when it exists. The Parcel constructor overwrites saleStatus with whatever was
     * written, null included.
     */
    public FundInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: strings, then seven status ints, more strings, the
        // nested objects with risk_level between them, and finally the two longs and close_days. A
        // Parcel stores no field names, so reordering any line breaks reading.
        dest.writeString(this.fd_id);
        dest.writeString(this.fd_code);
        dest.writeString(this.fd_name);
        dest.writeString(this.fd_type);
        dest.writeString(this.fd_style);
        dest.writeString(this.found_date);
        dest.writeString(this.end_date);
        dest.writeInt(this.fd_status);
        dest.writeInt(this.subscription_status);
        dest.writeInt(this.redemption_status);
        dest.writeInt(this.declare_status);
        dest.writeInt(this.subscribe_status);
        dest.writeInt(this.withdraw_status);
        dest.writeInt(this.auto_invest_status);
        dest.writeString(this.totshare);
        dest.writeString(this.keepercode);
        dest.writeString(this.keeper_name);
        dest.writeString(this.manager_name);
        dest.writeString(this.rate_comp);
        dest.writeString(this.rating);
        dest.writeString(this.updated_at);
        // writeParcelable records the object's class name before its content, and records a null
        // object as a null name, so readParcelable can rebuild the right type or return null.
        dest.writeParcelable(this.fund_derived, flags);
        dest.writeInt(this.risk_level);
        dest.writeParcelable(this.fund_rates, flags);
        dest.writeString(this.banner_img);
        dest.writeParcelable(this.op_fund, flags);
        dest.writeString(this.yield);
        dest.writeString(this.yieldName);
        dest.writeString(this.growth_day);
        dest.writeString(this.s_rank_name);
        dest.writeString(this.s_rank);
        dest.writeString(this.tips);
        dest.writeString(this.sales);
        dest.writeString(this.saleStatus);
        dest.writeString(this.trup_name);
        dest.writeString(this.type_desc);
        dest.writeInt(this.follower_count);
        dest.writeInt(this.status_count);
        dest.writeString(this.rating_desc);
        dest.writeString(this.stock_position_names);
        dest.writeString(this.fd_full_name);
        dest.writeLong(this.ipo_start_date);
        dest.writeLong(this.ipo_end_date);
        dest.writeString(this.close_days);
    }

    protected FundInfo(Parcel in) {
        // The reads mirror writeToParcel one for one. A readInt where a readString belongs would
        // take the string's length prefix as the int and shift every field after it.
        this.fd_id = in.readString();
        this.fd_code = in.readString();
        this.fd_name = in.readString();
        this.fd_type = in.readString();
        this.fd_style = in.readString();
        this.found_date = in.readString();
        this.end_date = in.readString();
        this.fd_status = in.readInt();
        this.subscription_status = in.readInt();
        this.redemption_status = in.readInt();
        this.declare_status = in.readInt();
        this.subscribe_status = in.readInt();
        this.withdraw_status = in.readInt();
        this.auto_invest_status = in.readInt();
        this.totshare = in.readString();
        this.keepercode = in.readString();
        this.keeper_name = in.readString();
        this.manager_name = in.readString();
        this.rate_comp = in.readString();
        this.rating = in.readString();
        this.updated_at = in.readString();
        // Each nested read passes the class loader of its own type, so the class named in the
        // Parcel can be resolved.
        this.fund_derived = in.readParcelable(FundDerived.class.getClassLoader());
        this.risk_level = in.readInt();
        this.fund_rates = in.readParcelable(FundRates.class.getClassLoader());
        this.banner_img = in.readString();
        this.op_fund = in.readParcelable(FundDes.class.getClassLoader());
        this.yield = in.readString();
        this.yieldName = in.readString();
        this.growth_day = in.readString();
        this.s_rank_name = in.readString();
        this.s_rank = in.readString();
        this.tips = in.readString();
        this.sales = in.readString();
        this.saleStatus = in.readString();
        this.trup_name = in.readString();
        this.type_desc = in.readString();
        this.follower_count = in.readInt();
        this.status_count = in.readInt();
        this.rating_desc = in.readString();
        this.stock_position_names = in.readString();
        this.fd_full_name = in.readString();
        this.ipo_start_date = in.readLong();
        this.ipo_end_date = in.readLong();
        this.close_days = in.readString();
    }

    public static final Creator<FundInfo> CREATOR = new Creator<FundInfo>() {
        @Override
        public FundInfo createFromParcel(Parcel source) {
            // Unparcelling always goes through the protected constructor, which keeps the read
            // order in one place.
            return new FundInfo(source);
        }

        @Override
        public FundInfo[] newArray(int size) {
            return new FundInfo[size];
        }
    };
}
