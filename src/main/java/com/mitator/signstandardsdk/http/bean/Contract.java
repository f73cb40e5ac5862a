/*
 * A one-field Parcelable, so an order's contract can travel in Intent extras. It keeps
 * materialValue as raw JSON text and does not parse it.
 */
package com.mitator.signstandardsdk.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The contract of an order: materialValue is the JSON of its page images (OssRemoteFile).
 */
public class Contract implements Parcelable {

    private String materialValue;

    public String getMaterialValue() {
        return materialValue;
    }

    public void setMaterialValue(String materialValue) {
        this.materialValue = materialValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields written here must be read back in the same order in Contract(Parcel). Any new
        // field needs adding to both at the same position. A null string survives the round trip.
        dest.writeString(this.materialValue);
    }

    public Contract() {
    }

    protected Contract(Parcel in) {
        this.materialValue = in.readString();
    }

    /**
     * Android rebuilds a Contract from a parcel through this CREATOR.
     */
    public static final Creator<Contract> CREATOR = new Creator<Contract>() {
        @Override
        public Contract createFromParcel(Parcel source) {
            return new Contract(source);
        }

        @Override
        public Contract[] newArray(int size) {
            return new Contract[size];
        }
    };
}
