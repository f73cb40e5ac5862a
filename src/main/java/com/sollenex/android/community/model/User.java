/*
 * Models a community user that Gson reads from the API's snake_case keys and that is handed
 * between screens as a Parcelable. Besides the exposed API fields, it keeps unexposed local fields
 * for display: pinyin sort keys, a list item type and flags, and three avatar URLs. The getters
 * derive those URLs lazily from profileImageUrl and photoDomain through parseUrls. The Parcel
 * constructor and writeToParcel share one field order that includes the derived avatar URLs, so a
 * parcelled user keeps whatever was already derived.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.model.SnowBallType;
import java.util.ArrayList;
import java.util.List;

/**
 * A user of the community: profile, counts, follow state and verified flags. Read from the API
 * with Gson; passed between screens as a Parcelable.
 */
public class User implements Parcelable, SnowBallType {

    /**
     * Mapped from the API's id key. Talk.from(User) takes it as the talk id, and takes
     * getScreenName and getProfileDefaultImageUrl as the talk's name and picture.
     */
    @Expose
    @SerializedName("id")
    private long userId;
    @Expose
    @SerializedName("screen_name")
    private String screenName;
    @Expose
    private String remark;
    @Expose
    private String description;
    @Expose
    private String province;
    @Expose
    private String city;
    @Expose
    private Gender gender;
    @Expose
    private String domain;
    /**
     * The prefix that parseUrls puts before relative avatar entries; null counts as no prefix.
     */
    @Expose
    @SerializedName("photo_domain")
    private String photoDomain;
    /**
     * Changing this after an avatar getter has run does not refresh the derived URLs. Each getter
     * parses only while its own field is empty, so the earlier result stays.
     */
    @Expose
    @SerializedName("profile_image_url")
    private String profileImageUrl;
    @Expose
    private int type;
    @Expose
    private boolean verified;
    @Expose
    @SerializedName("verified_description")
    private String verifiedDescription;
    @Expose
    @SerializedName("new_verified_description")
    private String newVerifiedDescription;
    @Expose
    @SerializedName("verified_real_name")
    private boolean verifiedRealName;
    /**
     * May be null when the key is absent; writeTypedList records a null list and
     * createTypedArrayList reads it back as null.
     */
    @Expose
    @SerializedName("verified_flags")
    private ArrayList<UserVerifiedType> verifiedFlags;
    @Expose
    @SerializedName("followers_count")
    private int followersCount;
    @Expose
    @SerializedName("friends_count")
    private int friendsCount;
    @Expose
    @SerializedName("status_count")
    private int statusesCount;
    @Expose
    @SerializedName("stocks_count")
    private int stocksCount;
    @Expose
    @SerializedName("cube_count")
    private int cubeCount;
    @Expose
    @SerializedName("stock_status_count")
    private int stockStatusCount;
    @Expose
    private boolean following;
    @Expose
    @SerializedName("follow_me")
    private boolean followMe;
    @Expose
    private boolean blocking;
    @Expose
    @SerializedName("block_status")
    private int blockStatus;
    /**
     * Filled from recommend_reason or from reason. If both keys are present, Gson keeps whichever
     * comes last in the JSON.
     */
    @Expose
    @SerializedName(value = "recommend_reason", alternate = {"reason"})
    private String recommendReason;
    @Expose
    @SerializedName("trace_source")
    private String traceSource;
    @Expose
    @SerializedName("select_company_background")
    private String selectCompanyBackground;
    @Expose
    @SerializedName("select_company_banners")
    private List<SelectCompanyBanner> selectCompanyBanners;
    @Expose
    private String alphabets;
    @Expose
    private String location;
    @Expose
    @SerializedName("blog_url")
    private String blogUrl;
    /**
     * Kept as the raw long from created_at; nothing here converts it to a date.
     */
    @Expose
    @SerializedName("created_at")
    private long createdAt;
    @Expose
    @SerializedName("favourites_count")
    private int favouritesCount;
    @Expose
    @SerializedName("verify_type")
    private com.sollenex.business.community.model.UserVerifyType verifyType;
    @Expose
    private int step;
    @Expose
    private String recommend;
    @Expose
    @SerializedName("common_count")
    private int commonCount;
    @Expose
    private String telephone;
    /**
     * Public and exposed, so Gson reads it like the other fields, while code reads and writes it
     * directly instead of through accessors.
     */
    @Expose
    public boolean anonymous;
    private String pinyinRemark;
    private String pinyinScreenName;
    private int itemType;
    private boolean showTitle;
    private boolean showFollowedButton;
    /**
     * Caches the default-size avatar URL. Empty means not yet derived, and the getter then calls
     * parseUrls. The large and origin fields below follow the same rule.
     */
    private String profileDefaultImageUrl;
    private String profileLargeImageUrl;
    private String profileOriginImageUrl;

