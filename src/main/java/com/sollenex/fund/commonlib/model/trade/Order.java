/*
 * Base order passed between Android components as a Parcelable, holding the action code, fund code
 * and name, amount, password data, coupon, pay channel, risk levels and check flags. A Parcel is
 * read back by position, so writeToParcel and the Parcel constructor must list the fields in the
 * same order and with the same types. hasCheckRepeatOrder, isRealtime and hasCheckUserInfo are
 * never parceled, so a rebuilt Order gets their initial values: true, false and false.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.SoterData;

public class Order implements Parcelable {

    /**
     * holdingTimeStatus holds one of these three codes; its initial value of -1 equals
     * TYPE_NO_NEED_CHECK_HOLDTING_TIME.
     */
    public static final int TYPE_NEED_CHECK_HOLDING_TIME = 0;
    public static final int TYPE_HAS_CHECK_HOLDING_TIME = 1;
    public static final int TYPE_NO_NEED_CHECK_HOLDTING_TIME = -1;

    //账户类型的常量
    public static final int TYPE_ACCOUNT_NOT_CHECK = -1;
    public static final int TYPE_ACCOUNT_NOT_OPEN = 1;//未开户
    public static final int TYPE_ACCOUNT_OPEN_BUT_NOT_PWD = 2;// 部分进度
    public static final int TYPE_ACCOUNT_OPEN_BUT_NOT_PWD_AND_LAST_STEP_IS_BIND_CARD = 3;
    public static final int TYPE_ACCOUNT_OPEN_BUT_NOT_PWD_AND_LAST_STEP_IS_NOT_BIND_CARD = 4;
    public static final int TYPE_ACCOUNT_OPEN_BUT_NOT_PWD_AND_STEP_HAS_BIND_CARD_AND_LAST_STEP_IS_SET_PASSWORD = 5;
    public static final int TYPE_ACCOUNT_OPEN = 6;//已经开户

    /**
     * The same one-letter code that channel starts with.
     */
    public static final String CASH = "c";

    public static final String CASH_FUND = "f";
    public static final String CASH_BANK = "b";
    public static final String CASH_REMITTANCE = "r";

    /**
     * Starts as 022, the same key TradeMapBean uses for its buy list; NormalPlanTransformOrder
     * sets 036 instead.
     */
    public String action = "022";
    public String fd_code;
    public String fd_name;
    public String trade_no;
    public SoterData password;
    public double count = -1;
    public String channel = "c";
    /**
     * Starts at -1, which equals TYPE_ACCOUNT_NOT_CHECK.
     */
    public int accountType = -1;
    public int userRisk = -1;
    public int orderRisk = -1;
    public String session_token = null;
    public double minMount = -1;
    public CouponItem coupon;
    public PayChannel.Channel payChannel;
    public String code_type = "fund";
    public boolean hasCheck;
    public boolean hasCheckRisk;

    public boolean hasCheckRepeatOrder = true;

    public String source = "";
    public String transactionAccountId;
    public String isAdjust = "false";
    // 是否需要实时确认
    public boolean isRealtime;
    public boolean hasCheckUserInfo = false;

    // 是否检查持有时间
    public int holdingTimeStatus = -1;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any new field must be
     * added at the same position in both methods.
     */
    protected Order(Parcel in) {
        action = in.readString();
        count = in.readDouble();
        fd_code = in.readString();
        // readParcelable returns null when null was written, so a missing password, coupon or pay
        // channel survives the round trip as null.
        password = in.readParcelable(SoterData.class.getClassLoader());
        channel = in.readString();
        accountType = in.readInt();
        userRisk = in.readInt();
        orderRisk = in.readInt();
        fd_name = in.readString();
        session_token = in.readString();
        minMount = in.readDouble();
        coupon = in.readParcelable(CouponItem.class.getClassLoader());
        payChannel = in.readParcelable(PayChannel.Channel.class.getClassLoader());
        code_type = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        hasCheck = in.readByte() != 0;
        hasCheckRisk = in.readByte() != 0;
        source = in.readString();
        trade_no = in.readString();
        transactionAccountId = in.readString();
        isAdjust = in.readString();
        holdingTimeStatus = in.readInt();
    }

    public Order() {
    }

    /**
     * createFromParcel always builds a base Order through the Parcel constructor.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Delegates to SoterData.clearAllPwd and does nothing when password is null.
     */
    public void clearAllPwd() {
        if (password != null) {
            password.clearAllPwd();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeDouble(count);
        dest.writeString(fd_code);
        dest.writeParcelable(password, flags);
        dest.writeString(channel);
        dest.writeInt(accountType);
        dest.writeInt(userRisk);
        dest.writeInt(orderRisk);
        dest.writeString(fd_name);
        dest.writeString(session_token);
        dest.writeDouble(minMount);
        dest.writeParcelable(coupon, flags);
        dest.writeParcelable(payChannel, flags);
        dest.writeString(code_type);
        dest.writeByte((byte) (hasCheck ? 1 : 0));
        dest.writeByte((byte) (hasCheckRisk ? 1 : 0));
        dest.writeString(source);
        dest.writeString(trade_no);
        dest.writeString(transactionAccountId);
        dest.writeString(isAdjust);
        dest.writeInt(holdingTimeStatus);
    }
}
