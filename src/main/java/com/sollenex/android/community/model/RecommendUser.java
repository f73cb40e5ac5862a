/*
 * Describes a recommended user, filled by Gson from JSON and passed between Android components as
 * a Parcelable. It also keeps three avatar URLs (small, large and original) that carry no @Expose.
 * parseUrls computes them lazily from profileImageUrl and photoDomain the first time a getter
 * finds its value empty. The parcel carries only userId, screenName, photoDomain, profileImageUrl,
 * recommendReason and the following flag, so the cached URLs are rebuilt on demand from the two
 * parcelled source fields.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecommendUser implements Parcelable {
    @Expose
    @SerializedName("id")
    private long userId;

    @Expose
    private String screenName;

    @Expose
    private String photoDomain;

    @Expose
    private String profileImageUrl;

    @Expose
    private boolean following;

    @Expose
    private String description;

    @Expose
    private ArrayList<UserVerifiedType> verifiedInfos;

    @Expose
    private long recommendStrategyId;

    /**
     * Reading accepts either recommend_reason or reason as the key, while writing JSON always uses
     * recommend_reason.
     */
    @Expose
    @SerializedName(value="recommend_reason", alternate={"reason"})
    private String recommendReason;

    private String profileSmallImageUrl;
    private String profileLargeImageUrl;
    private String profileOriginImageUrl;

    public RecommendUser(long userId, boolean following) {
        this.userId = userId;
        this.following = following;
    }

    public RecommendUser(long userId, String screenName, String profileImageUrl, boolean following, String description) {
        this.userId = userId;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
        this.following = following;
        this.description = description;
    }


    /**
     * The read order must stay in step with writeToParcel, so the two methods have to change
     * together.
     */
    protected RecommendUser(Parcel in) {
        userId = in.readLong();
        screenName = in.readString();
        photoDomain = in.readString();
        profileImageUrl = in.readString();
        recommendReason = in.readString();
        following = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(screenName);
        dest.writeString(photoDomain);
        dest.writeString(profileImageUrl);
        dest.writeString(recommendReason);
        dest.writeInt(following ? 1 : 0);
    }

    public long getRecommendStrategyId() {
        return recommendStrategyId;
    }
    public void setRecommendStrategyId(long recommendStrategyId) {
        this.recommendStrategyId = recommendStrategyId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<UserVerifiedType> getVerifiedInfos() {
        return verifiedInfos;
    }

    public void setVerifiedInfos(ArrayList<UserVerifiedType> verifiedInfos) {
        this.verifiedInfos = verifiedInfos;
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

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public static final Creator<RecommendUser> CREATOR = new Creator<RecommendUser>() {
        @Override
        public RecommendUser createFromParcel(Parcel in) {
            return new RecommendUser(in);
        }

        @Override
        public RecommendUser[] newArray(int size) {
            return new RecommendUser[size];
        }
    };

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * An empty or null cached value triggers parseUrls, which fills all three sizes at once. If
     * profileImageUrl is empty the result stays null, and the parse is retried on every call.
     */
    public String getProfileSmallImageUrl() {
        if (TextUtils.isEmpty(profileSmallImageUrl)) {
            parseUrls();
        }
        return profileSmallImageUrl;
    }

    public void setProfileSmallImageUrl(String profileSmallImageUrl) {
        this.profileSmallImageUrl = profileSmallImageUrl;
    }

    public String getProfileLargeImageUrl() {
        if (TextUtils.isEmpty(profileLargeImageUrl)) {
            parseUrls();
        }
        return profileLargeImageUrl;
    }

    public void setProfileLargeImageUrl(String profileLargeImageUrl) {
        this.profileLargeImageUrl = profileLargeImageUrl;
    }

    public String getProfileOriginImageUrl() {
        if (TextUtils.isEmpty(profileOriginImageUrl)) {
            parseUrls();
        }
        return profileOriginImageUrl;
    }

    public void setProfileOriginImageUrl(String profileOriginImageUrl) {
        this.profileOriginImageUrl = profileOriginImageUrl;
    }

    /**
     * Derives the three avatar URLs from profileImageUrl, which may hold one path or a
     * comma-separated list of variants.
     */
    private void parseUrls() {
        if (TextUtils.isEmpty(profileImageUrl)) {
            return;
        }

        // A null domain is replaced by an empty string in the field itself, so later formatting
        // never inserts the text null.
        if (TextUtils.isEmpty(photoDomain)) {
            photoDomain = "";
        }

        // split drops trailing empty strings, so an input such as "," yields zero entries and
        // nothing is set.
        String[] urls = profileImageUrl.split(",");

        // A single entry is treated as the base path. With photoDomain D and entry a.jpg the
        // results are Da.jpg!50x50.png, Da.jpg!180x180.png and Da.jpg. The domain is prefixed here
        // even when the entry is already an absolute URL.
        if (urls.length == 1) {
            setProfileSmallImageUrl(String.format("%s%s!50x50.png", photoDomain, urls[0]));
            setProfileLargeImageUrl(String.format("%s%s!180x180.png", photoDomain, urls[0]));
            setProfileOriginImageUrl(String.format("%s%s", photoDomain, urls[0]));
            return;
        }

        if (urls.length > 0) {

            // Each entry is sorted by substring: 50x50 goes to small, 180x180 to large, and any
            // entry without ! to original. An entry with ! but neither size is ignored, and a
            // later entry of the same kind overwrites an earlier one. A kind with no entry stays
            // unset, so its getter reparses on each call; for example D with a.jpg!50x50.png,a.jpg
            // leaves large unset.
            for (String url : urls) {
                String prefix = photoDomain;
                // absolute URLs need no domain prefix
                if (url.matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")) {
                    prefix = "";
                }

                if (url.contains("50x50")) { // small
                    setProfileSmallImageUrl(prefix + url);
                } else if (url.contains("180x180")) { // large
                    setProfileLargeImageUrl(prefix + url);
                } else if (!url.contains("!")) { // original
                    setProfileOriginImageUrl(prefix + url);
                }
            }
        }
    }
}
