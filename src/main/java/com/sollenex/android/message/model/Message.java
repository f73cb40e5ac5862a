/*
 * A plain data holder with no logic of its own. Every field has one getter and one setter, and the
 * full constructor takes the fields in the same order they are declared.
 */
package com.sollenex.android.message.model;

import com.zalrino.messageplatform.data.SystemEvent;

import java.util.Date;

/**
 * A chat message as stored in the MESSAGE table by MessageDao (full constructor, getters and
 * setters of the stored fields). taldId is the id of the talk (user or group) it belongs to.
 */
public class Message {

    /**
     * The fields are stored independently: nothing here derives one from another, so whoever
     * builds a Message must keep isGroup, isFromGroup, isToGroup and the ids in agreement.
     */
    private long id;
    private long taldId;
    private long sequence;
    private int type;
    private int status;
    private String text;
    private String summary;
    private long fromId;
    private long toId;
    private boolean isFromGroup;
    private boolean isToGroup;
    private boolean isGroup;
    /**
     * May be null; nothing in this class gives it a default.
     */
    private Date createdAt;
    private SystemEvent systemEvent;
    private String eventText;
    private boolean isNotify;

    /**
     * Leaves numbers at 0, flags false and references null until the setters fill them.
     */
    public Message() {
    }

    /**
     * Many neighbouring parameters share a type (id, taldId and sequence are long; fromId and toId
     * are long; three booleans in a row), so two swapped arguments still compile and are stored in
     * the wrong fields.
     */
    public Message(long id,
            long taldId,
            long sequence,
            int type,
            int status,
            String text,
            String summary,
            long fromId,
            long toId,
            boolean isFromGroup,
            boolean isToGroup,
            boolean isGroup,
            Date createdAt,
            SystemEvent systemEvent,
            String eventText,
            boolean isNotify) {
        // Assignment keeps the caller's objects: createdAt holds the same Date the caller passed
        // in, so a later change to that Date also changes this message.
        this.id = id;
        this.taldId = taldId;
        this.sequence = sequence;
        this.type = type;
        this.status = status;
        this.text = text;
        this.summary = summary;
        this.fromId = fromId;
        this.toId = toId;
        this.isFromGroup = isFromGroup;
        this.isToGroup = isToGroup;
        this.isGroup = isGroup;
        this.createdAt = createdAt;
        this.systemEvent = systemEvent;
        this.eventText = eventText;
        this.isNotify = isNotify;
    }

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

    public boolean getIsFromGroup() {
        return isFromGroup;
    }

    public void setIsFromGroup(boolean isFromGroup) {
        this.isFromGroup = isFromGroup;
    }

    public boolean getIsToGroup() {
        return isToGroup;
    }

    public void setIsToGroup(boolean isToGroup) {
        this.isToGroup = isToGroup;
    }

    /**
     * Returns only the stored isGroup field; it is not worked out from isFromGroup or isToGroup.
     */
    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Like the constructor, this keeps the given Date by reference.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public SystemEvent getSystemEvent() {
        return systemEvent;
    }

    public void setSystemEvent(SystemEvent systemEvent) {
        this.systemEvent = systemEvent;
    }

    public String getEventText() {
        return eventText;
    }

    public void setEventText(String eventText) {
        this.eventText = eventText;
    }

    public boolean getIsNotify() {
        return isNotify;
    }

    /**
     * Like every setter here, this stores the value as given, with no check or conversion.
     */
    public void setIsNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }
}
