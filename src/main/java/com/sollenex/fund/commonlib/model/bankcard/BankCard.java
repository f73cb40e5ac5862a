/*
 * Mutable bank-card record with plain accessors, a shallow clone and hand-written Parcelable
 * support. writeToParcel and the Parcel constructor both walk id, uid, bank_name, bank_serial,
 * trade_no, pay_channel, mask_card_no, the two sign_channel strings and finally the byte array. A
 * new field must be added at the same position in both, or every later value is read into the
 * wrong field. CREATOR sends unparcelling to the protected constructor.
 */
package com.sollenex.fund.commonlib.model.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCard implements Parcelable, Cloneable {

    private Long id;
    private String uid;
    private String bank_name;//银行名称
    private String bank_serial;//银行标识
    private String trade_no;
    private String pay_channel;
    private String mask_card_no;
    /**
     * The array is stored by reference, so the getter, the setter and the constructor all share
     * one array with the caller and do not copy it.
     */
    private byte[] mask_card_no_save;
    /**
     * sign_channel_txt and sign_channel_url have getters but no setters, and no constructor sets
     * them, including the full one. Within this class they only get values from a parcel.
     */
    private String sign_channel_txt;
    private String sign_channel_url;

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = (BankCard) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public BankCard() {
    }

    public BankCard(Long id) {
        this.id = id;
    }

    public BankCard(Long id, String uid, String bank_name, String bank_serial, String trade_no, String pay_channel, String mask_card_no, byte[] mask_card_no_save) {
        this.id = id;
        this.uid = uid;
        this.bank_name = bank_name;
        this.bank_serial = bank_serial;
        this.trade_no = trade_no;
        this.pay_channel = pay_channel;
        this.mask_card_no = mask_card_no;
        this.mask_card_no_save = mask_card_no_save;
    }

    public Long getId() {
        return id;
    }

    public String getSign_channel_txt() {
        return sign_channel_txt;
    }

    public String getSign_channel_url() {
        return sign_channel_url;
    }
    public void setId( Long id){
        this.id = id;
    }
    public String getUid() {
        return uid;
    }
    public void setUid( String  uid){
        this.uid = uid;
    }
    public String getBank_name() {
        return bank_name;
    }
    public void setBank_name( String  bank_name){
        this.bank_name = bank_name;
    }
    public String getBank_serial() {
        return bank_serial;
    }
    public void setBank_serial( String  bank_serial){
        this.bank_serial = bank_serial;
    }
    public String getTrade_no() {
        return trade_no;
    }
    public void setTrade_no( String  trade_no){
        this.trade_no = trade_no;
    }
    public String getPay_channel() {
        return pay_channel;
    }
    public void setPay_channel( String  pay_channel){
        this.pay_channel = pay_channel;
    }
    public String getMask_card_no() {
        return mask_card_no;
    }
    public void setMask_card_no( String  mask_card_no){
        this.mask_card_no = mask_card_no;
    }
    public byte[] getMask_card_no_save() {
        return mask_card_no_save;
    }
    public void setMask_card_no_save( byte[]  mask_card_no_save){
        this.mask_card_no_save = mask_card_no_save;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue is used instead of writeLong so that a null id survives: it writes a type tag
        // first, and readValue gives back null for a null tag.
        parcel.writeValue(this.id);
        parcel.writeString(this.uid);
        parcel.writeString(this.bank_name);
        parcel.writeString(this.bank_serial);
        parcel.writeString(this.trade_no);
        parcel.writeString(this.pay_channel);
        parcel.writeString(this.mask_card_no);
        parcel.writeString(this.sign_channel_txt);
        parcel.writeString(this.sign_channel_url);
        // A null array is written as length -1, and createByteArray turns that back into null, so
        // null and an empty array stay distinct.
        parcel.writeByteArray(mask_card_no_save);
    }

    public static final Creator<BankCard> CREATOR = new Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel parcel) {
            return new BankCard(parcel);
        }

        @Override
        public BankCard[] newArray(int i) {
            return new BankCard[i];
        }
    };

    protected BankCard(Parcel parcel) {
        // The cast holds because writeValue stored either a Long or a null tag at this position.
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
        this.uid = parcel.readString();
        this.bank_name = parcel.readString();
        this.bank_serial = parcel.readString();
        this.trade_no = parcel.readString();
        this.pay_channel = parcel.readString();
        this.mask_card_no = parcel.readString();
        this.sign_channel_txt = parcel.readString();
        this.sign_channel_url = parcel.readString();
        this.mask_card_no_save = parcel.createByteArray();
    }

}
