package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.xueying.trade.account.model.PaperAccount;

/**
 * 模拟盘账户 (the older simulated account). It stands in lists of paper accounts, so its aid serves
 * as the account id and its name as the class name. market is e.g. "US" for a US-stock account.
 */
public class SimulateAccount extends PaperAccount {
    private String aid;
    private String tid;
    private String name;
    private String market;

    public SimulateAccount() {
        super("");
    }

    protected SimulateAccount(Parcel in) {
        super("");
        aid = in.readString();
        tid = in.readString();
        name = in.readString();
        market = in.readString();
    }

    public String getAid() {
        return aid;
    }

    public String getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket() {
        return market;
    }

    @Override
    public String getAccountId() {
        return aid;
    }

    @Override
    public String getAccountClassName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(tid);
        dest.writeString(name);
        dest.writeString(market);
    }

    public static final Parcelable.Creator<SimulateAccount> CREATOR = new Parcelable.Creator<SimulateAccount>() {
        @Override
        public SimulateAccount createFromParcel(Parcel in) {
            return new SimulateAccount(in);
        }

        @Override
        public SimulateAccount[] newArray(int size) {
            return new SimulateAccount[size];
        }
    };
}
