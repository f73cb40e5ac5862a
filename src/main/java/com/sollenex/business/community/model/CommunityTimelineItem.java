/*
 * Holds one timeline entry read from JSON by Gson, which maps the keys id, addition_id and column
 * onto differently named fields. It defines value equality over all six fields, so two entries
 * with the same content compare equal and hash alike.
 */
package com.sollenex.business.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 时间线条目
 */

public class CommunityTimelineItem {

    @Expose
    @SerializedName("id")
    private long timelineId;

    @Expose
    @SerializedName("addition_id")
    private long danId;

    @Expose
    private int category;

    @Expose
    @SerializedName("column")
    private String columnName;

    @Expose
    private String target;

    @Expose
    private String data;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a base instance,
        // even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        CommunityTimelineItem that = (CommunityTimelineItem) o;

        if (timelineId != that.timelineId) return false;
        if (danId != that.danId) return false;
        if (category != that.category) return false;
        // Null-safe comparison: two null values count as equal. The same pattern repeats for
        // target and data.
        if (columnName == null) {
            if (that.columnName != null) {
                return false;
            }
        } else if (!columnName.equals(that.columnName)) {
            return false;
        }
        if (target == null) {
            if (that.target != null) {
                return false;
            }
        } else if (!target.equals(that.target)) {
            return false;
        }
        if (data == null) {
            if (that.data != null) {
                return false;
            }
        } else if (!data.equals(that.data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves; id 0x100000005 gives 5 ^ 1 = 4.
        // danId is left out, and equal items still get equal hashes.
        int result = (int) (timelineId ^ (timelineId >>> 32));
        result = 31 * result + category;
        result = 31 * result + (columnName != null ? columnName.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
