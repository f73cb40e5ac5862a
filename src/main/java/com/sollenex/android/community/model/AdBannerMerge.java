/*
 * A Parcelable record of a title, link, promotion id and a nullable hasAd flag. equals and
 * hashCode cover all four fields. The parcel constructor must read fields in the same order that
 * writeToParcel writes them: title, link, promotionId, then one byte for hasAd.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AdBannerMerge implements Parcelable {
  private String title;
  private String link;
  private long promotionId;
  private Boolean hasAd;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public long getPromotionId() {
    return promotionId;
  }

  public void setPromotionId(long promotionId) {
    this.promotionId = promotionId;
  }

  public Boolean getHasAd() {
    return hasAd;
  }

  public void setHasAd(Boolean hasAd) {
    this.hasAd = hasAd;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public AdBannerMerge() {
  }

  protected AdBannerMerge(Parcel in) {
  title = in.readString();
  link = in.readString();
  promotionId = in.readLong();
  byte tmpHasAd = in.readByte();
  // Decodes the flag byte: 0 becomes null, 1 becomes true and 2 becomes false.
  hasAd = tmpHasAd == 0 ? null : tmpHasAd == 1;
  }

  public static final Creator<AdBannerMerge> CREATOR = new Creator<AdBannerMerge>() {
    @Override
    public AdBannerMerge createFromParcel(Parcel in) {
      return new AdBannerMerge(in);
    }

    @Override
    public AdBannerMerge[] newArray(int size) {
      return new AdBannerMerge[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
  dest.writeString(link);
  dest.writeLong(promotionId);
  // Encodes the nullable Boolean as one byte: null writes 0, true writes 1 and false writes 2.
  dest.writeByte((byte)(hasAd == null ? 0 : hasAd ? 1 : 2));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    AdBannerMerge ad = (AdBannerMerge) o;
    return promotionId == ad.promotionId
      && Objects.equals(title, ad.title)
      && Objects.equals(link, ad.link)
      && hasAd == ad.hasAd;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, each null counting as 0, so equal objects
    // get equal hashes.
    int result = 31 + Long.valueOf(promotionId).hashCode();
    result = 31 * result + (link == null ? 0 : link.hashCode());
    result = 31 * result + (title == null ? 0 : title.hashCode());
    result = 31 * result + (hasAd == null ? 0 : hasAd.hashCode());
    return result;
  }

}
