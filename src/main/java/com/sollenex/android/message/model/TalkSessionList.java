package com.sollenex.android.message.model;

/**
 * The answer of the group apply count request: how many requests to join the user's groups wait
 * in the apply list.
 */
public class TalkSessionList {
    private final int groupApplyCount;

    public TalkSessionList(int groupApplyCount) {
        this.groupApplyCount = groupApplyCount;
    }

    public int getGroupApplyCount() {
        return groupApplyCount;
    }
}
