/*
 * Holds a plan's holding summary, made Parcelable: assets, gains and their rates, net values,
 * unconfirmed trades, auto-invest info, dividend tips and the per-fund HoldingFund list. Numeric
 * values that may be unknown default to NaN, so a missing figure can be told apart from a real 0.
 * writeToParcel and the Parcel constructor share one field order, and that order differs from the
 * declaration order.
 */
package com.sollenex.fund.commonlib.model.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.fund.commonlib.model.AIPInfoRsp;
import com.sollenex.fund.commonlib.model.HoldingFund;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合持仓数据返回类
 */

public class PlanHoldingRsp implements Parcelable {
    public static final Creator<PlanHoldingRsp> CREATOR = new Creator<PlanHoldingRsp>() {
        @Override
        public PlanHoldingRsp createFromParcel(Parcel in) {
            return new PlanHoldingRsp(in);
        }

        @Override
        public PlanHoldingRsp[] newArray(int size) {
            return new PlanHoldingRsp[size];
        }
    };
    public String code;
    public double dailyGain = Double.NaN;
    public List<HoldingFund> items;
    public String name;
    /**
     * Unlike the gains, totalAssets keeps the plain default of 0.0, so it reads as zero when not
     * set.
     */
    public double totalAssets;
    public double totalGain = Double.NaN;
    public double totalGainRate = Double.NaN;
    public double holdGain = Double.NaN;
    public double holdGainRate = Double.NaN;
    public double navGrtd = Double.NaN;
    public double nav = Double.NaN;
    public double dailyGainRate = Double.NaN;
    public double cash_dividend_amount = Double.NaN;
    public long ts;
    public AIPInfoRsp planAutoInvest;
    public int unconfirmedCount;
    public double unconfirmedAmount = Double.NaN;
    public String divTip; //!< 分红提示语
    public String div_split_tip; //!<分红详情提示语
    public String dailyGainDate; //!< 日涨跌幅日期
    public String last_trade_date_fmt;
    public double unconfirmedVolume = Double.NaN; //!< 未确认份额
    public int autoInvestCount;
    public List<HoldingFund.ProfitDocuments>profit_documents = null; //!< 盈亏计算文档

    public PlanHoldingRsp() {
    }

    /**
     * Reads in the write order. Here dailyGainRate comes before nav although nav is declared
     * first, and cash_dividend_amount comes near the end. Changing one side without the other
     * shifts every later value.
     */
    protected PlanHoldingRsp(Parcel in) {
        code = in.readString();
        dailyGain = in.readDouble();
        items = in.createTypedArrayList(HoldingFund.CREATOR);
        name = in.readString();
        totalAssets = in.readDouble();
        totalGain = in.readDouble();
        totalGainRate = in.readDouble();
        holdGain = in.readDouble();
        holdGainRate = in.readDouble();
        navGrtd = in.readDouble();
        dailyGainRate = in.readDouble();
        nav = in.readDouble();
        ts = in.readLong();
        // The class loader of AIPInfoRsp is passed so that the nested Parcelable's class can be
        // found when it is read back.
        planAutoInvest = in.readParcelable(AIPInfoRsp.class.getClassLoader());
        unconfirmedCount = in.readInt();
        unconfirmedAmount = in.readDouble();
        divTip = in.readString();
        div_split_tip = in.readString();
        dailyGainDate = in.readString();
        last_trade_date_fmt = in.readString();
        unconfirmedVolume = in.readDouble();
        cash_dividend_amount = in.readDouble();
        autoInvestCount = in.readInt();
        // A new list is made before readList fills it, so the restored field is a list object
        // rather than null.
        profit_documents = new ArrayList<>();
        in.readList(profit_documents, HoldingFund.ProfitDocuments.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeDouble(dailyGain);
        dest.writeTypedList(items);
        dest.writeString(name);
        dest.writeDouble(totalAssets);
        dest.writeDouble(totalGain);
        dest.writeDouble(totalGainRate);
        dest.writeDouble(holdGain);
        dest.writeDouble(holdGainRate);
        dest.writeDouble(navGrtd);
        dest.writeDouble(dailyGainRate);
        dest.writeDouble(nav);
        dest.writeLong(ts);
        // flags is passed on so the nested auto-invest object is written with the same flags.
        dest.writeParcelable(planAutoInvest, flags);
        dest.writeInt(unconfirmedCount);
        dest.writeDouble(unconfirmedAmount);
        dest.writeString(divTip);
        dest.writeString(div_split_tip);
        dest.writeString(dailyGainDate);
        dest.writeString(last_trade_date_fmt);
        dest.writeDouble(unconfirmedVolume);
        dest.writeDouble(cash_dividend_amount);
        dest.writeInt(autoInvestCount);
        // Written last with writeList, to match readList at the end of the Parcel constructor.
        dest.writeList(profit_documents);
    }
}
