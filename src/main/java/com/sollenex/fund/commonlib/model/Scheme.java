/*
 * Describes a bank entry: its id, names, a serial, strings for each platform, and the bound card's
 * serial and last four digits. Gson reads it from JSON, and it moves between Android components as
 * a Parcelable. Every field carries @Expose, so each one is kept even when Gson is set to skip
 * unexposed fields. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Scheme implements Parcelable {


    /**
     * <ul>
     * <li>10 平安银行</li>
     * <li>7 招商银行</li>
     * <li>19 宁波银行</li>
     * <li>54 农业银行</li>
     * <li>96 建设银行</li>
     * </ul>
     */
    @Expose
    @SerializedName("id")
    public Long id;
    /**
     * 银行名字
     */
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("serial")
    public String serial;

    @Expose
    @SerializedName("ios")
    public String ios;

    @Expose
    @SerializedName("android")
    public String android;

    /**
     * 银行名字
     */
    @Expose
    @SerializedName("bank_name")
    public String bankName;


    /**
     * 绑定的银行卡最后4位数
     */
    @Expose
    @SerializedName("last4_card_no")
    public String last4CardNo;

    /**
     * 绑定的银行卡的serial
     */
    @Expose
    @SerializedName("bank_serial")
    public String bankSerial;

    /**
     * readValue reads back the type tag that writeValue stored, so null fields such as a missing
     * id return as null. Changing the order here without the same change in writeToParcel shifts
     * every later field.
     */
    protected Scheme(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        serial = (String) in.readValue(String.class.getClassLoader());
        ios = (String) in.readValue(String.class.getClassLoader());
        android = (String) in.readValue(String.class.getClassLoader());
        bankName = (String) in.readValue(String.class.getClassLoader());
        last4CardNo = (String) in.readValue(String.class.getClassLoader());
        bankSerial = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * No-arg constructor for building an instance by hand or by reflection; all fields start null.
     */
    public Scheme() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(serial);
        dest.writeValue(ios);
        dest.writeValue(android);
        dest.writeValue(bankName);
        dest.writeValue(last4CardNo);
        dest.writeValue(bankSerial);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Scheme> CREATOR = new Parcelable.Creator<Scheme>() {
        @Override
        public Scheme createFromParcel(Parcel in) {
            return new Scheme(in);
        }


        @Override
        public Scheme[] newArray(int size) {
            return new Scheme[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
