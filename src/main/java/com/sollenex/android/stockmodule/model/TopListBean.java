/*
 * Describes one entry with a type, an on/off flag, an order position and an update time, and can
 * pass between Android components as a Parcelable. writeToParcel and CREATOR must stay in step,
 * and copy() gives a duplicate that can be edited without touching the source.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TopListBean implements Parcelable, Cloneable {

    @Expose
    private String type;

    /**
     * Nothing limits this to SWITCH_ON or SWITCH_OFF, since the setter stores any int.
     */
    @Expose
    private int onOff; // 0：关闭；1：开启

    @Expose
    private int orderId;

    @Expose
    private long updateTime;

    public static final int SWITCH_ON = 1;
    public static final int SWITCH_OFF = 0;

    public TopListBean() {
    }

    /**
     * updateTime is not set here and stays 0 until setUpdateTime is called.
     */
    public TopListBean(String type, int onOff, int orderId) {
        this.type = type;
        this.onOff = onOff;
        this.orderId = orderId;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them (string, int, int, long), so
     * reordering either side misaligns every later field.
     */
    public static final Creator<TopListBean> CREATOR = new Creator<TopListBean>() {
        @Override
        public TopListBean createFromParcel(Parcel in) {
            TopListBean bean = new TopListBean();
            bean.setType(in.readString());
            bean.setOnOff(in.readInt());
            bean.setOrderId(in.readInt());
            bean.setUpdateTime(in.readLong());
            return bean;
        }

        @Override
        public TopListBean[] newArray(int size) {
            return new TopListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(type);
        parcel.writeInt(onOff);
        parcel.writeInt(orderId);
        parcel.writeLong(updateTime);
    }

    /**
     * All fields are primitives or an immutable String, so this field-by-field copy shares no
     * mutable state with the source.
     */
    public TopListBean copy() {
        TopListBean bean = new TopListBean();
        bean.setType(type);
        bean.setOnOff(onOff);
        bean.setOrderId(orderId);
        bean.setUpdateTime(updateTime);
        return bean;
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
