/*
 * Holds one ETF category as Gson fills it from JSON, with parent_type and parent_name mapped
 * through SerializedName and the other keys matched by field name. It also travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, and the platform calls CREATOR to rebuild an instance.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A US ETF category of the ETF home page with the quote of its leading fund.
 */
public class USETFType implements Parcelable {

    private int type;
    @SerializedName("parent_type")
    private int parentType;
    private String name;
    @SerializedName("parent_name")
    private String parentName;
    private Double percent;
    private Double current;
    private String symbol;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * An explicit no-argument constructor is needed once the Parcel constructor exists, so Gson
     * and plain code can still build an empty instance.
     */
    public USETFType() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: type, parentType, name,
     * parentName, percent, current, symbol. Adding or moving a field on one side only would shift
     * every later read.
     */
    protected USETFType(Parcel in) {
        type = in.readInt();
        parentType = in.readInt();
        name = in.readString();
        parentName = in.readString();
        // readValue gives back the boxed Double or null, so a percent or current that was null
        // before parcelling stays null instead of turning into 0.
        percent = (Double) in.readValue(Double.class.getClassLoader());
        current = (Double) in.readValue(Double.class.getClassLoader());
        symbol = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(parentType);
        dest.writeString(name);
        dest.writeString(parentName);
        // writeValue is used rather than writeDouble because percent and current are boxed and may
        // be null.
        dest.writeValue(percent);
        dest.writeValue(current);
        dest.writeString(symbol);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by name to unparcel the class, and newArray serves typed
     * arrays of it.
     */
    public static final Creator<USETFType> CREATOR = new Creator<USETFType>() {
        @Override
        public USETFType createFromParcel(Parcel in) {
            return new USETFType(in);
        }

        @Override
        public USETFType[] newArray(int size) {
            return new USETFType[size];
        }
    };
}
