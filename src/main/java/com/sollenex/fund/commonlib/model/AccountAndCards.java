/*
 * Bundles an Account with its bank card list so both travel in one Parcelable; writeToParcel and
 * the Parcel constructor handle the two fields in the same order.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.fund.commonlib.model.bankcard.BankCard;

import java.util.ArrayList;
import java.util.List;

public class AccountAndCards implements Parcelable {
    public Account user;
    public List<BankCard> bankcards;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the content, so a null user is allowed and
        // reads back as null.
        dest.writeParcelable(this.user, 0);
        dest.writeList(this.bankcards);
    }

    public AccountAndCards() {
    }

    protected AccountAndCards(Parcel in) {
        this.user = in.readParcelable(Account.class.getClassLoader());
        // readList appends into the list it is given, so an empty one is created first.
        this.bankcards = new ArrayList<BankCard>();
        in.readList(this.bankcards, BankCard.class.getClassLoader());
    }

    public static final Creator<AccountAndCards> CREATOR = new Creator<AccountAndCards>() {
        public AccountAndCards createFromParcel(Parcel source) {
            return new AccountAndCards(source);
        }

        public AccountAndCards[] newArray(int size) {
            return new AccountAndCards[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
