/*
 * Describes one trading account, with its card id, name, bank serial, icon and usability flag,
 * together with that account's list of fund holdings. It maps to JSON through Gson annotations and
 * moves between components as a Parcelable. The nested Holding stores one fund's code, name, key,
 * volume and usability. Each Parcel constructor reads values in the order its writeToParcel writes
 * them. The holdings list is written with writeList and rebuilt into a new ArrayList.
 */
package com.sollenex.fund.commonlib.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TradeAccountHolding implements Parcelable {




    @Expose
    @SerializedName("transaction_account_id")
    public String transactionAccountId;
    @Expose
    @SerializedName("card_id")
    public Long cardId;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("bank_serial")
    public String bankSerial;
    @Expose
    @SerializedName("icon")
    public String icon;
    /**
     * Nullable in JSON but parceled as one byte, so null and false both become 0. After a round
     * trip the value is therefore always true or false, never null.
     */
    @Expose
    @SerializedName("if_usable")
    public Boolean ifUsable;
    /**
     * Null until set. After unparceling it is always a non-null ArrayList, because the constructor
     * creates one before readList fills it.
     */
    @Expose
    @SerializedName("list")
    public List<Holding> list = null;


    public TradeAccountHolding() {
    }


    /**
     * Reads values in the same sequence writeToParcel writes them.
     */
    protected TradeAccountHolding(Parcel in) {
        this.transactionAccountId = (String) in.readValue(String.class.getClassLoader());
        this.cardId = (Long) in.readValue(Long.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.bankSerial = (String) in.readValue(String.class.getClassLoader());
        this.icon = (String) in.readValue(String.class.getClassLoader());
        this.ifUsable = in.readByte() != 0;
        this.list = new ArrayList<>();
        // Passing Holding's class loader lets readList find Holding.CREATOR for each element.
        in.readList(this.list, Holding.class.getClassLoader());

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(transactionAccountId);
        dest.writeValue(cardId);
        dest.writeValue(name);
        dest.writeValue(bankSerial);
        dest.writeValue(icon);
        dest.writeByte((byte) (Boolean.TRUE.equals(ifUsable) ? 1 : 0));
        dest.writeList(list);
    }

    @Override
    public int describeContents() {
        return 0;


    }


    public static class Holding implements Parcelable {
        @Expose
        @SerializedName("fd_code")
        public String fdCode;
        @Expose
        @SerializedName("if_usable")
        public Boolean ifUsable;
        @Expose
        @SerializedName("fd_name")
        public String fdName;
        @Expose
        @SerializedName("key")
        public String key;
        @Expose
        @SerializedName("volume")
        public Double volume;
        /**
         * Has no Gson annotations, so Expose-only filtering neither reads nor writes it, but it
         * does travel in the parcel.
         */
        public String transactionAccountId;

        /**
         * The parcel order (fdCode, fdName, key, the usability byte, transactionAccountId, volume)
         * differs from the field declaration order. Keep this sequence identical to writeToParcel.
         */
        protected Holding(Parcel in) {
            this.fdCode = (String) in.readValue(String.class.getClassLoader());
            this.fdName = (String) in.readValue(String.class.getClassLoader());
            this.key = (String) in.readValue(String.class.getClassLoader());
            // The byte 0 covers both false and a null that was written, so ifUsable comes back
            // non-null.
            this.ifUsable = in.readByte() != 0;
            this.transactionAccountId = (String) in.readValue(String.class.getClassLoader());
            // volume travels through writeValue and readValue, so a null volume stays null.
            this.volume = (Double) in.readValue(Double.class.getClassLoader());
        }

        public Holding() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(fdCode);
            dest.writeValue(fdName);
            dest.writeValue(key);
            dest.writeByte((byte) (Boolean.TRUE.equals(ifUsable) ? 1 : 0));
            dest.writeValue(transactionAccountId);
            dest.writeValue(volume);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Holding> CREATOR = new Parcelable.Creator<Holding>() {
            @Override
            public Holding createFromParcel(Parcel in) {
                return new Holding(in);
            }

            @Override
            public Holding[] newArray(int size) {
                return new Holding[size];
            }
        };
    }


	public static final Parcelable.Creator<TradeAccountHolding> CREATOR = new Parcelable.Creator<TradeAccountHolding>() {
		@Override
		public TradeAccountHolding createFromParcel(Parcel in) {
			return new TradeAccountHolding(in);
		}

		@Override
		public TradeAccountHolding[] newArray(int size) {
			return new TradeAccountHolding[size];
		}
	};
}
