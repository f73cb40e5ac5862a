/*
 * Models one page of records: four paging counters and a list of Item. The outer class is not
 * Parcelable; only Item implements it. Item extends FixedOrder and writes its 27 declared fields
 * plus the inherited channel into a Parcel, and its Parcel constructor reads them back in the same
 * sequence. Strings, primitives and the two nullable timestamps use different Parcel calls, so
 * both the position and the kind of each slot must agree between writeToParcel and the
 * constructor.
 */
package com.sollenex.fund.commonlib.model.pe;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.fund.commonlib.model.trade.FixedOrder;

import java.util.List;

public class PEBookRsp {
    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;
    public List<Item> items;


    /**
     * Adds its own fields to FixedOrder; channel is the only FixedOrder field that this class
     * writes to or reads from a Parcel.
     */
    public static class Item extends FixedOrder implements Parcelable {
        public String invest_id;
        public int uid;
        public String plan_code;
        public String atype;
        public String plan_name;
        public double amount;
        public String scope_amount;
        public String run_mode;
        public String cycle;
        public int invest_interval;
        public String next_invest_date;
        public Long next_invest_date_ts;
        public Long next_execute_date_ts;
        public String status;
        public String bankcard_no;
        public double volume;
        public String bank_name;
        public String bank_serial;
        public String card_id;
        public long created_at;
        public long updated_at;
        public int invest_count;
        public int invest_total_amount;
        public String channel_view;
        public String warn_msg;
        public String order_id;
        public String invest_type;

        public Item() {}

        /**
         * Reads 28 values in exactly the order writeToParcel writes them. Raw readString, readInt,
         * readDouble and readLong carry no type tag, so one slot out of place shifts every value
         * after it.
         */
        public Item(Parcel in) {
            invest_id = in.readString();
            uid = in.readInt();
            plan_code = in.readString();
            atype = in.readString();
            plan_name = in.readString();
            // amount and volume are primitive doubles, so they can never be null and default to
            // 0.0.
            amount = in.readDouble();
            scope_amount = in.readString();
            run_mode = in.readString();
            cycle = in.readString();
            invest_interval = in.readInt();
            next_invest_date = in.readString();
            // Both timestamps are boxed Long and are read with readValue, so a null value
            // stays null after unparcelling.
            next_invest_date_ts = (Long) in.readValue(Long.class.getClassLoader());
            next_execute_date_ts = (Long) in.readValue(Long.class.getClassLoader());
            status = in.readString();
            bankcard_no = in.readString();
            volume = in.readDouble();
            bank_name = in.readString();
            bank_serial = in.readString();
            card_id = in.readString();
            // channel is inherited from FixedOrder rather than declared in Item, yet it sits
            // between card_id and created_at in the parcel.
            channel = in.readString();
            // Unlike the two boxed timestamps, created_at and updated_at are primitive longs, so
            // they default to 0 and never carry null.
            created_at = in.readLong();
            updated_at = in.readLong();
            invest_count = in.readInt();
            invest_total_amount = in.readInt();
            channel_view = in.readString();
            warn_msg = in.readString();
            order_id = in.readString();
            invest_type = in.readString();
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(invest_id);
            dest.writeInt(uid);
            dest.writeString(plan_code);
            dest.writeString(atype);
            dest.writeString(plan_name);
            dest.writeDouble(amount);
            dest.writeString(scope_amount);
            dest.writeString(run_mode);
            dest.writeString(cycle);
            dest.writeInt(invest_interval);
            dest.writeString(next_invest_date);
            dest.writeValue(next_invest_date_ts);
            dest.writeValue(next_execute_date_ts);
            dest.writeString(status);
            dest.writeString(bankcard_no);
            dest.writeDouble(volume);
            dest.writeString(bank_name);
            dest.writeString(bank_serial);
            dest.writeString(card_id);
            // Must keep the same slot as the readString for channel in the constructor; moving
            // only one of them misaligns all later fields.
            dest.writeString(channel);
            dest.writeLong(created_at);
            dest.writeLong(updated_at);
            dest.writeInt(invest_count);
            dest.writeInt(invest_total_amount);
            dest.writeString(channel_view);
            dest.writeString(warn_msg);
            dest.writeString(order_id);
            dest.writeString(invest_type);
        }
    }
}
