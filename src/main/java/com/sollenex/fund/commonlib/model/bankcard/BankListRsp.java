/*
 * Response holding a message, a multi-account flag and two lists of BankInfo cards. Each card
 * carries ids, bank fields, two flags, two timestamps, masked numbers and a list of PayCapitalMode
 * entries. All three classes write and read their fields by hand, and the reader must take values
 * in exactly the order the writer put them, since a Parcel stores no field names. Booleans travel
 * as one byte, 1 for true and 0 for false.
 */
package com.sollenex.fund.commonlib.model.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BankListRsp implements Parcelable {
    public String msg;
    public Boolean multi_account;
    public List<BankInfo> list;
    public List<BankInfo> bankcard_list;

    public static class BankInfo implements Parcelable {
        public String id;
        public long uid;
        public String bank_name;
        public String bank_serial;
        public String trade_no;
        public boolean master;
        public boolean has_in_proc_apply;
        public String pay_channel;
        public long created_at;
        public long updated_at;
        public String mask_card_no;
        public String last4_card_no;
        public List<PayCapitalMode> pay_capital_modes = null;

        public BankInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeLong(this.uid);
            dest.writeString(this.bank_name);
            dest.writeString(this.bank_serial);
            dest.writeString(this.trade_no);
            // Any non-zero byte is read back as true, so only 0 means false.
            dest.writeByte(this.master ? (byte) 1 : (byte) 0);
            dest.writeByte(this.has_in_proc_apply ? (byte) 1 : (byte) 0);
            dest.writeString(this.pay_channel);
            dest.writeLong(this.created_at);
            dest.writeLong(this.updated_at);
            dest.writeString(this.mask_card_no);
            dest.writeString(this.last4_card_no);
        }

        /**
         * The constructor reads values in writer order. master and has_in_proc_apply are both
         * single bytes, so reading them in swapped order would not fail. It would silently give
         * the master value to has_in_proc_apply, and the other way round.
         */
        protected BankInfo(Parcel in) {
            this.id = in.readString();
            this.uid = in.readLong();
            this.bank_name = in.readString();
            this.bank_serial = in.readString();
            this.trade_no = in.readString();
            this.master = in.readByte() != 0;
            this.has_in_proc_apply = in.readByte() != 0;
            this.pay_channel = in.readString();
            this.created_at = in.readLong();
            this.updated_at = in.readLong();
            this.mask_card_no = in.readString();
            this.last4_card_no = in.readString();
        }

        /**
         * The outer reader passes this CREATOR to createTypedArrayList, because writeTypedList
         * does not store class names.
         */
        public static final Parcelable.Creator<BankInfo> CREATOR = new Parcelable.Creator<BankInfo>() {
            @Override
            public BankInfo createFromParcel(Parcel source) {
                return new BankInfo(source);
            }

            @Override
            public BankInfo[] newArray(int size) {
                return new BankInfo[size];
            }
        };

        /**
         * One payment mode of a card. if_open is a boxed Boolean in memory but is carried as a
         * single byte in a parcel.
         */
        public static class PayCapitalMode implements Parcelable {

            public String capital_mode;
            public String capital_mode_name;
            public String comment;
            public String telephone;
            public String icon;
            public Boolean if_open;

            public PayCapitalMode() {
            }

            protected PayCapitalMode(Parcel in) {
                this.capital_mode = in.readString();
                this.capital_mode_name = in.readString();
                this.comment = in.readString();
                this.telephone = in.readString();
                this.icon = in.readString();
                // Because the byte is compared with 0, if_open is never null after unparcelling.
                this.if_open = in.readByte() != 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.capital_mode);
                dest.writeString(this.capital_mode_name);
                dest.writeString(this.comment);
                dest.writeString(this.telephone);
                dest.writeString(this.icon);
                dest.writeByte(this.if_open ? (byte) 1 : (byte) 0);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<PayCapitalMode> CREATOR = new Creator<PayCapitalMode>() {
                @Override
                public PayCapitalMode createFromParcel(Parcel in) {
                    return new PayCapitalMode(in);
                }

                @Override
                public PayCapitalMode[] newArray(int size) {
                    return new PayCapitalMode[size];
                }
            };
        }
    }

    public BankListRsp() {
    }

    protected BankListRsp(Parcel in) {
        this.msg = in.readString();
        // On the read side the false byte cannot tell a null from a real false, so multi_account
        // is never null after a round trip.
        this.multi_account = in.readByte() != 0;
        // createTypedArrayList returns null when the written list was null (count -1). Otherwise
        // it builds a new ArrayList through BankInfo.CREATOR. It must run for list and then for
        // bankcard_list, the same order used by writeToParcel.
        this.list = in.createTypedArrayList(BankInfo.CREATOR);
        this.bankcard_list = in.createTypedArrayList(BankInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        // A null multi_account is written as false.
        dest.writeByte(Boolean.TRUE.equals(this.multi_account) ? (byte) 1 : (byte) 0);
        // writeTypedList writes a count and then each element through its own writeToParcel, with
        // no class name. That is why the reader must name BankInfo.CREATOR explicitly.
        dest.writeTypedList(this.list);
        dest.writeTypedList(this.bankcard_list);
    }

    public static final Parcelable.Creator<BankListRsp> CREATOR = new Parcelable.Creator<BankListRsp>() {
        @Override
        public BankListRsp createFromParcel(Parcel source) {
            return new BankListRsp(source);
        }

        @Override
        public BankListRsp[] newArray(int size) {
            return new BankListRsp[size];
        }
    };
}
