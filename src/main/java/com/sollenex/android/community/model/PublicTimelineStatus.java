/*
 * Holds one status card of the public timeline as Gson reads it, with @SerializedName mapping
 * snake_case keys onto camelCase fields. It combines the status's own text and counts with its
 * author, a retweeted status, quote cards, an offer, a card and feedback entries. Every field
 * except the public card is private, with a getter and no setter, so the object does not change
 * after parsing.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.business.community.model.Card;
import com.sollenex.business.community.model.Offer;
import com.sollenex.business.community.model.QuoteCards;
import java.util.List;

/**
 * A status as the public timeline shows it (the data of a PublicTimeline of a status category).
 */
public class PublicTimelineStatus {

    /**
     * The JSON key id is stored as statusId.
     */
    @Expose
    @SerializedName("id")
    private long statusId;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    @SerializedName("topic_title")
    private String topicTitle;
    @Expose
    @SerializedName("topic_desc")
    private String topicDesc;
    @Expose
    private String target;
    @Expose
    private String tag;
    /**
     * Kept as the text the JSON gives rather than as a Date.
     */
    @Expose
    @SerializedName("time_before")
    private String timeBefore;
    @Expose
    @SerializedName("link_stock_symbol")
    private String linkStockSymbol;
    @Expose
    @SerializedName("link_stock_desc")
    private String linkStockDesc;
    @Expose
    @SerializedName("cover_pic")
    private String coverPic;
    /**
     * getPic returns this same array, so a change a caller makes to it shows here too.
     */
    @Expose
    private String[] pic;
    @Expose
    private int mark;
    @Expose
    @SerializedName("view_count")
    private int viewCount;
    @Expose
    @SerializedName("reply_count")
    private int replyCount;
    @Expose
    private int commentsCount;
    /**
     * The key retweet_count maps to retweetsCount; the plural s appears only in the Java name.
     */
    @Expose
    @SerializedName("retweet_count")
    private int retweetsCount;
    @Expose
    @SerializedName("like_count")
    private int likeCount;
    @Expose
    private boolean liked;
    @Expose
    @SerializedName("strategy_id")
    private int strategyId;
    /**
     * A long while the other counts are ints; nothing here ties it to the size of replyUserImages.
     */
    @Expose
    @SerializedName("reply_user_count")
    private long replyUserCount;
    @Expose
    @SerializedName("reply_user_images")
    private List<String> replyUserImages;
    @Expose
    @SerializedName("quote_cards")
    private List<QuoteCards> quoteCards;
    @Expose
    private Offer offer;
    @Expose
    private User user;
    @Expose
    @SerializedName("retweeted_status")
    private Status retweetedStatus;
    @Expose
    private List<TimelineFeedback> feedback;
    /**
     * Public and without a getter, so callers read the field directly.
     */
    @Expose
    public Card card;
    @Expose
    private boolean promotion;
    /**
     * Gson fills this from is_private, and isPrivate() returns it.
     */
    @Expose
    @SerializedName("is_private")
    private boolean isPrivate;
    @Expose
    private boolean controversial;

    /**
     * Gson uses this no-arg constructor, so a field whose key is absent from the JSON stays 0,
     * false or null.
     */
    public PublicTimelineStatus() {
    }

    public long getStatusId() {
        return statusId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public String getTarget() {
        return target;
    }

    public String getTag() {
        return tag;
    }

    public String getTimeBefore() {
        return timeBefore;
    }

    public String getLinkStockSymbol() {
        return linkStockSymbol;
    }

    public String getLinkStockDesc() {
        return linkStockDesc;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String[] getPic() {
        return pic;
    }

    public int getMark() {
        return mark;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getRetweetsCount() {
        return retweetsCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Named getLiked rather than isLiked, unlike the other boolean getters here.
     */
    public boolean getLiked() {
        return liked;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public long getReplyUserCount() {
        return replyUserCount;
    }

    public List<String> getReplyUserImages() {
        return replyUserImages;
    }

    public List<QuoteCards> getQuoteCards() {
        return quoteCards;
    }

    public Offer getOffer() {
        return offer;
    }

    public User getUser() {
        return user;
    }

    public Status getRetweetedStatus() {
        return retweetedStatus;
    }

    public List<TimelineFeedback> getFeedback() {
        return feedback;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isControversial() {
        return controversial;
    }

}
