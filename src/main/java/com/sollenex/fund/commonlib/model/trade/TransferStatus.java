/*
 * Carries a query result's status string and description from JSON. It parcels them as two
 * nullable values, status first and then desc.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransferStatus implements Parcelable {

    /**
     * Reads status and then desc, the same order writeToParcel uses. readValue keeps null values
     * as null.
     */
    protected TransferStatus(Parcel in) {
        status = (String) in.readValue(String.class.getClassLoader());
        desc = (String) in.readValue(String.class.getClassLoader());
    }

    @Expose
    @SerializedName("status")
    public String status;//查询结果状态
    @Expose
    @SerializedName("desc")
    public String desc;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TransferStatus() {
    }

    public static final Parcelable.Creator<TransferStatus> CREATOR = new Parcelable.Creator<TransferStatus>() {
        @Override
        public TransferStatus createFromParcel(Parcel in) {
            return new TransferStatus(in);
        }

        @Override
        public TransferStatus[] newArray(int size) {
            return new TransferStatus[size];
        }
    };

}
