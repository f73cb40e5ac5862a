/*
 * Builds a User from one JSON object of the old API, key by key. A value is copied only when its
 * key is present and not JSON null, so missing keys leave the User's defaults. Gender strings map
 * to the enum, and a nested "recent_statuses" array is handed to StatusParser. Because parseObject
 * delegates to parseUser, the AbstractParser entry points and direct callers of parseUser get the
 * same User.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the old API. Each field is copied only when its key is present and not null.
 */
public class UserParser extends AbstractParser<User> {

    @Override
    public User parseObject(JSONObject json) throws JSONException {
        return parseUser(json);
    }

    /**
     * The cast is unchecked because AbstractParser.parse(JSONArray) returns a raw Group.
     */
    @SuppressWarnings("unchecked")
    public User parseUser(JSONObject json) throws JSONException {
        User user = new User();
        // getLong also takes a numeric string; a value that is not a number throws JSONException
        // and ends the parse.
        if (hasKeyAndValueNotNull(json, "id")) {
            user.setUserId(json.getLong("id"));
        }
        if (hasKeyAndValueNotNull(json, "screen_name")) {
            user.setScreenName(json.getString("screen_name"));
        }
        // "m" is male, "f" female; anything else leaves it unknown.
        if (hasKeyAndValueNotNull(json, "gender")) {
            String gender = json.getString("gender");
            // Matching ignores case, so "M" and "F" count as well.
            if ("m".equalsIgnoreCase(gender)) {
                user.setGender(User.Gender.MALE);
            } else if ("f".equalsIgnoreCase(gender)) {
                user.setGender(User.Gender.FEMALE);
            }
        }
        if (hasKeyAndValueNotNull(json, "province")) {
            user.setProvince(json.getString("province"));
        }
        if (hasKeyAndValueNotNull(json, "city")) {
            user.setCity(json.getString("city"));
        }
        if (hasKeyAndValueNotNull(json, "description")) {
            user.setDescription(json.getString("description"));
        }
        if (hasKeyAndValueNotNull(json, "domain")) {
            user.setDomain(json.getString("domain"));
        }
        if (hasKeyAndValueNotNull(json, "followers_count")) {
            user.setFollowersCount(json.getInt("followers_count"));
        }
        if (hasKeyAndValueNotNull(json, "friends_count")) {
            user.setFriendsCount(json.getInt("friends_count"));
        }
        // The key read is "status_count", and it is stored as statusesCount.
        if (hasKeyAndValueNotNull(json, "status_count")) {
            user.setStatusesCount(json.getInt("status_count"));
        }
        if (hasKeyAndValueNotNull(json, "stocks_count")) {
            user.setStocksCount(json.getInt("stocks_count"));
        }
        if (hasKeyAndValueNotNull(json, "stock_status_count")) {
            user.setStockStatusCount(json.getInt("stock_status_count"));
        }
        if (hasKeyAndValueNotNull(json, "common_count")) {
            user.setCommonCount(json.getInt("common_count"));
        }
        if (hasKeyAndValueNotNull(json, "profile_image_url")) {
            user.setProfileImageUrl(json.getString("profile_image_url"));
        }
        if (hasKeyAndValueNotNull(json, "profile_large_image_url")) {
            user.setProfileLargeImageUrl(json.getString("profile_large_image_url"));
        }
        if (hasKeyAndValueNotNull(json, "recommend")) {
            user.setRecommend(json.getString("recommend"));
        }
        // The recommend reason is stored as recExtraMsg.
        if (hasKeyAndValueNotNull(json, "recommend_reason")) {
            user.setRecExtraMsg(json.getString("recommend_reason"));
        }
        // getJSONArray throws if the value is not an array. Inside the array, AbstractParser skips
        // any element that is not an object, so ["x", {...}] yields a Group holding one Status.
        if (hasKeyAndValueNotNull(json, "recent_statuses")) {
            user.setRecentStatus((Group<Status>) new StatusParser().parse(json.getJSONArray("recent_statuses")));
        }
        if (hasKeyAndValueNotNull(json, "remark")) {
            user.setRemark(json.getString("remark"));
        }
        if (hasKeyAndValueNotNull(json, "telephone")) {
            user.setTelephone(json.getString("telephone"));
        }
        if (hasKeyAndValueNotNull(json, "verified_description")) {
            user.setVerifiedDescription(json.getString("verified_description"));
        }
        if (hasKeyAndValueNotNull(json, "verified_type")) {
            user.setVerifyType(json.getInt("verified_type"));
        }
        // The four flags are read with getBoolean, which also takes the strings "true" and "false"
        // in any case.
        if (hasKeyAndValueNotNull(json, "blocking")) {
            user.setBlocking(json.getBoolean("blocking"));
        }
        if (hasKeyAndValueNotNull(json, "follow_me")) {
            user.setFollowMe(json.getBoolean("follow_me"));
        }
        if (hasKeyAndValueNotNull(json, "following")) {
            user.setFollowing(json.getBoolean("following"));
        }
        if (hasKeyAndValueNotNull(json, "verified")) {
            user.setVerified(json.getBoolean("verified"));
        }
        return user;
    }
}
