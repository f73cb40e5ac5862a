/*
 * Holds a Gson-parsed list of items along with the audio_count total, and exposes no accessors.
 */
package com.sollenex.android.community.album.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudioPage<T> {
    @Expose
    @SerializedName("audio_count")
    private int audio_count;
    @Expose
    private ArrayList<T> list;
}
