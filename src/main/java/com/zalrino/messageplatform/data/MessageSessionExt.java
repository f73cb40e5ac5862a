package com.zalrino.messageplatform.data;

/** How far the other side of a talk (a user, or a group) has read: the time of its last read. */
public class MessageSessionExt {

    private Long targetId;
    private Boolean targetGroup;
    private Long targetLastReadTimestamp;

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Boolean getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(Boolean targetGroup) {
        this.targetGroup = targetGroup;
    }

    public Long getTargetLastReadTimestamp() {
        return targetLastReadTimestamp;
    }

    public void setTargetLastReadTimestamp(Long targetLastReadTimestamp) {
        this.targetLastReadTimestamp = targetLastReadTimestamp;
    }
}
