package com.zalrino.messageplatform.data;

import java.util.List;

/**
 * The chat menu of a service account (the user of userId).
 */
public class Menu {
    private Long userId;
    private MenuType type;
    private List<MenuItem> menuItems;

    public Long getUserId() {
        return userId;
    }

    public MenuType getType() {
        return type;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
