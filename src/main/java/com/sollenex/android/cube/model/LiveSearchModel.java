package com.sollenex.android.cube.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A live show of the search results: its title, cover, the page it opens, its start time (ms)
 * and its guests.
 */
public class LiveSearchModel {

    @Expose
    private String title;
    @Expose
    @SerializedName("pic_url")
    private String picUrl;
    @Expose
    @SerializedName("show_url")
    private String showUrl;
    @Expose
    private long start;
    @Expose
    private List<GuestsBean> guests;

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public long getStart() {
        return start;
    }

    public List<GuestsBean> getGuests() {
        return guests;
    }

    /** A guest of the show: name, title and avatar. */
    public static class GuestsBean {
        @Expose
        private String name;
        @Expose
        private String title;
        @Expose
        private String headPic;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getHeadPic() {
            return headPic;
        }
    }
}
