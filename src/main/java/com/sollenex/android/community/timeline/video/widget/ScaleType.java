package com.sollenex.android.community.timeline.video.widget;

/**
 * How TextureVideoView fits the video into the view; the videoScaleType attribute holds the
 * ordinal.
 */
public enum ScaleType {
    /** The video keeps its own size, from the view's top left corner. */
    NONE
}
