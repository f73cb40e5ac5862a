/*
 * Flattens a card's JSON payload into public fields for a portfolio-style card. It parses
 * card.data into a Gson JsonObject once and reads each key with a presence and JSON-null check.
 * Most strings fall back to an empty string, while gain falls back to 0 and the follow flag falls
 * back to null. Gradient colours, style name and close time come from an optional nested style
 * object or key and stay null when missing.
 */
package com.sollenex.android.community.timeline.data;

import android.util.Log;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.business.community.model.Card;

public class CubeCardData {

    public String startColor;
    public String endColor;
    public String photoDomain;
    public String name;
    public String symbol;
    public boolean spSymbol;
    public String tag;
    public String market;
    public float totalGain;
    public String ownerName;
    public String ownerProfileImageUrl;
    public String followerCount;
    public Boolean following;
    public String closedAt;

    public String styleName;

    public CubeCardData(Card card) {
        // Requires card.data to hold a JSON object; a null result would make the following has()
        // calls throw.
        JsonObject data = GsonProvider.getGson().fromJson(card.data, JsonObject.class);
        Log.e("CubeCardData", "data=" + data);
        // Colour and style name are read only when "style" is an object, so a string or array
        // there leaves all three fields null.
        if (data.has("style") && data.get("style").isJsonObject()) {
            JsonObject style = data.get("style").getAsJsonObject();
            if (style.has("color0") && !style.get("color0").isJsonNull()) {
                startColor = style.get("color0").getAsString();
            }
            if (style.has("color1") && !style.get("color1").isJsonNull()) {
                endColor = style.get("color1").getAsString();
            }
            if (style.has("name") && !style.get("name").isJsonNull()) {
                styleName = style.get("name").getAsString();
            }
        }
        // closedAt stays null when absent, unlike the other string fields, which default to "".
        if (data.has("closed_at") && !data.get("closed_at").isJsonNull()) {
            closedAt = data.get("closed_at").getAsString();
        }
        photoDomain = data.has("photo_domain") && !data.get("photo_domain").isJsonNull() ?
                data.get("photo_domain").getAsString() : "";
        name = data.has("name") && !data.get("name").isJsonNull() ?
                data.get("name").getAsString() : "";
        symbol = data.has("symbol") && !data.get("symbol").isJsonNull() ?
                data.get("symbol").getAsString() : "";
        // Safe on missing data because symbol defaults to "". For example, "SP1001" gives true and
        // "" gives false.
        spSymbol = symbol.startsWith("SP");
        tag = data.has("tag") && !data.get("tag").isJsonNull() ?
                data.get("tag").getAsString() : "";
        market = data.has("market") && !data.get("market").isJsonNull() ?
                data.get("market").getAsString() : "";
        // getAsFloat throws NumberFormatException if the value is a non-numeric string.
        totalGain = data.has("total_gain") && !data.get("total_gain").isJsonNull() ?
                data.get("total_gain").getAsFloat() : 0;
        ownerName = data.has("owner_name") && !data.get("owner_name").isJsonNull() ?
                data.get("owner_name").getAsString() : "";
        ownerProfileImageUrl = data.has("owner_profile_image_url") && !data.get("owner_profile_image_url").isJsonNull() ?
                data.get("owner_profile_image_url").getAsString() : "";
        followerCount = data.has("follower_count") && !data.get("follower_count").isJsonNull() ?
                data.get("follower_count").getAsString() : "";
        // A boxed Boolean, so null can mean the follow state is unknown, as distinct from false.
        following = data.has("following") && !data.get("following").isJsonNull() ?
                data.get("following").getAsBoolean() : null;
    }
}
