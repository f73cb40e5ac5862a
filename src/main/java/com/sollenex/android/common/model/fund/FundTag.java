/*
 * Pairs an integer category with a name string for one fund tag. Gson fills it, and FundDes
 * parcels lists of it through CREATOR, which reads category and then name in the order
 * writeToParcel writes them.
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FundTag implements Parcelable {

  @Expose
  public int category;
  @Expose
  public String name;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.category);
    dest.writeString(this.name);
  }

  public FundTag() {
  }

  /**
   * Reads the int before the string, the same order writeToParcel writes them.
   */
  protected FundTag(Parcel in) {
    this.category = in.readInt();
    this.name = in.readString();
  }

  public static final Parcelable.Creator<FundTag> CREATOR = new Parcelable.Creator<FundTag>() {
    @Override public FundTag createFromParcel(Parcel source) {
      return new FundTag(source);
    }

    @Override public FundTag[] newArray(int size) {
      return new FundTag[size];
    }
  };
}
