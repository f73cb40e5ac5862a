/*
 * Holds a user profile parsed by Gson and derives avatar URLs from it. The avatar URL fields can
 * arrive directly, or be built from one comma-separated profile_image_url string. The two avatar
 * getters parse that string lazily whenever their own field is still null, filling the default,
 * large and original URLs and prefixing photoDomain to relative paths. Both getters map the shared
 * default-avatar path to null. Fields without private are reachable from other classes in the
 * package.
 */
package com.sollenex.gear.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo2 {
    /* 用户基本id */
    @Expose long id;
    /* 用户是否是匿名用户 */
    @Expose boolean anonymous;
    /* 用户昵称 */
    @Expose String screenName;
    /* 用户头像地址，域名 */
    @Expose String photoDomain;
    @Expose private String profileDefaultImageUrl;
    @Expose private String profileLargeImageUrl;
    @Expose private String profileOriginImageUrl;
    @Expose @SerializedName("profile_image_url") private String profileImageUrls;     //多个头像图片地址
    /* 用户创建时间 */
    @Expose long createdAt;
    /* 用户信息更新时间 */
    @Expose long updateTime;
    /* 登录时间 */
    @Expose long loginTime;
    /* 是否同事（直播间取自房间详情） */
    @Expose boolean isColleague;

    /**
     * Only read while the derived field a getter needs is still null, so a value set after the
     * URLs were built is not parsed.
     */
    public void setProfileImageUrls(String profileImageUrls) {
        this.profileImageUrls = profileImageUrls;
    }

    public long getId() {
        return id;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isColleague() {
        return isColleague;
    }

    public void setColleague(boolean colleague) {
        isColleague = colleague;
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

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getProfileDefaultImageUrl() {
        if (profileDefaultImageUrl == null && profileImageUrls != null) {
            buildProfileImageUrls(profileImageUrls);
        }

        // The shared default avatar comes back as null, the same as having no avatar.
        if (profileDefaultImageUrl != null && profileDefaultImageUrl.contains("community/default/avatar.png")) {
            return null;
        }

        return profileDefaultImageUrl;
    }

    public String getProfileLargeImageUrl() {
        if (profileLargeImageUrl == null && profileImageUrls != null) {
            buildProfileImageUrls(profileImageUrls);
        }

        if (profileLargeImageUrl != null && profileLargeImageUrl.contains("community/default/avatar.png")) {
            return null;
        }

        return profileLargeImageUrl;
    }

    private void buildProfileImageUrls(String imageUrlsStr) {
        String[] imageUrls = imageUrlsStr.split(",");
        String domain;

        // A single entry is a base path and the sizes come from appended suffixes: photoDomain D
        // and entry u.jpg give Du.jpg!50x50.png, Du.jpg!180x180.png and Du.jpg.
        if (imageUrls.length == 1) {
            domain = photoDomain;
            //如果是HTTP地址则不需要进行domain拼接
            if (imageUrls[0].matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")) {
                domain = "";
            }
            profileDefaultImageUrl = String.format("%s%s!50x50.png", domain, imageUrls[0]);
            profileLargeImageUrl = String.format("%s%s!180x180.png", domain, imageUrls[0]);
            profileOriginImageUrl = String.format("%s%s", domain, imageUrls[0]);
        } else {
            // Input made only of commas splits to an empty array, so nothing is set.
            if (imageUrls.length > 0) {
                for (String imageUrl : imageUrls) {
                    domain = photoDomain;
                    //如果是HTTP地址则不需要进行domain拼接
                    if (imageUrl.matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")) {
                        domain = "";
                    }

                    // Here entries are already sized: each goes to the field whose size it names,
                    // a later match overwrites an earlier one, and an entry with ! but no known
                    // size is ignored.
                    if (imageUrl.contains("50x50")) {
                        profileDefaultImageUrl = domain + imageUrl;
                    } else if (imageUrl.contains("180x180")) {
                        profileLargeImageUrl = domain + imageUrl;
                    } else if (!imageUrl.contains("!")) {
                        profileOriginImageUrl = domain + imageUrl;
                    }
                }
            }
        }
    }
}
