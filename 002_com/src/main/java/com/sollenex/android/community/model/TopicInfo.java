package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A topic of a special: title, description, picture and the picture's height-to-width ratio.
 */
public class TopicInfo {

    @Expose
    private long topicId;
    @Expose
    private String topicTitle;
    @Expose
    private String topicDescription;
    @Expose
    private String topicPic;
    @Expose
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
