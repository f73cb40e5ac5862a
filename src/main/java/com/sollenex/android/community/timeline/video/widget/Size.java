package com.sollenex.android.community.timeline.video.widget;

/**
 * A width and a height in pixels: of the view, or of the video it plays.
 */
public class Size {
    final int width;
    final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
