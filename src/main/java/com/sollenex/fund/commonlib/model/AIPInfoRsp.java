/*
 * Carries one fixed-amount investment plan record, filled from JSON and passed between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. couponItem, scope and inflation are
 * not parceled, so a copy rebuilt from a Parcel holds null, 5 and 0 for them.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AIPInfoRsp implements Parcelable {
    public String amount;
    public long createdAt;
    public int cycle;
    public String discountRate;//折后费率
    public String fdCode;
    public String fdName;
    public String feeRate;//费率
    public int investDay;
    public String investInterval;//定期定额周期
    public String nextInvestDate;
    public String orderId;
    public String status;
    public String uid;
    public String updatedAt;
    public String bank_name;
    public String bankcard_no;
    public String planCode;
    public String planName;
    public String bankSerial;
    public String invest_id;
    public String channel;
    public String atype; //支付方式
    public long next_execute_date_ts;//下次执行时间
    public String warn_msg;
    public String channel_view;
    public int invest_count;//累计期数
    public double invest_total_amount;//累计投资
    /**
     * NaN marks a yield not supplied; test it with Double.isNaN, since NaN never equals itself.
     */
    public double invest_yield = Double.NaN;// 收益
    public int runMode;//卡片类型
    public String scope_amount;//最高可赎回金额
    public double volume = Double.NaN; // 持仓（份额）
    @Expose
    @SerializedName("coupon_view")
    public CouponItem couponItem; // 优惠信息（标题，描述）
    /**
     * These defaults survive a Gson load that lacks the keys, because Gson builds the object
     * through the no-arg constructor.
     */
    public int scope=5; //精灵宝钻到期分档点
    public double inflation=0;//精灵宝钻对于该计划的收益通胀放大倍率

    public AIPInfoRsp() {

    }

    /**
     * runMode and scope_amount sit between invest_total_amount and invest_yield on both sides, not
     * in declaration order; moving a read or write on one side alone shifts every later value.
     */
    protected AIPInfoRsp(Parcel in) {

        amount = in.readString();
        createdAt = in.readLong();
        cycle = in.readInt();
        discountRate = in.readString();
        fdCode = in.readString();
        fdName = in.readString();
        feeRate = in.readString();
        investDay = in.readInt();
        investInterval = in.readString();
        nextInvestDate = in.readString();
        orderId = in.readString();
        status = in.readString();
        uid = in.readString();
        updatedAt = in.readString();
        bank_name = in.readString();
        bankcard_no = in.readString();
        planCode = in.readString();
        planName = in.readString();
        bankSerial = in.readString();
        invest_id = in.readString();
        channel = in.readString();
        atype = in.readString();
        next_execute_date_ts = in.readLong();
        warn_msg = in.readString();
        channel_view = in.readString();
        invest_count = in.readInt();
        invest_total_amount = in.readDouble();
        runMode = in.readInt();
        scope_amount = in.readString();
        invest_yield = in.readDouble();
        // volume is last in both methods, so a new field can be appended after it on both sides.
        volume = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeLong(createdAt);
        dest.writeInt(cycle);
        dest.writeString(discountRate);
        dest.writeString(fdCode);
        dest.writeString(fdName);
        dest.writeString(feeRate);
        dest.writeInt(investDay);
        dest.writeString(investInterval);
        dest.writeString(nextInvestDate);
        dest.writeString(orderId);
        dest.writeString(status);
        dest.writeString(uid);
        dest.writeString(updatedAt);
        dest.writeString(bank_name);
        dest.writeString(bankcard_no);
        dest.writeString(planCode);
        dest.writeString(planName);
        dest.writeString(bankSerial);
        dest.writeString(invest_id);
        dest.writeString(channel);
        dest.writeString(atype);
        dest.writeLong(next_execute_date_ts);
        dest.writeString(warn_msg);
        dest.writeString(channel_view);
        dest.writeInt(invest_count);
        dest.writeDouble(invest_total_amount);
        dest.writeInt(runMode);
        dest.writeString(scope_amount);
        dest.writeDouble(invest_yield);
        dest.writeDouble(volume);
    }

    /**
     * Lets Parcel and Bundle rebuild the object through the protected constructor.
     */
    public static final Creator<AIPInfoRsp> CREATOR = new Creator<AIPInfoRsp>() {
        @Override
        public AIPInfoRsp createFromParcel(Parcel in) {
            return new AIPInfoRsp(in);
        }

        @Override
        public AIPInfoRsp[] newArray(int size) {
            return new AIPInfoRsp[size];
        }
    };
}
