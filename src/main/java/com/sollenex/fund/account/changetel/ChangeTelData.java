/*
 * Parcelable holder for the results of the phone-change steps, passed from page to page under the
 * "key_order" bundle key. Each verification page adds its part and hands the object on.
 */
package com.sollenex.fund.account.changetel;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeTelData implements Parcelable{
    public boolean oldTelVerified; //原手机验证成功
    /**
     * Signature from a successful old-number check; it is sent with the final telephone change
     * request.
     */
    public String oldTelSignature;
    public boolean idVerified;  //原身份证验证成功
    public String idSignature;
    public String idCardNo;
    public String bankCardNo;

    public ChangeTelData(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, with each boolean as one byte (1 or 0). The Parcel
        // constructor must read them back in exactly this order.
        dest.writeByte(this.oldTelVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.oldTelSignature);
        dest.writeByte(this.idVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.idSignature);
        dest.writeString(this.idCardNo);
        dest.writeString(this.bankCardNo);
    }

    protected ChangeTelData(Parcel in) {
        this.oldTelVerified = in.readByte() != 0;
        this.oldTelSignature = in.readString();
        this.idVerified = in.readByte() != 0;
        this.idSignature = in.readString();
        this.idCardNo = in.readString();
        this.bankCardNo = in.readString();
    }

    public static final Creator<ChangeTelData> CREATOR = new Creator<ChangeTelData>() {
        @Override
        public ChangeTelData createFromParcel(Parcel source) {
            return new ChangeTelData(source);
        }

        @Override
        public ChangeTelData[] newArray(int size) {
            return new ChangeTelData[size];
        }
    };
}
