/*
 * Holds one stock of the interest screen, filled from JSON through its @Expose fields or built
 * directly, and passed between components as a Parcelable. The selected flag is not exposed, so it
 * is set only through setSelected or read back from a parcel. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A stock offered on the pick-your-interests screen, with its price, change and whether the user
 * ticked it.
 */
public class InterestStock implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private int type;
    @Expose
    private double current;
    @Expose
    private double percent;
    @Expose
    private String reason;
    private boolean selected;

    /**
     * selected is not a parameter and starts false.
     */
    public InterestStock(String symbol, String name, int type, double current, double percent, String reason) {
        this.symbol = symbol;
        this.name = name;
        this.type = type;
        this.current = current;
        this.percent = percent;
        this.reason = reason;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Must mirror writeToParcel field by field: symbol, name, type, current, percent, reason,
     * selected. A change to the order or to a type would shift every later value.
     */
    protected InterestStock(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        type = in.readInt();
        current = in.readDouble();
        percent = in.readDouble();
        reason = in.readString();
        // A boolean goes through the parcel as one byte, 1 for true and 0 for false; any non-zero
        // byte reads back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeDouble(current);
        dest.writeDouble(percent);
        dest.writeString(reason);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InterestStock> CREATOR = new Creator<InterestStock>() {
        @Override
        public InterestStock createFromParcel(Parcel in) {
            return new InterestStock(in);
        }

        @Override
        public InterestStock[] newArray(int size) {
            // An array of the requested size with every slot null, as the Creator contract
            // requires.
            return new InterestStock[size];
        }
    };
}
