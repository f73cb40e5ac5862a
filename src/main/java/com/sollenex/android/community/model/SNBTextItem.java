package com.sollenex.android.community.model;

import com.sollenex.business.community.model.PicSize;

/**
 * One piece of a status's rich text: plain text (1001), an image (1002) or an emoji image (1003).
 * An image keeps its tag, its url, its size and its load state (0 not loaded, 1 loading, 2 shown,
 * 3 gif loading, 4 gif shown).
 */
public class SNBTextItem {

    private final int type;
    private final String text;
    private String url;
    private PicSize picSize;
    private int resourseState;

    public SNBTextItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public SNBTextItem(int type, String text, String url) {
        this(type, text);
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public PicSize getPicSize() {
        return picSize;
    }

    public void setPicSize(PicSize picSize) {
        this.picSize = picSize;
    }

    public int getResourseState() {
        return resourseState;
    }

    public void setResourseState(int resourseState) {
        this.resourseState = resourseState;
    }
}
