/*
 * Read-only holder that Gson fills from the snake_case topic_* keys. Nothing here sets the fields,
 * so an absent key leaves 0, null or 0.0.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A topic of a special: title, description, picture and the picture's height-to-width ratio.
 */
public class TopicInfo {

    @Expose
    @SerializedName("topic_id")
    private long topicId;
    @Expose
    @SerializedName("topic_title")
    private String topicTitle;
    @Expose
    @SerializedName("topic_description")
    private String topicDescription;
    @Expose
    @SerializedName("topic_pic")
    private String topicPic;
    /**
     * Stays 0.0 when the response lacks topic_pic_ratio, so callers that scale by it get zero.
     */
    @Expose
    @SerializedName("topic_pic_ratio")
    private double topicPicRatio;

    public TopicInfo() {
    }

    public long getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getTopicDescription() {
        return topicDescription;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public double getTopicPicRatio() {
        return topicPicRatio;
    }

}
