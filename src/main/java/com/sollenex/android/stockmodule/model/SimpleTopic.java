package com.sollenex.android.stockmodule.model;

/**
 * A topic card of the quote pages: cover picture, title (not shown for type 0) and the link it
 * opens.
 */
public class SimpleTopic {
    private String title;
    private String cover;
    private String link;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
