package com.sollenex.android.community.model;

import com.zalrino.messageplatform.data.SystemEvent;

import java.util.Comparator;
import java.util.Date;

/**
 * A chat message as the app shows and stores it. type: 0 plain, 1 view, 3 card, 4 image, 7 system,
 * 8-13 view kinds. status: -1 failed, 0 sent, 1 sending, 4 read, 5 uploading.
 */
public class BizMessage {

    /** Oldest first; messages of the same time by sequence. */
    public static final Comparator<BizMessage> COMPARATOR = new Comparator<BizMessage>() {
        @Override
        public int compare(BizMessage a, BizMessage b) {
            int byTime = Long.compare(a.createdAt == null ? 0 : a.createdAt.getTime(),
                    b.createdAt == null ? 0 : b.createdAt.getTime());
            return byTime != 0 ? byTime : Long.compare(a.sequence, b.sequence);
        }
    };

    private long id;
    private long taldId;
    private long sequence;
    public int type;
    private int status;
    private Integer hintStatus;
    private String text;
    private String summary;
    private long fromId;
    private long toId;
    private boolean fromGroup;
    private boolean toGroup;
    public boolean isGroup;
    public Date createdAt;
    private SystemEvent systemEvent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaldId() {
        return taldId;
    }

    public void setTaldId(long taldId) {
        this.taldId = taldId;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getHintStatus() {
        return hintStatus;
    }

    public void setHintStatus(Integer hintStatus) {
        this.hintStatus = hintStatus;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public boolean isFromGroup() {
        return fromGroup;
    }

    public void setFromGroup(boolean fromGroup) {
        this.fromGroup = fromGroup;
    }

    public boolean isToGroup() {
        return toGroup;
    }

    public void setToGroup(boolean toGroup) {
        this.toGroup = toGroup;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public SystemEvent getSystemEvent() {
        return systemEvent;
    }

    public void setSystemEvent(SystemEvent systemEvent) {
        this.systemEvent = systemEvent;
    }

    /** Sent by the user of this id (not relayed by a group). */
    public boolean isByMyself(long uid) {
        return !fromGroup && fromId == uid;
    }

    /** The user's own message that could not be sent. */
    public boolean isFailed(long uid) {
        return isByMyself(uid) && status == -1;
    }
}
