/*
 * Holds the full record for one fund as parsed by Gson: identifying strings, integer status codes,
 * names, rating and sales strings, plus nested FundDerived and FundDes objects. It is Parcelable
 * so it can travel in intents and bundles. The Parcel constructor reads values in the same order
 * writeToParcel writes them. Integer statuses default to 0 when their keys are absent from the
 * JSON, while saleStatus starts as "2".
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FundDetail implements Parcelable {

  @Expose
  public String fd_id;
  @Expose
  public String fd_code;
  @Expose
  public String fd_name;
  @Expose
  public String fd_type;
  @Expose
  public String fd_style;
  @Expose
  public String found_date;
  @Expose
  public String end_date;
  @Expose
  public int fd_status;
  @Expose
  public int subscription_status;
  @Expose
  public int redemption_status;
  @Expose
  public int declare_status;
  @Expose
  public int subscribe_status;
  @Expose
  public int withdraw_status;
  @Expose
  public int auto_invest_status;
  @Expose
  public String totshare;
  @Expose
  public String keepercode;
  @Expose
  public String keeper_name;
  @Expose
  public String manager_name;
  @Expose
  public String rate_comp;
  @Expose
  public String rating;
  @Expose
  public String updated_at;
  @Expose
  public FundDerived fund_derived;
  @Expose
  public int risk_level;
  @Expose
  public String banner_img;
  @Expose
  public String yield;
  @Expose
  public String yieldName;
  @Expose
  public int growth_day;
  @Expose
  public String s_rank_name;
  @Expose
  public String s_rank;
  @Expose
  public String tips;
  @Expose
  public String sales;
  /**
   * The default of "2" survives only when an instance is built with the no-arg constructor, as
   * Gson does, and the JSON lacks this key. The Parcel constructor overwrites it with whatever was
   * written, including null.
   */
  @Expose
  public String saleStatus = "2";
  @Expose
  public String trup_name;
  @Expose
  public String type_desc;
  @Expose
  public int follower_count;
  @Expose
  public int status_count;
  @Expose
  public String rating_desc;
  @Expose
  public FundDes op_fund;

  public FundDetail() {
  }

  /**
   * Order must match writeToParcel exactly: seven strings, seven status ints, seven more strings,
   * the nested FundDerived, and then the remaining mixed values.
   */
  protected FundDetail(Parcel in) {
    this.fd_id = in.readString();
    this.fd_code = in.readString();
    this.fd_name = in.readString();
    this.fd_type = in.readString();
    this.fd_style = in.readString();
    this.found_date = in.readString();
    this.end_date = in.readString();
    this.fd_status = in.readInt();
    this.subscription_status = in.readInt();
    this.redemption_status = in.readInt();
    this.declare_status = in.readInt();
    this.subscribe_status = in.readInt();
    this.withdraw_status = in.readInt();
    this.auto_invest_status = in.readInt();
    this.totshare = in.readString();
    this.keepercode = in.readString();
    this.keeper_name = in.readString();
    this.manager_name = in.readString();
    this.rate_comp = in.readString();
    this.rating = in.readString();
    this.updated_at = in.readString();
    // Reads with FundDerived's class loader so the class name written by writeParcelable can be
    // resolved to FundDerived.CREATOR; a null written there reads back as null.
    this.fund_derived = in.readParcelable(FundDerived.class.getClassLoader());
    this.risk_level = in.readInt();
    this.banner_img = in.readString();
    this.yield = in.readString();
    this.yieldName = in.readString();
    this.growth_day = in.readInt();
    this.s_rank_name = in.readString();
    this.s_rank = in.readString();
    this.tips = in.readString();
    this.sales = in.readString();
    this.saleStatus = in.readString();
    this.trup_name = in.readString();
    this.type_desc = in.readString();
    this.follower_count = in.readInt();
    this.status_count = in.readInt();
    this.rating_desc = in.readString();
  }

  public static final Creator<FundDetail> CREATOR = new Creator<FundDetail>() {
    @Override
    public FundDetail createFromParcel(Parcel in) {
      return new FundDetail(in);
    }

    @Override
    public FundDetail[] newArray(int size) {
      return new FundDetail[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Every write here has a matching read at the same position in the Parcel constructor; changing
   * the type of one call, such as writeInt to writeString, shifts every later field.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.fd_id);
    dest.writeString(this.fd_code);
    dest.writeString(this.fd_name);
    dest.writeString(this.fd_type);
    dest.writeString(this.fd_style);
    dest.writeString(this.found_date);
    dest.writeString(this.end_date);
    dest.writeInt(this.fd_status);
    dest.writeInt(this.subscription_status);
    dest.writeInt(this.redemption_status);
    dest.writeInt(this.declare_status);
    dest.writeInt(this.subscribe_status);
    dest.writeInt(this.withdraw_status);
    dest.writeInt(this.auto_invest_status);
    dest.writeString(this.totshare);
    dest.writeString(this.keepercode);
    dest.writeString(this.keeper_name);
    dest.writeString(this.manager_name);
    dest.writeString(this.rate_comp);
    dest.writeString(this.rating);
    dest.writeString(this.updated_at);
    // writeParcelable records the class name before the object's data, and readParcelable uses
    // that name to pick the CREATOR.
    dest.writeParcelable(this.fund_derived, flags);
    dest.writeInt(this.risk_level);
    dest.writeString(this.banner_img);
    dest.writeString(this.yield);
    dest.writeString(this.yieldName);
    dest.writeInt(this.growth_day);
    dest.writeString(this.s_rank_name);
    dest.writeString(this.s_rank);
    dest.writeString(this.tips);
    dest.writeString(this.sales);
    dest.writeString(this.saleStatus);
    dest.writeString(this.trup_name);
    dest.writeString(this.type_desc);
    dest.writeInt(this.follower_count);
    dest.writeInt(this.status_count);
    dest.writeString(this.rating_desc);
  }
}
