/*
 * Carries a screener category as two int codes and a name. Gson fills it through the annotated
 * snake_case keys, or a caller fills it through the setters. It implements Parcelable so it can
 * pass between Android components: writeToParcel writes type, parentType and then typeName, and
 * the parcel constructor reads them back in that same order.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A fund, ETF or futures category of the screener: its type code, its parent category and its name.
 */
public class FundType implements Parcelable {

    private int type;
    /**
     * Gson fills parentType from parent_type and typeName from type_name.
     */
    @SerializedName("parent_type")
    private int parentType;
    @SerializedName("type_name")
    private String typeName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public FundType() {
    }

    /**
     * Reads must match writeToParcel's order exactly; a field added or moved on one side only
     * would shift every later read.
     */
    protected FundType(Parcel in) {
        type = in.readInt();
        parentType = in.readInt();
        typeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(parentType);
        dest.writeString(typeName);
    }

    @Override
    public int describeContents() {
        // The parcel holds only ints and a string, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances and
     * arrays from a parcel.
     */
    public static final Creator<FundType> CREATOR = new Creator<FundType>() {
        @Override
        public FundType createFromParcel(Parcel in) {
            return new FundType(in);
        }

        @Override
        public FundType[] newArray(int size) {
            return new FundType[size];
        }
    };
}
