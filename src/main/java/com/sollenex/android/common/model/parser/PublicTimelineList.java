package com.sollenex.android.common.model.parser;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.model.PublicTimeline;

import java.util.ArrayList;

/**
 * A page of the public timeline: its items, the cards the server asks to place at given rows
 * ("addition": location, item, target), whether the page shows its tip, and the id the next page
 * starts from.
 */
public class PublicTimelineList {

    @SerializedName("list")
    private ArrayList<PublicTimeline> list = new ArrayList<>();
    @SerializedName("addition")
    private JsonArray addition;
    @SerializedName("display_tip")
    private boolean displayTip;
    @SerializedName("next_id")
    private long nextId;

    public ArrayList<PublicTimeline> getList() {
        return list;
    }

    public JsonArray getAddition() {
        return addition;
    }

    public boolean isDisplayTip() {
        return displayTip;
    }

    public long getNextId() {
        return nextId;
    }
}
