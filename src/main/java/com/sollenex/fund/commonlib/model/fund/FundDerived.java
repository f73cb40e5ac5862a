/*
 * Holds a fund's derived figures: net values, period growth, ranks, yields, a yield history list
 * and AIP returns. Gson fills it from JSON, and it travels between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order and the Parcel constructor reads
 * them back in that same order through CREATOR, so the two sequences must change together. A field
 * added to one but not the other shifts every later value. Fields without @Expose are still
 * parcelled, but a Gson instance that handles only exposed fields skips them.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.fund.commonlib.model.Derived;

import java.util.ArrayList;

public class FundDerived implements Parcelable {
    /**
     * Reads the strings, then the history list, then the doubles, matching writeToParcel item for
     * item. A mismatched type or position misreads everything after it.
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
        // The list is created here before readList fills it, so yieldHistory holds a fresh list
        // after unparcelling. The class loader lets readList rebuild the Derived.YieldHistory
        // items.
        yieldHistory = new ArrayList<>();
        in.readList(yieldHistory, Derived.YieldHistory.class.getClassLoader());
        aip_grl1y = in.readDouble();
        aip_grl2y = in.readDouble();
        aip_grl3y = in.readDouble();
        aip_grl5y = in.readDouble();
        itg_aip_grl1y = in.readDouble();
        itg_aip_grl2y = in.readDouble();
        itg_aip_grl3y = in.readDouble();
        itg_aip_grl5y = in.readDouble();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays, including when FundDetail reads
     * its fund_derived with readParcelable.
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
    /** the day's change of the unit value; not written to the parcel */
    @Expose
    public String nav_growth;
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
    public String nav_grl5y;
    public String nav_grbase;
    public String nav_grlty;
    @Expose
    public String annual_gain;
    @Expose
    public String annual_yield7d;
    @Expose
    public String annual_yield1y;
    public String annual_yield30d;
    @Expose
    public String saleShares3m;
    @Expose
    public String updated_at;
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

    public ArrayList<Derived.YieldHistory> yieldHistory;

    /**
     * NaN marks "no value" for the 1y and 3y AIP figures. The 2y and 5y ones default to 0.0
     * instead, so for those a missing value looks like zero. All four itg figures start as NaN.
     */
    public double aip_grl1y = Double.NaN;
    public double aip_grl2y;
    public double aip_grl3y = Double.NaN;
    public double aip_grl5y;
    public double itg_aip_grl1y = Double.NaN;
    public double itg_aip_grl2y = Double.NaN;
    public double itg_aip_grl3y = Double.NaN;
    public double itg_aip_grl5y = Double.NaN;

    /**
     * Leaves the strings and yieldHistory null and the doubles at their field defaults, for Gson
     * or callers to fill.
     */
    public FundDerived() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fd_code);
        parcel.writeString(end_date);
        parcel.writeString(cur);
        parcel.writeString(unit_nav);
        parcel.writeString(unit_acc_nav);
        parcel.writeString(nav_grtd);
        parcel.writeString(nav_grl1w);
        parcel.writeString(nav_grl1m);
        parcel.writeString(nav_grl3m);
        parcel.writeString(nav_grl6m);
        parcel.writeString(nav_grl1y);
        parcel.writeString(nav_grl3y);
        parcel.writeString(nav_grl5y);
        parcel.writeString(nav_grbase);
        parcel.writeString(nav_grlty);
        parcel.writeString(srank_l1m);
        parcel.writeString(srank_l3m);
        parcel.writeString(srank_l6m);
        parcel.writeString(srank_l1y);
        parcel.writeString(srank_l3y);
        parcel.writeString(srank_base);
        parcel.writeString(srank_l5y);
        parcel.writeString(srank_lty);
        parcel.writeString(annual_gain);
        parcel.writeString(annual_yield7d);
        parcel.writeString(annual_yield1y);
        parcel.writeString(annual_yield30d);
        parcel.writeString(saleShares3m);
        parcel.writeString(updated_at);
        // Written between the strings and the doubles to match the read order in the Parcel
        // constructor.
        parcel.writeList(yieldHistory);
        // writeDouble carries NaN through unchanged, so a missing AIP figure is still NaN on the
        // receiving side.
        parcel.writeDouble(aip_grl1y);
        parcel.writeDouble(aip_grl2y);
        parcel.writeDouble(aip_grl3y);
        parcel.writeDouble(aip_grl5y);
        parcel.writeDouble(itg_aip_grl1y);
        parcel.writeDouble(itg_aip_grl2y);
        parcel.writeDouble(itg_aip_grl3y);
        parcel.writeDouble(itg_aip_grl5y);
    }
}
