/*
 * Holds one platform message as mutable fields with plain getters and setters, and derives a
 * one-line summary from whichever payload it carries. generateSummary checks the payload in a
 * fixed order: the system event first, then a JSON view, then a mark chosen by messageType.
 * MessageJsonUtil fills the fields through Gson by field name, so renaming a field changes which
 * server key it reads.
 */
package com.zalrino.messageplatform.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message as the platform carries it: ids of both ends, one payload by messageType (plain text,
 * view JSON, card or image bytes) and, for system messages, a SystemEvent.
 */
public class Message {

    private long messageId;
    private long sequenceId;
    private long fromId;
    private boolean fromGroup;
    private long toId;
    private boolean toGroup;
    private long timestamp;
    /**
     * Boxed, so a message whose JSON lacks this key keeps null rather than zero.
     */
    private Integer hintStatus;
    private MessageType messageType;
    private String plain;
    private String view;
    private byte[] card;
    private byte[] image;
    private SystemEvent systemEvent;

    public boolean isSystemMessage() {
        return systemEvent != null;
    }

    /**
     * One line for the talk list: the plain text, the view's title or text, or a mark for the
     * payload kind.
     */
    public String generateSummary() {
        if (isSystemMessage()) {
            // A system message never reaches the view or type checks; when its event has no text
            // it falls back to plain, which may itself be null.
            return systemEvent.getText() != null ? systemEvent.getText() : plain;
        }
        // Only a view starting with a brace is parsed, and title wins over text:
        // {"title":"A","text":"B"} gives A, while a view with neither key falls through to the
        // type mark.
        if (view != null && view.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(view);
                if (json.has("title")) {
                    return json.getString("title");
                }
                if (json.has("text")) {
                    return json.getString("text");
                }
            } catch (JSONException e) {
                // falls through to the mark of the payload kind
            }
        }
        // A message with no type, such as one whose JSON lacked messageType, summarises as the
        // empty string.
        if (messageType == null) {
            return "";
        }
        // VIEW has no case of its own, so a view message whose view gave no title or text gets the
        // default mark; PLAIN returns plain even when it is null.
        switch (messageType) {
            case PLAIN:
                return plain;
            case IMAGE:
                return "[图片]";
            case CARD:
                return "[卡片]";
            default:
                return "[消息]";
        }
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public boolean getFromGroup() {
        return fromGroup;
    }

    public void setFromGroup(boolean fromGroup) {
        this.fromGroup = fromGroup;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public boolean getToGroup() {
        return toGroup;
    }

    public void setToGroup(boolean toGroup) {
        this.toGroup = toGroup;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getHintStatus() {
        return hintStatus;
    }

    public void setHintStatus(Integer hintStatus) {
        this.hintStatus = hintStatus;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public byte[] getCard() {
        return card;
    }

    public void setCard(byte[] card) {
        this.card = card;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public SystemEvent getSystemEvent() {
        return systemEvent;
    }

    public void setSystemEvent(SystemEvent systemEvent) {
        this.systemEvent = systemEvent;
    }
}