    public User() {
    }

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getDomain() {
        return domain;
    }

    public String getPhotoDomain() {
        return photoDomain;
    }

    public void setPhotoDomain(String photoDomain) {
        this.photoDomain = photoDomain;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getVerifiedDescription() {
        return verifiedDescription;
    }

    public void setVerifiedDescription(String verifiedDescription) {
        this.verifiedDescription = verifiedDescription;
    }

    public String getNewVerifiedDescription() {
        return newVerifiedDescription;
    }

    public boolean isVerifiedRealName() {
        return verifiedRealName;
    }

    public void setVerifiedRealName(boolean verifiedRealName) {
        this.verifiedRealName = verifiedRealName;
    }

    public ArrayList<UserVerifiedType> getVerifiedFlags() {
        return verifiedFlags;
    }

    public void setVerifiedFlags(ArrayList<UserVerifiedType> verifiedFlags) {
        this.verifiedFlags = verifiedFlags;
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

    public int getCubeCount() {
        return cubeCount;
    }

    public void setCubeCount(int cubeCount) {
        this.cubeCount = cubeCount;
    }

    public int getStockStatusCount() {
        return stockStatusCount;
    }

    public void setStockStatusCount(int stockStatusCount) {
        this.stockStatusCount = stockStatusCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean getFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public int getBlockStatus() {
        return blockStatus;
    }

    public void setBlockStatus(int blockStatus) {
        this.blockStatus = blockStatus;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public String getTraceSource() {
        return traceSource;
    }

    public String getSelectCompanyBackground() {
        return selectCompanyBackground;
    }

    public List<SelectCompanyBanner> getSelectCompanyBanners() {
        return selectCompanyBanners;
    }

    public String getAlphabets() {
        return alphabets;
    }

    public void setAlphabets(String alphabets) {
        this.alphabets = alphabets;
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

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowFollowedButton() {
        return showFollowedButton;
    }

    public void setShowFollowedButton(boolean showFollowedButton) {
        this.showFollowedButton = showFollowedButton;
    }

    /**
     * A non-empty value stored here stops getProfileDefaultImageUrl from deriving one, while null
     * or empty lets it derive again on the next read.
     */
    public void setProfileDefaultImageUrl(String profileDefaultImageUrl) {
        this.profileDefaultImageUrl = profileDefaultImageUrl;
    }

    public void setProfileLargeImageUrl(String profileLargeImageUrl) {
        this.profileLargeImageUrl = profileLargeImageUrl;
    }

    public void setProfileOriginImageUrl(String profileOriginImageUrl) {
        this.profileOriginImageUrl = profileOriginImageUrl;
    }

    /**
     * The avatar URLs are derived from profileImageUrl (one path, or several comma-separated
     * paths or URLs) and photoDomain on first read, as RecommendUser does. A single path gets the
     * size suffixes appended; of several entries, 50x50 is the default size, 180x180 the large one
     * and an entry without "!" the original. Absolute URLs get no domain in front.
     */
    private void parseUrls() {
        // Without a source, the three URL fields keep their current values, so the getters return
        // null unless a setter stored something.
        if (TextUtils.isEmpty(profileImageUrl)) {
            return;
        }
        // A missing domain becomes the empty string so that String.format does not insert the text
        // null.
        String domain = photoDomain == null ? "" : photoDomain;
        String[] urls = profileImageUrl.split(",");
        // Single entry: with domain D and path p.jpg, this yields default Dp.jpg!50x50.png, large
        // Dp.jpg!180x180.png and origin Dp.jpg. Only the multi-entry branch below checks for
        // absolute URLs.
        if (urls.length == 1) {
            profileDefaultImageUrl = String.format("%s%s!50x50.png", domain, urls[0]);
            profileLargeImageUrl = String.format("%s%s!180x180.png", domain, urls[0]);
            profileOriginImageUrl = String.format("%s%s", domain, urls[0]);
            return;
        }
        // Several entries: p.jpg!50x50.png,p.jpg!180x180.png,p.jpg with domain D sets default
        // Dp.jpg!50x50.png, large Dp.jpg!180x180.png and origin Dp.jpg. A later match overwrites
        // an earlier one. An entry containing "!" but neither size is skipped, leaving its URL
        // unset.
        for (String url : urls) {
            String prefix = url.matches("(?:ftp://|https://|http://|www\\.).*") ? "" : domain;
            // 50x50 is tested before 180x180, and contains matches anywhere in the entry, so an
            // entry with 150x150 also counts as the default size.
            if (url.contains("50x50")) {
                profileDefaultImageUrl = prefix + url;
            } else if (url.contains("180x180")) {
                profileLargeImageUrl = prefix + url;
            } else if (!url.contains("!")) {
                profileOriginImageUrl = prefix + url;
            }
        }
    }

    public String getProfileDefaultImageUrl() {
        // Parses again on every call while this stays empty, for example when the list has no
        // 50x50 entry. Each parse also rewrites the other fields it matches.
        if (TextUtils.isEmpty(profileDefaultImageUrl)) {
            parseUrls();
        }
        return profileDefaultImageUrl;
    }

    public String getProfileLargeImageUrl() {
        // Same lazy derivation as the default size, keyed on the large field being empty.
        if (TextUtils.isEmpty(profileLargeImageUrl)) {
            parseUrls();
        }
        return profileLargeImageUrl;
    }

    public String getProfileOriginImageUrl() {
        // Same lazy derivation, keyed on the origin field; a list without an entry lacking "!"
        // leaves this empty.
        if (TextUtils.isEmpty(profileOriginImageUrl)) {
            parseUrls();
        }
        return profileOriginImageUrl;
    }

    /**
     * The avatar at 100px width: the original image with the 100x100 size suffix. Null without
     * an original image.
     */
    public String getProfileImageWidth_100() {
        // Derives the original URL first if needed. For example, origin Dp.jpg gives
        // Dp.jpg!100x100.png.
        String origin = getProfileOriginImageUrl();
        if (TextUtils.isEmpty(origin)) {
            // Returns the empty origin unchanged, whether it is null or the empty string.
            return origin;
        }
        return origin + "!100x100.png";
    }

    public boolean getVerifiedRealName() {
        return verifiedRealName;
    }

    public String getLocation() {
        return location;
    }

    public String getBlogUrl() {
        return blogUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getFavouritesCount() {
        return favouritesCount;
    }

    public boolean getVerified() {
        return verified;
    }

    public com.sollenex.business.community.model.UserVerifyType getVerifyType() {
        return verifyType;
    }

    public int getStep() {
        return step;
    }

    public boolean getFollowMe() {
        return followMe;
    }

    public String getRecommend() {
        return recommend;
    }

    public int getCommonCount() {
        return commonCount;
    }

    public boolean getBlocking() {
        return blocking;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Gson maps "m" to MALE and "f" to FEMALE. UNKNOW has no alternate name and matches only its
     * own name, and any other string gives null. The parcel stores the ordinal, so the constant
     * order is part of that format.
     */
    public enum Gender {
        @SerializedName("m") MALE, @SerializedName("f") FEMALE, UNKNOW
    }

    /**
     * A banner of a selected company's profile: its image and the link it opens.
     */
    public static class SelectCompanyBanner implements Parcelable {
        @Expose
        private String banner;
        @Expose
        private String link;

        /**
         * The only constructor, reading banner then link in the order writeToParcel writes them.
         */
        protected SelectCompanyBanner(Parcel in) {
            banner = in.readString();
            link = in.readString();
        }

        public String getBanner() {
            return banner;
        }

        public String getLink() {
            return link;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(banner);
            dest.writeString(link);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * User's Parcel constructor uses this through createTypedArrayList to rebuild the banner
         * list.
         */
        public static final Creator<SelectCompanyBanner> CREATOR = new Creator<SelectCompanyBanner>() {
            @Override
            public SelectCompanyBanner createFromParcel(Parcel in) {
                return new SelectCompanyBanner(in);
            }

            @Override
            public SelectCompanyBanner[] newArray(int size) {
                return new SelectCompanyBanner[size];
            }
        };
    }

    /**
     * Reads the fields in exactly writeToParcel's order and types: strings with readString,
     * booleans as one byte where nonzero is true, and lists as typed lists. Adding, removing or
     * moving a field on one side only would shift every later read.
     */
    protected User(Parcel in) {
        userId = in.readLong();
        screenName = in.readString();
        remark = in.readString();
        description = in.readString();
        province = in.readString();
        city = in.readString();
        // -1 marks a null gender; any other value indexes Gender.values(), so 1 gives FEMALE.
        int genderIndex = in.readInt();
        gender = genderIndex == -1 ? null : Gender.values()[genderIndex];
        domain = in.readString();
        photoDomain = in.readString();
        profileImageUrl = in.readString();
        type = in.readInt();
        verified = in.readByte() != 0;
        verifiedDescription = in.readString();
        newVerifiedDescription = in.readString();
        verifiedRealName = in.readByte() != 0;
        // Rebuilt through UserVerifiedType's CREATOR, and a null list written by writeTypedList
        // comes back null.
        verifiedFlags = in.createTypedArrayList(UserVerifiedType.CREATOR);
        followersCount = in.readInt();
        friendsCount = in.readInt();
        statusesCount = in.readInt();
        stocksCount = in.readInt();
        cubeCount = in.readInt();
        stockStatusCount = in.readInt();
        following = in.readByte() != 0;
        followMe = in.readByte() != 0;
        blocking = in.readByte() != 0;
        blockStatus = in.readInt();
        recommendReason = in.readString();
        traceSource = in.readString();
        selectCompanyBackground = in.readString();
        selectCompanyBanners = in.createTypedArrayList(SelectCompanyBanner.CREATOR);
        alphabets = in.readString();
        pinyinRemark = in.readString();
        pinyinScreenName = in.readString();
        itemType = in.readInt();
        showTitle = in.readByte() != 0;
        showFollowedButton = in.readByte() != 0;
        // The derived avatar URLs travel too, so the receiving side need not parse again. URLs
        // that were never derived arrive null and are derived on first read.
        profileDefaultImageUrl = in.readString();
        profileLargeImageUrl = in.readString();
        profileOriginImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(screenName);
        dest.writeString(remark);
        dest.writeString(description);
        dest.writeString(province);
        dest.writeString(city);
        // Writes the ordinal of the gender, or -1 for null, which the Parcel constructor reads
        // back.
        dest.writeInt(gender == null ? -1 : gender.ordinal());
        dest.writeString(domain);
        dest.writeString(photoDomain);
        dest.writeString(profileImageUrl);
        dest.writeInt(type);
        dest.writeByte(verified ? (byte) 1 : (byte) 0);
        dest.writeString(verifiedDescription);
        dest.writeString(newVerifiedDescription);
        dest.writeByte(verifiedRealName ? (byte) 1 : (byte) 0);
        // writeTypedList writes the size and then each banner through its own writeToParcel, or a
        // marker for a null list.
        dest.writeTypedList(verifiedFlags);
        dest.writeInt(followersCount);
        dest.writeInt(friendsCount);
        dest.writeInt(statusesCount);
        dest.writeInt(stocksCount);
        dest.writeInt(cubeCount);
        dest.writeInt(stockStatusCount);
        dest.writeByte(following ? (byte) 1 : (byte) 0);
        dest.writeByte(followMe ? (byte) 1 : (byte) 0);
        dest.writeByte(blocking ? (byte) 1 : (byte) 0);
        dest.writeInt(blockStatus);
        dest.writeString(recommendReason);
        dest.writeString(traceSource);
        dest.writeString(selectCompanyBackground);
        dest.writeTypedList(selectCompanyBanners);
        dest.writeString(alphabets);
        dest.writeString(pinyinRemark);
        dest.writeString(pinyinScreenName);
        dest.writeInt(itemType);
        dest.writeByte(showTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(showFollowedButton ? (byte) 1 : (byte) 0);
        dest.writeString(profileDefaultImageUrl);
        dest.writeString(profileLargeImageUrl);
        dest.writeString(profileOriginImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild a User from a Parcel, such as an intent extra, and to create
     * arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
