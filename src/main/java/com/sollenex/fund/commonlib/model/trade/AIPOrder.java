/*
 * Extends Order with the settings of a recurring investment plan: a date, a cycle code, an
 * aip_type operation code, an invest_id, a check state, a buy-now flag, plus scope, inflation and
 * two display flags. Parceling writes Order's part first and then six of its own fields, and the
 * Parcel constructor reads them back in that order after super(in).
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

public class AIPOrder extends Order {

    public static final String KEY_INFLATION_RATE = "key_inflation_rate";
    public static final String KEY_MAX_AMOUNT     = "key_max_amount";
    /**
     * date and cycle start at -1, which matches none of the CYCLE constants 0 to 3, so -1 can be
     * told apart from every defined cycle.
     */
    public int date       = -1;
    public int cycle      = -1;
    public static final int CYCLE_MONTH    = 0;
    public static final int CYCLE_WEEK     = 1;
    public static final int CYCLE_TWO_WEEK = 2;
    public static final int CYCLE_DAY      = 3;

    public int aip_type        = 0;
    public static final int TYPE_CREATE        = 0;
    public static final int TYPE_REVISE        = 1;
    public static final int TYPE_REVISE_CONFIRM= 2;
    public static final int TYPE_STOP          = 3;
    public static final int TYPE_PAUSE         = 4;    // 暂停定投
    public static final int TYPE_RESUME        = 5;    // 恢复定投
    public static final int TYPE_TRANS_BETWEEN_NORMAL_AND_INTELLIGENT = 6; // 定投类型在普通定投和智能定投切换

    /**
     * scope, inflation, titleCanTransform and confirmBetweenNormalAndIntelligent are not
     * parcelled, so a copy rebuilt through CREATOR holds their initial values, e.g. scope 5 and
     * inflation 0.0, whatever the sender had.
     */
    public Integer scope = 5;
    public String invest_id = "";
    public Double inflation  = 0.0;         // 升级率
    public int    checkAIP = -1;

    public static final int CHECK_AIP_DEFAULT  = -1;        // 默认值
    public static final int CHECK_AIP_HAS_OPEN = 1;         // 已经开通定投
    public static final int CHECK_AIP_NOT_OPEN = 2;         // 未开通定投

    public boolean buy_now = false;

    public boolean titleCanTransform = true;

    public boolean confirmBetweenNormalAndIntelligent = false;

    public AIPOrder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(date);
        dest.writeInt(cycle);
        dest.writeInt(aip_type);
        dest.writeString(invest_id);
        dest.writeInt(checkAIP);
        // buy_now travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (buy_now ? 1 : 0));
    }

    protected AIPOrder(Parcel in) {
        super(in);
        date = in.readInt();
        cycle = in.readInt();
        aip_type = in.readInt();
        invest_id = in.readString();
        checkAIP = in.readInt();
        buy_now = (in.readByte() != 0);
    }

    public static final Parcelable.Creator<AIPOrder> CREATOR = new Parcelable.Creator<AIPOrder>() {
        public AIPOrder createFromParcel(Parcel source) {
            return new AIPOrder(source);
        }

        public AIPOrder[] newArray(int size) {
            return new AIPOrder[size];
        }
    };
}
