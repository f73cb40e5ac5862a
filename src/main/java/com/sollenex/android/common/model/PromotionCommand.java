/*
 * Holds a promotion action that Gson fills from JSON and that is passed between components as a
 * Parcelable. type is compared against the TYPE_ constants, and @SerializedName maps keys whose
 * names differ from the fields. Parceling carries url, type, ua, extra and picurl in that fixed
 * order.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionCommand implements Parcelable {

    /**
     * Values stored in type as they appear in the JSON; the short strings, not the constant names,
     * are what gets compared.
     */
    public static final String TYPE_STATIC = "stat";
    public static final String TYPE_JUMP = "jump";
    public static final String TYPE_POPUP = "modal";
    public static final Parcelable.Creator<PromotionCommand> CREATOR = new Parcelable.Creator<PromotionCommand>() {
        @Override
        public PromotionCommand createFromParcel(Parcel source) {
            return new PromotionCommand(source);
        }

        @Override
        public PromotionCommand[] newArray(int size) {
            return new PromotionCommand[size];
        }
    };
    @Expose
    private String url;
    @Expose
    private String type;
    /**
     * Maps the JSON key "UA" onto ua; referUrl and cookieSu are mapped from their own keys in the
     * same way.
     */
    @Expose
    @SerializedName("UA")
    private String ua;
    @Expose
    private String extra;
    @Expose
    private String picurl;

    @Expose
    @SerializedName("referurl")
    private String referUrl;

    @Expose
    @SerializedName("cookiesu")
    private String cookieSu;

    /**
     * Kept as a raw JsonObject, so any nested data is carried without a fixed model class.
     */
    @Expose
    private JsonObject extend;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    public String getCookieSu() {
        return cookieSu;
    }

    public void setCookieSu(String cookieSu) {
        this.cookieSu = cookieSu;
    }

    public JsonObject getExtend() {
        return extend;
    }

    public void setExtend(JsonObject extend) {
        this.extend = extend;
    }

    /**
     * Gson uses this no-arg constructor when it creates instances before setting fields.
     */
    public PromotionCommand() {
    }

    /**
     * Must read in the same order writeToParcel writes. referUrl, cookieSu and extend are not read
     * here, so they stay null on an unparceled copy.
     */
    protected PromotionCommand(Parcel in) {
        this.url = in.readString();
        this.type = in.readString();
        this.ua = in.readString();
        this.extra = in.readString();
        this.picurl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.ua);
        dest.writeString(this.extra);
        dest.writeString(this.picurl);
    }
}
