/*
 * Holds a stock's name, code, English name and a flag, with getters and setters. It is Parcelable
 * through ParcelFields, which writes the four fields in name order: code, enName, hasExist, name.
 * It reads them back into a new Stock made by its default constructor.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock as search results and recommendations list it.
 */
public class Stock implements SnowBallType, Parcelable {
    private String name;
    private String code;
    private String enName;
    private boolean hasExist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    /**
     * The getter keeps the field name after the prefix, which gives isHasExist.
     */
    public boolean isHasExist() {
        return hasExist;
    }

    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not used.
        ParcelFields.write(this, dest);
    }

    /**
     * Android finds this static field by name when reading a Stock from a parcel.
     */
    public static final Parcelable.Creator<Stock> CREATOR = new Parcelable.Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel source) {
            return ParcelFields.read(Stock.class, source);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
