/*
 * Holds one company record (corpName, regAsset, controlRatio) that Gson fills from the snake_case
 * keys given in @SerializedName, and that Android can pass between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: the string
 * first, then a flag byte and an optional double for each Double. A null number is kept as null
 * through a parcel round trip instead of becoming 0.0.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class F10CNControllerHoldStock implements Parcelable {

    @SerializedName("corp_name")
    @Expose
    private String corpName;
    @SerializedName("reg_asset")
    @Expose
    private Double regAsset;
    @SerializedName("control_ratio")
    @Expose
    private Double controlRatio;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The double is read only
     * after a nonzero flag byte; reading it regardless of the flag would shift every field after
     * it.
     */
    protected F10CNControllerHoldStock(Parcel in) {
        corpName = in.readString();
        if (in.readByte() == 0) {
            regAsset = null;
        } else {
            regAsset = in.readDouble();
        }
        if (in.readByte() == 0) {
            controlRatio = null;
        } else {
            controlRatio = in.readDouble();
        }
    }

    /**
     * Android calls this to rebuild instances from a Parcel, which it does through the protected
     * constructor; newArray only allocates an array whose slots are null.
     */
    public static final Creator<F10CNControllerHoldStock> CREATOR = new Creator<F10CNControllerHoldStock>() {
        @Override
        public F10CNControllerHoldStock createFromParcel(Parcel in) {
            return new F10CNControllerHoldStock(in);
        }

        @Override
        public F10CNControllerHoldStock[] newArray(int size) {
            return new F10CNControllerHoldStock[size];
        }
    };

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public Double getRegAsset() {
        return regAsset;
    }

    public void setRegAsset(Double regAsset) {
        this.regAsset = regAsset;
    }

    public Double getControlRatio() {
        return controlRatio;
    }

    public void setControlRatio(Double controlRatio) {
        this.controlRatio = controlRatio;
    }

    /**
     * No-arg constructor leaves every field null, for Gson and for callers that fill the object
     * through the setters.
     */
    public F10CNControllerHoldStock() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeDouble cannot carry null, so each Double is preceded by a flag byte: 1 when
        // present, 0 when null. For example, regAsset null and controlRatio 0.5 are written as
        // corpName, 0, 1, 0.5.
        parcel.writeString(corpName);
        if (regAsset == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(regAsset);
        }
        if (controlRatio == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(controlRatio);
        }
    }
}
