package com.sollenex.android.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as kept in a LoginResult (and stored with it as JSON).
 */
public class User {

    public enum Gender {
        MALE, FEMALE, UNKNOW
    }

    public boolean anonymous;
    @SerializedName("id")
    private long userId;
    private int type;
    private boolean verifiedRealName;
    private String screenName;
    private String description;
    private String domain;
    private Gender gender;
    private String province;
    private String city;
    private String location;
    private String blogUrl;
    private String photoDomain;
    private String profileImageUrl;
    private String profileLargeImageUrl;
    private String profileOriginImageUrl;
    private int followersCount;
    private int friendsCount;
    private int statusesCount;
    private int stocksCount;
    private long createdAt;
    private int favouritesCount;
    private int cubeCount;
    private boolean verified;
    private UserVerifyType verifyType;
    private String verifiedDescription;
    private int step;
    private boolean following;
    private boolean followMe;
    private String recommend;
    private String recommendReason;
    private int commonCount;
    private int stockStatusCount;
    private String remark;
    private boolean blocking;
    private int blockStatus;
    private String pinyinRemark;
    private String pinyinScreenName;
    private String telephone;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVerifiedRealName(boolean verifiedRealName) {
        this.verifiedRealName = verifiedRealName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBlogUrl(String blogUrl) {
        this.blogUrl = blogUrl;
    }

    public void setPhotoDomain(String photoDomain) {
        this.photoDomain = photoDomain;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setProfileLargeImageUrl(String profileLargeImageUrl) {
        this.profileLargeImageUrl = profileLargeImageUrl;
    }

    public String getProfileOriginImageUrl() {
        return profileOriginImageUrl;
    }

    public void setProfileOriginImageUrl(String profileOriginImageUrl) {
        this.profileOriginImageUrl = profileOriginImageUrl;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public void setStatusesCount(int statusesCount) {
        this.statusesCount = statusesCount;
    }

    public void setStocksCount(int stocksCount) {
        this.stocksCount = stocksCount;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFavouritesCount(int favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public void setCubeCount(int cubeCount) {
        this.cubeCount = cubeCount;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setVerifyType(UserVerifyType verifyType) {
        this.verifyType = verifyType;
    }

    public void setVerifiedDescription(String verifiedDescription) {
        this.verifiedDescription = verifiedDescription;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public void setCommonCount(int commonCount) {
        this.commonCount = commonCount;
    }

    public void setStockStatusCount(int stockStatusCount) {
        this.stockStatusCount = stockStatusCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setBlockStatus(int blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setPinyinRemark(String pinyinRemark) {
        this.pinyinRemark = pinyinRemark;
    }

    public void setPinyinScreenName(String pinyinScreenName) {
        this.pinyinScreenName = pinyinScreenName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
