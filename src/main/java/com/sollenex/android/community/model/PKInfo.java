/*
 * Gson bean for a contest with vote options: its category, description, pkid, end text, a finish
 * flag, an is_voted flag, a total count and the list of options. There is no @SerializedName, so
 * the snake_case field names themselves are the JSON keys, and renaming a field changes which key
 * is read. Unlike the Parcelable models in this package, it has no serialization support of its
 * own.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PKInfo {

    @Expose
    private int category;

    @Expose
    private String description;

    @Expose
    private String pkid;

    @Expose
    private boolean finish;

    @Expose
    private String end;

    @Expose
    private boolean is_voted;

    @Expose
    private int total_count;

    @Expose
    private List<Votes> vote_option;

    public boolean isIs_voted() {
        return is_voted;
    }

    public void setIs_voted(boolean is_voted) {
        this.is_voted = is_voted;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public List<Votes> getVote_option() {
        return vote_option;
    }

    public void setVote_option(List<Votes> vote_option) {
        this.vote_option = vote_option;
    }

    @Override
    public String toString() {
        // String concatenation renders each null field as the text null and formats vote_option
        // through the list's own toString, which calls toString on every option in turn.
        return "PKInfo{" +
                "category=" + category +
                ", description='" + description + '\'' +
                ", pkid='" + pkid + '\'' +
                ", is_voted=" + is_voted +
                ", total_count=" + total_count +
                ", finish=" + finish +
                ", end='" + end + '\'' +
                ", vote_option=" + vote_option +
                '}';
    }
}
