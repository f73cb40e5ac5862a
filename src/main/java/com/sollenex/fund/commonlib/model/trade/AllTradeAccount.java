/*
 * Holds a set of trade accounts as Gson maps them from JSON keys such as uid, code, type and list,
 * and lets the set, with each nested TradeAccount, travel as an Android Parcel. Both classes write
 * their fields with writeValue and read them back with readValue in the same order, so boxed
 * fields that were null stay null after the round trip. The outer class writes its list last. Each
 * element goes through its own writeToParcel and is rebuilt through TradeAccount.CREATOR.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllTradeAccount  implements Parcelable  {

    @SerializedName("uid")
    @Expose
    public Long uid;

    @SerializedName("choose_account_flag")
    @Expose
    public Boolean chooseAccountFlag;

    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("list")
    @Expose
    public List<TradeAccount> list = null;

    /**
     * One entry of list. Any boxed field may be null when the JSON omits its key, and the Parcel
     * code keeps that null.
     */
    public static class TradeAccount  implements Parcelable {

        @SerializedName("transaction_account_id")
        @Expose
        public String transactionAccountId;

        @SerializedName("explain")
        @Expose
        public String explain;

        @SerializedName("highlight")
        @Expose
        public String highlight;

        @SerializedName("volume")
        @Expose
        public Double volume;

        @SerializedName("if_usable")
        @Expose
        public Boolean ifUsable;

        @SerializedName("card_id")
        @Expose
        public Long cardId;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("bank_serial")
        @Expose
        public String bankSerial;

        @SerializedName("icon")
        @Expose
        public String icon;


        /**
         * Reads the nine values in exactly the order writeToParcel writes them. readValue returns
         * each value as the type it was written, so swapping two String lines silently swaps their
         * values, and changing a field's type on one side only throws a ClassCastException.
         */
        protected TradeAccount(Parcel in) {
            transactionAccountId = (String) in.readValue(String.class.getClassLoader());
            explain = (String) in.readValue(String.class.getClassLoader());
            highlight = (String) in.readValue(String.class.getClassLoader());
            volume = (Double) in.readValue(Double.class.getClassLoader());
            ifUsable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            cardId = (Long) in.readValue(Long.class.getClassLoader());
            name = (String) in.readValue(String.class.getClassLoader());
            bankSerial = (String) in.readValue(String.class.getClassLoader());
            icon = (String) in.readValue(String.class.getClassLoader());
        }

        public TradeAccount() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(transactionAccountId);
            dest.writeValue(explain);
            dest.writeValue(highlight);
            dest.writeValue(volume);
            dest.writeValue(ifUsable);
            dest.writeValue(cardId);
            dest.writeValue(name);
            dest.writeValue(bankSerial);
            dest.writeValue(icon);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The framework, and readValue on the outer list, use this to rebuild TradeAccount
         * objects. Parcelable requires the field name CREATOR.
         */
        public static final Creator<TradeAccount> CREATOR = new Creator<TradeAccount>() {
            @Override
            public TradeAccount createFromParcel(Parcel in) {
                return new TradeAccount(in);
            }

            @Override
            public TradeAccount[] newArray(int size) {
                return new TradeAccount[size];
            }
        };
    }

    protected AllTradeAccount(Parcel in) {
        uid = (Long) in.readValue(Long.class.getClassLoader());
        chooseAccountFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        code = (String) in.readValue(String.class.getClassLoader());
        type = (String) in.readValue(String.class.getClassLoader());
        // readList fills an existing list, so it must not be null
        list = new ArrayList<>();
        // The TradeAccount class loader lets readList find each element's CREATOR. A list that was
        // null when written holds a -1 count, so it comes back as an empty list, not null.
        in.readList(list, TradeAccount.class.getClassLoader());
    }

    public AllTradeAccount() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(uid);
        dest.writeValue(chooseAccountFlag);
        dest.writeValue(code);
        dest.writeValue(type);
        // Must stay the last write to match the constructor, which reads the list after the four
        // scalar values.
        dest.writeList(list);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AllTradeAccount> CREATOR = new Creator<AllTradeAccount>() {
        @Override
        public AllTradeAccount createFromParcel(Parcel in) {
            return new AllTradeAccount(in);
        }

        @Override
        public AllTradeAccount[] newArray(int size) {
            return new AllTradeAccount[size];
        }
    };
}
