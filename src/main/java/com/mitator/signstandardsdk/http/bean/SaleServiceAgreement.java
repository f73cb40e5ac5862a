/*
 * Carries an order's sale service agreement as one string across Parcel boundaries. The page-image
 * JSON is kept unparsed; readers turn it into OssRemoteFile themselves.
 */
package com.mitator.signstandardsdk.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sale service agreement of an order: saleServiceProtocol is the JSON of its page images
 * (OssRemoteFile). It travels to SaleServiceAgreementActivity in the extras.
 */
public class SaleServiceAgreement implements Parcelable {

    private String saleServiceProtocol;

    public String getSaleServiceProtocol() {
        return saleServiceProtocol;
    }

    public void setSaleServiceProtocol(String saleServiceProtocol) {
        this.saleServiceProtocol = saleServiceProtocol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write here must stay in step with the read in SaleServiceAgreement(Parcel). With one
        // string field, the order is trivial, but a second field has to sit at the same position
        // in both.
        dest.writeString(this.saleServiceProtocol);
    }

    public SaleServiceAgreement() {
    }

    protected SaleServiceAgreement(Parcel in) {
        // readString gives back null when null was written, so a missing protocol stays missing.
        this.saleServiceProtocol = in.readString();
    }

    /**
     * The Parcelable contract requires this static CREATOR so that Android can recreate the object
     * and typed arrays of it.
     */
    public static final Creator<SaleServiceAgreement> CREATOR = new Creator<SaleServiceAgreement>() {
        @Override
        public SaleServiceAgreement createFromParcel(Parcel source) {
            return new SaleServiceAgreement(source);
        }

        @Override
        public SaleServiceAgreement[] newArray(int size) {
            return new SaleServiceAgreement[size];
        }
    };
}
