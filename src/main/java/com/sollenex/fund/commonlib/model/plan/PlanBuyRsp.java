/*
 * Plain holder for a plan purchase result (order id, amount, volume, bank card, status,
 * timestamps) that Android can pass between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle fields in the same order and with matching types, since a Parcel
 * stores values only by position.
 */
package com.sollenex.fund.commonlib.model.plan;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanBuyRsp implements Parcelable {
    public String action;
    public double amount;
    public String bankName;
    public String bankcardNo;
    public String code;
    public String name;
    public String orderId;
    public String status;
    public String ts;
    public String tsConfirm;
    public String ttype;
    public String uid;
    public double volume;

    public PlanBuyRsp() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is action, then the amount double, then ten strings from bankName to uid, then the
     * volume double. A new field has to go at the same spot here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeDouble(this.amount);
        dest.writeString(this.bankName);
        dest.writeString(this.bankcardNo);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.orderId);
        dest.writeString(this.status);
        dest.writeString(this.ts);
        dest.writeString(this.tsConfirm);
        dest.writeString(this.ttype);
        dest.writeString(this.uid);
        dest.writeDouble(this.volume);
    }

    protected PlanBuyRsp(Parcel in) {
        this.action = in.readString();
        this.amount = in.readDouble();
        this.bankName = in.readString();
        this.bankcardNo = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.orderId = in.readString();
        this.status = in.readString();
        this.ts = in.readString();
        this.tsConfirm = in.readString();
        this.ttype = in.readString();
        this.uid = in.readString();
        this.volume = in.readDouble();
    }

    /**
     * Lets Parcel rebuild instances through the protected constructor and size arrays of them.
     */
    public static final Creator<PlanBuyRsp> CREATOR = new Creator<PlanBuyRsp>() {
        @Override
        public PlanBuyRsp createFromParcel(Parcel source) {
            return new PlanBuyRsp(source);
        }

        @Override
        public PlanBuyRsp[] newArray(int size) {
            return new PlanBuyRsp[size];
        }
    };
}
