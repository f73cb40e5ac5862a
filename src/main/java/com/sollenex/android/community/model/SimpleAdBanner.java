/*
 * Gson builds a banner from JSON, mapping the key id to adId and link_url to linkUrl. With no
 * setters the values stay as parsed, and a missing id reads as 0.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A banner ad: its image and link.
 */
public class SimpleAdBanner {

    @Expose
    @SerializedName("id")
    private long adId;
    @Expose
    private String image;
    @Expose
    @SerializedName("link_url")
    private String linkUrl;

    public SimpleAdBanner() {
    }

    public long getAdId() {
        return adId;
    }

    public String getImage() {
        return image;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

}
