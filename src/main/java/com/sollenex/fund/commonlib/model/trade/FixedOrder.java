/*
 * An Order subclass that adds income_yeild, which starts at -1, and opentime. Both are appended
 * after Order's parcel data, in the same order on write and on read.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;

public class FixedOrder extends Order{
     public double income_yeild= -1;  //浮动收益率(%)
     public long opentime;          //开放时间

    /**
     * Unlike CashOrder, leaves isRealtime untouched.
     */
    public FixedOrder(){

     }

    protected FixedOrder(Parcel in) {
        super(in);
        // super(in) must consume Order's fields first, or these reads start at the wrong offset.
        income_yeild =in.readDouble();
        opentime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeDouble(income_yeild);
        dest.writeLong(opentime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FixedOrder> CREATOR = new Creator<FixedOrder>() {
        @Override
        public FixedOrder createFromParcel(Parcel in) {
            return new FixedOrder(in);
        }

        @Override
        public FixedOrder[] newArray(int size) {
            return new FixedOrder[size];
        }
    };
}
