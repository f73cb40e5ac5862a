/*
 * Order subtype for moving from an origin fund to a target fund, recording both codes, names and
 * types, the target's risk level and a query timestamp. The public constructor sets the inherited
 * action to "036". The Parcel constructor reads the superclass data first and then these fields,
 * in the order writeToParcel writes them.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

public class TransformOrder extends Order {

    public String origin_code;
    public String origin_name;
    public String target_code;
    public String target_name;
    public String origin_type;
    public String target_type;
    public int target_risk_level;
    public long query_date;
    public String comment;

    /**
     * Only this constructor sets action; the Parcel constructor takes action from whatever
     * super(in) restores.
     */
    public TransformOrder(){
        this.action = "036";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeString and readString carry null strings as null, so unset codes and names survive
        // the round trip.
        dest.writeString(this.origin_code);
        dest.writeString(this.origin_name);
        dest.writeString(this.target_code);
        dest.writeString(this.target_name);
        dest.writeString(this.origin_type);
        dest.writeString(this.target_type);
        dest.writeInt(this.target_risk_level);
        dest.writeLong(this.query_date);
    }

    public static final Parcelable.Creator<TransformOrder> CREATOR = new Parcelable.Creator<TransformOrder>() {
        @Override
        public TransformOrder createFromParcel(Parcel source) {
            return new TransformOrder(source);
        }

        @Override
        public TransformOrder[] newArray(int size) {
            return new TransformOrder[size];
        }
    };

    /**
     * super(in) must run first so the superclass data is consumed before these fields are read in
     * write order.
     */
    protected TransformOrder(Parcel in) {
        super(in);
        this.origin_code = in.readString();
        this.origin_name = in.readString();
        this.target_code = in.readString();
        this.target_name = in.readString();
        this.origin_type = in.readString();
        this.target_type = in.readString();
        this.target_risk_level = in.readInt();
        this.query_date = in.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

}
