package com.zalrino.messageplatform.data;

/**
 * A talk as the message connection reports it: its target (a user, or a group), the unread count,
 * the last message and whether it is shown in the talk list.
 */
public class MessageSession {

    private long targetId;
    private boolean targetGroup;
    private int unreadCount;
    private Message lastMessage;
    private boolean active;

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

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
