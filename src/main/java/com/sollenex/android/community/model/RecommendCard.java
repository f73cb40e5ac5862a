package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A recommendation card of a timeline or a status: the recommended elements (statuses, users,
 * stocks or cubes).
 */
public class RecommendCard<T> {

    @Expose
    private List<T> elements;

    public List<T> getElements() {
        return elements;
    }
}
