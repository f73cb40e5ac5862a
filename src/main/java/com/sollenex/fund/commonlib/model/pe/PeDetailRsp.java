/*
 * Holds the detail of one product, mapped by Gson through the @SerializedName keys and carried
 * through Android Parcels. The status helpers each parse one string field as an integer and
 * compare it with a fixed code: fdStatus 1, 4, 11 and 12, declareStatus 0 and 1, subscribeStatus
 * 1, and status 1. canBuy combines them. It first requires status 1, then fdStatus 4 defers to
 * subscribeStatus and fdStatus 1 defers to declareStatus. The Parcel layout is a fixed sequence
 * written by writeToParcel and read by the protected constructor, so the two must change together.
 */
package com.sollenex.fund.commonlib.model.pe;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;

public class PeDetailRsp implements Parcelable {
    @SerializedName("symbol")
    public String symbol;
    @SerializedName("name")
    public String name;
    /**
     * Boxed Double, unlike the primitive double fields, so it can be null; it is the only value in
     * the parcel that needs its own null marker.
     */
    @SerializedName("rate")
    public Double rate;
    @SerializedName("status")
    public String status;

    @SerializedName("full_name")
    public String fullName;
    @SerializedName("strategy")
    public String strategy;
    @SerializedName("end_date")
    public String endDate;
    /**
     * netValue, acNetValue and saleAmount are primitives, so a value absent from the JSON leaves
     * 0.0, which cannot be told apart from a real zero.
     */
    @SerializedName("net_value")
    public double netValue;
    @SerializedName("ac_net_value")
    public double acNetValue;
    @SerializedName("sale_amount")
    public double saleAmount;
    @SerializedName("rate_type")
    public String rateType;
    @SerializedName("purchase_amount")
    public String purchaseAmount;
    @SerializedName("manager_xueqiu_id")
    public String managerXueqiuId;
    @SerializedName("manager_name")
    public String managerName;
    @SerializedName("manager_nick_name")
    public String managerNickName;
    @SerializedName("manager_photo_url")
    public String managerPhotoUrl;
    @SerializedName("follows_num")
    public int followsNum;
    @SerializedName("say_count")
    public int sayCount;
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("status_name")
    public String statusName;
    @SerializedName("strut_type")
    public String strutType;
    /**
     * 成立日期
     */
    @SerializedName("launch_date")
    public String launchDate;
    @SerializedName("security_broker")
    public String securityBroker;
    @SerializedName("trust_comp_name")
    public String trustCompName;
    @SerializedName("add_amount")
    public String addAmount;
    @SerializedName("close_period")
    public String closePeriod;
    @SerializedName("close_period_is_open")
    public String closePeriodIsOpen;
    @SerializedName("open_day")
    public String openDay;
    /**
     * 风险评级
     */
    @SerializedName("risk_rating")
    public String riskRating;
    /**
     * 风险评级等级
     */
    @SerializedName("risk_rating_level")
    public String riskRatingLevel;
    @SerializedName("performance_fee_rate")
    public String performanceFeeRate;
    @SerializedName("redeem_fee_rate")
    public String redeemFeeRate;
    @SerializedName("subscribe_fee_rate")
    public String subscribeFeeRate;
    @SerializedName("management_fee_rate")
    public String managementFeeRate;
    @SerializedName("adviser_fee_rate")
    public String adviserFeeRate;
    @SerializedName("investment_adviser_manager")
    public String investmentAdviserManager;
    @SerializedName("investment_adviser")
    public String investmentAdviser;
    /**
     * Stored in the parcel as a single byte, 1 for true and 0 for false.
     */
    @SerializedName("has_select")
    public boolean hasSelect;
    @SerializedName("stop_line")
    public String stopLine;
    @SerializedName("warning_line")
    public String warningLine;
    @SerializedName("purchase_fee_rate")
    public String purchaseFeeRate;
    @SerializedName("performance_benchmark")
    public String performanceBenchmark;
    @SerializedName("float_adviser_feerate")
    public String floatAdviserFeerate;
    @SerializedName("fd_code")
    public String fdCode;
    @SerializedName("trusteeship_rate")
    public String trusteeshipRate;
    /**
     * Kept as text and only parsed by the helpers; it decides onMarket, onCollection,
     * stopCollection, beforeSale and closed.
     */
    @SerializedName("fd_status")
    public String fdStatus;
    /**
     * declareStatus drives needReserve and canDirectBuy, while subscribeStatus drives
     * canSubscribeNow.
     */
    @SerializedName("declare_status")
    public String declareStatus;
    @SerializedName("subscribe_status")
    public String subscribeStatus;
    @SerializedName("withdraw_status")
    public String withdrawStatus;
    @SerializedName("auto_invest_status")
    public String autoInvestStatus;
    @SerializedName("fund_manager_desc")
    public String fundManagerDesc;
    @SerializedName("expire_day")
    public String expireDay;
    @SerializedName("investment_strategy")
    public String investmentStrategy;
    @SerializedName("investment_adviser_manager_desc")
    public String investmentAdviserManagerDesc;
    @SerializedName("remaining")
    public double remaining;

