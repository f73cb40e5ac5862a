/*
 * Bundles a trade status, a holding and a list of tip strings into one Parcelable, written and
 * read back in that same order.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HoldingNodeRsp implements Parcelable {
    public TradeStatus trade_info;
    public Holding holding;
    public List<String> tips;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either nested object may be null; readParcelable then returns null on the reading side.
        dest.writeParcelable(trade_info, flags);
        dest.writeParcelable(holding, flags);
        dest.writeStringList(tips);
    }

    public HoldingNodeRsp() {
    }

    protected HoldingNodeRsp(Parcel in) {
        trade_info = in.readParcelable(TradeStatus.class.getClassLoader());
        holding = in.readParcelable(Holding.class.getClassLoader());
        // A null tips list is written as -1 and comes back as null, not as an empty list.
        tips = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HoldingNodeRsp> CREATOR = new Creator<HoldingNodeRsp>() {
        @Override
        public HoldingNodeRsp createFromParcel(Parcel in) {
            return new HoldingNodeRsp(in);
        }

        @Override
        public HoldingNodeRsp[] newArray(int size) {
            return new HoldingNodeRsp[size];
        }
    };
}
