/*
 * Pairs an order id with a view type, mapped both by Gson and by Parcel. Both fields are boxed, so
 * writeValue and readValue are used: they write a type tag with each value and accept null. The
 * Parcel constructor must read the fields in the same order they are written.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderType implements Parcelable {

    /**
     * Expose only takes effect when Gson is built with excludeFieldsWithoutExposeAnnotation.
     */
    @Expose
    @SerializedName("order_id")
    public Long orderId;

    @Expose
    @SerializedName("view_type")
    public String viewType;

    protected OrderType(Parcel in) {
        this.orderId = (Long) in.readValue(Long.class.getClassLoader());
        this.viewType = (String) in.readValue(String.class.getClassLoader());
    }

    public OrderType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.orderId);
        dest.writeValue(this.viewType);
    }

    public static final Creator<OrderType> CREATOR = new Creator<OrderType>() {
        @Override
        public OrderType createFromParcel(Parcel source) {
            return new OrderType(source);
        }

        @Override
        public OrderType[] newArray(int size) {
            return new OrderType[size];
        }
    };
}
