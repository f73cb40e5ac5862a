/*
 * Gson fills description and answer from JSON through the no-argument constructor, and with no
 * setters callers only read what the response held.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A paid question and its answer.
 */
public class Question {

    @Expose
    private String description;
    @Expose
    private Comment answer;

    public Question() {
    }

    public String getDescription() {
        return description;
    }

    public Comment getAnswer() {
        return answer;
    }

}
