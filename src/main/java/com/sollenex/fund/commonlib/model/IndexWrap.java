package com.sollenex.fund.commonlib.model;

/**
 * Wrappers of home page module data.
 */
public class IndexWrap {

    /** Size of an image, in pixels, for its aspect ratio. */
    public static class ImageWrapper {
        public int w;
        public int h;
    }
}
