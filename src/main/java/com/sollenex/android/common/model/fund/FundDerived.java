/*
 * Holds a flat set of values for one fund, identified by fd_code. Gson fills it from same-named
 * JSON keys, and it moves between Android components as a Parcelable. Every exposed value except
 * nav_growth is a String, so any number parsing or formatting happens where the value is read.
 * writeToParcel and the Parcel constructor must list the string fields in the same order, because
 * a Parcel is read back by position; adding a field to one side but not the other shifts every
 * later value.
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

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
  @Expose
  public String nav_grl5y;
  @Expose
  public String nav_grbase;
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
  @Expose
  public String srank_base;
  @Expose
  public String srank_l5y;
  @Expose
  public String annual_gain;
  @Expose
  public String annual_yield7d;
  @Expose
  public String annual_yield1y;
  @Expose
  public String annual_yield30d;
  @Expose
  public String saleShares3m;
  @Expose
  public String updated_at;
  /**
   * The only numeric field. When the JSON has no such key, Gson leaves it at its default of 0.0.
   */
  @Expose
  public double nav_growth;

  /**
   * No-arg constructor used by Gson and by callers; every String starts null and nav_growth starts
   * at 0.
   */
  public FundDerived() {
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes the strings in declaration order, from fd_code to updated_at.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.fd_code);
    dest.writeString(this.end_date);
    dest.writeString(this.cur);
    dest.writeString(this.unit_nav);
    dest.writeString(this.unit_acc_nav);
    dest.writeString(this.nav_grtd);
    dest.writeString(this.nav_grl1w);
    dest.writeString(this.nav_grl1m);
    dest.writeString(this.nav_grl3m);
    dest.writeString(this.nav_grl6m);
    dest.writeString(this.nav_grl1y);
    dest.writeString(this.nav_grl3y);
    dest.writeString(this.nav_grl5y);
    dest.writeString(this.nav_grbase);
    dest.writeString(this.srank_l1m);
    dest.writeString(this.srank_l3m);
    dest.writeString(this.srank_l6m);
    dest.writeString(this.srank_l1y);
    dest.writeString(this.srank_l3y);
    dest.writeString(this.srank_base);
    dest.writeString(this.srank_l5y);
    dest.writeString(this.annual_gain);
    dest.writeString(this.annual_yield7d);
    dest.writeString(this.annual_yield1y);
    dest.writeString(this.annual_yield30d);
    dest.writeString(this.saleShares3m);
    dest.writeString(this.updated_at);
  }

  /**
   * Mirrors writeToParcel value for value; a null string written comes back as null.
   */
  protected FundDerived(Parcel in) {
    this.fd_code = in.readString();
    this.end_date = in.readString();
    this.cur = in.readString();
    this.unit_nav = in.readString();
    this.unit_acc_nav = in.readString();
    this.nav_grtd = in.readString();
    this.nav_grl1w = in.readString();
    this.nav_grl1m = in.readString();
    this.nav_grl3m = in.readString();
    this.nav_grl6m = in.readString();
    this.nav_grl1y = in.readString();
    this.nav_grl3y = in.readString();
    this.nav_grl5y = in.readString();
    this.nav_grbase = in.readString();
    this.srank_l1m = in.readString();
    this.srank_l3m = in.readString();
    this.srank_l6m = in.readString();
    this.srank_l1y = in.readString();
    this.srank_l3y = in.readString();
    this.srank_base = in.readString();
    this.srank_l5y = in.readString();
    this.annual_gain = in.readString();
    this.annual_yield7d = in.readString();
    this.annual_yield1y = in.readString();
    this.annual_yield30d = in.readString();
    this.saleShares3m = in.readString();
    this.updated_at = in.readString();
  }

  /**
   * Required by Parcelable: Android looks up this static field to rebuild single instances and
   * arrays.
   */
  public static final Parcelable.Creator<FundDerived> CREATOR = new Parcelable.Creator<FundDerived>() {
    @Override public FundDerived createFromParcel(Parcel source) {
      return new FundDerived(source);
    }

    @Override public FundDerived[] newArray(int size) {
      return new FundDerived[size];
    }
  };
}
