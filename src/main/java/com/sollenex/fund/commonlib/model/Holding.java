/*
 * Carries one holding's values, gains, dividend settings and tips, plus its HoldingFund items and
 * profit documents, across an Android Parcel. Most money and rate doubles start as NaN rather than
 * 0, so a value never filled in stays distinct from a real zero, and the Parcel keeps NaN as
 * written. writeToParcel and the protected constructor move every field in one shared order that
 * differs from declaration order. CREATOR sends unparcelling through that constructor, and profit
 * documents use a hand-written count-and-marker encoding.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Holding implements Parcelable {
    public int fd_status;

    public String type;
    public String code;
    public String name;

    /**
     * NaN marks an unset value; test for it with Double.isNaN, since NaN == NaN is false.
     */
    public double market_value = Double.NaN;
    public String market_value_explain;

    public double daily_gain = Double.NaN;
    public double daily_gain_rate = Double.NaN;
    public String daily_gain_explain;
    public String nav_date;
    public double total_gain = Double.NaN;
    public String total_gain_explain;

    public double volume = Double.NaN;
    public double cash_dividend_amount = Double.NaN;
    public int aip_count;
    public String holding_status_tip;

    public double hold_gain = Double.NaN;
    public double hold_gain_rate = Double.NaN;
    public double usable_remain_share = Double.NaN;
    public boolean can_dividends;
    public String dividends_way;
    public boolean can_aip;
    public boolean is_transform;
    public String transform_desc;
    public long end_trade_date;
    public int status_count;
    public int support_type;
    public int div_or_split;

    public double unit_nav = Double.NaN; // 货币基金万份收益
    public double nav_grtd = Double.NaN; // 货币基金七日年化

    public double total_gain_rate = Double.NaN;
    public double holding_cost = Double.NaN;

    /**
     * The unconfirmed amounts have no NaN default, so they read as 0 when unset.
     */
    public int unconfirmed_count;
    public double unconfirmed_amount;
    public double unconfirmed_volume;

    public double nav = Double.NaN; //净值
    public double unpaid_income = Double.NaN; //每万份未付收益

    public String div_tip;
    public String div_split_tip;

    /**
     * items is rebuilt with HoldingFund.CREATOR, so HoldingFund must stay Parcelable; a null list
     * round-trips as null.
     */
    public List<HoldingFund> items;
    /**
     * ProfitDocuments is an inner class of HoldingFund, so each instance needs an enclosing
     * HoldingFund to be created.
     */
    public List<HoldingFund.ProfitDocuments> profit_documents = null;

    /**
     * The "1m" default holds only for objects built by the no-arg constructor; the Parcel
     * constructor replaces it with the written value.
     */
    public String timePeriod = "1m";
    public String message;
    public String hold_limit_day_tip;
    public String last_trade_date_fmt;
    public String hold_gain_explain;


    public Holding() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order fixes the layout. For example, div_or_split is written right after
        // aip_count although it is declared near the end, and the constructor reads it at that
        // same point.
        dest.writeInt(this.fd_status);
        dest.writeString(this.type);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeDouble(this.market_value);
        dest.writeString(this.market_value_explain);
        dest.writeDouble(this.daily_gain);
        dest.writeDouble(this.daily_gain_rate);
        dest.writeString(this.daily_gain_explain);
        dest.writeDouble(this.total_gain);
        dest.writeString(this.total_gain_explain);
        dest.writeDouble(this.volume);
        dest.writeInt(this.aip_count);
        dest.writeInt(div_or_split);
        dest.writeString(this.holding_status_tip);
        // Each boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.can_dividends ? (byte) 1 : (byte) 0);
        dest.writeString(this.dividends_way);
        dest.writeByte(this.can_aip ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.items);
        dest.writeByte(this.is_transform ? (byte) 1 : (byte) 0);
        dest.writeString(this.transform_desc);
        dest.writeLong(this.end_trade_date);
        dest.writeInt(status_count);
        dest.writeDouble(unit_nav);
        dest.writeDouble(nav_grtd);
        dest.writeDouble(this.total_gain_rate);
        dest.writeDouble(this.holding_cost);
        dest.writeInt(this.unconfirmed_count);
        dest.writeInt(support_type);
        dest.writeDouble(this.unconfirmed_amount);
        dest.writeDouble(this.unconfirmed_volume);
        dest.writeString(this.div_tip);
        dest.writeString(this.div_split_tip);
        dest.writeString(this.nav_date);
        dest.writeDouble(this.unpaid_income);
        dest.writeDouble(this.nav);
        dest.writeString(this.timePeriod);
        dest.writeString(this.message);
        dest.writeString(this.hold_limit_day_tip);
        // ProfitDocuments is not Parcelable, so each document is written as a marker, its type
        // and its docs; a null list is written as -1.
        if (this.profit_documents == null) {
            dest.writeInt(-1);
        } else {
            // For a list [docA, null], the stream holds 2, then 1 followed by docA's type and
            // docs, then 0. writeStringList encodes a null docs list as -1.
            dest.writeInt(this.profit_documents.size());
            for (HoldingFund.ProfitDocuments doc : this.profit_documents) {
                if (doc == null) {
                    dest.writeInt(0);
                    continue;
                }
                dest.writeInt(1);
                dest.writeString(doc.type);
                dest.writeStringList(doc.docs);
            }
        }
        // These fields come after the variable-length document block, so the reader reaches them
        // correctly only if that block was consumed exactly.
        dest.writeDouble(this.hold_gain);
        dest.writeDouble(this.hold_gain_rate);
        dest.writeDouble(this.usable_remain_share);
        dest.writeDouble(this.cash_dividend_amount);
        dest.writeString(this.hold_gain_explain);
        dest.writeString(this.last_trade_date_fmt);
    }

    protected Holding(Parcel in) {
        // Every read must match its write in type and position; a new field has to be added to
        // both methods at the same spot.
        this.fd_status = in.readInt();
        this.type = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.market_value = in.readDouble();
        this.market_value_explain = in.readString();
        this.daily_gain = in.readDouble();
        this.daily_gain_rate = in.readDouble();
        this.daily_gain_explain = in.readString();
        this.total_gain = in.readDouble();
        this.total_gain_explain = in.readString();
        this.volume = in.readDouble();
        this.aip_count = in.readInt();
        this.div_or_split = in.readInt();
        this.holding_status_tip = in.readString();
        this.can_dividends = in.readByte() != 0;
        this.dividends_way = in.readString();
        this.can_aip = in.readByte() != 0;
        // createTypedArrayList returns null when the written length was -1, that is, when the list
        // was null.
        this.items = in.createTypedArrayList(HoldingFund.CREATOR);
        this.is_transform = in.readByte() != 0;
        this.transform_desc = in.readString();
        this.end_trade_date = in.readLong();
        this.status_count = in.readInt();
        this.unit_nav = in.readDouble();
        this.nav_grtd = in.readDouble();
        this.total_gain_rate = in.readDouble();
        this.holding_cost = in.readDouble();
        this.unconfirmed_count = in.readInt();
        this.support_type = in.readInt();
        this.unconfirmed_amount = in.readDouble();
        this.unconfirmed_volume = in.readDouble();
        this.div_tip = in.readString();
        this.div_split_tip = in.readString();
        this.nav_date = in.readString();
        this.unpaid_income = in.readDouble();
        this.nav = in.readDouble();
        this.timePeriod = in.readString();
        this.message = in.readString();
        this.hold_limit_day_tip = in.readString();
        // The documents are read back as writeToParcel wrote them. A null list comes back as null.
        int documentCount = in.readInt();
        // A negative count means the list was null, which leaves profit_documents at its null
        // initializer.
        if (documentCount >= 0) {
            this.profit_documents = new ArrayList<>(documentCount);
            // One blank HoldingFund serves as the enclosing instance for every rebuilt document,
            // so a rebuilt document's outer instance is this object, not any entry of items.
            HoldingFund owner = new HoldingFund();
            for (int i = 0; i < documentCount; i++) {
                // Marker 0 restores a null entry, keeping the list size and positions equal to
                // what was written.
                if (in.readInt() == 0) {
                    this.profit_documents.add(null);
                    continue;
                }
                HoldingFund.ProfitDocuments doc = owner.new ProfitDocuments();
                doc.type = in.readString();
                // createStringArrayList turns a -1 length back into a null docs list.
                doc.docs = in.createStringArrayList();
                this.profit_documents.add(doc);
            }
        }
        this.hold_gain = in.readDouble();
        this.hold_gain_rate = in.readDouble();
        this.usable_remain_share = in.readDouble();
        this.cash_dividend_amount = in.readDouble();
        this.hold_gain_explain = in.readString();
        this.last_trade_date_fmt = in.readString();
    }

    public static final Creator<Holding> CREATOR = new Creator<Holding>() {
        @Override
        public Holding createFromParcel(Parcel source) {
            return new Holding(source);
        }

        @Override
        public Holding[] newArray(int size) {
            return new Holding[size];
        }
    };
}
