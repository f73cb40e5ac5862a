/*
 * Holds one tag topic as returned in JSON, mapped by Gson onto snake_case fields whose names
 * double as the JSON keys. Only pkInfo has an explicit @SerializedName, and it matches the field's
 * own name, so renaming any field here changes which JSON key it reads. The class has no behaviour
 * beyond getters, setters and a toString that prints every field.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagTopic {
    @Expose
    private String background_color;
    @Expose
    private String content;
    @Expose
    private int follower_count;
    @Expose
    private boolean following;
    @Expose
    private int hot;
    @Expose
    private long id;
    @Expose
    private String pic;
    @Expose
    @SerializedName("pkInfo")
    private List<PKInfo> pkInfo;
    @Expose
    private String reason;
    @Expose
    private String share_url;
    /**
     * Declared as a double, unlike the int counters beside it, so a fractional or very large JSON
     * number still parses; callers get a double from getStatus_count.
     */
    @Expose
    private double status_count;
    @Expose
    private String tag;

    public double getStatus_count() {
        return status_count;
    }

    public void setStatus_count(double status_count) {
        this.status_count = status_count;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<PKInfo> getPkInfo() {
        return pkInfo;
    }

    public void setPkInfo(List<PKInfo> pkInfo) {
        this.pkInfo = pkInfo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Wraps string fields in single quotes and prints numbers and booleans bare. A null string
        // prints as 'null', and pkInfo uses the list's own toString.
        return "TagTopic{" +
                "background_color='" + background_color + '\'' +
                ", content='" + content + '\'' +
                ", follower_count=" + follower_count +
                ", following=" + following +
                ", hot=" + hot +
                ", id=" + id +
                ", pic='" + pic + '\'' +
                ", pkInfo=" + pkInfo +
                ", reason='" + reason + '\'' +
                ", share_url='" + share_url + '\'' +
                ", status_count=" + status_count +
                ", tag='" + tag + '\'' +
                '}';
    }
}
