package com.sollenex.android.cube.model;

import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.timeline.exposure.Exposable;

/**
 * A banner of the timeline's editorial carousel: a picture and the url it opens. source 1 marks
 * a banner made from an ad (adMark, adPosition); the rest come from the editorial list.
 */
public class Editorial implements Exposable {
    private long id;
    private String url;
    private String image;
    @SerializedName("ad_mark")
    private int adMark;
    @SerializedName("ad_position")
    private int adPosition;
    private int source;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getAdMark() {
        return adMark;
    }

    public void setAdMark(int adMark) {
        this.adMark = adMark;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
