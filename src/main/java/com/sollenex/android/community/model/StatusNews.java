/*
 * Gson fills a news status's text, link and source from the exposed fields; the class has only
 * getters, so nothing here changes them after parsing.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The news text of a news status.
 */
public class StatusNews {

    @Expose
    private String text;

    @Expose
    private String url;

    @Expose
    private String source;

    public StatusNews() {
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

}
