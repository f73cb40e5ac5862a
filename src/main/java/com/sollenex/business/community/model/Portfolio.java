/*
 * Describes a portfolio entry by id, name, order id, an include flag and a type, which Gson fills
 * through @Expose and which is passed between components as a Parcelable. The class declares no
 * constructor, so readPortfolio in CREATOR fills a default-constructed instance field by field, in
 * the order writeToParcel writes them.
 */
package com.sollenex.business.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Portfolio implements Parcelable {

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private int orderId;
    @Expose
    private boolean include;
    @Expose
    private int type;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(orderId);
        dest.writeInt(include ? 1 : 0);//0代表false,1代表true
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Portfolio> CREATOR = new Parcelable.Creator<Portfolio>() {
        @Override
        public Portfolio createFromParcel(Parcel in) {
            return readPortfolio(in);
        }

        @Override
        public Portfolio[] newArray(int size) {
            return newPortfolioArray(size);
        }

        public Portfolio readPortfolio(Parcel in) {
            Portfolio portfolio = new Portfolio();
            // The nested creator can set these private fields because it is declared inside
            // Portfolio.
            portfolio.id = in.readInt();
            portfolio.name = in.readString();
            portfolio.orderId = in.readInt();
            // Any value other than 1 reads as false, which matches the 1/0 encoding that
            // writeToParcel uses.
            portfolio.include = (in.readInt() == 1);
            portfolio.type = in.readInt();
            return portfolio;
        }

        public Portfolio[] newPortfolioArray(int size) {
            return new Portfolio[size];
        }
    };
}
