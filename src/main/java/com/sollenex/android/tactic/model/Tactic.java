package com.sollenex.android.tactic.model;

/**
 * A tactic product the user subscribes to; its pushes name it by id and name.
 */
public class Tactic {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
