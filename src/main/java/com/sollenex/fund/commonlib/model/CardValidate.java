/*
 * Holds one card record, CardBin, with a bank name, bank code, icon and card number as strings,
 * and lets it cross Android components through a Parcel. The outer class only wraps one CardBin
 * reference, which stays null until assigned.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行卡bin文件解析
 */
public class CardValidate {

    public static class CardBin implements Parcelable{
        /**
         * The empty-string defaults hold only for instances made with the no-arg constructor. The
         * Parcel constructor overwrites all four, so a null that was written comes back as null.
         */
        public String bankname = "";
        public String bankserial = "";    //银行代码
        public String bankcardIcon = "";    //银行图标
        public String bankcardNo = "";    //银行卡号

        public CardBin() {
        }

        /**
         * Reads the four strings in the same order writeToParcel writes them. Reordering either
         * side swaps values between fields.
         */
        protected CardBin(Parcel in) {
            bankname = in.readString();
            bankserial = in.readString();
            bankcardIcon = in.readString();
            bankcardNo = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bankname);
            dest.writeString(bankserial);
            dest.writeString(bankcardIcon);
            dest.writeString(bankcardNo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CardBin> CREATOR = new Creator<CardBin>() {
            @Override
            public CardBin createFromParcel(Parcel in) {
                return new CardBin(in);
            }

            @Override
            public CardBin[] newArray(int size) {
                return new CardBin[size];
            }
        };
    }

    public CardBin cardBin;
}
