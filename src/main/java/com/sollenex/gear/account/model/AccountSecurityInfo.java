/*
 * Holds a user's account security state: whether a password is set, and for email, phone and four
 * third-party accounts a bound flag plus the bound address or display name, with a phone area
 * code. Every field carries @Expose, so a Gson instance that excludes unexposed fields still maps
 * all of them. With no @SerializedName, each JSON key follows the field name under the Gson naming
 * policy. Each flag and its matching string are set separately, and nothing here keeps them in
 * step.
 */
package com.sollenex.gear.account.model;

import com.google.gson.annotations.Expose;

/**
 * 用户帐号信息类
 */
public class AccountSecurityInfo {
    @Expose
    private String email;   //绑定的邮箱，可能未绑定
    @Expose
    private boolean hasSetPassword;    //是否设置了密码
    @Expose
    private boolean isEmailBound;   //是否绑定了邮箱
    @Expose
    private boolean isPhoneBound;   //绑定手机
    @Expose
    private String telephone;    //绑定的手机号
    @Expose
    private boolean isWBBound;      //绑定新浪微博
    @Expose
    private String wbName;      //绑定的新浪微博昵称
    @Expose
    private boolean isQQBound;  //绑定QQ
    @Expose
    private String qqName;  //绑定的QQ昵称
    @Expose
    private boolean isWCBound;  //绑定微信
    @Expose
    private String wcName;  //绑定的微信昵称
    @Expose
    private boolean isAPBound;  //绑定支付宝
    @Expose
    private String apName;  //绑定的支付宝账户名
    /**
     * Has only a setter here, so within this class areaCode is written but never read back.
     */
    @Expose
    private String areaCode;

    /**
     * Uses a get prefix, unlike the is-style accessors of the other flags.
     */
    public boolean getHasSetPassword() {
        return hasSetPassword;
    }

    public void setHasSetPassword(boolean hasSetPassword) {
        this.hasSetPassword = hasSetPassword;
    }

    public boolean isEmailBound() {
        return isEmailBound;
    }

    public void setEmailBound(boolean emailBound) {
        isEmailBound = emailBound;
    }

    public boolean isPhoneBound() {
        return isPhoneBound;
    }

    public void setPhoneBound(boolean phoneBound) {
        isPhoneBound = phoneBound;
    }

    public boolean isWBBound() {
        return isWBBound;
    }

    public void setWBBound(boolean WBBound) {
        isWBBound = WBBound;
    }

    public boolean isQQBound() {
        return isQQBound;
    }

    public void setQQBound(boolean QQBound) {
        isQQBound = QQBound;
    }

    public boolean isWCBound() {
        return isWCBound;
    }

    public void setWCBound(boolean WCBound) {
        isWCBound = WCBound;
    }

    public boolean isAPBound() {
        return isAPBound;
    }

    public void setAPBound(boolean APBound) {
        isAPBound = APBound;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Changes only the address; isEmailBound keeps its value until setEmailBound is called.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getWbName() {
        return wbName;
    }

    public void setWbName(String wbName) {
        this.wbName = wbName;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getWcName() {
        return wcName;
    }

    public void setWcName(String wcName) {
        this.wcName = wcName;
    }

    public String getApName() {
        return apName;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
