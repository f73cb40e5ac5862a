/*
 * An Order subclass that is built with isRealtime already true. It adds an isBigRemit flag and
 * appends both flags as single bytes after Order's own parcel data.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;

public class CashOrder extends Order {

    public boolean isBigRemit = false;

    public CashOrder(){
        isRealtime = true;
    }

    protected CashOrder(Parcel in) {
        super(in);
        // Reads the flags in the order writeToParcel writes them, after super has consumed Order's
        // fields.
        isRealtime = in.readByte() != 0;
        isBigRemit = in.readByte() !=0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeByte((byte) (isRealtime ? 1 : 0));
        dest.writeByte((byte) (isBigRemit? 1:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CashOrder> CREATOR = new Creator<CashOrder>() {
        @Override
        public CashOrder createFromParcel(Parcel in) {
            return new CashOrder(in);
        }

        @Override
        public CashOrder[] newArray(int size) {
            return new CashOrder[size];
        }
    };
}
