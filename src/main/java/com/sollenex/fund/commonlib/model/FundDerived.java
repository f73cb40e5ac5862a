/*
 * Holds derived fund figures (NAV values, period growth rates, rank strings, annualized yields, a
 * yield history list and auto-invest returns) and passes them between components through a Parcel.
 * Most values are kept as strings as received; only the eight auto-invest fields are doubles.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: 29 strings,
 * then the list, then the eight doubles.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class FundDerived implements Parcelable {

    @Expose
    public String fd_code;
    @Expose
    public String end_date;
    @Expose
    public String cur;
    @Expose
    public String unit_nav;
    @Expose
    public String unit_acc_nav;
    @Expose
    public String nav_grtd;
    @Expose
    public String nav_grl1w;
    @Expose
    public String nav_grl1m;
    @Expose
    public String nav_grl3m;
    @Expose
    public String nav_grl6m;
    @Expose
    public String nav_grl1y;
    @Expose
    public String nav_grl3y;
    public String nav_grl5y;// 近5年收益率
    public String nav_grbase;
    public String nav_grlty;
    @Expose
    public String srank_l1m;
    @Expose
    public String srank_l3m;
    @Expose
    public String srank_l6m;
    @Expose
    public String srank_l1y;
    @Expose
    public String srank_l3y;
    public String srank_base;
    public String srank_l5y;
    public String srank_lty;
    @Expose
    public String annual_gain;// 七日年化
    @Expose
    public String annual_yield7d;//货币基金七日年化
    @Expose
    public String annual_yield1y;//货币基金近一年年化
    public String annual_yield30d;//货币基金三十日年化
    @Expose
    public String saleShares3m;//近三个月销售额

    @Expose
    public String updated_at;
    /**
     * The Parcel constructor fills this with a new ArrayList, so after unparceling it is never
     * null, even if null was written.
     */
    public ArrayList<Derived.YieldHistory> yieldHistory;

    public FundDerived() {

    }

    //在股票中、置为 NAN
    public double aip_grl1y = Double.NaN;
    public double aip_grl2y;
    public double aip_grl3y = Double.NaN;
    public double aip_grl5y;

    //截取的定投收益率，买入x到现在，截取1，3，5年的数据，不足x年则数据为NAN
    public double itg_aip_grl1y = Double.NaN;
    /**
     * Unlike the aip fields above, all four itg fields start as NaN.
     */
    public double itg_aip_grl2y = Double.NaN;
    public double itg_aip_grl3y = Double.NaN;
    public double itg_aip_grl5y = Double.NaN;

    /**
     * Reads in writeToParcel's order. One extra or missing readString shifts every later value,
     * and the trailing readDouble calls would then misread the list's bytes.
     */
    protected FundDerived(Parcel in) {
        fd_code = in.readString();
        end_date = in.readString();
        cur = in.readString();
        unit_nav = in.readString();
        unit_acc_nav = in.readString();
        nav_grtd = in.readString();
        nav_grl1w = in.readString();
        nav_grl1m = in.readString();
        nav_grl3m = in.readString();
        nav_grl6m = in.readString();
        nav_grl1y = in.readString();
        nav_grl3y = in.readString();
        nav_grl5y = in.readString();
        nav_grbase = in.readString();
        nav_grlty = in.readString();
        srank_l1m = in.readString();
        srank_l3m = in.readString();
        srank_l6m = in.readString();
        srank_l1y = in.readString();
        srank_l3y = in.readString();
        srank_base = in.readString();
        srank_l5y = in.readString();
        srank_lty = in.readString();
        annual_gain = in.readString();
        annual_yield7d = in.readString();
        annual_yield1y = in.readString();
        annual_yield30d = in.readString();
        saleShares3m = in.readString();
        updated_at = in.readString();
        // readList adds into the list passed in, so the list is created first.
        yieldHistory = new ArrayList<>();
        in.readList(yieldHistory, Derived.YieldHistory.class.getClassLoader());

        // readDouble returns the exact bits that writeDouble stored, so NaN defaults come back as
        // NaN.
        aip_grl1y = in.readDouble();
        aip_grl2y = in.readDouble();
        aip_grl3y = in.readDouble();
        aip_grl5y = in.readDouble();

        itg_aip_grl1y = in.readDouble();
        itg_aip_grl2y = in.readDouble();
        itg_aip_grl3y = in.readDouble();
        itg_aip_grl5y = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString returns null, so unset strings
        // survive the round trip.
        dest.writeString(fd_code);
        dest.writeString(end_date);
        dest.writeString(cur);
        dest.writeString(unit_nav);
        dest.writeString(unit_acc_nav);
        dest.writeString(nav_grtd);
        dest.writeString(nav_grl1w);
        dest.writeString(nav_grl1m);
        dest.writeString(nav_grl3m);
        dest.writeString(nav_grl6m);
        dest.writeString(nav_grl1y);
        dest.writeString(nav_grl3y);
        dest.writeString(nav_grl5y);
        dest.writeString(nav_grbase);
        dest.writeString(nav_grlty);
        dest.writeString(srank_l1m);
        dest.writeString(srank_l3m);
        dest.writeString(srank_l6m);
        dest.writeString(srank_l1y);
        dest.writeString(srank_l3y);
        dest.writeString(srank_base);
        dest.writeString(srank_l5y);
        dest.writeString(srank_lty);
        dest.writeString(annual_gain);
        dest.writeString(annual_yield7d);
        dest.writeString(annual_yield1y);
        dest.writeString(annual_yield30d);
        dest.writeString(saleShares3m);
        dest.writeString(updated_at);
        dest.writeList(yieldHistory);

        // The eight doubles are written last, after the list: 1y, 2y, 3y and 5y for aip, then the
        // same for itg. The constructor reads them back in that order.
        dest.writeDouble(aip_grl1y);
        dest.writeDouble(aip_grl2y);
        dest.writeDouble(aip_grl3y);
        dest.writeDouble(aip_grl5y);

        dest.writeDouble(itg_aip_grl1y);
        dest.writeDouble(itg_aip_grl2y);
        dest.writeDouble(itg_aip_grl3y);
        dest.writeDouble(itg_aip_grl5y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public static CREATOR that Android looks up by name to rebuild FundDerived objects and typed
     * arrays.
     */
    public static final Creator<FundDerived> CREATOR = new Creator<FundDerived>() {
        @Override
        public FundDerived createFromParcel(Parcel in) {
            return new FundDerived(in);
        }

        @Override
        public FundDerived[] newArray(int size) {
            return new FundDerived[size];
        }
    };

}
