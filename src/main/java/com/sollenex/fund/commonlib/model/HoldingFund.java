/*
 * Holds one fund position and carries it between Android components as a Parcelable. The parcel
 * constructor reads fields back in exactly the order writeToParcel writes them, so a field added,
 * removed or moved on one side must change on the other, or every later value lands in the wrong
 * field. The earning and net-value fields start as NaN rather than 0, so a value never filled in
 * stays distinguishable from a real zero. The trailing profit_documents list is written by hand
 * behind a length and a per-element flag, because its element class is an inner class with no
 * CREATOR.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HoldingFund implements Parcelable {
    public String fdCode;//基金代码
    public String fdName;//基金名称

    /**
     * NaN marks a gain that was never set; test it with Double.isNaN, since NaN == NaN is false.
     */
    public double dailyGain = Double.NaN;//基金日收益,与dailyGainDate属性对应
    public String dailyGainDate;// 查询基金日收益的结算日期

    public double totalGain = Double.NaN;//当前基金总收益
    public double totalGainRate = Double.NaN; // 当前总收益率
    public double unpaid_income = Double.NaN ; //待现金分红
    public double holdGain = Double.NaN ; //当前收益
    public double holdGainRate = Double.NaN ;// 持有收益率
    /**
     * Starts at 0, unlike the NaN-initialized gains around it, so an unset share reads as zero.
     */
    public double portion = 0 ;//基金持仓占比

    /**
     * 份额
     */
    public double volume;
    /**
     * 基金类型
     */
    public String type;

    /**
     * 分红方式
     */
    public String dividendsWay;

    /**
     * 市值
     */
    public double marketValue;
    /**
     * 持仓成本
     */
    public double holdingCost;
    /**
     * 估算净值
     */
    public double navGrtd;
    /**
     * 冻结金额
     */
    public double unconfirmedAmount;
    /**
     * 冻结份额
     */
    public double unconfirmedVolume;
    /**
     * 可用份额
     */
    public double usableRemainShare;

    /**
     * 未确认交易订单个数
     */
    public int unconfirmed_count;
    public int auto_invest_count;
    public AIPInfoRsp fund_auto_invest;
    /**
     * 时间戳
     */
    public long ts;
    public long start_trade_date;
    public long end_trade_date;
    public double nav = Double.NaN; // 净值
    public String nav_date ; // 净值日期
    /**
     * 分红提示信息
     */
    public String divTip;
    public List<ProfitDocuments> profit_documents = null;//文档列表


    /**
     * Leaves every field at its declared default; callers fill fields directly afterwards.
     */
    public HoldingFund() {

    }

    protected HoldingFund(Parcel in) {
        dailyGain = in.readDouble();
        dividendsWay = in.readString();
        fdCode = in.readString();
        fdName = in.readString();
        dailyGainDate = in.readString();
        nav_date = in.readString();
        marketValue = in.readDouble();
        totalGain = in.readDouble();
        unconfirmedAmount = in.readDouble();
        unconfirmedVolume = in.readDouble();
        usableRemainShare = in.readDouble();
        unconfirmed_count = in.readInt();
        auto_invest_count = in.readInt();
        volume = in.readDouble();
        // Null is allowed here, because writeParcelable writes a null marker and readParcelable
        // then returns null.
        fund_auto_invest = in.readParcelable(AIPInfoRsp.class.getClassLoader());
        type = in.readString();
        ts = in.readLong();
        start_trade_date = in.readLong();
        end_trade_date = in.readLong();
        holdGain = in.readDouble();
        portion = in.readDouble();
        unpaid_income = in.readDouble();
        holdingCost = in.readDouble();
        navGrtd = in.readDouble();
        totalGainRate = in.readDouble();
        holdGainRate = in.readDouble();
        divTip = in.readString();
        nav = in.readDouble();
        // A count of -1 means the list was null and leaves profit_documents null, while 0 gives an
        // empty list. For a written list [doc, null] the stream holds 2, then 1, the type and the
        // docs, then 0.
        int documentCount = in.readInt();
        if (documentCount >= 0) {
            profit_documents = new ArrayList<>(documentCount);
            for (int i = 0; i < documentCount; i++) {
                // Per-element flag: 0 stands for a null entry with nothing after it, and any other
                // value means a type and a string list follow.
                if (in.readInt() == 0) {
                    profit_documents.add(null);
                    continue;
                }
                // ProfitDocuments is an inner class, so this instance is bound to the fund being
                // rebuilt.
                ProfitDocuments doc = new ProfitDocuments();
                doc.type = in.readString();
                doc.docs = in.createStringArrayList();
                profit_documents.add(doc);
            }
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(dailyGain);
        dest.writeString(dividendsWay);
        dest.writeString(fdCode);
        dest.writeString(fdName);
        dest.writeString(dailyGainDate);
        dest.writeString(nav_date);
        dest.writeDouble(marketValue);
        dest.writeDouble(totalGain);
        dest.writeDouble(unconfirmedAmount);
        dest.writeDouble(unconfirmedVolume);
        dest.writeDouble(usableRemainShare);
        dest.writeInt(unconfirmed_count);
        dest.writeInt(auto_invest_count);
        dest.writeDouble(volume);
        dest.writeParcelable(fund_auto_invest, flags);
        dest.writeString(type);
        dest.writeLong(ts);
        dest.writeLong(start_trade_date);
        dest.writeLong(end_trade_date);
        dest.writeDouble(holdGain);
        dest.writeDouble(portion);
        dest.writeDouble(unpaid_income);
        dest.writeDouble(holdingCost);
        dest.writeDouble(navGrtd);
        dest.writeDouble(totalGainRate);
        dest.writeDouble(holdGainRate);
        dest.writeString(divTip);
        dest.writeDouble(nav);
        // A null list is written as -1 so the reader can tell it from an empty list, which writes
        // 0.
        if (profit_documents == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(profit_documents.size());
            for (ProfitDocuments doc : profit_documents) {
                if (doc == null) {
                    dest.writeInt(0);
                    continue;
                }
                dest.writeInt(1);
                dest.writeString(doc.type);
                dest.writeStringList(doc.docs);
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<HoldingFund> CREATOR = new Creator<HoldingFund>() {
        @Override
        public HoldingFund createFromParcel(Parcel in) {
            return new HoldingFund(in);
        }

        @Override
        public HoldingFund[] newArray(int size) {
            return new HoldingFund[size];
        }
    };

    /**
     * Non-static, so it can only be created with an enclosing HoldingFund. It is not Parcelable
     * itself and is serialized field by field in the outer class.
     */
    public class ProfitDocuments{
        public String type;//文档类型
        public List<String> docs;//与类型对应的doc

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<String> getDocs() {
            return docs;
        }

        public void setDocs(List<String> docs) {
            this.docs = docs;
        }
    }
}
