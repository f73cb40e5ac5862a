package com.sollenex.android.community.model;

/**
 * An author's original column: its title and description, how many articles it holds, its author
 * and its state (0 is an open column).
 */
public class Original {

    private String title;
    private String description;
    private int total;
    private int state;
    private User user;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getTotal() {
        return total;
    }

    public int getState() {
        return state;
    }

    public User getUser() {
        return user;
    }
}
