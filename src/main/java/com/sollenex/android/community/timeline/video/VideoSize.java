/*
 * Mutable holder pairing a tag with an int value and a boolean flag; the flag always starts false,
 * and the tag is set once and has no getter.
 */
package com.sollenex.android.community.timeline.video;

public class VideoSize {
    private int value;
    private boolean flag;
    private String tag;

    public VideoSize (String tag, int value) {
        this.tag = tag;
        this.value = value;
        flag = false;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
