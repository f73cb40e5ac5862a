package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The hot block of the public timeline: hot spots (type 0) or hot tags (type 1).
 */
public class PublicTimelineHot {

    @Expose
    private int type;
    @Expose
    private List<HotSpot> items;
    @Expose
    private List<HotTag> tags;

    public PublicTimelineHot() {
    }

    public int getType() {
        return type;
    }

    public List<HotSpot> getItems() {
        return items;
    }

    public List<HotTag> getTags() {
        return tags;
    }

}
