/*
 * A search advertisement record. Gson fills its six string fields, mapping snake_case JSON keys
 * through @SerializedName, and the record is passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move all six fields in the same fixed order.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchAdVert implements Parcelable {

    /**
     * CREATOR is the static field that the Parcelable contract requires; it rebuilds instances
     * through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SearchAdVert> CREATOR = new Parcelable.Creator<SearchAdVert>() {
        @Override
        public SearchAdVert createFromParcel(Parcel source) {
            return new SearchAdVert(source);
        }

        @Override
        public SearchAdVert[] newArray(int size) {
            return new SearchAdVert[size];
        }
    };
    @Expose
    @SerializedName("banner_img_url")
    private String bannerImgUrl;
    @Expose
    private String name;
    @Expose
    @SerializedName("promote_text")
    private String promoteText;
    @Expose
    @SerializedName("promote_type")
    private String promoteType;
    @Expose
    @SerializedName("promote_url")
    private String promoteUrl;
    @Expose
    private String symbol;

    /**
     * The order here must match writeToParcel exactly: bannerImgUrl, name, promoteText,
     * promoteType, promoteUrl, symbol.
     */
    protected SearchAdVert(Parcel in) {
        this.bannerImgUrl = in.readString();
        this.name = in.readString();
        this.promoteText = in.readString();
        this.promoteType = in.readString();
        this.promoteUrl = in.readString();
        this.symbol = in.readString();
    }

    /**
     * Gson uses this no-arg constructor when it creates instances from JSON.
     */
    public SearchAdVert() {
    }

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPromoteText() {
        return promoteText;
    }

    public void setPromoteText(String promoteText) {
        this.promoteText = promoteText;
    }

    public String getPromoteType() {
        return promoteType;
    }

    public void setPromoteType(String promoteType) {
        this.promoteType = promoteType;
    }

    public String getPromoteUrl() {
        return promoteUrl;
    }

    public void setPromoteUrl(String promoteUrl) {
        this.promoteUrl = promoteUrl;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are fine here, because writeString accepts null and readString returns it.
        dest.writeString(this.bannerImgUrl);
        dest.writeString(this.name);
        dest.writeString(this.promoteText);
        dest.writeString(this.promoteType);
        dest.writeString(this.promoteUrl);
        dest.writeString(this.symbol);
    }
}
