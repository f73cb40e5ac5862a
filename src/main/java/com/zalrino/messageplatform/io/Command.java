/*
 * Base of every unit the message connection exchanges. Each subclass passes its own Type to the
 * protected constructor, and the type never changes afterwards, so a receiver can switch on
 * getType() and cast to the matching class. Apart from the type, the nested classes are plain
 * holders whose fields keep Java defaults until set. description() gives the log text and
 * toString() returns it, so a subclass adds detail by overriding description alone.
 */
package com.zalrino.messageplatform.io;

import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of the message connection, in either direction. getType() tells which subclass it is.
 */
public abstract class Command {

    /**
     * REQUEST and RESPONSE are passed by Request and Response; each other value is passed by one
     * nested class below.
     */
    public enum Type {
        REQUEST,
        RESPONSE,
        DELIVER,
        TYPING,
        DELETE_MESSAGES,
        READ,
        READ_ALL,
        GET_MESSAGES_RESPONSE,
        GET_MESSAGE_SESSIONS_RESPONSE,
        GET_MESSAGE_SESSION_EXTS_RESPONSE,
        UPDATE_MESSAGE_SESSION,
        PING,
        QUOTE_PING,
        QUOTE_PONG
    }

    /**
     * Final and set only in the constructor, so a command keeps the type its class gave it.
     */
    private final Type type;

    /**
     * Protected, so only subclasses pick the type; Command itself is abstract.
     */
    protected Command(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Defaults to the type's enum name; QuotePong, Request and Response extend it, so a QuotePong
     * with timestamp 42 describes itself as QUOTE_PONG 42.
     */
    public String description() {
        return type.name();
    }

    @Override
    public String toString() {
        // Delegates to description() so that logging and string concatenation pick up the subclass
        // detail.
        return description();
    }

    /** Keep-alive of the connection. */
    public static class Ping extends Command {
        public Ping() {
            super(Type.PING);
        }
    }

    /** Heartbeat of the quote server, answered by a QuotePong with the same timestamp. */
    public static class QuotePing extends Command {
        /**
         * Zero until setTimestamp is called; this class adds nothing to its description, so logs
         * show only QUOTE_PING.
         */
        private long timestamp;

        public QuotePing() {
            super(Type.QUOTE_PING);
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Reply to a QuotePing; unlike the ping, it puts its timestamp into the description.
     */
    public static class QuotePong extends Command {
        private long timestamp;

        public QuotePong() {
            super(Type.QUOTE_PONG);
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public String description() {
            return super.description() + " " + timestamp;
        }
    }

    /** The other side of a talk starts or stops typing. */
    public static class Typing extends Command {
        /**
         * Boxed fields, so null means the value was never set, unlike the primitive fields of
         * DeleteMessages.
         */
        private Long fromId;
        private Long toId;
        private Boolean typing;

        public Typing() {
            super(Type.TYPING);
        }

        public Long getFromId() {
            return fromId;
        }

        public void setFromId(Long fromId) {
            this.fromId = fromId;
        }

        public Long getToId() {
            return toId;
        }

        public void setToId(Long toId) {
            this.toId = toId;
        }

        public Boolean getTyping() {
            return typing;
        }

        public void setTyping(Boolean typing) {
            this.typing = typing;
        }
    }

    /** The history of a talk (a user or a group) was cleared. */
    public static class DeleteMessages extends Command {
        /**
         * Primitive, so an unset target reads as user 0 and not a group.
         */
        private long targetId;
        private boolean targetGroup;

        public DeleteMessages() {
            super(Type.DELETE_MESSAGES);
        }

        public long getTargetId() {
            return targetId;
        }

        public void setTargetId(long targetId) {
            this.targetId = targetId;
        }

        public boolean getTargetGroup() {
            return targetGroup;
        }

        public void setTargetGroup(boolean targetGroup) {
            this.targetGroup = targetGroup;
        }
    }

    /** A talk was read: fromId read the talk toId (a user, or a group when toGroup) up to timestamp. */
    public static class Read extends Command {
        private Long fromId;
        private Long toId;
        private Boolean toGroup;
        /**
         * Primitive, so a missing timestamp reads as 0 while the ids and toGroup stay null.
         */
        private long timestamp;

        public Read() {
            super(Type.READ);
        }

        public Long getFromId() {
            return fromId;
        }

        public void setFromId(Long fromId) {
            this.fromId = fromId;
        }

        public Long getToId() {
            return toId;
        }

        public void setToId(Long toId) {
            this.toId = toId;
        }

        public Boolean getToGroup() {
            return toGroup;
        }

        public void setToGroup(Boolean toGroup) {
            this.toGroup = toGroup;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /** Messages delivered to this user; primary when this device is the one to notify. */
    public static class Deliver extends Command {
        /**
         * Starts as an empty list, so getMessages returns an empty list rather than null until
         * setMessages replaces it.
         */
        private List<Message> messages = new ArrayList<>();
        private boolean primary;

        public Deliver() {
            super(Type.DELIVER);
        }

        public List<Message> getMessages() {
            return messages;
        }

        /**
         * Stores the given list itself, so later changes the caller makes to it show here, and
         * null is kept as null.
         */
        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        /**
         * False unless set, so a Deliver counts as not primary by default.
         */
        public boolean getPrimary() {
            return primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }
    }

    /** The answer to a request for a talk's messages. */
    public static class GetMessagesResponse extends Command {
        /**
         * Same empty-list start as Deliver, so a response with no messages still gives a list to
         * iterate.
         */
        private List<Message> messages = new ArrayList<>();

        public GetMessagesResponse() {
            super(Type.GET_MESSAGES_RESPONSE);
        }

        public List<Message> getMessages() {
            return messages;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }
    }

    /** The answer to a request for the user's talks. */
    public static class GetMessageSessionsResponse extends Command {
        /**
         * Empty by default, so iterating the user's talks needs no null check unless a setter
         * passed null.
         */
        private List<MessageSession> messageSessions = new ArrayList<>();

        public GetMessageSessionsResponse() {
            super(Type.GET_MESSAGE_SESSIONS_RESPONSE);
        }

        public List<MessageSession> getMessageSessions() {
            return messageSessions;
        }

        public void setMessageSessions(List<MessageSession> messageSessions) {
            this.messageSessions = messageSessions;
        }
    }

    /** The answer to a request for how far the other side of each talk has read. */
    public static class GetMessageSessionExtsResponse extends Command {
        /**
         * Likewise empty until set.
         */
        private List<MessageSessionExt> messageSessionExts = new ArrayList<>();

        public GetMessageSessionExtsResponse() {
            super(Type.GET_MESSAGE_SESSION_EXTS_RESPONSE);
        }

        public List<MessageSessionExt> getMessageSessionExts() {
            return messageSessionExts;
        }

        public void setMessageSessionExts(List<MessageSessionExt> messageSessionExts) {
            this.messageSessionExts = messageSessionExts;
        }
    }

    /** One talk changed. */
    public static class UpdateMessageSession extends Command {
        /**
         * Null until set, unlike the list fields of the response classes.
         */
        private MessageSession messageSession;

        public UpdateMessageSession() {
            super(Type.UPDATE_MESSAGE_SESSION);
        }

        public MessageSession getMessageSession() {
            return messageSession;
        }

        public void setMessageSession(MessageSession messageSession) {
            this.messageSession = messageSession;
        }
    }

    /** The answer to marking every talk read. */
    public static class ReadAll extends Command {
        /**
         * False by default, so an unset answer reads as a failure.
         */
        private boolean success;

        public ReadAll() {
            super(Type.READ_ALL);
        }

        public boolean getSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
