/*
 * A bound broker account, passed between Android components as a Parcelable, with its broker and
 * any Stock Connect accounts nested inside. The parcel constructor reads fields in the order
 * writeToParcel writes them: booleans as ints 1 or 0, the broker through TradeBroker's own parcel
 * code and the list through HKTradeableAccount.CREATOR. A change to one side must therefore be
 * mirrored in the other. The SDK checks compare sdkType with the two constants, so any other
 * value, or null, counts as a non-SDK account.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A bound broker account: tid names the broker, aid the account at that broker. An account that
 * trades through a broker's SDK carries sdkType "h5" or "native"; a temporary account is one the
 * user has opened in the SDK but not yet kept.
 */
public class TradeAccount implements Parcelable {
    /**
     * These are the only sdkType values the checks recognize; matching is case-sensitive, so "H5"
     * would not count.
     */
    public static final String SDK_TYPE_H5 = "h5";
    public static final String SDK_TYPE_NATIVE = "native";

    private String tid;
    private String aid;
    private String nickName;
    private String realAccountId;
    private String sdkType;
    private boolean temporary;
    private TradeBroker tradeBroker;
    private List<HKTradeableAccount> hkTradeableAccounts;

    public TradeAccount() {
    }

    protected TradeAccount(Parcel in) {
        tid = in.readString();
        aid = in.readString();
        nickName = in.readString();
        realAccountId = in.readString();
        sdkType = in.readString();
        // temporary is written as 1 or 0, so any value other than 1 reads back as false.
        temporary = in.readInt() == 1;
        // readParcelable needs a class loader to find TradeBroker's CREATOR; a broker written as
        // null by writeParcelable reads back as null.
        tradeBroker = in.readParcelable(TradeBroker.class.getClassLoader());
        // Reads the list with the element CREATOR, matching the writeTypedList call in
        // writeToParcel.
        hkTradeableAccounts = in.createTypedArrayList(HKTradeableAccount.CREATOR);
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealAccountId() {
        return realAccountId;
    }

    public void setRealAccountId(String realAccountId) {
        this.realAccountId = realAccountId;
    }

    public TradeBroker getTradeBroker() {
        return tradeBroker;
    }

    public void setTradeBroker(TradeBroker tradeBroker) {
        this.tradeBroker = tradeBroker;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public List<HKTradeableAccount> getHkTradeableAccounts() {
        return hkTradeableAccounts;
    }

    /** 平安证券账户 */
    public boolean isPA() {
        // The comparison is called on the constant, so a null tid gives false instead of throwing.
        return "PAMID".equals(getTid());
    }

    /**
     * True exactly when sdkType is "h5" or "native".
     */
    public boolean isSDKAccount() {
        return isSDKH5Account() || isSDKNativeAccount();
    }

    public boolean isSDKH5Account() {
        return SDK_TYPE_H5.equals(sdkType);
    }

    public boolean isSDKNativeAccount() {
        return SDK_TYPE_NATIVE.equals(sdkType);
    }

    /** A full account is bound; SemiTradeAccount, still being opened, is not. */
    public boolean isSuccessBondStatus() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(aid);
        dest.writeString(nickName);
        dest.writeString(realAccountId);
        dest.writeString(sdkType);
        dest.writeInt(temporary ? 1 : 0);
        dest.writeParcelable(tradeBroker, flags);
        dest.writeTypedList(hkTradeableAccounts);
    }

    public static final Creator<TradeAccount> CREATOR = new Creator<TradeAccount>() {
        @Override
        public TradeAccount createFromParcel(Parcel in) {
            return new TradeAccount(in);
        }

        @Override
        public TradeAccount[] newArray(int size) {
            return new TradeAccount[size];
        }
    };

    /**
     * 港股通账户: one per exchange (SHEX or SZEX) under the same broker account.
     */
    public static class HKTradeableAccount implements Parcelable {
        private String id;
        private String exchange;
        private boolean hkTradePrivilege;

        /**
         * Reads id, exchange and the privilege flag in the order writeToParcel writes them; a flag
         * value other than 1 reads back as false.
         */
        protected HKTradeableAccount(Parcel in) {
            id = in.readString();
            exchange = in.readString();
            hkTradePrivilege = in.readInt() == 1;
        }

        public String getId() {
            return id;
        }

        public String getExchange() {
            return exchange;
        }

        public boolean hasHkTradePrivilege() {
            return hkTradePrivilege;
        }

        /**
         * Exchange codes are matched exactly, so an account whose exchange is neither "SHEX" nor
         * "SZEX" returns false from both checks.
         */
        public boolean isSHExchange() {
            return "SHEX".equals(exchange);
        }

        public boolean isSZExchange() {
            return "SZEX".equals(exchange);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(exchange);
            dest.writeInt(hkTradePrivilege ? 1 : 0);
        }

        public static final Creator<HKTradeableAccount> CREATOR = new Creator<HKTradeableAccount>() {
            @Override
            public HKTradeableAccount createFromParcel(Parcel in) {
                return new HKTradeableAccount(in);
            }

            @Override
            public HKTradeableAccount[] newArray(int size) {
                return new HKTradeableAccount[size];
            }
        };
    }
}
