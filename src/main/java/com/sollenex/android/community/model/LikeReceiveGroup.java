package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A page of received likes, with the cursors of the next page.
 */
public class LikeReceiveGroup extends java.util.ArrayList<LikeReceive> {

    @Expose
    @SerializedName("next_max_id")
    private long nextMaxId;
    @Expose
    @SerializedName("next_id")
    private long nextId;

    public LikeReceiveGroup() {
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(long nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    public long getNextId() {
        return nextId;
    }

    public void setNextId(long nextId) {
        this.nextId = nextId;
    }

    /**
     * More pages follow while the next max id is positive.
     */
    public boolean hasMore() {
        return nextMaxId > 0;
    }

}