    /**
     * The order must match writeToParcel exactly, and it differs from the declaration order:
     * fullName is read after commentCount, not after name. There are 55 values in total, plus a
     * byte that marks whether rate is present.
     */
    protected PeDetailRsp(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        // rate is a boxed Double; a leading byte marks whether it is present, so null survives.
        rate = in.readByte() == 0 ? null : in.readDouble();
        status = in.readString();
        strategy = in.readString();
        endDate = in.readString();
        netValue = in.readDouble();
        acNetValue = in.readDouble();
        saleAmount = in.readDouble();
        rateType = in.readString();
        purchaseAmount = in.readString();
        managerXueqiuId = in.readString();
        managerName = in.readString();
        managerNickName = in.readString();
        managerPhotoUrl = in.readString();
        followsNum = in.readInt();
        sayCount = in.readInt();
        commentCount = in.readInt();
        fullName = in.readString();
        statusName = in.readString();
        strutType = in.readString();
        launchDate = in.readString();
        securityBroker = in.readString();
        trustCompName = in.readString();
        addAmount = in.readString();
        closePeriod = in.readString();
        closePeriodIsOpen = in.readString();
        openDay = in.readString();
        riskRating = in.readString();
        riskRatingLevel = in.readString();
        performanceFeeRate = in.readString();
        redeemFeeRate = in.readString();
        subscribeFeeRate = in.readString();
        managementFeeRate = in.readString();
        adviserFeeRate = in.readString();
        investmentAdviserManager = in.readString();
        investmentAdviser = in.readString();
        hasSelect = in.readByte() != 0;
        stopLine = in.readString();
        warningLine = in.readString();
        purchaseFeeRate = in.readString();
        performanceBenchmark = in.readString();
        floatAdviserFeerate = in.readString();
        fdCode = in.readString();
        trusteeshipRate = in.readString();
        fdStatus = in.readString();
        declareStatus = in.readString();
        subscribeStatus = in.readString();
        withdrawStatus = in.readString();
        autoInvestStatus = in.readString();
        fundManagerDesc = in.readString();
        expireDay = in.readString();
        investmentStrategy = in.readString();
        investmentAdviserManagerDesc = in.readString();
        remaining = in.readDouble();
    }

    /**
     * 是否在市场中
     */
    public boolean onMarket() {
        // Any value FundStringUtil.isEmpty treats as empty yields false before Integer.valueOf is
        // reached.
        if (FundStringUtil.isEmpty(fdStatus)) {
            return false;
        }
        // Integer.valueOf parses decimal text, so "1" and "01" both give true, while a non-numeric
        // value such as "x" throws NumberFormatException. The == compares numbers because the
        // Integer is unboxed against the int literal.
        return Integer.valueOf(fdStatus) == 1;
    }

    /**
     * 是否处于可方案认购申购期
     */
    public boolean onCollection() {
        if (FundStringUtil.isEmpty(fdStatus)) {
            return false;
        }
        return Integer.valueOf(fdStatus) == 4;
    }

    /**
     * 产品停止募集
     */
    public boolean stopCollection() {
        if (FundStringUtil.isEmpty(fdStatus)) {
            return false;
        }
        return Integer.valueOf(fdStatus) == 11;
    }

    /**
     * 产品可以立即认购
     */
    public boolean canSubscribeNow() {
        if (FundStringUtil.isEmpty(subscribeStatus)) {
            return false;
        }
        return Integer.valueOf(subscribeStatus) == 1;
    }

    /**
     * 产品需要先预约
     */
    public boolean needReserve() {
        if (FundStringUtil.isEmpty(declareStatus)) {
            return false;
        }
        // The matched code here is 0, so an explicit "0" returns true while an empty value still
        // returns false. With an empty declareStatus, needReserve and canDirectBuy are therefore
        // both false.
        return Integer.valueOf(declareStatus) == 0;
    }

