/*
 * Plain holder of one side-menu section with getters and setters: its id, name, order and a Group
 * of SlidingMenuItem entries.
 */
package com.sollenex.android.model;

/**
 * A section of the side menu and its entries.
 */
public class SlidingMenuGroup implements SnowBallType {

    private int id;
    private String name;
    private int order;
    private Group<SlidingMenuItem> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns the held Group itself, not a copy, so changes to it show in this section. It is null
     * until setItems is called.
     */
    public Group<SlidingMenuItem> getItems() {
        return items;
    }

    public void setItems(Group<SlidingMenuItem> items) {
        this.items = items;
    }
}
