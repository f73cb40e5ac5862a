package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A card of the hot audio strip: an album (its id, title, cover and update note) with either its
 * newest audio (type 1) or its newest guest (type 2).
 */
public class HotAudio {

    private long id;
    private int type;
    private String title;
    private String cover_pic;
    private String update_strategy;
    @SerializedName("play_count")
    private int playCount;
    private User user;
    private AudioInfoDto audio;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public String getUpdate_strategy() {
        return update_strategy;
    }

    public int getPlayCount() {
        return playCount;
    }

    public User getUser() {
        return user;
    }

    public AudioInfoDto getAudio() {
        return audio;
    }
}
