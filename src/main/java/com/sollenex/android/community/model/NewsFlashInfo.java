package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;
import java.util.Date;

/**
 * One item of the 7x24 news flash list: its text, time, counts, the status it is and the page it
 * opens.
 */
public class NewsFlashInfo {

    private long id;
    private long status_id;
    private String text;
    private String target;
    private Date created_at;
    private int reply_count;
    private int share_count;
    @SerializedName("is_important")
    private boolean isImportant;

    public long getId() {
        return id;
    }

    public long getStatus_id() {
        return status_id;
    }

    public String getText() {
        return text;
    }

    public String getTarget() {
        return target;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public int getReply_count() {
        return reply_count;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public boolean isImportant() {
        return isImportant;
    }
}
