/*
 * Extends Order with a sell amount, a plan type code, trade request text, a buy percentage and a
 * fee-rate-checked flag, and parcels them after the superclass data. type is compared with two
 * codes: "2" marks a regular investment plan and "3" an asset rebalancing plan, and isGroupPlan is
 * true for either one.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.fund.commonlib.fundutils.FundStringUtil;

public class PlanOrder extends Order {

    public static final String TYPE_AIP = "2"; // 定投(定期定额投资）类型
    public static final String TYPE_ALLOC = "3"; // 资产再平衡类型

    public double sellMoney;

    public String type;

    public String tradeRequest;

    /**
     * Nullable; it is parceled with writeValue, so a null survives the round trip.
     */
    public Integer buyUsedPercent;

    public boolean hasCheckFeeRate = false;

    public PlanOrder() {

    }

    public boolean isGroupPlan() {
        return isAipPlan() || isAllocPlan();
    }

    public boolean isAllocPlan() {
        // The emptiness check runs before equals, so a null type returns false instead of
        // throwing.
        return !FundStringUtil.isEmpty(type) && type.equals(TYPE_ALLOC);
    }

    public boolean isAipPlan() {
        return !FundStringUtil.isEmpty(type) && type.equals(TYPE_AIP);
    }

    /**
     * Reads in the same order as writeToParcel, after the superclass data.
     */
    protected PlanOrder(Parcel in) {
        super(in);
        this.sellMoney = in.readDouble();
        this.type = in.readString();
        this.tradeRequest = in.readString();
        // Written with writeValue, so a null value comes back as null.
        this.buyUsedPercent = (Integer) in.readValue(Integer.class.getClassLoader());
        // The boolean travels as a single byte, 1 or 0.
        this.hasCheckFeeRate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PlanOrder> CREATOR = new Parcelable.Creator<PlanOrder>() {
        @Override
        public PlanOrder createFromParcel(Parcel in) {
            return new PlanOrder(in);
        }

        @Override
        public PlanOrder[] newArray(int size) {
            return new PlanOrder[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.sellMoney);
        dest.writeString(this.type);
        dest.writeString(this.tradeRequest);
        dest.writeValue(this.buyUsedPercent);
        dest.writeByte(this.hasCheckFeeRate ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
