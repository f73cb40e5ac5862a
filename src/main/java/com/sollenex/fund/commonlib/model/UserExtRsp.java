/*
 * Read-only holder of the extended user data: every field is private, with a getter and no setter,
 * so values come only from deserialization.
 */
package com.sollenex.fund.commonlib.model;

/**
 * The user's extended data: identity, contact, identity card photos and the states of the
 * qualified investor checks (0 not verified; other values as the server sends them).
 */
public class UserExtRsp {
    private String realname;
    private String idcard;
    private String email;
    private String address;
    /**
     * A primitive long, so it reads 0 when the reply omits it.
     */
    private long idcardExpireAt;
    private String idcardPhotoUrls;
    /**
     * The status fields are primitive ints, so a status the reply omits reads 0, the same as not
     * verified, and the two cases cannot be told apart.
     */
    private int assetCertifyStatus;
    private int investExperienceStatus;
    /**
     * Each zg field is kept apart from the field with the same name without the prefix and is read
     * through its own getter.
     */
    private int zgAssetCertifyStatus;
    private int zgInvestExperienceStatus;
    private int investorStatus;
    private int zgInvestorStatus;
    private int idcardVerifyStatus;
    private int contractStatus;

    public String getRealname() {
        return realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public long getIdcardExpireAt() {
        return idcardExpireAt;
    }

    public String getIdcardPhotoUrls() {
        return idcardPhotoUrls;
    }

    public int getAssetCertifyStatus() {
        return assetCertifyStatus;
    }

    public int getInvestExperienceStatus() {
        return investExperienceStatus;
    }

    public int getZgAssetCertifyStatus() {
        return zgAssetCertifyStatus;
    }

    public int getZgInvestExperienceStatus() {
        return zgInvestExperienceStatus;
    }

    public int getInvestorStatus() {
        return investorStatus;
    }

    public int getZgInvestorStatus() {
        return zgInvestorStatus;
    }

    public int getIdcardVerifyStatus() {
        return idcardVerifyStatus;
    }

    public int getContractStatus() {
        return contractStatus;
    }
}