    public boolean canDirectBuy() {
        if (FundStringUtil.isEmpty(declareStatus)) {
            return false;
        }
        return Integer.valueOf(declareStatus) == 1;
    }

    /**
     * 产品可以认购申购，关联pe状态
     */
    public boolean canBuyNowOrReserve() {
        if (FundStringUtil.isEmpty(status)) {
            return false;
        }
        // Checks the status field, not fdStatus; it is the first gate in canBuy.
        return Integer.valueOf(status) == 1;
    }

    public boolean beforeSale() {
        if (FundStringUtil.isEmpty(fdStatus)) {
            return false;
        }
        // True only for fdStatus "4" or "11"; "1" and "12" both give false.
        return onCollection() || stopCollection();
    }

    /**
     * 是否可购买
     */
    public boolean canBuy() {
        // Example: status "1", fdStatus "4" and subscribeStatus "1" give true. With status "1",
        // fdStatus "1" and declareStatus "0" the result is false, because the product needs a
        // reservation first. Any status other than "1" gives false at once.
        if (canBuyNowOrReserve()) {
            if (onCollection()) {
                return canSubscribeNow();
            } else if (onMarket()) {
                return canDirectBuy();
            }
            // Reached when fdStatus is neither 4 nor 1, such as 11, 12 or an empty value.
            return false;
        }
        return false;
    }

    /**
     * 产品是否已关闭
     */
    public boolean closed() {
        if (FundStringUtil.isEmpty(fdStatus)) {
            return false;
        }
        // fdStatus "12" is the only value that marks the product closed.
        return Integer.valueOf(fdStatus) == 12;
    }

    /**
     * Parcel uses this to rebuild instances; it delegates to the protected constructor, which
     * holds the read order.
     */
    public static final Creator<PeDetailRsp> CREATOR = new Creator<PeDetailRsp>() {
        @Override
        public PeDetailRsp createFromParcel(Parcel in) {
            return new PeDetailRsp(in);
        }

        @Override
        public PeDetailRsp[] newArray(int size) {
            return new PeDetailRsp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read in the constructor at the same position. Strings,
     * ints, doubles and bytes share one untyped stream, so a mismatch shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        // For a rate of 2.5 this writes the marker 1 followed by 2.5; for null it writes only 0,
        // and the reader then skips readDouble.
        dest.writeByte((byte) (rate == null ? 0 : 1));
        if (rate != null) {
            dest.writeDouble(rate);
        }
        dest.writeString(status);
        dest.writeString(strategy);
        dest.writeString(endDate);
        dest.writeDouble(netValue);
        dest.writeDouble(acNetValue);
        dest.writeDouble(saleAmount);
        dest.writeString(rateType);
        dest.writeString(purchaseAmount);
        dest.writeString(managerXueqiuId);
        dest.writeString(managerName);
        dest.writeString(managerNickName);
        dest.writeString(managerPhotoUrl);
        dest.writeInt(followsNum);
        dest.writeInt(sayCount);
        dest.writeInt(commentCount);
        dest.writeString(fullName);
        dest.writeString(statusName);
        dest.writeString(strutType);
        dest.writeString(launchDate);
        dest.writeString(securityBroker);
        dest.writeString(trustCompName);
        dest.writeString(addAmount);
        dest.writeString(closePeriod);
        dest.writeString(closePeriodIsOpen);
        dest.writeString(openDay);
        dest.writeString(riskRating);
        dest.writeString(riskRatingLevel);
        dest.writeString(performanceFeeRate);
        dest.writeString(redeemFeeRate);
        dest.writeString(subscribeFeeRate);
        dest.writeString(managementFeeRate);
        dest.writeString(adviserFeeRate);
        dest.writeString(investmentAdviserManager);
        dest.writeString(investmentAdviser);
        // Written as a byte and read back as true for any non-zero byte.
        dest.writeByte((byte) (hasSelect ? 1 : 0));
        dest.writeString(stopLine);
        dest.writeString(warningLine);
        dest.writeString(purchaseFeeRate);
        dest.writeString(performanceBenchmark);
        dest.writeString(floatAdviserFeerate);
        dest.writeString(fdCode);
        dest.writeString(trusteeshipRate);
        dest.writeString(fdStatus);
        dest.writeString(declareStatus);
        dest.writeString(subscribeStatus);
        dest.writeString(withdrawStatus);
        dest.writeString(autoInvestStatus);
        dest.writeString(fundManagerDesc);
        dest.writeString(expireDay);
        dest.writeString(investmentStrategy);
        dest.writeString(investmentAdviserManagerDesc);
        dest.writeDouble(remaining);
    }
}
