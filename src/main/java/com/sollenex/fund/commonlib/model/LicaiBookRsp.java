/*
 * Holds one page of a paged list of plan records: four page counters plus a list of Item entries.
 * Item adds plan, schedule, bank card and running-total fields to what it inherits from
 * FixedOrder, and it can pass between Android components as a Parcelable. A Parcel stores values
 * by position rather than by name. So the Parcel constructor and writeToParcel must list the
 * fields in the same order, or every later value is read into the wrong field.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.fund.commonlib.model.trade.FixedOrder;

import java.util.List;

public class LicaiBookRsp {
    public int total_pages;
    public int total_items;
    public int current_page;
    public int size;
    /**
     * Entries of the current page; they stay null if nothing assigns them.
     */
    public List<Item> items;

    /**
     * Declares only the Parcel constructor, so the shown code creates an Item solely by
     * unparceling it through CREATOR.
     */
    public static class Item extends FixedOrder implements Parcelable {

        public String invest_id;
        public int uid;
        public String plan_code;
        public String plan_name;
        public double amount;
        public String scope_amount;
        public String run_mode;
        public String cycle;
        public int invest_interval;
        public String next_invest_date;
        public long next_invest_date_ts;
        public long next_execute_date_ts;
        public String status;
        public String bankcard_no;
        public String bank_name;
        public String bank_serial;
        public String card_id;
        public long created_at;
        public long updated_at;
        public int invest_count;
        public int invest_total_amount;
        public String channel_view;
        public String warn_msg;
        public String atype;
        public String order_id;

        /**
         * Reads fields in exactly the order writeToParcel writes them; atype comes right after
         * plan_code, not in declaration order. A new field needs its read and its write inserted
         * at the same position in both methods.
         */
        protected Item(Parcel in) {
            invest_id = in.readString();
            uid = in.readInt();
            plan_code = in.readString();
            atype = in.readString();
            plan_name = in.readString();
            amount = in.readDouble();
            scope_amount = in.readString();
            run_mode = in.readString();
            cycle = in.readString();
            invest_interval = in.readInt();
            next_invest_date = in.readString();
            next_invest_date_ts = in.readLong();
            next_execute_date_ts = in.readLong();
            status = in.readString();
            // trade_no and channel are not declared in Item, so they are inherited fields that
            // travel in the Parcel with the rest of the record.
            trade_no = in.readString();
            bankcard_no = in.readString();
            bank_name = in.readString();
            bank_serial = in.readString();
            card_id = in.readString();
            channel = in.readString();
            created_at = in.readLong();
            updated_at = in.readLong();
            invest_count = in.readInt();
            invest_total_amount = in.readInt();
            channel_view = in.readString();
            warn_msg = in.readString();
            order_id = in.readString();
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
            dest.writeLong(next_invest_date_ts);
            dest.writeLong(next_execute_date_ts);
            dest.writeString(status);
            dest.writeString(trade_no);
            dest.writeString(bankcard_no);
            dest.writeString(bank_name);
            dest.writeString(bank_serial);
            dest.writeString(card_id);
            dest.writeString(channel);
            dest.writeLong(created_at);
            dest.writeLong(updated_at);
            dest.writeInt(invest_count);
            dest.writeInt(invest_total_amount);
            dest.writeString(channel_view);
            dest.writeString(warn_msg);
            dest.writeString(order_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Part of the Parcelable contract: createFromParcel delegates to the Parcel constructor,
         * and newArray sizes arrays when lists of Items are unparceled.
         */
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
    }
}
