/*
 * Holds one community user as a plain bean that UserParser fills field by field from the old API's
 * JSON; each field keeps its Java default (0, false, null, or UNKNOWN for gender) when the JSON
 * lacks it. It travels between Android components as a Parcelable, writing and reading itself
 * through ParcelFields, so the write in writeToParcel and the read in CREATOR must stay matched.
 * getProfileImageWidth_100 derives a sized image url from profileImageUrl.
 */
package com.sollenex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the community: profile, counts, and how the logged-in user relates to them.
 */
public class User implements SnowBallType, Parcelable {
    /**
     * UNKNOWN is the starting value and the one UserParser leaves when the gender key is absent or
     * holds neither "m" nor "f".
     */
    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    private long userId;
    private String screenName;
    private Gender gender = Gender.UNKNOWN;
    private String province;
    private String city;
    private String description;
    private String domain;
    /**
     * These counts are 0 when the JSON left them out, so a 0 may mean either a real zero or a
     * value that was never sent.
     */
    private int followersCount;
    private int friendsCount;
    /**
     * UserParser fills this from the key "status_count".
     */
    private int statusesCount;
    private int stocksCount;
    private int stockStatusCount;
    private int commonCount;
    /**
     * getProfileImageWidth_100 cuts this url at its first comma; a null here makes that method
     * return null.
     */
    private String profileImageUrl;
    private String profileLargeImageUrl;
    private String recommend;
    /**
     * UserParser fills this from the key "recommend_reason".
     */
    private String recExtraMsg;
    /**
     * Null unless the JSON held "recent_statuses"; then it holds the object elements of that array
     * as parsed by StatusParser.
     */
    private Group<Status> recentStatus;
    private String remark;
    /**
     * UserParser does not fill pinyinRemark, pinyinScreenName, topDisscusStocks or oAuthUserId;
     * they stay at their defaults unless other code calls their setters.
     */
    private String pinyinRemark;
    private String pinyinScreenName;
    private String telephone;
    private String topDisscusStocks;
    private String verifiedDescription;
    private int verifyType;
    private long oAuthUserId;
    /**
     * These flags are false unless the JSON sent them.
     */
    private boolean blocking;
    private boolean followMe;
    private boolean following;
    private boolean verified;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getStatusesCount() {
        return statusesCount;
    }

    public void setStatusesCount(int statusesCount) {
        this.statusesCount = statusesCount;
    }

    public int getStocksCount() {
        return stocksCount;
    }

    public void setStocksCount(int stocksCount) {
        this.stocksCount = stocksCount;
    }

    public int getStockStatusCount() {
        return stockStatusCount;
    }

    public void setStockStatusCount(int stockStatusCount) {
        this.stockStatusCount = stockStatusCount;
    }

    public int getCommonCount() {
        return commonCount;
    }

    public void setCommonCount(int commonCount) {
        this.commonCount = commonCount;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getProfileLargeImageUrl() {
        return profileLargeImageUrl;
    }

    public void setProfileLargeImageUrl(String profileLargeImageUrl) {
        this.profileLargeImageUrl = profileLargeImageUrl;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getRecExtraMsg() {
        return recExtraMsg;
    }

    public void setRecExtraMsg(String recExtraMsg) {
        this.recExtraMsg = recExtraMsg;
    }

    public Group<Status> getRecentStatus() {
        return recentStatus;
    }

    public void setRecentStatus(Group<Status> recentStatus) {
        this.recentStatus = recentStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPinyinRemark() {
        return pinyinRemark;
    }

    public void setPinyinRemark(String pinyinRemark) {
        this.pinyinRemark = pinyinRemark;
    }

    public String getPinyinScreenName() {
        return pinyinScreenName;
    }

    public void setPinyinScreenName(String pinyinScreenName) {
        this.pinyinScreenName = pinyinScreenName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTopDisscusStocks() {
        return topDisscusStocks;
    }

    public void setTopDisscusStocks(String topDisscusStocks) {
        this.topDisscusStocks = topDisscusStocks;
    }

    public String getVerifiedDescription() {
        return verifiedDescription;
    }

    public void setVerifiedDescription(String verifiedDescription) {
        this.verifiedDescription = verifiedDescription;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public long getoAuthUserId() {
        return oAuthUserId;
    }

    public void setOAuthUserId(long oAuthUserId) {
        this.oAuthUserId = oAuthUserId;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * The profile image at 100 pixels wide: the image url with its size suffix, or the url itself
     * when it has none.
     */
    public String getProfileImageWidth_100() {
        if (profileImageUrl == null) {
            return null;
        }
        // Only the first comma counts: for "a.jpg,b,c" the result is "a.jpg!100x100.png"; with no
        // comma, indexOf gives -1 and the url is returned unchanged.
        int comma = profileImageUrl.indexOf(',');
        return comma >= 0 ? profileImageUrl.substring(0, comma) + "!100x100.png" : profileImageUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ParcelFields does the field-by-field write; CREATOR reads the fields back through the
        // same helper, given User.class.
        ParcelFields.write(this, dest);
    }

    /**
     * The Parcelable contract needs this public static CREATOR to rebuild a User from a parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return ParcelFields.read(User.class, source);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of the given size with every slot null, as the contract expects.
            return new User[size];
        }
    };
}
