/*
 * Plain holder of one side-menu entry, with getters and setters and no logic of its own.
 */
package com.sollenex.android.model;

/**
 * An entry of the side menu: a local screen or a link, with its icon and a "new" mark.
 */
public class SlidingMenuItem implements SnowBallType {

    private int id;
    private String name;
    private int order;
    /**
     * local and linkUrl are set independently; nothing here ties one to the other.
     */
    private boolean local;
    private boolean isNew;
    private String linkUrl;
    private String icon;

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

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * The field is named isNew, so the getter keeps that name and the setter is setNew.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
