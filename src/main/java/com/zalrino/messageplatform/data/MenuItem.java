package com.zalrino.messageplatform.data;

import java.util.List;

/**
 * An item of a service account's chat menu: a url to open, a click for the server, or a group of
 * sub items.
 */
public class MenuItem {
    private long id;
    private String name;
    private String url;
    private MenuItemType type;
    private List<MenuItem> subItems;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public MenuItemType getType() {
        return type;
    }

    public List<MenuItem> getSubItems() {
        return subItems;
    }
}
