package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrino.messageplatform.data.SystemEvent;

import java.util.Comparator;
import java.util.Date;

/**
 * A chat message as the app shows and stores it. type: 0 plain, 1 view, 3 card, 4 image, 7 system,
 * 8-13 view kinds. status: -1 failed, 0 sent, 1 sending, 4 read, 5 uploading.
 */
public class BizMessage implements Parcelable {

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
    /** 0: no hint; the chat shows the spam report hint for any other value. */
    private Integer hintStatus = 0;
    private String text;
    private String summary;
    private long fromId;
    private long toId;
    private boolean fromGroup;
    private boolean toGroup;
    public boolean isGroup;
    public Date createdAt;
    private SystemEvent systemEvent;

    public BizMessage() {
    }

    /** Parcelable: messages travel in the chat broadcasts' extras and in extra_message. */
    protected BizMessage(Parcel in) {
        id = in.readLong();
        taldId = in.readLong();
        sequence = in.readLong();
        type = in.readInt();
        status = in.readInt();
        hintStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        text = in.readString();
        summary = in.readString();
        fromId = in.readLong();
        toId = in.readLong();
        fromGroup = in.readByte() != 0;
        toGroup = in.readByte() != 0;
        isGroup = in.readByte() != 0;
        long time = in.readLong();
        createdAt = time == -1 ? null : new Date(time);
        String event = in.readString();
        systemEvent = event == null ? null : SystemEvent.fromJson(event);
    }

    public static final Creator<BizMessage> CREATOR = new Creator<BizMessage>() {
        @Override
        public BizMessage createFromParcel(Parcel in) {
            return new BizMessage(in);
        }

        @Override
        public BizMessage[] newArray(int size) {
            return new BizMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(taldId);
        dest.writeLong(sequence);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeValue(hintStatus);
        dest.writeString(text);
        dest.writeString(summary);
        dest.writeLong(fromId);
        dest.writeLong(toId);
        dest.writeByte((byte) (fromGroup ? 1 : 0));
        dest.writeByte((byte) (toGroup ? 1 : 0));
        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
        dest.writeString(systemEvent == null ? null : systemEvent.toJson());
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

    /**
     * The talk of this message is the given one: the group it came from or went to, or for a
     * one-to-one message the peer (toId when the user of uid sent it, else fromId).
     */
    public boolean belongTo(Talk talk, long uid) {
        if (talk.isGroup()) {
            return (fromGroup && fromId == talk.getId()) || (toGroup && toId == talk.getId());
        }
        return !fromGroup && !toGroup && (isByMyself(uid) ? toId : fromId) == talk.getId();
    }

    /** What "复制" copies: the text of a plain message, the summary line of any other kind. */
    public String getClipboardData() {
        return type == 0 ? text : summary;
    }
}
