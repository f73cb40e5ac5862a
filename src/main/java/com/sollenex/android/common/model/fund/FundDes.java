/*
 * Holds descriptive data for a fund: a recommendation text, a banner image value, several tag
 * strings and a list of FundTag entries. Gson fills it, and it can be sent as a Parcelable. The
 * Parcel constructor reads the ten strings and then the list in the same order writeToParcel
 * writes them.
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FundDes implements Parcelable {


  @Expose
  public String recom_desc;
  @Expose
  public String banner_img;
  @Expose
  public String type_tag;
  @Expose
  public String desc_tag;
  @Expose
  public String domain_tag;
  @Expose
  public String style_tag;
  @Expose
  public String company_tag;
  @Expose
  public String manager_tag;
  @Expose
  public String tot_tag;
  @Expose
  public String history_tag;
  @Expose
  public List<FundTag> fund_tags;

  public FundDes() {
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.recom_desc);
    dest.writeString(this.banner_img);
    dest.writeString(this.type_tag);
    dest.writeString(this.desc_tag);
    dest.writeString(this.domain_tag);
    dest.writeString(this.style_tag);
    dest.writeString(this.company_tag);
    dest.writeString(this.manager_tag);
    dest.writeString(this.tot_tag);
    dest.writeString(this.history_tag);
    // writeTypedList writes the list size and then each FundTag through its own writeToParcel; a
    // null list is written as a marker that createTypedArrayList turns back into null.
    dest.writeTypedList(this.fund_tags);
  }

  protected FundDes(Parcel in) {
    this.recom_desc = in.readString();
    this.banner_img = in.readString();
    this.type_tag = in.readString();
    this.desc_tag = in.readString();
    this.domain_tag = in.readString();
    this.style_tag = in.readString();
    this.company_tag = in.readString();
    this.manager_tag = in.readString();
    this.tot_tag = in.readString();
    this.history_tag = in.readString();
    // Rebuilds each entry with FundTag.CREATOR, so FundTag's own read and write order must stay in
    // step as well.
    this.fund_tags = in.createTypedArrayList(FundTag.CREATOR);
  }

  public static final Creator<FundDes> CREATOR = new Creator<FundDes>() {
    @Override public FundDes createFromParcel(Parcel source) {
      return new FundDes(source);
    }

    @Override public FundDes[] newArray(int size) {
      return new FundDes[size];
    }
  };
}
