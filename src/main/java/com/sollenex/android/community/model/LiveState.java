/*
 * Holds a user's live flag and room code from JSON; when the keys are absent, living stays false
 * and room_code stays null.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether a user is live now, and the room.
 */
public class LiveState {

    @Expose
    private boolean living;
    @Expose
    @SerializedName("room_code")
    private String room_code;

    public LiveState() {
    }

    public boolean isLiving() {
        return living;
    }

    public String getRoom_code() {
        return room_code;
    }

}
