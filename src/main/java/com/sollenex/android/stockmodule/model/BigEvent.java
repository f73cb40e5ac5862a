package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * An event of a stock (/v5/stock/screener/event/list items): its time, title and text, its tags
 * (the first is shown, coloured by its value) and the extra of a reminder (type 1, with an id and
 * a start time) or of a named stock in the text (type 2).
 */
public class BigEvent {

    private long timestamp;
    private String title;
    private String message;
    private List<Tag> tags;
    private Ext ext;

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Ext getExt() {
        return ext;
    }

    public static class Tag {
        private int value;
        private String description;

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class Ext {
        private String id;
        private int type;
        private String name;
        private Long time;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public Long getTime() {
            return time;
        }
    }
}
