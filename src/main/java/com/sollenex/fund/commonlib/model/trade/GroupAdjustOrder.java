/*
 * An order that moves a holding from one group code to a target code, with buy and sale channels,
 * accounts and an amount in yuan. It crosses Android components as a Parcel. The Parcel
 * constructor and writeToParcel first hand the PlanOrder fields to super, then handle this class's
 * fields in one fixed order that both sides must keep.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupAdjustOrder extends PlanOrder {

    public String code;

    public String targetCode;

    public String buyChannel;
    public String saleChannel;
    public String buyAccountId;
    public String saleAccountId;

    // 单位：元
    public double amount = -1L;

    // 是否展示调仓页
    public boolean showAdjustPage = true;

    public GroupAdjustOrder() {

    }

    protected GroupAdjustOrder(Parcel in) {
        super(in);
        code = in.readString();
        targetCode = in.readString();
        buyChannel = in.readString();
        saleChannel = in.readString();
        buyAccountId = in.readString();
        saleAccountId = in.readString();
        amount = in.readDouble();
        // The flag travels as one byte, and any nonzero byte reads back as true.
        showAdjustPage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
        dest.writeString(targetCode);
        dest.writeString(buyChannel);
        dest.writeString(saleChannel);
        dest.writeString(buyAccountId);
        dest.writeString(saleAccountId);
        dest.writeDouble(amount);
        dest.writeByte((byte) (showAdjustPage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by reflection to rebuild orders, or arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<GroupAdjustOrder> CREATOR = new Parcelable.Creator<GroupAdjustOrder>() {
        @Override
        public GroupAdjustOrder createFromParcel(Parcel in) {
            return new GroupAdjustOrder(in);
        }

        @Override
        public GroupAdjustOrder[] newArray(int size) {
            return new GroupAdjustOrder[size];
        }
    };
}
