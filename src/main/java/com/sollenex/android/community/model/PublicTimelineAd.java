/*
 * Holds one ad's fields as Gson reads them from an entry's JSON; every field has a getter only.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An ad of the public timeline.
 */
public class PublicTimelineAd {

    /**
     * The JSON key id is stored as adId.
     */
    @Expose
    @SerializedName("id")
    private long adId;
    @Expose
    private String title;
    @Expose
    private String description;
    /**
     * getImages returns this same array, so a change a caller makes to it changes the ad's array;
     * the field is null when the JSON has no images.
     */
    @Expose
    private String[] images;
    @Expose
    private boolean highlight;
    @Expose
    private String tag;
    @Expose
    private String advertiser;
    @Expose
    @SerializedName("target_url")
    private String targetUrl;

    public PublicTimelineAd() {
    }

    public long getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String[] getImages() {
        return images;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public String getTag() {
        return tag;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

}
