/*
 * Holds a quoted link card's title, host, image URL, image type and target URL, which Gson fills
 * through @Expose and which is sent between components as a Parcelable. The only constructor reads
 * from a Parcel, and CREATOR reaches it through readQuoteCards. It reads the five strings in the
 * order writeToParcel writes them.
 */
package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class QuoteCards implements Parcelable {

    @Expose
    private String title;

    @Expose
    private String host;

    @Expose
    private String imgUrl;

    @Expose
    private String imgType;

    @Expose
    private String targetUrl;

    /**
     * writeString accepts null, so readString can return null here, and any of these fields may be
     * null after unparceling.
     */
    public QuoteCards(Parcel in) {
        title = in.readString();
        host = in.readString();
        imgUrl = in.readString();
        imgType = in.readString();
        targetUrl = in.readString();
    }

    public String getHost() { return host; }

    public String getTargetUrl() { return targetUrl; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(host);
        dest.writeString(imgUrl);
        dest.writeString(imgType);
        dest.writeString(targetUrl);
    }

    public static final Creator<QuoteCards> CREATOR = new Creator<QuoteCards>() {
        @Override
        public QuoteCards createFromParcel(Parcel in) {
            return readQuoteCards(in);
        }

        @Override
        public QuoteCards[] newArray(int size) {
            return newQuoteCardsArray(size);
        }

        public QuoteCards readQuoteCards(Parcel in) {
            return new QuoteCards(in);
        }

        public QuoteCards[] newQuoteCardsArray(int size) {
            return new QuoteCards[size];
        }
    };
}
