/*
 * Carries one stock card's four string fields, filled by Gson and moved between screens as a
 * Parcelable through the Parcel constructor and CREATOR.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;

/**
 * A stock card attached to a status: name, symbol, the code shown and the change in percent.
 */
public class NewCard implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private String code;
    /**
     * Kept as a String, so the text stays as the JSON gives it and a caller that needs a number
     * has to parse it.
     */
    @Expose
    private String percentage;

    public NewCard() {
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPercentage() {
        return percentage;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them: symbol, name, code,
     * percentage.
     */
    protected NewCard(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        code = in.readString();
        percentage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(percentage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the protected Parcel constructor, which exists for this use.
     */
    public static final Creator<NewCard> CREATOR = new Creator<NewCard>() {
        @Override
        public NewCard createFromParcel(Parcel in) {
            return new NewCard(in);
        }

        @Override
        public NewCard[] newArray(int size) {
            return new NewCard[size];
        }
    };
}
