/*
 * Read-only holder that Gson fills with a recommended topic's title, reason, image and link, the
 * image coming from the img_url key. With no setters, missing keys stay null.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recommended topic of the timeline.
 */
public class TopicRecommend {

    @Expose
    private String title;
    @Expose
    private String reason;
    @Expose
    @SerializedName("img_url")
    private String imgUrl;
    @Expose
    private String url;

    public TopicRecommend() {
    }

    public String getTitle() {
        return title;
    }

    public String getReason() {
        return reason;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

}
