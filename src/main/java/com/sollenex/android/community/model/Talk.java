package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.Date;

/**
 * A conversation of the messages screen, with a user or a group, as stored in the TALK table by
 * TalkDao (full constructor, getters and setters of the stored fields).
 */
public class Talk implements Parcelable {

    /** Pinned talks first, then the latest last message first, as TalkCache lists them. */
    public static final Comparator<Talk> COMPARATOR = new Comparator<Talk>() {
        @Override
        public int compare(Talk a, Talk b) {
            if (a.isTop != b.isTop) {
                return a.isTop ? -1 : 1;
            }
            long ta = a.lastTime == null ? 0 : a.lastTime.getTime();
            long tb = b.lastTime == null ? 0 : b.lastTime.getTime();
            return Long.compare(tb, ta);
        }
    };

    private long id;
    private boolean isTop;
    private boolean isNotify;
    private boolean isGroup;
    private int unread;
    private String profileImageUrl;
    private String name;
    private String pinyin;
    private String summary;
    private Date lastTime;
    /** How far the other side has read (the chat marks the own messages up to it read); nothing at first. */
    private Date targetReadAt = new Date(0);
    private Date readAt;
    private boolean active;
    private boolean collapsed;
    private int status;
    private transient User userRef;
    private transient IMGroup groupRef;

    public Talk() {
    }

    public Talk(long id,
            boolean isTop,
            boolean isNotify,
            boolean isGroup,
            int unread,
            String profileImageUrl,
            String name,
            String pinyin,
            String summary,
            Date lastTime,
            Date targetReadAt,
            Date readAt,
            boolean active,
            boolean collapsed,
            int status) {
        this.id = id;
        this.isTop = isTop;
        this.isNotify = isNotify;
        this.isGroup = isGroup;
        this.unread = unread;
        this.profileImageUrl = profileImageUrl;
        this.name = name;
        this.pinyin = pinyin;
        this.summary = summary;
        this.lastTime = lastTime;
        this.targetReadAt = targetReadAt;
        this.readAt = readAt;
        this.active = active;
        this.collapsed = collapsed;
        this.status = status;
    }

    /**
     * A new outgoing message of the given type from the user of uid to this talk: no server id
     * yet, a local sequence (the time in ms) that keys it until acknowledged, created now.
     */
    public BizMessage allocateMessage(int type, long uid) {
        BizMessage message = new BizMessage();
        Date now = new Date();
        message.setType(type);
        message.setFromId(uid);
        message.setToId(id);
        message.setToGroup(isGroup);
        message.setTaldId(id);
        message.isGroup = isGroup;
        message.setSequence(now.getTime());
        message.setCreatedAt(now);
        return message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public Date getTargetReadAt() {
        return targetReadAt;
    }

    public void setTargetReadAt(Date targetReadAt) {
        this.targetReadAt = targetReadAt;
    }

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public boolean getActive() {
        return active;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getUserRef() {
        return userRef;
    }

    public void setUserRef(User userRef) {
        this.userRef = userRef;
    }

    public IMGroup getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(IMGroup groupRef) {
        this.groupRef = groupRef;
    }

    public void setGroup(boolean group) {
        this.isGroup = group;
    }

    /**
     * Resolves the talk to its group (MessengerService, once the group is known): named and
     * pictured as the group, which it keeps as its reference.
     */
    public void setGroup(IMGroup group) {
        setName(group.getName());
        setProfileImageUrl(group.getProfileImageUrl());
        setGroupRef(group);
    }

    /**
     * Resolves the talk to its user, as setGroup(IMGroup) does to its group.
     */
    public void setUser(User user) {
        setName(user.getScreenName());
        setProfileImageUrl(user.getProfileDefaultImageUrl());
        setUserRef(user);
    }

    /**
     * The talk with a group: named and pictured as the group, which it keeps as its reference.
     */
    public static Talk from(IMGroup group) {
        Talk talk = new Talk();
        talk.setId(group.getId());
        talk.setGroup(true);
        talk.setName(group.getName());
        talk.setProfileImageUrl(group.getProfileImageUrl());
        talk.setGroupRef(group);
        return talk;
    }

    /**
     * The talk with a user: named and pictured as the user, who is kept as its reference.
     */
    public static Talk from(User user) {
        Talk talk = new Talk();
        talk.setId(user.getUserId());
        talk.setGroup(false);
        talk.setName(user.getScreenName());
        talk.setProfileImageUrl(user.getProfileDefaultImageUrl());
        talk.setUserRef(user);
        return talk;
    }

    /** The talk a session of the message connection reports: its unread count and last message. */
    public static Talk wrapMessageSession(com.zalrino.messageplatform.data.MessageSession session) {
        Talk talk = new Talk();
        talk.setId(session.getTargetId());
        talk.setGroup(session.getTargetGroup());
        talk.setUnread(session.getUnreadCount());
        talk.setActive(session.getActive());
        if (session.getLastMessage() != null) {
            talk.setSummary(session.getLastMessage().generateSummary());
            talk.setLastTime(new Date(session.getLastMessage().getTimestamp()));
        }
        return talk;
    }

    /** Passed between screens as an intent extra: the stored fields, the references left out. */
    public static final Creator<Talk> CREATOR = new Creator<Talk>() {
        public Talk createFromParcel(Parcel in) {
            return new Talk(in.readLong(), in.readInt() == 1, in.readInt() == 1, in.readInt() == 1, in.readInt(),
                    in.readString(), in.readString(), in.readString(), in.readString(), (Date) in.readSerializable(),
                    (Date) in.readSerializable(), (Date) in.readSerializable(), in.readInt() == 1, in.readInt() == 1,
                    in.readInt());
        }

        public Talk[] newArray(int size) {
            return new Talk[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(isTop ? 1 : 0);
        dest.writeInt(isNotify ? 1 : 0);
        dest.writeInt(isGroup ? 1 : 0);
        dest.writeInt(unread);
        dest.writeString(profileImageUrl);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(summary);
        dest.writeSerializable(lastTime);
        dest.writeSerializable(targetReadAt);
        dest.writeSerializable(readAt);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(collapsed ? 1 : 0);
        dest.writeInt(status);
    }

}
