/*
 * Holds a fund's fee rates as strings plus four tables of named float values, and serializes them
 * to Android Parcels for passing between components. writeToParcel emits eight strings followed by
 * four typed arrays, and the Parcel constructor consumes them by position; the nested RateTable
 * supplies the CREATOR used to rebuild each table row.
 */
package com.sollenex.fund.commonlib.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

public class FundRates implements Parcelable {

    public String subscribeRate;
    public String declareRate;
    public String withdrawRate;
    public String discount;
    public String subscribeDiscount;
    public String declareDiscount;
    public String fd_code;
    public String id;
    /**
     * These arrays may be null: writeTypedArray writes a null array as a length marker and
     * createTypedArray returns null for it, so callers must check before iterating.
     */
    public RateTable[] declareRateTable;
    public RateTable[] withdrawRateTable;
    public RateTable[] otherRateTable;
    public RateTable[] subscribeRateTable;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subscribeRate);
        dest.writeString(this.declareRate);
        dest.writeString(this.withdrawRate);
        dest.writeString(this.discount);
        dest.writeString(this.declareDiscount);
        dest.writeString(this.subscribeDiscount);
        dest.writeString(this.fd_code);
        dest.writeString(this.id);
        // Each table goes out as a length and then each row's own fields, with no class name,
        // which is why reading it needs RateTable.CREATOR instead of a class loader.
        dest.writeTypedArray(this.declareRateTable, flags);
        dest.writeTypedArray(this.withdrawRateTable, flags);
        dest.writeTypedArray(this.otherRateTable, flags);
        dest.writeTypedArray(this.subscribeRateTable, flags);
    }

    public FundRates() {
    }

    protected FundRates(Parcel in) {
        this.subscribeRate = in.readString();
        this.declareRate = in.readString();
        this.withdrawRate = in.readString();
        this.discount = in.readString();
        this.subscribeDiscount = in.readString();
        this.declareDiscount = in.readString();
        this.fd_code = in.readString();
        this.id = in.readString();
        this.declareRateTable = in.createTypedArray(RateTable.CREATOR);
        this.withdrawRateTable = in.createTypedArray(RateTable.CREATOR);
        this.otherRateTable = in.createTypedArray(RateTable.CREATOR);
        this.subscribeRateTable = in.createTypedArray(RateTable.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FundRates> CREATOR = new Creator<FundRates>() {
        @Override
        public FundRates createFromParcel(Parcel source) {
            return new FundRates(source);
        }

        @Override
        public FundRates[] newArray(int size) {
            return new FundRates[size];
        }
    };

    public static class RateTable implements Parcelable {
        /**
         * name starts as "" for rows built in code, but a row read from a Parcel takes whatever
         * string was written, which can be null.
         */
        public String name = "";
        public float value;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeFloat(this.value);
        }

        public RateTable() {
        }

        protected RateTable(Parcel in) {
            this.name = in.readString();
            this.value = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RateTable> CREATOR = new Creator<RateTable>() {
            @Override
            public RateTable createFromParcel(Parcel source) {
                return new RateTable(source);
            }

            @Override
            public RateTable[] newArray(int size) {
                return new RateTable[size];
            }
        };
    }
}
