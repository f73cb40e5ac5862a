package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The text the server suggests for sharing a thing (a column, a topic, a reward...); several
 * texts may come joined by "|".
 */
public class ShareContent {

    @Expose
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

}
