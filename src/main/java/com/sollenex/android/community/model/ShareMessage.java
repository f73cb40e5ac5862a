/*
 * A mutable holder for one share: callers fill it through setters and read it back through
 * getters, with no logic in between. Every field starts as null, false or 0, except titleMap and
 * contentMap, which start empty, are final and have only getters. Images can be given as urls or
 * as Bitmaps held in memory, and the status, comment or stock the share concerns is stored next to
 * them.
 */
package com.sollenex.android.community.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * What a share sends: title, text, link and images, the status, comment or stock it is about, and
 * per-channel titles and texts (titleMap and contentMap, keyed like "wx_title" or "wx_friend_content").
 */
public class ShareMessage {

    private String title;
    private String text;
    private String url;
    private String imgUrl;
    private String thumbImageUrl;
    private Bitmap image;
    private Bitmap thumbImage;
    private Bitmap screenShot;
    private boolean isImage;
    private boolean ignoreImage;
    private Status status;
    private Comment comment;
    /**
     * Typed as Object, so any stock model fits. Readers must cast it back to whatever type was
     * passed to setStock.
     */
    private Object stock;
    private int source;
    /**
     * Null until setExtra is called. The map passed in is stored as the same reference, not
     * copied.
     */
    private Map<String, String> extra;
    /**
     * Final and created here, so it is never null. Per-channel titles are added through
     * getTitleMap().put(...), since there is no setter.
     */
    private final HashMap<String, String> titleMap = new HashMap<>();
    private final HashMap<String, String> contentMap = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }

    public Bitmap getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(Bitmap screenShot) {
        this.screenShot = screenShot;
    }

    /**
     * Named getIsImage rather than isImage. Like isIgnoreImage, it reads a plain boolean that
     * defaults to false.
     */
    public boolean getIsImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    public boolean isIgnoreImage() {
        return ignoreImage;
    }

    public void setIgnoreImage(boolean ignoreImage) {
        this.ignoreImage = ignoreImage;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Object getStock() {
        return stock;
    }

    public void setStock(Object stock) {
        this.stock = stock;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    /**
     * Returns the map itself, so changes made through the result go straight into this message.
     * The same holds for getContentMap.
     */
    public HashMap<String, String> getTitleMap() {
        return titleMap;
    }

    public HashMap<String, String> getContentMap() {
        return contentMap;
    }
}
