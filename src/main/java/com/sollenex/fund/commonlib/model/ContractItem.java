/*
 * Holds one contract row for a fund order, mapped by Gson from snake_case keys and carried through
 * a Parcel. writeToParcel and the Parcel constructor walk the same ten fields in the same order
 * with writeValue and readValue. These store a type tag per value, so nulls in the boxed Long and
 * String fields survive the round trip.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractItem implements Parcelable {

    @Expose
    @SerializedName("id")
    public Long id;
    @Expose
    @SerializedName("order_id")
    public String orderId;
    @Expose
    @SerializedName("uid")
    public Long uid;
    @Expose
    @SerializedName("fd_code")
    public String fdCode;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("amount")
    public double amount;
    @Expose
    @SerializedName("created_at")
    public Long createdAt;
    @Expose
    @SerializedName("updated_at")
    public Long updatedAt;

    @Expose
    @SerializedName("fd_name")
    public String fdName;

    @Expose
    @SerializedName("fd_type")
    public String fdType;

    public ContractItem() {
    }

    /**
     * Each read must line up with the matching write. Adding a field to only one side shifts every
     * later value into the wrong field or into a failing cast.
     */
    protected ContractItem(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        orderId = (String) in.readValue(String.class.getClassLoader());
        uid = (Long) in.readValue(Long.class.getClassLoader());
        fdCode = (String) in.readValue(String.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        // writeValue boxes amount as a Double, so the read yields a Double that the cast accepts
        // and then unboxes.
        amount = (Double) in.readValue(String.class.getClassLoader());
        createdAt = (Long) in.readValue(Long.class.getClassLoader());
        updatedAt = (Long) in.readValue(Long.class.getClassLoader());
        fdName = (String) in.readValue(String.class.getClassLoader());
        fdType = (String) in.readValue(String.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(orderId);
        dest.writeValue(uid);
        dest.writeValue(fdCode);
        dest.writeValue(status);
        dest.writeValue(amount);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeValue(fdName);
        dest.writeValue(fdType);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name to rebuild instances and typed arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<ContractItem> CREATOR = new Parcelable.Creator<ContractItem>() {
        @Override
        public ContractItem createFromParcel(Parcel in) {
            return new ContractItem(in);
        }

        @Override
        public ContractItem[] newArray(int size) {
            return new ContractItem[size];
        }
    };

}
