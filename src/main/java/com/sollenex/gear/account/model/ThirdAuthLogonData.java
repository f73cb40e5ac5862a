/*
 * Collects the result of a third-party sign-in through setters: login source, OAuth user and token
 * data, union id, nickname and avatar. None of its fields carry @Expose, so a Gson instance that
 * skips unexposed fields would drop them all.
 */
package com.sollenex.gear.account.model;

public class ThirdAuthLogonData {
    private String loginSource;
    private long oAuthExpiresIn;
    private String unionId;
    private String oAuthUserId;
    private String oAuthAccessToken;
    private String thirdPartyName; //微信或QQ或微博昵称
    private String headImage; //微信或QQ或微博头像

    public String getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    /**
     * The expiry, union id, OAuth user id and access token have setters only; within this class
     * only toString reads them back.
     */
    public void setOAuthExpiresIn(long OAuthExpiresIn) {
        this.oAuthExpiresIn = OAuthExpiresIn;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setOAuthUserId(String OAuthUserId) {
        this.oAuthUserId = OAuthUserId;
    }

    public void setOAuthAccessToken(String OAuthAccessToken) {
        this.oAuthAccessToken = OAuthAccessToken;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * Prints all seven fields, including the setter-only ones.
     */
    @Override
    public String toString() {
        return "ThirdAuthLogonData{" +
            "loginSource='" + loginSource + '\'' +
            ", oAuthExpiresIn=" + oAuthExpiresIn +
            ", unionId='" + unionId + '\'' +
            ", oAuthUserId='" + oAuthUserId + '\'' +
            ", oAuthAccessToken='" + oAuthAccessToken + '\'' +
            ", thirdPartyName='" + thirdPartyName + '\'' +
            ", headImage='" + headImage + '\'' +
            '}';
    }
}
