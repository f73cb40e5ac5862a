package com.zalrino.messageplatform.data;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * Event part of a system message: its type, a text, the users it concerns and its attachment (the
 * values of a group event, keyed by AttachmentAttribute names). Stored as JSON
 * (SystemEventConverter) in the message table.
 */
public class SystemEvent {

    /** The keys of a group event's attachment. */
    public enum AttachmentAttribute {
        JOIN_GROUP_INVITER,
        JOIN_GROUP_INVITEES,
        LEAVE_GROUP_OPERATOR,
        LEAVE_GROUP_TARGETS,
        DISMISS_GROUP_OPERATOR,
        UPDATE_GROUP_OPERATOR,
        UPDATE_GROUP_NAME
    }

    private static final Gson GSON = new Gson();

    private SystemEventType type;
    private String text;
    private List<Long> participantsIds;
    /** Read by Gson, whose numbers in it are Doubles. */
    private Map<String, Object> attachment;

    public static SystemEvent fromJson(String json) {
        return GSON.fromJson(json, SystemEvent.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public SystemEventType getType() {
        return type;
    }

    public void setType(SystemEventType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttachment() {
        return attachment;
    }

    public List<Long> getParticipantsIds() {
        return participantsIds;
    }

    public void setParticipantsIds(List<Long> participantsIds) {
        this.participantsIds = participantsIds;
    }
}
