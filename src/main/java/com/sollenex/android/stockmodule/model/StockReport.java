package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * A research report on a stock (/v5/stock/report/latest items): its title, the issuing company,
 * the rating and target price range, and the status that carries its text.
 */
public class StockReport {
    @Expose
    private long statusId;
    @Expose
    private String title;
    @Expose
    private String rptComp;
    @Expose
    private String ratingDesc;
    @Expose
    private String targetPriceMin;
    @Expose
    private String targetPriceMax;
    /** publish time, epoch milliseconds */
    @Expose
    private Long pubDate;
    @Expose
    private int replyCount;
    @Expose
    private int retweetCount;
    @Expose
    private int likeCount;
    @Expose
    private boolean liked;
    /** set by a like in the list, so the next bind plays the like animation once */
    private boolean showLikeAnim;

    public long getStatusId() {
        return statusId;
    }

    public String getTitle() {
        return title;
    }

    public String getRptComp() {
        return rptComp;
    }

    public String getRatingDesc() {
        return ratingDesc;
    }

    public String getTargetPriceMin() {
        return targetPriceMin;
    }

    public String getTargetPriceMax() {
        return targetPriceMax;
    }

    public Long getPubDate() {
        return pubDate;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isShowLikeAnim() {
        return showLikeAnim;
    }

    public void setShowLikeAnim(boolean showLikeAnim) {
        this.showLikeAnim = showLikeAnim;
    }
}
