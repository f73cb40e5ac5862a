package com.mitator.signstandardsdk.http.bean;

/**
 * A risk disclosure line on the slide-to-read list: its text and colour, whether it is the line
 * to slide now (current) and whether it has been read.
 */
public class RiskLineEntity {
    private int color;
    private String content;
    private boolean show;
    private boolean current;
    private boolean read;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
