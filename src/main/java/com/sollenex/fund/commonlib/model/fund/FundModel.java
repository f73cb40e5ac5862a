/*
 * Bundles a fund's detail record, its trading status and a list of tip strings, and carries them
 * across Android Parcels. writeToParcel and the Parcel constructor handle the three fields in the
 * same order, which the format requires because reads are positional; CREATOR is what Android uses
 * to rebuild instances.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.fund.commonlib.model.TradeStatus;

import java.util.List;

public class FundModel implements Parcelable {
    public FundDetail src;
    public TradeStatus trade_info;
    public List<String> tips;
    public FundModel() {
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the object's class, so readParcelable needs a class loader
        // that can find it; a null field comes back as null.
        dest.writeParcelable(this.src, flags);
        dest.writeParcelable(this.trade_info, flags);
        dest.writeStringList(this.tips);
    }
    protected FundModel(Parcel in) {
        this.src = in.readParcelable(FundDetail.class.getClassLoader());
        this.trade_info = in.readParcelable(TradeStatus.class.getClassLoader());
        this.tips = in.createStringArrayList();
    }
    public static final Parcelable.Creator<FundModel> CREATOR = new Parcelable.Creator<FundModel>() {
        @Override
        public FundModel createFromParcel(Parcel source) {
            return new FundModel(source);
        }
        @Override
        public FundModel[] newArray(int size) {
            return new FundModel[size];
        }
    };
}
