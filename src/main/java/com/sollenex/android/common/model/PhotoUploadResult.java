package com.sollenex.android.common.model;

/**
 * Answer of a photo upload: the host URL and the file name under it ("url + filename" is the
 * photo), with the photo's size in pixels.
 */
public class PhotoUploadResult {
    private String url;
    private String filename;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
