package com.zalrino.messageplatform.data;

import com.google.gson.Gson;

import java.util.List;

/**
 * Event part of a system message: its type, a text and the users it concerns. Stored as JSON
 * (SystemEventConverter) in the message table.
 */
public class SystemEvent {

    private static final Gson GSON = new Gson();

    private SystemEventType type;
    private String text;
    private List<Long> participantsIds;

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

    public List<Long> getParticipantsIds() {
        return participantsIds;
    }

    public void setParticipantsIds(List<Long> participantsIds) {
        this.participantsIds = participantsIds;
    }
}
