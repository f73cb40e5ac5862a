/*
 * Holds a user's account profile and moves it between components as a Parcelable: identity, trade
 * flags, masked copies of personal data and an online timeout. Boolean and Long fields are
 * wrappers, so they can be null even where they default to false; isPromise and isPdfPromise turn
 * null into false. The Parcel constructor and writeToParcel keep the same field order. promise,
 * pbf_promise and if_tax are not parceled, so a rebuilt copy holds their defaults.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable, Cloneable {
    private String createdAt;
    private Long id;
    private String createdIp;
    private String idcard;
    /**
     * These defaults apply to the no-arg and id constructors; the full constructor and the Parcel
     * constructor can store null here.
     */
    private Boolean openTrade = false;
    private Boolean setTradePwd = false;
    private String password;
    private String realname;
    private String risk;
    private String snow;
    private String telephone;
    private String tradeAccountNo;
    private String tradePassword;
    private String uid;
    private String updatedAt;
    private String mask_idcard;
    public String risk_msg;
    /**
     * Public wrapper fields, reachable directly as well as through isPromise, isPdfPromise and
     * their setters.
     */
    public Boolean promise = false;
    public Boolean pbf_promise = false;
    private String mask_realname;
    private String mask_telephone;

    private Boolean setPwd = false; //是否是老用户
    private Boolean risk_status = false; //风险承受能力测评
    /**
     * Returns false for null, so callers can unbox the result without a null check.
     */
    public Boolean isPromise() {
        if (promise == null) {
            return false;
        }

        return promise;
    }

    /**
     * Reads pbf_promise; setPdfPromise writes the same field.
     */
    public Boolean isPdfPromise() {
        if (pbf_promise == null) {
            return false;
        }

        return pbf_promise;
    }

    public void setPromise(Boolean promise) {
        this.promise = promise;
    }

    public void setPdfPromise(Boolean pdfPromise) {
        this.pbf_promise = pdfPromise;
    }

    /**
     * Not a parameter of the full constructor, so it stays false unless setIf_tax is called on
     * this instance.
     */
    private boolean if_tax;

    @Override
    public Object clone() {
        // super.clone copies each field reference, so the copy shares its strings and byte arrays
        // with this object. The catch cannot fire because the class implements Cloneable; if it
        // did, null would be returned.
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {

        }
        return o;
    }

    /**
     * 15 × 60 × 1000 = 900,000 ms; the L suffix makes the product a long before boxing.
     */
    private Long onlineTime = 15L * 60 * 1000;//默认15分钟

    public Long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(Long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public Account() {

    }

    protected Account(Parcel in) {
        createdAt = in.readString();
        // readValue returns the boxed value or null, matching writeValue, so a null id survives
        // the round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
        createdIp = in.readString();
        idcard = in.readString();
        openTrade = (Boolean) in.readValue(Boolean.class.getClassLoader());
        setTradePwd = (Boolean) in.readValue(Boolean.class.getClassLoader());
        password = in.readString();
        realname = in.readString();
        risk = in.readString();
        snow = in.readString();
        telephone = in.readString();
        tradeAccountNo = in.readString();
        tradePassword = in.readString();
        uid = in.readString();
        updatedAt = in.readString();
        mask_idcard = in.readString();
        mask_realname = in.readString();
        mask_telephone = in.readString();
        setPwd = (Boolean) in.readValue(Boolean.class.getClassLoader());
        risk_status = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // createByteArray pairs with writeByteArray and gives null when null was written.
        mask_idcard_save = in.createByteArray();
        mask_telephone_save = in.createByteArray();
        // risk_msg sits between mask_telephone_save and mask_realname_save because writeToParcel
        // writes it there; write order, not declaration order, governs.
        risk_msg = in.readString();
        mask_realname_save = in.createByteArray();
        // Read as a primitive long, matching writeLong, which unboxes onlineTime when writing.
        onlineTime = in.readLong();
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public boolean isIf_tax() {
        return if_tax;
    }

    public void setIf_tax(boolean if_tax) {
        this.if_tax = if_tax;
    }


    /**
     * Sets only id; the other fields keep their initial values, such as openTrade false and
     * onlineTime 900,000.
     */
    public Account(Long id) {
        this.id = id;
    }

    /**
     * Each parameter is assigned as given, nulls included. risk_msg, promise, pbf_promise, if_tax
     * and onlineTime are not parameters and keep their initial values.
     */
    public Account(String createdAt, Long id, String createdIp, String idcard, Boolean openTrade, Boolean setTradePwd, String password, String realname, String risk, String snow, String telephone, String tradeAccountNo, String tradePassword, String uid, String updatedAt, String mask_idcard, String mask_realname, String mask_telephone, Boolean setPwd, Boolean risk_status, byte[] mask_idcard_save, byte[] mask_telephone_save, byte[] mask_realname_save) {
        this.createdAt = createdAt;
        this.id = id;
        this.createdIp = createdIp;
        this.idcard = idcard;
        this.openTrade = openTrade;
        this.setTradePwd = setTradePwd;
        this.password = password;
        this.realname = realname;
        this.risk = risk;
        this.snow = snow;
        this.telephone = telephone;
        this.tradeAccountNo = tradeAccountNo;
        this.tradePassword = tradePassword;
        this.uid = uid;
        this.updatedAt = updatedAt;
        this.mask_idcard = mask_idcard;
        this.mask_realname = mask_realname;
        this.mask_telephone = mask_telephone;
        this.setPwd = setPwd;
        this.risk_status = risk_status;
        this.mask_idcard_save = mask_idcard_save;
        this.mask_telephone_save = mask_telephone_save;
        this.mask_realname_save = mask_realname_save;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreatedIp() {
        return createdIp;
    }

    public void setCreatedIp(String createdIp) {
        this.createdIp = createdIp;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    /**
     * May be null when set through the full constructor, a Parcel or setOpenTrade(null), so
     * unboxing it needs care.
     */
    public Boolean getOpenTrade() {
        return openTrade;
    }

    public void setOpenTrade(Boolean openTrade) {
        this.openTrade = openTrade;
    }

    public Boolean getSetTradePwd() {
        return setTradePwd;
    }

    public void setSetTradePwd(Boolean setTradePwd) {
        this.setTradePwd = setTradePwd;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRisk() {
        return risk;
    }

    public void setRisk(String risk) {
        this.risk = risk;
    }

    public String getSnow() {
        return snow;
    }

    public void setSnow(String snow) {
        this.snow = snow;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTradeAccountNo() {
        return tradeAccountNo;
    }

    public void setTradeAccountNo(String tradeAccountNo) {
        this.tradeAccountNo = tradeAccountNo;
    }

    public String getTradePassword() {
        return tradePassword;
    }

    public void setTradePassword(String tradePassword) {
        this.tradePassword = tradePassword;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getMask_idcard() {
        return mask_idcard;
    }

    public void setMask_idcard(String mask_idcard) {
        this.mask_idcard = mask_idcard;
    }

    public String getMask_realname() {
        return mask_realname;
    }

    public void setMask_realname(String mask_realname) {
        this.mask_realname = mask_realname;
    }

    public String getMask_telephone() {
        return mask_telephone;
    }

    public void setMask_telephone(String mask_telephone) {
        this.mask_telephone = mask_telephone;
    }

    public Boolean getSetPwd() {
        return setPwd;
    }

    public void setSetPwd(Boolean setPwd) {
        this.setPwd = setPwd;
    }

    public Boolean getRisk_status() {
        return risk_status;
    }

    public void setRisk_status(Boolean risk_status) {
        this.risk_status = risk_status;
    }

    /**
     * Returns the stored array itself, so a caller's changes show in this object; the setters
     * likewise keep the array passed in.
     */
    public byte[] getMask_idcard_save() {
        return mask_idcard_save;
    }

    public void setMask_idcard_save(byte[] mask_idcard_save) {
        this.mask_idcard_save = mask_idcard_save;
    }

    public byte[] getMask_telephone_save() {
        return mask_telephone_save;
    }

    public void setMask_telephone_save(byte[] mask_telephone_save) {
        this.mask_telephone_save = mask_telephone_save;
    }

    public byte[] getMask_realname_save() {
        return mask_realname_save;
    }

    public void setMask_realname_save(byte[] mask_realname_save) {
        this.mask_realname_save = mask_realname_save;
    }

    /**
     * Declared after the methods that use them; their place in the file does not affect the parcel
     * layout, which writeToParcel alone fixes.
     */
    private byte[] mask_idcard_save;
    private byte[] mask_telephone_save;
    private byte[] mask_realname_save;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must match a read at the same position in the Parcel constructor; writeValue
        // is used for wrapper fields so null can be written.
        dest.writeString(createdAt);
        dest.writeValue(id);
        dest.writeString(createdIp);
        dest.writeString(idcard);
        dest.writeValue(openTrade);
        dest.writeValue(setTradePwd);
        dest.writeString(password);
        dest.writeString(realname);
        dest.writeString(risk);
        dest.writeString(snow);
        dest.writeString(telephone);
        dest.writeString(tradeAccountNo);
        dest.writeString(tradePassword);
        dest.writeString(uid);
        dest.writeString(updatedAt);
        dest.writeString(mask_idcard);
        dest.writeString(mask_realname);
        dest.writeString(mask_telephone);
        dest.writeValue(setPwd);
        dest.writeValue(risk_status);
        dest.writeByteArray(mask_idcard_save);
        dest.writeByteArray(mask_telephone_save);
        dest.writeString(risk_msg);
        dest.writeByteArray(mask_realname_save);
        dest.writeLong(onlineTime);
    }
}
