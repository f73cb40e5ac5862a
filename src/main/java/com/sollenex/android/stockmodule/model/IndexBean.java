/*
 * Holds a type string, an on/off int, an order int and an update time, read by Gson and passed
 * between Android components as a Parcelable. copy gives a separate instance with the same four
 * values.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class IndexBean implements Parcelable,Cloneable {

    @Expose
    private String type;
    @Expose
    private int onOff;
    @Expose
    private int orderId;
    @Expose
    private long updateTime;

    /**
     * Reads string, int, int, long in exactly the order writeToParcel writes them. Reordering one
     * side without the other shifts every value after the change.
     */
    public static final Creator<IndexBean> CREATOR = new Creator<IndexBean>() {
        @Override
        public IndexBean createFromParcel(Parcel in) {
            IndexBean indexBean = new IndexBean();
            indexBean.setType(in.readString());
            indexBean.setOnOff(in.readInt());
            indexBean.setOrderId(in.readInt());
            indexBean.setUpdateTime(in.readLong());
            return indexBean;
        }

        @Override
        public IndexBean[] newArray(int size) {
            return new IndexBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only plain values are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(onOff);
        dest.writeInt(orderId);
        dest.writeLong(updateTime);
    }

    /**
     * Builds the duplicate through the setters instead of clone. Every field is a primitive or an
     * immutable String, so the two instances share nothing that can change.
     */
    public IndexBean copy(){
        IndexBean indexBean = new IndexBean();
        indexBean.setType(type);
        indexBean.setOnOff(onOff);
        indexBean.setOrderId(orderId);
        indexBean.setUpdateTime(updateTime);
        return indexBean;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
