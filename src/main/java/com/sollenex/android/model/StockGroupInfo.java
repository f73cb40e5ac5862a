/*
 * Models a stock group with an id, name, order, creation time and two flags, and lets Android pass
 * it between components as a Parcelable. writeToParcel and the package-private Parcel constructor
 * must handle the same fields in the same order, and CREATOR rebuilds instances through that
 * constructor. The string constants hold keys for the id, name, order, creation time and include
 * fields; mIsChecked has no key.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.common.format.ParcelUtils;

public class StockGroupInfo implements Parcelable, SnowBallType{

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ORDER_ID = "order_id";
    public static final String CREATE_AT = "created_at";
    public static final String INCLUDE = "include";

    public long mId;
    public String mName;
    public boolean mIsChecked;
    public int mOrder_id;
    public long mCreate_at;
    public boolean mInclude;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order must match the read order in the Parcel constructor, or values land in
        // the wrong fields.
        parcel.writeLong(mId);
        ParcelUtils.writeString(parcel, mName);
        parcel.writeInt(mOrder_id);
        parcel.writeLong(mCreate_at);
        // Booleans are written as the int 1 or 0 because they are read back with readInt() == 1.
        parcel.writeInt(mInclude ? 1 : 0);
        parcel.writeInt(mIsChecked ? 1 : 0);
    }
    
    public static final Parcelable.Creator<StockGroupInfo> CREATOR = new Parcelable.Creator<StockGroupInfo>() {

        @Override
        public StockGroupInfo createFromParcel(Parcel parcel) {
            return new StockGroupInfo(parcel);
        }

        @Override
        public StockGroupInfo[] newArray(int size) {
            return new StockGroupInfo[size];
        }

    };

    /**
     * Reads fields in write order; any int other than 1 decodes as false.
     */
    StockGroupInfo(Parcel p) {
        mId = p.readLong();
        mName = ParcelUtils.readString(p);
        mOrder_id = p.readInt();
        mCreate_at = p.readLong();
        mInclude = (p.readInt() == 1);
        mIsChecked = (p.readInt() == 1);
    }
    
    /**
     * Leaves every field at its Java default: zero, null or false.
     */
    public StockGroupInfo(){
    }
}
