/*
 * Gson model of one live-room message: sender fields, several int codes and a nested content
 * object. Fields missing from the JSON keep their default of 0 or null, so getContent can return
 * null.
 */
package com.sollenex.android.live.biz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message of a live room as the comments and gifts show it: the sender (uid, screen name,
 * avatar, role), its kind (textType 1 a gift, 2 a comment; op an operation of the room) and its
 * content, laid out like LiveMessage.
 */
public class LiveMessage2 {

    @Expose
    private long uid;
    /**
     * screen_name and image_url are the JSON keys for these two fields.
     */
    @Expose
    @SerializedName("screen_name")
    private String screenName;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    private int role;
    /**
     * type and status are stored as raw ints, and nothing here checks their values.
     */
    @Expose
    private int type;
    @Expose
    private int status;
    @Expose
    private int op;
    @Expose
    @SerializedName("text_type")
    private int textType;
    /**
     * Null when the message JSON has no content object.
     */
    @Expose
    private MessageContent content;

    /**
     * Nested payload. Any field the JSON leaves out stays null, or 0 for count.
     */
    public static class MessageContent {
        @Expose
        private String gift;
        @Expose
        private String text;
        @Expose
        private int count;

        public String getGift() {
            return gift;
        }

        public void setGift(String gift) {
            this.gift = gift;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}
