/*
 * A broker record passed between Android components as a Parcelable. The parcel constructor and
 * writeToParcel handle the same eight fields in the same order, with both switches written as 1 or
 * 0, so the two methods must change together. Only name, logo and bind page have setters; tid,
 * etype, the switches and the maintenance message are set only when the object is built from its
 * data or from a parcel.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A broker ("securities" of the bound-accounts reply): its name, logo, the page that binds an
 * account, and the notice shown while its exchange switch is under maintenance.
 */
public class TradeBroker implements Parcelable {
    private String tid;
    private String traderName;
    private String traderLogo;
    private String bindUrl;
    private String etype;
    private boolean switchFixedPrice;
    private boolean switchExchangeMantaince;
    private String switchExchangeMsg;

    public TradeBroker() {
    }

    /**
     * The order must match writeToParcel exactly; an int other than 1 reads back as false for
     * either switch.
     */
    protected TradeBroker(Parcel in) {
        tid = in.readString();
        traderName = in.readString();
        traderLogo = in.readString();
        bindUrl = in.readString();
        etype = in.readString();
        switchFixedPrice = in.readInt() == 1;
        switchExchangeMantaince = in.readInt() == 1;
        switchExchangeMsg = in.readString();
    }

    public String getTid() {
        return tid;
    }

    public String getTraderName() {
        return traderName;
    }

    public void setTraderName(String traderName) {
        this.traderName = traderName;
    }

    public String getTraderLogo() {
        return traderLogo;
    }

    public void setTraderLogo(String traderLogo) {
        this.traderLogo = traderLogo;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

    public String getEtype() {
        return etype;
    }

    public boolean isSwitchFixedPrice() {
        return switchFixedPrice;
    }

    public boolean isSwitchExchangeMantaince() {
        return switchExchangeMantaince;
    }

    public String getSwitchExchangeMsg() {
        return switchExchangeMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(traderName);
        dest.writeString(traderLogo);
        dest.writeString(bindUrl);
        dest.writeString(etype);
        dest.writeInt(switchFixedPrice ? 1 : 0);
        dest.writeInt(switchExchangeMantaince ? 1 : 0);
        dest.writeString(switchExchangeMsg);
    }

    public static final Creator<TradeBroker> CREATOR = new Creator<TradeBroker>() {
        @Override
        public TradeBroker createFromParcel(Parcel in) {
            return new TradeBroker(in);
        }

        @Override
        public TradeBroker[] newArray(int size) {
            return new TradeBroker[size];
        }
    };
}
