/*
 * Holds one reminder notice read by Gson: an id, text content, a time window, a link text and
 * path, and flags for closing, enabling and deletion. Only the id, the content, the link and the
 * close flag have getters.
 */
package com.sollenex.xueying.trade.model;

import com.google.gson.annotations.Expose;

/**
 * 提醒信息
 */

public class ReminderMessage {

    @Expose
    private long notifyId;
    @Expose
    private String content;
    @Expose
    private long startTime;
    @Expose
    private long endTime;
    @Expose
    private String urlText;
    @Expose
    private String urlPath;
    @Expose
    private boolean closeEnabled;
    @Expose
    private boolean enabled;
    @Expose
    private boolean deleted;

    public long getNotifyId() {
        return notifyId;
    }

    public String getContent() {
        return content;
    }

    public String getUrlText() {
        return urlText;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    /**
     * Builds a one-line dump of every field and quotes the string fields. A null content prints as
     * 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ReminderMessage{" +
                "notifyId=" + notifyId +
                ", content='" + content + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", urlText='" + urlText + '\'' +
                ", urlPath='" + urlPath + '\'' +
                ", closeEnabled=" + closeEnabled +
                ", enabled=" + enabled +
                ", deleted=" + deleted +
                "}";
    }

}
